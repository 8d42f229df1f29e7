/*
 * Right-aligned table cell renderer that formats Number cells with the given DecimalFormat; for
 * example, 3.14159 with pattern "0.00" shows "3.14".
 */
package rs.evvinor.swing.renderers;

import java.text.DecimalFormat;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Prikaz broja u celiji tabele po zadatom formatu, poravnat desno.
 */
public class PzDoubleCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private final DecimalFormat format;

	public PzDoubleCellRenderer(DecimalFormat format) {
		this.format = format;
		setHorizontalAlignment(SwingConstants.RIGHT);
	}

	@Override
	protected void setValue(Object value) {
		// Non-numbers show their toString, and null shows an empty cell.
		setText(value instanceof Number ? format.format(value) : value == null ? "" : value.toString());
	}
}
