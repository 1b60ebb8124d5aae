// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.graph;

public abstract class AbstractTripleFactory {
	protected Graph graph;
	protected GraphElementFactory elementFactory;

	public abstract Triple createTriple(SubjectNode subject, PredicateNode predicate, ObjectNode object)
			throws TripleFactoryException;
}
