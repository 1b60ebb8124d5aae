package jp.ac.ixteria.edb.tuple;

import jp.ac.ixteria.edb.EdbDate;
import jp.ac.ixteria.edb.EdbDate2;
import jp.ac.ixteria.edb.EdbDatum;
import jp.ac.ixteria.edb.EdbEID;
import jp.ac.ixteria.edb.EdbTuple;

/**
 * A tuple of the person table.
 */
public class EdbPerson extends EdbTuple {
	private static final long serialVersionUID = 1L;

	public EdbPerson(EdbTuple t) { super(t); }

	/**
	 * The title held on the date: each @.title datum refers to a title and carries the date it
	 * began (none: held from the start); the one begun last on or before the date wins. A null or
	 * unusable date gives the title begun last. EdbEID.NULL when no title had begun.
	 */
	public EdbEID getTitle(EdbDate date) {
		EdbDate2 upTo = new EdbDate2(null,date);
		EdbEID title = EdbEID.NULL;
		int begun = Integer.MIN_VALUE;
		for ( EdbDatum d : iterable("@.title") ) {
			if ( !d.eidIsValid() ) continue;
			EdbDate from = d.getDate();
			boolean dated = from != null && from.isUsable();
			if ( dated && !upTo.isInner(from) ) continue;
			int b = dated ? from.intValue() : Integer.MIN_VALUE;
			if ( title.isValid() && b < begun ) continue;
			title = d.eid();
			begun = b;
		}
		return title;
	}
}
