// Stand-in for the old Commons CSV parser API that EdbCSV calls (no served version has it): a
// small CSV parser with only those members. Fields are split at the delimiter; a field in
// encapsulators may hold delimiters and newlines, and a doubled encapsulator stands for one;
// a line starting with the comment character (none when it is '\0') is skipped, as is an empty
// line.
package org.apache.commons.csv;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSVParser {
	private final Reader in;
	private final char delimiter;
	private final char encapsulator;
	private final char commentStart;

	public CSVParser(Reader input, char delimiter, char encapsulator, char commentStart) {
		this.in = input;
		this.delimiter = delimiter;
		this.encapsulator = encapsulator;
		this.commentStart = commentStart;
	}

	// One row a record.
	public String[][] getAllValues() throws IOException {
		List<List<String>> records = readRecords();
		String[][] values = new String[records.size()][];
		for (int i = 0; i < values.length; i++) {
			values[i] = records.get(i).toArray(new String[0]);
		}
		return values;
	}

	// The values of all records in one list (for a one-line body: the values of that line).
	public ArrayList getAllList() throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		for (List<String> record : readRecords()) {
			list.addAll(record);
		}
		return list;
	}

	private List<List<String>> readRecords() throws IOException {
		List<List<String>> records = new ArrayList<List<String>>();
		List<String> record = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false, lineStart = true, comment = false, empty = true;
		int c;
		while ((c = in.read()) != -1) {
			if (comment) {
				if (c == '\n') {
					comment = false;
				}
				continue;
			}
			if (lineStart && commentStart != '\0' && c == commentStart) {
				comment = true;
				continue;
			}
			lineStart = false;
			if (quoted) {
				if (c == encapsulator) {
					int d = in.read();
					if (d == encapsulator) {
						field.append((char) d);
						continue;
					}
					quoted = false;
					if (d == -1) {
						break;
					}
					c = d;
				} else {
					field.append((char) c);
					continue;
				}
			}
			if (c == encapsulator) {
				quoted = true;
				empty = false;
			} else if (c == delimiter) {
				record.add(field.toString());
				field.setLength(0);
				empty = false;
			} else if (c == '\n') {
				if (!empty || field.length() > 0) {
					record.add(field.toString());
					records.add(record);
				}
				record = new ArrayList<String>();
				field.setLength(0);
				lineStart = true;
				empty = true;
			} else if (c != '\r') {
				field.append((char) c);
				empty = false;
			}
		}
		if (!empty || field.length() > 0) {
			record.add(field.toString());
			records.add(record);
		}
		return records;
	}
}
