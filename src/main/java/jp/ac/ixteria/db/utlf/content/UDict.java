package jp.ac.ixteria.db.utlf.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The UDict class implements Dictionary or Structured collection.
 * 
 */
public class UDict extends UObject {
    public static final String EN = "dict";
    public static final String FQEN = UTLF.getDefaultPrefix() + ":" + EN;
    @Override
    public String getEN() { return EN; }
    @Override
    public String getFQEN() { return FQEN; }
    public static final String NULL_KEY = "";

    @Override
    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("UDict(");
	if (dictObjects == null) sb.append("null");
	else {
	    String delim = "";
	    for (DictObject dobj : dictObjects.values()) {
		sb.append(delim);
		sb.append((dobj == null ? "null" : dobj.toString()));
		delim = ", ";
	    }
	}
	sb.append(")");
	return sb.toString();
    }

    @Override
    public boolean isDict() { return true; }
    @Override
    public UDict asDict() { return this; }

    /**
     * Entries are keyed by the key's text, so two UKeys with the same text share one slot. The map
     * stays null while the dictionary is empty, and every method checks for that first.
     */
    private HashMap<String, DictObject> dictObjects; // Key object are equal to Object when use the Dictionary Access Interface.

    /**
     * Put object by UKey.
     * @param k - UKey object.
     * @param o - UObject object.
     */
    public void putObject(UKey k, UObject o) {
	if (dictObjects == null) dictObjects = new HashMap<String, DictObject>();
	// Putting under an existing text replaces the whole entry, including the earlier UKey and its
	// attributes.
	dictObjects.put(k.getText(), new DictObject(k, o));
    }

    /**
     * Put object by Key name.
     * @param kn - key name.
     * @param o  - UObject object.
     */
    public void putObject(String kn, UObject o) {
	if (dictObjects == null) dictObjects = new HashMap<String, DictObject>();
	dictObjects.put(kn, new DictObject(new UKey(kn), o));
    }

    
    /**
     * Put objects by Key name.
     * @param kn - key name.
     * @param list  - List of UObject object.
     */
    public void putObjects(String kn, List<UObject> list) {
	if (list == null || list.size() == 0) return; //do nothing.
	if (dictObjects == null) dictObjects = new HashMap<String, DictObject>();
	// A one-element list is stored bare, not wrapped in a UArray. Use getObjectAsArray or
	// getObjectList to read either shape the same way.
	if (list.size() == 1) {
	    dictObjects.put(kn, new DictObject(new UKey(kn), list.get(0)));
	}
	else {
	    UArray ua = new UArray();
	    for (UObject o: list) ua.addObject(o);
	    dictObjects.put(kn, new DictObject(new UKey(kn), ua));
	}
    }

    public void removeObject(UKey k) {
	if (dictObjects == null) return;
	dictObjects.remove(k.getText());
	// Emptying the map sets it back to null, so getSize and createElement see one empty state.
	if (dictObjects.size() == 0) dictObjects = null;
    }
    public void removeObject(String kn) {
	if (dictObjects == null) return;
	dictObjects.remove(kn);
	if (dictObjects.size() == 0) dictObjects = null;
    }
    public void removeAllObjects() {
	dictObjects = null;
    }
    
    /**
     * Repeated adds grow an array. The first value is stored bare, and the second turns the entry
     * into a UArray holding both (add x, then y, gives [x, y]). If the stored value is already an
     * array, the new value is appended into it.
     */
    public void addObject(String kn, UObject o) {
	if (dictObjects == null) dictObjects = new HashMap<String, DictObject>();
	DictObject dobj = dictObjects.get(kn);
	if (dobj == null) putObject(kn, o);
	else {
	    UObject uo = dobj.getObject();
	    if (uo.isArray()) uo.asArray().addObject(o);
	    else {
		UArray ua = new UArray();
		ua.addObject(uo);
		ua.addObject(o);
		dobj.setObject(ua);
	    }
	}
    }
    public void addObjects(String kn, List<UObject> list) {
	if (list == null || list.size() == 0) return; //do nothing.
	if (dictObjects == null) dictObjects = new HashMap<String, DictObject>();
	DictObject dobj = dictObjects.get(kn);
	if (dobj == null) putObjects(kn, list);
	else {
	    UObject uo = dobj.getObject();
	    UArray ua;
	    if (uo.isArray()) ua = uo.asArray();
	    else {
		// The old bare value becomes the first element of the new array, ahead of the listed
		// objects.
		ua = new UArray();
		dobj.setObject(ua);
		ua.addObject(uo);
	    }
	    for (UObject o: list) ua.addObject(o);
	}
    }
    public void copyAllObjects(UDict d) { // Dupilicated objects!!
	dictObjects = null;
	if (d.dictObjects != null) {
	    dictObjects = new HashMap<String, DictObject>();
	    for (DictObject o: d.dictObjects.values()) {
		if (o == null) continue;
		dictObjects.put(o.getKey().getText(), o.duplicate());
	    }
	}
    }
    public UDict duplicate() { // Dupilicated objects!!
	// clone() copies the map reference, so the copy shares this map until copyAllObjects gives it
	// its own entries.
	UDict ud = (UDict)duplicateInstance();
	ud.copyAllObjects(this);
	return ud;
    }
    // Create dictionary from key/value element pairs starting at e.
    public static UDict create(Element e) throws UTLFException {
	UDict dict = new UDict();
	Node o;
	// Siblings are read two at a time from e itself: a key element, then its value element. Both
	// nodes of a step must be elements, or both are passed over.
	for (Node k = e; k != null; k = o.getNextSibling()) {
	    o = k.getNextSibling();
	    // An unpaired last node is ignored.
	    if (o == null) break;
	    if ((k instanceof Element) && (o instanceof  Element)) {
                UKey key = new UKey();
		key.initialize((Element)k);
		dict.putObject(key, UObject.create((Element)o));
	    }
	}
	return dict;
    }
    @Override
    public void initialize(Element e) throws UTLFException {
	retrieveAttribute(e);
	Node o;
	for (Node k = e.getFirstChild(); k != null; k = o.getNextSibling()) {
	    o = k.getNextSibling();
	    if (o == null) break;
	    if ((k instanceof Element) && (o instanceof  Element)) {
                UKey key = new UKey();
		key.initialize((Element)k);
		putObject(key, UObject.create((Element)o));
	    }
	}
    }

    // Create Element
    @Override
    public Element createElement(Document doc) {
	Element e = doc.createElement(getFQEN());
	setAttributes(e);
	if (dictObjects == null) return e;
	Set<String> keys = getKeySet();
	if (keys == null || keys.size() == 0) return e;
	// Keys are sorted so the output order does not depend on HashMap order. The guard above
	// matters: with no keys, toArray would return the given slot set to null.
	String[] ka = keys.toArray(new String[]{""});
	Arrays.sort(ka);
	for(int i=0;i<ka.length;i++) {
	    DictObject dobj = dictObjects.get(ka[i]);
	    Element ek = dobj.getKey().createElement(doc);
	    Element eo = dobj.getObject().createElement(doc);
	    // A pair is written only when both parts produced elements, keeping the key, value
	    // alternation that initialize reads.
	    if (ek != null && eo != null) {
		e.appendChild(ek);
		e.appendChild(eo);
	    }
	}
	return e;
    }

    /**
     * Get Key Set (Java-like method); Keys of this class are String object.
     */
    public Set<String> getKeySet() { // Keys are String object.
	// When non-empty, this returns the map's live key view, so removing from it removes entries.
	// The empty set is a fresh one, not linked to this dictionary.
	if (dictObjects == null) return new HashSet<String>();
	return dictObjects.keySet();
    }
    /**
     * Get Sorted Keys List; The sequence is sorted by names(Strings).
     * Keys of this class are String object.
     */
    public ArrayList<String> getSortedKeyList() { // Keys are String object.
        Set<String> keys = getKeySet();
	// Without this guard, an empty dictionary would yield a list holding one null.
	if (keys == null || keys.size() == 0) return new ArrayList<String>();
	String[] ka = keys.toArray(new String[]{""});
	Arrays.sort(ka);
	return new ArrayList<String>(Arrays.asList(ka));
    }

    /**
     * Get UKey object which is associated to Key-name.
     */
    public UKey getKey(String kn) {
	if (dictObjects == null) return null;
	DictObject dobj = dictObjects.get(kn);
	if (dobj == null) return null;
	return dobj.getKey();
    }

    /**
     * Get UObject object which is associated to Key-name.
     */
    public UObject getObject(String kn) {
	if (dictObjects == null) return null;
	DictObject dobj = dictObjects.get(kn);
	if (dobj == null) return null;
	return dobj.getObject();
    }
    public UObject getObject(UKey key) {
	return getObject(key.getText());
    }

    /**
     * Get UArray object which is associated to Key-name.
     * If UObject object is not UArray type contained it to UArray, return it.
     */
    public UArray getObjectAsArray(String kn) {
	if (dictObjects == null) return new UArray();
	DictObject dobj = dictObjects.get(kn);
	if (dobj == null) return new UArray();
	UObject uo = dobj.getObject();
	// The stored array itself is returned, so changes to it change this entry. A wrapper made for
	// a bare value is not stored.
	if (uo.isArray()) return (UArray)uo;
	UArray ua = new UArray();
	ua.addObject(uo);
	return ua;
    }
    public UArray getObjectAsArray(UKey key) {
	return getObjectAsArray(key.getText());
    }

    /**
     * Get ArrayList<UObject> object which is associated to Key-name.
     * If UObject object is not UArray type, it is returned in a new ArrayList.
     */
    public ArrayList<UObject> getObjectList(String kn) {
	if (dictObjects == null) return new ArrayList<UObject>();
	DictObject dobj = dictObjects.get(kn);
	if (dobj == null) return new ArrayList<UObject>();
	UObject uo = dobj.getObject();
	if (uo.isArray()) return uo.asArray().getList();
	ArrayList<UObject> list = new ArrayList<UObject>();
	list.add(uo);
	return list;
    }
    public ArrayList<UObject> getObjectList(UKey key) {
	return getObjectList(key.getText());
    }

    /**
     * Get value which is associated to Key-name.
     */
    public String getText(String kn, String dv) throws UTLFException {
        UObject obj = getObject(kn);
	// A stored UNull counts as absent and yields the default.
	if (obj == null || obj.isNull()) return dv;
	return obj.getText();
    }
    public long getInteger(String kn, long dv) throws UTLFException {
        UObject obj = getObject(kn);
	if (obj == null || obj.isNull()) return dv;
	// The cast drops any fraction: 2.9 gives 2 and -2.9 gives -2.
	return (long)obj.getReal();
    }
    public double getReal(String kn, double dv) throws UTLFException {
        UObject obj = getObject(kn);
	if (obj == null || obj.isNull()) return dv;
	return obj.getReal();
    }
    public boolean getBoolean(String kn, boolean dv) throws UTLFException {
        UObject obj = getObject(kn);
	if (obj == null || obj.isNull()) return dv;
	return obj.getBoolean();
    }

    /**
     * Get the objects at the path: each key but the last leads into the dictionaries found under
     * it (in arrays too); the objects under the last key that are T are returned.
     */
    public <T extends UObject> ArrayList<T> getNodeObjectList(Class<T> c, UPath path) {
	List<UDict> dicts = new ArrayList<UDict>();
	dicts.add(this);
	List<String> keys = path.getKeys();
	for (int i = 0; i < keys.size() - 1; i++) {
	    List<UDict> next = new ArrayList<UDict>();
	    for (UDict d: dicts) {
		for (UObject o: d.getObjectList(keys.get(i))) if (o.isDict()) next.add(o.asDict());
	    }
	    dicts = next;
	}
	ArrayList<T> list = new ArrayList<T>();
	if (keys.isEmpty()) return list;
	for (UDict d: dicts) list.addAll(d.getObjectList(c, keys.get(keys.size() - 1)));
	return list;
    }
    public <T extends UObject> ArrayList<T> getObjectList(Class<T> c, String kn) {
	ArrayList<T> list = new ArrayList<T>();
	for (UObject o: getObjectList(kn)) if (c.isInstance(o)) list.add(c.cast(o));
	return list;
    }
    public long getInteger(UPath path, long dv) throws UTLFException {
	ArrayList<UObject> l = getNodeObjectList(UObject.class, path);
	if (l.isEmpty() || l.get(0).isNull()) return dv;
	return (long)l.get(0).getReal();
    }

    public int getSize() {
	if (dictObjects == null) return 0;
	return dictObjects.size();
    }
    public boolean isSingleAndNullKeyed() {
	// This matches the shape createTop builds for a non-key top element. The size test runs first,
	// so the map is non-null at containsKey.
	return getSize() == 1 && dictObjects.containsKey(NULL_KEY);
    }
}
