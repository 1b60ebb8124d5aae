package jp.ac.ixteria.edb.works;

import jp.ac.ixteria.edb.EDB;

/**
 * Resolves the sources whose metrics rate an article's journal.
 */
public abstract class ArticleMetricResolver {
	/** Scopus: the Scopus sources the ISSN record lists. */
	public static class ArticleMetricResolver_Scopus extends ArticleMetricResolver {
		public ArticleMetricResolver_Scopus(EDB edb) { }
	}
}
