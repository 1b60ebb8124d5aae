package jp.ac.ixteria.edb.works;

import java.util.ArrayList;
import java.util.List;

import jp.ac.ixteria.edb.EdbTuple;
import jp.ac.ixteria.edb.extdb.EdbExtDB_Scopus;
import jp.ac.ixteria.edb.tuple.EdbArticle;

/**
 * Resolves an EDB article to the records of an external database.
 */
public abstract class ExtDBArticleResolver {
	public abstract List<? extends EdbTuple> resolve(EdbArticle article);

	/** Scopus: the article's Scopus records, those retracted left out. */
	public static class Scopus extends ExtDBArticleResolver {
		public List<EdbExtDB_Scopus.Article> resolve(EdbArticle article) {
			List<EdbExtDB_Scopus.Article> l = new ArrayList<EdbExtDB_Scopus.Article>();
			for ( EdbExtDB_Scopus.Article a : article.getScopusArticles() ) {
				if ( !a.hasBeenRetracted() ) l.add(a);
			}
			return l;
		}
	}
}
