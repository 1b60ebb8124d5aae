/*
 * Checked exception for UTLF failures, built from a message or a wrapped cause.
 */
package jp.ac.ixteria.db.utlf;

// UTLF の例外
public class UTLFException extends Exception {
	private static final long serialVersionUID = 1L;

	public UTLFException(String message) {
		super(message);
	}
	public UTLFException(Throwable cause) {
		super(cause);
	}
}
