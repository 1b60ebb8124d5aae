// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.graph;

import java.net.URI;

public interface GraphElementFactory {
	// a new blank node
	BlankNode createResource() throws GraphElementFactoryException;
	URIReference createResource(URI uri) throws GraphElementFactoryException;
	Literal createLiteral(String lexicalForm);
	Literal createXMLLiteral(String lexicalForm);
}
