/*
 * Read-only table model over raw query results. The constructor converts each result into an
 * Object[] once, and the headers alone set the column count: a row shorter than the headers shows
 * null in the missing cells and extra values stay hidden. Column types are taken from the first
 * non-null values, and sums reuse PzManageableTableModel.toBigDecimal.
 */
package rs.evvinor.swing.data.models;

import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import org.eclipse.persistence.internal.sessions.AbstractRecord;
import org.eclipse.persistence.queries.ReportQueryResult;

/**
 * Model tabele nad redovima upita (Object[], DatabaseRecord, ReportQueryResult ili lista vrednosti), sa zadatim
 * zaglavljima kolona; vrednosti se prikazuju onakve kakve je baza vratila.
 */
public class PzScrollableTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	private final String[] headers;
	private final Vector<Object[]> rows = new Vector<>();

	public PzScrollableTableModel(String[] headers, List<?> rawRows) {
		this.headers = headers != null ? headers : new String[0];
		// rawRows must not be null; each element becomes one row.
		for (Object o : rawRows) {
			rows.add(toRow(o));
		}
	}

	private static Object[] toRow(Object o) {
		if (o instanceof Object[]) {
			return (Object[]) o;
		}
		if (o instanceof ReportQueryResult) {
			return ((ReportQueryResult) o).toArray();
		}
		if (o instanceof AbstractRecord) {
			return ((AbstractRecord) o).getValues().toArray();
		}
		if (o instanceof List) {
			return ((List<?>) o).toArray();
		}
		// Any other single value becomes a one-column row.
		return new Object[] { o };
	}

	/**
	 * Exact, case-sensitive match; the first of two equal headers wins, and -1 means none matched.
	 */
	public int getColumnIndexByName(String header) {
		for (int i = 0; i < headers.length; i++) {
			if (headers[i].equals(header)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Non-numeric and null cells add zero.
	 */
	public BigDecimal sum(int column) {
		BigDecimal s = BigDecimal.ZERO;
		for (int i = 0; i < rows.size(); i++) {
			s = s.add(PzManageableTableModel.toBigDecimal(getValueAt(i, column)));
		}
		return s;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return headers.length;
	}

	@Override
	public String getColumnName(int column) {
		return headers[column];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		for (int i = 0; i < rows.size() && i < 50; i++) {
			Object v = getValueAt(i, column);
			if (v != null) {
				return v.getClass();
			}
		}
		return Object.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		Object[] r = rows.get(row);
		return column >= 0 && column < r.length ? r[column] : null;
	}
}
