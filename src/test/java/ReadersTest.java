/*
 * Runs the main methods of CSVReader and UTLFReader on files in a temporary directory and checks
 * how their printed output ends. The helper run swaps System.out for a byte buffer and restores it
 * in finally, even when main throws. One table, TABLE, is written both as CSV and as .xls, so each
 * format must produce the same expected output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// CSVReader and UTLFReader as a user starts them, on a .csv and on the same table as .xls.
class ReadersTest {
	/**
	 * The header row plus three rows; only the two rows with the spaced subject show up in the
	 * expected results, once for 101 and once for 102.
	 */
	static final String[][] TABLE = { { "学籍番号", "科目", "成績" }, { "101", "数 学", "85" }, { "101", "英語", "72" },
			{ "102", "数 学", "90" } };
	@TempDir
	Path dir;

	interface Main {
		void run(String[] args) throws Exception;
	}

	// stdout of the program, decoded with the console encoding it picks from the OS name
	static String run(Main main, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			main.run(args);
		} finally {
			System.setOut(out);
		}
		String os = System.getProperty("os.name");
		return bytes.toString(Charset.forName(os.startsWith("Windows") ? "SJIS" : os.startsWith("Mac") ? "UTF-8" : "EUC-JP"));
	}

	Path csv(String name, String[][] table) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Cells are joined with bare commas and no quoting, so no cell may contain a comma.
		for (String[] row : table) sb.append(String.join(",", row)).append("\n");
		return Files.writeString(dir.resolve(name), sb);
	}

	@Test
	void readersSelectFromCsvAndXls() throws Exception {
		Path xls = dir.resolve("t.xls");
		// POI writes each cell as a string cell, including the numbers, to mirror the CSV text.
		try (HSSFWorkbook wb = new HSSFWorkbook(); FileOutputStream out = new FileOutputStream(xls.toFile())) {
			Sheet sheet = wb.createSheet();
			for (int i = 0; i < TABLE.length; i++) {
				Row row = sheet.createRow(i);
				for (int j = 0; j < TABLE[i].length; j++) row.createCell(j).setCellValue(TABLE[i][j]);
			}
			wb.write(out);
		}
		for (Path table : new Path[] { csv("t.csv", TABLE), xls }) {
			String out = run(CSVReader::main, table.toString());
			// CSVReader lists both matching rows, while UTLFReader selects only 85 from the first.
			assertTrue(out.endsWith("**result:\n[101,数 学, 102,数 学]\n"), out);
			out = run(UTLFReader::main, table.toString());
			assertTrue(out.endsWith("**select:\n85,数 学,\n"), out);
		}
	}

	@Test
	void noMatchPrintsNothingAndNoArgumentPrintsUsage() throws Exception {
		Path table = csv("n.csv", new String[][] { TABLE[0], { "101", "英語", "72" } });
		// With no matching row, CSVReader prints just the file name and the encoding it detected.
		assertEquals(table + ": UTF-8\n", run(CSVReader::main, table.toString()));
		PrintStream err = System.err;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setErr(new PrintStream(bytes, true));
		try {
			// With no argument, stdout stays empty and the usage line goes to stderr, captured and
			// restored the same way as stdout.
			assertEquals("", run(UTLFReader::main));
		} finally {
			System.setErr(err);
		}
		assertEquals("java -jar UTLFReader.jar filename(.csv,.xls,.doc,.ppt)\n", bytes.toString());
	}
}
