/*
 * Swing dialog that creates or edits one Kalkulacija. It has a header panel for dates, Komitent,
 * document number, rates and the PDV choice, a table of Artikalkalkulacija rows, and a column of
 * action icons. The constructor reads the session's "table" and "update" parameters and builds the
 * widgets in initGUI; in edit mode it then fills them from the selected entity. Saving the header
 * through saveDokument inserts or updates the document via the caller's table and unlocks the row
 * table and buttons. Running totals are recomputed by calculateSum, calculateTrosak and
 * calculatePDV. arhiviraj, which nothing in this class calls, archives the document in one
 * EntityManager transaction and adjusts Stanje rows.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Faktura;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Kurs;
import rs.evvinor.db.entity.KursPK;
import rs.evvinor.db.entity.Nivelacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.PzExtensionLoader;
import rs.evvinor.nabavka.PzNabavkaUtil;
import rs.evvinor.nabavka.dataimport.DataImporterManager;
import rs.evvinor.nabavka.gui.kalkulacija.Dodavanje;
import rs.evvinor.nabavka.gui.kalkulacija.PosaljiNalogZaPrijem;
import rs.evvinor.nabavka.gui.kalkulacija.PzDialogKalkulacijaArhiviranje;
import rs.evvinor.nabavka.gui.kalkulacija.PzDialogPDV;
import rs.evvinor.nabavka.gui.kalkulacija.PzDialogTroskovi;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.event.PzTablePropertyListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.renderers.PzDoubleCellRenderer;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;
import rs.evvinor.util.PzMathUtility;
import rs.evvinor.util.PzUlazniRacunKategorijaUtil;

/**
 * Header widgets and the row table sit in separate PzComponentGroups. Opening header editing
 * disables the table, and a successful header save disables the header, so in the normal flow only
 * one side is editable at a time.
 */
public class PzDialogKalkulacija extends PzDialog {

	private static final long serialVersionUID = 1L;
	private PzPanelHeader header;
	private PzPanel mainPanel;
	private PzPanel pnlZaglavlje;
	/**
	 * Indicators placed beside sfrKomitent and brDokumenta; they are attached as the state
	 * indicators of those fields at the end of initGUI.
	 */
	private PzFieldIndikator indBrDokumenta;
	private PzFieldIndikator indSfrk;
	private PzRadioGroup<PzUlazniRacunKategorijaUtil.UlazniRacunKategorija> rgrKategorija;
	private PzDoubleField pdvIznos;
	private JLabel labelPDVIznos;
	private JTextField nazivDobavljaca;
	private JLabel labelBrutoIznos;
	private PzDoubleField troskovi;
	private PzDoubleField prodajna;
	private PzDoubleField nabavna;
	private PzPanel pnlRight;
	private JLabel labelKomitent;
	private JLabel labelDatDokumenta;
	private JLabel labelDatPrometa;
	private JLabel labelRabat;
	private JLabel labelDatValute;
	private PzTextField brDokumenta;
	private JComboBox tipDokumenta;
	private PzDoubleField kursEvra;
	private PzDoubleField procRabata;
	private PzDateField datValute;
	private PzDoubleField trosakBezPdv;
	private JLabel labelTrosak;
	private PzNumericOnlyTextField valuta;
	private JLabel labelValuta;
	private PzDateField datDPO;
	private PzDoubleField iznos;
	private PzNumericOnlyTextField sfrKomitent;
	private PzToolBarIcon icnBrisanje;
	private PzToolBarIcon icnIzmena;
	private PzToolBarIcon icnDodavanje;
	private JPanel pnlTable;
	private JPanel pnlIcons2;
	private PzToolBarIcon icnArhiva;
	private PzButton icnAzurPdv;
	private PzToolBarIcon icnProbnoListanje;
	private PzToolBarIcon icnAzurTroskova;
	private PzToolBarIcon icnAzurZaglavlja;
	private JPanel pnlIcons1;
	private JScrollPane scpIcons;
	private PzTable table;
	private JScrollPane scpArtikli;
	private JLabel labelTroskovi;
	private JLabel labelProdajna;
	private JLabel labelNabavna;
	private JPanel pnlSumarneVrednosti;
	private PzButton btnZaglavlje;
	private JSplitPane splitPane;
	private PzRadioGroup<PzChoice> pnlPDV;
	private JLabel labelBroj;
	private JLabel labelTip;
	private JLabel labelKurs;
	private PzDateField datDokumenta;
	private PzDateField datIzrade;
	private JLabel labelDatIzrade;
	/**
	 * compGroupZaglavlje holds every child of pnlZaglavlje and compGroupTable every child of
	 * pnlTable, both filled once at the end of initGUI.
	 */
	private PzComponentGroup compGroupZaglavlje;
	private PzComponentGroup compGroupTable;
	/**
	 * The document being edited: the selected entity of tableKalk in edit mode, otherwise a fresh
	 * Kalkulacija. saveDokument copies the header widgets into it and arhiviraj persists it.
	 */
	private Kalkulacija kalkulacija;
	/**
	 * Set by shouldBeShown, either from PzDialogRJ.getRJ for a new document or from the
	 * Kalkulacija when editing. saveDokument assigns it to a new Kalkulacija before insert, and
	 * nadjiPrenosnicu uses it to look up Stanje prices.
	 */
	private Radnajedinica rj;
	// RJ iz koje se preuzima prenosnica sa konsignacije
	private Radnajedinica rjPrenosnica;
	/**
	 * The caller's table of Kalkulacija documents, taken from the session. saveDokument inserts or
	 * updates this document through it, and arhiviraj removes its selected entity after commit.
	 */
	private PzTable tableKalk;
	/**
	 * True when editing an existing document. It chooses update over insert in saveDokument and
	 * makes entityExists accept the document's own number. The azuriraj_zaglavlje action sets it
	 * once the document has a positive id.
	 */
	private boolean izmena;
	private PzComponentGroup compGroupPDV;
	/**
	 * Komitent code taken from the document when editing, or captured on the first header save; it
	 * is assigned only while still null.
	 */
	private String sfrKom;
	/**
	 * Komitent currently chosen for the header, set by setEntity or fillDokument. The PDV
	 * visibility rules, the duplicate-number queries, the rate checks and saveDokument's pdv value
	 * all read it.
	 */
	private Komitent komitent;
	/**
	 * Row built last by nadjiPrenosnicu; each pass of its loop replaces it.
	 */
	private Artikalkalkulacija artdok;
	private PzDoubleField dfIznosUValuti;
	private JLabel lblBrutoIznosValuta;
	private PzToolBarIcon icnNalog;
	private JLabel lblNijeObveznikPDV;
	private JLabel lblInoKomitent;
	/**
	 * Copy of the Komitent's domaciKomitent flag, refreshed by fillDokument, setEntity and
	 * saveDokument and returned by getDomaciKomitent.
	 */
	private Short domaciKomitent;
	private PzToolBarIcon icnPreuzmiKonsignaciju;
	private PzToolBarIcon icnImport;
	/**
	 * Rate held in kursEvra when header editing was reopened. saveDokument divides the new rate by
	 * it to rescale fakturnaCena on rows when domaciKomitent is 0.
	 */
	private Double stariKurs;
	/**
	 * Currency code from the DEF_VALUTA parameter, defaulting to "EUR". It is used in the
	 * currency-amount label and in the missing-rate message.
	 */
	private String stranaValuta;
	/**
	 * Last Kurs row found by the datDPO verifier; its srednji value is copied into kursEvra.
	 */
	private Kurs kurs;

	public PzDialogKalkulacija(PzDialog parent) {
		super(parent);
		tableKalk = (PzTable) getSession().getParameter("table");
		// The session must hold a Boolean under "update"; the value is unboxed straight into
		// izmena.
		izmena = (Boolean) getSession().getParameter("update");
		if (izmena) {
			kalkulacija = (Kalkulacija) tableKalk.getSelectedEntity();
		} else {
			kalkulacija = new Kalkulacija();
		}
		// Widgets must exist before fillDokument writes into them and before paintPanel sets the
		// gradient on mainPanel.
		initGUI();
		paintPanel();
		try {
			if (izmena) {
				fillDokument(tableKalk.getSelectedEntity());
				compGroupZaglavlje.disableAll();
				compGroupTable.enableAll();
				nazivDobavljaca.setText(kalkulacija.getKomitent().getNaziv());
				icnAzurPdv.setEnabled(true);
				// Fills pdvIznos from the stored taxes and recomputes nabavna, which includes that
				// amount.
				calculatePDV();
				// ako nije izabrano pravo na odbitak sakrij sve komponente
				// vezane za unos poreza
				if (!kalkulacija.getPdv().equalsIgnoreCase("SA_PRAVOM")) {
					compGroupPDV.hideAll();
				}
				// ako je sa pravom na odbitak, ako nema unet PDV, ako je 
				// kalkulacija sa fakture i ako RJ nije tipa V 
				// onemoguci tabelu
				if (kalkulacija.getPdv().equalsIgnoreCase("SA_PRAVOM")
						&& (kalkulacija.getTaksakalkulacijas() == null || kalkulacija.getTaksakalkulacijas().size() == 0)
						&& kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA)
						&& !kalkulacija.getRadnajedinica().getgTip().equals("V")) {
					compGroupTable.disableAll();
				}
				// ako je kalkulacija sa otpremnice ili komitent nije u sistemu PDV-a
				if (kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA)
						|| kalkulacija.getKomitent().getDomaciKomitent() == 0
						|| kalkulacija.getKomitent().getObveznikPDV() == 0) {
					icnAzurPdv.setEnabled(false);
					labelPDVIznos.setVisible(false);
					pdvIznos.setVisible(false);
					compGroupTable.enableAll();
					pnlPDV.setVisible(false);
				}
				// Any domaciKomitent other than 1 reveals the currency amount field, which
				// converts into iznos through kursEvra.
				if(kalkulacija.getKomitent().getDomaciKomitent()!=1){
					lblBrutoIznosValuta.setVisible(true);
					dfIznosUValuti.setVisible(true);
				}
			} else {
				// ako je nova kalkulacija
				kalkulacija.setRadnajedinica(rj);
				// onemogucavamo dugmice
				enableButtons(false);
			}
			// Both totals run for new and edited documents. With a null list, troskovi shows just
			// trosakBezPdv and nabavna shows trosakBezPdv plus pdvIznos.
			calculateTrosak((Vector) kalkulacija.getTrosaks());
			calculateSum((Vector) kalkulacija.getArtikalkalkulacijas());
			setFirstComponentInFocus(sfrKomitent);
			
			stranaValuta=PzParameter.getParameterValue("DEF_VALUTA", "EUR");
			lblBrutoIznosValuta.setText("Iznos u valuti-"+stranaValuta);
		} catch (Exception e) {
			// A failure anywhere in the fill or the checks is reported by PzMysqlExceptionHandler
			// with this dialog as owner; the widgets are already built by then.
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	/**
	 * Switches all ten action controls together, icnAzurPdv included. Callers that need PDV off
	 * disable it again afterwards, as the header-save branch does.
	 */
	private void enableButtons(boolean enable) {
		icnArhiva.setEnabled(enable);
		icnAzurPdv.setEnabled(enable);
		icnProbnoListanje.setEnabled(enable);
		icnAzurTroskova.setEnabled(enable);
		icnNalog.setEnabled(enable);
		icnImport.setEnabled(enable);
		icnPreuzmiKonsignaciju.setEnabled(enable);
		icnBrisanje.setEnabled(enable);
		icnIzmena.setEnabled(enable);
		icnDodavanje.setEnabled(enable);
	}

	/**
	 * Copies a stored Kalkulacija into the header widgets, loads its rows into the table, locks
	 * the header and unlocks the table. valuta is derived as datValute minus datDPO through
	 * PzDateUtility.subtract. The document is also stored under the session key TRENUTNI_DOKUMENT.
	 */
	private void fillDokument(PzEntity entity) {
		Kalkulacija dokument = (Kalkulacija) entity;
		// Kategorija is optional; when it is null, the radio group keeps the selection it was
		// created with.
		if(dokument.getKategorija() != null){
			rgrKategorija.setSelectedValue(PzUlazniRacunKategorijaUtil.getKategorija(dokument.getKategorija()));
		}
		komitent = dokument.getKomitent();
		datIzrade.setVal(dokument.getDatum());
		brDokumenta.setVal(dokument.getOznDokumenta());
		PzSwingUtility.setSelectedValue(dokument.getPodTip(), tipDokumenta);
		kursEvra.setVal(dokument.getKurs());
		procRabata.setVal(dokument.getProcRabata());
		datValute.setVal(dokument.getDatValute());
		trosakBezPdv.setVal(dokument.getTrosakBezPdv());
		datDPO.setVal(dokument.getDatDPO());
		valuta.setVal(PzDateUtility.subtract(datValute.getVal(), datDPO.getVal()));
		iznos.setVal(dokument.getIznos());
		sfrKomitent.setVal(dokument.getKomitent().getSfrKomitent());
		domaciKomitent = dokument.getKomitent().getDomaciKomitent();
		// domaciKomitent 0 shows lblInoKomitent. Otherwise, a Komitent with obveznikPDV 0 shows
		// lblNijeObveznikPDV. At most one of the two labels is made visible here.
		if (domaciKomitent == 0) {			
			lblInoKomitent.setVisible(true);
		} else if (dokument.getKomitent().getObveznikPDV() == 0) {
			lblNijeObveznikPDV.setVisible(true);
		}
		datDokumenta.setVal(dokument.getDatFakture());
		// Selects the pnlPDV choice whose value equals the stored pdv string. Values written by
		// saveDokument such as INO, NIJE_OBVEZNIK or KOSOVO match none of the three choices, so no
		// selection call is made for them.
		for (PzChoice choice : pnlPDV.getValues()) {
			if (choice.getValue().equals(dokument.getPdv())) {
				pnlPDV.setSelectedValue(choice);
			}
		}
		compGroupZaglavlje.disableAll();
		compGroupTable.enableAll();
		PzSwingUtility.setSelectedValue(dokument.getTip(), tipDokumenta);
		// The table is bound to the field kalkulacija's row list rather than to the parameter;
		// every caller in this class passes that same object.
		table.setData((List) kalkulacija.getArtikalkalkulacijas(), Artikalkalkulacija.class);
		table.getTableHeader().setFocusable(false);
		sfrKom = dokument.getKomitent().getSfrKomitent();
		pnlZaglavlje.updateAllFieldsState();
		getSession().putParameter("TRENUTNI_DOKUMENT", kalkulacija);
	}

	/**
	 * Uses the session's "gradient" parameter when one is present, otherwise
	 * PzGradient.DEFAULT_GRADIENT.
	 */
	private void paintPanel() {
		mainPanel.setPaintGradient(true);
		if (getSession().getParameter("gradient") != null) {
			mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
		} else {
			mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
		}
	}

	

	/**
	 * Builds the layout: the header goes at the north, and a split pane holds the icon column on
	 * the left and, on the right, the header panel, the totals strip and the row table stacked
	 * vertically. Any exception is printed and construction of the dialog continues.
	 */
	protected void initGUI() {
		try {
			mainPanel = new PzPanel();
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			{
				header = new PzPanelHeader();
				header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_kalkulacija.png")));
				header.setTitle("Izrada kalkulacije");
				header.setOpaque(false);
				mainPanel.add(header, BorderLayout.NORTH);
			}
			{
				pnlRight = new PzPanel();
				pnlRight.setOpaque(false);
				GridBagLayout pnlRightLayout = new GridBagLayout();
				// Three rows: the header panel (282 px), the totals strip (60 px) and the table
				// area, which alone has weight 1.0 and so takes any extra height.
				pnlRightLayout.columnWeights = new double[] { 0.1 };
				pnlRightLayout.columnWidths = new int[] { 7 };
				pnlRightLayout.rowWeights = new double[] { 0.0, 0.0, 1.0 };
				pnlRightLayout.rowHeights = new int[] { 282, 60, 300 };
				pnlRight.setLayout(pnlRightLayout);
				pnlRight.setPreferredSize(new java.awt.Dimension(792, 330));
				{
					pnlZaglavlje = new PzPanel();
					pnlZaglavlje.setOpaque(false);
					pnlRight.add(pnlZaglavlje, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlZaglavlje.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Zaglavlje", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					// With a null layout each child is placed only by its setBounds call; Swing
					// ignores the GridBagConstraints passed to add below in that case.
					pnlZaglavlje.setLayout(null);
					pnlZaglavlje.setTransferFocusOnEnter(true);
					{
						labelDatDokumenta = new JLabel();
						pnlZaglavlje.add(labelDatDokumenta, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						labelDatDokumenta.setText("Datum dokumenta");
						labelDatDokumenta.setBounds(0 + 18, 58 + 28, 109, 14);
					}
					{
						labelKomitent = new JLabel();
						pnlZaglavlje.add(labelKomitent, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						labelKomitent.setText("Šifra dobavljača");
						labelKomitent.setBounds(0 + 18, 30 + 4, 109, 14);
					}
					{
						labelDatIzrade = new JLabel();
						pnlZaglavlje.add(labelDatIzrade, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						labelDatIzrade.setText("Datum izrade");
						labelDatIzrade.setBounds(0 + 322, 30 + 29, 124, 14);
					}
					{
						datDokumenta = new PzDateField();
						pnlZaglavlje.add(datDokumenta, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						datDokumenta.setBounds(0 + 134, 52 + 28, 103, 25);
						// Releasing any key in the document date field re-derives datDPO and
						// datValute through keyRel.
						datDokumenta.addKeyListener(new KeyAdapter() {

							public void keyReleased(KeyEvent evt) {
								keyRel(evt);
							}
						});
					}
					{
						datIzrade = new PzDateField();
						pnlZaglavlje.add(datIzrade, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						datIzrade.setBounds(0 + 457, 25 + 29, 109, 25);
					}
					{
						sfrKomitent = new PzNumericOnlyTextField();
						pnlZaglavlje.add(sfrKomitent, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						sfrKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
						sfrKomitent.setBounds(0 + 134, 0 + 28, 103, 25);
						// The verifier always returns true, so it never blocks focus. It only
						// reveals the currency amount widgets when the chosen komitent's
						// domaciKomitent is not 1, and this code never hides them again.
						sfrKomitent.setInputVerifier(new InputVerifier() {
							
							@Override
							public boolean verify(JComponent arg0) {
								if(komitent!=null && komitent.getDomaciKomitent()!=1){
									lblBrutoIznosValuta.setVisible(true);
									dfIznosUValuti.setVisible(true);
								}
								return true;
							}
						});
					}
					{
						iznos = new PzDoubleField();
						pnlZaglavlje.add(iznos, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						iznos.setBounds(0 + 457, 25 + 107, 109, 25);
					}
					{
						labelDatPrometa = new JLabel();
						pnlZaglavlje.add(labelDatPrometa, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						labelDatPrometa.setText("Datum prometa");
						labelDatPrometa.setBounds(0 + 322, 30 + 55, 124, 14);
					}
					{
						datDPO = new PzDateField();
						pnlZaglavlje.add(datDPO, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						datDPO.setBounds(0 + 457, 25 + 55, 109, 25);
						// Leaving datDPO looks up the exchange rate for that date when the
						// Komitent needs one; see getInputVerifier.
						datDPO.setInputVerifier(getInputVerifier());
					}
					{
						labelValuta = new JLabel();
						pnlZaglavlje.add(labelValuta, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						labelValuta.setText("Valuta");
						labelValuta.setBounds(0 + 630, 30 + 0 + 28, 128, 14);
					}
					{
						valuta = new PzNumericOnlyTextField();
						pnlZaglavlje.add(valuta, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						// Starts at "0" so the field holds a number before the user types, since
						// keyRel reads it as an int on every key release.
						valuta.setText("0");
						valuta.setBounds(0 + 766, 52, 102, 24);
						valuta.addKeyListener(new KeyAdapter() {

							public void keyReleased(KeyEvent evt) {
								keyRel(evt);
							}
						});
					}
					{
						trosakBezPdv = new PzDoubleField();
						pnlZaglavlje.add(trosakBezPdv, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						trosakBezPdv.setBounds(0 + 766, 81 - 3, 102, 24);
						// Only Enter recomputes the cost total, which starts from this field's
						// value.
						trosakBezPdv.addKeyListener(new KeyAdapter() {

							public void keyReleased(KeyEvent evt) {
								if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
									calculateTrosak((Vector) kalkulacija.getTrosaks());
								}
							}
						});
					}
					{
						// Duplicate-number check for the document number field. In edit mode an
						// unchanged number is never a duplicate. Otherwise it finds rows with
						// arhiviran not -1, the same Komitent and the same number, and tip
						// KALKULACIJA or PRIJEMNICA_REPRO. For a Faktura selection those rows need
						// podTip faktura or POCETNO, and zapisnik, trosak and racun tips also
						// match. For other selections podTip must be otpremnica.
						brDokumenta = new PzTextField() {

							@Override
							public boolean entityExists() {
								if (izmena && brDokumenta.getVal().equals(kalkulacija.getOznDokumenta())) {
									return false;
								}
								String q = null;
								// The combo item's toString is compared with the label "Faktura",
								// not with the stored podTip value.
								if (tipDokumenta.getSelectedItem().toString().equals("Faktura")) {
									q = "SELECT k FROM Kalkulacija k WHERE " + "k.arhiviran<>-1 and k.oznDokumenta = :brdok AND "
											+ "k.komitent = :komitent AND ((k.tip in :tipKalk AND k.podTip IN ('" 
											+ TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA + "', 'POCETNO')) OR k.tip ='"
											+ TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "'" + " OR k.tip = '"
											+ TipDokumentConfig.get().TROSAK + "' OR k.tip = '" 
											+ TipDokumentConfig.get().RACUN_DOBAVLJACA + "')";
								} else {
									q = "SELECT k FROM Kalkulacija k WHERE " 
											+ "k.arhiviran<>-1 and k.oznDokumenta = :brdok AND " + "k.komitent = :komitent AND k.tip in :tipKalk " 
											+ "AND k.podTip='" + TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA + "'";
								}
								// A separate EntityManager is taken for this one query; it is
								// cleared and closed as soon as the result list is read.
								EntityManager em = PzEntityManager.getEm();
								Query query = em.createQuery(q).setParameter("brdok", brDokumenta.getVal()).setParameter("komitent", komitent).setParameter("tipKalk", Arrays.asList(new String[] { TipDokumentConfig.get().KALKULACIJA, TipDokumentConfig.get().PRIJEMNICA_REPRO }));
								Vector<Kalkulacija> result = (Vector<Kalkulacija>) query.getResultList();
								em.clear();
								em.close();
								if (result.size() > 0) {
									return true;
								}
								return false;
							}
						};
						brDokumenta.setMsgEntityExists("Dokument sa izabranim brojem već postoji u bazi. Molim izaberite drugi broj dokumenta.");
						brDokumenta.setMsgEmptyField("Polje sa brojem dokumenta ne može ostati prazno.");
						pnlZaglavlje.add(brDokumenta, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						brDokumenta.setBounds(0 + 134, 25 + 29, 158, 25);
						brDokumenta.setPKField(Kalkulacija.class, null);
						brDokumenta.setToUpperCase(true);
						brDokumenta.setMaxLength(30);
					}

					{
						datValute = new PzDateField();
						pnlZaglavlje.add(datValute, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						datValute.setBounds(0 + 134, 80 + 26, 103, 25);
						datValute.addKeyListener(new KeyAdapter() {

							public void keyReleased(KeyEvent evt) {
								keyRel(evt);
							}
						});
					}
					{
						procRabata = new PzDoubleField();
						procRabata.setDecimalFormat(PzFormatFactory.getProcRabataFormat());
						pnlZaglavlje.add(procRabata, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						procRabata.setBounds(0 + 457, 77 + 29, 109, 24);
						// When the field differs from the stored procRabata, the user is asked
						// whether to apply it to every row, and a reply of 0 schedules
						// azurirajRabatNaStavkama. BigDecimal compareTo is used, so 5.00 and 5
						// count as equal and give no prompt, while 7.5 against 5 does. Focus is
						// never blocked.
						procRabata.setInputVerifier(new InputVerifier() {

							public boolean verify(JComponent input) {
								if (procRabata.getBigDecimal().compareTo(BDConverter.getProcRabata(kalkulacija.getProcRabata())) != 0) {
									int rez = PzSwingUtility.daNeDijalog(
											PzDialogKalkulacija.this, "Da li želite da preažurirate sve stavke novim procentom rabata?", "Novi procenat rabata", null, true);
									if (rez == 0) {
										azurirajRabatNaStavkama();
									}
								}
								return true;
							}

						});
					}
					{

						kursEvra = new PzDoubleField();
						kursEvra.setDecimalFormat(PzFormatFactory.getKursFormat());
						pnlZaglavlje.add(kursEvra, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						kursEvra.setBounds(0 + 766, 78 + 25, 102, 24);
						
						// Blocks leaving the rate field while the Komitent has domaciKomitent 0
						// and the rate is 0; for any other Komitent a zero rate passes.
						kursEvra.setInputVerifier(new InputVerifier() {
							
							@Override
							public boolean verify(JComponent arg0) {
								if(komitent.getDomaciKomitent()==0&&kursEvra.getVal()==0){
									PzSwingUtility.showErrorMessage(kursEvra, "Kurs evra je nelogičan.");
									return false;
								}
								
								return true;
							}
						});
						
					}
					{
						tipDokumenta = new JComboBox();
						pnlZaglavlje.add(tipDokumenta, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						tipDokumenta.setBounds(0 + 766, 0 + 26, 102, 25);
						// The listener is attached before the items are added. The first addItem
						// makes the combo select that item and fire a SELECTED event while pnlPDV
						// is still null, which is why tipDokumentaItemStateChanged checks pnlPDV.
						tipDokumenta.addItemListener(new ItemListener() {

							public void itemStateChanged(ItemEvent evt) {
								tipDokumentaItemStateChanged(evt);
							}
						});
						// Item order fixes the indexes used elsewhere: 0 Faktura, 1 Otpremnica, 2
						// Prenosnica. setEntity tests index 0.
						tipDokumenta.addItem(new PzChoice("Faktura", TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA));
						tipDokumenta.addItem(new PzChoice("Otpremnica", TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA));
						tipDokumenta.addItem(new PzChoice("Prenosnica", TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA));
					}
					{
						labelDatValute = new JLabel();
						pnlZaglavlje.add(labelDatValute, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						labelDatValute.setText("Datum valute");
						labelDatValute.setBounds(0 + 18, 58 + 28 + 26, 109, 14);
					}
					{
						labelRabat = new JLabel();
						pnlZaglavlje.add(labelRabat, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						labelRabat.setText("% rabata");
						labelRabat.setBounds(0 + 322, 110, 98, 14);
					}
					{
						labelKurs = new JLabel();
						pnlZaglavlje.add(labelKurs, new GridBagConstraints(4, 4, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						labelKurs.setText("Kurs evra");
						labelKurs.setBounds(0 + 630, 110, 124, 14);
					}
					{
						labelTip = new JLabel();
						pnlZaglavlje.add(labelTip, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						labelTip.setText("Tip dokumenta");
						labelTip.setBounds(0 + 630, 30 + 2, 109, 14);
					}
					{
						labelBroj = new JLabel();
						pnlZaglavlje.add(labelBroj, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						labelBroj.setText("Broj dokumenta");
						labelBroj.setBounds(0 + 18, 58 + 2, 109, 14);
					}
					{
						// Three PDV choices whose value strings saveDokument stores as the
						// document's pdv. The header-save branch unlocks the row table at once for
						// indexes 1 and 2.
						pnlPDV = new PzRadioGroup<PzChoice>(new PzChoice[] { 
								new PzChoice("Sa pravom na odbitak", "SA_PRAVOM"), 
								new PzChoice("Interni obracun", "OBRACUNAT_SA_PRAVOM"), 
								new PzChoice("Oslobođeno PDV-a", "OSLOBODJENO")
								});
						pnlPDV.setOpaque(false);
						// Index 0, SA_PRAVOM, is the default, and the radio listener returns to it
						// when a choice is refused.
						pnlPDV.setSelectedIndex(0);
						pnlPDV.setLayoutAxis(BoxLayout.Y_AXIS);
						pnlZaglavlje.add(pnlPDV);
						pnlPDV.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "PDV", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
						pnlPDV.setBounds(0 + 14, 0 + 157, 225, 107);
						pnlPDV.addRadioGroupListener(getRadioGroupListener());
					}
					{
						btnZaglavlje = new PzButton();
						pnlZaglavlje.add(btnZaglavlje);
						btnZaglavlje.setText("Snimi zaglavlje");
						btnZaglavlje.setBounds(459, 171, 149, 33);
						btnZaglavlje.setActionCommand("snimi_zaglavlje");
						btnZaglavlje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
						btnZaglavlje.addActionListener(this);
					}
					{
						labelBrutoIznos = new JLabel();
						pnlZaglavlje.add(labelBrutoIznos);
						labelBrutoIznos.setText("Bruto iznos");
						labelBrutoIznos.setBounds(322, 138, 123, 14);
					}
					{
						nazivDobavljaca = new JTextField();
						pnlZaglavlje.add(nazivDobavljaca);
						nazivDobavljaca.setBounds(259, 27, 307, 25);
						nazivDobavljaca.setEditable(false);
						nazivDobavljaca.setFocusable(false);
					}
					{
						// compGroupPDV holds the PDV button, label and amount so the radio
						// listener and saveDokument can show, hide, enable or disable them
						// together. As children of pnlZaglavlje they also belong to
						// compGroupZaglavlje.
						compGroupPDV = new PzComponentGroup();
						icnAzurPdv = new PzButton();
						compGroupPDV.add(icnAzurPdv);
						pnlZaglavlje.add(icnAzurPdv);
						icnAzurPdv.setText("Ažuriranje|PDV-a|(F8)");
						icnAzurPdv.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/pdv_edit.png")));
						icnAzurPdv.setActionCommand("PzDialogPDV");
						icnAzurPdv.addActionListener(this);
						icnAzurPdv.setShortcut("f8");
						icnAzurPdv.setBounds(459, 204, 149, 46);
					}
					{
						labelPDVIznos = new JLabel();
						compGroupPDV.add(labelPDVIznos);
						pnlZaglavlje.add(labelPDVIznos);
						labelPDVIznos.setText("Iznos PDV-a:");
						labelPDVIznos.setBounds(635, 196, 111, 26);
						labelPDVIznos.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
						labelPDVIznos.setForeground(new java.awt.Color(128, 0, 0));
					}
					{
						pdvIznos = new PzDoubleField();
						compGroupPDV.add(pdvIznos);
						pnlZaglavlje.add(pdvIznos);
						pdvIznos.setBounds(635, 224, 168, 26);
						// Display only: calculatePDV writes the amount from the stored taxes.
						pdvIznos.setEditable(false);
						pdvIznos.setFocusable(false);
						pdvIznos.setForeground(new java.awt.Color(0, 0, 128));
						pdvIznos.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
					}
					{
						indSfrk = new PzFieldIndikator();
						pnlZaglavlje.add(indSfrk);
						indSfrk.setBounds(239, 32, 16, 16);
					}
					{
						indBrDokumenta = new PzFieldIndikator();
						pnlZaglavlje.add(indBrDokumenta);
						indBrDokumenta.setBounds(296, 59, 16, 16);
					}
					{
						lblInoKomitent = new JLabel();
						pnlZaglavlje.add(lblInoKomitent);
						lblInoKomitent.setBounds(635, 164, 279, 26);
						// The name lets the resource map injected at the end of initGUI set this
						// label's properties; no text is set in code.
						lblInoKomitent.setName("lblInoKomitent");
						lblInoKomitent.setVisible(false);
					}
					{
						lblNijeObveznikPDV = new JLabel();
						pnlZaglavlje.add(lblNijeObveznikPDV);
						lblNijeObveznikPDV.setBounds(635, 144, 269, 24);
						lblNijeObveznikPDV.setName("lblNijeObveznikPDV");
						lblNijeObveznikPDV.setVisible(false);
					}
					{
						labelTrosak = new JLabel();
						pnlZaglavlje.add(labelTrosak);
						labelTrosak.setBounds(685 - 55, 56 + 28, 124, 12);
						labelTrosak.setText("Trošak sa dokumenta");
					}
					{
						lblBrutoIznosValuta = new JLabel();
						pnlZaglavlje.add(lblBrutoIznosValuta);
						lblBrutoIznosValuta.setBounds(18, 138, 116, 14);
						lblBrutoIznosValuta.setName("lblBrutoIznosValuta");
						lblBrutoIznosValuta.setVisible(false);
					}
					{
						dfIznosUValuti = new PzDoubleField();
						pnlZaglavlje.add(dfIznosUValuti);
						dfIznosUValuti.setBounds(134, 104 + 28, 103, 25);
						dfIznosUValuti.setVisible(false);

						// Converts the currency amount to iznos only when it and kursEvra are both
						// non-zero, so 1000 at rate 117.2 gives iznos 117200. A zero on either
						// side leaves iznos as it was. Focus is never blocked.
						dfIznosUValuti.setInputVerifier(new InputVerifier() {

							@Override
							public boolean verify(JComponent arg0) {
								if (dfIznosUValuti.getVal() != 0 && kursEvra.getVal()!=0) {
									iznos.setVal(dfIznosUValuti.getVal() * kursEvra.getVal());
								}
								return true;
							}
						});

					}
					{
						// The kategorija radio group comes ready-built from
						// PzUlazniRacunKategorijaUtil. saveDokument stores the id of its selected
						// value and fillDokument restores it.
						rgrKategorija = PzUlazniRacunKategorijaUtil.getKategorijeKalkulacija();
						pnlZaglavlje.add(rgrKategorija);
						rgrKategorija.setBounds(245, 156, 188, 108);
					}
				}
				{
					pnlSumarneVrednosti = new JPanel();
					pnlSumarneVrednosti.setOpaque(false);
					FlowLayout pnlSumarneVrednostiLayout = new FlowLayout();
					pnlSumarneVrednostiLayout.setHgap(5);
					pnlSumarneVrednosti.setLayout(pnlSumarneVrednostiLayout);
					pnlRight.add(pnlSumarneVrednosti, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlSumarneVrednosti.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Sumarne vrednosti", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					{
						labelNabavna = new JLabel();
						pnlSumarneVrednosti.add(labelNabavna);
						labelNabavna.setText("Nabavna:");
						labelNabavna.setHorizontalAlignment(SwingConstants.RIGHT);
						labelNabavna.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
					}
					{
						// nabavna, prodajna and troskovi are read-only totals written by
						// calculateSum and calculateTrosak. listanje and the arhiva action read
						// nabavna back, so the displayed value feeds zaokruzenje and the session.
						nabavna = new PzDoubleField();
						pnlSumarneVrednosti.add(nabavna);
						nabavna.setEditable(false);
						nabavna.setPreferredSize(new java.awt.Dimension(150, 25));
						nabavna.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
						nabavna.setForeground(new java.awt.Color(0, 0, 255));
						nabavna.setSize(150, 25);
						nabavna.setFocusable(false);
					}
					{
						labelProdajna = new JLabel();
						pnlSumarneVrednosti.add(labelProdajna);
						labelProdajna.setText("Prodajna:");
						labelProdajna.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
						labelProdajna.setHorizontalAlignment(SwingConstants.RIGHT);
					}
					{
						prodajna = new PzDoubleField();
						pnlSumarneVrednosti.add(prodajna);
						prodajna.setEditable(false);
						prodajna.setEnabled(true);
						prodajna.setPreferredSize(new java.awt.Dimension(150, 25));
						prodajna.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
						prodajna.setForeground(new java.awt.Color(0, 0, 255));
						prodajna.setSize(150, 25);
						prodajna.setFocusable(false);
					}
					{
						labelTroskovi = new JLabel();
						labelTroskovi.setHorizontalAlignment(SwingConstants.RIGHT);
						pnlSumarneVrednosti.add(labelTroskovi);
						labelTroskovi.setText("Troškovi:");
						labelTroskovi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 16));
					}
					{
						troskovi = new PzDoubleField();
						pnlSumarneVrednosti.add(troskovi);
						troskovi.setEditable(false);
						troskovi.setEnabled(true);
						troskovi.setPreferredSize(new java.awt.Dimension(150, 25));
						troskovi.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
						troskovi.setForeground(new java.awt.Color(0, 0, 255));
						troskovi.setSize(150, 25);
						troskovi.setFocusable(false);
					}
				}
				{
					pnlTable = new JPanel();
					pnlTable.setOpaque(false);
					GridBagLayout pnlTableLayout = new GridBagLayout();
					pnlRight.add(pnlTable, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					// The table row has all the weight; the icon row below keeps its small fixed
					// height.
					pnlTableLayout.rowWeights = new double[] { 0.1, 0.0 };
					pnlTableLayout.rowHeights = new int[] { 150, 7 };
					pnlTableLayout.columnWeights = new double[] { 0.1 };
					pnlTableLayout.columnWidths = new int[] { 7 };
					pnlTable.setLayout(pnlTableLayout);
					pnlTable.setBackground(new java.awt.Color(192, 192, 192));
					pnlTable.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					{
						scpArtikli = new JScrollPane();
						pnlTable.add(scpArtikli, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
						// Ensures a non-null row list before the table binds to it, so loops over
						// getArtikalkalkulacijas in this dialog always see a list for a new
						// document.
						if (kalkulacija.getArtikalkalkulacijas() == null) {
							kalkulacija.setArtikalkalkulacijas(new Vector<Artikalkalkulacija>());
						}
						table = new PzTable(kalkulacija.getArtikalkalkulacijas(), Artikalkalkulacija.class);
						scpArtikli.setViewportView(table);
						// Additions and removals reported by the table recompute the nabavna and
						// prodajna totals.
						table.setPropertyListener(new PzTablePropertyListener() {

							public void entityRemoved(PzEntity entity) {
								calculateSum((Vector<Artikalkalkulacija>) kalkulacija.getArtikalkalkulacijas());
							}

							public void entityAdded(PzEntity entity) {
								calculateSum((Vector<Artikalkalkulacija>) kalkulacija.getArtikalkalkulacijas());
							}
						});
						table.getColumn(5).setCellRenderer(new PzDoubleCellRenderer(PzFormatFactory.getKursFormat()));
						// Enter on the table clicks the Dodavanje icon, so it behaves like the
						// Insert shortcut.
						table.setEnterAction(new AbstractAction() {
							private static final long serialVersionUID = 1L;

							public void actionPerformed(ActionEvent arg0) {
								showDialogDodavanje();
							}
						});
					}
					{
						pnlIcons2 = new JPanel();
						pnlIcons2.setOpaque(false);
						FlowLayout pnlIcons2Layout = new FlowLayout();
						pnlIcons2Layout.setAlignment(FlowLayout.LEFT);
						pnlIcons2Layout.setHgap(5);
						pnlIcons2.setLayout(pnlIcons2Layout);
						pnlTable.add(pnlIcons2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						{
							pnlIcons2.setOpaque(false);
							{
								icnDodavanje = new PzToolBarIcon();
								pnlIcons2.add(icnDodavanje);
								icnDodavanje.setText("Dodavanje|(ins)");
								icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_add_small.png")));
								icnDodavanje.setActionCommand("Dodavanje");
								icnDodavanje.addActionListener(this);
								icnDodavanje.setShortcut("insert");
								icnDodavanje.setPreferredSize(new java.awt.Dimension(70, 70));
							}
							{
								icnIzmena = new PzToolBarIcon();
								pnlIcons2.add(icnIzmena);
								icnIzmena.setText("Izmena|(F3)");
								icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit_small.png")));
								icnIzmena.setActionCommand("Izmena");
								icnIzmena.addActionListener(this);
								icnIzmena.setShortcut("F3");
								icnIzmena.setPreferredSize(new java.awt.Dimension(70, 70));
							}
							{
								icnBrisanje = new PzToolBarIcon();
								pnlIcons2.add(icnBrisanje);
								icnBrisanje.setText("Brisanje|(del)");
								icnBrisanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_delete_small.png")));
								icnBrisanje.setActionCommand("brisanje");
								icnBrisanje.addActionListener(this);
								icnBrisanje.setShortcut("delete");
								icnBrisanje.setPreferredSize(new java.awt.Dimension(70, 70));
							}
						}
					}
				}
			}
			{
				scpIcons = new JScrollPane();
			}
			{
				// The split pane is disabled and its divider is set to 90 px below. F8 pressed
				// anywhere inside it maps to the action name "ENTER" in its ancestor input map.
				splitPane = new JSplitPane();
				splitPane.setEnabled(false);
				splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false), "ENTER");

				splitPane.add(pnlRight, JSplitPane.RIGHT);
				splitPane.add(scpIcons, JSplitPane.LEFT);

				splitPane.setOpaque(false);
				scpIcons.setOpaque(false);
				scpIcons.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
				{
					pnlIcons1 = new JPanel();
					pnlIcons1.setOpaque(false);
					scpIcons.setViewportView(pnlIcons1);
					pnlIcons1.setPreferredSize(new java.awt.Dimension(40, 740));
					{
						icnAzurZaglavlja = new PzToolBarIcon();
						pnlIcons1.add(icnAzurZaglavlja);
						icnAzurZaglavlja.setText("Ažuriranje|zaglavlja|(F4)");
						icnAzurZaglavlja.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_header.png")));
						icnAzurZaglavlja.setActionCommand("azuriraj_zaglavlje");
						icnAzurZaglavlja.addActionListener(this);
						icnAzurZaglavlja.setShortcut("f4");
						icnAzurZaglavlja.setPreferredSize(new java.awt.Dimension(70, 100));
					}
					{
						icnAzurTroskova = new PzToolBarIcon();
						pnlIcons1.add(icnAzurTroskova);
						icnAzurTroskova.setText("Ažuriranje|troškova|(F5)");
						icnAzurTroskova.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/money_envelope.png")));
						icnAzurTroskova.setActionCommand("troskovi");
						icnAzurTroskova.addActionListener(this);
						icnAzurTroskova.setShortcut("F5");
						icnAzurTroskova.setPreferredSize(new java.awt.Dimension(70, 100));
					}
					{
						icnPreuzmiKonsignaciju = new PzToolBarIcon();
						pnlIcons1.add(icnPreuzmiKonsignaciju);
						icnPreuzmiKonsignaciju.setText("Preuzmi|konsignaciju|(F6)");
						icnPreuzmiKonsignaciju.setPreferredSize(new java.awt.Dimension(70, 100));
						icnPreuzmiKonsignaciju.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_konsignacija.png")));
						icnPreuzmiKonsignaciju.addActionListener(this);
						icnPreuzmiKonsignaciju.setActionCommand("preuzmi_konsignaciju");
						icnPreuzmiKonsignaciju.setShortcut("F6");
					}
					{
						icnProbnoListanje = new PzToolBarIcon();
						pnlIcons1.add(icnProbnoListanje);
						icnProbnoListanje.setText("Probno|listanje|(F7)");
						icnProbnoListanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/documents.png")));
						icnProbnoListanje.setActionCommand("listanje");
						icnProbnoListanje.addActionListener(this);
						icnProbnoListanje.setShortcut("F7");
						icnProbnoListanje.setPreferredSize(new java.awt.Dimension(70, 100));
					}
					{
						icnNalog = new PzToolBarIcon();
						pnlIcons1.add(icnNalog);
						icnNalog.setText("Pošalji|nalog|(ALT+F4)");
						icnNalog.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/briefcase2_document.png")));
						icnNalog.addActionListener(this);
						icnNalog.setActionCommand("nalog");
						icnNalog.setShortcut("alt+f4");
						icnNalog.setPreferredSize(new java.awt.Dimension(70, 100));
					}
					{
						icnArhiva = new PzToolBarIcon();
						pnlIcons1.add(icnArhiva);
						icnArhiva.setText("Arhiva|i štampa|(CTRL+W)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
						icnArhiva.addActionListener(this);
						icnArhiva.setActionCommand("arhiva");
						icnArhiva.setShortcut("ctrl+w");
						icnArhiva.setPreferredSize(new java.awt.Dimension(70, 100));
					}
					{
						icnImport = new PzToolBarIcon();
						pnlIcons1.add(icnImport);
						icnImport.setText("Uvoz|podataka|(F9)");
						icnImport.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/import2.png")));
						icnImport.addActionListener(this);
						icnImport.setActionCommand("import");
						icnImport.setShortcut("F9");
						icnImport.setPreferredSize(new java.awt.Dimension(70, 100));
					}
				}
				splitPane.setOpaque(false);
				mainPanel.add(splitPane, BorderLayout.CENTER);
				splitPane.setDividerLocation(90);
			}
			// The groups are filled from the panels' children at this point, so a child added to
			// pnlZaglavlje or pnlTable later would belong to no group. The table group starts
			// disabled, and saving the header unlocks it.
			compGroupZaglavlje = new PzComponentGroup();
			compGroupZaglavlje.add(pnlZaglavlje.getComponents());
			compGroupTable = new PzComponentGroup();
			compGroupTable.add(pnlTable.getComponents());
			compGroupTable.disableAll();
			sfrKomitent.setStateIndikator(indSfrk);
			brDokumenta.setStateIndikator(indBrDokumenta);
			iznos.setName("iznos"); // NOI18N
			this.setSize(1024, 768);
			this.setMinimumSize(new java.awt.Dimension(1000, 670));
			// Injects properties from this class's resource map into named components, such as the
			// labels named above.
			org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a later turn of the event queue, after the verifier that triggered it has returned.
	 * It then copies the field's percentage into every row and refreshes the table; the totals are
	 * not recomputed here.
	 */
	protected void azurirajRabatNaStavkama() {
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				if (kalkulacija != null && kalkulacija.getArtikalkalkulacijas() != null) {
					for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
						ak.setProcRabata(procRabata.getVal());
					}
					table.refreshData();
				}
			}
		});
	}

	/*
	 * Instanca forme za GUI builder
	 */
	public static Object getGUIBuilderInstance() {
		// Uses the empty constructor, so no session, widgets or database access are involved.
		return new PzDialogKalkulacija(Boolean.FALSE);
	}

	/*
	 * Konstruktor za GUI builder, ne inicijalizuje formu
	 */
	public PzDialogKalkulacija(Boolean initGUI) {

	}

	/**
	 * SA_PRAVOM and OBRACUNAT_SA_PRAVOM show the PDV controls. OSLOBODJENO hides them, but it is
	 * refused while the Kalkulacija already has Taksakalkulacija rows; in that case an error is
	 * shown and index 0 is selected again.
	 */
	private PzRadioGroupListener getRadioGroupListener() {
		return new PzRadioGroupListener() {

			public void selectionChanged(PzRadioGroupEvent evt) {
				// Deselection events are ignored.
				if (evt.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				if (((PzChoice) evt.getValue()).getValue().equals("SA_PRAVOM")) {
					compGroupPDV.showAll();
				} else if (((PzChoice) evt.getValue()).getValue().equals("BEZ_PRAVA")) {
					// ako su izracunate takse na kalkulaciji nije moguce izabrati ovu opciju					
					if (kalkulacija.getTaksakalkulacijas() != null && kalkulacija.getTaksakalkulacijas().size() > 0) {
						PzSwingUtility.showErrorMessage(PzDialogKalkulacija.this,
								"Da biste izabrali ovu opciju morate prethodno ukloniti PDV sa kalkulacije.");
						pnlPDV.setSelectedIndex(0);
					} else {
						compGroupPDV.hideAll();
					}
				} else if (((PzChoice) evt.getValue()).getValue().equals("OBRACUNAT_SA_PRAVOM")) {
					compGroupPDV.showAll();
				} else if (((PzChoice) evt.getValue()).getValue().equals("OSLOBODJENO")) {
					// ako su izracunate takse na kalkulaciji nije moguce
					// izabrati ovu opciju
					if (kalkulacija.getTaksakalkulacijas() != null && kalkulacija.getTaksakalkulacijas().size() > 0) {
						PzSwingUtility.showErrorMessage(PzDialogKalkulacija.this,
								"Da biste izabrali ovu opciju morate prethodno ukloniti PDV sa kalkulacije.");
						pnlPDV.setSelectedIndex(0);
					} else {
						compGroupPDV.hideAll();
					}
				}
			}
		};
	}

	/**
	 * Dispatches on the action command of the source button. Branches that return skip the final
	 * scroll, while Izmena, Dodavanje and unknown commands fall through to scrolling the selected
	 * row into view. Every exception is reported by PzMysqlExceptionHandler, including the
	 * PzInfoException thrown by the arhiva checks.
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			String actionCommand = ((AbstractButton) e.getSource()).getActionCommand();
			// brisanje izabrane stavke
			if (actionCommand.equals("brisanje")) {
				if (table.getSelectedEntity() != null) {
					table.removeSelectedEntity(true, true);
				}
				return;
			} else if (actionCommand.equals("snimi_zaglavlje")) {
				// The Komitent code and the document number are required; each is compared with
				// the empty string.
				if (sfrKomitent.getVal().equals("") || brDokumenta.getVal().equals("")){					
					PzSwingUtility.showErrorMessage(this, "Pre snimanja zaglavlja morate uneti vrednosti u obavezna polja.");
					return;
				}
				 // A Komitent with domaciKomitent 0 also requires a non-zero rate, the same rule
				 // the kursEvra verifier applies.
				 if(komitent.getDomaciKomitent() == 0 && kursEvra.getVal()==0){
						PzSwingUtility.showErrorMessage(this, "Pre snimanja zaglavlja morate uneti vrednosti kursa.");
						return;
				}
				// Only the first save captures the code; later saves keep the earlier value.
				if (sfrKom == null) {
					sfrKom = sfrKomitent.getVal();
				}
				if (!saveDokument()) {
					return;
				}
				// The table is unlocked unless pdvIznos is exactly 0.0 and the Radnajedinica gTip
				// is not V; the checks that follow can still unlock it.
				if (pdvIznos.getVal().equals(0.0) && !kalkulacija.getRadnajedinica().getgTip().equals("V")) {
				} else {
					compGroupTable.enableAll();
				}
				enableButtons(true);
				// Otpremnica and prenosnica documents, and Komitents with domaciKomitent 0 or
				// obveznikPDV 0, have no PDV entry. The PDV button and amount are hidden and the
				// table is unlocked.
				if (kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA) || 
						kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)
						|| kalkulacija.getKomitent().getDomaciKomitent() == 0 || kalkulacija.getKomitent().getObveznikPDV() == 0) {
					icnAzurPdv.setEnabled(false);
					labelPDVIznos.setVisible(false);
					pdvIznos.setVisible(false);
					compGroupTable.enableAll();
					pnlPDV.setVisible(false);
				}
				// Index 1 (OBRACUNAT_SA_PRAVOM) and index 2 (OSLOBODJENO) unlock the rows without
				// waiting for entered taxes.
				if (pnlPDV.getSelectedIndex() == 1 || pnlPDV.getSelectedIndex() == 2) {
					compGroupTable.enableAll();
				}
				return;
			} else if (actionCommand.equals("azuriraj_zaglavlje")) {
				// Keeps the current rate so saveDokument can rescale row prices if it changes.
				// izmena becomes true once the document exists, so the next save updates rather
				// than inserts.
				stariKurs=kursEvra.getVal();
				compGroupZaglavlje.enableAll();
				compGroupTable.disableAll();
				if (kalkulacija.getId() > 0) {
					izmena = true;
				}
				sfrKomitent.requestFocus();
				enableButtons(false);
				return;
			} else if (actionCommand.equals("Izmena")) {
				if (table.getSelectedEntity() != null) {
					// Sets the session keys kalkulacija, update and table before showDialog opens
					// Dodavanje; the totals are recomputed once showDialog returns.
					getSession().putParameter("kalkulacija", kalkulacija);
					getSession().putParameter("update", true);
					getSession().putParameter("table", table);
					showDialog(Dodavanje.class);
					calculateSum((Vector<Artikalkalkulacija>) kalkulacija.getArtikalkalkulacijas());
				}
			} else if (actionCommand.equals("Dodavanje")) {
				getSession().putParameter("kalkulacija", kalkulacija);
				getSession().putParameter("update", false);
				getSession().putParameter("table", table);
				showDialog(Dodavanje.class);
				calculateSum((Vector<Artikalkalkulacija>) kalkulacija.getArtikalkalkulacijas());
			} else if (actionCommand.equals("listanje")) {
				// The preview uses the current nabavna total as the document amount.
				listanje(nabavna.getBigDecimal());
				return;
			} else if (actionCommand.equals("troskovi")) {
				getSession().putParameter("kalkulacija", kalkulacija);
				showDialog(PzDialogTroskovi.class);
				calculateTrosak((Vector) kalkulacija.getTrosaks());
				return;
			} else if (actionCommand.equals("arhiva")) {
				// When NALOG_ZA_PRIJEM_OBAVEZAN is true, archiving needs at least one nalogprijem,
				// and the first one must have status 2.
				if (PzParameter.getBoolean("NALOG_ZA_PRIJEM_OBAVEZAN", false)) {
					if (kalkulacija.getDokument().getNalogprijems() == null || kalkulacija.getDokument().getNalogprijems().size() == 0) {
						JOptionPane.showMessageDialog(this, "Da biste arhivirali kalkulaciju prvo morate poslati nalog magacinu da primi robu!", "Obaveštenje",
								JOptionPane.INFORMATION_MESSAGE);
						return;
					} else {
						if (kalkulacija.getDokument().getNalogprijems().get(0).getStatus() != 2) {
							JOptionPane.showMessageDialog(this,
									"Roba još uvek nije spakovana u magacin. Ne možete arhivirati kalkulaciju pre nego se roba spakuje!",
									"Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
							return;
						}
					}
				}
				// Refusals here are thrown as PzInfoException and reported by the catch below.
				if (kalkulacija.getArtikalkalkulacijas() == null || kalkulacija.getArtikalkalkulacijas().size() == 0) {
					throw new PzInfoException("Ne možete arhivirati kalkulaciju jer ne postoje podaci o artiklima!");
				}
				// A Faktura from a Komitent with domaciKomitent 1 and obveznikPDV 1, with
				// SA_PRAVOM selected, needs at least one Taksakalkulacija row before archiving.
				if(kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA)
						&& kalkulacija.getKomitent().getDomaciKomitent()==1 && kalkulacija.getKomitent().getObveznikPDV() == 1 && pnlPDV.getSelectedIndex()==0&&
						(kalkulacija.getTaksakalkulacijas()==null||kalkulacija.getTaksakalkulacijas().size()==0)){
					throw new PzInfoException("Ne možete arhivirati kalkulaciju jer niste uneli PDV sa fakture dobavljača!");
				}

				// Passes kalkulacija, the entered iznos and nabavna through the session before
				// opening PzDialogKalkulacijaArhiviranje.
				getSession().putParameter("kalkulacija", kalkulacija);
				getSession().putParameter("iznos_dokumenta", iznos.getVal());
				getSession().putParameter("nabavna", nabavna.getVal());
				showDialog(PzDialogKalkulacijaArhiviranje.class);
				return;
			} else if (actionCommand.equalsIgnoreCase("PzDialogPDV")) {
				getSession().putParameter("kalkulacija", kalkulacija);
				// storno is set to false alongside the document before PzDialogPDV opens.
				getSession().putParameter("storno", false);
				showDialog(PzDialogPDV.class);
				return;
			} else if (actionCommand.equalsIgnoreCase("preuzmi_konsignaciju")) {
				// Konsignacija can be taken only with the Prenosnica type. The row add and delete
				// icons are switched off before the search runs.
				if (tipDokumenta.getSelectedItem().toString().equals("Faktura")
						|| tipDokumenta.getSelectedItem().toString().equals("Otpremnica")) {
					PzSwingUtility.showInformationMessage(this, "Za preuzimanje konsignacije morate izbrati tip dokumenta \"Prenosnica\".");
					return;
				}
				icnBrisanje.setEnabled(false);
				icnDodavanje.setEnabled(false);
				nadjiPrenosnicu();
				return;
			} else if (actionCommand.equalsIgnoreCase("nalog")) {
				// A document may have only one nalogprijem, and it needs artikal rows before one
				// can be sent.
				if (kalkulacija.getDokument().getNalogprijems() != null && kalkulacija.getDokument().getNalogprijems().size() > 0) {
					JOptionPane.showMessageDialog(this, "Već je izdat jedan nalog magacinu za prijem robe. Ne možete izdati dva!", "Obaveštenje",
							JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				if (kalkulacija.getArtikalDocuments() == null || kalkulacija.getArtikalDocuments().size() == 0) {
					JOptionPane.showMessageDialog(this, "Nema podataka za izradu naloga!", "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				getSession().putParameter("kalkulacija_nalog", kalkulacija);
				showDialog(PosaljiNalogZaPrijem.class);
				return;
			} else if (actionCommand.equalsIgnoreCase("import")) {
				// Import runs through DataImporterManager for this Kalkulacija, with the dialog
				// passed in.
				DataImporterManager.getInstance().runImport(kalkulacija, this);
				return;
			}
			table.scrollRowToVisible(table.getSelectedRow());
		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);
		}
	}

	/**
	 * Lets the table's Enter action reuse the Dodavanje button path.
	 */
	private void showDialogDodavanje() {
		icnDodavanje.doClick();
	}

	/**
	 * Copies the header widgets into kalkulacija, sets its pdv string from the Komitent,
	 * recomputes the totals, and inserts or updates the document through tableKalk. Returns false
	 * only when the user declines the tax-removal prompt; exceptions propagate to actionPerformed.
	 */
	private boolean saveDokument() throws Exception {
		// kada se izmeni komitent a kalkulacija je sa unetim taksama,
		// da li nameravate da nastavite, ako je odgovor da ukloni se taksa sa
		// kalkulacije
		if (kalkulacija != null && kalkulacija.getTaksakalkulacijas() != null && kalkulacija.getTaksakalkulacijas().size() > 0
				&& (komitent.getDomaciKomitent()==0 || komitent.getObveznikPDV()==0)) {
			int option = JOptionPane.showConfirmDialog(this, "Izabrali ste komitenta koji nije u sistemu PDV-a, a na kalkulaciji postoji porez. \n"
					+ "Ukoliko nastavite porez će biti uklonjen sa kalkulacije prilikom snimanja zaglavlja. \n" + "Da li želite da nastavite?",
					"Postoji porez", JOptionPane.YES_NO_OPTION);
			if (option != JOptionPane.YES_OPTION) {
				return false;
			}

			// Taxes are cleared and PDV is recalculated before the header fields are copied, so
			// the sums below see zero PDV. If the user declines the prompt, nothing is saved and
			// the header stays open.
			kalkulacija.setTaksakalkulacijas(new Vector<Taksakalkulacija>());
			calculatePDV();
		}
		if (kalkulacija == null) {
			kalkulacija = new Kalkulacija();
					}
		calculateTrosak((Vector) kalkulacija.getTrosaks());
		kalkulacija.setOznDokumenta(brDokumenta.getVal());
		kalkulacija.setDatFakture(datDokumenta.getVal());
		kalkulacija.setKurs(kursEvra.getVal());
		kalkulacija.setDatum(datIzrade.getVal());
		kalkulacija.setDatDPO(datDPO.getVal());
		kalkulacija.setDatValute(datValute.getVal());
		kalkulacija.setIznos(iznos.getBigDecimal());
		// pdv comes from the Komitent first: domaciKomitent 0 gives INO. With obveznikPDV 0,
		// srbija 1 gives NIJE_OBVEZNIK and srbija 0 gives KOSOVO. Otherwise the selected radio
		// value is used.
		if(komitent.getDomaciKomitent()==0){
		kalkulacija.setPdv("INO");	
		} else if (komitent.getObveznikPDV() == 0 && komitent.getSrbija() ==1){
			kalkulacija.setPdv("NIJE_OBVEZNIK");
		} else if (komitent.getObveznikPDV() == 0 && komitent.getSrbija() ==0){
			kalkulacija.setPdv("KOSOVO");	
		} else {
			kalkulacija.setPdv((String) pnlPDV.getSelectedValue().getValue());
		}
		kalkulacija.setProcRabata(procRabata.getVal());
		kalkulacija.setTrosakBezPdv(trosakBezPdv.getBigDecimal());
		// Every header save resets arhiviran to 0 and poruka to an empty string.
		kalkulacija.setArhiviran((short) 0);
		kalkulacija.setPoruka("");
		
		// podTip comes from the combo's PzChoice value, not from its label.
		kalkulacija.setPodTip((String) ((PzChoice) tipDokumenta.getSelectedItem()).getValue());
		kalkulacija.setKomitent(komitent);
		kalkulacija.setKategorija(rgrKategorija.getSelectedValue().getId());
		calculateSum((Vector<Artikalkalkulacija>) kalkulacija.getArtikalkalkulacijas());
		domaciKomitent = komitent.getDomaciKomitent();
		// New documents get tip KALKULACIJA and the Radnajedinica from shouldBeShown, and are
		// inserted through tableKalk. After a successful insert the header locks; for
		// domaciKomitent 0 the table also unlocks and the PDV group is disabled.
		if (!izmena) {
			kalkulacija.setTip("KALKULACIJA");
			kalkulacija.setRadnajedinica(rj);
			if (tableKalk.insert(kalkulacija, true)) {
				compGroupZaglavlje.disableAll();
				compGroupPDV.enableAll();
				if (komitent.getDomaciKomitent() == 0) {
					compGroupTable.enableAll();
					compGroupPDV.disableAll();
				}
			}
			table.setData((List) kalkulacija.getArtikalkalkulacijas(), Artikalkalkulacija.class);
		} else {

			// For domaciKomitent 0, each row's fakturnaCena is scaled by new rate / stariKurs and
			// updated at once through PzEntityManager.update, before the header itself is updated.
			// For example, stariKurs 100, a new rate of 110 and a price of 20 give 22. A stariKurs
			// of 0 skips the scaling.
			if (komitent.getDomaciKomitent()== 0 && kalkulacija.getArtikalkalkulacijas().size() != 0) {
			
				for(Artikalkalkulacija art:kalkulacija.getArtikalkalkulacijas()){
					
					if(stariKurs!=0){
						double promena = kursEvra.getVal()/stariKurs;
					    art.setFakturnaCena(art.getFakturnaCena()*promena);					    
						PzEntityManager.update(art);
						}
				}
			}		
			
			// Updates through the caller's table; on success the same locking as after an insert
			// follows.
			if (tableKalk.updateSelectedEntity(kalkulacija, true)) {
				domaciKomitent = kalkulacija.getKomitent().getDomaciKomitent();
				compGroupZaglavlje.disableAll();
				compGroupPDV.enableAll();
				if (komitent.getDomaciKomitent() == 0) {
					compGroupTable.enableAll();
					compGroupPDV.disableAll();
				}
			}
		}
		// Publishes the saved document under TRENUTNI_DOKUMENT in the session, as fillDokument
		// does.
		getSession().putParameter("TRENUTNI_DOKUMENT", kalkulacija);
		return true;
	}

	protected void onInsert() {

	}

	protected void onUpdate() {
		pnlZaglavlje.updateAllFieldsState();
	}

	/**
	 * Receives an entity for a component; only a Komitent is handled. Its code goes into the
	 * component and its name into nazivDobavljaca. The PDV controls show only when domaciKomitent
	 * and obveznikPDV are both non-zero and the combo is at index 0 (Faktura). Otherwise they hide
	 * and at most one of the two warning labels appears.
	 */
	public void setEntity(PzEntity entity, Component component) {
		if (entity instanceof Komitent) {
			((PzFieldImpl) component).setVal(((Komitent) entity).getSfrKomitent());
			nazivDobavljaca.setText(((Komitent) entity).getNaziv());
			komitent = (Komitent) entity;
			int selIndex = tipDokumenta.getSelectedIndex();
			if (komitent.getDomaciKomitent() != 0 && komitent.getObveznikPDV()!=0 && selIndex == 0) {
				pnlPDV.setVisible(true);
				labelPDVIznos.setVisible(true);
				pdvIznos.setVisible(true);
				lblInoKomitent.setVisible(false);
				lblNijeObveznikPDV.setVisible(false);
			} else {
				pnlPDV.setVisible(false);
				labelPDVIznos.setVisible(false);
				pdvIznos.setVisible(false);
				lblNijeObveznikPDV.setVisible(false);
				lblInoKomitent.setVisible(false);
				if (komitent.getDomaciKomitent() == 0) {
					lblInoKomitent.setVisible(true);
					lblNijeObveznikPDV.setVisible(false);
				} else if (komitent.getObveznikPDV() == 0) {
					lblInoKomitent.setVisible(false);
					lblNijeObveznikPDV.setVisible(true);
				}
			}
			domaciKomitent = komitent.getDomaciKomitent();
		}
	}

	@Override
	protected void setHeaderOnInsert() {

	}

	@Override
	protected void setHeaderOnUpdate() {

	}

	/**
	 * Reacts only to the SELECTED half of a selection change. The PDV controls show for the
	 * FAKTURA value with a Komitent whose domaciKomitent and obveznikPDV are both non-zero, and
	 * hide for every other case.
	 */
	private void tipDokumentaItemStateChanged(ItemEvent evt) {
		if (evt.getStateChange() != ItemEvent.SELECTED) {
			return;
		}
		PzChoice choice = (PzChoice) evt.getItem();
		if (pnlPDV != null) {
			if (choice.getValue().equals("FAKTURA") && komitent.getDomaciKomitent() != 0 && komitent.getObveznikPDV()!= 0) {
				pnlPDV.setVisible(true);
				pnlPDV.setFocusable(true);
				icnAzurPdv.setEnabled(true);
				labelPDVIznos.setVisible(true);
				pdvIznos.setVisible(true);
			} else {
				pnlPDV.setVisible(false);
				pnlPDV.setFocusable(false);
				icnAzurPdv.setEnabled(false);
				labelPDVIznos.setVisible(false);
				pdvIznos.setVisible(false);
			}
		}

	}

	/**
	 * Keeps the dates and valuta consistent according to which field got the key. From valuta,
	 * datValute becomes datDokumenta plus valuta. From datDokumenta, datDPO copies the date and
	 * datValute is moved the same way. From any other source, valuta becomes datValute minus
	 * datDokumenta. For example, a document date D with valuta 30 gives datValute D + 30, as
	 * PzDateUtility.add counts it.
	 */
	private void keyRel(KeyEvent evt) {
		int val = valuta.getIntVal();
		java.sql.Date date1 = datDokumenta.getVal();
		if (evt.getSource() == valuta) {
			datValute.setVal(PzDateUtility.add(date1, val));
		} else if (evt.getSource() == datDokumenta) {
			datDPO.setVal(date1);
			datValute.setVal(PzDateUtility.add(date1, val));
		} else {
			valuta.setVal(PzDateUtility.subtract(datValute.getVal(), datDokumenta.getVal()));
		}
	}

	/**
	 * Sets rj as a side effect and returns false only for a new document when PzDialogRJ.getRJ
	 * returns null for 'V' and 'E'. Editing always returns true with the document's own
	 * Radnajedinica. For a new document, the header text shows the unit's full name and the
	 * logged-in user's full name.
	 */
	public boolean shouldBeShown() {
		if (izmena) {
			rj = kalkulacija.getRadnajedinica();
			return true;
		} else {
			boolean result = false;
			rj = PzDialogRJ.getRJ(this, new Character[] { 'V', 'E' });
			if (rj != null) {
				result = true;
				header.setText( "RJ: " + rj.getPunNaziv() + ", za korisnika " + PzExtensionLoader.getLoggedUser().getFullName());
			}
			return result;
		}
	}

	/*
	 * Racuna sumarne vrednosti
	 */
	private void calculateSum(Vector<Artikalkalkulacija> art) {
		// nabavna starts from trosakBezPdv plus pdvIznos and adds each row's fakturna value less
		// rabat, each rounded by BDConverter.getIznos. prodajna adds kolicina times prodCena per
		// row. For example, trosakBezPdv 10, pdvIznos 0 and one row of kolicina 2 at fakturnaCena
		// 50, with no rabat and prodCena 70, give nabavna 110 and prodajna 140.
		BigDecimal nabSum = trosakBezPdv.getBigDecimal().add(pdvIznos.getBigDecimal());
		BigDecimal prodSum = new BigDecimal(0);

		if (art != null) {
			for (Artikalkalkulacija a : art) {
				BigDecimal fakturnaCena = BDConverter.getFakturnaCena(a.getFakturnaCena());
				BigDecimal kolicina = BDConverter.getKolicina(a.getKolicina());
				BigDecimal fakturnaVrednost = fakturnaCena.multiply(kolicina);
				// osnova nabc.vrednost
				BigDecimal procRabata = BDConverter.getProcRabata100(a.getProcRabata());
				BigDecimal vredRabata = BDConverter.getIznos(fakturnaVrednost.multiply(procRabata));
				BigDecimal nabVred = BDConverter.getIznos(fakturnaVrednost.subtract(vredRabata));
				nabSum = nabSum.add(nabVred);

				// The quantity-price product is computed in double and then rounded through
				// BDConverter.getIznos before being added.
				prodSum = prodSum.add(BDConverter.getIznos(a.getKolicina() * a.getProdCena().doubleValue()));
			}
		}
		nabavna.setVal(nabSum);
		prodajna.setVal(prodSum);

	}

	/**
	 * troskovi is trosakBezPdv plus the osnovica, bezPrava and oslobodjeno of each Trosak. For
	 * example, trosakBezPdv 50 with Trosak rows (100, 10, 0) and (200, 0, 5) gives 365; a null
	 * list gives just 50.
	 */
	public void calculateTrosak(Vector<Trosak> vector) {
		BigDecimal trSum = trosakBezPdv.getBigDecimal();
		if (vector != null) {
			for (Trosak t : vector) {
				trSum = trSum.add(t.getOsnovica());
				trSum = trSum.add(t.getBezPrava());
				trSum = trSum.add(t.getOslobodjeno());
			}
		}
		troskovi.setVal(trSum);
	}


	/**
	 * These getters return the current widget values as primitive doubles.
	 */
	public double getTrosak() {
		return troskovi.getVal();
	}

	public double getIznos() {
		return iznos.getVal();
	}

	public double getPDV() {
		return pdvIznos.getVal();
	}

	public Short getDomaciKomitent() {
		return domaciKomitent;
	}

	public double getKursEvra() {
		return kursEvra.getVal();
	}

	public double getNabavna() {
		return nabavna.getVal();
	}

	/**
	 * Sums the iznos of Taksakalkulacija rows whose vrsta is PDV and whose tarifna grupa mark does
	 * not start with S, writes the sum to pdvIznos, then recomputes nabavna, which includes it.
	 * For example, PDV 20 on group A, PDV 8 on group S1 and one non-PDV row give 20.
	 */
	public void calculatePDV() {
		BigDecimal pdvSum = new BigDecimal(0.0);
		if (kalkulacija.getTaksakalkulacijas() != null) {
			for (Taksakalkulacija pdv : kalkulacija.getTaksakalkulacijas()) {
				// sumira PDV, bez tarifnih grupa cija oznaka pocinje sa S
				if (pdv.getVrsta().equals("PDV") && !pdv.getTarifnagrupa().getOznTarGr().startsWith("S")) {
					pdvSum = pdvSum.add(pdv.getIznos());
				}
			}
		}
		pdvIznos.setVal(pdvSum);

		calculateSum((Vector<Artikalkalkulacija>) kalkulacija.getArtikalkalkulacijas());

	}

	public PzComponentGroup getTableGroup() {
		return compGroupTable;
	}

	public String getPdvChoice() {
		return (String) pnlPDV.getSelectedValue().getValue();
	}

	public double getRabat() {
		return procRabata.getVal();
	}

	/**
	 * Preview report: it requires rows, then writes iznos, prodVrednost, razlUCeni, zaokruzenje
	 * (iznos minus nabavna) and trosakBezPdv into the in-memory Kalkulacija. It passes null to
	 * sumirajTroskove, so nothing is merged. The preview action passes nabavna itself, so
	 * zaokruzenje comes out as 0.
	 */
	private void listanje(BigDecimal iznos) {
		if (kalkulacija.getArtikalkalkulacijas() == null || kalkulacija.getArtikalkalkulacijas().size() == 0) {
			PzSwingUtility.showErrorMessage(this, "Kalkulacija ne sadrži stavke.");
			return;
		}
		kalkulacija.setIznos(iznos);
		kalkulacija.setProdVrednost(prodajna.getBigDecimal());
		kalkulacija.setRazlUCeni(PzNabavkaUtil.getRazlikaUCeni(kalkulacija));
		kalkulacija.setZaokruzenje(iznos.subtract(nabavna.getBigDecimal()));
		kalkulacija.setTrosakBezPdv(trosakBezPdv.getBigDecimal());
		sumirajTroskove(kalkulacija, null);
		PzReportManager.createAndShowReport(PzDialogKalkulacija.this, kalkulacija);
	}

	/**
	 * Refuses when there are no rows, or when another stored Kalkulacija with arhiviran not -1, a
	 * different idDok, the same Komitent and the same number exists. Otherwise, in one
	 * transaction, it sets the final amounts, archives the costs, recomputes row prices,
	 * optionally creates a Nivelacija, updates Stanje, archives the document and commits. Reports
	 * open only after commit. An exception rolls back an active transaction, and finally closes
	 * the EntityManager.
	 */
	public void arhiviraj(boolean uradiNivelaciju, BigDecimal iznos) {
		// ne smeju se arhivirati kalkulacije bez stavki
		if (kalkulacija.getArtikalkalkulacijas() == null || kalkulacija.getArtikalkalkulacijas().size() == 0) {
			PzSwingUtility.showErrorMessage(this,
					"Ne postoji mogućnost za arhiviranje kalkulacije jer nije unet ni jedan artikal.");
			return;
		}
		EntityManager em = PzEntityManager.getEm();
		String q = null;
		if (tipDokumenta.getSelectedItem().toString().equals("Faktura")) {
			// Same matching as entityExists, except that this document's idDok is excluded and
			// only the KALKULACIJA tip is compared.
			q = "SELECT k FROM Kalkulacija k WHERE " + "k.arhiviran<>-1 and k.oznDokumenta = :brdok AND k.komitent = :komitent AND k.idDok != " + kalkulacija.getIdDok() +" and "
					+ "((k.tip=:tipKalk AND k.podTip IN ('" + TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA + "', 'POCETNO')) OR k.tip ='"
					+ TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "'" + " OR k.tip = '" + TipDokumentConfig.get().TROSAK + "' OR k.tip = '"
					+ TipDokumentConfig.get().RACUN_DOBAVLJACA + "')";
		} else {
			q = "SELECT k FROM Kalkulacija k WHERE " 
		+ "k.arhiviran<>-1 and k.oznDokumenta = :brdok AND k.komitent = :komitent AND k.idDok != " + kalkulacija.getIdDok() +" AND k.tip=:tipKalk " + "AND k.podTip='"
					+ TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA + "'";
				}
		Query query = em.createQuery(q).setParameter("brdok", brDokumenta.getVal()).setParameter("komitent", komitent).setParameter("tipKalk", 
				TipDokumentConfig.get().KALKULACIJA);
		Vector<Kalkulacija> result = (Vector<Kalkulacija>) query.getResultList();
		
		em.clear();
		if (result.size() > 0) {
			// The EntityManager is closed here because this return comes before the try whose
			// finally would close it.
			em.close();
			PzSwingUtility.showErrorMessage(this, "Dokument sa izabranim brojem već postoji u bazi. Molim izaberite drugi broj dokumenta.");
			return;
		}
		try {
			em.getTransaction().begin();

			kalkulacija.setIznos(iznos);
			kalkulacija.setArhiviran((short) 1);
			kalkulacija.setProdVrednost(prodajna.getBigDecimal());
			// zaokruzenje is the gap between the given amount and nabavna: 1000.50 against 1000.00
			// stores 0.50.
			kalkulacija.setZaokruzenje(iznos.subtract(nabavna.getBigDecimal()));
			// Order matters: the costs are summed and merged, then row nabCena and zavTroskovi are
			// recomputed, and only then are razlUCeni and nabavnaVrednost derived from the updated
			// Kalkulacija.
			sumirajTroskove(kalkulacija, em);
			preraspodeliTroskove(iznos, em);
			kalkulacija.setRazlUCeni(PzNabavkaUtil.getRazlikaUCeni(kalkulacija));
			kalkulacija.setNabavnaVrednost(PzNabavkaUtil.getNabavnaVrednost(kalkulacija));
			// na otpremnici ili prenosnici
			if (kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA) || kalkulacija.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA)) {
				// Otpremnica and prenosnica documents get kepu 1 on their Dokument.
				kalkulacija.getDokument().setKepu((short) 1);
			}
			//arhiviramo troskove na kalkulaciji
			if (kalkulacija.getTrosaks() != null && kalkulacija.getTrosaks().size() > 0) {
				// Each Trosak takes the document's rate and is then archived through
				// PzDokumentManager; this call is not given the transaction's EntityManager.
				for (Trosak tr : kalkulacija.getTrosaks()) {		
					tr.setKurs(kalkulacija.getKurs());
					PzDokumentManager.getInstance().arhivirajDokument(tr, false, null);					
				}
			}
			Nivelacija nivelacija = null;
			// uradiNivelaciju decides whether a nivelacija is created and archived together with the
			// document.
			if (uradiNivelaciju) {
				nivelacija = PzEntityUtil.createNivelacija(kalkulacija, true, true, em);
			}
			// azuriranje stanja
			azurirajStanje(kalkulacija, em);			
			PzDokumentManager.getInstance().arhivirajDokument(kalkulacija, true, null, em);
			if(nivelacija!=null){
				PzDokumentManager.getInstance().arhivirajDokument(nivelacija, true, null, em);
			}
			// rjPrenosnica is set only by a Preuzmi konsignaciju search; when it is set, the
			// source unit's Stanje is reduced as well.
			if (rjPrenosnica != null)
				azurirajStanjeKonsignacije(kalkulacija, em);
			em.getTransaction().commit();
			PzReportManager.createAndShowReport(this, kalkulacija);
			if(nivelacija!=null){
				PzReportManager.createAndShowReport(this, nivelacija);
			}
			// After commit the document leaves the caller's list and the dialog closes.
			tableKalk.removeSelectedEntity(false, false);
			this.dispose();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			PzMysqlExceptionHandler.handle(this, e);
		} finally {
			em.close();
		}
	}

	/**
	 * Recomputes nabCena and zavTroskovi on every row from that row's own calculate methods.
	 */
	private void preraspodeliTroskove(BigDecimal iznos, EntityManager em) {
		for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
			ak.setNabCena(ak.calculateNabCena().doubleValue());
			ak.setZavTroskovi(ak.calculateZavTrosak().doubleValue());
		}
	}

	/**
	 * Adds each row's kolicina to the Stanje of its product in the document's Radnajedinica and
	 * maintains zadNabCena and prosNabCena. A missing Stanje is created, a Stanje at or below zero
	 * restarts from the row price, and a positive one blends by quantity. For example, 10 at an
	 * average of 50 plus 5 at 62 gives (500 + 310) / 15 = 54 and kolicina 15.
	 */
	private void azurirajStanje(Kalkulacija kalkulacija, EntityManager em) {
		Stanje s = null;
		// stanje se azurira tako sto se povecava ukupna kolicina
		for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
			StanjePK spk = new StanjePK(ak.getId().getSfrProizvod(), kalkulacija.getRadnajedinica().getId().getOznOgranak(), kalkulacija.getRadnajedinica()
					.getId().getOznRj());
			s = em.find(Stanje.class, spk);
			if (s == null) {
				s = new Stanje();
				s.setId(spk);
				s.setArtikal(ak.getArtikal());
				s.setRadnajedinica(kalkulacija.getRadnajedinica());
				s.setKolicina(ak.getKolicina());
				// A new Stanje created from a non-positive kolicina gets no prices.
				if (ak.getKolicina() > 0) {
					s.setProsNabCena(BDConverter.getPrnc(ak.getNabCena()));
					s.setZadNabCena(ak.getNabCena());
				}
			} else {
				// ako je kolicina u stanju bila nula ili manja
				if (s.getKolicina() <= 0) {
					s.setKolicina(s.getKolicina() + ak.getKolicina());
					// preuzima zadnju nabavnu cenu
					if (ak.getKolicina() > 0) {
						s.setZadNabCena(ak.getNabCena());
						s.setProsNabCena(BDConverter.getPrnc(ak.getNabCena()));
					}
				} else {
					// preracunava zadnju nabavnu cenu i prosek
					if (ak.getKolicina() > 0) {
						s.setZadNabCena(ak.getNabCena());
						s.setProsNabCena(BDConverter.getPrnc((s.getKolicina() * s.getProsNabCena().doubleValue() + ak.getKolicina() * s.getZadNabCena())
								/ (s.getKolicina() + ak.getKolicina())));
					}
					s.setKolicina(s.getKolicina() + ak.getKolicina());
				}
			}
			// proizvod ima novu prodajnu cenu
			s.setProdCena(ak.getProdCena().doubleValue());
			s.setDatZadUlaza(kalkulacija.getDatFakture());
			s.setKumUlaza(s.getKumUlaza() + ak.getKolicina());
			ak.setProsNabCena(s.getProsNabCena());
			em.merge(s);
		}
	}

	/**
	 * Takes each row's kolicina out of both kolicina and alocKolicina of the Stanje in
	 * rjPrenosnica, so 20 and 5 less 3 give 17 and 2. A missing Stanje shows an error and ends the
	 * loop without throwing.
	 */
	private void azurirajStanjeKonsignacije(Kalkulacija kalkulacija, EntityManager em) {
		Stanje s = null;
		for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
			StanjePK spk = new StanjePK(ak.getId().getSfrProizvod(), rjPrenosnica.getId().getOznOgranak(), rjPrenosnica.getId().getOznRj());
			s = em.find(Stanje.class, spk);
			if (s == null) {
				PzSwingUtility.showErrorMessage(this, "Artikal nije pronadjen u tabeli Stanje!");
				return;
			}
			// izbacujem kolicinu iz stanja
			s.setKolicina(s.getKolicina() - ak.getKolicina());
			s.setAlocKolicina(s.getAlocKolicina() - ak.getKolicina());
			em.merge(s);
		}

	}

	/**
	 * Totals Trosak rows by podTip into carina, interni and eksterni, each adding osnovica,
	 * bezPrava and oslobodjeno. It marks every Trosak arhiviran 1 and merges it when an
	 * EntityManager is given, then rebuilds the eko Trosak from the rows.
	 */
	private void sumirajTroskove(Kalkulacija kalkulacija, EntityManager em) {
		BigDecimal interni = new BigDecimal(0);
		BigDecimal eksterni = new BigDecimal(0);
		BigDecimal carina = new BigDecimal(0);
		Trosak eko = null;
		for (Trosak t : kalkulacija.getTrosaks()) {
			if (t.getPodTip().equals(Trosak.TIP_INTERNI)) {
				interni = interni.add(t.getOsnovica().add(t.getBezPrava().add(t.getOslobodjeno())));
			} else if (t.getPodTip().equals(Trosak.TIP_EKSTERNI)) {
				eksterni = eksterni.add(t.getOsnovica().add(t.getBezPrava().add(t.getOslobodjeno())));
			} else if (t.getPodTip().equals(Trosak.TIP_CARINA)) {
				carina = carina.add(t.getOsnovica().add(t.getBezPrava().add(t.getOslobodjeno())));
			} else if (t.getPodTip().equals(Trosak.TIP_EKO_TAKSA)) {
				eko = t;
			}
			t.setArhiviran((short) 1);
			if (em != null) {
				em.merge(t);
			}
		}
		// The eko Trosak found in the loop is dropped and a fresh one is built. Each row with a
		// non-zero eko adds eko times kolicina times tezina, so eko 0.5, kolicina 10 and tezina 2
		// add 10.
		if (eko != null) {
			kalkulacija.getTrosaks().remove(eko);
		}
		eko = new Trosak();
		for (Artikalkalkulacija ak : kalkulacija.getArtikalkalkulacijas()) {
			if (ak.getEko().compareTo(BigDecimal.ZERO) != 0) {
				eko.setIznos(eko.getIznos().add(ak.getEko().multiply(new BigDecimal(ak.getKolicina() * ak.getArtikal().getTezina()))));
			}
		}
		// A zero eko total adds no Trosak. Otherwise the new Trosak is added with its whole amount
		// as oslobodjeno and oznDokumenta "EKO-" plus the document number. It is added after the
		// loop, so it never counts toward the three totals.
		if (eko.getIznos().compareTo(BigDecimal.ZERO) != 0) {
			eko.setTip(TipDokumentConfig.get().TROSAK);
			eko.setPodTip("EKO");
			eko.setKalkulacija(kalkulacija);
			eko.setDatum(kalkulacija.getDatum());
			eko.setOznDokumenta("EKO-" + kalkulacija.getOznDokumenta());
			eko.setDatFakture(kalkulacija.getDatum());
			eko.setDatDPO(kalkulacija.getDatDPO());
			eko.setDatValute(kalkulacija.getDatValute());
			eko.setPdv("EKO");
			eko.setPoruka("");
			eko.setOslobodjeno(eko.getIznos());
			kalkulacija.getTrosaks().add(eko);
		}
		kalkulacija.setTroskoviCarina(carina);
		kalkulacija.setTroskoviInterni(interni);
		kalkulacija.setTroskoviEksterni(eksterni);
	}

	private BigDecimal sumirajTaksaTrosak(List<Taksakalkulacija> takse) {
		BigDecimal sum = new BigDecimal(0);
		for (Taksakalkulacija t : takse) {
			if (t.getVrsta().equals("PDV")) {
				sum = sum.add(t.getIznos());
			}
		}
		return sum;
	}

	/**
	 * Loads an archived, non-storno Faktura of type PRENOSNICA_SA_KONSIGNACIJE that has the
	 * entered document number, from a Radnajedinica chosen with "T" or "ET". It then inserts one
	 * Artikalkalkulacija per Faktura row into the table. rjPrenosnica stays set afterwards, which
	 * makes arhiviraj reduce that unit's Stanje.
	 */
	private void nadjiPrenosnicu() {
		rjPrenosnica = PzDialogRJ.getRJ(this, new String[] { "T", "ET" });
		if (rjPrenosnica == null)
			return;
		String upit = null;
		Faktura prenosnica = null;

		upit = "SELECT f FROM Faktura f WHERE f.oznDokumenta= :oznDok AND f.radnajedinica.id= :rjId AND "
				+ "f.tip= :tipDok AND f.arhiviran=1 AND f.storno=0";

		EntityManager em = PzEntityManager.getEm();

		Query q = em.createQuery(upit).setParameter("oznDok", brDokumenta.getVal()).setParameter("rjId", rjPrenosnica.getId()).setParameter("tipDok",
				TipDokumentConfig.get().PRENOSNICA_SA_KONSIGNACIJE);

		try {
			// getSingleResult throws when there is no match or more than one; both cases end here
			// with an error message.
			prenosnica = (Faktura) q.getSingleResult();
		} catch (Exception e) {
			em.close();
			PzSwingUtility.showErrorMessage(this, "Ne postoji prenosnica sa ovom oznakom u radnoj jedinici " + rjPrenosnica.getPunNaziv());
			return;
		}

		for (int i = 0; i < prenosnica.getArtikalfakturas().size(); i++) {
			artdok = new Artikalkalkulacija();

			Stanje s = null;
			// prodCena comes from this dialog's Radnajedinica Stanje when one exists, otherwise
			// from the Faktura row price. Double.toString keeps the decimal form, so 12.3 stays
			// 12.3 instead of the binary expansion new BigDecimal(double) would give.
			s = em.find(Stanje.class, new StanjePK(prenosnica.getArtikalfakturas().get(i).getId().getSfrProizvod(), rj));
			if (s != null) {
				artdok.setProdCena(new BigDecimal(Double.toString(s.getProdCena())));
			} else {
				artdok.setProdCena(new BigDecimal(Double.toString(prenosnica.getArtikalfakturas().get(i).getCena())));
			}
			artdok.init(prenosnica.getArtikalfakturas().get(i).getArtikal(), kalkulacija);
			artdok.setKolicina(prenosnica.getArtikalfakturas().get(i).getKolicina());
			artdok.setFakturnaCena(prenosnica.getArtikalfakturas().get(i).getCena());
			artdok.setNaziv(prenosnica.getArtikalfakturas().get(i).getNaziv());
			artdok.setProcRabata(prenosnica.getArtikalfakturas().get(i).getProcRabata());
			// nabCena is fakturnaCena less the rabat percent, rounded, so 200 with 10 gives 180.
			artdok.setNabCena(PzMathUtility.round(artdok.getFakturnaCena() * (1 - artdok.getProcRabata() / 100) ));
			table.insert(artdok, true);
		}
		em.close();
	}

	
	public PzTable getTable() {
		return table;
	}
	
	
	/**
	 * Used by datDPO. For a Komitent whose domaciKomitent is not 1, it looks up the Kurs for the
	 * DEF_VALUTA currency on the datDPO date with a fresh EntityManager. With no row it shows an
	 * error and blocks leaving the field; otherwise it copies the srednji rate into kursEvra.
	 * Other Komitents pass unchanged.
	 */
	private InputVerifier getInputVerifier(){
		return new InputVerifier (){

			@Override
			public boolean verify(JComponent input) {
				if(komitent.getDomaciKomitent()!=1){
					EntityManager em=PzEntityManagerFactory.getInstance().createEm();				
					kurs =em.find(Kurs.class, new KursPK(PzParameter.getParameterValue("DEF_VALUTA", "EUR",em),datDPO.getVal()));
					em.close();
					if(kurs==null){
						PzSwingUtility.showErrorMessage(PzDialogKalkulacija.this, "Na datum prometa ne postoji kurs valute! Preuzmite kurs za valutu - "+
					stranaValuta+" na datum prometa kroz opciju: Šifarnici->Kursna lista");
						return false;
					} else {
						kursEvra.setVal(kurs.getSrednji());
					}				
				}
				return true;
			}
		};
	}
}
