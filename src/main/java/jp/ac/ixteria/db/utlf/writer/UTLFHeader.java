/*
 * Writes the opening part of an RDF/XML document: the XML declaration, a DOCTYPE declaring one
 * entity per namespace, then the opening rdf:RDF tag with one xmlns attribute per namespace. The
 * write method runs these three steps in fixed order. Both namespace sections walk the same
 * RdfNamespaceMap, so each prefix appears once as an entity and once as a namespace.
 */
package jp.ac.ixteria.db.utlf.writer;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;
import java.util.Set;

import org.jrdf.writer.RdfNamespaceMap;

/**
 * Writes header for sections of RDF/XML.
 * 
 * <p>This writer just writes the following:</p>
 * 
 * <xmp>
 * &lt;?xml version="1.0" encoding="[The Encoding]"?&gt;
 * &lt;!DOCTYPE rdf:RDF[ 
 * 	&lt;!ENTITY [name] '[uri]'&gt;[0..n]
 * ]&gt;
 * &lt;rdf:RDF xmlns:[name]="[uri]"[0..n] 
 * &gt; 
 * </xmp>
 *
 */
public class UTLFHeader implements UTLFWritable {
    private static final String XML_VERSION = "1.0";
    private static final String ENCODING_DEFAULT = "UTF-8";
    /**
     * Each template is filled by a regex replaceAll on its escaped ${...} placeholder. Inserted
     * values are treated as replacement text, so a $ or backslash in an encoding, prefix or URI is
     * read as a group reference or escape.
     */
    private static final String XML_HEADER = "<?xml version=\"${version}\" encoding=\"${encoding}\"?>";
    private static final String DOC_TYPE = "<!DOCTYPE rdf:RDF[\n ${entities} ]>";
    private static final String XML_ENTITY = "\t<!ENTITY ${name} '${uri}'>\n";
    private static final String RDF_HEADER = "<rdf:RDF ${namespaces} \n>";
    private static final String XML_NAMESPACE = "\n\txmlns:${name}=\"${uri}\"";

    private String encoding = ENCODING_DEFAULT;
    private RdfNamespaceMap names;

    /**
     * Constructor for UTLFHeader.
     * @param encoding the encoding of the file. Use "null" for use default.
     * @param names the namespace map for the RDF/XML 
     */
    public UTLFHeader(String encoding, final RdfNamespaceMap names) {
    	// A null encoding falls back to UTF-8. The names map is not checked here, so a null map
    	// only fails later, when write calls getNameEntries.
    	if( encoding == null ) encoding = ENCODING_DEFAULT;
        this.encoding = encoding;
        this.names = names;
    }

    /**
     * @see jp.ac.ixteria.db.utlf.writer.UTLFWritable#write(PrintWriter)
     */
    public void write(final PrintWriter writer) throws IOException {
        // The declaration must come first in an XML document, and the DOCTYPE must come before the
        // root rdf:RDF element.
        writeXmlHeader(writer);
        writeDocTypeDef(writer);
        writeRdfHeader(writer);
    }

    private void writeXmlHeader(final PrintWriter writer) {
        String header = XML_HEADER;
        header = header.replaceAll("\\$\\{version\\}", XML_VERSION);
        header = header.replaceAll("\\$\\{encoding\\}", encoding);
        writer.println(header);
    }

    private void writeDocTypeDef(final PrintWriter writer) {
        String docType = DOC_TYPE;
        String entities = getEntities();
        docType = docType.replaceAll("\\$\\{entities\\}", entities);
        writer.println(docType);
    }

    /**
     * For prefix "ex" mapped to "urn:x" this appends "\t<!ENTITY ex 'urn:x'>\n". With an empty map
     * the DOCTYPE is just "<!DOCTYPE rdf:RDF[\n ]>".
     */
    private String getEntities() {
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, String>> entries = names.getNameEntries();
        for (Map.Entry<String, String> entry : entries) {
            String entity = XML_ENTITY;
            entity = entity.replaceAll("\\$\\{name\\}", entry.getKey());
            entity = entity.replaceAll("\\$\\{uri\\}", entry.getValue());
            buffer.append(entity);
        }

        return buffer.toString();
    }

    private void writeRdfHeader(final PrintWriter writer) {
        String header = RDF_HEADER;
        String namespaces = getNamespaces();
        header = header.replaceAll("\\$\\{namespaces\\}", namespaces);
        writer.println(header);
    }

    /**
     * Builds "\n\txmlns:ex=\"urn:x\"" for the same entry. With an empty map the opening tag keeps
     * no attributes.
     */
    private String getNamespaces() {
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, String>> entries = names.getNameEntries();
        for (Map.Entry<String, String> entry : entries) {
            String namespace = XML_NAMESPACE;
            namespace = namespace.replaceAll("\\$\\{name\\}", entry.getKey());
            namespace = namespace.replaceAll("\\$\\{uri\\}", entry.getValue());
            buffer.append(namespace);
        }

        return buffer.toString();
    }
}
