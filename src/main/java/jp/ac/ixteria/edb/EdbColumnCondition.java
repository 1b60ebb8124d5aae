/*
 * Matches a tuple when any datum under one column XN satisfies a single test: either its date lies
 * in a period or it refers to a given EID. The two factories set exactly one of period and eid.
 */
package jp.ac.ixteria.edb;

// A condition on one column: some datum's date lies in a period, or some datum refers to an
// entity.
public class EdbColumnCondition extends EdbCondition {
	private static final long serialVersionUID = 1L;

	private final String	xn;
	private final EdbDate2	period;
	private final EdbEID	eid;

	private EdbColumnCondition(String xn,EdbDate2 period,EdbEID eid)
	{
		this.xn		= xn;
		this.period	= period;
		this.eid	= eid;
	}

	public static EdbColumnCondition createCondition(EdbTable table,String xn,EdbDate2 period)
	{
		return new EdbColumnCondition(xn,period,null);
	}

	public static EdbColumnCondition createCondition(EdbTable table,String xn,EdbEID eid)
	{
		return new EdbColumnCondition(xn,null,eid);
	}

	/**
	 * Stops at the first datum that passes. A tuple with no datum under xn never matches.
	 */
	public boolean matches(EdbTuple tuple)
	{
		for(EdbDatum d : tuple.iterable(xn)){
			// When period is null the EID test applies, and an invalid EID matches nothing.
			if(period != null ? period.isInner(d.getDate()) : (eid.isValid() && eid.equals(d.eid()))) return true;
		}
		return false;
	}

	public String toString()
	{
		return xn + (period != null ? " in " + period : " = EID " + eid);
	}
}
