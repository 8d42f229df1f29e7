/*
 * Shows the logged-in user's zapisnik documents in a table and lets the user add, edit or delete
 * them from a toolbar. The rows are Kalkulacija entities of the ZAPISNIK_OTPREMNICE type that are
 * neither archived nor cancelled, loaded by tableData. Their columns come from the filter that
 * setTableFilter installs before the data is loaded. Insert and edit put the table and an update
 * flag into the session and open PzDialogUnosNaknadneFakture. Delete asks for confirmation, then
 * runs one transaction that first gives each linked amount back to its Kalkulacija and then
 * removes the links and the zapisnik.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.PzExtensionLoader;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzDialogDokumentiZapisnik extends PzDialog {
	private static final long serialVersionUID = 1L;
	private JToolBar toolbar;
	private PzToolBarIcon icnBrisanjeZapisnika;
	private PzToolBarIcon icnIzmenaZapisnika;
	private PzToolBarIcon icnDodZapisnika;
	private JScrollPane scrollPane;
	private PzTable table;
	private PzPanel mainPanel;
	private PzComponentGroup kIcnGroup;
	private PzComponentGroup fIcnGroup;
	
	
	/**
	 * Builds no toolbar, panel or table; only the parent dialog is set up.
	 */
	public PzDialogDokumentiZapisnik(JFrame frame) {
		super(frame);
	
	}
	public PzDialogDokumentiZapisnik(JFrame frame,String parameter){
		super(frame);
		// initGUI must run first because it creates scrollPane, which receives the table at the
		// end of this constructor.
		initGUI();
		table=new PzTable();
		
			setTableFilter(table);

			table.setData(tableData(),Kalkulacija.class);
		
			// Enter opens the selected row for editing, like F3.
			table.setEnterAction(new AbstractAction(){
				    @Override
				    public void actionPerformed(ActionEvent e){
				       // A value of -1 means no row is selected, so nothing opens.
				       if (table.getSelectedRow() == -1) return;
			    	   boolean izmena=true;
			    	   // The update flag is true here, so the entry dialog gets the same session
			    	   // values as the F3 button.
			    	   getSession().putParameter("tableZap", table);
			    	   getSession().putParameter("update", izmena);
			    	   showDialog(PzDialogUnosNaknadneFakture.class);
			    
			       }
		   });
			// The title names the logged-in user, matching the user filter in tableData.
			setTitle("Zapisnici u pripremi za korisnika "+PzExtensionLoader.getLoggedUser().getFullName());
		 scrollPane.setViewportView(table);
	}
	private void initGUI() {
		try {
			{
				toolbar = new JToolBar();
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				getContentPane().add(toolbar, BorderLayout.NORTH);
				{
					// All three toolbar icons are added to kIcnGroup.
					kIcnGroup = new PzComponentGroup();
					fIcnGroup = new PzComponentGroup();
					{
						icnDodZapisnika = new PzToolBarIcon();
						kIcnGroup.add(icnDodZapisnika);
						toolbar.add(icnDodZapisnika);
						icnDodZapisnika.setText("Novi|zapisnik|(Insert)");
						icnDodZapisnika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_add.png")));
						icnDodZapisnika.addActionListener(this);
						icnDodZapisnika.setActionCommand("insert_zapisnik");
						icnDodZapisnika.setShortcut("insert");
					}
					{
						icnIzmenaZapisnika = new PzToolBarIcon();
						kIcnGroup.add(icnIzmenaZapisnika);
						toolbar.add(icnIzmenaZapisnika);
						icnIzmenaZapisnika.setText("Izmena|zapisnika|(F3)");
						icnIzmenaZapisnika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_edit.png")));
						icnIzmenaZapisnika.setActionCommand("update_zapisnik");
						icnIzmenaZapisnika.addActionListener(this);
						icnIzmenaZapisnika.setShortcut("f3");
					}
					{
						icnBrisanjeZapisnika = new PzToolBarIcon();
						kIcnGroup.add(icnBrisanjeZapisnika);
						toolbar.add(icnBrisanjeZapisnika);
						icnBrisanjeZapisnika.setText("Brisanje|zapisnika|(Delete)");
						icnBrisanjeZapisnika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_delete.png")));
						icnBrisanjeZapisnika.addActionListener(this);
						icnBrisanjeZapisnika.setActionCommand("delete_zapisnik");
						icnBrisanjeZapisnika.setShortcut("delete");
					}
					
				}
			}
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				
				// Four equally weighted rows and columns; the scroll pane below spans all four and
				// fills them, inside 10-pixel insets.
				mainPanelLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				mainPanelLayout.rowHeights = new int[] {7, 7, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
				
				mainPanel.setLayout(mainPanelLayout);
				{
					scrollPane= new JScrollPane();
					mainPanel.add(scrollPane, new GridBagConstraints(0, 0, 4, 4, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
				}
			}

			this.setSize(1024, 768);
		} catch (Exception e) {
	    	// A failure while building is only printed, so the dialog can still open with part of
	    	// its controls.
	    	e.printStackTrace();
		}
	}
	public void actionPerformed(ActionEvent e) {
		try {
			// The source is cast to PzToolBarIcon, so only the toolbar icons are expected to call
			// this listener.
			String actionCommand=((PzToolBarIcon)e.getSource()).getActionCommand();
			// Insert keeps izmena false, which marks a new zapisnik rather than an edit.
			boolean izmena=false;
			if (actionCommand.equals("insert_zapisnik")){
				getSession().putParameter("tableZap", table);
				getSession().putParameter("update", izmena);
				showDialog(PzDialogUnosNaknadneFakture.class);
				return;
	            }
			else if(actionCommand.equals("update_zapisnik")){
				if(table.getSelectedRow()==-1)return;
				izmena=true;
				getSession().putParameter("tableZap", table);
				getSession().putParameter("update", izmena);
				showDialog(PzDialogUnosNaknadneFakture.class);
				return;
			}
			else if(actionCommand.equals("delete_zapisnik")){
				if(table.getSelectedRow()==-1)return;
				// Only a result of 0 goes on to delete; any other answer leaves the row as it is.
				int rez=PzSwingUtility.daNeDijalog(SwingUtilities.getRoot(this),"Da li ste sigurni?!", "Brisanje", null, false);
				if(rez==0){
					// The cast holds because tableData loads only Kalkulacija rows.
					removeZapisnik((Kalkulacija)table.getSelectedEntity());
				}
				
			}
			
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this,e1);
		}
	}
	
	
   /**
    * Deletes a zapisnik in one transaction. Each linked Kalkulacijazapisnik first takes its
    * invoiced amount back off its Kalkulacija, then is removed. Any exception rolls everything
    * back, is shown to the user and leaves the row in the table.
    */
   private void removeZapisnik(Kalkulacija zapisnik){
	   // Each delete uses its own EntityManager, which the finally block closes whether or not the
	   // commit succeeds.
	   EntityManager em=PzEntityManager.getEm();
	   try{
		  em.getTransaction().begin();
		  Kalkulacijazapisnik removeKz;
		  Kalkulacijazapisnik kz;
		  Kalkulacija kalk;
		  Iterator<Kalkulacijazapisnik> i=zapisnik.getKalkulacijazapisniks2().iterator();
		  for(;i.hasNext();){
			  kz=i.next();
			  // The Kalkulacija is looked up again in this EntityManager so that the change is
			  // managed and written at commit. For example, ukupnoFakturisano 1000 minus
			  // fakturisano 250 gives 750.
			  kalk=em.find(Kalkulacija.class, kz.getKalkulacija().getIdDok());
			  kalk.setUkupnoFakturisano(kalk.getUkupnoFakturisano().subtract(kz.getFakturisano()));
			  // JPA remove accepts only a managed instance, so the link is fetched by id rather
			  // than removed as it came from the collection.
			  removeKz=em.find(Kalkulacijazapisnik.class, kz.getId());
			  em.remove(removeKz);
		  }
		  // Removes the zapisnik entity inside the same transaction, before commit. The call after
		  // the commit only drops the row from the table view.
		  table.removeSelectedEntity(zapisnik.getId(), false, em);
		  em.getTransaction().commit();
		  // This second call runs only after a successful commit, so a failure leaves the row
		  // visible.
		  table.removeSelectedEntity(false,false);
		  // Clearing detaches every entity loaded during the delete before the manager is closed.
		  em.clear();
		  
	   }catch (Exception e) {
		   // Rollback is called only while the transaction is still active, because a failed
		   // commit may already have ended it.
		   if(em.getTransaction().isActive())em.getTransaction().rollback();
		   PzMysqlExceptionHandler.handle(this,e);
	   }finally{
		   em.close();
	   }
   }	

	/**
	 * Returns an instance made through the Boolean constructor, which builds no GUI.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogDokumentiZapisnik(Boolean.FALSE);
	}
	public PzDialogDokumentiZapisnik(Boolean initGUI) {
		super();
	}
	
	public Vector<PzEntity> tableData(){
		// Only rows whose userKraj is the logged-in user, with arhiviran and storno both 0 and the
		// zapisnik document type, are listed.
		String query="SELECT z FROM Kalkulacija z WHERE z.userKraj= :user AND z.arhiviran=0 AND z.storno = 0 AND z.tip= :tipDok";
		EntityManager em=PzEntityManager.getEm();
		Query q=em.createQuery(query);
		q.setParameter("user", PzExtensionLoader.getLoggedUser());
		q.setParameter("tipDok", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE); 
		Vector<PzEntity> v=(Vector<PzEntity>)q.getResultList();
		// The manager is closed right after the query, so the returned entities are detached.
		em.close();
	    return v;
	}
	private void setTableFilter(PzTable table) {
		  table.setFilter(new PzEntityFilter() {
			  private Kalkulacija z;
			  private Object[] o;
				@Override
				public Object[] getValues(PzEntity entity) {
					if(entity instanceof Kalkulacija){
						z=(Kalkulacija)entity;
						// Five values in the same order as the headers from getColumnNames:
						// supplier code, supplier name, document number, date and amount.
						o=new Object[]{
								z.getKomitent().getSfrKomitent(),
								z.getKomitent().getNaziv(),
							    z.getOznDokumenta(),
								z.getDatum(),
								z.getIznos(),
							  };
					}
						return o;
				}
				public String[] getColumnNames() {
					
					// These headers must stay in step with the array built in getValues, since
					// each index pairs one header with one value.
					return new String[] {
							"Šifra dobavljača",
							"Naziv dobavljača",
							"Broj dokumenta",
							"Datum dokumenta",
							"Iznos"};
				}
		  });
	  }
}
