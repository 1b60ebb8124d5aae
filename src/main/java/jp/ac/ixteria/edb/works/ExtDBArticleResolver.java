package jp.ac.ixteria.edb.works;

/**
 * Resolves an EDB article to the records of an external database.
 */
public abstract class ExtDBArticleResolver {
	/** Scopus: the article's Scopus records, those retracted left out. */
	public static class Scopus extends ExtDBArticleResolver {
	}
}
