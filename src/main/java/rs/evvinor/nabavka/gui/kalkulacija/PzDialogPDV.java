/*
 * Lists the VAT lines of a calculation and lets the user add, edit or remove them. The calculation
 * and a storno flag come from the session, and the table is bound to the calculation's own
 * VAT-line list, so table changes change the calculation. Adding and editing go through the
 * Dodavanje dialog via session parameters, and after every toolbar action the parent calculation
 * dialog recomputes VAT and its item table group is locked or unlocked.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.nabavka.gui.kalkulacija.pdv.Dodavanje;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;

/**
 * PDV sa fakture dobavljaca: stavke PDV-a kalkulacije iz sesije ("kalkulacija", "storno"), dodavanje,
 * izmena i brisanje; posle svake promene kalkulacija preracunava PDV i otkljucava ili zakljucava stavke.
 */
public class PzDialogPDV extends PzDialog {
	private static final long serialVersionUID = 1L;
	private JPanel jPanel1;
	private JScrollPane scp;
	private JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnBrisanje;
	private PzTable table;
	private Kalkulacija kalkulacija;
	/**
	 * True only when the session holds Boolean.TRUE under "storno"; it is passed on to Dodavanje
	 * and shapes how deletions are done.
	 */
	private boolean storno;
	/**
	 * The parent must be a PzDialogKalkulacija; any other dialog type fails this cast.
	 */
	private PzDialogKalkulacija dlgKalkulacija;

	public PzDialogPDV(PzDialog parent) {
		super(parent);
		dlgKalkulacija = (PzDialogKalkulacija) parent;
		kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
		// Boolean.TRUE.equals makes a missing or null session entry count as false.
		storno = Boolean.TRUE.equals(getSession().getParameter("storno"));
		// Creates the list before the table is built, so the table and the calculation share one
		// Vector instead of the table working on null.
		if (kalkulacija.getTaksakalkulacijas() == null) {
			kalkulacija.setTaksakalkulacijas(new Vector<Taksakalkulacija>());
		}
		initGUI();
	}

	private void initGUI() {
		try {
			setTitle("PDV");

			jPanel1 = new JPanel();
			GridBagLayout jPanel1Layout = new GridBagLayout();
			jPanel1Layout.rowWeights = new double[] {0.1};
			jPanel1Layout.rowHeights = new int[] {7};
			jPanel1Layout.columnWeights = new double[] {0.1};
			jPanel1Layout.columnWidths = new int[] {7};
			jPanel1.setLayout(jPanel1Layout);
			getContentPane().add(jPanel1, BorderLayout.CENTER);

			scp = new JScrollPane();
			jPanel1.add(scp, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
			scp.setBackground(new Color(211, 242, 210));

			// The table is given the calculation's list itself, which is why additions and
			// removals reach the calculation.
			table = new PzTable(kalkulacija.getTaksakalkulacijas(), Taksakalkulacija.class);
			scp.setViewportView(table);

			toolbar = new JToolBar();
			getContentPane().add(toolbar, BorderLayout.NORTH);
			FlowLayout toolbarLayout = new FlowLayout();
			toolbar.setLayout(toolbarLayout);
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			toolbarLayout.setHgap(10);

			icnDodavanje = new PzToolBarIcon();
			toolbar.add(icnDodavanje);
			icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_add.png")));
			icnDodavanje.setText("Dodavanje|(INS)");
			icnDodavanje.setActionCommand("Dodavanje");
			icnDodavanje.addActionListener(this);
			icnDodavanje.setShortcut("INSERT");

			icnIzmena = new PzToolBarIcon();
			toolbar.add(icnIzmena);
			icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_edit.png")));
			icnIzmena.setText("Izmena|(F3)");
			icnIzmena.setActionCommand("Izmena");
			icnIzmena.addActionListener(this);
			icnIzmena.setShortcut("F3");

			icnBrisanje = new PzToolBarIcon();
			toolbar.add(icnBrisanje);
			icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_delete.png")));
			icnBrisanje.setText("Brisanje|(DEL)");
			icnBrisanje.setActionCommand("Brisanje");
			icnBrisanje.addActionListener(this);
			icnBrisanje.setShortcut("DELETE");

			setSize(600, 400);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = ((PzToolBarIcon) e.getSource()).getActionCommand();
		if (actionCommand.equals("Brisanje")) {
			// Delete without a selected row returns before the recalculation below.
			if (table.getSelectedEntity() == null) return;
			// The second argument is the negated storno flag, so a storno calculation removes the
			// line with that flag off.
			table.removeSelectedEntity(true, !storno);
		} else {
			// Every command other than Brisanje, that is Dodavanje or Izmena, uses the same
			// Dodavanje dialog; "update" tells it which mode to use.
			boolean izmena = actionCommand.equals("Izmena");
			// Editing needs a selected line; adding does not.
			if (izmena && table.getSelectedEntity() == null) return;
			// All four keys are written on every call, so an "update" value left from an earlier
			// edit cannot leak into an add.
			getSession().putParameter("table", table);
			getSession().putParameter("update", izmena);
			getSession().putParameter("storno", storno);
			getSession().putParameter("kalkulacija", kalkulacija);
			showDialog(Dodavanje.class);
		}
		// Runs after each action that gets this far, including an add that the user cancels.
		osveziKalkulaciju();
	}

	private void osveziKalkulaciju() {
		// VAT is recomputed first so the parent's totals reflect the changed list before the lock
		// decision.
		dlgKalkulacija.calculatePDV();
		// Items are locked only when all four hold: no VAT lines, VAT mode "SA_PRAVOM", the
		// invoice calculation subtype, and a unit whose gTip is not "V". For example, an invoice
		// calculation with the right to deduct and an empty VAT list stays locked until a line is
		// added, and deleting the last line locks it again.
		boolean bezPdv = table.getDataSize() == 0 && "SA_PRAVOM".equals(kalkulacija.getPdv())
				&& TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA.equals(kalkulacija.getPodTip())
				&& !"V".equals(kalkulacija.getRadnajedinica().getgTip());
		if (bezPdv) {
			dlgKalkulacija.getTableGroup().disableAll();
		} else {
			// Any other combination unlocks the parent's item table group.
			dlgKalkulacija.getTableGroup().enableAll();
		}
	}
}
