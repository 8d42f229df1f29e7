/*
 * Builds an application-modal table of entities and hands the chosen ones back from showDialog,
 * which blocks in setVisible until the dialog is disposed. The confirm action, used by the button
 * and as the table's Enter action, fills result before disposing. Escape, the cancel button and
 * closing the window dispose without touching result, so it stays null. In multi mode the checkbox
 * column and the F2 keys pick rows; otherwise the single selected row is returned.
 */
package rs.evvinor.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;

/**
 * Modalni izbor entiteta iz tabele: mode 0 bira vise redova oznakom u koloni za izbor, drugi mode jedan selektovan
 * red; null kad korisnik odustane.
 */
public class PzGenericTableDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private final PzTable table;
	private final boolean multiple;
	/**
	 * Null means cancelled; after confirm it is a list, which is empty when nothing was checked or
	 * no row was selected.
	 */
	private List<PzEntity> result;

	private PzGenericTableDialog(PzDialog parent, Class<? extends PzEntity> cls, List<? extends PzEntity> data, String title, String text, int mode,
			PzEntityFilter filter) {
		super(parent, title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		multiple = mode == 0;
		// Copying into a new Vector keeps the table's row list separate from the caller's list
		// object.
		table = new PzTable(new Vector<PzEntity>(data), cls);
		if (filter != null) {
			table.setFilter(filter);
		}
		if (multiple) {
			// Column 0 becomes the checkbox column; F2 toggles the current row, Alt+F2 checks all,
			// Ctrl+F2 unchecks all, and no key is bound for inverse.
			table.setCheckboxColumn(0, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.ALT_DOWN_MASK),
					KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_DOWN_MASK), null);
		}
		AbstractAction potvrdi = action("Potvrdi (Enter)", this::confirm);
		AbstractAction odustani = action("Odustani (Esc)", this::dispose);
		table.setEnterAction(potvrdi);
		// Bound on the root pane for the focused window, so Escape cancels whichever component
		// inside the dialog has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "pzOdustani");
		getRootPane().getActionMap().put("pzOdustani", odustani);

		JLabel label = new JLabel("<html>" + (text == null ? "" : text) + (multiple ? "<br>F2 - označi red, Alt+F2 - označi sve, Ctrl+F2 - poništi sve" : "")
				+ "</html>");
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel dugmad = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		dugmad.add(new JButton(potvrdi));
		dugmad.add(new JButton(odustani));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(dugmad, BorderLayout.SOUTH);
		// Preselecting the first row lets single mode confirm immediately.
		if (table.getRowCount() > 0) {
			table.setRowSelectionInterval(0, 0);
		}
		table.packAll();
		setSize(750, 450);
		setLocationRelativeTo(parent);
	}

	private static AbstractAction action(String text, Runnable r) {
		return new AbstractAction(text) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent e) {
				r.run();
			}
		};
	}

	@SuppressWarnings("unchecked")
	private void confirm() {
		result = new Vector<>();
		if (multiple) {
			result.addAll(table.getCheckedEntities());
		} else if (table.getSelectedEntity() != null) {
			result.add(table.getSelectedEntity());
		}
		dispose();
	}

	public static List<PzEntity> showDialog(PzDialog parent, Class<? extends PzEntity> cls, List<? extends PzEntity> data, String title, String text,
			int mode, PzEntityFilter filter) {
		PzGenericTableDialog dialog = new PzGenericTableDialog(parent, cls, data, title, text, mode, filter);
		dialog.setVisible(true);
		return dialog.result;
	}
}
