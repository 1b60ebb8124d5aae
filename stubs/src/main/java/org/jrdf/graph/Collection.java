// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.graph;

import java.util.List;

public interface Collection<T> extends List<T> {
}
