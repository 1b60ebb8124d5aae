// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.graph;

public interface BlankNode extends SubjectNode, ObjectNode {
}
