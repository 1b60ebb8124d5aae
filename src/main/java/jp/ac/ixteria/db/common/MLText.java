package jp.ac.ixteria.db.common;

import java.io.Serializable;

/**
 * A text in Japanese and English; either may be empty.
 */
public class MLText implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final int JA = 0;
	public static final int EN = 1;

	private final String ja, en;

	public MLText(String ja,String en) {
		this.ja = ja == null ? "" : ja;
		this.en = en == null ? "" : en;
	}

	/**
	 * The text in the given language, "" when it has none.
	 */
	public String get(int lang) {
		return lang == EN ? en : ja;
	}

	/**
	 * Japanese when there is a Japanese text, otherwise English.
	 */
	public String get() {
		return TextUtility.textIsValid(ja) ? ja : en;
	}

	public boolean isValid() {
		return TextUtility.textIsValid(ja) || TextUtility.textIsValid(en);
	}

	public String toString() { return get(); }
}
