/*
 * Lets the user lower the storno quantity of the row selected in the session's "table". The
 * constructor builds the widgets, then reads the selected Artikalkalkulacija and the parent
 * StornoKalkulacije and puts the parent's current quantity for that row into the field. The input
 * verifier checks each edit against that same quantity, and the confirm button writes the value
 * back, marks the row checked and makes the parent recompute its sum.
 */
package rs.evvinor.nabavka.gui.storniranjeKalkulacije;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class Kolicina extends PzDialog {
	private PzDoubleField kolicina;
	private JLabel jLabel1;
	private Artikalkalkulacija ak;
	private PzButton btnOK;
	private PzTable table;
	private StornoKalkulacije stornoKalkulacije;
	private PzPanel mainPanel;

	public Kolicina(PzDialog parent) {
		super(parent);
		initGUI();
		// initGUI runs first; the verifier it creates reads ak and stornoKalkulacije only when it
		// fires, which is after these assignments.
		ak = (Artikalkalkulacija) ((PzTable) getSession().getParameter("table")).getSelectedEntity();
		table = (PzTable) getSession().getParameter("table");
		stornoKalkulacije = (StornoKalkulacije) parent;
		kolicina.setVal(stornoKalkulacije.getKolicinaFor(ak));
		paintPanel();
	} // Kolicina(PzDialog parent)

	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		// A gradient stored in the session takes precedence over the default one.
		if (getSession().getParameter("gradient") != null)
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		else
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
	}

	private void initGUI() {
		try {
			mainPanel = new PzPanel();
			// With a null layout, each child is placed by its own setBounds call below.
			mainPanel.setLayout(null);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			{
				kolicina = new PzDoubleField();
				mainPanel.add(kolicina);
				kolicina.setBounds(160, 20, 140, 24);
				kolicina.setInputVerifier(new InputVerifier() {

					@Override
					public boolean verify(JComponent input) {
						// Accepts only 0 < value <= current quantity. With a current quantity of
						// 10, entering 12 or 0 shows a message and keeps focus in the field, while
						// 10 or 4.5 is accepted.
						if (kolicina.getVal() > stornoKalkulacije.getKolicinaFor(ak)) {
							JOptionPane.showMessageDialog(null, "Nova količina ne može biti veća od postojeće!",
									"Informacija", JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
						if (kolicina.getVal() <= 0) {
							JOptionPane.showMessageDialog(null, "Količina ne može biti 0!", "Informacija",
									JOptionPane.INFORMATION_MESSAGE);
							return false;
						}
						return true;
					}

				});
			}
			{
				jLabel1 = new JLabel();
				mainPanel.add(jLabel1);
				jLabel1.setText("Količina za storniranje");
				jLabel1.setBounds(30, 20, 135, 24);
			}
			{
				btnOK = new PzButton();
				mainPanel.add(btnOK);
				btnOK.setText("Potvrdi");
				btnOK.setBounds(160, 70, 140, 28);
				btnOK.setIcon(
						new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
				btnOK.addActionListener(this);
			}
			pack();
			this.setTitle("Ažuriranje količine");
			// This is set after pack, so the fixed 350x150 size replaces the packed one.
			this.setSize(new java.awt.Dimension(350, 150));
			this.setResizable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ak.setKolicina(kolicina.getVal());
		table.updateSelectedEntity(ak, false);
		// getSelectedRow is a view index; converting it to a model index checks the correct row
		// even when the table is sorted or filtered.
		table.setRowChecked(table.convertRowIndexToModel(table.getSelectedRow()), true);
		// Recomputes the parent's total from the checked rows, which now include the one just
		// edited.
		stornoKalkulacije.calculateSum((Vector) table.getCheckedEntities());
		dispose();
	}

	public static Object getGUIBuilderInstance() {
		return new Kolicina(false);
	}

	public Kolicina(Boolean initGUI) {
	}
}
