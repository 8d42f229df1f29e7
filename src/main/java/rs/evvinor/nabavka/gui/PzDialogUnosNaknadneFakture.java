/*
 * Provides a Swing dialog for entering a follow-up supplier invoice, which is stored as a
 * Kalkulacija record. The record has header fields, a PDV treatment, Kalkulacijazapisnik rows
 * listed in a table and Taksakalkulacija tax entries. init reads the parent table and the "update"
 * flag from the session, and initGUI builds the form around the selected or new record. Saving the
 * header either inserts the record into the parent table or updates it through updateDokument, and
 * only then does the row table become usable. The Dodavanje and PzDialogPDV child dialogs receive
 * the same record through session parameters. After each of them returns, calculateOstatak
 * recomputes the PDV total and the remainder, and archiving is refused unless that remainder is
 * exactly zero.
 */
package rs.evvinor.nabavka.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import org.jdesktop.application.Application;
import org.jdesktop.application.ApplicationContext;
import org.jdesktop.application.ResourceMap;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.Dodavanje;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.PzDialogPDV;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzButtonPanelSelectionListener;
import rs.evvinor.swing.event.PzTablePropertyListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzUlazniRacunKategorijaUtil;

/**
 * Dialog za unos naknadne fakture.
 */

public class PzDialogUnosNaknadneFakture extends PzDialogInsert {

	private static final long serialVersionUID = 1L;

	// konstruktor

	public PzDialogUnosNaknadneFakture(JFrame owner) {
		// Only the superclass and a fresh Kalkulacija are set up here; initGUI is never called, so
		// no fields, panels or session values exist after this constructor.
		super(owner);
		zapisnik = new Kalkulacija();
	}

	/**
	 * Main constructor: builds the form, then in edit mode loads the selected record into it and
	 * adjusts the PDV area to the partner's type and the stored PDV choice.
	 */
	public PzDialogUnosNaknadneFakture(PzDialog owner) {

		super(owner);

		// initGUI runs init first, so izmena and zapisnik come from the session before any field
		// is filled.
		initGUI();

		// izmena is the session's "update" flag and is unboxed here, so the caller must have put a
		// non-null Boolean under that key.
		if (izmena) {

			fillDokument(zapisnik);

			komitent = zapisnik.getKomitent();

			// The checks are ordered: foreign partner first, then domestic non-payer of PDV, then
			// any stored PDV choice other than SA_PRAVOM. All three hide the PDV group, but only
			// the last also enables the table; for example, a domestic payer with "BEZ_PRAVA" gets
			// hidden PDV controls and an active table.
			if (komitent.getDomaciKomitent() == 0) {
				lblInoKomitent.setVisible(true);
				compGroupPDV.hideAll();
			} else if (komitent.getObveznikPDV() == 0) {
				lblNijeObveznikPDV.setVisible(true);
				compGroupPDV.hideAll();
			} else if (!zapisnik.getPdv().equalsIgnoreCase("SA_PRAVOM")) {
				compGroupPDV.hideAll();
				compGroupTable.enableAll();
			}

			// An existing record opens with a locked header; it can only be reopened through the
			// "azuriraj_zaglavlje" action.
			compGroupZaglavlje.disableAll();
			txtNazivDobavljaca.setText(zapisnik.getKomitent().getNaziv());
			icnAzurPdv.setEnabled(true);
			icnAzurZaglavlja.setEnabled(true);
			icnArhiva.setEnabled(true);

			// The invoice number of a saved record is shown read-only and is left out of focus
			// traversal.
			brDokumenta.setEditable(false);
			brDokumenta.setFocusable(false);

			calculateOstatak(zapisnik);

		} else {
			icnAzurPdv.setEnabled(false);
		}

		// Runs in both modes, so the PDV total and remainder fields are filled before the user's
		// first action.
		calculateOstatak(zapisnik);
		setFirstComponentInFocus(datIzrade);
	}

	/**
	 * Inicijalizacija dozvoljena iskljucivo u konstruktoru
	 */

	private void init() {
		// Both session parameters must be put by the opening dialog before construction:
		// "tableZap" is the parent list of documents and "update" selects edit or insert mode.
		tableZap = (PzTable) getSession().getParameter("tableZap");
		izmena = (Boolean) getSession().getParameter("update");

		if (izmena) {
			// In edit mode the dialog works on the very entity selected in the parent table, so
			// changes to zapisnik affect that object directly.
			zapisnik = (Kalkulacija) tableZap.getSelectedEntity();
		} else {
			zapisnik = new Kalkulacija();
		}
	}

	/**
	 * Metod za ucitavanje podataka u GUI u "izmena modu"
	 */

	private void fillDokument(PzEntity entity) {

		// Copies the stored header values into the fields, then sets how the table, the header and
		// the category group should look for an existing record.
		Kalkulacija dokument = (Kalkulacija) entity;

		datIzrade.setVal(dokument.getDatum());
		brDokumenta.setVal(dokument.getOznDokumenta());
		datValute.setVal(dokument.getDatValute());
		datDPO.setVal(dokument.getDatDPO());
		iznos.setVal(dokument.getIznos());
		sfrKomitent.setVal(dokument.getKomitent().getSfrKomitent());
		datDokumenta.setVal(dokument.getDatFakture());
		// Selects the radio button whose action command equals the stored PDV string.
		PzSwingUtility.setSelectedValue(dokument.getPdv(), pdv);

		compGroupZaglavlje.disableAll();

		// Only a null tax list disables the table here; an empty list counts as present and
		// enables it.
		if (zapisnik.getTaksakalkulacijas() == null) {
			compGroupTable.disableAll();
		} else {
			compGroupTable.enableAll();
		}

		// The raw List cast lets the child rows be passed to setData together with their entity
		// class.
		tableUnosNakFakt.setData((List) zapisnik.getKalkulacijazapisniks2(), Kalkulacijazapisnik.class);
		tableUnosNakFakt.getTableHeader().setFocusable(false);
		dokument.getKomitent().getSfrKomitent();
		pnlZaglavlje.updateAllFieldsState();

		// The stored category id is mapped back to the enum value that the radio group expects.
		rgrKategorija.setSelectedValue(PzUlazniRacunKategorijaUtil.getKategorija(dokument.getKategorija()));

	}

	protected void initGUI() {
		// Any exception during construction is only printed, so a failure leaves the dialog partly
		// built rather than aborting the caller.
		try {

			// Must precede the layout code, because the row table built further down reads
			// zapisnik's child list.
			init();

			this.setTitle("Registrovanje naknadne fakture");
			mainPanel = new JPanel();
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			header = new PzPanelHeader();
			header.setIcon(new ImageIcon(
					getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_kalkulacija.png")));
			header.setTitle("Registrovanje naknadne fakture");
			mainPanel.add(header, java.awt.BorderLayout.NORTH);

			compGroupPDV = new PzComponentGroup();

			// pnlRight - sadrzi table panel i zaglavlje panel

			pnlRight = new PzPanel();
			AnchorLayout an = new AnchorLayout();
			pnlRight.setLayout(an);

			// pnlZaglavlje

			pnlZaglavlje = new PzPanel();

			// Arguments are top, right, bottom, left, followed by their anchor types. The header
			// is pinned absolutely at the top and left, is stretched to full width by the relative
			// right value 1000, and has no bottom anchor, so it keeps its preferred height.
			pnlRight.add(pnlZaglavlje, new AnchorConstraint(-2, 1000, 286, 0, AnchorConstraint.ANCHOR_ABS,
					AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_ABS));

			GridBagLayout pnlZaglavljeLayout = new GridBagLayout();
			pnlZaglavlje.setBorder(BorderFactory
					.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), "Zaglavlje", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
			pnlZaglavljeLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
			pnlZaglavljeLayout.rowHeights = new int[] { 23, 23, 23, 23, 22, 11 };
			// Column 2 is the only weighted column, so any extra width in the header grid goes
			// there.
			pnlZaglavljeLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.0, 0.0, 0.0, 0.0, 0.0 };
			pnlZaglavljeLayout.columnWidths = new int[] { 98, 86, 20, 95, 80, 44, 161, 126 };
			pnlZaglavlje.setLayout(pnlZaglavljeLayout);
			pnlZaglavlje.setTransferFocusOnEnter(true);
			pnlZaglavlje.setPreferredSize(new java.awt.Dimension(872, 175));

			jPanel1 = new PzPanel();
			pnlZaglavlje.add(jPanel1, new GridBagConstraints(6, 0, 1, 6, 0.0, 0.0, GridBagConstraints.NORTH,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			// A null layout means that every child of jPanel1 is placed with the explicit
			// setBounds calls that follow.
			jPanel1.setLayout(null);

			// pnlPDV

			pnlPDV = new PzButtonPanel();
			// The listener keeps the PDV choice from leaving SA_PRAVOM while tax entries exist on
			// the record.
			pnlPDV.setSelectionListener(getSelectionListener());
			jPanel1.add(pnlPDV);
			GridBagLayout pnlPDVLayout = new GridBagLayout();
			pnlPDVLayout.rowWeights = new double[] { 0.1, 0.1, 0.1 };
			pnlPDVLayout.rowHeights = new int[] { 7, 7, 7 };
			pnlPDVLayout.columnWeights = new double[] { 0.1 };
			pnlPDVLayout.columnWidths = new int[] { 7 };
			pnlPDV.setLayout(pnlPDVLayout);
			pnlPDV.setBorder(BorderFactory
					.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), "PDV", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
			pnlPDV.setBounds(1, 0, 160, 84);

			// The group makes the three choices mutually exclusive. Their action commands are the
			// strings stored in the record's pdv column and are read back through
			// PzSwingUtility.getSelectedValue.
			pdv = new ButtonGroup();

			pdvVrsta1 = new JRadioButton();
			pnlPDV.add(pdvVrsta1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pdvVrsta1.setText("Sa pravom na odbitak");
			// SA_PRAVOM is the default choice for a new record.
			pdvVrsta1.setSelected(true);
			pdvVrsta1.setActionCommand("SA_PRAVOM");
			pdv.add(pdvVrsta1);

			pdvVrsta2 = new JRadioButton();
			pnlPDV.add(pdvVrsta2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pdvVrsta2.setText("Bez prava na odbitak");
			pdvVrsta2.setActionCommand("BEZ_PRAVA");
			pdv.add(pdvVrsta2);

			pdvVrsta3 = new JRadioButton();
			pnlPDV.add(pdvVrsta3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			pdvVrsta3.setText("Oslobođeno PDV-a");
			pdvVrsta3.setActionCommand("OSLOBODJENO");
			pdv.add(pdvVrsta3);

			btnZaglavlje = new PzButton();
			jPanel1.add(btnZaglavlje);
			btnZaglavlje.setText("Snimi zaglavlje");
			btnZaglavlje.setBounds(6, 90, 149, 30);
			// Routed to actionPerformed, where the required fields are checked before saveDokument
			// runs.
			btnZaglavlje.setActionCommand("snimi_zaglavlje");
			btnZaglavlje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
			btnZaglavlje.addActionListener(this);

			// Both labels sit over the area of the PDV panel and become visible when that panel is
			// hidden. They have no text of their own and are named so that the resource map
			// injected at the end of initGUI can fill them.
			lblNijeObveznikPDV = new JLabel();
			jPanel1.add(lblNijeObveznikPDV);
			lblNijeObveznikPDV.setBounds(0, 27, 175, 22);
			lblNijeObveznikPDV.setName("lblNijeObveznikPDV");
			lblNijeObveznikPDV.setVisible(false);

			lblInoKomitent = new JLabel();
			jPanel1.add(lblInoKomitent);
			lblInoKomitent.setBounds(0, 26, 161, 23);
			lblInoKomitent.setName("lblInoKomitent");
			lblInoKomitent.setVisible(false);

			panel = new PzPanel();
			GridBagLayout panelLayout = new GridBagLayout();
			panelLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0 };
			panelLayout.rowHeights = new int[] { 7, 7, 7, 7, 7 };
			panelLayout.columnWeights = new double[] { 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
			panelLayout.columnWidths = new int[] { 7, 7, 7, 7, 7, 7 };
			panel.setLayout(panelLayout);
			pnlZaglavlje.add(panel, new GridBagConstraints(0, 0, 6, 6, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			datDokumenta = new PzDateField();
			panel.add(datDokumenta, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			datDokumenta.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));

			datDPO = new PzDateField();
			panel.add(datDPO, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			datDPO.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));

			valuta = new PzNumericOnlyTextField();
			panel.add(valuta, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			valuta.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			// valuta holds a number of days. Typing into it recomputes the due date, and typing a
			// due date recomputes it, both through keyRel.
			valuta.setText("0");
			valuta.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent evt) {
					keyRel(evt);
				}
			});

			datValute = new PzDateField();
			panel.add(datValute, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			datValute.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			datValute.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent evt) {
					keyRel(evt);
				}
			});

			indBrutoIznos = new PzFieldIndikator();
			panel.add(indBrutoIznos, new GridBagConstraints(5, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

			txtNazivDobavljaca = new PzTextField();
			panel.add(txtNazivDobavljaca, new GridBagConstraints(3, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			txtNazivDobavljaca.setEditable(false);
			txtNazivDobavljaca.setFocusable(false);

			indBrojFakture = new PzFieldIndikator();
			panel.add(indBrojFakture, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

			indSifraDobavljaca = new PzFieldIndikator();
			panel.add(indSifraDobavljaca, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));

			jLabel5 = new JLabel();
			panel.add(jLabel5, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel5.setText("Datum prometa");

			// Overrides the duplicate check for the invoice number: it queries whether the same
			// number already exists for the current partner among non-deleted documents of the
			// listed types.
			brDokumenta = new PzTextField() {

				@Override
				public boolean entityExists() {

					// Rows with arhiviran -1 are excluded. Calculations count only with the
					// invoice or 'POCETNO' subtype, while delivery-note, cost and supplier-invoice
					// documents count with any subtype. The type names are concatenated from
					// TipDokumentConfig, and only the number, partner and calculation type are
					// bound parameters.
					String query = "SELECT k FROM Kalkulacija k WHERE k.arhiviran<>-1 and k.oznDokumenta = :brdok AND k.komitent = :komitent "
							+ "AND ((k.tip=:tipKalk AND k.podTip IN ('" + TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA + "', 'POCETNO')) OR k.tip ='"
							+ TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "'" + " OR k.tip = '" + TipDokumentConfig.get().TROSAK + "' OR k.tip = '"
							+ TipDokumentConfig.get().RACUN_DOBAVLJACA + "')";

					EntityManager em = PzEntityManager.getEm();
					try {
						// komitent is the partner stored by setEntity, so the check depends on a
						// partner having been chosen first.
						Query q = em.createQuery(query).setParameter("brdok", brDokumenta.getVal()).setParameter("komitent", komitent)
								.setParameter("tipKalk", TipDokumentConfig.get().KALKULACIJA);

						if (q.getResultList().size() > 0) {
							return true;
						} else {
							return false;
						}
					} finally {
						// Every check opens its own EntityManager and closes it here, whether or
						// not the query succeeds.
						em.close();
					}
				}

			};

			brDokumenta.setMsgEntityExists("Faktura sa izabranim brojem već postoji u bazi. Molim izaberite drugi broj fakture.");
			brDokumenta.setMsgEmptyField("Polje sa brojem fakture ne može ostati prazno.");

			panel.add(brDokumenta, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			brDokumenta.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			brDokumenta.setPKField(Kalkulacija.class, null);

			jLabel8 = new JLabel();
			panel.add(jLabel8, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel8.setText("Datum valute");

			jLabel4 = new JLabel();
			panel.add(jLabel4, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel4.setText("Bruto iznos");

			sfrKomitent = new PzNumericOnlyTextField();
			panel.add(sfrKomitent, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			sfrKomitent.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			// Links the partner code to Komitent with PzDialogKomintenti as the lookup dialog; a
			// partner delivered for this field is handled in setEntity.
			sfrKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);

			iznos = new PzDoubleField();
			panel.add(iznos, new GridBagConstraints(4, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			iznos.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));
			iznos.setVerifyInput(true);

			datIzrade = new PzDateField();
			panel.add(datIzrade, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			datIzrade.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 14));

			jLabel6 = new JLabel();
			panel.add(jLabel6, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel6.setText("Val");

			jLabel3 = new JLabel();
			panel.add(jLabel3, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel3.setText("Datum fakture");

			jLabel12 = new JLabel();
			panel.add(jLabel12, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel12.setText("Broj fakture");

			jLabel2 = new JLabel();
			panel.add(jLabel2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel2.setText("Šifra dobavljača");

			jLabel1 = new JLabel();
			panel.add(jLabel1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
			jLabel1.setText("Datum izrade");

			// Radio buttons panel

			rgrKategorija = PzUlazniRacunKategorijaUtil.getKategorijeKalkulacija();

			pnlZaglavlje.add(rgrKategorija, new GridBagConstraints(7, 0, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
					0, 0));

			// scrollpane artikli - TABELA

			scpArtikli = new JScrollPane();
			// The table's top and bottom are absolute, so it fills the space between the header
			// area and the icon row at the bottom as the dialog grows.
			pnlRight.add(scpArtikli, new AnchorConstraint (243, 1000, 83, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_ABS,
					AnchorConstraint.ANCHOR_ABS));

			scpArtikli.setPreferredSize(new java.awt.Dimension(872, 319));

			// The table starts on the record's current child list. After an insert, saveDokument
			// rebinds it with setData.
			tableUnosNakFakt = new PzTable(zapisnik.getKalkulacijazapisniks2(), Kalkulacijazapisnik.class);
			scpArtikli.setViewportView(tableUnosNakFakt);
			// Adding or removing a row through the table itself immediately updates the PDV total
			// and the remainder.
			tableUnosNakFakt.setPropertyListener(new PzTablePropertyListener() {
				@Override
				public void entityRemoved(PzEntity entity) {
					calculateOstatak(zapisnik);
				}

				@Override
				public void entityAdded(PzEntity entity) {
					calculateOstatak(zapisnik);
				}
			});

			// pnlIcons2 - ikonice za table

			pnlIcons2 = new JPanel();
			// The table icons are pinned 0 from the bottom with no top anchor, so they stay at the
			// bottom edge at their preferred height.
			pnlRight.add(pnlIcons2, new AnchorConstraint (847, 1000, 0, 0, AnchorConstraint.ANCHOR_NONE, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_ABS,
					AnchorConstraint.ANCHOR_ABS));

			FlowLayout pnlIcons2Layout = new FlowLayout();
			pnlIcons2Layout.setAlignment(java.awt.FlowLayout.LEFT);
			pnlIcons2Layout.setHgap(10);
			pnlIcons2.setLayout(pnlIcons2Layout);
			pnlIcons2.setOpaque(false);
			pnlIcons2.setPreferredSize(new java.awt.Dimension(676, 83));

			icnDodavanje = new PzToolBarIcon();
			pnlIcons2.add(icnDodavanje);
			icnDodavanje.setText("Dodavanje|(Insert)");
			icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_add_small.png")));
			icnDodavanje.setBackground(new java.awt.Color(192, 192, 192));
			icnDodavanje.setActionCommand("Dodavanje");
			icnDodavanje.addActionListener(this);
			icnDodavanje.setShortcut("insert");

			icnIzmena = new PzToolBarIcon();
			pnlIcons2.add(icnIzmena);
			icnIzmena.setText("Izmena|(F3)");
			icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit_small.png")));
			icnIzmena.setBackground(new java.awt.Color(192, 192, 192));
			icnIzmena.setActionCommand("Izmena");
			icnIzmena.addActionListener(this);
			icnIzmena.setShortcut("F3");

			icnBrisanje = new PzToolBarIcon();
			pnlIcons2.add(icnBrisanje);
			icnBrisanje.setText("Brisanje|(Delete)");
			icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_delete_small.png")));
			icnBrisanje.setBackground(new java.awt.Color(192, 192, 192));
			icnBrisanje.setActionCommand("brisanje");
			icnBrisanje.addActionListener(this);
			icnBrisanje.setShortcut("delete");

			// PANEL IZNOS

			pnlSum = new PzPanel();
			GridBagLayout pnlSumLayout = new GridBagLayout();
			// The summary panel sits at an absolute top of 179 with no bottom anchor, just under
			// the header.
			pnlRight.add(pnlSum, new AnchorConstraint (179, 1000, 404, 0, AnchorConstraint.ANCHOR_ABS, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_NONE,
					AnchorConstraint.ANCHOR_ABS));

			pnlSumLayout.rowWeights = new double[] { 0.0 };
			pnlSumLayout.rowHeights = new int[] { 30 };
			pnlSumLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
			pnlSumLayout.columnWidths = new int[] { 134, 142, 145, 143 };
			pnlSum.setLayout(pnlSumLayout);
			pnlSum.setPreferredSize(new java.awt.Dimension(872, 61));
			pnlSum.setOpaque(false);

			pnlSum.setFocusable(false);
			pnlSum.setBorder(BorderFactory
					.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), "Sumarne vrednosti", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));

			jLabel10 = new JLabel();
			// compGroupPDV collects the PDV label, the PDV total field and the PDV icon, so they
			// can be shown, hidden or disabled together.
			compGroupPDV.add(jLabel10);
			pnlSum.add(jLabel10, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel10.setText("Iznos PDV-a");
			jLabel10.setFocusable(false);

			jLabel19 = new JLabel();
			pnlSum.add(jLabel19, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			jLabel19.setText("Ostatak");
			jLabel19.setFocusable(false);

			txtIznosPdv = new PzDoubleField();
			compGroupPDV.add(txtIznosPdv);
			pnlSum.add(txtIznosPdv, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			txtIznosPdv.setEditable(false);
			txtIznosPdv.setFocusable(false);

			// The remainder field is read-only; only calculateOstatak writes it, and archiving
			// reads it back through getOstatak.
			txtOstatak = new PzDoubleField();
			pnlSum.add(txtOstatak, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
					GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			txtOstatak.setEditable(false);
			txtOstatak.setFocusable(false);

			// scrollpane icons

			scpIcons = new JScrollPane();

			// Splitpane; F8 se obradjuje kao ENTER

			splitPane = new JSplitPane();
			// While focus is anywhere inside the split pane, F8 is bound to the input-map key
			// "ENTER".
			splitPane.getInputMap(JSplitPane.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false), "ENTER");
			splitPane.add(pnlRight, "right");
			splitPane.add(scpIcons, "left");
			scpIcons.setPreferredSize(new java.awt.Dimension(70, 492));
			scpIcons.setSize(70, 492);

			// panel za ikone

			pnlIcons1 = new JPanel();
			scpIcons.setViewportView(pnlIcons1);
			pnlIcons1.setBackground(new java.awt.Color(192, 192, 192));
			pnlIcons1.setPreferredSize(new java.awt.Dimension(70, 780));

			icnAzurZaglavlja = new PzToolBarIcon();
			pnlIcons1.add(icnAzurZaglavlja);
			icnAzurZaglavlja.setText("Izmena|zaglavlja|(F4)");
			icnAzurZaglavlja.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_header.png")));
			icnAzurZaglavlja.setBackground(new java.awt.Color(192, 192, 192));
			icnAzurZaglavlja.setActionCommand("azuriraj_zaglavlje");
			icnAzurZaglavlja.addActionListener(this);
			icnAzurZaglavlja.setShortcut("f4");
			// The header-edit, PDV and archive icons all start disabled. They are enabled after
			// the header is saved, or in the constructor when an existing record is opened.
			icnAzurZaglavlja.setEnabled(false);

			icnAzurPdv = new PzToolBarIcon();
			compGroupPDV.add(icnAzurPdv);
			pnlIcons1.add(icnAzurPdv);
			icnAzurPdv.setText("PDV|(F8)");
			icnAzurPdv.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/pdv_edit.png")));
			icnAzurPdv.setBackground(new java.awt.Color(192, 192, 192));
			icnAzurPdv.setActionCommand("azurPDV");
			icnAzurPdv.addActionListener(this);
			icnAzurPdv.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/pdv_edit.png")));
			icnAzurPdv.setBackground(new java.awt.Color(192, 192, 192));
			icnAzurPdv.setShortcut("F8");
			icnAzurPdv.setEnabled(false);

			icnArhiva = new PzToolBarIcon();
			pnlIcons1.add(icnArhiva);
			icnArhiva.setText("Arhiva|(CTRL+W)");
			icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
			icnArhiva.setBackground(new java.awt.Color(192, 192, 192));
			icnArhiva.setActionCommand("arhiva");
			icnArhiva.addActionListener(this);
			icnArhiva.setShortcut("ctrl+w");
			icnArhiva.setName("icnArhiva");
			icnArhiva.setEnabled(false);

			// ostala dodavanja

			mainPanel.add(splitPane, BorderLayout.CENTER);
			// The icon column on the left is given a 100 pixel divider position.
			splitPane.setDividerLocation(100);

			// ComponentGroup - DODAVANJE POLJA

			compGroupZaglavlje = new PzComponentGroup();
			// The groups take the components present at this moment, so they must be built after
			// all the adds above; components added later would not belong to them.
			compGroupZaglavlje.add(pnlZaglavlje.getComponents());

			compGroupTable = new PzComponentGroup();
			compGroupTable.add(scpArtikli.getComponents());
			compGroupTable.add(pnlIcons2.getComponents());
			// Rows cannot be entered until a header exists; saving or loading the header enables
			// this group.
			compGroupTable.disableAll();

			// povezivanje polja sa indikatorima stanja

			sfrKomitent.setStateIndikator(indSifraDobavljaca);
			brDokumenta.setStateIndikator(indBrojFakture);
			iznos.setStateIndikator(indBrutoIznos);

			this.setSize(996, 739);
			Application application = Application.getInstance();
			ApplicationContext context = application.getContext();
			ResourceMap resourceMap = context.getResourceMap(getClass());
			// Injects resources by component name into the finished content pane, which is why it
			// runs last. This is how lblInoKomitent and lblNijeObveznikPDV get their text.
			resourceMap.injectComponents(getContentPane());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Object getGUIBuilderInstance() {
		return new PzDialogKalkulacija(Boolean.FALSE);
	}

	private PzPanelHeader header;
	private JPanel mainPanel;
	private PzPanel pnlZaglavlje;
	private JLabel lblInoKomitent;
	private JLabel lblNijeObveznikPDV;
	private PzPanel panel;
	private PzFieldIndikator indBrutoIznos;
	private PzDoubleField txtOstatak;
	private PzDoubleField txtIznosPdv;
	private PzPanel pnlSum;
	private PzTextField txtNazivDobavljaca;
	private PzPanel pnlRight;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel8;
	private PzTextField brDokumenta;
	private PzDateField datValute;
	private PzNumericOnlyTextField valuta;
	private JLabel jLabel6;
	private PzDateField datDPO;
	private PzDoubleField iznos;
	private PzRadioGroup<PzUlazniRacunKategorijaUtil.UlazniRacunKategorija> rgrKategorija;
	private PzNumericOnlyTextField sfrKomitent;
	private PzToolBarIcon icnBrisanje;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnDodavanje;
	private PzFieldIndikator indSifraDobavljaca;
	private PzToolBarIcon icnArhiva;
	private JPanel pnlIcons2;
	private PzToolBarIcon icnAzurPdv;
	private PzToolBarIcon icnAzurZaglavlja;
	private PzFieldIndikator indBrojFakture;
	private JPanel pnlIcons1;
	private JScrollPane scpIcons;
	private PzTable tableUnosNakFakt;
	private JScrollPane scpArtikli;
	private PzButton btnZaglavlje;
	private JSplitPane splitPane;
	private PzPanel jPanel1;
	private JRadioButton pdvVrsta3;
	private JRadioButton pdvVrsta2;
	private JRadioButton pdvVrsta1;
	private PzButtonPanel pnlPDV;
	private JLabel jLabel12;
	private JLabel jLabel19;
	private JLabel jLabel10;
	private PzDateField datDokumenta;
	private PzDateField datIzrade;
	private JLabel jLabel1;
	private PzComponentGroup compGroupZaglavlje;
	private PzComponentGroup compGroupTable;
	private ButtonGroup pdv;
	private Komitent komitent;
	private PzComponentGroup compGroupPDV;
	/**
	 * KALKULACIJA POST NABAVNE FAKTURE
	 */

	private Kalkulacija zapisnik;
	private Radnajedinica rj;
	private PzTable tableZap;
	private Boolean izmena;
	private Kalkulacijazapisnik kz;

	/**
	 * Sets nothing and builds no components; the argument is ignored.
	 */
	public PzDialogUnosNaknadneFakture(Boolean initGUI) {
	}

	/**
	 * Returns the selected action command: SA_PRAVOM, BEZ_PRAVA or OSLOBODJENO.
	 */
	public String getPdvChoice() {
		return PzSwingUtility.getSelectedValue(pdv);
	}

	/**
	 * Dispatches on the action command of the PzButton that fired. Any exception escaping a branch
	 * goes to PzMysqlExceptionHandler at the end.
	 */
	public void actionPerformed(ActionEvent e) {

		try {

			// Sent as the "update" session parameter: it stays false when adding a row and becomes
			// true when editing the selected row.
			boolean izmenaLocal = false;

			String action = ((PzButton) e.getSource()).getActionCommand();

			if (action.equals("brisanje")) {

				if (tableUnosNakFakt.getSelectedEntity() == null)
					return;

				Kalkulacijazapisnik kz = (Kalkulacijazapisnik) tableUnosNakFakt.getSelectedEntity();

				// The row is dropped from the record and the sums recomputed only when the table
				// confirms the removal.
				boolean removed = tableUnosNakFakt.removeSelectedEntity(true, false);
				if (removed) {
					zapisnik.removeKalkulacija(kz);
					calculateOstatak(zapisnik);
				}

			} else if (action.equals("snimi_zaglavlje")) {
				// Partner code and invoice number must be non-empty, and the amount must not be
				// zero; for example, an amount of 0.0 blocks the save with an error.
				if (sfrKomitent.getVal().equals("") || brDokumenta.getVal().equals("") || iznos.getVal().equals(0d)) {
					PzSwingUtility.showErrorMessage(this, "Ne možete snimiti zaglavlje dok ne unesete obavezna polja.");
					return;
				} else {
					saveDokument();
					icnAzurZaglavlja.setEnabled(true);
					icnArhiva.setEnabled(true);

					compGroupZaglavlje.disableAll();
					// The table is enabled after any successful save, whatever saveDokument
					// decided about it.
					compGroupTable.enableAll();
					// The PDV controls stay active only for a domestic PDV payer with SA_PRAVOM;
					// every other combination hides them.
					if (komitent.getDomaciKomitent() == 1 && komitent.getObveznikPDV() == 1 && getPdvChoice().equals("SA_PRAVOM")) {
						icnAzurPdv.setEnabled(true);
						compGroupPDV.showAll();
					} else {
						icnAzurPdv.setEnabled(false);
						compGroupPDV.hideAll();
					}

				}

			} else if (action.equals("azuriraj_zaglavlje")) {

				// Reopens the header for editing while locking the rows, the PDV controls and the
				// partner field. izmena becomes true, so the next header save takes the update
				// path instead of inserting again.
				compGroupZaglavlje.enableAll();
				compGroupTable.disableAll();
				compGroupPDV.disableAll();
				datIzrade.requestFocus();
				icnAzurZaglavlja.setEnabled(false);
				icnArhiva.setEnabled(false);
				sfrKomitent.setEnabled(false);
				izmena = true;

			} else if (action.equals("Izmena")) {

				if (tableUnosNakFakt.getSelectedEntity() == null)
					return;

				izmenaLocal = true;

				// Dodavanje reads these four session values. The sums are recomputed once
				// showDialog returns, so they reflect any edit made there.
				getSession().putParameter("update", izmenaLocal);
				getSession().putParameter("zapisnik", zapisnik);
				getSession().putParameter("komitent", sfrKomitent.getValue());
				getSession().putParameter("table", tableUnosNakFakt);

				showDialog(Dodavanje.class);
				calculateOstatak(zapisnik);

			} else if (action.equals("azurPDV")) {

				action = "PzDialogPDV";
				// PzDialogPDV edits the tax entries of this same record object, which is why the
				// remainder is recomputed afterwards.
				getSession().putParameter("zapisnik", zapisnik);
				showDialog(PzDialogPDV.class);
				calculateOstatak(zapisnik);

			} else if (action.equalsIgnoreCase("Dodavanje")) {

				getSession().putParameter("update", izmenaLocal);
				getSession().putParameter("zapisnik", zapisnik);
				getSession().putParameter("komitent", sfrKomitent.getValue());
				getSession().putParameter("table", tableUnosNakFakt);
				// Unlike editing a row, adding also passes this dialog to Dodavanje under
				// "dialogUnosNakFakt".
				getSession().putParameter("dialogUnosNakFakt", this);
				showDialog(Dodavanje.class);
				calculateOstatak(zapisnik);

			} else if (action.equalsIgnoreCase("arhiva")) {

				// compareTo ignores scale, so a remainder of 0.00 passes, while 0.01 or -0.01 is
				// rejected.
				if (getOstatak().compareTo(new BigDecimal(0)) == -1 || getOstatak().compareTo(new BigDecimal(0)) == 1) {
					PzSwingUtility.showErrorMessage(this, "Ostatak mora biti jednak nuli.");
					return;
				}
				// Because && binds tighter than ||, archiving is allowed when tax entries exist,
				// or the partner is foreign, or the partner does not pay PDV, or BEZ_PRAVA or
				// OSLOBODJENO is selected. A domestic payer with SA_PRAVOM and no tax entries gets
				// "Morate uneti PDV."
				if (zapisnik.getTaksakalkulacijas() != null && zapisnik.getTaksakalkulacijas().size() != 0 || komitent.getDomaciKomitent() == 0
						|| komitent.getObveznikPDV() == 0 || pdvVrsta2.isSelected() || pdvVrsta3.isSelected()) {

					// The current amount and the archived flag are set on the record before the
					// transaction, so the update and the archiving call both see them.
					zapisnik.setIznos(iznos.getBigDecimal());
					zapisnik.setArhiviran((short) 1);

					EntityManager em = PzEntityManager.getEm();
					try {
						// The update and arhivirajDokument share one transaction: a failure rolls
						// both back, reports the error and leaves the dialog open.
						em.getTransaction().begin();
						PzEntityManager.update(zapisnik, em);
						PzDokumentManager.getInstance().arhivirajDokument(zapisnik, false, null, em);
						em.getTransaction().commit();

					} catch (Exception e1) {
						if (em.getTransaction().isActive()) {
							em.getTransaction().rollback();
						}
						PzMysqlExceptionHandler.handle(this, e1);
						return;
					} finally {
						em.close();
					}

					// Runs only after a successful commit: the report is shown, the record is
					// removed from the parent list and the dialog closes.
					PzReportManager.createAndShowReport(this, zapisnik);
					tableZap.removeSelectedEntity(false, false);
					this.dispose();
				} else {
					PzSwingUtility.showErrorMessage(this, "Morate uneti PDV.");
				}
			}

		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}

	}

	protected void onInsert() {

	}

	protected void onUpdate() {

	}

	/**
	 * Receives the partner chosen for a lookup field. It writes the partner code into that field,
	 * shows the partner's name and stores the partner used by saving, the duplicate check and
	 * archiving.
	 */
	public void setEntity(PzEntity entity, Component component) {

		if (entity instanceof Komitent) {

			((PzFieldImpl) component).setVal(((Komitent) entity).getSfrKomitent());
			txtNazivDobavljaca.setText(((Komitent) entity).getNaziv());
			komitent = (Komitent) entity;

			// The PDV panel and group are shown only for a domestic partner whose PDV flag is
			// non-zero. Otherwise one of the two labels explains why they are hidden.
			if (komitent.getDomaciKomitent() == 1 && komitent.getObveznikPDV() != 0) {
				lblInoKomitent.setVisible(false);
				lblNijeObveznikPDV.setVisible(false);
				pnlPDV.setVisible(true);
				compGroupPDV.showAll();

			} else {
				pnlPDV.setVisible(false);
				compGroupPDV.hideAll();

				if (komitent.getDomaciKomitent() == 0) {
					lblInoKomitent.setVisible(true);
					lblNijeObveznikPDV.setVisible(false);
				} else if (komitent.getObveznikPDV() == 0) {
					lblNijeObveznikPDV.setVisible(true);
					lblInoKomitent.setVisible(false);
				}
			}
		}
	}

	protected void setHeaderOnInsert() {

	}

	protected void setHeaderOnUpdate() {

	}

	public PzComponentGroup getTableGroup() {
		return compGroupTable;
	}

	/**
	 * Metoda za izracunavanje i postavljanje vrednosti u pdv polje.
	 */

	public void calculatePDV() {
		// Sums the amounts of all tax entries into the PDV field. A null list gives 0, and the
		// same total is also produced inside calculateOstatak.
		BigDecimal pdvSum = new BigDecimal(0);

		if (zapisnik.getTaksakalkulacijas() != null) {

			for (Taksakalkulacija pdv : zapisnik.getTaksakalkulacijas()) {
				pdvSum = pdvSum.add(pdv.getIznos());
			}
		}
		txtIznosPdv.setVal(pdvSum);
	}

	/**
	 * Copies the header fields into the record and derives its PDV code, then inserts the record
	 * into the parent table or updates it, depending on izmena.
	 */
	private void saveDokument() throws Exception {

		if (zapisnik == null) {
			zapisnik = new Kalkulacija();
		}
		calculateOstatak(zapisnik);

		zapisnik.setOznDokumenta(brDokumenta.getVal());
		zapisnik.setDatum(datIzrade.getVal());
		zapisnik.setDatFakture(datDokumenta.getVal());
		zapisnik.setDatDPO(datDPO.getVal());
		zapisnik.setDatValute(datValute.getVal());
		zapisnik.setIznos(iznos.getBigDecimal());
		zapisnik.setArhiviran((short) 0);
		zapisnik.setKomitent(komitent);
		zapisnik.setTip(TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
		zapisnik.setPoruka("");
		zapisnik.setKategorija(rgrKategorija.getSelectedValue().getId());

		// PDV code derivation: a foreign partner gives "INO", a non-payer with srbija 1 gives
		// "NIJE_OBVEZNIK", and a non-payer with srbija 0 gives "KOSOVO". Any other partner takes
		// the radio selection, so a domestic payer with BEZ_PRAVA stores "BEZ_PRAVA".
		if (komitent.getDomaciKomitent() == 0) {
			zapisnik.setPdv("INO");
		} else if (komitent.getObveznikPDV() == 0 && komitent.getSrbija() == 1) {
			zapisnik.setPdv("NIJE_OBVEZNIK");
		} else if (komitent.getObveznikPDV() == 0 && komitent.getSrbija() == 0) {
			zapisnik.setPdv("KOSOVO");
		} else {
			zapisnik.setPdv(PzSwingUtility.getSelectedValue(pdv));
		}
		if (!izmena) {

			// The header and PDV groups change state only when the parent table accepts the
			// insert.
			if (tableZap.insert(zapisnik, true)) {
				compGroupZaglavlje.disableAll();
				compGroupPDV.enableAll();
				// With SA_PRAVOM the table is left to the caller to enable; actionPerformed does
				// so right after this method returns.
				if (!getPdvChoice().equals("SA_PRAVOM")) {
					compGroupTable.enableAll();
				}
			}
			// The row table is rebound to the record's child list after the insert.
			tableUnosNakFakt.setData((List) zapisnik.getKalkulacijazapisniks2(), Kalkulacijazapisnik.class);
		} else {
			updateDokument(zapisnik);
			compGroupZaglavlje.disableAll();
			compGroupPDV.enableAll();
			if (!getPdvChoice().equals("SA_PRAVOM")) {
				compGroupTable.enableAll();
			}
		}
	}

	/**
	 * Racunanje datuma valute iz broja dana, odnosno broja dana iz datuma valute.
	 */

	private void keyRel(KeyEvent evt) {

		// When valuta was edited, the due date becomes the DPO date plus that many days, for
		// example DPO plus 30. When the due date was edited, valuta becomes the number of days
		// from the DPO date to the due date.
		int val = valuta.getIntVal();
		Date date1 = datDPO.getVal();

		if (evt.getSource() == valuta) {
			datValute.setVal(PzDateUtility.add(date1, val));
		} else {
			valuta.setVal(PzDateUtility.subtract(datValute.getVal(), datDPO.getVal()));
		}
	}

	/**
	 * Loads a managed copy of the record by id and copies the editable header values into it.
	 * Unlike saveDokument, it does not copy the number or the creation date, and pdv is taken
	 * straight from the radio selection. The copy is then passed to the parent table's
	 * updateSelectedEntity, after which the EntityManager is cleared and closed.
	 */
	private void updateDokument(Kalkulacija zapisnik) {
		EntityManager em = PzEntityManager.getEm();
		Kalkulacija z = em.find(Kalkulacija.class, zapisnik.getIdDok());
		z.setDatFakture(datDokumenta.getVal());
		z.setDatDPO(datDPO.getVal());
		z.setDatValute(datValute.getVal());
		z.setIznos(iznos.getBigDecimal());
		z.setPdv(PzSwingUtility.getSelectedValue(pdv));
		z.setArhiviran((short) 0);
		z.setKomitent(komitent);
		z.setKategorija(rgrKategorija.getSelectedValue().getId());
		tableZap.updateSelectedEntity(z, true);
		em.clear();
		em.close();
	}

	/**
	 * Switching to BEZ_PRAVA or OSLOBODJENO while tax entries exist shows an error and falls back
	 * to SA_PRAVOM. Without tax entries it hides the PDV group, and choosing SA_PRAVOM shows it
	 * again.
	 */
	private PzButtonPanelSelectionListener getSelectionListener() {
		return new PzButtonPanelSelectionListener() {

			@Override
			public void buttonSelected(AbstractButton b) {
				String actionCommand = b.getActionCommand();
				if (actionCommand.equalsIgnoreCase("SA_PRAVOM")) {
					compGroupPDV.showAll();
				} else if (actionCommand.equalsIgnoreCase("BEZ_PRAVA")) {
					if (zapisnik.getTaksakalkulacijas() != null && zapisnik.getTaksakalkulacijas().size() > 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(b), "Da biste izabrali ovu opciju morate prethodno ukloniti PDV sa kalkulacije.");
						pdvVrsta1.setSelected(true);
					} else {
						compGroupPDV.hideAll();
					}
				} else if (actionCommand.equalsIgnoreCase("OSLOBODJENO")) {
					if (zapisnik.getTaksakalkulacijas() != null && zapisnik.getTaksakalkulacijas().size() > 0) {
						PzSwingUtility.showErrorMessage(SwingUtilities.getRoot(b), "Da biste izabrali ovu opciju morate prethodno ukloniti PDV sa kalkulacije.");
						pdvVrsta1.setSelected(true);
					} else {
						compGroupPDV.hideAll();
					}
				}

			}
		};

	}

	/**
	 * Reads the displayed field, so the value is whatever the last calculateOstatak call wrote
	 * there.
	 */
	public BigDecimal getOstatak() {
		return txtOstatak.getBigDecimal();
	}

	/**
	 * Metod za racunanje ostatka.
	 */

	private void calculateOstatak(Kalkulacija zapisnik) {

		List<Kalkulacijazapisnik> kz = zapisnik.getKalkulacijazapisniks2();
		List<Taksakalkulacija> tod = zapisnik.getTaksakalkulacijas();
		BigDecimal pdvUpdate = new BigDecimal(0);
		BigDecimal ostatak = new BigDecimal(0);
		BigDecimal kalzapUpdate = new BigDecimal(0);

		if (kz != null) {
			for (Kalkulacijazapisnik kalZap : kz) {
				kalzapUpdate = kalzapUpdate.add(kalZap.getFakturisano());
			}
		}
		if (tod != null) {
			for (Taksakalkulacija to : tod) {
				pdvUpdate = pdvUpdate.add(to.getIznos());
			}
		}

		txtIznosPdv.setVal(pdvUpdate);
		ostatak = iznos.getBigDecimal().subtract(pdvUpdate).subtract(kalzapUpdate);
		txtOstatak.setVal(ostatak);

	}

	/**
	 * Metoda za podesavanje filtera tabele.
	 */

	private void setTableFilter(PzTable table) {
		// Defines the table's columns for a Kalkulacijazapisnik row. For the linked delivery note
		// it shows the note number, the amount net of storno, the total already invoiced, what
		// remains, and this invoice's own fakturisano. For example, an amount of 1000 with storno
		// 100 and 500 invoiced shows 900, 500 and 400.
		table.setFilter(new PzEntityFilter() {

			@Override
			public Object[] getValues(PzEntity entity) {

				if (kz == null) {
					kz = new Kalkulacijazapisnik();
				}

				// The shared kz field is overwritten with each row the filter is asked about.
				kz = (Kalkulacijazapisnik) entity;

				return new Object[] {
						kz.getZapisnik().getOznDokumenta(), kz.getZapisnik().getIznos().subtract(kz.getZapisnik().getStornoIznos()),
						kz.getZapisnik().getUkupnoFakturisano(), kz.getZapisnik().getIznos().subtract(kz.getZapisnik().getStornoIznos())
								.subtract(kz.getZapisnik().getUkupnoFakturisano()),
						kz.getFakturisano()
				};
			}

			@Override
			public String[] getColumnNames() {
				return new String[] {
						"Br. otpremnice", "Iznos otpremnice", "Fakturisano", "Ostatak", "SADA"
				};
			}
		});

	}
}
