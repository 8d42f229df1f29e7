/*
 * Table model that shows a caller-supplied entity list through a PzEntityFilter, with an optional
 * Boolean selection column inserted at any index. rows is a private snapshot of data that drives
 * the display: addEntity, removeEntity and replaceEntity update both lists by identity, while
 * refresh copies data again. Check marks are kept in an identity set of entities, so a mark
 * follows its entity rather than a row index, and every change goes to the registered listeners.
 * Without a filter, columns come from PzDefaultColumns for the entity class. setData and setFilter
 * fire a structure change only when the column names differ.
 */
package rs.evvinor.swing.data.models;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.swing.event.PzTableCheckboxListener;

/**
 * Model tabele nad listom entiteta koju je dao pozivalac (ta ista lista se menja), sa kolonama iz filtera
 * i opcionom kolonom za izbor redova.
 */
public class PzManageableTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("rawtypes")
	private List data = new Vector<PzEntity>();
	private final Vector<PzEntity> rows = new Vector<>();
	private Class<?> entityClass;
	private PzEntityFilter filter;
	private int checkboxColumn = -1;
	/**
	 * Identity-based, so two distinct entities that are equal are marked separately.
	 */
	private final Set<PzEntity> checked = Collections.newSetFromMap(new IdentityHashMap<>());
	private final Vector<PzTableCheckboxListener> checkboxListeners = new Vector<>();

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setData(List data, Class<?> entityClass) {
		// Column names are captured before the change so that fireChanged can tell a plain data
		// change from a structure change.
		String[] stare = columnNames();
		this.data = data != null ? data : new Vector<PzEntity>();
		this.entityClass = entityClass;
		// New data drops every mark without notifying the checkbox listeners.
		checked.clear();
		rows.clear();
		rows.addAll(this.data);
		fireChanged(stare);
	}

	@SuppressWarnings("rawtypes")
	public List getData() {
		return data;
	}

	public Class<?> getEntityClass() {
		return entityClass;
	}

	public void setFilter(PzEntityFilter filter) {
		String[] stare = columnNames();
		this.filter = filter;
		fireChanged(stare);
	}

	public PzEntityFilter getFilter() {
		return filter != null ? filter : PzDefaultColumns.get(entityClass);
	}

	@SuppressWarnings("unchecked")
	public void refresh() {
		rows.clear();
		rows.addAll(data);
		fireTableDataChanged();
	}

	public PzEntity getEntity(int row) {
		return rows.get(row);
	}

	@SuppressWarnings("unchecked")
	public int addEntity(PzEntity e) {
		// An entity that is already shown returns its existing row and fires nothing, so the same
		// instance never appears twice.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i) == e) {
				return i;
			}
		}
		// An entity that is already in data, for example one the caller added without calling
		// refresh, is shown but not added to the list a second time.
		if (indexInData(e) < 0) {
			data.add(e);
		}
		rows.add(e);
		int row = rows.size() - 1;
		fireTableRowsInserted(row, row);
		return row;
	}

	public PzEntity removeEntity(int row) {
		PzEntity e = rows.remove(row);
		// The entity is removed from data only if it is still there; if the caller already removed
		// it, only the display changes.
		int i = indexInData(e);
		if (i >= 0) {
			data.remove(i);
		}
		checked.remove(e);
		fireTableRowsDeleted(row, row);
		return e;
	}

	@SuppressWarnings("unchecked")
	public void replaceEntity(int row, PzEntity e) {
		PzEntity old = rows.set(row, e);
		// Setting the same instance again only fires an update. A different entity takes the old
		// one's place in data and inherits its check mark.
		if (old != e) {
			int i = indexInData(old);
			if (i >= 0) {
				data.set(i, e);
			}
			if (checked.remove(old)) {
				checked.add(e);
			}
		}
		fireTableRowsUpdated(row, row);
	}

	/**
	 * Searches by identity instead of List.indexOf, which uses equals and could match a different
	 * but equal entity.
	 */
	private int indexInData(PzEntity e) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) == e) {
				return i;
			}
		}
		return -1;
	}

	public void setCheckboxColumn(int column) {
		checkboxColumn = column;
		checked.clear();
		// This is a structure change because the column count grows or shrinks by one.
		fireTableStructureChanged();
	}

	public boolean isRowChecked(int row) {
		// A row that is out of range reads as unchecked instead of throwing.
		return row >= 0 && row < rows.size() && checked.contains(rows.get(row));
	}

	public void setRowChecked(int row, boolean value) {
		PzEntity e = rows.get(row);
		if (value) {
			checked.add(e);
		} else {
			checked.remove(e);
		}
		if (checkboxColumn >= 0) {
			fireTableCellUpdated(row, checkboxColumn);
		}
		// Iterates over a copy, so a listener that registers another listener does not cause a
		// ConcurrentModificationException.
		for (PzTableCheckboxListener l : new Vector<>(checkboxListeners)) {
			l.valueChanged(row, e, value);
		}
	}

	/**
	 * Only rows whose state actually changes are touched, so listeners hear about real changes
	 * only; inverseCheck notifies for every row.
	 */
	public void checkAll() {
		for (int i = 0; i < rows.size(); i++) {
			if (!isRowChecked(i)) {
				setRowChecked(i, true);
			}
		}
	}

	public void unCheckAll() {
		for (int i = 0; i < rows.size(); i++) {
			if (isRowChecked(i)) {
				setRowChecked(i, false);
			}
		}
	}

	public void inverseCheck() {
		for (int i = 0; i < rows.size(); i++) {
			setRowChecked(i, !isRowChecked(i));
		}
	}

	public Vector<PzEntity> getCheckedEntities() {
		Vector<PzEntity> v = new Vector<>();
		for (PzEntity e : rows) {
			if (checked.contains(e)) {
				v.add(e);
			}
		}
		return v;
	}

	public void addCheckboxListener(PzTableCheckboxListener l) {
		checkboxListeners.add(l);
	}

	/**
	 * The index refers to the filter's values, not to the table column, so the checkbox column
	 * does not shift it. Rows too short for the index are skipped and non-numbers add zero, e.g.
	 * 10.50, null and 4 give 14.50.
	 */
	public BigDecimal sum(int filterColumn) {
		BigDecimal s = BigDecimal.ZERO;
		PzEntityFilter f = getFilter();
		for (PzEntity e : rows) {
			Object[] v = f.getValues(e);
			if (filterColumn >= 0 && filterColumn < v.length) {
				s = s.add(toBigDecimal(v[filterColumn]));
			}
		}
		return s;
	}

	/**
	 * Doubles go through BigDecimal.valueOf, which uses their decimal string (0.1 stays 0.1), and
	 * NaN or infinity become zero. Other Numbers are parsed from toString, and non-numbers and
	 * null are zero.
	 */
	public static BigDecimal toBigDecimal(Object o) {
		if (o instanceof BigDecimal) {
			return (BigDecimal) o;
		}
		if (o instanceof Double || o instanceof Float) {
			double d = ((Number) o).doubleValue();
			return Double.isFinite(d) ? BigDecimal.valueOf(d) : BigDecimal.ZERO;
		}
		if (o instanceof Number) {
			return new BigDecimal(o.toString());
		}
		return BigDecimal.ZERO;
	}

	private String[] columnNames() {
		return getFilter().getColumnNames();
	}

	private void fireChanged(String[] stare) {
		// Equal names fire only a data change, which keeps the existing columns; different names
		// make the table rebuild its columns.
		if (Arrays.equals(stare, columnNames())) {
			fireTableDataChanged();
		} else {
			fireTableStructureChanged();
		}
	}

	private int filterIndex(int column) {
		// Skips the checkbox column when mapping a table column to a filter index: with the
		// checkbox at 0, table column 3 shows filter value 2. Columns before the checkbox map
		// unchanged.
		return checkboxColumn >= 0 && column > checkboxColumn ? column - 1 : column;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return columnNames().length + (checkboxColumn >= 0 ? 1 : 0);
	}

	@Override
	public String getColumnName(int column) {
		return column == checkboxColumn ? "Izbor" : columnNames()[filterIndex(column)];
	}

	@Override
	public Class<?> getColumnClass(int column) {
		if (column == checkboxColumn) {
			return Boolean.class;
		}
		// The class comes from the first non-null value within the first 50 rows; an empty table
		// or an all-null column gives Object.
		for (int i = 0; i < rows.size() && i < 50; i++) {
			Object v = getValueAt(i, column);
			if (v != null) {
				return v.getClass();
			}
		}
		return Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column == checkboxColumn;
	}

	@Override
	public Object getValueAt(int row, int column) {
		if (column == checkboxColumn) {
			return isRowChecked(row);
		}
		Object[] v = getFilter().getValues(rows.get(row));
		int i = filterIndex(column);
		// A value array shorter than the column count yields null instead of an exception.
		return i < v.length ? v[i] : null;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (column == checkboxColumn) {
			// Any value other than Boolean.TRUE unchecks the row.
			setRowChecked(row, Boolean.TRUE.equals(value));
		}
	}
}
