/*
 * Marks a UString item as data: it swaps in the data element names, answers true to isData,
 * returns itself from asData, and quotes its text in toString.
 */
package jp.ac.ixteria.db.utlf.content;

import jp.ac.ixteria.db.utlf.UTLF;

/** UDataクラス.
 * UTLFにおけるDataの項目に対応するクラスです.
 */

public class
UData
extends UString
{
    /** XML要素名(EN) */
    public static final String EN = "data";
    /** XML要素名(FQEN) */
    public static final String FQEN = UTLF.getDefaultPrefix()+":"+EN;
    /** Data要素のXML要素名(EN) を得る.
     * @return Data要素のXML要素名(EN)
     */
    public String getEN(){ return EN;}
    /** Data要素のXML要素名(FQEN) を得る.
     * @return Data要素のXML要素名(FQEN)
     */
    public String getFQEN(){ return FQEN;}

    public String
    toString()
    {
	return "UData(\""+text+"\")";
    }

    public boolean
    isData(){ return true;}

    public UData
    asData(){ return this;}

}
