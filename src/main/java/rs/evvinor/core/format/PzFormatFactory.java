/*
 * Supplies DecimalFormat patterns with digit grouping and a fixed number of decimals: four for
 * exchange rates, three for quantities and two for everything else. Each call returns a new
 * instance, because DecimalFormat is not thread-safe and callers may change the instance they
 * receive.
 */
package rs.evvinor.core.format;

import java.text.DecimalFormat;

/**
 * Formati prikaza brojeva po vrsti vrednosti; svaki poziv daje novi format.
 */
public final class PzFormatFactory {
	private PzFormatFactory() {
	}

	public static DecimalFormat getIznosFormat() {
		return new DecimalFormat("#,##0.00");
	}

	public static DecimalFormat getKursFormat() {
		return new DecimalFormat("#,##0.0000");
	}

	public static DecimalFormat getFakturnaCenaFormat() {
		return new DecimalFormat("#,##0.00");
	}

	public static DecimalFormat getKolicinaFormat() {
		return new DecimalFormat("#,##0.000");
	}

	public static DecimalFormat getNabCenaFormat() {
		return new DecimalFormat("#,##0.00");
	}

	public static DecimalFormat getProcMarzeFormat() {
		return new DecimalFormat("#,##0.00");
	}

	public static DecimalFormat getProcRabataFormat() {
		return new DecimalFormat("#,##0.00");
	}

	public static DecimalFormat getProdCenaFormat() {
		return new DecimalFormat("#,##0.00");
	}
}
