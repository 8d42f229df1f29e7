/*
 * Turns numbers into BigDecimals with a fixed scale per kind of value. Amounts, prices, discount
 * and VAT rates get two decimals, quantities get three, and getPrnc and margin ratios get four.
 * The double variants round through PzMathUtility.roundToBigDecimal.
 */
package rs.evvinor.core.format;

import java.math.BigDecimal;
import java.math.RoundingMode;

import rs.evvinor.util.PzMathUtility;

/**
 * Pretvaranje brojeva u BigDecimal sa brojem decimala kolone kojoj su namenjeni.
 */
public final class BDConverter {
	private BDConverter() {
	}

	public static BigDecimal getIznos(BigDecimal b) {
		// null passes through unchanged. HALF_UP on the exact BigDecimal turns 1.005 into 1.01.
		return b == null ? null : b.setScale(2, RoundingMode.HALF_UP);
	}

	public static BigDecimal getIznos(double d) {
		return PzMathUtility.roundToBigDecimal(d, 2);
	}

	public static BigDecimal getKolicina(double d) {
		return PzMathUtility.roundToBigDecimal(d, 3);
	}

	public static BigDecimal getFakturnaCena(double d) {
		return PzMathUtility.roundToBigDecimal(d, 2);
	}

	public static BigDecimal getProdCena(double d) {
		return PzMathUtility.roundToBigDecimal(d, 2);
	}

	public static BigDecimal getPrnc(double d) {
		return PzMathUtility.roundToBigDecimal(d, 4);
	}

	/**
	 * Returns the ratio minus one, so an odnos of 1.25 gives 0.2500. NaN or infinity give 0.0000
	 * instead of letting BigDecimal.valueOf throw.
	 */
	public static BigDecimal getProcMarze(double odnos) {
		if (!Double.isFinite(odnos)) {
			return BigDecimal.ZERO.setScale(4);
		}
		return BigDecimal.valueOf(odnos).subtract(BigDecimal.ONE).setScale(4, RoundingMode.HALF_UP);
	}

	public static BigDecimal getProcRabata(double d) {
		return PzMathUtility.roundToBigDecimal(d, 2);
	}

	public static BigDecimal getProcRabata100(double r) {
		// Divides by 100 with no scale or rounding, so the result keeps every digit; for example,
		// 12.5 gives 0.125.
		return BigDecimal.valueOf(r).divide(BigDecimal.valueOf(100));
	}

	public static BigDecimal getStopaPDV(double d) {
		return PzMathUtility.roundToBigDecimal(d, 2);
	}

	public static BigDecimal getStopaPDVProc(double p) {
		// Same exact division by 100 as getProcRabata100; for example, 20.0 gives 0.2.
		return BigDecimal.valueOf(p).divide(BigDecimal.valueOf(100));
	}
}
