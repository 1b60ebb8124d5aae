/*
 * Represents a dictionary key: its text is the name UDict indexes entries by, read from an
 * element's text content and written back as a key element with the stored attributes. equals and
 * hashCode use only the text, so two keys with the same name but different attributes are equal.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
* The UKey class implements key element.
* 
*/
public class UKey extends UInstance {
    public static final String EN = "key";
    public static final String FQEN = UTLF.getDefaultPrefix() + ":" + EN;
    @Override
    public String getEN() { return EN; }
    @Override
    public String getFQEN() { return FQEN; }

    static public String ATT_KEY_FORM = "key.form";
    static public String ATT_INT_ID = "Int-ID";
    static public String ATT_EXT_ID = "Ext-ID";

    @Override
    public String toString() {
	return "UKey(\"" + text + "\")";
    }

    @Override
    public boolean isKey() { return true; }
    @Override
    public UKey asKey() { return this; }

    public UKey() {
    }

    public UKey(String text) {
	setText(text);
    }

    /**
     * Called by UDict while pairing sibling elements; getTextContent joins the text of all
     * descendants, so nested markup inside a key is flattened into its name.
     */
    void initialize(Element e) throws UTLFException {
	retrieveAttribute(e);
	setText(e.getTextContent());
    }
    /**
      * Duplicate UKey object itself.
      */
    public UKey duplicate() {
	return (UKey)duplicateInstance();
    }

    // Create Element
    @Override
    public Element createElement(Document doc) {
	Element e = doc.createElement(getFQEN());
	setAttributes(e);
	String s = getText();
	// An empty name produces an element with no text child; reading it back with getTextContent
	// gives the empty text again.
	if (s != null && !s.equals(""))
	    e.appendChild(doc.createTextNode(s));
	return e;
    }

    /**
     * equals() operation.
     */
    @Override
    public boolean equals(Object o){
	if(o instanceof UKey) {
	    return text.equals(((UKey)o).text);
	}
	else return super.equals(o);
    };
    /**
     * hashCode() operation.
     */
    @Override
    public int hashCode(){
	return text.hashCode();
    };
}
