package jp.ac.ixteria.edb;

import jp.ac.ixteria.db.common.MLText;

// Tuples as document contents, in the format of the document given: the STANDARD style shows the
// tuple's name or title, then its columns in the table's order with their values.
public class EdbPrint {
	private final EDB edb;
	private final EdbDoc doc;

	private EdbPrint(EDB edb, EdbDoc doc) {
		this.edb = edb;
		this.doc = doc;
	}
	public static EdbPrint getInstance(EDB edb, String style, EdbDoc doc) {
		if(!"STANDARD".equals(style)) throw new IllegalArgumentException("EdbPrint: unknown style "+style);
		return new EdbPrint(edb, doc);
	}

	// the tuple (read from EDB when eh is only an EID); an unknown EID shows as EID=n
	public EdbDoc.Content createContent(EdbEIDHolder eh) {
		EdbTuple t = (eh instanceof EdbTuple) ? (EdbTuple)eh : edb.getTuple(eh);
		if(t==null) return new EdbDoc.Text(eh==null || !eh.eid().isValid() ? "" : "EID="+eh.eid());
		EdbDoc.Container con = new EdbDoc.Container();
		String head = (t.seek("@.name")!=null ? "@.name" : "@.title");
		con.add(createContent(t, head).add(EdbDoc.TextWeight.Bold));
		EdbTable table = edb.getTable(t.getTableXN());
		if(table==null) return con;
		for(EdbColumn col : table){
			if(col.isObsoleted() || col.getXN().equals(head)) continue;
			if(t.seek(col)==null) continue;
			con.add(EdbDoc.Text.NewLine, new EdbDoc.Text(col.getMLName().get()+": "), createContent(t, col.getXN()));
		}
		return con;
	}
	public EdbDoc.Content createContent(EdbEID eid) { return createContent((EdbEIDHolder)eid); }
	// the values of one column, split by "; "
	public EdbDoc.Content createContent(EdbTuple t, String xn) {
		EdbDoc.Container con = EdbDoc.createBlock();
		for(EdbDatum d : t.iterable(xn)){
			if(con.hasContent()) con.add(new EdbDoc.Text("; "));
			MLText text = d.getMLName();
			String s = text.isValid() ? text.get() : d.toString();
			con.add(new EdbDoc.RawText(doc.markedText(s)));
		}
		return con;
	}
	public void print(EdbDoc.Content c) {
		doc.print(c);
	}
}
