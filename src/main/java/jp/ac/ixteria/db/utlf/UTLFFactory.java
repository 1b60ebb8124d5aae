package jp.ac.ixteria.db.utlf;

import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import jp.ac.ixteria.db.utlf.cache.DTDCache;
import jp.ac.ixteria.db.utlf.cache.UTLFCache;

import org.jrdf.JRDFFactory;
import org.jrdf.SortedMemoryJRDFFactory;
import org.jrdf.graph.Graph;

// UTLFのJRDF factory
public class UTLFFactory {
	// JRDFのファクトリ
	private static final JRDFFactory jrdfFactory = SortedMemoryJRDFFactory.getFactory();
	// UTLF Document Type URI
	public static final String CONTENT_DTD = "http://schema.example/UTLF/content.dtd";
	// DTDの Handler
	static DTDCache dtdHandler=new DTDCache();
	static UTLFCache utlfRetriever=new UTLFCache();
	// ids to UTLF documents, where no other resolver is given
	private static UTLFResolver defaultResolver;
	public static void setDefaultResolver(UTLFResolver r) { defaultResolver=r; }
	public static UTLFResolver getDefaultResolver() { return defaultResolver; }
	//
	static UTLF retrieveUTLF(URL url) throws UTLFException,IOException {
		return new UTLF(utlfRetriever.retrieve(url));
	}
	// UTLF用のGraphの作成
	static Graph getNewGraph() {
		return jrdfFactory.getNewGraph();
	}
	private static NumberFormat nf4=NumberFormat.getIntegerInstance();
	private static NumberFormat nf3=NumberFormat.getIntegerInstance();
	private static NumberFormat nf2=NumberFormat.getIntegerInstance();
	static {
		// Pads with leading zeros and turns grouping off, so nf2 writes 7 as "07" and nf3 writes 5
		// as "005". NumberFormat is not thread-safe: calendarToISO8601, their only user, is synchronized.
		nf4.setMinimumIntegerDigits(4); nf4.setGroupingUsed(false);
		nf3.setMinimumIntegerDigits(3); nf3.setGroupingUsed(false);
		nf2.setMinimumIntegerDigits(2); nf2.setGroupingUsed(false);
	}
	// Calendar を ISO8601文字列に
	public static synchronized String calendarToISO8601(Calendar cal) {
		// UTCでセット
		cal=(Calendar) cal.clone();
		// The calendar was cloned above, so the caller's copy keeps its time zone. All fields
		// below are read in UTC. The time is worked out of set fields before the zone is switched.
		cal.getTimeInMillis();
		cal.setTimeZone(TimeZone.getTimeZone("UTC"));
		StringBuffer sb=new StringBuffer();
		//
		sb.append(nf4.format(cal.get(Calendar.YEAR)));
		// Calendar.MONTH is zero-based, hence the +1.
		sb.append("-"); sb.append(nf2.format(cal.get(Calendar.MONTH)+1));
		sb.append("-"); sb.append(nf2.format(cal.get(Calendar.DATE)));
		//
		sb.append("T");
		sb.append(nf2.format(cal.get(Calendar.HOUR_OF_DAY)));
		//
		sb.append(":"); sb.append(nf2.format(cal.get(Calendar.MINUTE)));
		sb.append(":"); sb.append(nf2.format(cal.get(Calendar.SECOND)));
		//
		sb.append(","); sb.append(nf3.format(cal.get(Calendar.MILLISECOND)));
		//
		sb.append("Z");
		//
		return sb.toString();
	}
	// ISO8601文字列を Calendar へ
	// Form  %Y-%m-%dT%H:%M:%S,%03dZ
	public static Calendar ISO8601toCalendar(String s) {
		// Patterns run from most to least complete. MessageFormat.parse(String) accepts a match on
		// a prefix and ignores the rest, so a shorter pattern placed first would match a full
		// timestamp and drop its time.
		String[] patterns={
			"{0,number,####}-{1,number,##}-{2,number,##}T{3,number,##}:{4,number,##}:{5,number,##},{6,number,###}Z",
			"{0,number,####}-{1,number,##}-{2,number,##}T{3,number,##}:{4,number,##}:{5,number,##}Z",
			"{0,number,####}-{1,number,##}-{2,number,##}T{3,number,##}:{4,number,##}Z",
			"{0,number,####}-{1,number,##}-{2,number,##}T{3,number,##}Z",
			"{0,number,####}-{1,number,##}-{2,number,##}T",
			"{0,number,####}-{1,number,##}T",
			"{0,number,####}T",
		};
		Object[] values=null;
		for(int p=0;p<patterns.length;p++) {
			try {
				values=new MessageFormat(patterns[p]).parse(s);
				break;
			} catch(ParseException ex) {
				// 次のパターンを試す
			}
		}
		// Returns null when no pattern matches.
		if(values==null) { return null; }
		// 設定
		int[] fields=new int[7];
		// Fields that the matching pattern does not cover stay 0, but a missing month or day is 1.
		for(int i=0;i<fields.length;i++) { fields[i]=0; }
		fields[1]=fields[2]=1;
		for(int i=0;i<values.length;i++) {
			// Whole numbers parse as Long.
			fields[i]=((Long)values[i]).intValue();
		}
		// The fields are set as UTC and then the zone is switched to the default. The instant
		// stays the same, but later field reads give local time.
		Calendar cal=Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.set(fields[0],fields[1]-1,fields[2],fields[3],fields[4],fields[5]);
		cal.set(Calendar.MILLISECOND,fields[6]);
		cal.getTimeInMillis();
		cal.setTimeZone(TimeZone.getDefault());
		return cal;
	}
	
}
