package jp.ac.ixteria.edb.tuple;

import jp.ac.ixteria.edb.EdbTuple;

/**
 * A tuple of the organization table.
 */
public class EdbOrganization extends EdbTuple {
	private static final long serialVersionUID = 1L;

	public EdbOrganization(EdbTuple t) { super(t); }
}
