// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph.mem;

import java.net.URI;
import java.util.concurrent.atomic.AtomicLong;

import org.jrdf.graph.BlankNode;
import org.jrdf.graph.GraphElementFactory;
import org.jrdf.graph.GraphElementFactoryException;
import org.jrdf.graph.Literal;
import org.jrdf.graph.URIReference;

// Nodes are values: two URI references (or literals) with the same text are equal; every blank
// node is distinct.
final class GraphElementFactoryImpl implements GraphElementFactory {
	private static final AtomicLong blankNodes = new AtomicLong();

	public BlankNode createResource() {
		return new BlankNodeImpl(blankNodes.incrementAndGet());
	}

	public URIReference createResource(URI uri) throws GraphElementFactoryException {
		if (uri == null || !uri.isAbsolute()) {
			throw new GraphElementFactoryException("Not an absolute URI: " + uri);
		}
		return new URIReferenceImpl(uri);
	}

	public Literal createLiteral(String lexicalForm) {
		return new LiteralImpl(lexicalForm, false);
	}

	public Literal createXMLLiteral(String lexicalForm) {
		return new LiteralImpl(lexicalForm, true);
	}

	private static final class URIReferenceImpl implements URIReference {
		private final URI uri;

		URIReferenceImpl(URI uri) { this.uri = uri; }
		public URI getURI() { return uri; }
		@Override public boolean equals(Object o) { return o instanceof URIReference && uri.equals(((URIReference) o).getURI()); }
		@Override public int hashCode() { return uri.hashCode(); }
		@Override public String toString() { return uri.toString(); }
	}

	private static final class BlankNodeImpl implements BlankNode {
		private final long id;

		BlankNodeImpl(long id) { this.id = id; }
		@Override public String toString() { return "_:b" + id; }
	}

	private static final class LiteralImpl implements Literal {
		private final String lexicalForm;
		private final boolean xml;

		LiteralImpl(String lexicalForm, boolean xml) {
			this.lexicalForm = lexicalForm;
			this.xml = xml;
		}
		public String getLexicalForm() { return lexicalForm; }
		public boolean isXML() { return xml; }
		/**
		 * Equality here compares only the text and the XML flag, while JRDF literals also compare
		 * datatype and language, so in this stub two literals that differ only in datatype or
		 * language tag count as the same node.
		 */
		@Override public boolean equals(Object o) {
			return o instanceof Literal && lexicalForm.equals(((Literal) o).getLexicalForm()) && xml == ((Literal) o).isXML();
		}
		@Override public int hashCode() { return lexicalForm.hashCode(); }
		@Override public String toString() { return "\"" + lexicalForm + "\""; }
	}
}
