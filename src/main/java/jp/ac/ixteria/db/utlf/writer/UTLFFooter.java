package jp.ac.ixteria.db.utlf.writer;

import java.io.IOException;
import java.io.PrintWriter;

import org.jrdf.writer.WriteException;

/**
 * Footer for the RDF.
 * 
 * <p>This writer just writes the following:</p>
 * 
 * <xmp>
 * &lt;/rdf:RDF&gt;
 * </xmp> 
 * 
 */
public class UTLFFooter implements UTLFWritable {
    private static final String RDF_FOOTER = "</rdf:RDF>";

    /**
     * @see jp.ac.ixteria.db.utlf.writer.UTLFWritable#write(PrintWriter)
     */
    public void write(final PrintWriter writer) throws IOException, WriteException {
        // Closes the rdf:RDF root element, so this must be the last thing written, after every
        // resource.
        writer.println(RDF_FOOTER);
    }
}
