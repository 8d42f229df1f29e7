/*
 * Base for the application's swingx tables. It sets single-row selection, sorting and dd.MM.yyyy
 * rendering of Date columns. One Enter action is shared by the Enter key and a left double click
 * and lives in the action map under ENTER. Subclasses may supply it through
 * createDefaultEnterAction, and callers may replace it with setEnterAction.
 */
package rs.evvinor.swing;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.FormatStringValue;

/**
 * Zajednicka osnova tabela (swingx JXTable): jedan selektovan red, Enter i dvoklik pokrecu Enter akciju, F2 i F8 ostaju
 * precice prozora, datumi se prikazuju kao dd.MM.yyyy.
 */
public abstract class PzAbstractTable extends JXTable {
	private static final long serialVersionUID = 1L;
	private static final String ENTER = "pzEnter";

	protected PzAbstractTable(TableModel model) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSortable(true);
		// Enter is bound in the ancestor map so it reaches the table while a child has focus.
		// Mapping F2 and F8 to "none" overrides the table's own bindings, so those keys reach the
		// window.
		InputMap im = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ENTER);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "none");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0), "none");
		setDefaultRenderer(Date.class, new DefaultTableRenderer(new FormatStringValue(new SimpleDateFormat("dd.MM.yyyy"))));
		// This is called from the constructor, so an override runs before the subclass's fields
		// are initialised. The base returns null, which leaves Enter with no action.
		getActionMap().put(ENTER, createDefaultEnterAction());
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int col = columnAtPoint(e.getPoint());
				// Only a left double click on a real row counts. A double click on an editable
				// cell is left to editing, and a click below the last row (row -1) is ignored.
				if (e.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(e) || row < 0 || (col >= 0 && isCellEditable(row, col))) {
					return;
				}
				// The action is looked up at click time, so one set later through setEnterAction
				// is used.
				Action a = getActionMap().get(ENTER);
				if (a != null && a.isEnabled()) {
					a.actionPerformed(new ActionEvent(PzAbstractTable.this, ActionEvent.ACTION_PERFORMED, ENTER));
				}
			}
		});
	}

	protected Action createDefaultEnterAction() {
		return null;
	}

	public void setEnterAction(Action action) {
		getActionMap().put(ENTER, action);
	}

	/**
	 * Ignores out-of-range rows, such as -1 when nothing is selected or an index past the end
	 * after the data shrank.
	 */
	@Override
	public void scrollRowToVisible(int row) {
		if (row >= 0 && row < getRowCount()) {
			super.scrollRowToVisible(row);
		}
	}

	/**
	 * Converts the selected view row to a model row; the two differ once the table is sorted.
	 * Returns -1 when nothing is selected.
	 */
	public int getRealSelectedRowIndex() {
		int row = getSelectedRow();
		return row < 0 ? -1 : convertRowIndexToModel(row);
	}
}
