// Stand-in for the JRDF graph library (org.jrdf), which Maven Central lacks: only the
// members the project calls, written from its callers.
package org.jrdf.util.param;

public final class ParameterUtil {
	private ParameterUtil() {
	}

	public static void checkNotNull(Object parameter) {
		if (parameter == null) {
			throw new IllegalArgumentException("Parameter cannot be null");
		}
	}
}
