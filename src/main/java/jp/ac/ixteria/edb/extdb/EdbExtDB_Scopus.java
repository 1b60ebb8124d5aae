package jp.ac.ixteria.edb.extdb;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.ac.ixteria.db.common.MLText;
import jp.ac.ixteria.db.logistics.Logistics;
import jp.ac.ixteria.db.logistics.Scopus;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;
import jp.ac.ixteria.db.utlf.UTLFResolver;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UObject;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbTuple;
import jp.ac.ixteria.edb.tuple.EdbArticle;

/**
 * Scopus records. The repository holds the details of a Scopus article as a UTLF whose content
 * dict has EID (its eids, the first its own), Title, Type (the Scopus document type), CoverDate,
 * Retracted (true/false) and DOI.
 */
public class EdbExtDB_Scopus {
	final EDB edb;
	public EdbExtDB_Scopus(EDB edb) { this.edb = edb; }

	/** The id of the details of a Scopus article in the repository (namespace scopus-details). */
	public static class DetailsEID extends Scopus.ScopusArticleId {
		public DetailsEID(String id) { super("scopus-details",id); }
		protected DetailsEID create(String id) { return new DetailsEID(id); }
	}
	public static Logistics.Id<Scopus.ScopusArticleId> createId_DetailsEID(Scopus.ScopusArticleId id) {
		return new DetailsEID(id.getLocalId(1));
	}

	// Scopus document types as EDB article kinds (EIDs as in Works.Article); others: その他
	static final Map<String,Integer> m_type2kind = Map.of(
		"Article",10443, "Review",10445, "Letter",10444, "Conference Paper",10446,
		"Book",10442, "Book Chapter",10442, "Report",60753);
	static final int KIND_OTHER = 10447;

	/**
	 * A Scopus article as an article tuple without an EDB EID: its eids in @.scopus, title, kind
	 * (with the Scopus type as text), date and DOI; and whether it has been retracted.
	 */
	public static class Article extends EdbArticle {
		private static final long serialVersionUID = 1L;
		final boolean retracted;
		Article(EdbTuple t,boolean retracted) {
			super(t);
			this.retracted = retracted;
		}
		public boolean hasBeenRetracted() { return retracted; }
		public Set<Scopus.ScopusArticleId> getScopusArticleIds() {
			Set<Scopus.ScopusArticleId> set = new LinkedHashSet<Scopus.ScopusArticleId>();
			for ( EdbDatum d : iterable("@.scopus") ) set.add((Scopus.ScopusArticleId)new Scopus.ScopusArticleId(d.getMLName().get()).standardize());
			return set;
		}
		/** The Scopus articles it stands for: itself. */
		@Override
		public List<Article> getScopusArticles() { return Collections.singletonList(this); }
	}

	/** A Scopus article known only by its id (its details are not at hand). */
	public static Article createArticle(Scopus.ScopusArticleId id) {
		EdbTuple t = new EdbTuple("article",EdbEID.NULL,EdbEID.NULL);
		t.add(text("@.scopus",id.getLocalId(1)));
		return new Article(t,false);
	}
	static EdbDatum text(String xn,String s) { return new EdbDatum(xn,null,null,new MLText(null,s)); }

	/**
	 * The Scopus article of the id: from its details, resolved through the EDB session's resolver;
	 * without them (the message says why), the article known by the id alone.
	 */
	public Article retrieveArticle(Scopus.ScopusArticleId id) {
		UTLFResolver r = edb == null ? null : edb.getUTLFResolver();
		try {
			UTLF u = r == null ? null : r.resolve(createId_DetailsEID(id));
			if ( u != null ) return importArticleFromDetails(u,null);
			System.err.println("EdbExtDB_Scopus: no details of "+id);
		} catch ( UTLFException | IOException ex ) {
			System.err.println("EdbExtDB_Scopus: "+id+": "+ex);
		}
		return createArticle(id);
	}

	/** The article of a details UTLF; owner: the owner of the tuple (null: none). */
	public Article importArticleFromDetails(UTLF details,EdbEID owner) throws UTLFException {
		UDict d = details.getContentDict();
		EdbTuple t = new EdbTuple("article",EdbEID.NULL,owner);
		for ( UObject o : d.getObjectList("EID") ) t.add(text("@.scopus",o.getText()));
		if ( !t.iterable("@.scopus").iterator().hasNext() ) throw new UTLFException("Scopus details without EID");
		String type = d.getText("Type","");
		t.add(new EdbDatum("@.kind",new EdbEID(m_type2kind.getOrDefault(type,KIND_OTHER)),null,new MLText(null,type)));
		t.add(text("@.title",d.getText("Title","")));
		t.add(new EdbDatum("@.date",null,new EdbDate(d.getText("CoverDate","")),null));
		String doi = d.getText("DOI",null);
		if ( doi != null ) t.add(text("@.doi",doi));
		return new Article(t,d.getBoolean("Retracted",false));
	}
}
