/*
 * Checks Logistics id types. standardize maps different spellings of one id to equal objects, even
 * though the raw objects are unequal; isValid rejects null and malformed ids.
 */
package jp.ac.ixteria.db.logistics;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import jp.ac.ixteria.db.logistics.researchmap.Location;

class LogisticsTest {
	@Test
	void spellingsOfOneIdStandardizeToEqualIds() {
		DOI a = new DOI("10.1000/ABC"), b = new DOI("https://doi.org/10.1000/abc");
		assertNotEquals(a, b);
		assertEquals(a.standardize(), b.standardize());
		assertEquals(new PubMed.PMID("123"), new PubMed.PMID("PMID: 000123").standardize());
		assertEquals(new Scopus.ScopusArticleId("2-s2.0-85012345678"), new Scopus.ScopusArticleId("85012345678").standardize());
		assertEquals(new ISSN("0317-8471"), new ISSN("03178471").standardize());
		assertEquals(new Location("taro/published_papers/12"), new Location("https://researchmap.jp/taro/published_papers/12/").standardize());
	}

	@Test
	void onlyWellFormedIdsAreValid() {
		assertTrue(Logistics.isValid(new DOI("doi:10.1000/abc")));
		assertFalse(Logistics.isValid(new DOI("11.1000/abc")));
		assertFalse(Logistics.isValid(null));
		assertFalse(Logistics.isValid(new PubMed.PMID("0")));
		// With weights 8 down to 2, 0000006 sums to 12, and 12 mod 11 = 1; the check digit is
		// therefore 10, written as X, here in lowercase.
		assertTrue(Logistics.isValid(new ISSN("0000-006x")));
		// 0317847 sums to 120, and 120 mod 11 = 10, so the check digit is 1, not 2.
		assertFalse(Logistics.isValid(new ISSN("0317-8472")));   // check digit
		assertFalse(Logistics.isValid(new CiNii.CRID("12345")));
		assertFalse(Logistics.isValid(new Location("taro")));
	}
}
