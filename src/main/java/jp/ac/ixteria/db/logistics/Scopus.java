/*
 * Two Scopus identifier kinds built on Logistics.Id: each strips a query-style prefix to get its
 * normal form, matches that form against VALID, and builds a Scopus web URL from it.
 */
package jp.ac.ixteria.db.logistics;

import java.util.regex.Pattern;

/** Scopus. */
public class Scopus {
	/** Scopus article id (eid), e.g. 2-s2.0-85012345678. Normal form: bare digits get the 2-s2.0- prefix. */
	public static class ScopusArticleId extends Logistics.Id<ScopusArticleId> {
		static final Pattern VALID = Pattern.compile("2-s2\\.0-\\d{10,11}");
		public ScopusArticleId(String id) { super("scopus",id); }
		protected ScopusArticleId(String ns,String id) { super(ns,id); }
		protected String normalize(String id) {
			String s = stripPrefix(id,"eid=","eid:").toLowerCase();
			// Bare digits count as an eid without its prefix, so 85012345678 becomes
			// 2-s2.0-85012345678, which VALID accepts with its 11 digits.
			return s.matches("\\d+") ? "2-s2.0-"+s : s;
		}
		protected Pattern validForm() { return VALID; }
		protected ScopusArticleId create(String id) { return new ScopusArticleId(id); }
		public String createURL() { return "https://www.scopus.com/record/display.uri?eid="+getLocalId(1); }
	}
	/** Scopus author id (AUID), digits. */
	public static class ScopusAuthorId extends Logistics.Id<ScopusAuthorId> {
		static final Pattern VALID = Pattern.compile("\\d{8,11}");
		public ScopusAuthorId(String id) { super("scopus-author",id); }
		/**
		 * No lower-casing or prefix is added here, so only 8 to 11 digits left after the prefix
		 * are valid.
		 */
		protected String normalize(String id) { return stripPrefix(id,"auid=","auid:"); }
		protected Pattern validForm() { return VALID; }
		protected ScopusAuthorId create(String id) { return new ScopusAuthorId(id); }
		public String createURL() { return "https://www.scopus.com/authid/detail.uri?authorId="+getLocalId(1); }
	}
}
