// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.writer;

import org.jrdf.graph.BlankNode;

public interface BlankNodeRegistry {
	String getNodeId(BlankNode node);
	void reset();
}
