package jp.ac.ixteria.db.logistics;

import java.util.regex.Pattern;

/** CiNii Research. */
public class CiNii {
	/** CiNii Research id: 19 digits. Normal form: without the CiNii URL prefix. */
	public static class CRID extends Logistics.Id<CRID> {
		static final Pattern VALID = Pattern.compile("\\d{19}");
		public CRID(String id) { super("crid",id); }
		protected String normalize(String id) {
			return stripPrefix(id,"https://cir.nii.ac.jp/crid/","http://cir.nii.ac.jp/crid/","CRID:");
		}
		protected Pattern validForm() { return VALID; }
		protected CRID create(String id) { return new CRID(id); }
		public String createURL() { return "https://cir.nii.ac.jp/crid/"+getLocalId(1); }
	}
}
