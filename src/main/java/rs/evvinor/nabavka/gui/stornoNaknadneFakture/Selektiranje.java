/*
 * Collects the amount to reverse for the Kalkulacijazapisnik selected in the session's
 * "tableStorno" table. The PzDialog constructor reads that table and its selected entity, builds a
 * one-field form and focuses the amount field. Pressing OK checks the amount against the invoiced
 * amount, stores it as stornirano on the entity and pushes the change back into the table row. The
 * insert and update hooks inherited from PzDialogInsert are empty, so the value is written in
 * actionPerformed.
 */
package rs.evvinor.nabavka.gui.stornoNaknadneFakture;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.Dodavanje;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;

public class Selektiranje extends PzDialogInsert {
	private static final long serialVersionUID = -3362895422040638148L;
	private PzPanel panel;
	private PzDoubleField stornoIznos;
	private PzButton btnOK;
	private JPanel pnlButtons;
	private Kalkulacijazapisnik kalkZap;
	private JLabel jLabel2;
	private PzTable tableStorno;

	/**
	 * Opens a Dodavanje dialog in a new frame on the Swing event thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst = new Dodavanje(frame);
				inst.setVisible(true);

			}
		});
	}

	/**
	 * Builds the layout only; this constructor reads neither the table nor the entity from the
	 * session.
	 */
	public Selektiranje(JFrame frame) {
		super(frame);
		initGUI();
	}

	public Selektiranje(PzDialog dialog) {
		super(dialog);
		tableStorno = (PzTable) getSession().getParameter("tableStorno");
		kalkZap = (Kalkulacijazapisnik) ((PzTable) getSession().getParameter("tableStorno")).getSelectedEntity();
		initGUI();
		setFirstComponentInFocus(stornoIznos);
	}

	protected void initGUI() {
		try {
			this.setTitle("Storno iznos");
			{
				panel = new PzPanel();
				panel.setTransferFocusOnEnter(true);
				GridBagLayout panelLayout = new GridBagLayout();
				getContentPane().add(panel, BorderLayout.CENTER);
				panel.setPreferredSize(new java.awt.Dimension(344, 59));
				// One row and three columns. The 17-pixel middle column is an empty gap between
				// the label in column 0 and the field in column 2. A gridy of -1 below is
				// GridBagConstraints.RELATIVE.
				panelLayout.rowWeights = new double[] { 0.0 };
				panelLayout.rowHeights = new int[] { 29 };
				panelLayout.columnWeights = new double[] { 0.0, 0.0, 0.0 };
				panelLayout.columnWidths = new int[] { 117, 17, 128 };
				panel.setLayout(panelLayout);
				{
					jLabel2 = new JLabel();
					panel.add(jLabel2,
							new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
									new Insets(0, 0, 0, 5), 0, 0));
					jLabel2.setText("Iznos za storniranje");
					jLabel2.setFont(new java.awt.Font("Segoe UI", java.awt.Font.PLAIN, 12));
				}
				{
					stornoIznos = new PzDoubleField();
					panel.add(stornoIznos, new GridBagConstraints(2, -1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					stornoIznos.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
					stornoIznos.setSize(80, 24);
				}
			} // end panel
			// ButtonBar
			pnlButtons = new JPanel();
			getContentPane().add(pnlButtons, BorderLayout.SOUTH);
			// pnlButtons keeps JPanel's default FlowLayout, so the button's preferred size sets
			// its size and the layout replaces the position given by setBounds below.
			pnlButtons.setPreferredSize(new java.awt.Dimension(342, 48));
			{
				btnOK = new PzButton();
				pnlButtons.add(btnOK);
				btnOK.setText("OK");
				btnOK.setBounds(48, 9, 133, 30);
				btnOK.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
				btnOK.setIcon(new ImageIcon(
						getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
				// actionPerformed matches this command without regard to case.
				btnOK.setActionCommand("insert");
				btnOK.setPreferredSize(new java.awt.Dimension(133, 31));
				btnOK.addActionListener(this);
			}
			// end ButtonBar
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (actionCommand.equalsIgnoreCase("insert")) {
			// compareTo returns 1 only when the entered amount is larger. With 100 invoiced,
			// entering 120 shows the error and keeps the dialog open, while 100 or 80 is accepted.
			if (stornoIznos.getBigDecimal().compareTo(kalkZap.getFakturisano()) == 1) {
				PzSwingUtility.showErrorMessage(this, "Iznos za storniranje ne može biti veći od fakturisanog iznosa.");
				setFirstComponentInFocus(stornoIznos);
				return;
			}
			kalkZap.setStornirano(stornoIznos.getBigDecimal());
			// Writes the edited entity back into the selected row of the table it was taken from.
			tableStorno.updateSelectedEntity(kalkZap, false);
			dispose();
		}
		dispose();
	}

	public static Object getGUIBuilderInstance() {
		return new Selektiranje(false);
	}

	public Selektiranje(Boolean initGUI) {
	}

	/**
	 * The following overrides do nothing; the entered amount is saved in actionPerformed instead.
	 */
	@Override
	public void setEntity(PzEntity entity, Component newValueComponent) {
	}

	@Override
	protected void onInsert() {
	}

	@Override
	protected void onUpdate() {
	}

	@Override
	protected void setHeaderOnInsert() {
	}

	@Override
	protected void setHeaderOnUpdate() {
	}

}
