/*
 * Fixes boolean content to true. setText is overridden to ignore its argument and store "true", so
 * the constructor and any later call keep the same text, and getBoolean answers true without
 * reading it.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

/**
 * UTrue.
 */
public class UTrue extends UBoolean {
    public static final String EN = "true";
    public static final String FQEN = UTLF.getDefaultPrefix() + ":" + EN;
    static final String VALUE = "true";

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
        return "UTrue()";
    }

    @Override
    public boolean isTrue() {
        return true;
    }

    @Override
    public UTrue asTrue() {
        return this;
    }

    /**
     * Create.
     */
    public UTrue() {
        setText(VALUE);
    }

    @Override
    public void setText(String s) {
        // The argument is ignored, e.g. setText("false") still stores "true".
        super.setText(VALUE);
    }

    @Override
    public boolean getBoolean() throws UTLFException {
        return true;
    }
}
