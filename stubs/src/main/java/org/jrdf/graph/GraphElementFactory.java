// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph;

import java.net.URI;

public interface GraphElementFactory {
	// a new blank node
	BlankNode createResource() throws GraphElementFactoryException;
	URIReference createResource(URI uri) throws GraphElementFactoryException;
	Literal createLiteral(String lexicalForm);
	Literal createXMLLiteral(String lexicalForm);
}
