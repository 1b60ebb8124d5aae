/*
 * Common base for UTLF keys and objects: each instance carries a text value plus a map of XML
 * attributes read from and written back to DOM elements. Subclasses override the isX type tests
 * and asX downcasts to report their own kind. createTop wraps a parsed element as a dictionary,
 * and duplicateInstance makes shallow clones that get their own attribute map. The cast methods
 * rebuild the text as another value type and carry the attributes over.
 */
package jp.ac.ixteria.db.utlf.content;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import jp.ac.ixteria.db.utlf.UTLFException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The UInstance class is the base of UTLF keys and objects.
 * 
 */
public abstract class UInstance implements Cloneable {
    public String getEN() { return ""; }
    public String getFQEN() { return ""; }
    // Create Element
    public abstract Element createElement(Document doc);

    // All objects has "text" (String) as the member attribute.
    protected String text = "";
    /**
     * Get object text.
     */
    public String getText() { return text; }
    /**
     * Set object text. Subclasses may override it.
     */
    public void setText(String s) { text = s; }

    public String toString() {
	return "UInstance(\"" + text + "\")";
    }

    // Create top-level dictionary from element
    public static UDict createTop(Element e) throws UTLFException {
	// A key element is read as the first of key/object sibling pairs; any other element becomes
	// the single value under NULL_KEY, which UDict.isSingleAndNullKeyed later detects.
	String tag = e.getTagName();
	if (UKey.FQEN.equals(tag)) return UDict.create(e);
	UDict dict = new UDict();
	dict.putObject(new UKey(UDict.NULL_KEY), UObject.create(e)); // Set NULL Key;
	return dict;
    }

    /**
     * Created lazily and left null while there are no attributes; duplicateInstance and
     * copyAttribute give each copy its own map so edits do not spread between copies.
     */
    private HashMap<String, String> attrs; // Attributes for structured and non-structured objects.
    private static final String AN_basis = "utlf:basis";
    private static final String AN_seeAlso = "utlf:seeAlso";
    public UInstance duplicateInstance() {
	try {
	    // Object.clone copies fields shallowly, so without the next line the attrs map would be
	    // shared; other reference fields stay shared unless the caller copies them, as
	    // UDict.duplicate does.
	    UInstance ui = (UInstance)clone();
	    if (attrs != null) ui.attrs = new HashMap<String, String>(attrs);
	    return ui;
	}
	catch (CloneNotSupportedException ex) {
	    // UInstance implements Cloneable, so Object.clone does not throw here; callers get null
	    // only in that case.
	    return null;
	}
    }
    /**
     * Copies every attribute by its qualified node name, adding to any already held and
     * overwriting a name already present; an element with no attributes leaves attrs untouched.
     */
    protected void retrieveAttribute(Element e) {
	NamedNodeMap a = e.getAttributes();
	if (a == null) return;
	int n = a.getLength();
	if (n == 0) return;
	if (attrs == null) attrs = new HashMap<String, String>();
	for (int i=0;i<n;i++) {
	    Node an = a.item(i);
	    attrs.put(an.getNodeName(), an.getNodeValue());
	}
    }
    /**
     * Writes back each stored attribute by name, so attributes read by retrieveAttribute reappear
     * when createElement rebuilds the element.
     */
    protected void setAttributes(Element e) {
	if (attrs == null) return;
	for (String n: attrs.keySet()) {
	    e.setAttribute(n, attrs.get(n));
	}
    }
    public void setBasis(URI u) {
	if (attrs == null) attrs = new HashMap<String, String>();
	attrs.put(AN_basis, u.toString());
    }
    /**
     * Returns null both when no basis was set and when the stored string is not a valid URI, so
     * callers cannot tell those cases apart.
     */
    public URI getBasis() {
	if (attrs == null) return null;
	String s = attrs.get(AN_basis);
	try {
	    if (s == null) return null;
	    else return new URI(s);
	}
	catch (URISyntaxException ex) {
	    return null;
	}
    }
    public void setSeeAlso(URI u) {
	if (attrs == null) attrs = new HashMap<String, String>();
	attrs.put(AN_seeAlso, u.toString());
    }
    public URI getSeeAlso() {
	if (attrs == null) return null;
	String s = attrs.get(AN_seeAlso);
	try {
	    if (s == null) return null;
	    else return new URI(s);
	}
	catch (URISyntaxException ex) {
	    return null;
	}
    }

    /**
     * Each type test answers false here; a subclass overrides only the ones for its own kind, as
     * UFalse does with isFalse.
     */
    public boolean isKey() { return false; }
    public boolean isObject() { return false; }
    public boolean isString() { return false; }
    public boolean isData() { return false; }
    public boolean isDate() { return false; }
    public boolean isReal() { return false; }
    public boolean isInteger() { return false; }
    public boolean isBoolean() { return false; }
    public boolean isTrue() { return false; }
    public boolean isFalse() { return false; }
    public boolean isNull() { return false; }
    public boolean isReference() { return false; }
    public boolean isDict() { return false; }
    public boolean isArray() { return false; }

    /**
     * The downcasts return null here and this in the overriding subclass, so a caller should test
     * with the matching isX first.
     */
    public UKey asKey() { return null; }
    public UObject asObject() { return null; }
    public UString asString() { return null; }
    public UData asData() { return null; }
    public UDate asDate() { return null; }
    public UReal asReal() { return null; }
    public UInteger asInteger() { return null; }
    public UBoolean asBoolean() { return null; }
    public UTrue asTrue() { return null; }
    public UFalse asFalse() { return null; }
    public UNull asNull() { return null; }
    public UReference asReference() { return null; }
    public UDict asDict() { return null; }
    public UArray asArray() { return null; }

    // For casting string-type is the top-type of UTLF type system.
    void copyAttribute(UInstance ui) {
	// Copies the map so the new cast object and its source never share attributes.
	attrs =  (ui.attrs != null ? new HashMap<String, String>(ui.attrs) : null);
    }
    public UString castString() throws UTLFException {
	UString ui = new UString(getText());
	ui.copyAttribute(this);
	return ui;
    }
    public UReal castReal() throws UTLFException {
	UReal ui = new UReal(getText());
	ui.copyAttribute(this);
	return ui;
    }
    /**
     * UInteger(String) throws UTLFException when the text does not parse as a long, for example
     * "1.5".
     */
    public UInteger castInteger() throws UTLFException {
	UInteger ui = new UInteger(getText());
	ui.copyAttribute(this);
	return ui;
    }
    public UBoolean castBoolean() throws UTLFException {
	// Only text exactly equal to UTrue.VALUE or UFalse.VALUE ("false") is accepted; case and
	// surrounding spaces are not ignored, so " false" throws.
	UBoolean ui = null;
	String s = getText();
	if (UTrue.VALUE.equals(s)) ui = new UTrue();
	else if (UFalse.VALUE.equals(s)) ui = new UFalse();
	else throw new UTLFException("Value is not boolean (true/false).");
	ui.copyAttribute(this);
	return ui;
    }
}
