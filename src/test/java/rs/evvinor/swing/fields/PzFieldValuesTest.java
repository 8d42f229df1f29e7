/*
 * Checks value conversions in PzDoubleField and PzDateField. It parses text with decimal commas
 * and dot thousand separators, falls back to 0 or null on bad input, sets values of several types,
 * and checks that an empty double field is wide enough for a large amount.
 */
package rs.evvinor.swing.fields;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.junit.jupiter.api.Test;

import rs.evvinor.util.PzDateUtility;

class PzFieldValuesTest {

	@Test
	void doubleFieldValues() {
		PzDoubleField f = new PzDoubleField();
		// An empty double field reads as 0, both as Double and as BigDecimal.
		assertEquals(Double.valueOf(0.0), f.getVal());
		assertEquals(BigDecimal.ZERO, f.getBigDecimal());

		f.setText("12,5");
		assertEquals(Double.valueOf(12.5), f.getVal());
		// Dots are thousand separators and the comma is the decimal mark, so "1.234,56" gives
		// 1234.56.
		f.setText("1.234,56");
		assertEquals(new BigDecimal("1234.56"), f.getBigDecimal());
		f.setText("abc");
		assertEquals(Double.valueOf(0.0), f.getVal());

		f.setDecimalFormat(new DecimalFormat("#,##0.00"));
		f.setVal(117.1234);
		// The display format has two decimals, but getVal is expected to return the full 117.1234.
		assertEquals(Double.valueOf(117.1234), f.getVal());
		f.setVal((Object) null);
		assertEquals("", f.getText());
		f.setVal(new BigDecimal("3.5"));
		assertEquals(new BigDecimal("3.5"), f.getBigDecimal());
		f.setVal(7);
		assertEquals(Double.valueOf(7), f.getValue());
	}

	@Test
	void dateFieldValues() {
		PzDateField f = new PzDateField();
		// An empty date field reports the current date.
		assertEquals(PzDateUtility.getCurrentDate(), f.getVal());
		// A two-digit year is rejected with null, as is the impossible day 31.02.2024 below.
		f.setText("05.03.20");
		assertNull(f.getVal());
		f.setText("05.03.2024");
		assertEquals("2024-03-05", f.getVal().toString());
		f.setText("31.02.2024");
		assertNull(f.getVal());
		f.setVal(java.sql.Date.valueOf("2023-12-01"));
		assertEquals("01.12.2023", f.getText());
		assertEquals(java.sql.Date.class, f.getVal().getClass());
		f.setVal((Object) null);
		assertNull(f.getVal());
	}

	@Test
	void praznoPoljePrikazujeCeoIznos() {
		PzDoubleField f = new PzDoubleField();
		// The preferred width must fit "1.234.567,00" even while the field is empty.
		assertTrue(f.getPreferredSize().width > f.getFontMetrics(f.getFont()).stringWidth("1.234.567,00"));
	}
}
