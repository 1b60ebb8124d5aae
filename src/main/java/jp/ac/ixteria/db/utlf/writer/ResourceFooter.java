package jp.ac.ixteria.db.utlf.writer;

import java.io.IOException;
import java.io.PrintWriter;

import org.jrdf.graph.SubjectNode;
import org.jrdf.writer.WriteException;

/**
 * Ends the recording of RDF/XML rdf:Description element for a single resource.
 * 
 */
public class ResourceFooter implements UTLFWritable {
	private static final String RESOURCE_FOOTER = "</rdf:Description>";

	/**
	 * Constructor for ResourceFooter.
	 * @param subject the subject node 
	 */
	public ResourceFooter(final SubjectNode subject) {
	    // The subject is only checked for null and never stored, so every instance writes the same
	    // closing tag.
	    if (subject == null) {
	        throw new IllegalArgumentException("Resource is null.");
	    }
	}

	/**
	 * @see jp.ac.ixteria.db.utlf.writer.UTLFWritable#write(PrintWriter)
	 */
	public void write(final PrintWriter writer) throws IOException,
			WriteException {
		// Closes the rdf:Description element, so it must be written after all property lines of
		// that resource.
		writer.println(RESOURCE_FOOTER);
	}
}
