/*
 * Shows archived, non-cancelled delivery-note and transfer-note calculations that still carry an
 * amount not covered by invoicing, either for every supplier or for the single supplier whose code
 * is typed in. A radio-button choice decides which JPQL query the search button runs and enables
 * or disables the supplier fields. The search result feeds the table, through the column filter
 * set up at construction, and the summed outstanding total. The print button turns the rows
 * currently in the table into a Jasper report, so a search has to run before anything can be
 * printed.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.eclipse.persistence.queries.FetchGroup;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;

/**
 * Dialog built on PzDialogInsert; the search fields, the table and the last query result live in
 * its fields and are shared between the search and print actions.
 */
public class PzDialogOtpremniceNepokriveneFakturom extends PzDialogInsert
{
	private JPanel mainPanel;
	private ButtonGroup R_dok_bezf;
	private JRadioButton sve_nepokrivene_otpremnice;
	private JRadioButton konkretan_dobavljac;
	private PzNumericOnlyTextField sdob;
	private PzDoubleField txtUkupnoNefakturisano;
	private PzFieldIndikator indKomitent;
	private PzTextField txtNazivDobavljaca;
	private PzButtonPanel pnlRadioButton;
	private PzPanel pnlPretraga;
	private JLabel jLabelukupnoNefakturisano;
	private PzButton B_dok_bezf_ok;
	private PzTable table;
	private JScrollPane browseScrollPane;
	private JToolBar toolbar;
	private PzToolBarIcon icnStampanje;
	private String query;
	/**
	 * Last search result as returned by the persistence provider; holds Kalkulacija entities and
	 * is replaced on each search.
	 */
	private Vector kalkulacija;
	private JPanel pnlTable;
	/**
	 * Restricts which Kalkulacija attributes the search loads; created on the first search and
	 * reused after that.
	 */
	private FetchGroup group;

	/**
	* Auto-generated main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Builds and shows the dialog on the Swing event thread, with a fresh frame as its owner.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogOtpremniceNepokriveneFakturom inst = new PzDialogOtpremniceNepokriveneFakturom(frame);
				inst.setVisible(true);
			}
		});
	}
        
        public PzDialogOtpremniceNepokriveneFakturom(){
            initGUI();
        }
	
	public PzDialogOtpremniceNepokriveneFakturom(JFrame frame) {
		super(frame);
		initGUI();
	}
        public PzDialogOtpremniceNepokriveneFakturom(PzDialog dialog){
            super(dialog);
            initGUI();
        }
	
	/**
	 * Builds a three-row grid: toolbar on top, the search panel below it, and the table at the
	 * bottom. Only the table row has a non-zero row weight, so only the table grows when the
	 * dialog is resized.
	 */
	protected void initGUI(){
		this.setTitle("Otpremnice nepokrivene fakturom");
			mainPanel = new JPanel();
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			GridBagLayout gbl_mainPanel = new GridBagLayout();
			gbl_mainPanel.columnWidths = new int[]{784, 0};
			gbl_mainPanel.rowHeights = new int[]{99, 36, 388, 0};
			gbl_mainPanel.columnWeights = new double[]{1.0, Double.MIN_VALUE};
			gbl_mainPanel.rowWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
			mainPanel.setLayout(gbl_mainPanel);
			{
				toolbar = new JToolBar();
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				// Under GridBagLayout the layout manager sets the final bounds, so this and the
				// other setBounds calls do not decide placement.
				toolbar.setBounds(50, 530, 125, 27);
				GridBagConstraints gbc_toolbar = new GridBagConstraints();
				gbc_toolbar.anchor = GridBagConstraints.NORTHWEST;
				gbc_toolbar.insets = new Insets(0, 0, 5, 0);
				gbc_toolbar.gridx = 0;
				gbc_toolbar.gridy = 0;
				mainPanel.add(toolbar, gbc_toolbar);
				{
					icnStampanje = new PzToolBarIcon();
					toolbar.add(icnStampanje);
					icnStampanje.setText("Štampanje| (ALT+S)");
					// The icon is loaded through the class loader, so the image path is resolved
					// on the classpath.
					icnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_text.png")));
					icnStampanje.addActionListener(this);
					icnStampanje.setShortcut("alt+s");
					// This command string is what actionPerformed checks to start printing.
					icnStampanje.setActionCommand("stampaj");
				}
			}
			{
				pnlPretraga = new PzPanel();
				GridBagLayout pnlPretragaLayout = new GridBagLayout();
				GridBagConstraints gbc_pnlPretraga = new GridBagConstraints();
				gbc_pnlPretraga.fill = GridBagConstraints.BOTH;
				gbc_pnlPretraga.insets = new Insets(0, 0, 5, 0);
				gbc_pnlPretraga.gridx = 0;
				gbc_pnlPretraga.gridy = 1;
				mainPanel.add(pnlPretraga, gbc_pnlPretraga);
				pnlPretraga.setBounds(3, 0, 769, 108);
				pnlPretragaLayout.rowWeights = new double[] {0.1, 0.1, 0.0, 0.1};
				pnlPretragaLayout.rowHeights = new int[] {7, 7, 28, 7};
				pnlPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
				pnlPretragaLayout.columnWidths = new int[] {197, 105, 38, 311, 7};
				pnlPretraga.setLayout(pnlPretragaLayout);
				{
					jLabelukupnoNefakturisano = new JLabel();
					pnlPretraga.add(jLabelukupnoNefakturisano, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jLabelukupnoNefakturisano.setText("Ukupno nefakturisano:");
					jLabelukupnoNefakturisano.setBounds(24, 89, 131, 16);
					jLabelukupnoNefakturisano.setForeground(new java.awt.Color(0,0,255));
				}
				{
					sdob = new PzNumericOnlyTextField();
					sdob.setBounds(223, 29, 114, 27);
					pnlPretraga.add(sdob, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					// Marks the code field as a reference to Komitent with PzDialogKomintenti as
					// its lookup dialog; setEntity below writes the chosen supplier's code and
					// name back into the form.
					sdob.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
				}
				{
					B_dok_bezf_ok = new PzButton();
					pnlPretraga.add(B_dok_bezf_ok, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					B_dok_bezf_ok.setText("Traži");
					B_dok_bezf_ok.addActionListener(this);
					// This command string is what actionPerformed checks to start a search.
					B_dok_bezf_ok.setActionCommand("prikazi");
					B_dok_bezf_ok.setBounds(223, 62, 114, 27);
					B_dok_bezf_ok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
					B_dok_bezf_ok.setPreferredSize(new java.awt.Dimension(137, 31));
				}
				{
					pnlRadioButton = new PzButtonPanel();
					GridBagLayout pnlRadioButtonLayout = new GridBagLayout();
					pnlPretraga.add(pnlRadioButton, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlRadioButtonLayout.rowWeights = new double[] {0.0, 0.1};
					pnlRadioButtonLayout.rowHeights = new int[] {35, 7};
					pnlRadioButtonLayout.columnWeights = new double[] {0.1};
					pnlRadioButtonLayout.columnWidths = new int[] {7};
					pnlRadioButton.setLayout(pnlRadioButtonLayout);
					// The listener switches the supplier fields on or off whenever either radio
					// button is selected.
					pnlRadioButton.setSelectionListener(getSelectionListener());
					{
						R_dok_bezf = new ButtonGroup();
					}
					{
						konkretan_dobavljac = new JRadioButton();
						pnlRadioButton.add(konkretan_dobavljac, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
						konkretan_dobavljac.setText("Konkretan dobavljač");
						konkretan_dobavljac.setBounds(23, 30, 154, 25);
						// actionPerformed reads this command from the group's selected model to
						// pick the supplier-specific query.
						konkretan_dobavljac.setActionCommand("konkretan_dobavljac");
					}
					{
						sve_nepokrivene_otpremnice = new JRadioButton();
						pnlRadioButton.add(sve_nepokrivene_otpremnice, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 20, 0, 0), 0, 0));
						sve_nepokrivene_otpremnice.setText("Sve nepokrivene otpremnice");
						sve_nepokrivene_otpremnice.setBounds(23, 4, 200, 25);
						sve_nepokrivene_otpremnice.setActionCommand("sve_nepokrivene");
						// The all-suppliers option starts out selected, so a search before any
						// choice uses the query without a supplier condition.
						sve_nepokrivene_otpremnice.setSelected(true);
						R_dok_bezf.add(sve_nepokrivene_otpremnice);
					}
					// Both radio buttons are now in the same group, so exactly one is selected and
					// getSelection() in actionPerformed always has a model.
					R_dok_bezf.add(konkretan_dobavljac);
				}
				{
					txtNazivDobavljaca = new PzTextField();
					pnlPretraga.add(txtNazivDobavljaca, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					// Only filled by setEntity with the supplier's name; the user cannot edit it
					// or tab into it.
					txtNazivDobavljaca.setEditable(false);
					txtNazivDobavljaca.setFocusable(false);
				}
				{
					indKomitent = new PzFieldIndikator();
					pnlPretraga.add(indKomitent, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
				}
				{
					txtUkupnoNefakturisano = new PzDoubleField();
					pnlPretraga.add(txtUkupnoNefakturisano, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					// Display-only total written by the search; it is not meant to be typed into.
					txtUkupnoNefakturisano.setEditable(false);
					txtUkupnoNefakturisano.setDragEnabled(true);
					txtUkupnoNefakturisano.setFocusable(false);
				}
			}
			{
				// Linked here because indKomitent is created after sdob inside the search panel
				// block.
				sdob.setStateIndikator(indKomitent);
			}
			{
				pnlTable = new JPanel();
				pnlTable.setBorder(new EmptyBorder(10, 10, 10, 10));
				GridBagConstraints gbc_pnlTable = new GridBagConstraints();
				gbc_pnlTable.fill = GridBagConstraints.BOTH;
				gbc_pnlTable.gridx = 0;
				gbc_pnlTable.gridy = 2;
				mainPanel.add(pnlTable, gbc_pnlTable);
				pnlTable.setLayout(new BorderLayout(0, 0));
				{
					browseScrollPane = new JScrollPane();
					pnlTable.add(browseScrollPane);
					
					table = new PzTable();
					// The filter defines the table's columns and per-row values before any data is
					// set.
					setTableFilter(table);
					browseScrollPane.setViewportView(table);
					browseScrollPane.setBounds(12, 111, 760, 388);
				}
			}
		this.pack();
		// Replaces the packed size with a fixed starting size.
		this.setSize(864, 667);
	}

	
	/**
	 * Dispatches on the action command of the clicked button: "prikazi" searches and "stampaj"
	 * prints.
	 */
	public void actionPerformed(ActionEvent e){
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		if(actionCommand.equalsIgnoreCase("prikazi")){
			// Both queries below return Kalkulacija rows, so one group serves either branch. The
			// komitent paths make the supplier code and name available to the table's columns.
			if(group == null){
				group = new FetchGroup();
				group.addAttribute("idDok");group.addAttribute("oznDokumenta");
				group.addAttribute("datum");group.addAttribute("iznos");group.addAttribute("tip");
				group.addAttribute("podTip");group.addAttribute("rbrDok");
				group.addAttribute("stornoIznos");group.addAttribute("ukupnoFakturisano");
				group.addAttribute("storno");group.addAttribute("arhiviran");
				group.addAttribute("komitent.sfrKomitent");group.addAttribute("komitent.naziv");
			}
			EntityManager em = PzEntityManager.getEm();
			// The all-suppliers query join-fetches the supplier and sorts by supplier code, then
			// by document number. The single-supplier query matches the supplier code typed in
			// sdob and sorts by document number alone. Both keep rows where amount minus cancelled
			// amount minus invoiced amount is non-zero, so negative balances are listed too.
			if(R_dok_bezf.getSelection().getActionCommand().equalsIgnoreCase("sve_nepokrivene")){
				query = "SELECT k FROM Kalkulacija k join fetch k.komitent " +
						"WHERE k.arhiviran = 1 AND k.storno = 0 AND (k.iznos-k.stornoIznos-k.ukupnoFakturisano <> 0) " +
						"AND (k.podTip = '"+TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA+"' OR k.podTip='"+TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA+"') ORDER BY k.komitent.sfrKomitent, k.rbrDok";
			} else {
				query = "SELECT k FROM Kalkulacija k WHERE k.arhiviran = 1 AND k.storno = 0 AND (k.iznos-k.stornoIznos-k.ukupnoFakturisano <> 0) " +
						"AND (k.podTip = '"+TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA+"' OR k.podTip='"+TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA+"')" +
						" AND k.komitent.sfrKomitent = '"+sdob.getVal()+"' ORDER BY k.rbrDok";
			}
			Query q = em.createQuery(query);
			q.setHint("eclipselink.fetch-group", group);
			// The cast relies on the persistence provider returning a Vector from getResultList.
			kalkulacija = (Vector)q.getResultList();
			table.setData(kalkulacija, Kalkulacija.class);
			// Resetting the total first means an empty result shows zero rather than the previous
			// search's total.
			txtUkupnoNefakturisano.setVal(BigDecimal.ZERO);
			if(kalkulacija.size()>0){
				Iterator<Kalkulacija> kalk = kalkulacija.iterator();
				BigDecimal ukupno=new BigDecimal(0);
				while(kalk.hasNext()){
					Kalkulacija k = kalk.next();
					// Adds each row's outstanding balance, the same figure the table shows as
					// "Dug". For example, amount 1000, cancelled 100 and invoiced 300 add 600 to
					// the total.
					ukupno = ukupno.add(k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUkupnoFakturisano()));
				}
				txtUkupnoNefakturisano.setVal(ukupno);
			}
		} else if(actionCommand.equalsIgnoreCase("stampaj")){
			// Printing runs only when the table holds rows; with an empty table the click does
			// nothing.
			if(table.getDataSize() > 0){
				showReport();
			}
		}
	}

	
        
        /**
         * Returns a new listener on each call. The all-suppliers choice disables the supplier
         * code, name and indicator, and any other choice enables them.
         */
        public PzButtonPanelSelectionListener getSelectionListener(){
            return new PzButtonPanelSelectionListener() {
                @Override
                public void buttonSelected(AbstractButton b) {
                    String actionCommand = b.getActionCommand();
                    if(actionCommand.equalsIgnoreCase("sve_nepokrivene")){
                        txtNazivDobavljaca.setEnabled(false);
                        sdob.setEnabled(false);
                        indKomitent.setEnabled(false);
                    } else {
                        txtNazivDobavljaca.setEnabled(true);
                        sdob.setEnabled(true);
                        indKomitent.setEnabled(true);
                    }
                }
            };
        }

    /**
     * Handles only Komitent. The supplier code goes into the component passed in, and the name
     * goes into the read-only name field. Any other entity type is ignored.
     */
    public void setEntity(PzEntity entity, Component component) {
        if(entity instanceof Komitent){
            ((PzNumericOnlyTextField)component).setVal(((Komitent)entity).getSfrKomitent());
            txtNazivDobavljaca.setVal(((Komitent)entity).getNaziv());
        }
    }

	
	/**
	 * Builds the report from the table's current rows, with the company entity passed in as extra
	 * data. The parameters carry today's date as a java.sql.Date, the report title and an empty
	 * "reklama" value. Any exception while building or showing the report goes to
	 * PzMysqlExceptionHandler with this dialog as its parent.
	 */
	public void showReport() {
    	Vector<PzEntity> data = new Vector<PzEntity>();
		try{
			data.add(PzFirma.getFirma());
			PzTableDataSource ds = new PzTableDataSource(table, data);
	    	Map<String, Object> params = new HashMap<String, Object>();
            params.put("datum", new Date((new java.util.Date()).getTime()));
            String title = null;
            String fname = null;
    		title = "OTPREMNICE NEPOKRIVENE FAKTUROM";
	    	params.put("title", title);
	    	params.put("reklama", "");
	        // Classpath location of the compiled Jasper report that lays out these columns.
	        fname="rs/evvinor/reports/compiled/otpremnice.nepokrivene.stampa.jasper";

	    	PzReportManager.createAndShowReport(this, ds, fname, params, title);
			
		} catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
		}
        
	}
	
	/**
	 * Defines the nine table columns. Each position in the values array must match the name at the
	 * same position in getColumnNames, so adding or reordering a column means editing both arrays
	 * together.
	 */
	private void setTableFilter(PzTable table){
		table.setFilter(new PzEntityFilter() {
            public Object[] getValues(PzEntity entity) {
            	Kalkulacija k = (Kalkulacija)entity; 
            	// The eighth value is the outstanding balance, computed the same way as the search
            	// total.
            	return new Object[]{k.getIdDok(),
            						k.getKomitent().getSfrKomitent(),
            						k.getOznDokumenta(),
            						k.getDatFakture(),
            						k.getIznos(),
            						k.getStornoIznos(),
            						k.getUkupnoFakturisano(),
            						k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUkupnoFakturisano()),
            						k.getKomitent().getNaziv()        
            };
            }

           public String[] getColumnNames() {
               return new String[]{"idDok",
            		   				"Šifra",
            		   				"Otpremnica",
            		   				"Datum",
            		   				"Iznos",
            		   				"Storno",
            		   				"Fakturisano",
            		   				"Dug",
            		   				"Naziv"
            };
            }
        });
	}
	
	 /**
	  * Returns an instance made with the Boolean constructor, which calls no initGUI and so builds
	  * no components.
	  */
	 public static Object getGUIBuilderInstance() { return new PzDialogOtpremniceNepokriveneFakturom(Boolean.FALSE); }
     /**
      * Empty overrides of the PzDialogInsert hooks. This dialog only searches and prints, so
      * inserting and updating do nothing here.
      */
     protected void onInsert() {}
     protected void onUpdate() {}
     protected void setHeaderOnInsert() {}
     protected void setHeaderOnUpdate() {}
     /**
      * Leaves every component field null; a dialog made this way cannot run the search or print
      * actions.
      */
     public PzDialogOtpremniceNepokriveneFakturom(final Boolean initGUI){}
   }
