package jp.ac.ixteria.db.logistics;

import java.util.regex.Pattern;

/**
 * Digital Object Identifier. Normal form: without a doi: or resolver prefix, lower-cased (DOIs
 * ignore case), e.g. 10.1000/abc.
 */
public class DOI extends Logistics.Id<DOI> {
	static final Pattern VALID = Pattern.compile("10\\.\\d{4,9}/\\S+");
	public DOI(String id) { super("doi",id); }
	protected String normalize(String id) {
		return stripPrefix(id,"https://doi.org/","http://doi.org/","https://dx.doi.org/","http://dx.doi.org/","doi:").toLowerCase();
	}
	protected Pattern validForm() { return VALID; }
	protected DOI create(String id) { return new DOI(id); }
	public String createURL() { return "https://doi.org/"+getLocalId(1); }
}
