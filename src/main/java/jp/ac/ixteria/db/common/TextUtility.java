package jp.ac.ixteria.db.common;

import java.util.Locale;

/**
 * Small text helpers shared by the audit code.
 */
public class TextUtility {
	/**
	 * null or empty: false.
	 */
	public static boolean textIsValid(CharSequence s) {
		return s != null && s.length() > 0;
	}

	/**
	 * An optional sign followed by at least one ASCII digit, nothing else.
	 */
	public static boolean textIsInteger(CharSequence s) {
		if ( !textIsValid(s) ) return false;
		int i = (s.charAt(0) == '-' || s.charAt(0) == '+') ? 1 : 0;
		if ( i >= s.length() ) return false;
		for ( ; i < s.length(); ++i ) {
			if ( s.charAt(i) < '0' || s.charAt(i) > '9' ) return false;
		}
		return true;
	}

	/**
	 * The integer the trimmed text spells; 0 when it is not an integer or does not fit.
	 */
	public static int textToInteger(CharSequence s) {
		if ( s == null ) return 0;
		String t = s.toString().trim();
		if ( !textIsInteger(t) ) return 0;
		try {
			return Integer.parseInt(t);
		} catch ( NumberFormatException ex ) {
			return 0;
		}
	}

	/**
	 * v with the given number of decimals, e.g. (2,0.95) gives "0.95".
	 */
	public static String textFromReal(int digits,double v) {
		return String.format(Locale.ROOT,"%."+digits+"f",v);
	}

	public static boolean textIsAscii(int cp) { return 0 <= cp && cp < 0x80; }
	public static boolean textIsAlNum(int cp) { return ('0' <= cp && cp <= '9') || ('A' <= cp && cp <= 'Z') || ('a' <= cp && cp <= 'z'); }
	/**
	 * Any Unicode decimal digit, so full-width digits count too.
	 */
	public static boolean textIsDigit(int cp) { return Character.isDigit(cp); }

	/**
	 * Every run of white space (line breaks too) becomes one space; the ends are trimmed.
	 */
	public static CharSequence textToOneLine(CharSequence s) {
		StringBuilder sb = new StringBuilder();
		boolean space = false;
		for ( int cp : s.codePoints().toArray() ) {
			if ( Character.isWhitespace(cp) || Character.isSpaceChar(cp) ) {
				space = sb.length() > 0;
				continue;
			}
			if ( space ) sb.append(' ');
			space = false;
			sb.appendCodePoint(cp);
		}
		return sb;
	}

	/**
	 * All white space removed.
	 */
	public static CharSequence textToOneWord(CharSequence s) {
		StringBuilder sb = new StringBuilder();
		for ( int cp : s.codePoints().toArray() ) {
			if ( !Character.isWhitespace(cp) && !Character.isSpaceChar(cp) ) sb.appendCodePoint(cp);
		}
		return sb;
	}
}
