/*
 * Holds a real number as decimal text in the inherited string content, so the value is kept and
 * written out as text and parsed again with Double.parseDouble on every read. The double setter
 * stores the output of Double.toString, while the string setter checks that the text parses before
 * storing it and raises UTLFException if it does not. Comparisons use the sign of a numeric
 * difference, read unparsable text as 0.0, and hand operands of other types to the string
 * comparison.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

/**
 * UReal.
 */
public class UReal extends UString {
    public static final String EN = "real";
    public static final String FQEN = UTLF.getDefaultPrefix() + ":" + EN;

    @Override
    public String getEN() {
        return EN;
    }

    @Override
    public String getFQEN() {
        return FQEN;
    }

    @Override
    public String toString() {
        return "UReal(\"" + text + "\")";
    }

    @Override
    public boolean isReal() {
        return true;
    }

    @Override
    public UReal asReal() {
        return this;
    }

    /**
     * Create.
     */
    public UReal() {
        // The default value is the text "0", so getReal returns 0.0 on a new instance.
        setText("0");
    }

    /**
     * Create.
     *
     * @param v the value
     */
    public UReal(double v) {
        setReal(v);
    }

    /**
     * Create.
     *
     * @param v the value
     * @throws UTLFException if v is not real
     */
    public UReal(String v) throws UTLFException {
        setReal(v);
    }

    /**
     * Sets the real valued.
     *
     * @param v the real value
     */
    public void setReal(double v) {
        setText(Double.toString(v));
    }

    /**
     * Sets the real value from string.
     *
     * @param v the string value
     * @throws UTLFException if the parsing of v failed
     */
    public void setReal(String v) throws UTLFException {
        try {
            // The parsed value is thrown away; parsing only checks the text, so the caller's
            // spelling is kept, e.g. "1.50" stays "1.50" rather than becoming "1.5".
            Double.parseDouble(v);
            setText(v);
        } catch(NumberFormatException ex) {
            throw new UTLFException(ex + " : " + v + " is not real.");
        }
    }

    @Override
    public double getReal() throws UTLFException {
        try {
            return Double.parseDouble(getText());
        } catch(NumberFormatException ex) {
            throw new UTLFException(ex);
        }
    }

    /**
     * Returns the parsed text, or dv unchanged when parsing fails, e.g. text "abc" with dv 2.0
     * returns 2.0.
     */
    public double getReal(double dv) {
        try {
            dv = Double.parseDouble(getText());
        } catch(NumberFormatException ex) {
        }
        return dv;
    }

    public int compareTo(double d) {
        // Unparsable text counts as 0.0. For example, a value of 3.0 against d = 5.0 gives v =
        // -2.0 and the result -1. A NaN difference passes neither test and returns 0.
        double v = getReal(0.0) - d;
        if (v < 0.0) {
            return -1;
        }
        if (v > 0.0) {
            return 1;
        }
        return 0;
    }

    public int compareTo(UReal ur) {
        // A null argument orders before this value.
        if (ur == null) {
            return 1;
        }
        return compareTo(ur.getReal(0.0));
    }

    @Override
    public int compareTo(Object o) {
        if (o == null) {
            return 1;
        }
        if (o instanceof Double) {
            return compareTo(((Double) o).doubleValue());
        }
        if (o instanceof UReal) {
            return compareTo((UReal)o);
        }
        // Any other type, such as a String, falls through to UString's comparison, which compares
        // the texts lexically.
        return super.compareTo(o);
    }
}
