// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: its RDF/XML
// parser. The parsing is handed on to RDF4J Rio; the statements become nodes of the given graph,
// blank nodes through the project's ParserBlankNodeFactoryImpl.
package org.jrdf.parser;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;

import org.jrdf.graph.Graph;
import org.jrdf.graph.GraphElementFactory;
import org.jrdf.graph.ObjectNode;
import org.jrdf.graph.SubjectNode;
import org.jrdf.graph.URIReference;
import org.jrdf.parser.mem.ParserBlankNodeFactoryImpl;
import org.eclipse.rdf4j.model.BNode;
import org.eclipse.rdf4j.model.Literal;
import org.eclipse.rdf4j.model.Statement;
import org.eclipse.rdf4j.model.Value;
import org.eclipse.rdf4j.model.vocabulary.RDF;
import org.eclipse.rdf4j.rio.RDFFormat;
import org.eclipse.rdf4j.rio.RDFHandlerException;
import org.eclipse.rdf4j.rio.RDFParser;
import org.eclipse.rdf4j.rio.Rio;
import org.eclipse.rdf4j.rio.helpers.AbstractRDFHandler;

public class RdfXmlParser {
	private final Graph graph;
	private final GraphElementFactory factory;
	private final ParserBlankNodeFactory blankNodes;

	public RdfXmlParser(Graph graph) {
		this.graph = graph;
		this.factory = graph.getElementFactory();
		this.blankNodes = new ParserBlankNodeFactoryImpl(factory);
	}

	// Adds the statements of the document to the graph; a malformed document throws IOException.
	public void parse(Reader reader, String baseURI) throws IOException {
		RDFParser parser = Rio.createParser(RDFFormat.RDFXML);
		parser.setRDFHandler(new AbstractRDFHandler() {
			@Override
			public void handleStatement(Statement st) {
				try {
					graph.add((SubjectNode) node(st.getSubject()), uri(st.getPredicate().stringValue()), node(st.getObject()));
				} catch (Exception ex) {
					throw new RDFHandlerException(ex);
				}
			}
		});
		try {
			parser.parse(reader, baseURI);
		} catch (RuntimeException ex) {
			throw new IOException(ex.getMessage(), ex);
		} finally {
			blankNodes.clear();
		}
	}

	private URIReference uri(String s) throws Exception {
		return factory.createResource(new URI(s));
	}

	private ObjectNode node(Value v) throws Exception {
		if (v instanceof BNode) {
			return blankNodes.createBlankNode(((BNode) v).getID());
		}
		if (v instanceof Literal) {
			Literal l = (Literal) v;
			return RDF.XMLLITERAL.equals(l.getDatatype()) ? factory.createXMLLiteral(l.getLabel()) : factory.createLiteral(l.getLabel());
		}
		return uri(v.stringValue());
	}
}
