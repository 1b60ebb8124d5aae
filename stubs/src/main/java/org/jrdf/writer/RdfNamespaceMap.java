// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.writer;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

// Namespace prefixes and their URIs, for the header of an RDF/XML document.
public class RdfNamespaceMap {
	private final Map<String, String> names = new TreeMap<String, String>();

	public RdfNamespaceMap() {
		names.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
	}

	public void put(String name, String uri) {
		names.put(name, uri);
	}

	public Set<Map.Entry<String, String>> getNameEntries() {
		return names.entrySet();
	}
}
