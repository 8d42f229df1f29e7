/*
 * Lets the user pick one supplier calculation for a work unit and hands its document mark back to
 * the dialog that opened it. The constructor reads the supplier code and work unit from the
 * session, then builds a toolbar and a table. The table is filled by a JPQL query for calculations
 * that are archived, not cancelled, and whose document is not yet posted. Pressing Enter on a row
 * passes that row's document mark to the parent PzDialogVratiKalkulacijuUPripremu and closes this
 * dialog. The F2 button instead shows a report for the selected row and leaves the dialog open.
 */
package rs.evvinor.nabavka.gui.korekcije;

import java.awt.BorderLayout;
import java.awt.Color;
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
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.nabavka.gui.PzDialogVratiKalkulacijuUPripremu;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

public class UzmiDokument extends PzDialog {

	private static final long serialVersionUID = 5284942039737355206L;

	private JToolBar toolbar;
	private PzToolBarIcon btnSlikaDokumenta;
	private PzToolBarIcon btnNeplacene;

	private PzPanel plGlavni;

	private PzTable tblTabela;
	private JScrollPane scTabela;
	private PzPanel plTabela;
	private JPanel jPanel1;
	private String tipDokumenta;
	private Radnajedinica radnaJedinica;
	private Kalkulacija selektovanaKalkulacija;
	private String tableID = "";
	private String komitent;
	private boolean vracanjeFakture = false;

	public UzmiDokument(PzDialog owner) {
		super(owner);
		// The session must hold "sifraDobavljaca" and "radnajedinica" before construction. If the
		// work unit is null, initGUI throws where it prints it and the whole table setup is skipped.
		komitent = (String)getSession().getParameter("sifraDobavljaca");
		radnaJedinica= (Radnajedinica)getSession().getParameter("radnajedinica");
		initGUI();
	}

	private void initGUI() {
		try {
		

				plGlavni = new PzPanel();
				GridBagLayout plGlavniLayout = new GridBagLayout();
				// Row 0 keeps a fixed 84-pixel height for the toolbar, and row 1 has the only
				// weight, so the table grows with the dialog.
				plGlavniLayout.rowWeights = new double[] { 0.0, 0.1 };
				plGlavniLayout.rowHeights = new int[] { 84, 7 };
				plGlavniLayout.columnWeights = new double[] { 0.1 };
				plGlavniLayout.columnWidths = new int[] { 7 };
				plGlavni.setLayout(plGlavniLayout);
				getContentPane().add(plGlavni, BorderLayout.CENTER);

				toolbar = new JToolBar();
				plGlavni.add(toolbar, new GridBagConstraints(0, 0, 1, 1, 0.0,
						0.0, GridBagConstraints.NORTH,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);

				btnSlikaDokumenta = new PzToolBarIcon();
				toolbar.add(btnSlikaDokumenta);
				btnSlikaDokumenta.setText("Slika|dokumenta|(F2)");
				btnSlikaDokumenta
						.setIcon(new ImageIcon(
								getClass()
										.getClassLoader()
										.getResource(
												"rs/evvinor/nabavka/resource/img/presentation.png")));
				btnSlikaDokumenta.setActionCommand("slika");
				btnSlikaDokumenta.addActionListener(this);
				btnSlikaDokumenta.setShortcut("F2");
				
				btnNeplacene = new PzToolBarIcon();
				toolbar.add(btnNeplacene);
				btnNeplacene.setText("Samo|neplacene|(F4)");
				btnNeplacene
						.setIcon(new ImageIcon(
								getClass()
										.getClassLoader()
										.getResource(
												"rs/evvinor/nabavka/resource/img/presentation.png")));
				// The button is hidden, and actionPerformed handles only "slika", so this command
				// currently triggers nothing.
				btnNeplacene.setActionCommand("neplacene");
				btnNeplacene.addActionListener(this);
				btnNeplacene.setShortcut("F4");
				btnNeplacene.setVisible(false);

				/**
				 * tabela dokumenata za izbor
				 */
				jPanel1 = new JPanel();
				plGlavni.add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 0.0,
						0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

				BorderLayout jPanel1Layout = new BorderLayout();

				jPanel1.setLayout(jPanel1Layout);
				plTabela = new PzPanel();
				BorderLayout plTabelaLayout = new BorderLayout();
				jPanel1.add(plTabela, BorderLayout.CENTER);
				plTabela.setLayout(plTabelaLayout);

				scTabela = new JScrollPane();
				plTabela.add(scTabela, BorderLayout.CENTER);
				scTabela.setBackground(new Color(211, 242, 210));

				tblTabela = new PzTable();
				tblTabela.setFilter(new PzEntityFilter() {
					
					// The values must stay in the same order as the names from getColumnNames,
					// because they are matched column by column.
					public Object[] getValues(PzEntity entity) {
						Kalkulacija dok= (Kalkulacija) entity;
						return new Object[] { dok.getOznDokumenta(), 
								dok.getIznos(), dok.getIznos(), dok.getDatum(),dok.getDatValute()};
					}

					public String[] getColumnNames() {
						return new String[] { "Oznaka dokumenta","Iznos dokumenta",
								"Dug po dokumentu", "Datum dokumenta","Datum valute"};
					}
				});
				
				EntityManager em = PzEntityManager.getEm();
				Query q=null;
			
				System.out.println("Radna jedinica je: "+ radnaJedinica.getId().getOznRj());
				System.out.println("Komitent je: "+ komitent);
				// The query keeps only rows that match all five conditions: arhiviran=1, a
				// document with proknjizen=0, the given work unit, the given supplier code, and
				// storno=0. If none match, the table is left empty.
				q = em.createQuery("SELECT k FROM Kalkulacija k where k.arhiviran=1 and k.dokument.proknjizen=0 and k.radnajedinica=:rj and k.komitent.sfrKomitent=:sifra and k.storno=0");
				q.setParameter("rj", radnaJedinica);
				q.setParameter("sifra", komitent);
				
				
				// This cast works only if the provider returns a Vector. Any other list type
				// throws a ClassCastException, which goes to the handler at the end of initGUI,
				// and the rest of the setup is skipped.
				Vector<PzEntity> data = (Vector) q.getResultList();
		        System.out.println("Nasao je kalkulacija: "+data.size());
		        tblTabela.setData(data, Kalkulacija.class);
				// The rows are already handed to the table, so the manager can be closed here.
				em.close();

				tblTabela.setId(tableID);
				scTabela.setViewportView(tblTabela);
				tblTabela.getTableHeader().setFocusable(false);

				tblTabela.requestFocusInWindow();
				// The first row is preselected so that Enter and F2 act on a row at once. An empty
				// table has no selection.
				if (tblTabela.getDataSize() > 0)
					tblTabela.setRowSelectionInterval(0, 0);

				tblTabela.setEnterAction(new AbstractAction() {
					public void actionPerformed(ActionEvent ae) {
						// With an empty table, Enter does nothing and the dialog stays open.
						if (tblTabela.getDataSize() > 0) {
							EntityManager em = PzEntityManager.getEm();
							try {
								
								selektovanaKalkulacija = (Kalkulacija) tblTabela
										.getSelectedEntity();
								((PzDialogVratiKalkulacijuUPripremu)getParent()).setOznakaDokumenta(selektovanaKalkulacija.getOznDokumenta());
								dispose();
							} catch (Exception e) {
								PzMysqlExceptionHandler.handle(null, e);
								if (em.getTransaction().isActive())
									em.getTransaction().rollback();
							} finally {
								em.close();
							}
						}
					}
				});

				setSize(900, 450);
				// pack runs last, so the final size is the preferred size of the contents rather
				// than 900x450.
				pack();
			
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(null, e);
		}
	}

	public void actionPerformed(ActionEvent e) {
		// Only the "slika" command does anything. Other commands fall through without effect.
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();

		if (actionCommand.equals("slika")) {
			showReport();
		}

	}

	public void showReport() {
		
		try {
			// With no selected row, no report is opened and no message is shown.
			if (tblTabela.getSelectedEntity() != null) {

					Kalkulacija kalkulacija = (Kalkulacija) tblTabela.getSelectedEntity();

					PzReportManager.createAndShowReport(this, kalkulacija);
				}
			
		} catch (Exception e) {
			// Unlike initGUI, this passes the dialog itself as the parent for the error display.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}
	
	public static Object getGUIBuilderInstance() {
		// Returns an instance made through the no-op constructor below. That instance reads
		// nothing from the session and builds no components, so its fields stay null.
		return new UzmiDokument(false);
	}

	public UzmiDokument(Boolean initGUI) {
	}
	
}
