// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph.mem;

import java.util.Objects;

import org.jrdf.graph.ObjectNode;
import org.jrdf.graph.PredicateNode;
import org.jrdf.graph.SubjectNode;
import org.jrdf.graph.Triple;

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
