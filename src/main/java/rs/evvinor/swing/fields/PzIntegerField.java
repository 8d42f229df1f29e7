/*
 * Right-aligned integer field whose filter keeps digits and minus signs; isTextValid accepts empty
 * or int-parsable text, and getVal reads that text back as an Integer, giving 0 for anything else.
 */
package rs.evvinor.swing.fields;

import javax.swing.SwingConstants;

/**
 * Polje za ceo broj; prazno polje ima vrednost 0.
 */
public class PzIntegerField extends PzFieldImpl {
	private static final long serialVersionUID = 1L;

	public PzIntegerField() {
		super();
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected String filtriraj(String s) {
		StringBuilder sb = new StringBuilder();
		// A minus passes at any position, so "1-2" survives the filter, fails isTextValid and
		// reads as 0.
		for (char c : s.toCharArray())
			if ((c >= '0' && c <= '9') || c == '-')
				sb.append(c);
		return sb.toString();
	}

	@Override
	protected boolean isTextValid() {
		String t = getText().trim();
		if (t.isEmpty())
			return true;
		try {
			Integer.parseInt(t);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	public Integer getVal() {
		String t = getText().trim();
		try {
			// Text beyond int range, such as 3000000000, throws here and is read as 0, the same as
			// empty text.
			return t.isEmpty() ? 0 : Integer.valueOf(t);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setVal(int value) {
		setText(String.valueOf(value));
	}

	/**
	 * Numbers go through intValue, so 3.9 becomes "3"; other objects use toString, and null clears
	 * the field.
	 */
	public void setVal(Object value) {
		if (value instanceof Number)
			setVal(((Number) value).intValue());
		else
			setText(value == null ? "" : value.toString());
	}
}
