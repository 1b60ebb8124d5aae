/*
 * Base of UTLF values: a static table maps each prefixed tag name to a value class. create looks
 * up an element's tag, instantiates the class reflectively and lets the instance initialize itself
 * from the element. Subclasses override getReal or getBoolean where their text has that meaning;
 * the defaults here throw. Ordering compares texts as strings.
 */
package jp.ac.ixteria.db.utlf.content;

import java.util.HashMap;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The UObject class implements UTLF Objects.
 * 
 */
public abstract class UObject extends UInstance  implements Comparable{
    /**
     * Filled once in the static initializer; a tag missing from it makes create throw.
     */
    private static HashMap<String, Class> objectClasses;
    static {
	objectClasses = new HashMap<String, Class>();
	String pn = UTLF.getDefaultPrefix() + ":";

	// child class
	registClass(pn + UArray.EN, UArray.class);
	registClass(pn + UData.EN, UData.class);
	registClass(pn + UDate.EN, UDate.class);
	registClass(pn + UDict.EN, UDict.class);
	registClass(pn + UFalse.EN, UFalse.class);
	registClass(pn + UInteger.EN, UInteger.class);
	registClass(pn + UNull.EN, UNull.class);
	registClass(pn + UReal.EN, UReal.class);
	registClass(pn + UReference.EN, UReference.class);
	registClass(pn + UString.EN, UString.class);
	registClass(pn + UTrue.EN, UTrue.class);
    }
    private static void registClass(String tag, Class c) {
	objectClasses.put(tag, c);
    }
    
    public String toString() {
	return "UObject(\"" + text + "\")";
    }

    public boolean isObject() { return true; }
    public UObject asObject() { return this; }

    // Initialize from DOM element
    abstract void initialize(Element e) throws UTLFException;
    public UObject duplicate() {
	return (UObject)duplicateInstance();
    }

    // Create Element
    @Override
    public Element createElement(Document doc) {
	// Uses the bare name from getEN, not the prefixed FQEN that UDict and UKey use for their own
	// elements.
	Element e = doc.createElement(getEN());
	e.appendChild(doc.createTextNode(getText()));
	return e;
    }

    /**
      * Create UObject object corresponds to DOM element.
      */
    public static UObject create(Element e) throws UTLFException {
	String tag = e.getTagName();
	Class c = objectClasses.get(tag);
	if (null == c) throw new UTLFException("Unknown Element : " + tag);
	UObject obj = null;
	try{
	    // Each registered class needs an accessible no-argument constructor; if instantiation
	    // fails the error is printed and null is returned instead of an exception, while
	    // exceptions from initialize propagate.
	    obj = (UObject)c.newInstance();
	    obj.initialize(e);
	}
	catch (IllegalAccessException ex){System.err.println(ex);}
	catch (InstantiationException ex){System.err.println(ex);}
	return obj;
    }
    
    public double getReal() throws UTLFException {
	throw new UTLFException("Illegal type");
    }
    public boolean getBoolean() throws UTLFException {
	throw new UTLFException("Illegal type");
    }
    public int compareTo(UObject uo) {
	if (uo == null) return 1;
	String s = uo.getText();
	// Null texts sort before non-null ones; otherwise String.compareTo orders by character code,
	// so "10" comes before "9".
	if (text == null && s == null) return 0;
	if (text == null) return -1;
	if (s == null) return 1;
	return text.compareTo(s);
    }
    public int compareTo(Object o) {
	// Only UObjects can be compared; anything else throws ClassCastException.
	if (o == null) return 1;
	else if (o instanceof UObject) return compareTo((UObject)o);
	else throw new ClassCastException();
    }
}
