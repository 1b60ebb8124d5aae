package jp.ac.ixteria.db.utlf.writer;

import java.io.IOException;
import java.io.PrintWriter;

import org.jrdf.writer.WriteException;

/**
 * A part of an RDF/XML document that writes itself.
 */
public interface UTLFWritable {
	void write(PrintWriter writer) throws IOException, WriteException;
}
