/*
 * Opens files for the EDB tools: a buffered UTF-8 print stream that replaces the file's contents,
 * or a buffered byte stream for reading; the caller closes each stream.
 */
package jp.ac.ixteria.edb;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

public class EdbFile {
	// A UTF-8 print stream that writes the file anew.
	public static PrintStream openForPrint(File file)
	throws FileNotFoundException, UnsupportedEncodingException
	{
		// Autoflush is off, so printed text stays in the buffer until flush or close.
		return new PrintStream(new BufferedOutputStream(new FileOutputStream(file)),false,"UTF-8");
	}

	public static InputStream openForRead(File file)
	throws FileNotFoundException
	{
		return new BufferedInputStream(new FileInputStream(file));
	}
}
