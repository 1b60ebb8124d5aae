package jp.ac.ixteria.edb.tuple;

import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbTC;
import jp.ac.ixteria.edb.EdbTuple;

/**
 * A tuple of the patent table (特許・実用新案・意匠).
 */
public class EdbPatent extends EdbTuple {
	private static final long serialVersionUID = 1L;

	public EdbPatent(EdbTuple t) { super(t); }

	/**
	 * The country of application (@.kind2); EdbEID.NULL when unset.
	 */
	public EdbEID getKind2() { return EdbTC.getFirstValidEID(seek("@.kind2")); }

	/**
	 * Dates of application, disclosure and registration; unusable when unset.
	 */
	public EdbDate getApplyDate() { return EdbArticle.firstDate(this,"@.apply.date"); }
	public EdbDate getDisclosureDate() { return EdbArticle.firstDate(this,"@.disclosure.date"); }
	public EdbDate getDate() { return EdbArticle.firstDate(this,"@.date"); }
}
