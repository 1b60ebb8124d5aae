package jp.ac.ixteria.db.common;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class IOUtility {
	// A UTF-8 writer to the file; null: a writer that keeps nothing.
	public static PrintWriter openPrintWriter(File file) throws IOException {
		if(file==null) return new PrintWriter(Writer.nullWriter());
		return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)));
	}
}
