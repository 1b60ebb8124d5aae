package jp.ac.ixteria.edb.tuple;

import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbTuple;

/**
 * A tuple of the prize table (賞).
 */
public class EdbPrize extends EdbTuple {
	private static final long serialVersionUID = 1L;

	public EdbPrize(EdbTuple t) { super(t); }

	/**
	 * The date of the award (@.date); unusable when unset.
	 */
	public EdbDate getDate() { return EdbArticle.firstDate(this,"@.date"); }
}
