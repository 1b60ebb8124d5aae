// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph;

import java.util.List;

public interface Graph {
	GraphElementFactory getElementFactory();
	void add(SubjectNode subject, PredicateNode predicate, ObjectNode object) throws TripleFactoryException;
	void remove(Triple triple);
	// the triples that match, in the order they were added; a null node matches any
	List<Triple> find(SubjectNode subject, PredicateNode predicate, ObjectNode object);
	boolean contains(SubjectNode subject, PredicateNode predicate, ObjectNode object);
}
