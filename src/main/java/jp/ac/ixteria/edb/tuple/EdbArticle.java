package jp.ac.ixteria.edb.tuple;

import java.util.ArrayList;
import java.util.List;

import jp.ac.ixteria.db.logistics.CiNii;
import jp.ac.ixteria.db.logistics.DOI;
import jp.ac.ixteria.db.logistics.ISSN;
import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.logistics.PubMed;
import jp.ac.ixteria.db.logistics.Scopus;
import jp.ac.ixteria.db.logistics.researchmap.Location;
import jp.ac.ixteria.edb.extdb.EdbExtDB_Scopus;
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

	// External identifiers: the text of the first datum of their column; null when there is none.
	public DOI getDOI() { String s = firstText(this,"@.doi"); return s == null ? null : new DOI(s); }
	public PubMed.PMID getPMID() { String s = firstText(this,"@.pmid"); return s == null ? null : new PubMed.PMID(s); }
	public CiNii.CRID getCRID() { String s = firstText(this,"@.crid"); return s == null ? null : new CiNii.CRID(s); }
	public ISSN getISSN() { String s = firstText(this,"@.issn"); return s == null ? null : new ISSN(s); }
	public List<Logistics.Id<Location>> getResearchmapLocations() {
		List<Logistics.Id<Location>> l = new ArrayList<>();
		for ( EdbDatum d : iterable("@.researchmap") ) l.add(new Location(d.getMLName().get()));
		return l;
	}
	/**
	 * The Scopus articles of its Scopus ids (@.scopus), with their details when the session's UTLF
	 * resolver has them.
	 */
	public List<EdbExtDB_Scopus.Article> getScopusArticles() {
		EdbExtDB_Scopus scopus = new EdbExtDB_Scopus(getEDB());
		List<EdbExtDB_Scopus.Article> l = new ArrayList<>();
		for ( EdbDatum d : iterable("@.scopus") ) l.add(scopus.retrieveArticle(new Scopus.ScopusArticleId(d.getMLName().get())));
		return l;
	}
	static String firstText(EdbTuple t,String xn) {
		for ( EdbDatum d : t.iterable(xn) ) {
			if ( d.getMLName().isValid() ) return d.getMLName().get();
		}
		return null;
	}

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
