// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph;

public class TripleFactoryException extends Exception {
	private static final long serialVersionUID = 1L;

	public TripleFactoryException(String message) {
		super(message);
	}
}
