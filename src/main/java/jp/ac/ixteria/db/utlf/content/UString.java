/*
 * Holds a text value and maps it to and from a DOM element named by getFQEN. initialize reads the
 * attributes and then the element's text content, and createElement writes the attributes and then
 * a text node. Subclasses reuse both by overriding the names and the text setters. Comparisons
 * order null text before any non-null text and otherwise use String.compareTo.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * UString.
 */
public class UString extends UObject {
    public static final String EN = "string";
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
        return "UString(\"" + text + "\")";
    }

    @Override
    public boolean isString() {
        return true;
    }

    @Override
    public UString asString() {
        return this;
    }

    /**
     * Create.
     */
    public UString() {
    }

    /**
     * Create.
     *
     * @param s the string
     */
    public UString(String s) {
        setText(s);
    }

    @Override
    void initialize(Element e) throws UTLFException {
        retrieveAttribute(e);
        // getTextContent joins the text of all descendant nodes, so nested markup is flattened
        // into one string.
        setText(e.getTextContent());
    }

    @Override
    public Element createElement(Document doc) {
        Element e = doc.createElement(getFQEN());
        setAttributes(e);
        String s = getText();
        // Null or empty text produces an element with no child. Reading that element back gives
        // "", so a null text comes back as "".
        if (s != null && !s.equals("")) {
            e.appendChild(doc.createTextNode(s));
        }
        return e;
    }

    public int compareTo(UString us) {
        if (us == null) {
            return 1;
        }
        String s = us.getText();
        // Two null texts are equal, and null orders first, e.g. "" compared with null gives 1.
        if (text == null && s == null) {
            return 0;
        }
        if (text == null) {
            return -1;
        }
        if (s == null) {
            return 1;
        }
        return text.compareTo(s);
    }

    public int compareTo(String s) {
        if (text == null && s == null) {
            return 0;
        }
        if (text == null) {
            return -1;
        }
        if (s == null) {
            return 1;
        }
        return text.compareTo(s);
    }

    @Override
    public int compareTo(Object o) {
        if (o == null) {
            return 1;
        }
        if (o instanceof String) {
            return compareTo((String)o);
        }
        if (o instanceof UString) {
            return compareTo((UString)o);
        }
        // Types other than String and UString are handed to UObject's comparison.
        return super.compareTo(o);
    }
}
