package jp.ac.ixteria.edb;

import java.util.Iterator;
import java.util.List;

import jp.ac.ixteria.db.common.MLText;

// The data of one column of one tuple.
public class EdbTC implements Iterable<EdbDatum> {
	private final String			xn;
	private final List<EdbDatum>	data;

	EdbTC(String xn,List<EdbDatum> data)
	{
		this.xn		= xn;
		this.data	= data;
	}

	public String getXN()
	{
		return xn;
	}

	public Iterator<EdbDatum> iterator()
	{
		return data.iterator();
	}

	// The first datum that refers to an entity; EdbEID.NULL when there is none (or no column).
	public static EdbEID getFirstValidEID(EdbTC tc)
	{
		if(tc != null){
			for(EdbDatum d : tc.data){
				if(d.eidIsValid()) return d.eid();
			}
		}
		return EdbEID.NULL;
	}

	// The column as XML, equal for equal data.
	public CharSequence makeXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<tc xn=\"").append(escape(xn)).append("\">");
		for(EdbDatum d : data){
			sb.append("<datum");
			if(d.eidIsValid()) sb.append(" eid=\"").append(d.eid()).append("\"");
			if(d.getDate() != null && d.getDate().isUsable()) sb.append(" date=\"").append(d.getDate()).append("\"");
			sb.append(">");
			MLText t = d.getMLName();
			sb.append("<ja>").append(escape(t.get(MLText.JA))).append("</ja>");
			sb.append("<en>").append(escape(t.get(MLText.EN))).append("</en>");
			sb.append("</datum>");
		}
		return sb.append("</tc>");
	}

	private static String escape(String s)
	{
		return s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}
}
