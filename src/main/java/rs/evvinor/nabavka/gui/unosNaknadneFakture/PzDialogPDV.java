/*
 * Shows and edits the tax rows (Taksakalkulacija) of the Kalkulacija kept in the session under
 * "zapisnik", working for one of two parent dialogs. The parent's type sets the mode. Under
 * PzDialogUnosNaknadneFakture adding is allowed, and table changes enable or disable the parent's
 * table group. Under PzDialogStornoNaknadneFakture adding is disabled, and each removal makes the
 * parent recalculate its PDV. Add and edit both pass this table and their flags to the
 * pdv.Dodavanje dialog through the session.
 */
package rs.evvinor.nabavka.gui.unosNaknadneFakture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.nabavka.gui.PzDialogStornoNaknadneFakture;
import rs.evvinor.nabavka.gui.PzDialogUnosNaknadneFakture;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTablePropertyListener;

public class PzDialogPDV extends PzDialog {
	private static final long serialVersionUID = -7745443644331406254L;
	private PzToolBarIcon icnDodavanje;
	private JPanel jPanel1;
	private PzToolBarIcon icnIzmena;
	private PzTable table;
	private JScrollPane scp;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanje;
	/**
	 * Record whose tax rows fill the table; only the dialog constructor sets it, from the session
	 * key "zapisnik".
	 */
	private Kalkulacija zapisnik;
	private PzDialogUnosNaknadneFakture nakFaktura;
	private PzDialogStornoNaknadneFakture stornoNakFakture;
	/**
	 * True when opened from the storno dialog; with the dialog constructor exactly one of
	 * nakFaktura and stornoNakFakture is set, matching this flag.
	 */
	private boolean storno;

	/**
	 * Standalone launch with a bare frame; that constructor does not read "zapisnik" from the
	 * session.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogPDV inst = new PzDialogPDV(frame);
				inst.setVisible(true);
			}
		});
	}

	public PzDialogPDV(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogPDV(PzDialog dialog) {
		super(dialog);
		// Must be read before initGUI, which builds the table from this record's tax rows.
		zapisnik = (Kalkulacija) getSession().getParameter("zapisnik");
		initGUI();
		// storno is set after initGUI has registered the table listener, which works because the
		// listener reads the flag only when a row is added or removed.
		if (dialog instanceof PzDialogUnosNaknadneFakture) {
			nakFaktura = (PzDialogUnosNaknadneFakture) dialog;
			storno = false;
		} else {
			stornoNakFakture = (PzDialogStornoNaknadneFakture) dialog;
			icnDodavanje.setEnabled(false);
			storno = true;
		}
	}

	private void initGUI() {
		try {
			setTitle("PDV");

			jPanel1 = new JPanel();
			GridBagLayout jPanel1Layout = new GridBagLayout();
			// Four equal-weight rows and columns; the scroll pane spans all of them, so it fills
			// the panel minus its 10-pixel insets.
			jPanel1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			jPanel1Layout.rowHeights = new int[] {7, 7, 7, 7};
			jPanel1Layout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			jPanel1Layout.columnWidths = new int[] {7, 7, 7, 7};
			jPanel1.setLayout(jPanel1Layout);
			getContentPane().add(jPanel1, BorderLayout.CENTER);
			jPanel1.setPreferredSize(new java.awt.Dimension(592, 272));
			
			scp = new JScrollPane();	
			jPanel1.add(scp, new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
			scp.setBackground(new Color(211,242,210));
			
			table = new PzTable(zapisnik.getTaksakalkulacijas(), Taksakalkulacija.class);
			scp.setViewportView(table);
			// Keeps the parent dialog in step with the table contents.
			table.setPropertyListener(new PzTablePropertyListener() {				
				@Override
				public void entityRemoved(PzEntity entity) {
					// In normal mode only removing the last row disables the parent's table group;
					// in storno mode every removal makes the parent recompute PDV, whatever the
					// row count.
					if(table.getRowCount() == 0 && !storno) nakFaktura.getTableGroup().disableAll();
					if(storno) stornoNakFakture.calculatePDV();
				}
				
				@Override
				public void entityAdded(PzEntity entity) {
					// In normal mode every added row re-enables the parent's table group.
					if(!storno) nakFaktura.getTableGroup().enableAll();					
				}
			});
			setSize(933, 603);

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
			icnBrisanje.setText("Brisanje| (DEL)");
			icnBrisanje.setActionCommand("brisanje");
			icnBrisanje.addActionListener(this);
			icnBrisanje.setShortcut("DELETE");
			// Replaces the 933x603 size set earlier, so the dialog opens at 600x400, centered on
			// the screen.
			this.setSize(600, 400);			
			this.setLocationRelativeTo(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent arg0) {
		boolean izmena = false;
		PzToolBarIcon icon = (PzToolBarIcon)arg0.getSource();
		String actionCommand = icon.getActionCommand();
		// The delete icon's command is "brisanje"; the case-insensitive compare is what matches
		// it.
		if ( actionCommand.equalsIgnoreCase("Brisanje")) {
			if (table.getSelectedEntity() == null) return;
			// Storno and normal deletion differ only in the second flag.
			if(storno) table.removeSelectedEntity(true, false);
			else table.removeSelectedEntity(true, true);				
		} else if ( actionCommand.equalsIgnoreCase("Izmena")) {
			if (table.getSelectedEntity() == null) return;
			// Edit passes update=true and the storno flag; the add branch below passes
			// update=false and leaves "storno" as it already is in the session.
			izmena = true;
			getSession().putParameter("table", table);			
			getSession().putParameter("update", izmena);
			getSession().putParameter("storno", storno);
			// Stores again the same value already held under "zapisnik".
			getSession().putParameter("zapisnik", getSession().getParameter("zapisnik"));
			showDialog(rs.evvinor.nabavka.gui.unosNaknadneFakture.pdv.Dodavanje.class);
		} else {
			getSession().putParameter("zapisnik", getSession().getParameter("zapisnik"));
			getSession().putParameter("table", table);		
			getSession().putParameter("update", izmena);			
			showDialog(rs.evvinor.nabavka.gui.unosNaknadneFakture.pdv.Dodavanje.class);
		}		
	}

	/**
	 * Returns an instance from the Boolean constructor, which builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogPDV(false);
	}

	// GUI builder constructor; builds no components
	public PzDialogPDV(Boolean initGUI) {
	}
}
