// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph;

import java.net.URI;

// toString() gives the URI.
public interface URIReference extends SubjectNode, PredicateNode, ObjectNode {
	URI getURI();
}
