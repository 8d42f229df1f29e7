/*
 * Text field that keeps only the digits 0–9 and returns its trimmed text as the value; getIntVal
 * parses that text for callers that need a number.
 */
package rs.evvinor.swing.fields;

/**
 * Polje koje prima samo cifre (šifre, brojevi dokumenata); vrednost je tekst.
 */
public class PzNumericOnlyTextField extends PzFieldImpl {
	private static final long serialVersionUID = 1L;

	public PzNumericOnlyTextField() {
		super();
	}

	@Override
	protected String filtriraj(String s) {
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray())
			if (c >= '0' && c <= '9')
				sb.append(c);
		return sb.toString();
	}

	@Override
	public String getVal() {
		String t = getText();
		return t == null ? "" : t.trim();
	}

	@Override
	public String getValue() {
		return getVal();
	}

	/** Broj iz polja, 0 kada je prazno. */
	public int getIntVal() {
		// More digits than an int holds, e.g. 9999999999, fail to parse and give 0.
		String t = getVal();
		if (t.isEmpty())
			return 0;
		try {
			return Integer.parseInt(t);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Numbers are written via longValue, so 12.7 shows as "12" and values past int range keep all
	 * their digits.
	 */
	public void setVal(Object value) {
		if (value instanceof Number)
			setText(String.valueOf(((Number) value).longValue()));
		else
			setText(value == null ? "" : value.toString());
	}
}
