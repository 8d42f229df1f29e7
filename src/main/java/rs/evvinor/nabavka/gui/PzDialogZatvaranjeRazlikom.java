/*
 * Dialog that lists archived, non-cancelled calculations of the shipment or transfer subtype whose
 * remaining amount (document amount minus storno amount minus invoiced amount) is not zero, and
 * lets the user close that remainder as a price difference. Selecting a row passes the table and
 * an "update" flag through the session to PzDialogSelektovanje. Archiving turns every row with a
 * non-zero closing amount into a PrihodRashod record, archives them all and raises each
 * calculation's storno amount in one transaction. It then prints a report from the field
 * prihodRashodDobavljaci, so archiving must run before showReport, and finally closes the dialog.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.util.JRLoader;

import org.eclipse.persistence.queries.FetchGroup;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.PrihodRashod;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.engine.standard.PzBeanDataSourceAdapter;
import rs.evvinor.reports.engine.standard.PzDataSourceExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzFileUtility;

public class PzDialogZatvaranjeRazlikom extends PzDialog {

    private static final long serialVersionUID = -7745443644331406254L;
    private PzPanel panelContent;
    private PzPanel mainPanel;
    private JPanel jPanel1;
    private JLabel jLabelPotrazuje;
    private JLabel jLabelDatum;
    private PzToolBarIcon icnArhiviranje;
    private JPanel pnl;
    private PzTable table;
    private JScrollPane scp;
    private PzToolBarIcon icoSelektovanje;
    private PzDoubleField txtIznosZatvaranja;
    private PzDateField datum;
    private JToolBar toolbar;
    /**
     * Records built by the last archiving run; showReport reads this list, so it is null until
     * arhivirajDokumentDobavljac has run.
     */
    private Vector<PrihodRashod> prihodRashodDobavljaci;
    
    /**
     * Created on the first tableData call and reused afterwards; it limits which Kalkulacija
     * attributes the query loads.
     */
    private FetchGroup group;
    public PzDialogZatvaranjeRazlikom(JFrame frame) {
        super(frame);
        initGUI();
        // The rows are loaded once, when the dialog is created, and only after initGUI, because
        // the table and its filter are created there.
        table.setData(tableData(), Kalkulacija.class);
    }
    private void initGUI() {
        // Any exception while building the components is printed, and components after the failing
        // step are not created.
        try {
            
            mainPanel = new PzPanel();
            mainPanel.setLayout(new BorderLayout());
            getContentPane().add(mainPanel);
            setTitle("Zatvaranje otpremnice razlikom u ceni");
            {
                panelContent = new PzPanel();
                panelContent.setOpaque(false);
                BorderLayout jPanel2Layout = new BorderLayout();
                panelContent.setLayout(jPanel2Layout);
                mainPanel.add(panelContent, BorderLayout.CENTER);
                {
                    toolbar = new JToolBar();
                    toolbar.setOpaque(false);
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setFloatable(false);
                    mainPanel.add(toolbar, BorderLayout.NORTH);
                    {
                        icoSelektovanje = new PzToolBarIcon();
                        toolbar.add(icoSelektovanje);
                        icoSelektovanje.setName("icoSelektovanje");
                        icoSelektovanje.addActionListener(this);
                        icoSelektovanje.setActionCommand("Selektovanje");
                        icoSelektovanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_into.png")));
                        icoSelektovanje.setShortcut("ENTER");
                        icoSelektovanje.setPreferredSize(new java.awt.Dimension(66, 80));
                    }
                    {
                        icnArhiviranje = new PzToolBarIcon();
                        toolbar.add(icnArhiviranje);
                        icnArhiviranje.setText("Arhiviranje| (CTRL+W)");
                        icnArhiviranje.setActionCommand("arhiviraj");
                        icnArhiviranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
                        icnArhiviranje.addActionListener(this);
                        icnArhiviranje.setShortcut("CTRL+W");
                    }
                }
                {
                    jPanel1 = new JPanel();
                    jPanel1.setOpaque(false);
                    panelContent.add(jPanel1, BorderLayout.CENTER);
                    {
                        GridBagLayout jPanel1Layout = new GridBagLayout();
                        // Six rows and four columns: the table's scroll pane covers rows 0 to 4
                        // across all columns, and the summary panel takes row 5.
                        jPanel1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
                        jPanel1Layout.rowHeights = new int[] {7, 7, 7, 7, 20, 7};
                        jPanel1Layout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                        jPanel1Layout.columnWidths = new int[] {7, 7, 7, 7};
                        jPanel1.setLayout(jPanel1Layout);
                        {
                            scp = new JScrollPane();
                            jPanel1.add(scp, new GridBagConstraints(0, 0, 4, 5, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                            scp.setOpaque(false);
                            {
                                table = new PzTable();
                                scp.setViewportView(table);
                                // The filter defines the seven columns through which each
                                // Kalkulacija row is shown, so column indexes such as the one in
                                // the expression field below refer to that order.
                                tableFilter(table);
                                // Enter in the table follows the same steps as the "Selektovanje"
                                // toolbar command in actionPerformed.
                                table.setEnterAction(new AbstractAction() {

                                    @Override
                                    public void actionPerformed(ActionEvent e) {
                                    	if (table.getSelectedEntity() == null) return;
                                    	getSession().putParameter("table", table);
                                         // compareTo is used rather than equals, so a zero with
                                         // any scale is treated as zero.
                                         if(((Kalkulacija)table.getSelectedEntity()).getZatvaranje().compareTo(BigDecimal.ZERO)!=0) getSession().putParameter("update", true);
                                        else getSession().putParameter("update", false);
                                    	showDialog(PzDialogSelektovanje.class);
                                    }
                                });
                            }
                        }
                        {
                            pnl = new JPanel();
                            jPanel1.add(pnl, new GridBagConstraints(0, 5, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 5, 10), 0, 0));
                            pnl.setOpaque(false);
                            {
                                GridBagLayout pnlBilansLayout = new GridBagLayout();
                                pnlBilansLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
                                pnlBilansLayout.rowHeights = new int[] {25, 5, 25};
                                pnlBilansLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                                pnlBilansLayout.columnWidths = new int[] {100, 120, 107, 175};
                                pnl.setLayout(pnlBilansLayout);
                                {
                                    jLabelDatum = new JLabel();
                                    
                                    
                                    pnl.add(jLabelDatum, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 1, 1, 0), 0, 0));
                                    jLabelDatum.setText("Datum izrade:");
                                }
                                {
                                	datum = new PzDateField();
                                	pnl.add(datum, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                                }
                                {
                                    jLabelPotrazuje = new JLabel();
                                    
                                    
                                    jLabelPotrazuje.setName("jLabelPotrazuje");
                                    pnl.add(jLabelPotrazuje, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 1, 1, 0), 0, 0));
                                }
                                {
                                	// sum of the "Razlika u ceni" column
                                	txtIznosZatvaranja = table.createExpresionField("$5$");
                                    pnl.add(txtIznosZatvaranja, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
                                    txtIznosZatvaranja.setEnabled(false);
                                }
                            }
                        }
                    }
                }
            }
            this.setMinimumSize(new java.awt.Dimension(800, 600));
            setLocationRelativeTo(null);
            // Components that have a name, such as icoSelektovanje and jLabelPotrazuje, can get
            // properties from this class's resource map.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
public void actionPerformed(ActionEvent e) {
    	
    	// Both toolbar icons register this dialog as their listener, and the source is cast to
    	// PzButton to read its action command.
    	PzButton button = (PzButton)e.getSource();
    	String actionCommand = button.getActionCommand();
    	if(actionCommand.equalsIgnoreCase("Selektovanje")){
           if (table.getSelectedEntity() == null) return;
           getSession().putParameter("table", table);
           // "update" is true when the selected row already has a non-zero closing amount (any
           // scale). The table itself is passed through the session to the selection dialog.
           if(((Kalkulacija)table.getSelectedEntity()).getZatvaranje().compareTo(BigDecimal.ZERO)!=0) getSession().putParameter("update", true);
           else getSession().putParameter("update", false);
           showDialog(PzDialogSelektovanje.class);
		}
			
		// The two commands are distinct, so at most one branch runs per event.
		if(actionCommand.equalsIgnoreCase("arhiviraj"))
			{
			// On failure the error has already been reported by the exception handler, and the
			// dialog stays open.
			if (!arhivirajDokumentDobavljac())
				return;
			// This check runs after the transaction; with no qualifying rows, that transaction
			// commits without archiving anything.
			if(prihodRashodDobavljaci==null || prihodRashodDobavljaci.size()==0){
        		PzSwingUtility.showErrorMessage(this, "Nemate elemenata za arhiviranje.");
        		return;
        	}
			showReport();
			// The dialog closes only after the report has been requested.
			this.dispose();
			}
		
	}
 private void tableFilter(PzTable table) {
        table.setFilter(new PzEntityFilter() {
            
            @Override
            public Object[] getValues(PzEntity entity) {
            	Kalkulacija k = (Kalkulacija)entity;
                // Values follow the column order from getColumnNames. For example, with iznos
                // 1000, stornoIznos 100 and ukupnoFakturisano 600, "Iznos dokumenta" shows 900 and
                // "Ostatak" shows 300, while the closing amount goes into column 5.
                return new Object[] {k.getOznDokumenta(), k.getKomitent().getSfrKomitent(),  k.getIznos().subtract(k.getStornoIznos()), k.getUkupnoFakturisano(),  k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUkupnoFakturisano()),k.getZatvaranje(), k.getKomitent().getNaziv()};
            }
            
            @Override
            public String[] getColumnNames() {
                return new String[] {"Oznaka dokumenta", "Šifra dobavljača", "Iznos dokumenta", "Fakturisano","Ostatak","Razlika u ceni", "Naziv dobavljača"};
            }
        });
    }
   
    private Vector tableData() {
        EntityManager em = PzEntityManager.getEm();
        try {
        // The group is kept in a field, so later calls reuse the same attribute list; the komitent
        // attributes use dotted paths into the joined entity.
        if (group== null) {
    		group = new FetchGroup();
    		group.addAttribute("oznDokumenta");
    		group.addAttribute("tip");
    		group.addAttribute("podTip");
    		group.addAttribute("iznos");
    		group.addAttribute("stornoIznos");
    		group.addAttribute("ukupnoFakturisano");
    		group.addAttribute("storno");
    		group.addAttribute("arhiviran");
    		group.addAttribute("komitent.sfrKomitent");
    		group.addAttribute("komitent.naziv");
		}
        
        // Only rows with a non-zero remainder are returned. A calculation with iznos 500,
        // stornoIznos 0 and ukupnoFakturisano 500 has a remainder of 0 and is left out.
        Query q = em.createQuery("Select d FROM Kalkulacija d join fetch d.komitent WHERE d.arhiviran=1 AND d.storno=0 AND (d.iznos-d.stornoIznos-d.ukupnoFakturisano)<>0 AND d.tip =:tipKalk AND (d.podTip =:podTipKalk OR d.podTip=:podTipPren)").
        		setParameter("tipKalk", TipDokumentConfig.get().KALKULACIJA).
        		setParameter("podTipKalk", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA).
        		setParameter("podTipPren", TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA);
        q.setHint("eclipselink.fetch-group", group);
       Vector data = (Vector)q.getResultList();
        // Clearing detaches every loaded entity before the manager is closed, so later changes to
        // the table rows are not tracked by this manager.
        em.clear();
        return data;
        } finally {
            em.close();
        }
    }

/**
 * Returns true after a successful commit, even when no row qualified. Returns false after any
 * exception, once the exception has been reported.
 */
public boolean arhivirajDokumentDobavljac() {
		EntityManager ema = PzEntityManager.getEm();
		Vector<PrihodRashod> prihodRashodArhiva = new Vector<PrihodRashod>();
		try {
			// The list is rebuilt on each run, so the report shows only records from this run.
			prihodRashodDobavljaci = new Vector<>();
			for (int i = 0; i < table.getRowCount(); i++) {
				PrihodRashod pr = null;
				// Only rows with a non-zero closing amount produce a record. If a closing amount
				// is null, the compareTo call throws, and the exception is handled by the catch
				// block below.
				if(((Kalkulacija)table.getEntity(i)).getZatvaranje().compareTo(new BigDecimal(0))!=0){
					pr = new PrihodRashod();
					pr.setArhiviran((short) 1);
					pr.setTip(TipDokumentConfig.get().ZATVARANJE_OTPREMNICE_RAZLIKOM);
					// Every record in one run gets the same date from the date field, while the
					// archive date is the current date.
					pr.setDatum(datum.getVal());
					pr.setOznDokumenta(((Kalkulacija)table.getEntity(i)).getOznDokumenta());
					pr.setDatArh(PzDateUtility.getCurrentDate());
					pr.setIznos(((Kalkulacija)table.getEntity(i)).getZatvaranje());
					pr.setRadnajedinica((((Kalkulacija)table.getEntity(i)).getRadnajedinica()));
					// The calculation id links the record back to its source, so
					// setKalkulacijaData can load that calculation again inside the transaction.
					pr.setKalkulacijaId(((Kalkulacija)table.getEntity(i)).getIdDok());
					pr.setKomitent(((Kalkulacija)table.getEntity(i)).getKomitent());
					pr.setOznPoDokumentu(((Kalkulacija)table.getEntity(i)).getOznDokumenta());
					prihodRashodDobavljaci.add(pr);
					prihodRashodArhiva.add(pr);
					
				}
				
			}
			
			// Archiving the records and updating the calculations happen in a single transaction,
			// so a failure on any record rolls back all of them.
			ema.getTransaction().begin();
			for(int i = 0; i<prihodRashodArhiva.size(); i++){
				PzDokumentManager.getInstance().arhivirajDokument(prihodRashodArhiva.get(i), true, null, ema);
				// The calculation is found through the same manager, so the storno change is
				// written at commit together with the archived record.
				setKalkulacijaData(prihodRashodArhiva.get(i),ema);
			}
            ema.getTransaction().commit();
			
		} catch (Exception e) {
			// The transaction may not be active, because the exception can come while records are
			// still being built, before begin.
			if (ema.getTransaction().isActive()) {
				ema.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(table, e);
			return false;
		} finally {
			ema.close();
		}
		return true;
		
	}
/**
 * Loads a calculation that this manager manages, so the change needs no explicit merge. With
 * stornoIznos 100 and a closing amount of 300, stornoIznos becomes 400. Then, with iznos 1000 and
 * 600 invoiced, the remainder is 0, and the row no longer matches the dialog's query.
 */
private void setKalkulacijaData(PrihodRashod pr, EntityManager em) {
    // the closed difference is added to the calculation's storno amount
    Kalkulacija kalk = em.find(Kalkulacija.class, pr.getKalkulacijaId());
    kalk.setStornoIznos(kalk.getStornoIznos().add(pr.getIznos()));
}
 /**
  * The company entity forms the single-element master list, and the archived records are the
  * detail rows passed to PzDataSourceExtended. The compiled header subreport is loaded as a
  * parameter through PzReportManager's class loader. Any failure is passed to the exception
  * handler instead of being thrown.
  */
 public void showReport() {
     try {

         Vector<PzEntity> data = new Vector<PzEntity>();
         data.add(PzFirma.getFirma());



         Map<String, Object> params = new HashMap<String, Object>();
         params.put("datum", new Date(new java.util.Date().getTime()));
         List<PzEntity> d = new Vector<PzEntity>();
         List<Object> s = new Vector<Object>();

         String title = null;
         String fname = null;
         String title2red = null;
         
         title = "ZAPISNIK O ZATVARANJU DOKUMENTA RAZLIKOM u CENI";
         title2red = "";
         fname = "rs/evvinor/reports/compiled/prihodrashod.dobavljaci.jasper";
         // Uses the list filled by the last archiving run; actionPerformed calls this method only
         // after checking that the list is not empty.
         d.addAll(prihodRashodDobavljaci);
         params.put("datum", PzDateUtility.getCurrentDate());
         params.put("title", title);
         params.put("title2red", title2red);
         params.put("headerStandardSubreport", JRLoader.loadObject(PzFileUtility.getReportFileAsInputStream("rs/evvinor/reports/compiled/header.standard.jasper", new PzReportManager().getClass().getClassLoader())));
         params.put("reklama", "");

         s.add(data.get(0));
         PzDataSourceExtended dse = new PzDataSourceExtended(s, d);
         dse.setAdapter(new PzBeanDataSourceAdapter());
         PzReportManager.createAndShowReport(this, dse, fname, params, title, PzReportManager.REPORT_TYPE_JASPER);

     } catch (JRException ex) {
         PzMysqlExceptionHandler.handle(this, ex);
     } catch (IOException ex) {
         PzMysqlExceptionHandler.handle(this, ex);
     } catch (Exception ex) {
         PzMysqlExceptionHandler.handle(this, ex);
     }
 }

/**
 * Uses the constructor that calls only super(), so no components, listeners or table data are
 * created.
 */
public static Object getGUIBuilderInstance() {
		return new PzDialogZatvaranjeRazlikom(Boolean.FALSE);
	}
/**
 * The Boolean argument is not read.
 */
public PzDialogZatvaranjeRazlikom(Boolean initGUI) {
	super();
}
/**
 * Turns on gradient painting for the main panel and always returns true.
 */
public boolean shouldBeShown(){
        mainPanel.setPaintGradient(true);
        return true;
    }
}
