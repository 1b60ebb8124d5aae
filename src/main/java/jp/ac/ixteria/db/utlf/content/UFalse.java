/*
 * Represents the false boolean value, registered by UObject under the tag false; its text is fixed
 * to "false" and getBoolean answers false without reading it.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

/**
 * The UFalse class implements False data.
 * 
 */
public class UFalse extends UBoolean {
    public static final String EN = "false";
    public static final String FQEN = UTLF.getDefaultPrefix() + ":" + EN;
    @Override
    public String getEN() { return EN; }
    @Override
    public String getFQEN() { return FQEN; }
    static final String VALUE = "false";

    @Override
    public String toString() {
	return "UFalse()";
    }

    @Override
    public boolean isFalse() { return true; }
    @Override
    public UFalse asFalse() { return this; }

    public UFalse() {
	setText(VALUE);
    }

    @Override
    public void setText(String s) {
	// The argument is ignored, so every setText call, including the constructor's, leaves the text
	// as "false".
	super.setText(VALUE);
    }

    @Override
    public boolean getBoolean() throws UTLFException {
	return false;
    }
}
