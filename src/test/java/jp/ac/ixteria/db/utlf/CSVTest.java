package jp.ac.ixteria.db.utlf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The table jobs: formats, merge/diff/join of files and of UTLFs, select, content back to CSV.
class CSVTest {
	@TempDir
	Path dir;
	String a, b;

	@BeforeEach
	void tables() throws Exception {
		a = Files.writeString(dir.resolve("a.csv"), "id,a,b\nx,1,2\n").toString();
		b = Files.writeString(dir.resolve("b.csv"), "id,a,c,d\nx,1,3,4\ny,5,6,7\n").toString();
	}

	// Content2CSV, then the top, column and row keys
	static String lines(UTLFContent uc) throws UTLFException {
		return CSV.Content2CSV(uc) + " " + CSV.Content2TopKey(uc) + " " + CSV.Content2ColKey(uc) + " " + CSV.Content2RowKey(uc);
	}

	@Test
	void formats() throws Exception {
		String[][] expected = {
			{ "CSV.WN", "[id,a,b, x,1,2] [] [] []" },
			{ "CSV.NW", "[id,x, a,1, b,2] [] [] []" },
			{ "CSVKN", "[a,b, 1,2] [] [id, x] []" },
			{ "CSVMK", "[1, 2, x] [] [a, b, id] []" },
			// the worked example: top key "id", then key "x" with a dict a=1, b=2
			{ "CSVKK", "[1,2] [id] [x] [a, b]" },
			{ "CSVKK.WN", "[1,2] [id] [x] [a, b]" },
			{ "CSVKK.NW", "[1, 2] [id] [a, b] [x]" },
			{ "CSVK", "[1,2,x] [] [] [a, b, id]" } };
		for (String[] e : expected) assertEquals(e[1], lines(CSV.CSV2KeyContent(a, e[0])), e[0]);
		// without keys the names are generated
		assertEquals("[id,a,b, x,1,2] [K0] [K1, K2] [C1, C2, C3]", lines(CSV.CSV2Content(a, "CSVKK")));
		assertEquals("id,a,b\nx,1,2\n", CSV.CSV2Content(a, "CSV").getDict().getObject("").getText());
		assertNull(CSV.CSV2Content(a, "XYZ"));
		assertNull(CSV.CSV2KeyUTLF("http://t.example/a", "a.txt", "CSVK"));
	}

	@Test
	void mergeDiffJoinFiles() throws Exception {
		assertEquals("[1,2:3,4, 5,6,7] [id] [x, y] [a, b:c, d]", lines(CSV.merge2KeyContent(a, b, "CSVKK")));
		assertEquals("[2 -> 3,4, 5,6,7] [id] [x, y] [a, b -> c, d]", lines(CSV.diff2KeyContent(a, b, "CSVKK")));
		assertEquals("[id,a,b, x,1,2, id,a,c,d, x,1,3,4, y,5,6,7] [] [] []", lines(CSV.join2Content(a, b, "CSV.WN")));
		assertNull(CSV.merge2Content(a, b, "CSVK"));
	}

	@Test
	void mergeDiffJoinUTLFs() throws Exception {
		UTLF u1 = CSV.CSV2KeyUTLF("http://t.example/a", a, "CSV.WN"), u2 = CSV.CSV2KeyUTLF("http://t.example/b", b, "CSV.WN");
		UTLF m = CSV.mergeCSV("http://t.example/m", u1, u2, "CSVKK");
		assertEquals("[1,2:3,4, 5,6,7] [id] [x, y] [a, b:c, d]", lines(m.getContent()));
		// the keys [a, b] and [a, c, d] merge to [a, b:c, d] and differ as ["", b -> c, d]
		assertEquals("[b -> c,d, 2 -> 3,4, y,5,6,7] [] [] []", lines(CSV.diffCSV("http://t.example/d", u1, u2, "CSV.WN").getContent()));
		assertEquals("[id,a,b, x,1,2, id,a,c,d, x,1,3,4, y,5,6,7] [] [] []", lines(CSV.joinCSV("http://t.example/j", u1, u2, "CSV.WN").getContent()));
		assertTrue(m.hasSentence(UTLF.voFormat, "text/csv"));
		// keyed: both changed cells keep their own key
		UTLF u3 = CSV.CSV2KeyUTLF("http://t.example/c", Files.writeString(dir.resolve("c.csv"), "id,a,b\nx,5,8\n").toString(), "CSV.WN");
		assertEquals("[1 -> 5,2 -> 8] [id] [x] [a, b]", lines(CSV.diffCSV("http://t.example/d", u1, u3, "CSVKK").getContent()));
	}

	@Test
	void select() throws Exception {
		UTLF u = CSV.CSV2KeyUTLF("http://t.example/b", b, "CSVK");
		assertEquals(List.of("6,7"), CSV.select(u, "select c,d where a=5"));
		assertEquals(List.of("3"), CSV.select(u, "select c where a=1 and d=4"));
		assertNull(CSV.select(u, "select c where a=9"));
		assertNull(CSV.select(u, "select c"));
	}
}
