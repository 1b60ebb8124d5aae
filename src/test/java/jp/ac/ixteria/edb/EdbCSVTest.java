/*
 * Checks EdbCSV on files and strings, with quoted fields holding separators, doubled quotes and
 * newlines, and with tab and semicolon separators. It also checks that EdbCKEncoding names each of
 * four encodings of the same Japanese text and decodes it back. Each case pairs a literal input
 * with the exact deepToString or toString it must give.
 */
package jp.ac.ixteria.edb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EdbCSVTest {
	@TempDir
	Path dir;

	@Test
	void quotedFieldsSeparatorsAndLines() throws Exception {
		// The doubled quotes in "say ""hi""" become one quote each, giving say "hi", and the
		// quoted newline stays inside the field x\ny.
		File q = Files.writeString(dir.resolve("q.csv"), "a,\"b,c\",\"say \"\"hi\"\"\",\"x\ny\"\n1,2,3,4\n").toFile();
		assertEquals("[[a, b,c, say \"hi\", x\ny], [1, 2, 3, 4]]", Arrays.deepToString(EdbCSV.parse(q)));
		// a quoted newline keeps the record on one line
		assertEquals(2, EdbCSV.readCSV(q).size());
		File t = Files.writeString(dir.resolve("t.csv"), "a\tb\tc\n1\t2\t3\n").toFile();
		assertEquals("[[a, b, c], [1, 2, 3]]", Arrays.deepToString(EdbCSV.parse(t)));
		assertEquals("[[p, q, r], [1, 2, 3]]", Arrays.deepToString(EdbCSV.parsetostring("p;q;r\n1;2;3\n")));
		assertEquals("[a, b,c, d]", EdbCSV.parsetoarray("a,\"b,c\",d").toString());
		// An empty string parses to null, not to an empty array.
		assertNull(EdbCSV.parsetostring(""));
		// a quoted first field on a line
		assertEquals("[[a,b, c], [1, 2]]", Arrays.deepToString(EdbCSV.parsetostring("\"a,b\",c\n\"1\",2\n")));
		// two columns, one separator a line
		assertEquals("[[a, b], [1, 2]]", Arrays.deepToString(EdbCSV.parsetostring("a\tb\n1\t2\n")));
		// commas inside tab data
		assertEquals("[[a, b,c, d], [1, 2, 3]]", Arrays.deepToString(EdbCSV.parsetostring("a\tb,c\td\n1\t2\t3\n")));
	}

	@Test
	void encodings() throws Exception {
		// Each encoding of the same bytes must be detected by its name and decoded back unchanged.
		for (String cs : new String[] { "SJIS", "EUC-JP", "UTF-8", "ISO2022JP" }) {
			EdbCKEncoding e = new EdbCKEncoding("学籍番号,科目\n数 学,英語\n".getBytes(cs));
			assertEquals(cs, e.getEncoding());
			assertEquals("学籍番号,科目\n数 学,英語\n", e.getString());
		}
		File f = dir.resolve("s.csv").toFile();
		Files.write(f.toPath(), "科目,成績\n数 学,85\n".getBytes("SJIS"));
		// readCSV returns whole lines, here decoded from Shift JIS, without splitting them into
		// fields.
		assertEquals("[科目,成績, 数 学,85]", EdbCSV.readCSV(f).toString());
	}
}
