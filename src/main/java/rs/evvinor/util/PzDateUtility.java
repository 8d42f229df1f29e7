/*
 * Static date helpers that work on calendar days through LocalDate and return java.sql.Date values
 * without a time of day.
 */
package rs.evvinor.util;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

/**
 * Rad sa datumima bez vremena dana.
 */
public final class PzDateUtility {
	private PzDateUtility() {
	}

	public static java.sql.Date getCurrentDate() {
		return java.sql.Date.valueOf(LocalDate.now());
	}

	public static java.sql.Date getFirstDayOfCurrentYear() {
		return java.sql.Date.valueOf(LocalDate.now().withDayOfYear(1));
	}

	public static java.sql.Date add(java.util.Date d, int dana) {
		// Null in gives null out; a negative dana moves back in time.
		if (d == null) {
			return null;
		}
		return java.sql.Date.valueOf(toLocalDate(d).plusDays(dana));
	}

	public static int subtract(java.util.Date a, java.util.Date b) {
		// The result is a minus b in whole days: a ten days after b gives 10, and the reverse
		// gives -10; a null argument gives 0.
		if (a == null || b == null) {
			return 0;
		}
		return (int) ChronoUnit.DAYS.between(toLocalDate(b), toLocalDate(a));
	}

	private static LocalDate toLocalDate(java.util.Date d) {
		// java.sql.Date is converted directly because its toInstant throws
		// UnsupportedOperationException; other Dates are read in the system default zone.
		if (d instanceof java.sql.Date) {
			return ((java.sql.Date) d).toLocalDate();
		}
		return d.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
	}
}
