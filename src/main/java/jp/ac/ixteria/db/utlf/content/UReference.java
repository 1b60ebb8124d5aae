/*
 * Marks string content as a reference, which the constructor's doc calls a URI; the text is stored
 * exactly as given through setText, and element building and reading work as in UString.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

/**
 * UReference.
 */
public class UReference extends UString {
    public static final String EN = "reference";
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
        return "UReference(\"" + text + "\")";
    }

    @Override
    public boolean isReference() {
        return true;
    }

    @Override
    public UReference asReference() {
        return this;
    }

    /**
     * Create.
     */
    public UReference() {
    }

    /**
     * Create.
     *
     * @param s the reference(URI)
     */
    public UReference(String s) throws UTLFException {
        // No format check is made here, unlike UReal's string setter.
        setText(s);
    }
}
