package jp.ac.ixteria.edb.tuple;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.ac.ixteria.db.logistics.ISSN;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbTuple;

/**
 * A tuple of the magazine (journal) table; its ISSNs are in @.issn.
 */
public class EdbMagazine extends EdbTuple {
	private static final long serialVersionUID = 1L;

	public EdbMagazine(EdbTuple t) { super(t); }

	public Set<ISSN> getISSNSet() {
		Set<ISSN> set = new LinkedHashSet<>();
		for ( EdbDatum d : iterable("@.issn") ) set.add(new ISSN(d.getMLName().get()));
		return set;
	}
}
