// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.writer;

public class WriteException extends Exception {
	private static final long serialVersionUID = 1L;

	public WriteException(String message) {
		super(message);
	}
}
