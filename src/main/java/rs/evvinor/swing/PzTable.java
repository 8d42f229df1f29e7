/*
 * Entity table over PzManageableTableModel that keeps its rows and the database in step. Each add,
 * edit or delete either runs its own transaction through inTransaction and changes the model only
 * on success, or, in the EntityManager overloads, does just the database work inside the caller's
 * transaction. In that case the caller calls commitInsert or commitUpdate after committing, to
 * show the change. Model change events reach tableChanged, which recomputes the sum fields.
 */
package rs.evvinor.swing;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import rs.evvinor.db.PzDokument;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.swing.data.models.PzManageableTableModel;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.event.PzTablePropertyListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;

/**
 * Tabela entiteta nad listom koju je dao pozivalac: dodavanje, izmena i brisanje (u svojoj transakciji ili u
 * transakciji pozivaoca), kolona za izbor redova, polja sa zbirom kolone filtera ("$n$", bez kolone za izbor) i izbor
 * za polje sa stranim kljucem.
 */
public class PzTable extends PzAbstractTable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null until this class's constructor body runs; calculateFields checks for that because
	 * tableChanged can already be called while the superclass is being constructed.
	 */
	private Map<PzCalculatedField, Integer> expressionFields;
	private PzTablePropertyListener propertyListener;
	private PzEntity pendingInsert;
	private PzEntity pendingUpdate;
	/**
	 * Model row of pendingUpdate, or -1 when nothing is pending.
	 */
	private int pendingUpdateRow = -1;

	public PzTable() {
		this(new PzManageableTableModel());
	}

	@SuppressWarnings("rawtypes")
	public PzTable(Class entityClass) {
		this(new Vector<PzEntity>(), entityClass);
	}

	@SuppressWarnings("rawtypes")
	public PzTable(List data, Class entityClass) {
		this();
		setData(data, entityClass);
	}

	public PzTable(TableModel model) {
		super(model);
		expressionFields = new LinkedHashMap<>();
	}

	private PzManageableTableModel model() {
		// Null for any other model type; the methods that use model() without a check depend on
		// the manageable model.
		return getModel() instanceof PzManageableTableModel ? (PzManageableTableModel) getModel() : null;
	}

	@SuppressWarnings("rawtypes")
	public void setData(List data, Class entityClass) {
		pendingInsert = null;
		pendingUpdate = null;
		model().setData(data, entityClass);
		if (getRowCount() > 0) {
			setRowSelectionInterval(0, 0);
		}
	}

	public void setFilter(PzEntityFilter filter) {
		model().setFilter(filter);
	}

	public void refreshData() {
		if (model() != null) {
			model().refresh();
		}
	}

	public void setId(String id) {
		setName(id);
	}

	public void setPropertyListener(PzTablePropertyListener listener) {
		propertyListener = listener;
	}

	public int getDataSize() {
		return model() == null ? 0 : model().getRowCount();
	}

	public PzEntity getEntity(int modelRow) {
		return model().getEntity(modelRow);
	}

	public PzEntity getSelectedEntity() {
		int row = getRealSelectedRowIndex();
		return row < 0 || model() == null ? null : model().getEntity(row);
	}

	public boolean insert(PzEntity e, boolean persist) {
		// When persist is false, the entity is only added to the rows; when the transaction fails,
		// nothing is shown and false is returned.
		if (persist && !inTransaction(em -> store(e, em))) {
			return false;
		}
		show(e);
		return true;
	}

	public boolean insert(PzEntity e, EntityManager em) throws Exception {
		store(e, em);
		// Only one insert can be pending; a second call before commitInsert replaces the first,
		// which is then never shown.
		pendingInsert = e;
		return true;
	}

	public void commitInsert() {
		if (pendingInsert != null) {
			PzEntity e = pendingInsert;
			pendingInsert = null;
			show(e);
		}
	}

	private void show(PzEntity e) {
		// The model index from addEntity is turned into a view index; a negative result, as for a
		// row hidden by filtering, leaves the selection alone.
		int row = convertRowIndexToView(model().addEntity(e));
		if (row >= 0) {
			setRowSelectionInterval(row, row);
			scrollRowToVisible(row);
		}
		if (propertyListener != null) {
			propertyListener.entityAdded(e);
		}
	}

	public boolean updateSelectedEntity(PzEntity e, boolean persist) {
		return update(getSelectedRow(), e, persist);
	}

	public boolean update(int viewRow, PzEntity e, boolean persist) {
		// Out-of-range view rows, including -1 when nothing is selected, return false without
		// touching the database.
		if (viewRow < 0 || viewRow >= getRowCount()) {
			return false;
		}
		int row = convertRowIndexToModel(viewRow);
		if (persist && !inTransaction(em -> em.merge(e))) {
			return false;
		}
		model().replaceEntity(row, e);
		return true;
	}

	public boolean updateSelectedEntity(PzEntity e, EntityManager em) throws Exception {
		int row = getRealSelectedRowIndex();
		if (row < 0) {
			return false;
		}
		em.merge(e);
		pendingUpdate = e;
		// Remembered as a model row; commitUpdate skips the replacement if the table has since
		// shrunk below that row.
		pendingUpdateRow = row;
		return true;
	}

	public void commitUpdate() {
		if (pendingUpdate != null && pendingUpdateRow < getDataSize()) {
			model().replaceEntity(pendingUpdateRow, pendingUpdate);
		}
		pendingUpdate = null;
		pendingUpdateRow = -1;
	}

	public boolean updateSelectedEntityGUI(PzEntity e) {
		return update(getSelectedRow(), e, false);
	}

	public boolean removeSelectedEntity(boolean askConfirm, boolean deleteFromDb) {
		int viewRow = getSelectedRow();
		if (viewRow < 0 || (askConfirm && !confirmed())) {
			return false;
		}
		int row = convertRowIndexToModel(viewRow);
		PzEntity e = model().getEntity(row);
		// The entity is looked up by its identifier so that remove gets a managed instance; if it
		// no longer exists, the transaction commits without deleting anything and the row is still
		// removed.
		if (deleteFromDb && !inTransaction(em -> {
			Object key = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(e);
			Object managed = key == null ? null : em.find(e.getClass(), key);
			if (managed != null) {
				em.remove(managed);
			}
		})) {
			return false;
		}
		model().removeEntity(row);
		// Selection stays at the same view position or moves to the new last row: with 5 rows,
		// removing view row 4 selects row 3, and removing the only row selects nothing.
		int next = Math.min(viewRow, getRowCount() - 1);
		if (next >= 0) {
			setRowSelectionInterval(next, next);
		}
		if (propertyListener != null) {
			propertyListener.entityRemoved(e);
		}
		return true;
	}

	/**
	 * Deletes only in the caller's transaction and leaves the rows untouched; the key parameter,
	 * not the selection, decides what is removed.
	 */
	public boolean removeSelectedEntity(Object key, boolean askConfirm, EntityManager em) throws Exception {
		if (askConfirm && !confirmed()) {
			return false;
		}
		Object managed = em.find(model().getEntityClass(), key);
		if (managed != null) {
			em.remove(managed);
		}
		return true;
	}

	private boolean confirmed() {
		Object[] opcije = { "Da", "Ne" };
		// True only for "Da" at index 0; "Ne" is the default button, and closing the dialog
		// returns -1, which also counts as no.
		return JOptionPane.showOptionDialog(this, "Da li ste sigurni?", "Brisanje", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null,
				opcije, opcije[1]) == 0;
	}

	private void store(PzEntity e, EntityManager em) throws Exception {
		if (!(e instanceof PzDokument)) {
			em.persist(e);
			return;
		}
		Object key = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(e);
		// A document with a null or numeric-zero identifier is new and is saved through
		// PzDokumentManager, while any other document is merged; for example, id 0 is saved and id
		// 42 is merged. Entities that are not documents are always persisted.
		if (key == null || (key instanceof Number && ((Number) key).intValue() == 0)) {
			PzDokumentManager.getInstance().snimiDokument((PzDokument) e, true, null, em);
		} else {
			em.merge(e);
		}
	}

	private interface Posao {
		void run(EntityManager em) throws Exception;
	}

	private boolean inTransaction(Posao posao) {
		EntityManager em = null;
		try {
			// Each call takes its own EntityManager, and the finally block closes it on both
			// success and failure.
			em = PzEntityManager.getEm();
			em.getTransaction().begin();
			posao.run(em);
			em.getTransaction().commit();
			return true;
		} catch (Exception ex) {
			// Rolls back only a transaction that is still active, then reports the error against
			// this table and returns false.
			if (em != null && em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, ex);
			return false;
		} finally {
			if (em != null) {
				em.close();
			}
		}
	}

	public void setCheckboxColumn(int column, KeyStroke toggle) {
		setCheckboxColumn(column, toggle, null, null, null);
	}

	public void setCheckboxColumn(int column, KeyStroke toggle, KeyStroke checkAll, KeyStroke unCheckAll, KeyStroke inverse) {
		model().setCheckboxColumn(column);
		bind(toggle, "pzSwitch", this::switchIt);
		bind(checkAll, "pzCheckAll", this::checkAll);
		bind(unCheckAll, "pzUnCheckAll", this::unCheckAll);
		bind(inverse, "pzInverse", this::inverseCheck);
	}

	private void bind(KeyStroke ks, String name, Runnable r) {
		if (ks == null) {
			return;
		}
		// WHEN_FOCUSED bindings, so these keys work only while the table itself has focus; a null
		// keystroke binds nothing.
		getInputMap(WHEN_FOCUSED).put(ks, name);
		getActionMap().put(name, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		});
	}

	public void switchIt() {
		// Uses the same row index as getSelectedEntity, so the toggled row is the one that method
		// returns; with no selection nothing happens.
		int row = getRealSelectedRowIndex();
		if (row >= 0) {
			model().setRowChecked(row, !model().isRowChecked(row));
		}
	}

	public void checkAll() {
		model().checkAll();
	}

	public void unCheckAll() {
		model().unCheckAll();
	}

	public void inverseCheck() {
		model().inverseCheck();
	}

	public void setRowChecked(int modelRow, boolean value) {
		model().setRowChecked(modelRow, value);
	}

	@SuppressWarnings("rawtypes")
	public List getCheckedEntities() {
		return model().getCheckedEntities();
	}

	public void addCheckboxListener(PzTableCheckboxListener listener) {
		model().addCheckboxListener(listener);
	}

	public PzCalculatedField createExpresionField(String expression) {
		PzCalculatedField field = new PzCalculatedField();
		field.setEditable(false);
		// The $ signs are stripped, so "$2$" sums column 2, and non-numeric text throws
		// NumberFormatException; every field is then recomputed, not only the new one.
		expressionFields.put(field, Integer.valueOf(expression.replace("$", "").trim()));
		calculateFields();
		return field;
	}

	public void calculateFields() {
		if (expressionFields == null || model() == null) {
			return;
		}
		for (Map.Entry<PzCalculatedField, Integer> f : expressionFields.entrySet()) {
			f.getKey().setVal(model().sum(f.getValue()));
		}
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		super.tableChanged(e);
		calculateFields();
	}

	@Override
	protected Action createDefaultEnterAction() {
		return new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				// Enabled only inside a PzDialog that has a lookup field, and only while a row is
				// selected; otherwise this action cannot fire.
				return lookupDialog() != null && getSelectedEntity() != null;
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				PzDialog dialog = lookupDialog();
				PzEntity selected = getSelectedEntity();
				if (dialog != null && selected != null) {
					dialog.lookupSelected(selected);
				}
			}
		};
	}

	private PzDialog lookupDialog() {
		Window w = SwingUtilities.getWindowAncestor(this);
		return w instanceof PzDialog && ((PzDialog) w).getLookupField() != null ? (PzDialog) w : null;
	}
}
