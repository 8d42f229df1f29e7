/*
 * Checks that getProcMarze returns the ratio minus one, rounded to four decimals: 1.2 gives 0.2000
 * and 0.75 gives -0.2500.
 */
package rs.evvinor.core.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class BDConverterTest {
	@Test
	void procenatMarzeJeOdnosManjeJedanNaCetiriDecimale() {
		assertEquals(new BigDecimal("0.2000"), BDConverter.getProcMarze(1.2));
		assertEquals(new BigDecimal("0.1235"), BDConverter.getProcMarze(1.123456));
		assertEquals(new BigDecimal("-0.2500"), BDConverter.getProcMarze(0.75));
	}
}
