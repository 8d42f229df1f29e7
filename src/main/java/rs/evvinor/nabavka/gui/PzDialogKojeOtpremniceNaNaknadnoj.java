/*
 * Lets the user pick a supplier and an archived, non-cancelled Kalkulacija of type
 * ZAPISNIK_OTPREMNICE, shows that record's totals, and lists the calculations linked to it. The
 * supplier and document lookup fields call back into setEntity, which stores the chosen Komitent
 * or record in fields and fills the read-only summary fields. The Traži button runs
 * actionPerformed, which joins calculations to the chosen record through kalkulacijazapisniks1 and
 * loads them into the table. The search uses the komitent field, so a Komitent must reach
 * setEntity before the button is pressed.
 */
package rs.evvinor.nabavka.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.PzDialogUzmiDokument;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;

public class PzDialogKojeOtpremniceNaNaknadnoj extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	/**
	 * Result grid filled by actionPerformed; its columns come from Kalkulacija via setData.
	 */
	private PzTable table;
	private PzFieldIndikator indOznakaDokumenta;
	private PzPanel pnlButton;
	private PzButton btnTrazi;
	private PzTextField txtNZK;
	private PzDoubleField txtDug;
	private PzDoubleField txtStornoIznos;
	private JLabel jLabel5;
	private PzDateField txtDatum;
	private PzDoubleField txtUplate;
	private PzDoubleField txtIznosZapisnika;
	private PzFieldIndikator indDobavljac;
	private PzTextField txtNazivDobavljaca;
	private PzTextField txtSfrDobavljaca;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel4;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private JScrollPane jScrollPane1;
	private PzPanel pnlPretraga;
	private PzPanelHeader header;
	private PzPanel mainPanel;
	/**
	 * Not read or written by any code in this class.
	 */
	private Radnajedinica rj;
	
	private PzDoubleField txtPdv;
	private JLabel jLabel9;
    private PzTextField txtDokument;
    private Kalkulacija kalkulacija;

	/**
	 * Set only in the Komitent branch of setEntity and used as the supplier filter in
	 * actionPerformed; it stays null until a Komitent is delivered there.
	 */
	private Komitent komitent;
	private EntityManager em;
	/**
	 * The record whose totals are on screen, replaced on each Kalkulacija delivery or successful
	 * fallback lookup in setEntity.
	 */
	private Kalkulacija  zapisnik;

	
	
	
	/**
	 * Runs the dialog on its own, creating it on the event dispatch thread as Swing requires, with
	 * an empty JFrame as owner.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						JFrame frame = new JFrame();
						PzDialogKojeOtpremniceNaNaknadnoj inst = new PzDialogKojeOtpremniceNaNaknadnoj(frame);
						inst.setVisible(true);
					}
				}
		);
	}
	
	public PzDialogKojeOtpremniceNaNaknadnoj(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * Same build as the frame constructor, but owned by another dialog so it can be opened from
	 * within one.
	 */
	public PzDialogKojeOtpremniceNaNaknadnoj(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * Builds three stacked areas on an AnchorLayout: header, the search panel titled Pretraga, and
	 * the scrolling table. Any exception is only printed, which can leave the dialog partly built.
	 */
	private void initGUI() {
		try{
			setTitle("Koje su otpremnice na zapisniku?");
			AnchorLayout ancLy = new AnchorLayout();
			getContentPane().setLayout(ancLy);
			
				jScrollPane1 = new JScrollPane();
				getContentPane().add(jScrollPane1, new AnchorConstraint(247, 994, 6, 6, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_ABS));
				jScrollPane1.setPreferredSize(new java.awt.Dimension(873, 309));
				jScrollPane1.setBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED));
				
				    table = new PzTable();
				    jScrollPane1.setViewportView(table);
				
			
				header = new PzPanelHeader();
				getContentPane().add(header, new AnchorConstraint(0, 1000, 123, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				header.setPreferredSize(new java.awt.Dimension(884, 69));
				header.setTitle("Pregled otpremnica za zapisnik");
			
			setSize(900, 600);

				mainPanel = new PzPanel();
				AnchorLayout mainPanelLayout = new AnchorLayout();
				mainPanel.setLayout(mainPanelLayout);
				getContentPane().add(mainPanel, new AnchorConstraint(74, 1000, 370, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
				mainPanel.setPreferredSize(new java.awt.Dimension(884, 173));
				mainPanel.setBorder(BorderFactory.createTitledBorder("Pretraga"));
					
					pnlPretraga = new PzPanel();
					GridBagLayout pnlPretragaLayout = new GridBagLayout();
					mainPanel.add(pnlPretraga, new AnchorConstraint(21, 991, 971, 4, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));
					pnlPretraga.setPreferredSize(new java.awt.Dimension(872, 149));
					// Six rows and seven columns. Only the last column has weight, so extra width
					// goes there and the fixed widths of columns 0 to 5 stay put. Row 1 holds no
					// components and acts as a spacer between the supplier row and the totals.
					pnlPretragaLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1, 0.1, 0.1};
					pnlPretragaLayout.rowHeights = new int[] {7, 7, 7, 7, 7, 7};
					pnlPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					pnlPretragaLayout.columnWidths = new int[] {141, 153, 29, 191, 139, 190, 7};
					pnlPretraga.setLayout(pnlPretragaLayout);
					{
						jLabel1 = new JLabel();
						pnlPretraga.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
						jLabel1.setText("Šifra dobavljača:");
					

							{
								jLabel2 = new JLabel();
								pnlPretraga.add(jLabel2, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel2.setText("Oznaka dokumenta:");
							}									
													{
								jLabel3 = new JLabel();
								pnlPretraga.add(jLabel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel3.setText("Iznos zapisnika:");
							}
							{
								jLabel4 = new JLabel();
								pnlPretraga.add(jLabel4, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel4.setText("Uplate:");
							}
							{
								jLabel5 = new JLabel();
								pnlPretraga.add(jLabel5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel5.setText("Datum:");
							}
							{
								jLabel6 = new JLabel();
								pnlPretraga.add(jLabel6, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel6.setText("Stornirano:");
							}
							{
								jLabel7 = new JLabel();
								pnlPretraga.add(jLabel7, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel7.setText("DUG:");
							}
							{
								jLabel8 = new JLabel();
								pnlPretraga.add(jLabel8, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel8.setText("NZK:");
							}
								// The supplier code field in column 1 of row 0 is a foreign-key
								// field bound to Komitent, with PzDialogKomintenti as its lookup
								// dialog.
								txtSfrDobavljaca = new PzTextField();
								pnlPretraga.add(txtSfrDobavljaca, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								txtSfrDobavljaca.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
							
							{
								// Shows the supplier name filled in by setEntity; it is neither
								// editable nor focusable, so tabbing skips it.
								txtNazivDobavljaca = new PzTextField();
								pnlPretraga.add(txtNazivDobavljaca, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								txtNazivDobavljaca.setEditable(false);
								txtNazivDobavljaca.setFocusable(false);
							}
							{
								indDobavljac = new PzFieldIndikator();
								pnlPretraga.add(indDobavljac, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							}
							{
								// Every totals field below is read-only and not focusable; only
								// setEntity writes them.
								txtIznosZapisnika = new PzDoubleField();
								pnlPretraga.add(txtIznosZapisnika, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								txtIznosZapisnika.setEditable(false);
								txtIznosZapisnika.setFocusable(false);
							}
							{
								txtUplate = new PzDoubleField();
								pnlPretraga.add(txtUplate, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								txtUplate.setEditable(false);
								txtUplate.setFocusable(false);
							}
							{
								txtDatum = new PzDateField();
								pnlPretraga.add(txtDatum, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								txtDatum.setEditable(false);
								txtDatum.setFocusable(false);
							}
							{
								txtStornoIznos = new PzDoubleField();
								pnlPretraga.add(txtStornoIznos, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								txtStornoIznos.setEditable(false);
								txtStornoIznos.setFocusable(false);
							}
							{
								txtDug = new PzDoubleField();
								pnlPretraga.add(txtDug, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								txtDug.setEditable(false);
								txtDug.setFocusable(false);
							}
							{
								txtNZK = new PzTextField();
								pnlPretraga.add(txtNZK, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								txtNZK.setEditable(false);
								txtNZK.setFocusable(false);
							}
							{
								// The button panel spans rows 2 to 4 of column 5, so the search
								// button sits beside the three totals rows.
								pnlButton = new PzPanel();
								pnlPretraga.add(pnlButton, new GridBagConstraints(5, 2, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
								btnTrazi = new PzButton();
								pnlButton.add(btnTrazi);
								btnTrazi.setText("Traži");
								btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
								btnTrazi.setPreferredSize(new java.awt.Dimension(137, 31));
								// actionPerformed does not check this command; any action event
								// reaching the dialog runs the search.
								btnTrazi.setActionCommand("trazi");
								btnTrazi.addActionListener(this);
							
							}
							{
								indOznakaDokumenta = new PzFieldIndikator();
								pnlPretraga.add(indOznakaDokumenta, new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
							}
							{
							    // The document field overrides entityExists so its check accepts a
							    // value only if an archived, non-cancelled ZAPISNIK_OTPREMNICE
							    // record with that mark exists for the supplier code currently
							    // typed. If the supplier field is empty or wrong, no document
							    // counts as existing.
							    txtDokument = new PzTextField(){
                                    public boolean entityExists() {
                                        String q = "SELECT z FROM Kalkulacija z WHERE z.arhiviran = 1 AND z.storno=0 AND z.komitent.sfrKomitent=:sfrKomit AND z.oznDokumenta=:brdok AND z.tip=:tipDok";
                                        
                                        EntityManager em = PzEntityManager.getEm();
                                        Query query = em.createQuery(q).setParameter("brdok", txtDokument.getVal()).setParameter("tipDok", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).setParameter("sfrKomit", txtSfrDobavljaca.getVal());
                                        // Any number of matches, including duplicates, gives true;
                                        // only zero gives false.
                                        if (query.getResultList().size()>0){
                                            return true;
                                        }else{
                                            return false;
                                        }
                                    }
							    };
								pnlPretraga.add(txtDokument, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								// Lookup for the document goes through PzDialogUzmiDokument, which
								// returns its choice through setEntity.
								txtDokument.setFKField(Kalkulacija.class, PzDialogUzmiDokument.class, true, null);
							}
							{
								jLabel9 = new JLabel();
								pnlPretraga.add(jLabel9, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
								jLabel9.setText("PDV:");
							}
							{
								txtPdv = new PzDoubleField();
								pnlPretraga.add(txtPdv, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
								txtPdv.setEditable(false);
								txtPdv.setFocusable(false);
							}
						
						// The indicators are attached only after both fields and both indicator
						// components exist, so that each field reports its lookup state to the
						// icon beside it.
						txtDokument.setStateIndikator(indOznakaDokumenta);
						txtDokument.setSize(174, 27);
						txtSfrDobavljaca.setStateIndikator(indDobavljac);
					}
			
					
		} catch(Exception e) {
			e.printStackTrace(); 
		}
	}
	

	/**
	 * Searches for calculations that are archived and not cancelled, belong to the stored
	 * komitent, and are linked through kalkulacijazapisniks1 to a non-cancelled record of type
	 * ZAPISNIK_OTPREMNICE whose mark equals the document field text. The supplier filter compares
	 * the entity itself, not the typed code, so it depends on the last Komitent passed to
	 * setEntity.
	 */
	public void actionPerformed(ActionEvent e) {
		EntityManager em = PzEntityManager.getEm();
		String query = "SELECT k FROM Kalkulacija k JOIN k.kalkulacijazapisniks1 kz JOIN kz.zapisnik z WHERE k.arhiviran=1 AND k.storno=0 AND z.oznDokumenta = :zap AND z.storno=0 AND z.tip=:ktip AND k.komitent=:komitent";
		Query q = em.createQuery(query).setParameter("zap", txtDokument.getVal()).setParameter("ktip", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE).setParameter("komitent", komitent);
		Vector<Kalkulacija> kalkulacija = (Vector<Kalkulacija>) q.getResultList();
		
		// Replaces the table contents each time; an empty result leaves an empty table.
		table.setData((List)kalkulacija, Kalkulacija.class);
		table.getTableHeader().setFocusable(false);
		// Focus moves to the table, and the first row is selected only when there is at least one
		// row, since selecting row 0 of an empty table would be out of range.
		table.requestFocusInWindow();
		if (table.getDataSize()>0){
			table.setRowSelectionInterval(0, 0);
		}
	}

	/**
	 * Callback from the lookup fields. component must be a PzTextField, because both typed
	 * branches cast it. A null entity, or one of any other type, matches neither instanceof test
	 * and goes to the fallback branch.
	 */
	public void setEntity(PzEntity entity,Component component) {

		if (entity instanceof Komitent) {
			komitent = (Komitent) entity;
			txtSfrDobavljaca.setVal(komitent.getSfrKomitent());
			((PzTextField)component).setVal((((Komitent) entity).getSfrKomitent()));
			txtNazivDobavljaca.setVal(((Komitent) entity).getNaziv());
			// Puts the supplier code into the shared session parameters under sfrKomitent, so
			// other code using the same session can read the current supplier.
			getSession().putParameter("sfrKomitent",komitent.getSfrKomitent());
		}else if (entity instanceof Kalkulacija) {
		    zapisnik=(Kalkulacija)entity;
			((PzTextField)component).setVal(((Kalkulacija)entity).getOznDokumenta());
			txtDokument.setVal(zapisnik.getOznDokumenta());
			txtIznosZapisnika.setVal(zapisnik.getIznos());
			txtStornoIznos.setVal(zapisnik.getStornoIznos());
			txtUplate.setVal(zapisnik.getUplata());
			txtDatum.setVal(zapisnik.getDatum());
			// Dug is amount minus cancelled amount minus payments, for example 1000 - 100 - 300 =
			// 600. None of the three values may be null, or the subtraction throws.
			txtDug.setVal(zapisnik.getIznos().subtract(zapisnik.getStornoIznos()).subtract(zapisnik.getUplata()));
			txtPdv.setVal(getPdvIznos(zapisnik));
			// getNZK runs its query twice here, once for the test and once for the value. A record
			// without an NZK shows "0".
			txtNZK.setVal(getNZK(zapisnik)==null?"0":getNZK(zapisnik));
	               
		}else{
		    
		    // Ucitava uneti zapisnik po sifri dobavljaca i oznaci dokumenta, ako postoji
            String q = "SELECT z FROM Kalkulacija z WHERE z.arhiviran = 1 AND z.storno=0 AND z.komitent.sfrKomitent=:sfrKomit AND z.oznDokumenta=:brdok AND z.tip=:tipDok";
            
            // The fallback lookup uses the same conditions as the document field's entityExists,
            // with parameters taken from the typed supplier code and document mark.
            EntityManager em = PzEntityManager.getEm();
            Query query = em.createQuery(q).setParameter("sfrKomit", txtSfrDobavljaca.getVal()).setParameter("brdok", txtDokument.getVal()).setParameter("tipDok", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
            // With no matching zapisnik the method returns quietly and the summary fields keep
            // whatever values they showed before; with several matches the first one is shown.
            List<?> nadjeni = query.getResultList();
            if (nadjeni.size()==0){
                return;
            }
            zapisnik=(Kalkulacija)nadjeni.get(0);
            
            txtDokument.setVal(zapisnik.getOznDokumenta());
            txtIznosZapisnika.setVal(zapisnik.getIznos());
            txtStornoIznos.setVal(zapisnik.getStornoIznos());
            txtUplate.setVal(zapisnik.getUplata());
            txtDatum.setVal(zapisnik.getDatum());
            // Same Dug formula as in the Kalkulacija branch.
            txtDug.setVal(zapisnik.getIznos().subtract(zapisnik.getStornoIznos()).subtract(zapisnik.getUplata()));
            txtPdv.setVal(getPdvIznos(zapisnik));
            txtNZK.setVal(getNZK(zapisnik)==null?"0":getNZK(zapisnik));
           
		}


	}

	/**
	 * Sums the iznos of every taksakalkulacija entry, for example 18 + 2 = 20. An empty list gives
	 * 0, and a null iznos in any entry makes add throw.
	 */
	private BigDecimal getPdvIznos(Kalkulacija k) {
		BigDecimal pdv = new BigDecimal(0);
		for (int i = 0; i < k.getTaksakalkulacijas().size(); i++) {
			pdv = pdv.add(k.getTaksakalkulacijas().get(i).getIznos());
		}
		return pdv;
	}
	
	/**
	 * Returns idNalog of the NZK whose item points to this document, or null when there is none.
	 */
	private Integer getNZK(Kalkulacija k) {
		
		EntityManager emNZK = PzEntityManager.getEm();
		
		// Joins each Nzk with its stavkanzks items through IN and keeps the distinct idNalog
		// values of the nalozi whose item points to this document's idDok.
		String query = "SELECT DISTINCT nzk.idNalog FROM Nzk AS nzk, IN(nzk.stavkanzks) stavka WHERE stavka."
				+"dokument.idDok=:brDok";
		
		try {
			Query q = emNZK.createQuery(query).setParameter("brDok", k.getIdDok());
			// getSingleResult throws NoResultException when nothing matches, and that case is
			// turned into null below. If two different nalozi match, NonUniqueResultException is
			// not caught and reaches the caller.
			return (Integer) q.getSingleResult();
			
			} catch (NoResultException e) {
				// nalog ne postoji
			}
				
		return null;
	}
	
	
	/**
	 * Makes an instance through the Boolean constructor, which skips initGUI, so every component
	 * field of that instance stays null.
	 */
	public static Object getGUIBuilderInstance() {
        return new PzDialogKojeOtpremniceNaNaknadnoj(Boolean.FALSE);
       }

	/**
	 * Body left empty: the implicit super() call runs, but no components are created.
	 */
	public PzDialogKojeOtpremniceNaNaknadnoj(Boolean initGUI) {}


}
