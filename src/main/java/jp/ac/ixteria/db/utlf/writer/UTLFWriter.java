/*
 * Serializes an RDF graph as RDF/XML with each subject as one rdf:Description. First it groups
 * every triple's property text by subject, in first-seen order. While doing so, it gives each new
 * predicate namespace a generated prefix. Only after that does it write the header with the full
 * namespace map, then each description, then the footer. The bodies are built before the header
 * because the header must declare prefixes that property finds along the way.
 */
package jp.ac.ixteria.db.utlf.writer;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ac.ixteria.db.utlf.UTLF;

import org.jrdf.graph.BlankNode;
import org.jrdf.graph.Graph;
import org.jrdf.graph.Literal;
import org.jrdf.graph.ObjectNode;
import org.jrdf.graph.SubjectNode;
import org.jrdf.graph.Triple;
import org.jrdf.writer.BlankNodeRegistry;
import org.jrdf.writer.RdfNamespaceMap;
import org.jrdf.writer.WriteException;
import org.jrdf.writer.mem.BlankNodeRegistryImpl;

/**
 * Writes a graph as RDF/XML: the header, one rdf:Description a subject, the footer. An XML
 * literal (the UTLF content) is written as it is, with rdf:parseType="Literal".
 */
public class UTLFWriter {
	/**
	 * Blank-node ids, cleared at the start of each write; subjects and objects share it, so a
	 * blank object and its own description get the same nodeID.
	 */
	private final BlankNodeRegistry registry = new BlankNodeRegistryImpl();
	/**
	 * Filled from prefixes only after every property is built, then handed to the header.
	 */
	private final RdfNamespaceMap names = new RdfNamespaceMap();
	// namespace URI -> prefix
	private final Map<String, String> prefixes = new LinkedHashMap<String, String>();

	/**
	 * Writes UTF-8 and flushes without closing out; a WriteException comes back wrapped in an
	 * IOException.
	 */
	public void write(final Graph graph, final PrintStream out) throws IOException {
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
		try {
			write(graph, writer);
		} catch (WriteException ex) {
			throw new IOException(ex);
		}
		writer.flush();
	}

	public void write(final Graph graph, final PrintWriter writer) throws IOException, WriteException {
		// prefixes is never cleared, so nsN prefixes found in an earlier write stay and are
		// declared again.
		registry.reset();
		prefixes.put("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf");
		prefixes.put(UTLF.getBaseURI(), UTLF.getDefaultPrefix());
		// Null for subject, predicate and object matches every triple.
		List<Triple> triples = graph.find(null, null, null);
		// subjects in the order of their first sentence
		Map<SubjectNode, StringBuilder> resources = new LinkedHashMap<SubjectNode, StringBuilder>();
		for (Triple t : triples) {
			StringBuilder sb = resources.get(t.getSubject());
			if (sb == null) {
				sb = new StringBuilder();
				resources.put(t.getSubject(), sb);
			}
			sb.append("\t").append(property(t.getPredicate().toString(), t.getObject())).append("\n");
		}
		// Reverses the map, since names is keyed by prefix.
		for (Map.Entry<String, String> e : prefixes.entrySet()) {
			names.put(e.getValue(), e.getKey());
		}
		new UTLFHeader(null, names).write(writer);
		for (Map.Entry<SubjectNode, StringBuilder> e : resources.entrySet()) {
			SubjectNode s = e.getKey();
			writer.println("<rdf:Description " + (s instanceof BlankNode
					? "rdf:nodeID=\"" + registry.getNodeId((BlankNode) s) + "\""
					: "rdf:about=\"" + escape(s.toString()) + "\"") + ">");
			writer.print(e.getValue());
			new ResourceFooter(s).write(writer);
		}
		new UTLFFooter().write(writer);
	}

	private String property(String predicate, ObjectNode o) throws WriteException {
		int i = Math.max(predicate.lastIndexOf('#'), predicate.lastIndexOf('/')) + 1;
		if (i <= 0 || i == predicate.length()) {
			throw new WriteException("Predicate without local name: " + predicate);
		}
		String ns = predicate.substring(0, i);
		String prefix = prefixes.get(ns);
		if (prefix == null) {
			// Numbered by the current map size, so with the two fixed entries distinct, the first
			// new namespace becomes ns2.
			prefix = "ns" + prefixes.size();
			prefixes.put(ns, prefix);
		}
		String tag = prefix + ":" + predicate.substring(i);
		if (o instanceof BlankNode) {
			return "<" + tag + " rdf:nodeID=\"" + registry.getNodeId((BlankNode) o) + "\"/>";
		}
		if (!(o instanceof Literal)) {
			return "<" + tag + " rdf:resource=\"" + escape(o.toString()) + "\"/>";
		}
		Literal l = (Literal) o;
		// An XML literal goes out unescaped, so its lexical form must already be well-formed XML.
		if (l.isXML()) {
			return "<" + tag + " rdf:parseType=\"Literal\">" + l.getLexicalForm() + "</" + tag + ">";
		}
		return "<" + tag + ">" + escape(l.getLexicalForm()) + "</" + tag + ">";
	}

	/**
	 * The ampersand is replaced first so the entities added afterwards are not escaped a second
	 * time. For example, "<" becomes "&lt;" and not "&amp;lt;".
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
