package jp.ac.ixteria.edb.tuple;

import jp.ac.ixteria.edb.EdbTuple;

/**
 * A tuple of the magazine (journal) table; its ISSNs are in @.issn.
 */
public class EdbMagazine extends EdbTuple {
	private static final long serialVersionUID = 1L;

	public EdbMagazine(EdbTuple t) { super(t); }
}
