// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf;

import org.jrdf.graph.Graph;
import org.jrdf.graph.mem.GraphImpl;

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
