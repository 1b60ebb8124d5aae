// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.graph.mem;

import java.util.Objects;

import org.dalbelia.graph.ObjectNode;
import org.dalbelia.graph.PredicateNode;
import org.dalbelia.graph.SubjectNode;
import org.dalbelia.graph.Triple;

final class TripleImpl implements Triple {
	private final SubjectNode subject;
	private final PredicateNode predicate;
	private final ObjectNode object;

	TripleImpl(SubjectNode subject, PredicateNode predicate, ObjectNode object) {
		this.subject = subject;
		this.predicate = predicate;
		this.object = object;
	}

	public SubjectNode getSubject() { return subject; }
	public PredicateNode getPredicate() { return predicate; }
	public ObjectNode getObject() { return object; }

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Triple)) return false;
		Triple t = (Triple) o;
		return subject.equals(t.getSubject()) && predicate.equals(t.getPredicate()) && object.equals(t.getObject());
	}

	@Override
	public int hashCode() {
		return Objects.hash(subject, predicate, object);
	}

	@Override
	public String toString() {
		return subject + " " + predicate + " " + object;
	}
}
