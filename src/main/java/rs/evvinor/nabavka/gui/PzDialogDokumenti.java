/*
 * Shows the logged-in user's kalkulacije in preparation, handles delete in place and sends insert
 * and edit on to PzDialogKalkulacija. initGUI builds the toolbar and an empty scroll pane.
 * initTable, called by two of the constructors, loads the table and places it in that pane. Before
 * showDialog, insert and edit store an update flag and the table itself in the session, so the
 * opened dialog can tell the two cases apart. In picker mode, getKalkulacijaUPripremi replaces the
 * Enter action and reads the choice from the static field once the modal dialog closes.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.PZDBF;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.PzExtensionLoader;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Lists the logged-in user's kalkulacije in preparation, with insert, edit and delete. It also
 * serves as a modal picker through getKalkulacijaUPripremi.
 */
public class PzDialogDokumenti extends PzDialog {
	
	/**
	 * Static hand-off from the picker's Enter action to getKalkulacijaUPripremi. It is shared by
	 * all instances and cleared after each read.
	 */
	protected static Kalkulacija selected;
	

	private JToolBar toolbar;
	/** Brisanje dokumenta */
	private PzToolBarIcon icnBrisanje;
	/** Izmena dokumenta */
	private PzToolBarIcon icnIzmena;
	/** Dodavanje dokumenta */
	private PzToolBarIcon icnDodavanje;
	
	
	private JScrollPane scrollPane;
	private PzTable table;
	private PzPanel tablePanel;
	private PzComponentGroup kIcnGroup;
	private PzPanel mainPanel;

	/**
	 * Builds the layout only; table stays null until initTable runs.
	 */
	public PzDialogDokumenti(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * The parameter string is never read; it only selects a constructor that also loads the table.
	 */
	public PzDialogDokumenti(JFrame frame, String parameter) {
		super(frame);
		initGUI();
		initTable();
	}
	
	public PzDialogDokumenti(PzDialog parent) {
		super(parent);
		initGUI();
		initTable();
	}
	
	private void initTable() {
		// Rows come from PZDBF for the logged-in user and the kalkulacija document type taken from
		// TipDokumentConfig.
		table = new PzTable(PZDBF.getDokumenti(PzExtensionLoader.getLoggedUser(), "Kalkulacija", 0, 0, TipDokumentConfig.get().KALKULACIJA), Kalkulacija.class);
		// Enter opens the selected row for editing, the same way F3 does; with no selection it
		// does nothing.
		table.setEnterAction(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(table.getSelectedRow() == -1) return;
				getSession().putParameter("update", true);
				getSession().putParameter("table", table);
				showDialog(PzDialogKalkulacija.class);
				
			}
		});
		setTitle("Kalkulacije u pripremi za korisnika " + PzExtensionLoader.getLoggedUser().getFullName());
		scrollPane.setViewportView(table);
		// The first row is preselected so Enter and F3 work at once; an empty table is left with
		// no selection.
		if(table.getRowCount() >= 1) table.setRowSelectionInterval(0, 0);
		
	}

	private void initGUI() {
		try {
			mainPanel = new PzPanel();
			mainPanel.setLayout(new BorderLayout());
			getContentPane().add(mainPanel);
			
			{
				toolbar = new JToolBar();
				toolbar.setOpaque(false);
				toolbar.setFloatable(false);
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				mainPanel.add(toolbar,BorderLayout.NORTH);
				kIcnGroup = new PzComponentGroup();
				{
					icnDodavanje = new PzToolBarIcon();
					kIcnGroup.add(icnDodavanje);
					toolbar.add(icnDodavanje);
					icnDodavanje.setText("Nova|kalkulacija|(Insert)"); 
					icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/nabavka/resource/img/document_add.png")));
					icnDodavanje.addActionListener(this);
					icnDodavanje.setActionCommand("insert");
					icnDodavanje.setShortcut("insert");
					
					icnIzmena = new PzToolBarIcon();
					kIcnGroup.add(icnIzmena);
					toolbar.add(icnIzmena);
					icnIzmena.setText("Izmena|kalkulacije|(F3)");
					icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/nabavka/resource/img/document_edit.png")));
					icnIzmena.setActionCommand("update");
					icnIzmena.addActionListener(this);
					icnIzmena.setShortcut("f3");
					
					icnBrisanje = new PzToolBarIcon();
					kIcnGroup.add(icnBrisanje);
					toolbar.add(icnBrisanje);
					icnBrisanje.setText("Brisanje|kalkulacije|(Delete)");
					icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader()
							.getResource("rs/evvinor/nabavka/resource/img/document_delete.png")));
					icnBrisanje.addActionListener(this);
					icnBrisanje.setActionCommand("delete");
					icnBrisanje.setShortcut("delete");
				}
			}
			{
				tablePanel = new PzPanel();
				tablePanel.setOpaque(false);
				GridBagLayout tablePanelLayout = new GridBagLayout();
				mainPanel.add(tablePanel,BorderLayout.CENTER);
				tablePanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				tablePanelLayout.rowHeights = new int[] {7, 7, 7, 7};
				tablePanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				tablePanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				tablePanel.setLayout(tablePanelLayout);
				{
					scrollPane = new JScrollPane();
					tablePanel.add(scrollPane,
							new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0,
									GridBagConstraints.CENTER, GridBagConstraints.BOTH,
									new Insets(10, 10, 10, 10), 0, 0));
				}
			}

			// The dialog opens at 1024 by 768 and can shrink to 800 by 600.
			this.setSize(1024, 768);
			this.setMinimumSize(new Dimension(800, 600));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every command except delete ends in showDialog. Insert sends update false; update sends
	 * true, and only when a row is selected.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((PzToolBarIcon) e.getSource())
					.getActionCommand();
			if(actionCommand.equals("delete")){
				
				/*
				 * Provera da li je fizicko pakovanje robe na dokumentu otpoceto
				 * U tom slucaju dokument je nemoguce obrisati
				 */
				
				Kalkulacija k = (Kalkulacija)table.getSelectedEntity();
				// Deletion is refused only when the document has nalogprijem entries and the first
				// one's status is not 0; any other case goes on to the removal below.
				if(k != null && k.getDokument().getNalogprijems() != null && k.getDokument().getNalogprijems().size() > 0 && k.getDokument().getNalogprijems().get(0).getStatus() != 0){
					JOptionPane.showMessageDialog(this, "Ne možete obrisati kalkulaciju jer je pakovanje robe otpočelo!","Obaveštenje",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				
				table.removeSelectedEntity(true,true);
				return;
			}
			boolean izmena = false;
			if(actionCommand.equals("update")){
				if(table.getSelectedEntity() == null) return;
				izmena = true;
			}
			// These two parameters pass the mode and this table to PzDialogKalkulacija through the
			// shared session.
			getSession().putParameter("update", izmena);
			getSession().putParameter("table", table);
			showDialog(PzDialogKalkulacija.class);
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * Selects six scalar columns from this user's kalkulacije that are not archived, not storno
	 * and of the kalkulacija type. It closes the EntityManager before returning the list.
	 */
	private Vector<Kalkulacija> getKalkulacija() {
		EntityManager em = PzEntityManager.getEm();
		Query q = em.createQuery("Select d.komitent.sfrKomitent,d.komitent.naziv, d.rBroj, d.datum, d.iznos, d.radnajedinica.id.oznRj FROM Kalkulacija d WHERE d.userKraj = :user AND d.arhiviran=:arhiviran AND d.storno = :storno AND d.tip=:tip");
		q.setParameter("user", PzExtensionLoader.getLoggedUser()).setParameter("arhiviran", (short)0).setParameter("storno", 0).setParameter("tip", TipDokumentConfig.get().KALKULACIJA);
		@SuppressWarnings("unchecked")
		Vector<Kalkulacija> data = (Vector<Kalkulacija>)q.getResultList();
		em.close();
		return data;
	}
	
	@SuppressWarnings("unused")
	public static Object getGUIBuilderInstance() {
		return new PzDialogDokumenti(false);
	}

	/**
	 * Builds nothing: initGUI and initTable are not called and every field stays null.
	 */
	public PzDialogDokumenti(Boolean initGUI) {}

	
	/**
	 * Returns null at once if shouldBeShown says no, although in this class it always returns
	 * true. Because the dialog is modal, setVisible blocks. The lines after it run only once Enter
	 * has stored the row and disposed the dialog, or once the dialog is closed some other way. The
	 * static field is cleared after reading, so a later call that closes without Enter returns
	 * null instead of an old pick.
	 */
	public static Kalkulacija getKalkulacijaUPripremi(PzDialog parent){
		final PzDialogDokumenti dlg = new PzDialogDokumenti(parent);
		if (!dlg.shouldBeShown())
			return null;
		// This replaces the editing Enter action set in initTable, so in this mode Enter picks the
		// row instead of opening PzDialogKalkulacija.
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				selected = (Kalkulacija)dlg.table.getSelectedEntity();
				dlg.dispose();
			}
		});
		dlg.restoreSize();
		dlg.setModal(true);
		dlg.setVisible(true);
		Kalkulacija res = selected;
		selected = null;
		return res;
	}

	@Override
	public boolean shouldBeShown() {
		// Turns on the gradient and always allows the dialog to be shown.
		mainPanel.setPaintGradient(true);
		return true;
	}

	
}
