/*
 * Decimal-number field that keeps an exact BigDecimal for values set by code. prikazi stores the
 * value together with the text it was displayed as, and getBigDecimal returns the stored value
 * while that text is unchanged, so display rounding loses no digits. Once the user edits the text,
 * it is parsed instead. When focus leaves for good, parsed input is reformatted through setVal.
 * The default format uses a comma for decimals, a dot for grouping and two decimal places.
 */
package rs.evvinor.swing.fields;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;

import javax.swing.SwingConstants;

/**
 * Polje za decimalni broj. Prazno polje ima vrednost 0. Vrednost postavljena iz programa se čuva
 * tačno dok korisnik ne promeni tekst; uneti tekst prima i zarez i tačku kao decimalni znak.
 */
public class PzDoubleField extends PzFieldImpl {
	private static final long serialVersionUID = 1L;

	private DecimalFormat format = podrazumevaniFormat();
	private BigDecimal postavljena;
	private String postavljenTekst;

	public PzDoubleField() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// A temporary focus loss and unchanged programmatic text are left alone. Blank
				// text stays blank instead of becoming 0,00.
				if (!e.isTemporary() && !getText().equals(postavljenTekst)) {
					BigDecimal v = parse(getText());
					if (v != null && !getText().trim().isEmpty())
						setVal(v);
				}
			}
		});
	}

	private static DecimalFormat podrazumevaniFormat() {
		DecimalFormatSymbols s = new DecimalFormatSymbols();
		s.setDecimalSeparator(',');
		s.setGroupingSeparator('.');
		return new DecimalFormat("#,##0.00", s);
	}

	public void setDecimalFormat(DecimalFormat format) {
		BigDecimal v = parse(getText());
		this.format = format != null ? format : podrazumevaniFormat();
		// Reformats the text with the new pattern, keeping the exact stored value if the user has
		// not edited it; blank text stays blank.
		if (v != null && !getText().trim().isEmpty())
			setVal(postavljena != null && getText().equals(postavljenTekst) ? postavljena : v);
	}

	@Override
	protected boolean isTextValid() {
		return parse(getText()) != null;
	}

	@Override
	public Double getVal() {
		return getBigDecimal().doubleValue();
	}

	/** Vrednost polja; ZERO kada je polje prazno ili neispravno. */
	public BigDecimal getBigDecimal() {
		String t = getText();
		if (postavljena != null && t.equals(postavljenTekst))
			return postavljena;
		BigDecimal v = parse(t);
		return v != null ? v : BigDecimal.ZERO;
	}

	public void setVal(double value) {
		// NaN and infinity clear the field, which then reads as 0.
		if (Double.isNaN(value) || Double.isInfinite(value))
			prikazi(null);
		else
			prikazi(BigDecimal.valueOf(value));
	}

	public void setVal(Object value) {
		if (value == null)
			prikazi(null);
		else if (value instanceof BigDecimal)
			prikazi((BigDecimal) value);
		else if (value instanceof Double || value instanceof Float)
			setVal(((Number) value).doubleValue());
		else if (value instanceof Number)
			prikazi(new BigDecimal(value.toString()));
		else {
			BigDecimal v = parse(value.toString());
			if (v != null && !value.toString().trim().isEmpty())
				prikazi(v);
			else
				setText(value.toString());
		}
	}

	private void prikazi(BigDecimal v) {
		postavljena = v;
		postavljenTekst = v == null ? "" : format.format(v);
		setText(postavljenTekst);
		// Reads the text back because the document filter may change what was set (upper-casing,
		// length limit); later equality checks compare against the text actually shown.
		postavljenTekst = getText();
	}

	/** Broj iz teksta; prazan tekst je 0, neispravan null. */
	BigDecimal parse(String text) {
		String t = text == null ? "" : text.trim().replace(" ", "").replace("\u00a0", "");
		if (t.isEmpty())
			return BigDecimal.ZERO;
		ParsePosition pos = new ParsePosition(0);
		DecimalFormat f = (DecimalFormat) format.clone();
		f.setParseBigDecimal(true);
		Number n = f.parse(t, pos);
		// Strict pass: the text is accepted only if formatting the parsed number gives the same
		// text back, e.g. "1.234,50". Anything else goes to the looser parse below.
		if (n != null && pos.getIndex() == t.length() && format.format(n).equals(t))
			return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
		// When both separators appear, the last one is the decimal separator. With only one kind,
		// a single occurrence is decimal and a repeated one is grouping: "1,234.5" → 1234.5,
		// "1.234.567" → 1234567, "12,5" → 12.5.
		int zarez = t.lastIndexOf(','), tacka = t.lastIndexOf('.');
		char decimalni;
		if (zarez >= 0 && tacka >= 0)
			decimalni = zarez > tacka ? ',' : '.';
		else if (zarez >= 0)
			decimalni = t.indexOf(',') == zarez ? ',' : '.';
		else
			decimalni = t.indexOf('.') == tacka ? '.' : ',';
		char grupni = decimalni == ',' ? '.' : ',';
		t = t.replace(String.valueOf(grupni), "").replace(decimalni, '.');
		try {
			// Text that is still not a number returns null, which makes the field invalid.
			return new BigDecimal(t);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
