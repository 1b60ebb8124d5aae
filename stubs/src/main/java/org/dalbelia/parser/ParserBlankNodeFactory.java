// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.parser;

import org.dalbelia.graph.BlankNode;
import org.dalbelia.graph.GraphElementFactoryException;

public interface ParserBlankNodeFactory {
	BlankNode createBlankNode() throws GraphElementFactoryException;
	BlankNode createBlankNode(String nodeID) throws GraphElementFactoryException;
	void clear();
}
