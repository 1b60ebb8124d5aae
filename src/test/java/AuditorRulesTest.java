/*
 * Checks three things with JUnit assertions: how Auditor.TextInfo scores text similarity, how
 * Auditor.ComparisonInfo.calcSimilarity turns dates and texts into penalty factors, and how the
 * two Auditor_article patterns read a note that names other EIDs. The tests share no state. The
 * helper info builds a ComparisonInfo for one mode, overriding caption with an empty string.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;

import jp.ac.ixteria.edb.EdbDate;

// The rules the audits rest on: text similarity, the penalties, the note that pairs are known.
class AuditorRulesTest {
	static Auditor.ComparisonInfo info(Auditor.SimilarityMode sm) {
		return new Auditor.ComparisonInfo(sm) {
			String caption() { return ""; }
		};
	}

	@Test
	void similarityOfTwoTexts() {
		Auditor.TextInfo a = new Auditor.TextInfo("大規模言語モデルを用いた学術文献の自動分類に関する基礎的研究");
		Auditor.TextInfo b = new Auditor.TextInfo("大規模言語モデルを用いた学術文献の自動分類に関する基本的研究");
		assertEquals(1.0, a.similarityTo(a, 0.05));
		// Both titles are 30 characters long and differ in one, so the score is 29/30, yet
		// isSimilarTo still rejects the pair.
		assertEquals(29.0 / 30, a.similarityTo(b, 0.05), 1e-9);
		assertFalse(a.isSimilarTo(b));
		// TextInfo.NULL scores 0 against real text and is not similar even to itself.
		assertEquals(0.0, Auditor.TextInfo.NULL.similarityTo(a, 0.05));
		assertFalse(Auditor.TextInfo.NULL.isSimilarTo(Auditor.TextInfo.NULL));
		// a differing digit costs more than a differing letter
		double letter = new Auditor.TextInfo("Report abcd on sample data").similarityTo(new Auditor.TextInfo("Report abce on sample data"), 0.05);
		double digit = new Auditor.TextInfo("Report 2021 on sample data").similarityTo(new Auditor.TextInfo("Report 2022 on sample data"), 0.05);
		// Both pairs differ in one character at the same place; only the digit pair falls below
		// 0.95.
		assertTrue(letter > 0.95 && digit < 0.95, letter + " " + digit);
		// one inserted letter, at a budget of one (25 code points), is skipped on either side
		Auditor.TextInfo t = new Auditor.TextInfo("Edge sensing"), u = new Auditor.TextInfo("Edge sensiing");
		// The texts are 12 and 13 code points long, and the score comes out 24/25 whichever text
		// is the receiver.
		assertEquals(24.0 / 25, t.similarityTo(u, 0.05), 1e-9);
		assertEquals(24.0 / 25, u.similarityTo(t, 0.05), 1e-9);
		// Mode1: marks, symbols and case do not count
		assertEquals("A 2 STUDY OF THE X", info(Auditor.SimilarityMode.Mode1).textForComparison(null, "A \\^{2} Study-of  the (x)", Auditor.SimilarityMode.Mode1));
	}

	@Test
	void penalties() {
		Auditor.ComparisonInfo m1 = info(Auditor.SimilarityMode.Mode1), m3 = info(Auditor.SimilarityMode.Mode3);
		EdbDate d = new EdbDate(2021, 4, 1);
		// From 2021-04-01, a date a year later takes the first factor 0.8 and a date a month later
		// in the same year takes the second, 0.9; a date with month and day 0 leaves 1.0.
		assertEquals(0.8, m1.calcSimilarity(d, new EdbDate(2022, 4, 1), 0.8, 0.9));
		assertEquals(0.9, m1.calcSimilarity(d, new EdbDate(2021, 5, 1), 0.8, 0.9));
		assertEquals(1.0, m1.calcSimilarity(d, new EdbDate(2021, 0, 0), 0.8, 0.9));
		Auditor.TextInfo a = new Auditor.TextInfo("ABCDEFGHIJKLMNOPQRSTUVWXYZ1234"), b = new Auditor.TextInfo("ABCDEFGHIJKLMNOPQRSTUVWXYZ1235");
		// The 30-character texts differ only in their last character. Mode1 applies the 0.5 factor
		// to the letter X, while Mode3 scores that letter 29/30 and applies 0.5 only to the
		// differing digit 5.
		assertEquals(0.5, m1.calcSimilarity(a, new Auditor.TextInfo("ABCDEFGHIJKLMNOPQRSTUVWXYZ123X"), 0.5));
		assertEquals(29.0 / 30, m3.calcSimilarity(a, new Auditor.TextInfo("ABCDEFGHIJKLMNOPQRSTUVWXYZ123X"), 0.5), 1e-9);
		assertEquals(0.5, m3.calcSimilarity(a, b, 0.5));
		// a side without text never lowers the similarity
		assertEquals(1.0, m3.calcSimilarity(a, Auditor.TextInfo.NULL, 0.5));
	}

	@Test
	void notePatternNamesEveryOtherEID() {
		List<String> eids = new ArrayList<>();
		Matcher m = Auditor_article.p_existOtherInfo.matcher("重複: 別データあり EID=500011, EID=500012");
		assertTrue(m.matches());
		// p_existOtherInfo_eid takes one EID per match into group 1 and leaves the rest in group
		// 2; the loop stops once the remainder no longer matches.
		for (String txt = m.group(1); (m = Auditor_article.p_existOtherInfo_eid.matcher(txt)).matches(); txt = m.group(2)) eids.add(m.group(1));
		assertEquals(List.of("500011", "500012"), eids);
		// A note with different wording before the EID is not read as naming another record.
		assertFalse(Auditor_article.p_existOtherInfo.matcher("別バージョンの情報 EID=500011").matches());
	}
}
