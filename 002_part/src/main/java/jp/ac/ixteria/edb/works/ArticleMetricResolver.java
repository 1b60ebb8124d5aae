package jp.ac.ixteria.edb.works;

import java.util.ArrayList;
import java.util.List;

import jp.ac.ixteria.db.logistics.ISSN;
import jp.ac.ixteria.db.logistics.scopus.ScopusSource;
import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UPath;
import jp.ac.ixteria.edb.EDB;
import jp.ac.ixteria.edb.extdb.EdbExtDB_ISSN;

/**
 * Resolves the sources whose metrics rate an article's journal.
 */
public abstract class ArticleMetricResolver {
	public abstract List<ScopusSource> resolve(ISSN issn);

	/** Scopus: the Scopus sources the ISSN record lists. */
	public static class ArticleMetricResolver_Scopus extends ArticleMetricResolver {
		final EdbExtDB_ISSN issnCtxt;
		public ArticleMetricResolver_Scopus(EDB edb) { issnCtxt = new EdbExtDB_ISSN(edb); }
		public List<ScopusSource> resolve(ISSN issn) {
			List<ScopusSource> l = new ArrayList<ScopusSource>();
			UTLF u = issnCtxt.getUTLF(issn.getLocalId(1));
			if ( u == null ) return l;
			for ( UDict d : u.getObjectList(UDict.class,new UPath("Scopus")) ) l.add(new ScopusSource(d,issn));
			return l;
		}
	}
}
