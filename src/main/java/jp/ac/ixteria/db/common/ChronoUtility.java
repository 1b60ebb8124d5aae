package jp.ac.ixteria.db.common;

import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAccessor;

public class ChronoUtility {
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// e.g. 2024-05-01 13:45:06 (a date and time such as EDB.getNow gives)
	public static String toDateTimeText(TemporalAccessor t) {
		return DATE_TIME.format(t);
	}
}
