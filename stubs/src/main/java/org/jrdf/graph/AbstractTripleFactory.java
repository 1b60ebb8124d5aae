// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph;

public abstract class AbstractTripleFactory {
	protected Graph graph;
	protected GraphElementFactory elementFactory;

	public abstract Triple createTriple(SubjectNode subject, PredicateNode predicate, ObjectNode object)
			throws TripleFactoryException;
}
