// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.parser;

import org.jrdf.graph.BlankNode;
import org.jrdf.graph.GraphElementFactoryException;

public interface ParserBlankNodeFactory {
	BlankNode createBlankNode() throws GraphElementFactoryException;
	BlankNode createBlankNode(String nodeID) throws GraphElementFactoryException;
	void clear();
}
