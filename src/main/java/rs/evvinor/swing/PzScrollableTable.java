/*
 * Table that loads every row of an EclipseLink ScrollableCursor into a fresh model and keeps
 * calculated fields showing the sums of chosen model columns. read and createExpresionField both
 * refresh those sums; within this class nothing else does, so a caller that changes the model some
 * other way must call calculateFields.
 */
package rs.evvinor.swing;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.fields.PzCalculatedField;

/**
 * Tabela nad redovima upita procitanim iz EclipseLink kursora (kursor ostaje otvoren), sa poljima zbira kolona modela.
 */
public class PzScrollableTable extends PzAbstractTable {
	private static final long serialVersionUID = 1L;

	private final Map<PzCalculatedField, Integer> expressionFields = new LinkedHashMap<>();

	public PzScrollableTable() {
		super(new PzScrollableTableModel(new String[0], new Vector<>()));
	}

	public PzScrollableTable(ScrollableCursor cursor, String[] headers) {
		this();
		read(cursor, headers);
	}

	public void read(ScrollableCursor cursor, String[] headers) {
		Vector<Object> rows = new Vector<>();
		// Rewinding first means a cursor that has already been read is loaded again from its first
		// row.
		cursor.beforeFirst();
		while (cursor.hasNext()) {
			rows.add(cursor.next());
		}
		setModel(new PzScrollableTableModel(headers, rows));
		calculateFields();
	}

	public PzCalculatedField createExpresionField(String expression) {
		PzCalculatedField field = new PzCalculatedField();
		field.setEditable(false);
		// "$3$" becomes column 3; text that is not an integer once the $ signs are removed throws
		// NumberFormatException.
		expressionFields.put(field, Integer.valueOf(expression.replace("$", "").trim()));
		calculateField(field);
		return field;
	}

	public void calculateFields() {
		for (PzCalculatedField field : expressionFields.keySet()) {
			calculateField(field);
		}
	}

	private void calculateField(PzCalculatedField field) {
		int column = expressionFields.get(field);
		// A column index at or past the model's column count, or a model of another type, shows
		// zero.
		field.setVal(getModel() instanceof PzScrollableTableModel && column < getModel().getColumnCount()
				? ((PzScrollableTableModel) getModel()).sum(column)
				: BigDecimal.ZERO);
	}
}
