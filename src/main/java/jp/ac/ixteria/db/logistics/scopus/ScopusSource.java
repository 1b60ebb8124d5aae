package jp.ac.ixteria.db.logistics.scopus;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.ac.ixteria.db.logistics.ISSN;
import jp.ac.ixteria.db.utlf.content.UDict;
import jp.ac.ixteria.db.utlf.content.UObject;

/**
 * A Scopus source (journal, book series, proceedings) as an ISSN record lists it: the keys
 * SourceID, Title and ISSN (one or more).
 */
public class ScopusSource {
	final String sourceId;
	final String title;
	final Set<ISSN> s_issns = new LinkedHashSet<ISSN>();
	/** issn: the ISSN the source was found by, added to its ISSNs (null: none). */
	public ScopusSource(UDict dict,ISSN issn) {
		UObject id = dict.getObject("SourceID"), tit = dict.getObject("Title");
		sourceId = id == null ? null : id.getText();
		title = tit == null ? null : tit.getText();
		for ( UObject o : dict.getObjectList("ISSN") ) s_issns.add((ISSN)new ISSN(o.getText()).standardize());
		if ( issn != null ) s_issns.add((ISSN)issn.standardize());
	}
	@Override
	public String toString() { return "ScopusSource("+sourceId+","+title+","+s_issns+")"; }
}
