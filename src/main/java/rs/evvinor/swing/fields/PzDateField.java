/*
 * Date entry field that writes values as day.month.year and parses the text again on every read.
 * getVal reads an invalid or unfinished text as null, and isTextValid rejects such text unless it
 * is blank. setVal(Object) takes Date objects directly and parses strings; text it cannot parse is
 * put into the field unchanged, so the user sees it.
 */
package rs.evvinor.swing.fields;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import rs.evvinor.util.PzDateUtility;

/**
 * Polje za datum u zapisu dd.MM.yyyy (prima i yyyy-MM-dd); novo polje prikazuje današnji datum.
 * Prazno ili nedovršeno polje ima vrednost null; vrednost je {@link java.sql.Date}.
 */
public class PzDateField extends PzFieldImpl {
	private static final long serialVersionUID = 1L;
	private static final Pattern DOMACI = Pattern.compile("\\d{1,2}\\.\\d{1,2}\\.\\d{4}\\.?");
	private static final Pattern ISO = Pattern.compile("\\d{4}-\\d{1,2}-\\d{1,2}");

	public PzDateField() {
		super();
		setVal(PzDateUtility.getCurrentDate());
	}

	@Override
	protected boolean isTextValid() {
		String t = getText().trim();
		return t.isEmpty() || parse(t) != null;
	}

	@Override
	public java.sql.Date getVal() {
		return parse(getText().trim());
	}

	public void setVal(Date date) {
		setText(date == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(date));
	}

	public void setVal(Object value) {
		if (value == null || value instanceof Date)
			setVal((Date) value);
		else {
			java.sql.Date d = parse(value.toString().trim());
			if (d != null)
				setVal(d);
			else
				setText(value.toString());
		}
	}

	public void setDefaultDate(Date date) {
		setVal(date);
	}

	private static java.sql.Date parse(String t) {
		String obrazac;
		if (DOMACI.matcher(t).matches()) {
			obrazac = "dd.MM.yyyy";
			// The single trailing dot that the pattern allows is dropped before parsing.
			if (t.endsWith("."))
				t = t.substring(0, t.length() - 1);
		} else if (ISO.matcher(t).matches()) {
			obrazac = "yyyy-MM-dd";
		} else {
			return null;
		}
		SimpleDateFormat f = new SimpleDateFormat(obrazac);
		// Non-lenient parsing together with the check that the whole text was consumed rejects an
		// out-of-range day or month instead of rolling it into the next month.
		f.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date d = f.parse(t, pos);
		return d == null || pos.getIndex() != t.length() ? null : new java.sql.Date(d.getTime());
	}
}
