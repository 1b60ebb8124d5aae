/*
 * Represents the null value as a UString whose text is fixed to VALUE; isNull lets UDict getters
 * such as getText(kn, dv) return their default for it.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;

/**
 * The UNull class implements null data.
 * 
 */
public class UNull extends UString {
    public static final String EN = "null";
    public static final String FQEN = UTLF.getDefaultPrefix() + ":" + EN;
    @Override
    public String getEN() { return EN; }
    @Override
    public String getFQEN() { return FQEN; }
    static final String VALUE = "";

    @Override
    public String toString() {
	return "UNull()";
    }

    @Override
    public boolean isNull() { return true; }
    @Override
    public UNull asNull() { return this; }

    public UNull() {
	setText(VALUE);
    }

    @Override
    public void setText(String s) {
	super.setText(VALUE);
    }
}
