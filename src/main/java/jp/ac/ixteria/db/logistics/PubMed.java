package jp.ac.ixteria.db.logistics;

import java.util.regex.Pattern;

/** PubMed. */
public class PubMed {
	/** PubMed id. Normal form: the number without a PMID: prefix and leading zeros. */
	public static class PMID extends Logistics.Id<PMID> {
		static final Pattern VALID = Pattern.compile("[1-9]\\d{0,8}");
		public PMID(String id) { super("pmid",id); }
		protected String normalize(String id) {
			return stripPrefix(id,"PMID:","PMID").replaceFirst("^0+(?=\\d)","");
		}
		protected Pattern validForm() { return VALID; }
		protected PMID create(String id) { return new PMID(id); }
		public String createURL() { return "https://pubmed.ncbi.nlm.nih.gov/"+getLocalId(1)+"/"; }
	}
}
