/*
 * A boolean item stored as UString text. createElement builds the element with attributes only and
 * appends no child nodes.
 */
package jp.ac.ixteria.db.utlf.content;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** UBooleanクラス.
 * UTLFにおけるBooleanの項目に対応するクラスです.
 */

public class
UBoolean
extends UString
{
    public String
    toString()
    {
	return "UBoolean("+text+")";
    }

    public boolean
    isBoolean(){ return true;}

    public UBoolean
    asBoolean(){ return this;}

    UBoolean()
    {
    }

    public Element
    createElement(Document doc)
    {
	Element e = doc.createElement(getFQEN());

	setAttributes(e);

	return e;
    }

}
