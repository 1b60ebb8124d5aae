// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.writer;

import org.dalbelia.graph.BlankNode;

public interface BlankNodeRegistry {
	String getNodeId(BlankNode node);
	void reset();
}
