/*
 * Holds an integer as decimal text on top of UReal. The setters validate with Long.parseLong
 * before storing, and getInteger parses the text back. The compareTo overloads for longs and
 * UIntegers compare numerically, treating text that fails to parse as 0.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

/**
 * The UInteger class implements Integer.
 * 
 */
public class UInteger extends UReal {
    public static final String EN = "integer";
    public static final String FQEN = UTLF.getDefaultPrefix() + ":" + EN;
    @Override
    public String getEN() { return EN; }
    @Override
    public String getFQEN() { return FQEN; }

    @Override
    public String toString() {
	return "UInteger(\"" + text + "\")";
    }

    @Override
    public boolean isInteger() { return true; }
    @Override
    public UInteger asInteger() { return this; }

    public UInteger() {
	setText("0");
    }

    public UInteger(long v) {
	setInteger(v);
    }

    public UInteger(String v) throws UTLFException {
	setInteger(v);
    }

    public void setInteger(long v) {
	setText(Long.toString(v));
    }
    public void setInteger(String v) throws UTLFException {
	try {
	    // The parsed value is discarded and the original string stored, so "007" is kept as "007"
	    // while comparing as 7.
	    Long.parseLong(v); // validate only
	    setText(v);
	}
	catch (NumberFormatException ex) {
	    throw new UTLFException(ex + " : " + v + " is not integer.");
	}
    }

    public long getInteger() throws UTLFException {
	try {
	    return Long.parseLong(getText());
	}
	catch (NumberFormatException ex) {
	    // Text that is not a whole number, which setText allows, is an error.
	    throw new UTLFException(ex + " : " + getText() + " is not integer.");
	}
    }
    /**
     * Unlike getInteger(), a text such as "1.5" yields dv here instead of an exception.
     */
    public long getInteger(long dv) {// Default Value(dv).
	try {
	    dv = Long.parseLong(getText());
	}
	catch (NumberFormatException ex) {
	}
	return dv;
    }

    public int compareTo(long l) {
	// Long.compare already gives the sign; the branches reduce it to exactly -1, 0 or 1.
	long v = Long.compare(getInteger(0), l);
	if (v < 0) return -1;
	else if (v > 0) return 1;
	else return 0;
    }
    public int compareTo(UInteger ui) {
	if (ui == null) return 1;
	return compareTo(ui.getInteger(0));
    }
    
    public int compareTo(Object o) {
	if (o == null) return 1;
	// A Long is compared by value; types other than Long and UInteger go on to UReal's comparison.
	if (o instanceof Long) return compareTo(((Long)o).longValue());
	else if (o instanceof UInteger) return compareTo((UInteger)o);
	else return super.compareTo(o);
    }
}
