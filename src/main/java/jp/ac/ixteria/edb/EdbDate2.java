package jp.ac.ixteria.edb;

import java.io.Serializable;

// A period from one date to another, both days included. A missing or unusable end leaves the
// period open on that side. An unknown part of the first date counts from its first possible
// day, of the last date up to its last possible day.
public class EdbDate2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private final EdbDate from, to;

	public EdbDate2(EdbDate from,EdbDate to)
	{
		this.from	= from;
		this.to		= to;
	}

	public EdbDate getFrom()	{ return from; }
	public EdbDate getTo()		{ return to; }

	private int low()
	{
		return (from!=null && from.isUsable()) ? from.lowest() : Integer.MIN_VALUE;
	}

	private int high()
	{
		return (to!=null && to.isUsable()) ? to.highest() : Integer.MAX_VALUE;
	}

	// A date is inside when its first possible day is; an unknown or unusable date never is.
	public boolean isInner(EdbDate date)
	{
		if(date==null || !date.isUsable()) return false;
		int d = date.lowest();
		return low() <= d && d <= high();
	}

	public boolean isOverlap(EdbDate2 p)
	{
		return low() <= p.high() && p.low() <= high();
	}

	// The common part, or null when the periods do not overlap.
	public EdbDate2 intersection(EdbDate2 p)
	{
		if(!isOverlap(p)) return null;
		return new EdbDate2(low() >= p.low() ? from : p.from,
							high() <= p.high() ? to : p.to);
	}

	public String toString()
	{
		return (from==null ? "" : from.toString()) + " - " + (to==null ? "" : to.toString());
	}
}
