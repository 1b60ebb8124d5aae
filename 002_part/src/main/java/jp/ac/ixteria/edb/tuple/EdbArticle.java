package jp.ac.ixteria.edb.tuple;

import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbTC;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbTuple;

/**
 * A tuple of the article table (著作).
 */
public class EdbArticle extends EdbTuple {
	private static final long serialVersionUID = 1L;

	public EdbArticle(EdbTuple t) { super(t); }

	/**
	 * The kind (@.kind), e.g. 10443 for refereed papers; EdbEID.NULL when unset.
	 */
	public EdbEID getKind() { return EdbTC.getFirstValidEID(seek("@.kind")); }

	/**
	 * The publication date (@.date); an unusable date when unset (the audits compare dates
	 * without a null check).
	 */
	public EdbDate getDate() { return firstDate(this,"@.date"); }

	/**
	 * The year of the publication date; 0 when unknown.
	 */
	public int getCivilYear() { return getDate().year(); }

	public Iterable<EdbDatum> authors() { return iterable("@.author"); }

	/**
	 * The first usable date in a column of the tuple, else an unusable one.
	 */
	static EdbDate firstDate(EdbTuple t,String xn) {
		for ( EdbDatum d : t.iterable(xn) ) {
			if ( d.getDate() != null && d.getDate().isUsable() ) return d.getDate();
		}
		return new EdbDate(0,0,0);
	}
}
