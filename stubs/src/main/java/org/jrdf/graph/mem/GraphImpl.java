// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph.mem;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.jrdf.graph.Graph;
import org.jrdf.graph.GraphElementFactory;
import org.jrdf.graph.ObjectNode;
import org.jrdf.graph.PredicateNode;
import org.jrdf.graph.SubjectNode;
import org.jrdf.graph.Triple;
import org.jrdf.graph.TripleFactoryException;

// A graph in memory; a triple added twice is held once.
public final class GraphImpl implements Graph {
	private final LinkedHashSet<Triple> triples = new LinkedHashSet<Triple>();
	private final GraphElementFactory elementFactory = new GraphElementFactoryImpl();
	private final TripleFactoryImpl tripleFactory = new TripleFactoryImpl(this, elementFactory);

	public GraphElementFactory getElementFactory() {
		return elementFactory;
	}

	public void add(SubjectNode subject, PredicateNode predicate, ObjectNode object) throws TripleFactoryException {
		if (subject == null || predicate == null || object == null) {
			throw new TripleFactoryException("Triple has a null node");
		}
		triples.add(tripleFactory.createTriple(subject, predicate, object));
	}

	public void remove(Triple triple) {
		triples.remove(triple);
	}

	public List<Triple> find(SubjectNode subject, PredicateNode predicate, ObjectNode object) {
		List<Triple> found = new ArrayList<Triple>();
		for (Triple t : triples) {
			if ((subject == null || subject.equals(t.getSubject()))
					&& (predicate == null || predicate.equals(t.getPredicate()))
					&& (object == null || object.equals(t.getObject()))) {
				found.add(t);
			}
		}
		return found;
	}

	public boolean contains(SubjectNode subject, PredicateNode predicate, ObjectNode object) {
		return !find(subject, predicate, object).isEmpty();
	}
}
