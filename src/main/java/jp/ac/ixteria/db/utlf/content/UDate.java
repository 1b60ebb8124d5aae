/*
 * Holds a date as UString text in zero-padded year-month-day form and parses it from numeric or
 * Japanese era strings. Every setter ends in setYMD, which formats the three integers and stores
 * the text; the parse methods differ only in how they read their input. setDateYMD accepts three
 * numbers split by '-' or '/' as well as the Meiji, Taisho, Showa and Heisei era forms. setDateMDY
 * and setDateDMY accept only the numeric form, each in its own field order.
 */
package jp.ac.ixteria.db.utlf.content;

import java.text.NumberFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ac.ixteria.db.utlf.UTLF;
import jp.ac.ixteria.db.utlf.UTLFException;

/** UDateクラス.
 * UTLFにおけるDateの項目に対応するクラスです.
 */

public class
UDate
extends UString
{
    /** XML要素名(EN) */
    public static final String EN = "date";
    /** XML要素名(FQEN) */
    public static final String FQEN = UTLF.getDefaultPrefix()+":"+EN;
    /** Date要素のXML要素名(EN) を得る.
     * @return Date要素のXML要素名(EN)
     */
    public String getEN(){ return EN;}
    /** Date要素のXML要素名(FQEN) を得る.
     * @return Date要素のXML要素名(FQEN)
     */
    public String getFQEN(){ return FQEN;}

    public String
    toString()
    {
	return "UDate(\""+text+"\")";
    }

    public boolean
    isDate(){ return true;}

    public UDate
    asDate(){ return this;}

    /**
     * This is used with matches(), so the whole string must be the three numbers; any trailing
     * text, such as a time part, makes it fail.
     */
    private static final String F3 = "^(\\d+)[-/](\\d+)[-/](\\d+)";
    /**
     * Each era field may be empty, and an empty field becomes 0 in setDateYMD.
     */
    private static final String MYMD = "^明治(\\d*)年(\\d*)月(\\d*)日";
    private static final String TYMD = "^大正(\\d*)年(\\d*)月(\\d*)日";
    private static final String SYMD = "^昭和(\\d*)年(\\d*)月(\\d*)日";
    private static final String HYMD = "^平成(\\d*)年(\\d*)月(\\d*)日";

    private static final String SLASH3 = "^(\\d+)/(\\d+)/(\\d+)";

    private static final String YMDTHMSZ = "^(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+):(\\d+)Z$";
    // 12:34:56.789 -> 12:34:56,789
    private static final String YMDTHMSssZ = "^(\\d+)-(\\d+)-(\\d+)T(\\d+):(\\d+):(\\d+),(\\d+)Z$";

    private Pattern pF3 = Pattern.compile(F3);
    private Pattern pMYMD = Pattern.compile(MYMD);
    private Pattern pTYMD = Pattern.compile(TYMD);
    private Pattern pSYMD = Pattern.compile(SYMD);
    private Pattern pHYMD = Pattern.compile(HYMD);

    private Pattern pSLASH3 = Pattern.compile(SLASH3);

    private Pattern pYMDTHMSZ = Pattern.compile(YMDTHMSZ);
    private Pattern pYMDTHMSssZ = Pattern.compile(YMDTHMSssZ);


    /**
     * These are shared by all instances. Grouping is switched off so that four-digit years are not
     * split by a separator.
     */
    private static NumberFormat nf4 = NumberFormat.getIntegerInstance();
    private static NumberFormat nf3 = NumberFormat.getIntegerInstance();
    private static NumberFormat nf2 = NumberFormat.getIntegerInstance();
    static{
	nf4.setMinimumIntegerDigits(4);
	nf4.setGroupingUsed(false);
	nf3.setMinimumIntegerDigits(3);
	nf3.setGroupingUsed(false);
	nf2.setMinimumIntegerDigits(2);
	nf2.setGroupingUsed(false);
    }

    public UDate(){}
    public UDate(int y, int m, int d){ setYMD(y, m, d);}

    /**
     * Pads each field but never truncates or checks ranges: setYMD(7, 3, 9) gives 0007-03-09, and
     * a month of 0 gives 00.
     */
    private void
    setYMD(int y, int m, int d)
    {
	StringBuffer sb = new StringBuffer();

	sb.append(nf4.format(y));
	sb.append("-");
	sb.append(nf2.format(m));
	sb.append("-");
	sb.append(nf2.format(d));

	setText(sb.toString());
    }

    private boolean isValid(String s){
	return (s != null && !"".equals(s));
    }

    public void
    setDateYMD(int y, int m, int d)
    throws UTLFException
    {
	setYMD(y, m, d);
    }

    public void
    setDateYMD(String v)
    throws UTLFException
    {
	int year=0, month=0, day=0;

	Matcher m;

	// 西暦
	if((m = pF3.matcher(v)) != null && m.matches()){
	    // Digits of any length are accepted; a value beyond int range makes parseInt throw
	    // NumberFormatException rather than UTLFException.
	    year = Integer.parseInt(m.group(1));
	    month = Integer.parseInt(m.group(2));
	    day = Integer.parseInt(m.group(3));

	}else if((m = pMYMD.matcher(v)) != null && m.matches()){	// 明治
	    String s;

	    // Era year N maps to N plus the Gregorian year before the era began; for example, Meiji 10
	    // gives 10+1867 = 1877. An empty year stays 0 rather than being offset.
	    year = (isValid(s=m.group(1)))?(Integer.parseInt(s)+1867):0;
	    month = (isValid(s=m.group(2)))?Integer.parseInt(s):0;
	    day = (isValid(s=m.group(3)))?Integer.parseInt(s):0;

	}else if((m = pTYMD.matcher(v)) != null && m.matches()){	// 大正
	    String s;

	    year = (isValid(s=m.group(1)))?(Integer.parseInt(s)+1911):0;
	    month = (isValid(s=m.group(2)))?Integer.parseInt(s):0;
	    day = (isValid(s=m.group(3)))?Integer.parseInt(s):0;

	}else if((m = pSYMD.matcher(v)) != null && m.matches()){	// 昭和
	    String s;

	    year = (isValid(s=m.group(1)))?(Integer.parseInt(s)+1925):0;
	    month = (isValid(s=m.group(2)))?Integer.parseInt(s):0;
	    day = (isValid(s=m.group(3)))?Integer.parseInt(s):0;

	}else if((m = pHYMD.matcher(v)) != null && m.matches()){	// 平成
	    String s;

	    year = (isValid(s=m.group(1)))?(Integer.parseInt(s)+1988):0;
	    month = (isValid(s=m.group(2)))?Integer.parseInt(s):0;
	    day = (isValid(s=m.group(3)))?Integer.parseInt(s):0;

	}else{
	    // Input matching none of the forms, including an ISO timestamp, is rejected before the
	    // stored text is changed.
	    throw new UTLFException("Date Format is invalid : "+v);
	}

	// The v argument must not be null, since pattern matching on it would throw
	// NullPointerException.
	setYMD(year, month, day);
    }

    public void
    setDateMDY(String v)
    throws UTLFException
    {
	int year=0, month=0, day=0;

	Matcher m;

	// This uses the same three-number pattern read month first, so 1/2/3 becomes 0003-01-02.
	if((m = pF3.matcher(v)) != null && m.matches()){
	    month = Integer.parseInt(m.group(1));
	    day = Integer.parseInt(m.group(2));
	    year = Integer.parseInt(m.group(3));
	}else{
	    throw new UTLFException("Date Format is invalid : "+v);
	}

	setYMD(year, month, day);
    }

    public void
    setDateDMY(String v)
    throws UTLFException
    {
	int year=0, month=0, day=0;

	Matcher m;

	// This reads the fields day first, so 1/2/3 becomes 0003-02-01.
	if((m = pF3.matcher(v)) != null && m.matches()){
	    day = Integer.parseInt(m.group(1));
	    month = Integer.parseInt(m.group(2));
	    year = Integer.parseInt(m.group(3));
	}else{
	    throw new UTLFException("Date Format is invalid : "+v);
	}

	setYMD(year, month, day);
    }


}
