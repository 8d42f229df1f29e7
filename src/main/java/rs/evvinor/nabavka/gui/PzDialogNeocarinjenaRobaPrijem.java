/*
 * Lists customs documents (CarinaDokument) that are not yet archived as receipts in preparation,
 * and lets the user add, open or delete them. shouldBeShown loads the table from the database,
 * selects the first row and updates the count. After that, the toolbar actions and the table's
 * Enter key open IzradaPrijemnice, passing an update flag and the table itself through the session
 * parameters "update" and "tabela". After each add, open or delete, refresh posts the new row
 * count to the status bar.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.nabavka.PzExtensionLoader;
import rs.evvinor.nabavka.gui.neocarinjenaRoba.IzradaPrijemnice;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class PzDialogNeocarinjenaRobaPrijem extends PzDialog {
	private PzPanel mainPanel;
	private JToolBar toolbar;
	private PzToolBarIcon icnDodavanje;
	private PzToolBarIcon icnUlaz;
	private PzToolBarIcon icnBrisi;
	private PzTable tblPrijemnice;
	private JScrollPane scrollPane;
	private PzStatusBar statusBar;
	/**
	 * These are the status bar labels: a fixed caption here, and brDok, which refresh fills with
	 * the table's row count.
	 */
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();

	public PzDialogNeocarinjenaRobaPrijem(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	private void initGUI() {
		try {
			// The title is built once, with the full name of the user who is logged in when the
			// dialog is created.
			setTitle("Prijemnice u pripremi za korisnika "+PzExtensionLoader.getLoggedUser().getFullName());
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Row 0 is fixed at 104 pixels for the toolbar. Rows 1 to 3 share the remaining
				// height, and the scroll pane spans all three of them.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {104, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				mainPanel.setLayout(mainPanelLayout);
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbar.setLayout(toolbarLayout);
					toolbar.setOpaque(false);
					{
						icnDodavanje = new PzToolBarIcon();
						toolbar.add(icnDodavanje);
						icnDodavanje.setText("Dodavanje novog|dokumenta|(INSERT)");
						icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_add.png")));
						icnDodavanje.setActionCommand("dodaj");
						icnDodavanje.addActionListener(this);
						icnDodavanje.setShortcut("INSERT");
					}
					{
						icnUlaz = new PzToolBarIcon();
						toolbar.add(icnUlaz);
						icnUlaz.setText("Ulazu u |dokument|(ENTER)");
						icnUlaz.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_into.png")));
						icnUlaz.setActionCommand("ulaz");
						icnUlaz.addActionListener(this);
						icnUlaz.setShortcut("ENTER");
					}
					{
						icnBrisi = new PzToolBarIcon();
						toolbar.add(icnBrisi);
						icnBrisi.setText("Brisanje|dokumente|(DELETE)");
						icnBrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_delete.png")));
						icnBrisi.setActionCommand("brisi");
						icnBrisi.addActionListener(this);
						icnBrisi.setShortcut("Delete");
					}
				}
				{
					scrollPane = new JScrollPane();
					mainPanel.add(scrollPane, new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
					{
						tblPrijemnice = new PzTable();
						scrollPane.setViewportView(tblPrijemnice);
						// The filter defines the four visible columns, and getValues must return
						// its values in the same order as getColumnNames.
						tblPrijemnice.setFilter(new PzEntityFilter() {
							@Override
							public Object[] getValues(PzEntity entity) {
								CarinaDokument dok = (CarinaDokument)entity;
								return new Object[]{dok.getOznDokumenta(),dok.getDatum(),dok.getKomitent().getSfrKomitent(),dok.getKurs()};
							}
							@Override
							public String[] getColumnNames() {
								return new String[]{"Oznaka dokumenta","Datum","Sifra komitenta","Kurs"};
							}
						});
						// Enter on the table opens the selected document with update true, and
						// does nothing when no row is selected (getSelectedRow returns -1).
						tblPrijemnice.setEnterAction(new AbstractAction(){
							@Override
							public void actionPerformed(ActionEvent e) {
								if (tblPrijemnice.getSelectedRow()==-1)
									return;
								// Both parameters are stored before showDialog so IzradaPrijemnice
								// can read them. update is true here and false in the dodaj
								// branch.
								getSession().putParameter("update", true);
								getSession().putParameter("tabela", tblPrijemnice);
								showDialog(IzradaPrijemnice.class);
							}});
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj prijemnica");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			// pack computes preferred sizes first. Then the fixed 930x755 size and the same
			// minimum keep the window from shrinking below that.
			this.pack();
			this.setSize(930, 755);
			this.setMinimumSize(new Dimension(930, 755));
		} catch (Exception e) {
			 // Build errors go to the shared handler, with this dialog as parent.
			 PzMysqlExceptionHandler.handle(this, e);
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each toolbar icon has this dialog as its listener, and the source is cast to PzButton to
		// read the command.
		PzButton button  = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		try{
		if (actionCommand.equals("dodaj")){
			getSession().putParameter("update", false);
			getSession().putParameter("tabela", tblPrijemnice);
			// The session values are set before showDialog, and refresh follows it so the count is
			// updated after the inner dialog call returns.
			showDialog(IzradaPrijemnice.class);
			refresh();
			return;
		}
		if (actionCommand.equals("ulaz")){
			// ulaz and brisi return at once on an empty table. Unlike the Enter action, they check
			// the row count, not the selection.
			if (tblPrijemnice.getRowCount()==0)
				return;
			getSession().putParameter("update", true);
			getSession().putParameter("tabela", tblPrijemnice);
			showDialog(IzradaPrijemnice.class);
			refresh();
			return;
		}
		if (actionCommand.equals("brisi")){
			if (tblPrijemnice.getRowCount()==0)
				return;
			// Removes the selected row through the table, then refresh posts the new count.
			tblPrijemnice.removeSelectedEntity(true, true);
			refresh();
			return;
		}
		}catch (Exception ex) {
			PzMysqlExceptionHandler.handle(this, ex);
		}
	}
	/**
	 * Enables the panel gradient, reloads the table each time it is called and always returns
	 * true.
	 */
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		initializeTable();
		return true;
	}
	public void initializeTable(){
		EntityManager em = PzEntityManager.getEm();
        try {
            // Only rows with arhiviran = 0 are listed.
            Query q = em.createQuery("Select c From CarinaDokument c where c.arhiviran = 0");
            List<CarinaDokument> data = q.getResultList();
            tblPrijemnice.setData(data, CarinaDokument.class);
        } finally {
            // getResultList has already loaded the rows, so the manager is closed after the
            // table receives them, or after a failure.
            em.close();
        }
        // Focus and first-row selection let Enter and Delete act at once. The selection is skipped
        // for an empty list, where row 0 does not exist.
        tblPrijemnice.requestFocusInWindow();
        if (tblPrijemnice.getDataSize() > 0)
        	tblPrijemnice.setRowSelectionInterval(0, 0);
        refresh();
	}
	/**
	 * Queues the label update on the Swing event thread, so it runs after events already pending.
	 * With 3 rows the label reads 3.
	 */
	private void refresh(){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				brDok.setText(String.valueOf(tblPrijemnice.getRowCount()));
				}});
	}
}
