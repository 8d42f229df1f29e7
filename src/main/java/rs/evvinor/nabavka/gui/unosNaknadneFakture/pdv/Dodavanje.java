/*
 * Lets the user add or edit one VAT row of a calculation, made of a tariff group, a taxable base
 * and a VAT amount, entered in a small grid form. The context comes from session parameters read
 * by the dialog-based constructor: the calculation whose document id is half of each row's key,
 * the table holding the existing rows, and a storno flag. onInsert or onUpdate sets the confirm
 * button's action command, and actionPerformed dispatches on that command. Insert builds a new
 * Taksakalkulacija and adds it to the table unless its tariff group is already there; update
 * writes the edited amounts back into the selected row. The chosen tariff group is kept in tgr,
 * which setEntity or onUpdate sets, and it drives both the insert check and the VAT calculation on
 * Enter in the base field.
 */
package rs.evvinor.nabavka.gui.unosNaknadneFakture.pdv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class Dodavanje extends PzDialogInsert {
	private static final long serialVersionUID = -3362895422040638148L;
	private PzPanel panel;
	private PzDoubleField pdv;
	private PzButton btnOK;
	private JPanel pnlButtons;
	private PzDoubleField osnovica;
	private PzTextField tarifa;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanelHeader header;
	private PzFieldIndikator indPdv;
	private PzFieldIndikator indOsnovica;
	private PzFieldIndikator indTgr;
	/**
	 * Read-only display of the chosen group's rate followed by a percent sign, filled by
	 * setEntity.
	 */
	private JTextField stopa;
	/**
	 * Chosen tariff group. It stays null until setEntity receives one or onUpdate copies it from
	 * the selected row, and insert refuses to go on while it is null.
	 */
	private Tarifnagrupa tgr;
	private Boolean izmena;
	private Kalkulacija zapisnik;
	private PzTable table;
	/**
	 * Unboxed in the update branch, so the session must supply it before an update is confirmed.
	 */
	private Boolean storno;

	/**
	 * Main method to display this dialog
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
	 * Builds the form at once. With this constructor the session-derived fields stay null.
	 */
	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}

	/**
	 * Reads the calculation, the update flag, the target table and the storno flag from the
	 * session. actionPerformed dereferences zapisnik and table, so both must be set before insert
	 * or update is confirmed. Unlike the frame constructor, it does not call initGUI itself.
	 */
	public Dodavanje(PzDialog dialog) {
		super(dialog);
		zapisnik = (Kalkulacija) getSession().getParameter("zapisnik");
		izmena = (Boolean) getSession().getParameter("update");
		table = (PzTable) getSession().getParameter("table");
		storno = (Boolean) getSession().getParameter("storno");
	}

	protected void initGUI() {
		try {
			setResizable(false);
			this.setPreferredSize(new java.awt.Dimension(398, 311));
			
			{
				header = new PzPanelHeader();
				header.setIcon(getHeaderIcon());
				header.setTitle(getHeaderTitle());
				getContentPane().add(header, BorderLayout.NORTH);
				header.setPreferredSize(new java.awt.Dimension(501, 59));
			}
			{
				pnlButtons = new JPanel();
				getContentPane().add(pnlButtons, BorderLayout.SOUTH);
				pnlButtons.setPreferredSize(new java.awt.Dimension(501, 54));
				{
					btnOK = new PzButton();
					pnlButtons.add(btnOK);
					btnOK.setText("Potvrdi");
					btnOK.setBounds(195, 12, 133, 30);
					btnOK.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
					btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
							"rs/evvinor/nabavka/resource/img/check.png")));
					btnOK.setPreferredSize(new java.awt.Dimension(140, 31));
					btnOK.addActionListener(this);

				}
			}
			{
				panel = new PzPanel();
				getContentPane().add(panel, BorderLayout.CENTER);
				panel.setTransferFocusOnEnter(true);
				GridBagLayout panelLayout = new GridBagLayout();
				panel.setPreferredSize(new java.awt.Dimension(394, 338));
				panelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0 };
				panelLayout.rowHeights = new int[] { 28, 28, 28 };
				panelLayout.columnWeights = new double[] { 0.1, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0, 0.0,
						0.0, 0.1 };
				// Columns 4 to 8 hold the labels, the fields, the tariff indicator, the rate
				// display and the other two indicators. The weighted columns 0, 3 and 9 absorb any
				// extra width.
				panelLayout.columnWidths = new int[] { 20, 74, -6, 20, 70, 86, 29, 45, 124, 7 };
				panel.setLayout(panelLayout);
				{
					jLabel1 = new JLabel();
					panel.add(jLabel1, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
							0, 0));
					jLabel1.setText("Tarifa");
					jLabel1.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
				}

				{
					jLabel2 = new JLabel();
					panel.add(jLabel2, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
							0, 0));
					jLabel2.setText("Osnovica");
					jLabel2.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));

				}
				{
					jLabel3 = new JLabel();
					panel.add(jLabel3, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0,
							GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
							0, 0));
					jLabel3.setText("PDV");
					jLabel3.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));

				}
				{
					tarifa = new PzTextField();
					panel.add(tarifa, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					tarifa.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
					tarifa.setToUpperCase(true);
					tarifa.setVerifyInput(true);
					tarifa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true, null);
					tarifa.setMaxLength(5);
				}
				{
					osnovica = new PzDoubleField();
					// Spans columns 5 to 7, so its indicator goes in column 8. The one-column
					// tariff field leaves column 6 for its indicator and column 7 for the rate.
					panel.add(osnovica, new GridBagConstraints(5, 1, 3, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					osnovica.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
					osnovica.setVerifyInput(true);
					osnovica.setName("osnovica");
					osnovica.addKeyListener(new KeyAdapter() {
						public void keyPressed(KeyEvent evt) {
							osnovicaKeyPressed(evt);
						}
					});
					osnovica.setVerifyInput(true);
				}
				{
					pdv = new PzDoubleField();
					panel.add(pdv, new GridBagConstraints(5, 2, 3, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0,
									0), 0, 0));
					pdv.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
					pdv.setName("iznos");
					pdv.setVerifyInput(true);
				}
				{
					stopa = new JTextField();
					panel.add(stopa, new GridBagConstraints(7, 0, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0,
									0), 0, 0));
					stopa.setEditable(false);
					// Not focusable, so the Enter-driven focus transfer of the panel passes over
					// it.
					stopa.setFocusable(false);
					stopa.setForeground(new java.awt.Color(0, 128, 0));
				}
				indTgr = new PzFieldIndikator();
				panel.add(indTgr, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE,
						new Insets(0, 5, 0, 0), 0, 0));
				indOsnovica = new PzFieldIndikator();
				panel.add(indOsnovica, new GridBagConstraints(8, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0),
						0, 0));
				indPdv = new PzFieldIndikator();
				panel.add(indPdv, new GridBagConstraints(8, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0),
						0, 0));
				// Attached only after all three indicators exist, pairing each field with the
				// indicator in its own row.
				tarifa.setStateIndikator(indTgr);
				osnovica.setStateIndikator(indOsnovica);
				pdv.setStateIndikator(indPdv);
			}
			pack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		// Cancel is matched case-insensitively, and the shared dispose at the end also runs after
		// it.
		if (actionCommand.equalsIgnoreCase("odustajanje")) {
			this.dispose();
		} else if (actionCommand.equals("insert")) {
			if (tgr == null) {
				PzSwingUtility.showErrorMessage(this, "Morate izabrati tarifnu grupu.");
				setFirstComponentInFocus(tarifa);
				return;
			}
			// The key joins the calculation's document id with the group code, so one calculation
			// can hold each group at most once.
			TaksakalkulacijaPK id = new TaksakalkulacijaPK(zapisnik.getIdDok(), tgr.getOznTarGr());

			Taksakalkulacija pdvZapisnik = new Taksakalkulacija();
			pdvZapisnik.setId(id);
			pdvZapisnik.setTarifnagrupa(tgr);
			pdvZapisnik.setIznos(pdv.getBigDecimal());
			pdvZapisnik.setOsnovica(osnovica.getBigDecimal());
			// The row's kind is copied from the kind of its tariff group.
			pdvZapisnik.setVrsta(tgr.getVrstatg().getOznVrstaTG());
			
			// Checks every existing row against the new group code. On a match it shows an error,
			// puts focus back on the tariff field and returns, so the dialog stays open. A table
			// holding only other groups passes through the loop unchanged.
			for (int i = 0; i < table.getRowCount(); i++) {
				Taksakalkulacija tod = (Taksakalkulacija) table.getEntity(i);
				if (tod.getTarifnagrupa().getOznTarGr().equals(pdvZapisnik.getTarifnagrupa().getOznTarGr())) {
					PzSwingUtility.showErrorMessage(this, "Već ste uneli PDV sa ovom tarifnom grupom.");
					setFirstComponentInFocus(tarifa);
					return;
				}
			}

			// Reached only when no existing row used this group.
			table.insert(pdvZapisnik, true);
		} else if (actionCommand.equals("update")) {
			// Edits the selected row in place. Its key and group are left as they are, which is
			// why onUpdate disables the tariff field.
			Taksakalkulacija pdvZapisnik = (Taksakalkulacija) table.getSelectedEntity();
			pdvZapisnik.setIznos(pdv.getBigDecimal());
			pdvZapisnik.setOsnovica(osnovica.getBigDecimal());
			// The second argument is the inverse of storno: true for an ordinary calculation and
			// false in storno mode.
			if (storno) {
				table.updateSelectedEntity(pdvZapisnik, false);
			} else {
				table.updateSelectedEntity(pdvZapisnik, true);
			}
		}
		// Both the insert and the update paths close the dialog here. Only the missing tariff
		// group and the duplicate check leave it open.
		this.dispose();
	}
	/**
	 * Returns an instance from the no-op constructor, with no components built and every field
	 * null.
	 */
	public static Object getGUIBuilderInstance() {
		return new Dodavanje(false);
	}

	/**
	 * Constructor used by the GUI builder; performs no initialization.
	 */
	public Dodavanje(Boolean initGUI) {
	}

	/**
	 * Routes the confirm button to the insert branch of actionPerformed.
	 */
	protected void onInsert() {
		btnOK.setActionCommand("insert");
	}

	protected void onUpdate() {
		btnOK.setActionCommand("update");
		// Each value comes from the selected row of the session table, so a row must be selected
		// before this runs.
		tarifa.setVal(((Taksakalkulacija) ((PzTable) getSession().getParameter("table")).getSelectedEntity()).getId().getOznTarGr());
		osnovica.setVal(((Taksakalkulacija) ((PzTable) getSession().getParameter("table")).getSelectedEntity()).getOsnovica());
		pdv.setVal(((Taksakalkulacija) ((PzTable) getSession().getParameter("table")).getSelectedEntity()).getIznos());
		tgr = ((Taksakalkulacija) ((PzTable) getSession().getParameter("table")).getSelectedEntity()).getTarifnagrupa();
		btnOK.setActionCommand("update");
		// The group code is part of the row's key, so it cannot be changed while editing.
		tarifa.setEnabled(false);
		panel.updateAllFieldsState();
	}

	/**
	 * Title and icon used for a new VAT row.
	 */
	protected void setHeaderOnInsert() {
		setHeaderTitle("Unos PDV-a");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource(
				"rs/evvinor/nabavka/resource/img/businessman_new.png")));
	}

	/**
	 * Title and icon used when editing an existing VAT row.
	 */
	protected void setHeaderOnUpdate() {
		setHeaderTitle("Ispravka PDV-a");
		setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource(
				"rs/evvinor/nabavka/resource/img/businessman_edit.png")));
	}

	/**
	 * Casts the received entity to Tarifnagrupa, so any other entity type raises
	 * ClassCastException. A null entity clears tgr and leaves the fields as they were. Otherwise
	 * the group code goes into the tariff field, and the rate followed by a percent sign goes into
	 * the rate display.
	 */
	public void setEntity(PzEntity entity, Component component) {
		tgr = (Tarifnagrupa) entity;
		if (tgr != null) {
			tarifa.setVal(tarifa.getVal().toUpperCase());
			tarifa.setVal(tgr.getOznTarGr());
			stopa.setText(tgr.getStopa() + "%");
		}

	}

	/**
	 * Other keys, or Enter before any group is known, leave the VAT field as typed.
	 */
	private void osnovicaKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER && tgr != null) {
			// The VAT amount is the base times the rate as a percentage, for example 1000 * 20 /
			// 100 = 200. This runs only on Enter in the base field once tgr is known, which
			// setEntity sets when a tariff group is chosen and onUpdate sets when editing.
			pdv.setVal(osnovica.getVal() * tgr.getStopa() / 100.);
		}

	}
}
