// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia;

import org.dalbelia.graph.Graph;
import org.dalbelia.graph.mem.GraphImpl;

// Graphs held in memory, their triples kept in the order they were added.
public final class SortedMemoryJRDFFactory implements JRDFFactory {
	private static final SortedMemoryJRDFFactory factory = new SortedMemoryJRDFFactory();

	public static JRDFFactory getFactory() {
		return factory;
	}

	public Graph getNewGraph() {
		return new GraphImpl();
	}
}
