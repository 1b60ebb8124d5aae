// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.graph;

public class TripleFactoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public TripleFactoryException(String message) {
		super(message);
	}
}
