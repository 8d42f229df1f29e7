/*
 * Dialog that links an archived, non-cancelled delivery or transfer note (Kalkulacija) to the
 * record passed in the session as "zapisnik", and sets the amount invoiced against that note. The
 * note is picked in the otpremnica field, either through the lookup (setEntity) or by typing its
 * number (setFields). Either path fills three read-only totals: the note amount net of storno, the
 * amount closed so far, and the remainder. The amount field is prefilled and checked against that
 * remainder and against the parent dialog's remainder. On OK, insert mode adds a new
 * Kalkulacijazapisnik row to the shared table and updates the note and the record, while update
 * mode (set up by onUpdate) changes the selected row's amount through the record.
 */
package rs.evvinor.nabavka.gui.unosNaknadneFakture;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.math.BigDecimal;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.KalkulacijazapisnikPK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.PzDialogUnosNaknadneFakture;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

public class Dodavanje extends PzDialogInsert {
	
	
	private static final long serialVersionUID = 2123517152498001579L;
	private JPanel mainPanel;
	private PzPanel pnlFields;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private PzFieldIndikator indIznos;
	private PzFieldIndikator indOtpremnica;
	private PzDoubleField txtOstatak;
	private PzDoubleField txtDoSadaZatvoreno;
	private PzDoubleField txtIznosOtpremnice;
	private PzButton btnOK;
	private JPanel pnlButtons;
	private PzDoubleField iznos;
	private PzTextField otpremnica;
	private JLabel jLabel11;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private PzPanelHeader header;
	/**
	 * Record the notes are linked to, read from the session parameter "zapisnik"; its id forms
	 * half of every new row's key.
	 */
	private Kalkulacija zapisnik;
	/**
	 * Note currently chosen; set by setEntity, setFields or onUpdate, and used by the insert and
	 * update paths of actionPerformed.
	 */
	private Kalkulacija kalkulacija;
	private PzTable tableUnosNakFakt;
	/**
	 * Row being edited; assigned only in onUpdate, so it stays null in insert mode, and the amount
	 * check then adds zero for it.
	 */
	private Kalkulacijazapisnik kalkulacijaZapisnik;
	/**
	 * Session flag "update"; when true, focusing the amount field does not overwrite the loaded
	 * amount.
	 */
	private Boolean izmena;
	private PzDialogUnosNaknadneFakture dialogUnosNakFakt;
	private Kalkulacijazapisnik kz;
	/**
	* Main method to display this JDialog
	*/
	public static void main(String[] args) {
		// Builds the dialog on the Swing event thread with a bare frame; this constructor calls
		// initGUI directly.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				Dodavanje inst = new Dodavanje(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public Dodavanje(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * Takes the table, record and update flag from session parameters, and keeps the owner as the
	 * invoice-entry dialog so its getOstatak can bound the amount.
	 */
	public Dodavanje(PzDialog dialog) {
		super(dialog);
		this.zapisnik=(Kalkulacija)getSession().getParameter("zapisnik");
		this.tableUnosNakFakt=(PzTable)getSession().getParameter("table");
		this.izmena=(Boolean) getSession().getParameter("update");
		this.dialogUnosNakFakt=(PzDialogUnosNaknadneFakture)dialog;
	}
	
	protected void initGUI() {
		try {
			{
				mainPanel = new JPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1};
				mainPanelLayout.rowHeights = new int[] {65, 144, 7};
				mainPanelLayout.columnWeights = new double[] {0.1};
				mainPanelLayout.columnWidths = new int[] {7};
				mainPanel.setLayout(mainPanelLayout);
				{
					header = new PzPanelHeader();
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					mainPanel.add(header, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
					header.setPreferredSize(new java.awt.Dimension(341, 70));
				}
				{
					pnlFields = new PzPanel();
					pnlFields.setTransferFocusOnEnter(true);
					GridBagLayout pnlFieldsLayout = new GridBagLayout();
					mainPanel.add(pnlFields, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlFieldsLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
					pnlFieldsLayout.rowHeights = new int[] {25, 25, 25};
					pnlFieldsLayout.columnWeights = new double[] {0.0, 0, 0.0, 0.0, 0.0, 0.1};
					pnlFieldsLayout.columnWidths = new int[] {85, 187, 36, 106, 164, 20};
					pnlFields.setLayout(pnlFieldsLayout);
					{
						jLabel4 = new JLabel();
						pnlFields.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel4.setText("Otpremnica");
					}
					{
						jLabel5 = new JLabel();
						pnlFields.add(jLabel5, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel5.setText("Iznos");
					}
					{
						jLabel9 = new JLabel();
						pnlFields.add(jLabel9, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel9.setText("Iznos");
					}
					{
						jLabel10 = new JLabel();
						pnlFields.add(jLabel10, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel10.setText("Ostatak");
					}
					{
						jLabel11 = new JLabel();
						pnlFields.add(jLabel11, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel11.setText("Do sada zatvoreno");
					}
					{
						// Anonymous subclass so that validity depends on a database query limited
						// to the session's "komitent" and the typed number, not just on the text.
						otpremnica = new PzTextField(){

							// valid only if an archived, non-cancelled delivery or transfer note with this number exists for the partner
							@Override
							public boolean entityExists() {
								String q = "SELECT k FROM Kalkulacija k where k.arhiviran = 1 and (k.podTip=:otp OR k.podTip=:pren) and k.storno=0 and k.komitent.sfrKomitent=:sfrKomit and k.oznDokumenta=:brdok";
								EntityManager em = PzEntityManager.getEm();
								Query query = em.createQuery(q)
										.setParameter("brdok", otpremnica.getVal())
										.setParameter("otp", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)
										.setParameter("pren", TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)
										.setParameter("sfrKomit", Dodavanje.this.getSession().getParameter("komitent"));
								if(query.getResultList().size()>0)
									return true;
								return false;
							}
							
						};
						pnlFields.add(otpremnica, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						otpremnica.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						// Ties the field to Kalkulacija entities with PzDialogUzmiDokument as
						// picker; setEntity below fills this field from a chosen Kalkulacija.
						otpremnica.setFKField(Kalkulacija.class, PzDialogUzmiDokument.class, true,null);
					}
					{
						iznos = new PzDoubleField();
						pnlFields.add(iznos, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						iznos.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						iznos.addFocusListener(new FocusListener(){

							@Override
							public void focusGained(FocusEvent e) {
								if(!izmena){
								if(dialogUnosNakFakt.getOstatak().compareTo(txtOstatak.getBigDecimal())==1)
									iznos.setVal(txtOstatak.getValue());
								else{
									iznos.setVal(dialogUnosNakFakt.getOstatak());
									}
								}
							}

							// First rejects an amount above the note's remainder (300 left, 350
							// typed gives an error). It then rejects an amount above the parent
							// remainder plus this row's previous amount: when editing a row of 200
							// with a parent remainder of 100, up to 300 passes. Only the second
							// failure marks the indicator invalid and returns focus.
							@Override
							public void focusLost(FocusEvent e) {
								if(txtOstatak.getBigDecimal().subtract(iznos.getBigDecimal()).compareTo(new BigDecimal(0))==-1)
									PzSwingUtility.showErrorMessage(iznos, "Ne možete uneti iznos veći nego što je ostatak.");
								else
								if(iznos.getBigDecimal().compareTo(dialogUnosNakFakt.getOstatak().add(kalkulacijaZapisnik==null? new BigDecimal(0) : kalkulacijaZapisnik.getFakturisano()))==1){	
									PzSwingUtility.showErrorMessage(iznos, "Ne možete uneti iznos veći od ostatka na dokumentu ("+dialogUnosNakFakt.getOstatak().add(kalkulacijaZapisnik==null? new BigDecimal(0) : kalkulacijaZapisnik.getFakturisano())+").");
									indIznos.setState(PzFieldIndikator.STATE_INVALID);
								
									setFirstComponentInFocus(iznos);
							}
								
							}

						
						});
						iznos.setVerifyInput(true);
					}
					{
						txtIznosOtpremnice = new PzDoubleField();
						pnlFields.add(txtIznosOtpremnice, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						txtIznosOtpremnice.setEditable(false);
						txtIznosOtpremnice.setFocusable(false);
					}
					{
						txtDoSadaZatvoreno = new PzDoubleField();
						pnlFields.add(txtDoSadaZatvoreno, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						txtDoSadaZatvoreno.setEditable(false);
						txtDoSadaZatvoreno.setFocusable(false);
					}
					{
						txtOstatak = new PzDoubleField();
						pnlFields.add(txtOstatak, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						txtOstatak.setEditable(false);
						txtOstatak.setFocusable(false);
					}
					{
						indOtpremnica = new PzFieldIndikator();
						pnlFields.add(indOtpremnica, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						indIznos = new PzFieldIndikator();
						pnlFields.add(indIznos, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					}
				}
				{
					pnlButtons = new JPanel();
					mainPanel.add(pnlButtons, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					// Null layout, so the OK button is placed by the setBounds call below.
					pnlButtons.setLayout(null);
					pnlButtons.setPreferredSize(new java.awt.Dimension(481, 39));
					{
						btnOK = new PzButton();
						pnlButtons.add(btnOK);
						btnOK.setText("OK");
						btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
						btnOK.setActionCommand("insert");
						btnOK.setFont(new java.awt.Font("Tahoma",Font.BOLD,12));
						btnOK.setBounds(240, 0, 120, 33);
						btnOK.addActionListener(this);
						
						
					}
				}
			}
			// Indicators are attached only after both indicators and fields exist, since they are
			// created in separate blocks above.
			otpremnica.setStateIndikator(indOtpremnica);
			iznos.setStateIndikator(indIznos);
			setSize(619, 300);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			// The source is cast to PzButton, so only buttons can fire this listener without a
			// ClassCastException.
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if(actionCommand.equals("insert")){
				// Rejects a note whose number already appears in any table row, clears the amount
				// and leaves the dialog open for another choice.
				for(int i=0;i<tableUnosNakFakt.getRowCount();i++){
					Kalkulacijazapisnik kz1 =(Kalkulacijazapisnik) tableUnosNakFakt.getEntity(i);
					if(kz1.getKalkulacija().getOznDokumenta().equals(otpremnica.getVal())){
						PzSwingUtility.showErrorMessage(this, "Otpremnica je već uneta.");
						indIznos.setState(PzFieldIndikator.STATE_INVALID);
						indOtpremnica.setState(PzFieldIndikator.STATE_INVALID);
						iznos.setVal(0);
						otpremnica.requestFocus();
						return;
					}
				}
				// The key combines the note id and the record id, so kalkulacija must have been
				// set by a lookup or typed number before OK.
				this.kz= new Kalkulacijazapisnik();
				KalkulacijazapisnikPK kzpk = new KalkulacijazapisnikPK();
				kzpk.setKalkulacija(kalkulacija.getIdDok());
				kzpk.setZapisnik(zapisnik.getIdDok());
				kz.setId(kzpk);
				kz.setKalkulacija(kalkulacija);
				kz.setFakturisano(iznos.getBigDecimal());
				kz.setZapisnik(zapisnik);
				// If the table refuses the row, neither the note nor the record is updated and the
				// dialog stays open.
				if(!tableUnosNakFakt.insert(kz, true))
					return;
				// Adds the new amount to the note's running invoiced total, then registers the
				// note, amount and row with the record.
				kalkulacija.setUkupnoFakturisano(kalkulacija.getUkupnoFakturisano().add(iznos.getBigDecimal()));
				zapisnik.addKalkulacija(kalkulacija,iznos.getBigDecimal(),kz);
				
			}else if (actionCommand.equals("update")){
				
		              // In update mode the record recomputes the link from the edited row and new
		              // amount, and the returned row replaces the table's selection.
		              kalkulacija=kalkulacijaZapisnik.getKalkulacija();
				Kalkulacijazapisnik kz =  this.zapisnik.updateKalkulacija(kalkulacijaZapisnik, iznos.getBigDecimal());
				tableUnosNakFakt.updateSelectedEntity(kz, false);
			}
			// Reached only when the chosen branch finishes; the early returns above keep the
			// dialog open.
			dispose();
		} catch (Exception e1) {
			// Any failure in either branch is reported through the MySQL exception handler, and
			// the dialog is not disposed.
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}
	
	@Override
	protected void onInsert() {
		// Resets the command so OK inserts, and starts input at the note number.
		btnOK.setActionCommand("insert");
		setFirstComponentInFocus(otpremnica);
	}

	@Override
	protected void onUpdate() {
		// Loads the selected table row and fills the form from its note. This row's own amount is
		// excluded from "closed so far" and added back to the remainder. For example, a note of
		// 1000 with storno 100, 600 invoiced in total and 200 on this row gives 900, 400 and 500.
		this.btnOK.setActionCommand("update");
		tableUnosNakFakt = (PzTable)getSession().getParameter("table");
		this.kalkulacijaZapisnik=(Kalkulacijazapisnik)tableUnosNakFakt.getSelectedEntity();
		this.otpremnica.setVal(kalkulacijaZapisnik.getKalkulacija().getOznDokumenta());
		this.txtIznosOtpremnice.setVal(kalkulacijaZapisnik.getKalkulacija().getIznos().subtract(kalkulacijaZapisnik.getKalkulacija().getStornoIznos()));
		this.txtDoSadaZatvoreno.setVal(kalkulacijaZapisnik.getKalkulacija().getUkupnoFakturisano().subtract(kalkulacijaZapisnik.getFakturisano()));
		this.txtOstatak.setVal(kalkulacijaZapisnik.getKalkulacija().getIznos().subtract(kalkulacijaZapisnik.getKalkulacija().getUkupnoFakturisano()).subtract(kalkulacijaZapisnik.getKalkulacija().getStornoIznos()).add(kalkulacijaZapisnik.getFakturisano()));
		this.iznos.setVal(kalkulacijaZapisnik.getFakturisano());
		// The note of an existing link cannot be changed, so the field is locked and marked valid.
		this.otpremnica.setEnabled(false);
		this.indOtpremnica.setState(PzFieldIndikator.STATE_VALID);
		kalkulacija=kalkulacijaZapisnik.getKalkulacija();
	        
	}
	
	@Override
	public void setEntity(PzEntity entity, Component fieldFK) {
		if (entity instanceof Kalkulacija) {
			kalkulacija = (Kalkulacija)entity;
			((PzTextField)fieldFK)
					.setVal(((Kalkulacija) entity).getOznDokumenta());
			txtIznosOtpremnice.setVal(((Kalkulacija) entity).getIznos().subtract(kalkulacija.getStornoIznos()));
			txtDoSadaZatvoreno.setVal(((Kalkulacija) entity).getUkupnoFakturisano());
			txtOstatak.setVal(kalkulacija.getIznos().subtract(kalkulacija.getUkupnoFakturisano()).subtract(kalkulacija.getStornoIznos()));
		}else{
			setFields();
		}
		
	}
	
	@Override
	protected void setHeaderOnInsert() {
		// Insert-mode header; it also sets the preferred size to match the size used in initGUI.
		setHeaderTitle("Povezivanje otpremnice");
		setHeaderIcon("rs/evvinor/nabavka/resource/img/product_add.png");
		setPreferredSize(new java.awt.Dimension(619, 300));
	}

	/**
	 * Repeats the query from the otpremnica field's check. It leaves kalkulacija and the totals
	 * unchanged when nothing matches, and JPA getSingleResult throws if more than one note
	 * matches.
	 */
	private void setFields() {
		String q = "SELECT k FROM Kalkulacija k where k.arhiviran = 1 and (k.podTip=:otp OR k.podTip=:pren) and k.storno=0 and k.komitent.sfrKomitent=:sfrKomit and k.oznDokumenta=:brdok";
		EntityManager em = PzEntityManager.getEm();
		Query query = em.createQuery(q)
				.setParameter("otp", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)
				.setParameter("pren", TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)
				.setParameter("sfrKomit", getSession().getParameter("komitent"))
				
				.setParameter("brdok", otpremnica.getVal());
		if(query.getResultList().size()==0)
			return;
		kalkulacija = (Kalkulacija) query.getSingleResult();
		txtIznosOtpremnice.setVal(kalkulacija.getIznos().subtract(kalkulacija.getStornoIznos()));
		txtDoSadaZatvoreno.setVal(kalkulacija.getUkupnoFakturisano());
		txtOstatak.setVal(kalkulacija.getIznos().subtract(kalkulacija.getUkupnoFakturisano()).subtract(kalkulacija.getStornoIznos()));
		
		
	}
	
	@Override
	protected void setHeaderOnUpdate() {
		// Update-mode header; unlike insert mode, the preferred size is left unchanged.
		setHeaderTitle("Ispravka iznosa");
		setHeaderIcon("rs/evvinor/nabavka/resource/img/product_edit.png");
	}
	
	/**
	 * Returns an instance built with the no-GUI constructor, so no session or layout is needed.
	 */
	public static Object getGUIBuilderInstance(){
		return new Dodavanje(false);
	}

	// instance for the GUI builder, without building the GUI
	public Dodavanje(Boolean initGUI) {
	}
}
