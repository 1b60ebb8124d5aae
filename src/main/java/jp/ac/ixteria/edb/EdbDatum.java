package jp.ac.ixteria.edb;

import java.io.Serializable;

import jp.ac.ixteria.db.common.MLText;

// One value in a column of a tuple: a reference to another entity, a date, a text in Japanese
// and English, or a reference with its text.
public class EdbDatum implements EdbEIDHolder, Serializable {
	private static final long serialVersionUID = 1L;

	private final String	xn;
	private final EdbEID	eid;
	private final EdbDate	date;
	private MLText			text;
	transient EDB			edb;

	public EdbDatum(String xn,EdbEID eid,EdbDate date,MLText text)
	{
		this.xn		= xn;
		this.eid	= eid==null ? EdbEID.NULL : eid;
		this.date	= date;
		this.text	= text==null ? new MLText(null,null) : text;
	}

	public String getXN()
	{
		return xn;
	}

	public boolean equalsXN(String xn)
	{
		return this.xn.equals(xn);
	}

	// The referred entity; EdbEID.NULL when the datum refers to none.
	public EdbEID eid()
	{
		return eid;
	}

	public boolean eidIsValid()
	{
		return eid.isValid();
	}

	// The date, or null for a datum without one.
	public EdbDate getDate()
	{
		return date;
	}

	// The datum's own text; a reference without text takes the name (or title) of the entity it
	// refers to, once the datum belongs to a tuple fetched from EDB.
	public MLText getMLName()
	{
		if(!text.isValid() && eid.isValid() && edb!=null){
			EdbTuple t = edb.getTuple(eid);
			if(t != null){
				for(String cxn : new String[]{"@.name","@.title"}){
					for(EdbDatum d : t.iterable(cxn)){
						if(d.text.isValid()){ text = d.text; return text; }
					}
				}
			}
		}
		return text;
	}

	public String getUsableJapanese()
	{
		return getMLName().get(MLText.JA);
	}

	public String getUsableEnglish()
	{
		return getMLName().get(MLText.EN);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		if(eid.isValid()) sb.append("EID=").append(eid);
		if(date != null && date.isUsable()) sb.append(sb.length()>0 ? " " : "").append(date);
		if(text.isValid()) sb.append(sb.length()>0 ? " " : "").append(text.get());
		return sb.toString();
	}
}
