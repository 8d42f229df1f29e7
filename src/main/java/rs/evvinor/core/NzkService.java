/*
 * Finds every posting order (nalog) with at least one item pointing at the given document and
 * shows all items of those orders in a read-only table dialog. When no item points at the
 * document, it shows an information message instead. run reads the parent window and the document
 * from the params map and queries through its own EntityManager, which it closes in the finally
 * block. It then fills a table model and hands it, with a one-line summary of the order numbers,
 * to showDialog.
 */
package rs.evvinor.core;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.beanutils.PropertyUtils;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Stavkanzk;

/**
 * Podrazumevani NZK_SERVICE: nalozi za knjiženje (sa svim stavkama) čije stavke pokazuju na dati dokument.
 */
public class NzkService implements PzGenericService {

	@Override
	public void run(HashMap<Object, Object> params) throws Exception {
		Window parent = (Window) params.get("NZK_PARENT_DIALOG");
		// The document may be any bean with an idDok property, read reflectively by PropertyUtils;
		// if the property is missing, the library exception propagates out of run.
		Object idDok = PropertyUtils.getProperty(params.get("NZK_DOKUMENT"), "idDok");
		EntityManager em = PzEntityManager.getEm();
		try {
			// The subquery picks the orders that touch the document, and the outer query returns
			// all items of those orders, including items for other documents. Ordering by order id
			// and then item id keeps each order's rows together in the table.
			@SuppressWarnings("unchecked")
			List<Stavkanzk> stavke = em.createQuery("SELECT s FROM Stavkanzk s WHERE s.nzk.idNalog IN "
					+ "(SELECT DISTINCT t.nzk.idNalog FROM Stavkanzk t WHERE t.dokument.idDok = :id) ORDER BY s.nzk.idNalog, s.idStavka")
					.setParameter("id", idDok).getResultList();
			// An empty result means no order references the document, so no table dialog is built.
			if (stavke.isEmpty()) {
				JOptionPane.showMessageDialog(parent, "Dokument nije proknjižen.", "Upit u NZK", JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			DefaultTableModel model = new DefaultTableModel(new Object[] { "Nalog", "Konto", "Duguje", "Potražuje" }, 0) {
				private static final long serialVersionUID = 1L;

				@Override
				public boolean isCellEditable(int row, int column) {
					return false;
				}
			};
			// The LinkedHashSet drops order ids repeated across items while keeping first-seen
			// order; for example, items of orders 7, 7, 9 give the summary "7, 9".
			Set<Integer> nalozi = new LinkedHashSet<Integer>();
			for (Stavkanzk s : stavke) {
				nalozi.add(s.getNzk().getIdNalog());
				model.addRow(new Object[] { s.getNzk().getIdNalog(), s.getKonto(), s.getDuguje(), s.getPotrazuje() });
			}
			StringBuilder brojevi = new StringBuilder();
			// The separator is added only before the second and later numbers, so a single order 7
			// gives just "7".
			for (Integer n : nalozi) brojevi.append(brojevi.length() == 0 ? "" : ", ").append(n);
			showDialog(parent, "Dokument je proknjižen na nalozima: " + brojevi, model);
		} finally {
			// Runs only after the dialog is closed, because setVisible on a modal dialog blocks;
			// it also runs when the query or the table filling throws.
			em.close();
		}
	}

	private void showDialog(Window parent, String text, DefaultTableModel model) {
		// DOCUMENT_MODAL blocks only the parent's window hierarchy, and the setVisible call at the
		// end returns only once this dialog is disposed.
		final JDialog dialog = new JDialog(parent, "Upit u NZK", Dialog.ModalityType.DOCUMENT_MODAL);
		JLabel label = new JLabel(text);
		label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		dialog.getContentPane().add(label, BorderLayout.NORTH);
		dialog.getContentPane().add(new JScrollPane(new JTable(model)), BorderLayout.CENTER);
		JButton zatvori = new JButton("Zatvori");
		zatvori.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(zatvori);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Escape, the Zatvori button and the window close button all dispose the dialog, so each
		// of them ends the blocking setVisible in the same way.
		dialog.getRootPane().registerKeyboardAction(e -> dialog.dispose(),
				KeyStroke.getKeyStroke("ESCAPE"), JComponent.WHEN_IN_FOCUSED_WINDOW);
		dialog.setSize(520, 300);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}
}
