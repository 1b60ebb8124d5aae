package jp.ac.ixteria.edb;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.ixteria.db.utlf.content.UDate;

// A date; a part that is 0 is unknown (a date with only a year is usable).
public class EdbDate implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final Pattern YMD = Pattern.compile("^\\s*(\\d+)(?:[-/](\\d+)(?:[-/](\\d+))?)?");

	private final int year, month, day;

	public EdbDate(int year,int month,int day)
	{
		this.year	= year;
		this.month	= month;
		this.day	= day;
	}

	// From YYYY[-MM[-DD]] (also with '/'); anything else gives an unusable date.
	public EdbDate(String text)
	{
		int y=0, m=0, d=0;
		Matcher mt = YMD.matcher(text==null ? "" : text);
		if(mt.find()){
			y = Integer.parseInt(mt.group(1));
			if(mt.group(2)!=null) m = Integer.parseInt(mt.group(2));
			if(mt.group(3)!=null) d = Integer.parseInt(mt.group(3));
		}
		year = y; month = m; day = d;
	}

	public EdbDate(UDate date)
	{
		this(date==null ? null : date.getText());
	}

	// YYYYMMDD as one number, the inverse of fromInt
	public int intValue()
	{
		return year*10000 + month*100 + day;
	}

	public static EdbDate fromInt(int v)
	{
		return new EdbDate(v/10000,v/100%100,v%100);
	}

	public boolean isUsable()
	{
		return year > 0;
	}

	public int year()	{ return year; }
	public int month()	{ return month; }
	public int day()	{ return day; }

	// The first day the date may mean (unknown month: January, unknown day: the 1st).
	int lowest()
	{
		return year*10000 + (month>0 ? month : 1)*100 + (day>0 ? day : 1);
	}

	// The last day the date may mean.
	int highest()
	{
		return year*10000 + (month>0 ? month : 12)*100 + (day>0 ? day : 31);
	}

	public boolean equals(Object o)
	{
		return (o instanceof EdbDate) && ((EdbDate)o).intValue() == intValue();
	}

	public int hashCode()
	{
		return intValue();
	}

	// 2021-06-15, 2021-06 or 2021; "" when unusable
	public String toString()
	{
		if(!isUsable()) return "";
		StringBuilder sb = new StringBuilder().append(year);
		if(month > 0){
			sb.append(String.format("-%02d",month));
			if(day > 0) sb.append(String.format("-%02d",day));
		}
		return sb.toString();
	}
}
