/*
 * Pairs a UKey with its UObject value as one dictionary entry; duplicate deep-copies both and
 * keeps a null object null.
 */
package jp.ac.ixteria.db.utlf.content;

public class
DictObject
{
    private UKey	key;
    private UObject	object;

    public String
    toString()
    {
	return "DictObject("+key+", "+object+")";
    }

    public
    DictObject(UKey k, UObject o)
    {
	key = k; object = o;
    }

    public UKey
    getKey(){ return key;}

    public UObject
    getObject(){ return object;}

    public void
    setObject(UObject o){ object = o;}

    public DictObject
    duplicate()
    {
	return new DictObject(key.duplicate(), (object!=null)?object.duplicate():null);
    }
}
