/*
 * Lists the archived storno kalkulacije of one chosen radna jedinica and lets the user delete an
 * unposted one or open its report. shouldBeShown asks for the radna jedinica first and stores it
 * in rj. Only after that does it fill the table through initializeTable and getStornoKalkulacije,
 * so the query runs with rj already set. A deletion runs in one transaction that lowers the
 * original kalkulacija's storno amount and puts each line's quantity back into stock before the
 * row is removed. refresh then writes the new document count to the status bar.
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
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogBrisanjeStornoKalkulacija extends PzDialog{
	private JToolBar toolbar;
	private PzPanel mainPanel;
	private PzTable tabelaStornoKalkulacije;
	private JScrollPane scrollPane;
	private PzToolBarIcon btnBrisanje;
	/**
	 * Radna jedinica picked in shouldBeShown; getStornoKalkulacije filters by it, and it stays
	 * null until the picker returns one.
	 */
	private Radnajedinica rj;
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	/**
	 * Holds the table's row count as text; only refresh writes it.
	 */
	private final JLabel brDok = new JLabel();
	private PzToolBarIcon icnSlikaDokumenta; 

	public PzDialogBrisanjeStornoKalkulacija(JFrame frame) {
		super(frame);
		initGUI();
	}


	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			mainPanel = new PzPanel();
			GridBagLayout mainPanelLayout = new GridBagLayout();
			getContentPane().add(mainPanel,BorderLayout.CENTER);
			// Row 0 is fixed at 94 px with zero weight and holds the toolbar, while rows 1 to 3
			// share the extra height and hold the scroll pane.
			mainPanelLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
			mainPanelLayout.rowHeights = new int[] {94, 7, 7, 7};
			mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
			mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
			mainPanel.setLayout(mainPanelLayout);
			
			{
				toolbar = new JToolBar();
				mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
				FlowLayout toolbarLayout = new FlowLayout();
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				toolbar.setLayout(toolbarLayout);
				toolbar.setOpaque(false);
				toolbar.setFloatable(false);
				icnSlikaDokumenta = new PzToolBarIcon();
				toolbar.add(icnSlikaDokumenta);
				icnSlikaDokumenta.setText("Slika|dokumenta|(F2)");
				icnSlikaDokumenta.setIcon(new ImageIcon(getClass()
						.getClassLoader().getResource(
								"rs/evvinor/nabavka/resource/img/presentation_chart.png")));
				icnSlikaDokumenta.setActionCommand("slika");
				icnSlikaDokumenta.addActionListener(this);
				icnSlikaDokumenta.setShortcut("F2");
				{
					btnBrisanje = new PzToolBarIcon();
					toolbar.add(btnBrisanje);
					btnBrisanje.setText("Brisanje|dokumenta|(Delete)");
					btnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader()
									.getResource(
											"rs/evvinor/nabavka/resource/img/document_delete.png")));
					btnBrisanje.setActionCommand("brisi");
					btnBrisanje.addActionListener(this);
					btnBrisanje.setShortcut("DELETE");
				}
			}
			{
				scrollPane = new JScrollPane();
				mainPanel.add(scrollPane,
						new GridBagConstraints(0, 1, 4, 3, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(10, 10, 10, 10), 0, 0));

				tabelaStornoKalkulacije = new PzTable();
				scrollPane.setViewportView(tabelaStornoKalkulacije);
				// Maps each Kalkulacija to the ten columns named below, in the same order. Each
				// row must have a komitent and all three cost fields set, because they are
				// dereferenced here. The last value adds customs, external and internal costs, so
				// 10 + 5 + 2 gives 17.
				tabelaStornoKalkulacije.setFilter(new PzEntityFilter() {

					@Override
					public Object[] getValues(PzEntity entity) {
						Kalkulacija dok = (Kalkulacija) entity;
						return new Object[] { dok.getPodTip(),
								dok.getrBroj(),
								dok.getKomitent().getNaziv(), dok.getKomitent().getSfrKomitent(),dok.getOznDokumenta(), dok.getDatFakture(),
								dok.getDatum(), dok.getIznos(),
								dok.getPdvIznos(), dok.getTroskoviCarina().add(dok.getTroskoviEksterni()).add(dok.getTroskoviInterni()) };
					}

					@Override
					public String[] getColumnNames() {
						return new String[] {
								"Opis",
								"Storno kalkulacija",
								"Dobavljač",
								"Šifra dobavljača",
								"Dokument",
								"Datum dokumenta",
								"Datum rada",
								"Iznos",
								"PDV",
								"Troškovi"}; 
					}
				});
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				statusBar.add(jlStatusBar);
				jlStatusBar.setText("  Broj dokumenata");
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			// pack lays the components out first, then the fixed 800 by 700 size replaces the
			// packed size.
			pack();
			this.setSize(800, 700);
			this.setMinimumSize(new Dimension(800, 700));
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}


	/**
	 * Both toolbar icons send their events here. The EntityManager opened below is closed in
	 * finally for either command, and any exception rolls back a transaction that is still open.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		PzButton button = (PzButton) e.getSource();
		String actionCommand = button.getActionCommand();
		
		EntityManager em = PzEntityManager.getEm();
		
		try{
			if (actionCommand.equals("brisi")) {
				// Without a selected row the delete does nothing.
				if(tabelaStornoKalkulacije.getSelectedRow() == -1) return;
				
				Kalkulacija kalStorno = (Kalkulacija)tabelaStornoKalkulacije.getSelectedEntity();
				// A proknjizen flag of 1 blocks the deletion; any other value lets it go on.
				if(kalStorno.getDokument().getProknjizen() == 1){
					JOptionPane.showMessageDialog(this,"Odabrani dokument je proknjižen! Nije moguće izvršiti brisanje!","Informacija",JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				int rez = PzSwingUtility.daNeDijalog(SwingUtilities
						.getRoot(null), "Da li ste sigurni?", "Brisanje",null,false);
				if(rez == JOptionPane.YES_OPTION){
					em.getTransaction().begin();
					//Update osnovnog dokumenta
					Kalkulacija kal = kalStorno.getOriginal();
					kal.setStornoIznos(kal.getStornoIznos().subtract(kalStorno.getIznos()));
					
					//Update robe
					for(Artikalkalkulacija ak : kalStorno.getArtikalkalkulacijas()){
						// Stock is looked up by product code and the storno's radna jedinica. Each
						// Stanje found is managed by em, so its raised quantity is written at
						// commit without a merge: 5 in stock plus a line of 3 gives 8.
						Stanje s = em.find(Stanje.class, new StanjePK(ak.getId().getSfrProizvod(), kalStorno.getRadnajedinica()));
						if(s == null){
							 // A missing stock row stops the whole deletion, and the catch block
							 // rolls the transaction back, so the original's amount change is not
							 // saved either.
							 throw new PzInfoException("Greška prilikom brisanja storno kalkulacije - ne postoji stanje za artikal: " + ak.getId().getSfrProizvod());
						}
						s.setKolicina(s.getKolicina() + ak.getKolicina());
					}
					em.merge(kal);
					// The row is removed before commit, so an exception thrown here also rolls
					// back the updates above.
					tabelaStornoKalkulacije.removeSelectedEntity(false, true);
					em.getTransaction().commit();
					// After the commit the table reloads and refresh shows the new count.
					tabelaStornoKalkulacije.refreshData();
					refresh();
				}
				
				
			} else if (actionCommand.equals("slika")) {
				// With an empty table there is nothing to print; otherwise the selected
				// kalkulacija goes to the report manager.
				if (tabelaStornoKalkulacije.getRowCount() == 0)
					return;
				PzReportManager.createAndShowReport(this, (Kalkulacija) tabelaStornoKalkulacije.getSelectedEntity());
			}
		}catch (Exception e1) {
			if(em.getTransaction().isActive()){
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e1);
		}finally{
			em.close();
		}
	}

	/**
	 * Returns false, and the dialog is not shown, when no radna jedinica comes back, when it uses
	 * PRNC, or when an exception occurs. Only the success path sets the title and loads the table.
	 */
	@Override
	public boolean shouldBeShown() {
		try {
			mainPanel.setPaintGradient(true);
			
			//Izbor radne jedinice
			rj = PzDialogRJ.getRJ(this,new Character[]{"V".charAt(0),"E".charAt(0)});
			// A null result ends here with false, before any query runs.
			if(rj == null)return false;
			
			if (rj.getNacinVodjenja().equals("PRNC")) {
				PzSwingUtility.showErrorMessage(this, "Brisanje storno kalkulacije ne radi u sistemu vođenja po prosečnim nabavnim cenama");
				return false;
			}
			setTitle("Brisanje storno kalkulacija");
			initializeTable();
			return true;
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		return false;
	}
	
	/**
	 * Ova metoda ucitava podatke u table model.
	 */
	@SuppressWarnings("unchecked")
	public void initializeTable() {
		Vector<Kalkulacija> data = getStornoKalkulacije();
		tabelaStornoKalkulacije.setData(data, Kalkulacija.class);
		refresh();
	}

	/**
	 * Queues the label update with invokeLater, so the update runs on the Swing event thread
	 * whichever thread calls refresh.
	 */
	private void refresh(){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				brDok.setText(tabelaStornoKalkulacije.getRowCount() + "");
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public Vector<Kalkulacija> getStornoKalkulacije(){
		Vector<Kalkulacija> data = null;
		EntityManager em = PzEntityManager.getEm();
		try{
			Query q = null;
			q = em.createQuery("SELECT k FROM Kalkulacija k where k.radnajedinica=:rj and k.storno=1 and k.arhiviran = 1");
			q.setParameter("rj", rj);
			data = (Vector<Kalkulacija>) q.getResultList();
		}catch(Exception e){
			PzMysqlExceptionHandler.handle(this, e);
		}finally{
			em.close();
		}
		return data;
	}


	@SuppressWarnings("unused")
	public static Object getGUIBuilderInstance(){
		return new PzDialogBrisanjeStornoKalkulacija(false);
	}

	/**
	 * Builds nothing: initGUI is not called and all components stay null.
	 */
	public PzDialogBrisanjeStornoKalkulacija(Boolean initGUI) {}
}
