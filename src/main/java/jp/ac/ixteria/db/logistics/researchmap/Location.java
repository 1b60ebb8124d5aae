package jp.ac.ixteria.db.logistics.researchmap;

import java.util.regex.Pattern;

import jp.ac.ixteria.db.logistics.Logistics;

/**
 * The location of an achievement on researchmap: PERMALINK/TYPE/NUMBER, e.g.
 * taro_edb/published_papers/1234. Normal form: without the researchmap URL and trailing slash.
 */
public class Location extends Logistics.Id<Location> {
	static final Pattern VALID = Pattern.compile("[\\w.-]+/[a-z_]+/\\d+");
	public Location(String id) { super("researchmap",id); }
	protected String normalize(String id) {
		return stripPrefix(id,"https://researchmap.jp/","http://researchmap.jp/").replaceFirst("/+$","");
	}
	protected Pattern validForm() { return VALID; }
	protected Location create(String id) { return new Location(id); }
	public String createURL() { return "https://researchmap.jp/"+getLocalId(1); }
}
