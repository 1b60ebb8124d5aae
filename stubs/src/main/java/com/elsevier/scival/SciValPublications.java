// Stand-in for the SciVal client library's publication list (com.elsevier.scival): Works names
// only the type of its entries.
package com.elsevier.scival;

public class SciValPublications {
	public static class PublicationInfo {
	}
}
