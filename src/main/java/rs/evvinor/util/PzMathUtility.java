/*
 * Rounds amounts and discounts to 2 decimals and quantities to 3, always HALF_UP; results are
 * BigDecimal, or double from round.
 */
package rs.evvinor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Zaokruzivanje iznosa, kolicina i rabata (HALF_UP).
 */
public final class PzMathUtility {
	private static final BigDecimal STO = BigDecimal.valueOf(100);

	private PzMathUtility() {
	}

	public static BigDecimal roundIznos(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP);
	}

	public static BigDecimal roundIznos(double d) {
		return roundToBigDecimal(d, 2);
	}

	public static BigDecimal roundKolicina(double d) {
		return roundToBigDecimal(d, 3);
	}

	public static BigDecimal roundRabat(double d) {
		return roundToBigDecimal(d, 2);
	}

	public static BigDecimal divide100(BigDecimal b) {
		// Division by 100 always terminates, so no MathContext is needed: 15 gives 0.15.
		return b.divide(STO);
	}

	public static BigDecimal roundToBigDecimal(double d) {
		return roundToBigDecimal(d, 2);
	}

	public static BigDecimal roundToBigDecimal(double d, int scale) {
		// BigDecimal.valueOf uses the double's shortest decimal text, so 2.675 rounds to 2.68 and
		// roundKolicina(1.2345) gives 1.235; NaN or infinity throws NumberFormatException.
		return BigDecimal.valueOf(d).setScale(scale, RoundingMode.HALF_UP);
	}

	public static double round(double d) {
		return roundToBigDecimal(d, 2).doubleValue();
	}
}
