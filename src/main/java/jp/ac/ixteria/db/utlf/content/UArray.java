package jp.ac.ixteria.db.utlf.content;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** UArrayクラス.
 * UTLFにおけるArrayの項目に対応するクラスです.
 */

public class
UArray
extends UObject
{
    /** XML要素名(EN) */
    public static final String EN = "array";
    /** XML要素名(FQEN) */
    public static final String FQEN = UTLF.getDefaultPrefix()+":"+EN;
    /** Array要素そのもののXML要素名(EN) を得る.
     * @return Array要素そのもののXML要素名(EN)
     */
    public String getEN(){ return EN;}
    /** Array要素そのもののXML要素名(FQEN) を得る.
     * @return Array要素そのもののXML要素名(FQEN)
     */
    public String getFQEN(){ return FQEN;}

    public String
    toString()
    {
	StringBuffer sb = new StringBuffer();
	sb.append("UArray(");
	if(objects == null){
	    sb.append("null");
	}else{
	    String delim = "";
	    for(UObject o : objects){
		sb.append(delim); sb.append((o == null)?"null":o.toString()); delim = ", ";
	    }
	}
	sb.append(")");
	return sb.toString();
    }


    private ArrayList<UObject>	objects;

    public boolean
    isArray(){ return true;}

    public UArray
    asArray(){ return this;}

    public void
    initialize(Element e)
    throws UTLFException
    {
	retrieveAttribute(e);

        for(Node n=e.getFirstChild();n!=null;n=n.getNextSibling()){
            if(n instanceof Element){
                addObject(UObject.create((Element)n));
            }
        }
    }

    public UArray
    duplicate()
    {
	UArray ua = (UArray)duplicateInstance();

	ua.objects = new ArrayList<UObject>();
	if(objects == null) return ua;
	for(UObject o : objects){
	    if(o == null) continue;

	    ua.objects.add(o.duplicate());
	}

	return ua;
    }

    public Element
    createElement(Document doc)
    {
        Element e = doc.createElement(getFQEN());

	setAttributes(e);

	if(objects == null) return e;
	for(UObject o : objects){
	    if(o == null) continue;

	    Element ee = o.createElement(doc);
	    if(ee == null) continue;
	    e.appendChild(ee);
	}

        return e;
    }

    /** UArrayクラスの各要素(UObject)を ArrayList&lt;UObject&gt; として得る.
     * UArray の中の UObject が全て必要な場合使用する.
     * リストの要素にはnullが含まれる可能性があるので注意.
     * @return ArrayList&lt;UObject&gt;として UObject を返す. 要素がないときは空のリストを返す.
     */
    public ArrayList<UObject>
    getObjects()
    {
	if(objects == null) return new ArrayList<UObject>();
	return objects;
    }

    /** UArrayクラスの全ての要素(UObject)をArrayList&lt;UObject&gt;として得る.
     * リストの要素にはnullが含まれる可能性があるので注意.
     * @return ArrayList&lt;UObject&gt;として UObject の 参照を返す. 要素がないときは空リストを返す.
     */
    public ArrayList<UObject>
    getList()
    {
	if(objects == null) return new ArrayList<UObject>();
	return objects;
    }

    /** UObject インスタンスをこのUArray に追加する.
     * @param o 追加する UObject インスタンス
     * @return 追加できたときtrue
     */
    public boolean
    addObject(UObject o)
    {
	if(objects==null) objects = new ArrayList<UObject>();

	return objects.add(o);
    }

    /** UObject インスタンスをこのUArray に追加する.
     * @param idx 位置
     * @param o 追加する UObject インスタンス
     */
    public void
    addObject(int idx, UObject o)
    {
	if(objects==null) objects = new ArrayList<UObject>();

	objects.add(idx, o);
    }

    /** 指定したインデックスにあるUObject を得る.
     * @param idx 指定するインデックス
     * @return 要素がないときnullを返す
     */
    public UObject
    getObject(int idx)
    {
	if(objects == null) return null;
	return objects.get(idx);
    }

    /** 指定したインデックスにあるUObject を削除する.
     * @param idx 指定するインデックス
     * @return 要素がないときnullを返す
     */
    public UObject
    removeObject(int idx)
    {
	if(objects == null) return null;
	return objects.remove(idx);
    }

    /** UObject の指定の要素を削除する.
     * @param o このUArray の要素と同じ参照をもつUObject
     * @return 削除できなかったときfalse
     */
    public boolean
    removeObject(UObject o)
    {
	if(objects == null) return false;
	return objects.remove(o);
    }

    /** 配列サイズ(UObject[]) を得る.
     * @return 配列サイズ
     */
    public int
    getSize()
    {
	if(objects == null) return 0;
	return objects.size();
    }

    /* ソート <UObject> */
    public void
    sort(Comparator<UObject> cmpr)
    {
        if (objects == null || objects.size() <= 1) return;

	UObject[] uos = objects.toArray(new UObject[]{objects.get(0)});
	Arrays.sort(uos, cmpr);
	objects = new ArrayList<UObject>(Arrays.asList(uos));
    }
}
