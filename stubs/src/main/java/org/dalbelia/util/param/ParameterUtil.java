// Stand-in for the outside RDF graph library that the UTLF code names (org.dalbelia): only the
// members the project calls, written from its callers.
package org.dalbelia.util.param;

public final class ParameterUtil {
	private ParameterUtil() {
	}

	public static void checkNotNull(Object parameter) {
		if (parameter == null) {
			throw new IllegalArgumentException("Parameter cannot be null");
		}
	}
}
