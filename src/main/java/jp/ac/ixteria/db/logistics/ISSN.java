package jp.ac.ixteria.db.logistics;

import java.util.regex.Pattern;

/**
 * International Standard Serial Number. Normal form: NNNN-NNNC with an upper-case X as check
 * character; valid when the check character fits (weights 8..2, modulo 11).
 */
public class ISSN extends Logistics.Id<ISSN> {
	static final Pattern FORM = Pattern.compile("\\d{4}-\\d{3}[\\dX]");
	public ISSN(String id) { super("issn",id); }
	protected String normalize(String id) {
		String s = stripPrefix(id,"ISSN").replaceAll("[\\s-]","").toUpperCase();
		return s.length() == 8 ? s.substring(0,4)+"-"+s.substring(4) : s;
	}
	protected Pattern validForm() { return FORM; }
	@Override
	public boolean isValid() {
		String s = getLocalId(1);
		if ( !super.isValid() ) return false;
		int sum = 0;
		for ( int i = 0, w = 8; w >= 2; ++i ) {
			if ( s.charAt(i) == '-' ) continue;
			sum += (s.charAt(i)-'0')*w--;
		}
		int c = (11-sum%11)%11;
		return s.charAt(8) == (c == 10 ? 'X' : (char)('0'+c));
	}
	protected ISSN create(String id) { return new ISSN(id); }
	public String createURL() { return "https://portal.issn.org/resource/ISSN/"+getLocalId(1); }
}
