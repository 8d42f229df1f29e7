/*
 * Runs a Swing form that adds one article line to a purchase costing document, or edits one. The
 * user picks an article by internal code or by supplier code, then enters quantity, invoice price,
 * discount, margin and selling price. From these the form derives the net invoice price, the
 * line's share of the document's costs, the purchase value and the unit purchase price. The
 * constructor reads the document and its item table from the shared session, and initGUI wires
 * input verifiers that call preracunajPolja when a field is left. onInsert or onUpdate then seed
 * the fields, and setEntity loads the chosen article and its stock row. On OK, actionPerformed
 * saves the supplier code, runs checkArtikal against existing lines and inserts or updates the
 * line in one transaction.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.EksternaSifra;
import rs.evvinor.db.entity.EksternaSifraPK;
import rs.evvinor.db.entity.Firma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.sifarnici.gui.artikli.DodavanjeExtended;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dialog za dodavanje artikala.
 */
public class Dodavanje extends PzDialogInsert {

	private static final long serialVersionUID = 1L;

	/**
	 * Glavni panel.
	 */
	private PzPanel mainPanel;

	/**
	 * Panel u kojem se nalaze polja za unos podatka o artiklu.
	 */
	private PzPanel pnlFields;

	/**
	 * Label "Količina".
	 */
	private JLabel jLabel4;

	/**
	 * Label "%marze".
	 */
	private JLabel jLabel5;

	/**
	 * Polje za unos prodajne cene artikla.
	 */
	private PzDoubleField prodCena;

	/**
	 * Polje za unos fakturne cene artikla.
	 */
	private PzDoubleField faktCena;

	/**
	 * Nabavna vrednost artikla.
	 */
	private PzDoubleField nabVred;

	/**
	 * Label-a plus.
	 */
	private JLabel lblplus;

	/**
	 * Polje za unos dobavljačeve šifre artikla.
	 */
	private PzTextField dobSifra;

	/**
	 * Label "Dobavljačeva šifra".
	 */
	private JLabel lblDobSifra;
	/**
	 * Label shown beside ukTros in the same row of the fields panel.
	 */
	private JLabel lblTros;
	/**
	 * Read-only display of the line's total cost share, udeoTrosakBezPdv plus udeoTrosakDodatni,
	 * as set by the discount branch of preracunajPolja.
	 */
	private PzDoubleField ukTros;

	/**
	 * Prikazuje se naziv artikla.
	 */
	private PzTextField nazivArt;

	/**
	 * Dugme za potvrdu i izlazak iz dialoga.
	 */
	private PzButton btnOK;

	/**
	 * Polje za unos procentualnog rabata na artikal.
	 */
	private PzDoubleField procRabata;

	/**
	 * Polje za unos procentualne marže na artikal.
	 */
	private PzDoubleField procMarze;

	/**
	 * Polje za unos količine unošenog artikla.
	 */
	private PzDoubleField kolicina;

	/**
	 * Afiša se prosečna nabavna cena u magacinu.
	 */
	private PzDoubleField prnc;

	/**
	 * When selected at save time, the eco tax amount read from the EKO_TAKSA parameter is stored
	 * on the line. The constructor hides it when that parameter is zero.
	 */
	private JCheckBox cbEko;

	/**
	 * Polje za unos neto fakturne cene (fakturna cena umanjena za rabat).
	 */
	private PzDoubleField netoFaktCena;

	/**
	 * Label "Neto fakturna cena".
	 */
	private JLabel lblNetoFakturna;

	/**
	 * Prikazuje se prodajna cena uskladištenog artikla.
	 */
	private PzDoubleField prodajnaCena;

	/**
	 * Prikazuje se poslednja nabavna cena uskladištenog artikla.
	 */
	private PzDoubleField poslNabavna;

	/**
	 * Prikazuje se tarifna grupa artikla.
	 */
	private PzTextField tarGrupa;

	/**
	 * Prikazuje se zatečena količina uskladištenog artikla.
	 */
	private PzDoubleField zatKolicina;

	private JLabel jLabel11;
	private JLabel jLabel10;
	private JLabel jLabel9;

	/**
	 * Panel u kojem se nalaze osnovni podaci o artiklu.
	 */
	private PzPanel pnlArtikalStanje;

	/**
	 * Internal article code field. It is a foreign-key field over Stanjeartikal with
	 * PzArtikliBrowser for lookup. The constructor binds it to the document's unit, and setEntity
	 * resolves a Stanjeartikal to its Artikal.
	 */
	private PzFieldImpl sfrArtDok;

	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private JLabel jLabel3;
	private JLabel jLabel2;
	private JLabel jLabel1;

	private PzPanelHeader header;

	/**
	 * Article currently chosen in the form, written only by setEntity. preracunajPolja reads its
	 * PDV rate, and actionPerformed uses its product code as half of the supplier-code key.
	 */
	private Artikal artikal;

	/**
	 * Document the line belongs to, read from the session key "kalkulacija". Its unit type,
	 * partner, cost totals and existing lines drive the calculations and the duplicate check.
	 */
	private Kalkulacija kalkulacija;

	/**
	 * Glavni dijalog.
	 */
	private PzDialogKalkulacija dlgKalkulacija;

	/**
	 * This line's share of the document's costs without PDV. preracunajPolja recomputes it on
	 * every call, and actionPerformed adds it to udeoTrosakDodatni to set zavTroskovi.
	 */
	private double udeoTrosakBezPdv;

	/**
	 * Line being edited: the table's selected entity in update mode, or a fresh object built in
	 * actionPerformed on insert.
	 */
	private Artikalkalkulacija artdok;

	/**
	 * Opens the article creation dialog, and can also be triggered by the insert shortcut or by
	 * onInsert through doClick.
	 */
	private PzButton btnDodavanje;

	/**
	 * Read-only unit purchase price: the total purchase value divided by the quantity.
	 */
	private PzDoubleField nabCen;

	private JLabel lblNabCena;

	/**
	 * Read-only total purchase value: the purchase value plus the cost share.
	 */
	private PzDoubleField ukNabVred;

	private JLabel lblEquals;

	private JSeparator sep;

	private JLabel jLabel13;

	/**
	 * Validity indicator for the invoice price, set by that field's verifier.
	 */
	private PzFieldIndikator indNabCena;

	/**
	 * Validity indicator for the quantity, bound to the field at the end of initGUI.
	 */
	private PzFieldIndikator indKolicina;

	/**
	 * Validity indicator for the internal code field.
	 */
	private PzFieldIndikator indSifra;

	private JLabel jLabel12;

	/**
	 * Udeo u razlici ukupnih troškova i troškova bez PDV-a.
	 */
	private double udeoTrosakDodatni;

	/**
	 * Tabela sa stavkama kalkulacije.
	 */
	private PzTable tableProvera;

	/**
	 * 0 ako je strani dabavlja. 1 ako je domaći dobavljač.
	 */
	private Short domaciKomitent;
	private PzFieldIndikator indDobSifra;

	/**
	 * Artikal koji je vraćen sa eksternog dijaloga.
	 */
	private Artikalkalkulacija imported;

	/**
	 * Iznos eko takse
	 */
	private BigDecimal ekoTaksa;

	/**
	 * Standardni konstruktor.
	 *
	 * @param dialog Dijalog iz kog je pozvan.
	 */
	public Dodavanje(PzDialog dialog) {
		super(dialog);

		// The caller must put the document and its item table into the session under "kalkulacija"
		// and "table" before opening this dialog, because the lines below dereference kalkulacija
		// at once.
		kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
		tableProvera = (PzTable) getSession().getParameter("table");
		dlgKalkulacija = (PzDialogKalkulacija) dialog;

		// On insert the discount defaults to the parent dialog's discount. In update mode onUpdate
		// loads the line's own discount instead.
		if (!isUpdate()) procRabata.setVal(dlgKalkulacija.getRabat());

		// The internal code lookup and its entity checker are both given the document's unit, so
		// stock rows are looked up in that unit.
		sfrArtDok.setParamToPass(kalkulacija.getRadnajedinica());
		sfrArtDok.setEntityChecker(new PzStanjeartikalChecker(sfrArtDok,
				kalkulacija.getRadnajedinica()));

		// za strane dobavljace fakturna cena se ne unosi direktno

		domaciKomitent=dlgKalkulacija.getDomaciKomitent();

		// A value of 0 marks a foreign supplier, whose invoice price comes from the helper dialog
		// in the quantity verifier. A null value is handled like a domestic supplier, and the
		// field stays editable.
		if(domaciKomitent!=null && domaciKomitent==0){
			faktCena.setEnabled(false);
		}

		// EKO_TAKSA defaults to "0" when the parameter is missing. new BigDecimal throws
		// NumberFormatException on a non-numeric value. A zero amount hides the checkbox, so no
		// eco tax can be chosen.
		ekoTaksa = new BigDecimal(PzParameter.getParameterValue("EKO_TAKSA","0"));
		if(ekoTaksa.compareTo(BigDecimal.ZERO)==0){
			cbEko.setVisible(false);
		}

	}

	@Override
	protected void initGUI() {
		// Any exception while building stops the rest of the layout, including pack, and is only
		// printed.
		try {
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				// Main grid: row 0 holds the header across both columns, and row 1 holds the
				// article panel in column 0 and the entry fields in column 1.
				mainPanelLayout.rowWeights = new double[] { 0.0, 0.0 };
				mainPanelLayout.rowHeights = new int[] { 65, 180 };
				mainPanelLayout.columnWeights = new double[] { 0.0, 0.1 };
				mainPanelLayout.columnWidths = new int[] { 426, 244 };
				mainPanel.setLayout(mainPanelLayout);
				mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10,
						10));
				{
					pnlArtikalStanje = new PzPanel();
					pnlArtikalStanje.setOpaque(false);
					mainPanel.add(pnlArtikalStanje, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.BOTH,
							new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pnlArtikalStanjeLayout = new GridBagLayout();
					pnlArtikalStanje.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(BevelBorder.LOWERED), "Artikal", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					pnlArtikalStanje.setBackground(new Color(214,214,214));
					// Article panel rows, top to bottom: supplier code, internal code, name,
					// quantity on hand, last purchase price, tariff group, selling price and PRNC.
					// Only the last row takes spare height.
					pnlArtikalStanjeLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1 };
					pnlArtikalStanjeLayout.columnWeights = new double[] { 0.0, 0.0, 0.1, 0.1 };
					pnlArtikalStanjeLayout.columnWidths = new int[] { 114, 125, 7, 20 };
					pnlArtikalStanjeLayout.rowHeights = new int[] { 7, 20, 7, 7, 7, 7, 7, 7, 17 };
					pnlArtikalStanje.setLayout(pnlArtikalStanjeLayout);
					{
						jLabel1 = new JLabel();
						pnlArtikalStanje.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(5, 0, 0, 5), 0, 0));
						jLabel1.setText("Interna šifra");
					}
					{
						jLabel2 = new JLabel();
						pnlArtikalStanje.add(jLabel2, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel2.setText("Zatečena količina");
					}
					{
						jLabel3 = new JLabel();
						pnlArtikalStanje.add(jLabel3, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel3.setText("Tarifna grupa");
					}
					{
						jLabel6 = new JLabel();
						pnlArtikalStanje.add(jLabel6, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel6.setText("Poslednja nabavna");
					}
					{
						jLabel7 = new JLabel();
						pnlArtikalStanje.add(jLabel7, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel7.setText("Prodajna cena");
					}
					{
						jLabel8 = new JLabel();
						pnlArtikalStanje.add(jLabel8, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel8.setText("PRNC");
					}
					{
						sfrArtDok = new PzTextField();
						pnlArtikalStanje.add(sfrArtDok, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						sfrArtDok.setFKField(Stanjeartikal.class,
								PzArtikliBrowser.class, true, null);

					}
					{
						zatKolicina = new PzDoubleField();
						pnlArtikalStanje.add(zatKolicina, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						// Read-only fields filled by setEntity from the article and its stock row.
						// Making them non-focusable keeps keyboard traversal on the editable
						// fields.
						zatKolicina.setEditable(false);
						zatKolicina.setFocusable(false);
					}
					{
						tarGrupa = new PzTextField();
						pnlArtikalStanje.add(tarGrupa, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						tarGrupa.setEditable(false);
						tarGrupa.setFocusable(false);
					}
					{
						poslNabavna = new PzDoubleField();
						pnlArtikalStanje.add(poslNabavna, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						poslNabavna.setEditable(false);
						poslNabavna.setFocusable(false);
					}
					{
						prodajnaCena = new PzDoubleField();
						pnlArtikalStanje.add(prodajnaCena, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						prodajnaCena.setEditable(false);
						prodajnaCena.setFocusable(false);
					}
					{
						prnc = new PzDoubleField();
						pnlArtikalStanje.add(prnc, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						prnc.setEditable(false);
						prnc.setFocusable(false);
					}
					{
						// The name spans columns 1 to 3 so long names are not cut at the code
						// column's width.
						nazivArt = new PzTextField();
						pnlArtikalStanje.add(nazivArt, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						nazivArt.setEditable(false);
						nazivArt.setFocusable(false);
					}
					{
						indSifra = new PzFieldIndikator();
						pnlArtikalStanje.add(indSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(0, 5, 0, 0), 0, 0));
					}
					{
						jLabel13 = new JLabel();
						pnlArtikalStanje.add(jLabel13, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel13.setText("Naziv artikla");
					}
					{
						lblDobSifra = new JLabel("Dobavljačeva šifra");
						pnlArtikalStanje.add(lblDobSifra, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(5, 0, 0, 5), 0, 0));
					}
					{
						dobSifra = new PzTextField();
						// Supplier code verifier. An empty value is accepted without a query, and
						// so is a code with no match for the document's partner. A match loads its
						// article through setEntity, and the verifier returns true on every path,
						// so it never holds focus.
						dobSifra.setInputVerifier(new InputVerifier() {
							// Kept as a field of the verifier so the deferred runnable can read
							// the first match.
							List<EksternaSifra> esl;

							@SuppressWarnings("unchecked")
							@Override
							public boolean verify(JComponent input) {
								if (dobSifra.getVal().equals(""))  {
									return true;
								}
								// A fresh entity manager per check. It is closed on both paths
								// that follow the query.
								EntityManager em=PzEntityManagerFactory.getInstance().createEm();
								esl=em.createQuery("SELECT es FROM EksternaSifra es WHERE es.komitent=:komitent and es.sifra=:sifra").setParameter("komitent",kalkulacija.getKomitent()).setParameter("sifra",dobSifra.getVal()).getResultList();
								if (esl.size()==0) {
									em.close();
									return true;
								}
								// Rewrites the field with the stored code of the first match.
								dobSifra.setVal(esl.get(0).getSifra());

								// setEntity runs later on the event thread, after the verifier has
								// returned. Passing dobSifra as formField skips setEntity's own
								// supplier-code fill, so the typed code stays.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {
										setEntity(esl.get(0).getArtikal(), dobSifra);
									}
								});
								em.close();
								return true;
							}
						});
						pnlArtikalStanje.add(dobSifra, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 2, 0), 0, 0));
					}
					{
						// Not focusable, so keyboard traversal never stops on it. It is reached by
						// click, the insert shortcut or doClick from onInsert.
						btnDodavanje = new PzButton();
						btnDodavanje.setShortcut("insert");
						btnDodavanje.addActionListener(this);
						btnDodavanje.setFocusable(false);
						btnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/nabavka/resource/img/add2.png")));
						btnDodavanje.setText("Novi artikal|(INS)");
						pnlArtikalStanje.add(btnDodavanje, new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0), 0, 0));
					}
				}
				{
					header = new PzPanelHeader();
					header.setOpaque(false);
					header.setIcon(getHeaderIcon());
					header.setTitle(getHeaderTitle());
					mainPanel.add(header, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
							GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
							new Insets(0, 0, 0, 0), 0, 0));
					header.setPreferredSize(new Dimension(341, 70));
				}
				{
					pnlFields = new PzPanel();
					// Enter moves focus on through the entry fields, so the verifiers below run
					// when the user confirms a value with Enter.
					pnlFields.setTransferFocusOnEnter(true);
					pnlFields.setOpaque(false);
					GridBagLayout pnlFieldsLayout = new GridBagLayout();
					mainPanel.add(pnlFields, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
							GridBagConstraints.NORTH, GridBagConstraints.BOTH,
							new Insets(0, 3, 0, 0), 0, 0));
					// Entry rows: 1 quantity, 2 invoice price, 3 discount, 4 net invoice price, 5
					// purchase value, 6 cost share, 7 separator, 8 total purchase value, 9 unit
					// purchase price, 10 margin, 11 selling price with the eco checkbox, 12 OK.
					pnlFieldsLayout.columnWeights = new double[] { 0.0, 0.0, 0.1 };
					pnlFieldsLayout.columnWidths = new int[] { 0, 108, 7 };
					pnlFieldsLayout.rowWeights = new double[] { 0.1, 0.1, 0.1,
							0.1, 0.1, 0.0, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1 };
					pnlFieldsLayout.rowHeights = new int[] { 7, 7, 7, 7, 20, 26, 7, 7, 7, 20, 7, 7, 7, 7 };
					pnlFields.setLayout(pnlFieldsLayout);
					{
						jLabel4 = new JLabel();
						pnlFields.add(jLabel4, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(5, 0, 0, 5), 0, 0));
						jLabel4.setText("Količina");
					}
					{
						jLabel5 = new JLabel();
						pnlFields.add(jLabel5, new GridBagConstraints(0, 10, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel5.setText("% marže");
					}
					{
						jLabel9 = new JLabel();
						pnlFields.add(jLabel9, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel9.setText("Fakturna cena");
					}
					{
						jLabel10 = new JLabel();
						pnlFields.add(jLabel10, new GridBagConstraints(0, 11, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel10.setText("Prodajna cena");
					}
					{
						jLabel11 = new JLabel();
						pnlFields.add(jLabel11, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 5), 0, 0));
						jLabel11.setText("% rabata");
					}
					{
						kolicina = new PzDoubleField();
						kolicina.setDecimalFormat(PzFormatFactory.getKolicinaFormat());
						pnlFields.add(kolicina, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						kolicina.setVerifyInput(true);
						// Quantity verifier. Domestic supplier, or null: when the partner pays PDV
						// and the own firm does not, a helper dialog supplies the invoice price.
						// Foreign supplier: a foreign-currency helper always supplies it. A null
						// or zero answer keeps focus in the quantity field, and so does a zero
						// quantity.
						kolicina.setCustomInputVerifier(new InputVerifier() {
							public boolean verify(JComponent input) {
								if (domaciKomitent==null ||domaciKomitent!=0 ) {
									try {
										// Any exception in this branch is only printed, and the
										// check goes on to the quantity test below.
										Firma firma = PzFirma.getFirma();

										if (kalkulacija.getKomitent().getObveznikPDV() == 1
												&& firma.getPdvObveznik() == 0) {
											// The key is cleared before the helper opens, so a
											// value left from an earlier run cannot be taken as
											// this answer. The helper returns its result through
											// the same key.
											getSession().putParameter("nabavnaCena", null);
											Dodavanje.this
													.showDialog(PzDialogPomocPriObradiNabCene.class);
											Double nabavnaCena = (Double) getSession()
													.getParameter("nabavnaCena");
											if (nabavnaCena == null
													|| nabavnaCena == 0) {
												return false;
											}
											faktCena.setVal(getSession()
													.getParameter("nabavnaCena"));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									// The foreign-currency helper reads the parent costing dialog
									// from the session key "dlgKalkulacija".
									getSession().putParameter(
											"dlgKalkulacija", dlgKalkulacija);
									getSession().putParameter("nabavnaCena", null);
									Dodavanje.this
											.showDialog(PzDialogPomocEvro.class);
									Double nabavnaCena = (Double) getSession()
											.getParameter("nabavnaCena");
									if (nabavnaCena == null
											|| nabavnaCena == 0) {
										return false;
									}
									faktCena.setVal(getSession()
											.getParameter("nabavnaCena"));
									// prelaskom preko rabata osvezava se neto fakturna cena
									SwingUtilities.invokeLater(new Runnable() {
										public void run() {
											// Deferred until the current focus change ends, so it
											// does not compete with the traversal in progress.
											procRabata.requestFocusInWindow();
										}
									});
								}

								// Example: a quantity of 0 marks the field invalid and blocks
								// leaving it, while 5 marks the indicator valid.
								if (kolicina.getVal() == 0) {
									kolicina.setState(PzFieldIndikator.STATE_INVALID);
									return false;
								} else {
									indKolicina
											.setState(PzFieldIndikator.STATE_VALID);
								}
								return true;
							}
						});
					}
					{
						procMarze = new PzDoubleField();
						procMarze.setDecimalFormat(PzFormatFactory.getProcMarzeFormat());
						pnlFields.add(procMarze, new GridBagConstraints(1, 10, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						// Always accepts. It recomputes the selling price from the margin through
						// the procMarze branch of preracunajPolja.
						procMarze.setInputVerifier(new InputVerifier() {

							public boolean verify(JComponent input) {
								preracunajPolja(input);
								return true;
							}
						});
					}
					{
						faktCena = new PzDoubleField();
						faktCena.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
						pnlFields.add(faktCena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						faktCena.setVerifyInput(true);
						faktCena.setCustomInputVerifier(new InputVerifier() {
							public boolean verify(JComponent input) {
								// A zero invoice price marks the indicator invalid and keeps focus
								// here. Any other value recomputes the purchase value.
								if (faktCena.getVal() == 0) {
									indNabCena.setState(PzFieldIndikator.STATE_INVALID);
									return false;
								} else {
									indNabCena
											.setState(PzFieldIndikator.STATE_VALID);
								}

								preracunajPolja(input);
								return true;
							}
						});
					}
					{
						prodCena = new PzDoubleField();
						prodCena.setDecimalFormat(PzFormatFactory.getProdCenaFormat());
						pnlFields.add(prodCena, new GridBagConstraints(1, 11, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 3, 0), 0, 0));
						prodCena.setVerifyInput(true);
						// Always accepts. It recomputes the margin from the typed selling price.
						prodCena.setCustomInputVerifier(new InputVerifier() {
							public boolean verify(JComponent input) {
								preracunajPolja(input);
								return true;
							}
						});
					}
					{
						procRabata = new PzDoubleField();
						procRabata.setDecimalFormat(PzFormatFactory.getProcRabataFormat());
						pnlFields.add(procRabata, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						{
							// Runs the discount branch, which recomputes the margin and all cost
							// and value fields.
							procRabata.setInputVerifier(new InputVerifier() {
								public boolean verify(JComponent input) {
									preracunajPolja(input);
									return true;
								}
							});
						}
						{
							procRabata.addKeyListener(new KeyAdapter() {

								// Live net price while typing. Example: an invoice price of 200
								// and a 10% discount give 200 - 200*10/100 = 180.
								public void keyReleased(KeyEvent e) {
									netoFaktCena.setVal(new Double(
											faktCena.getVal()
													- faktCena.getVal()
													* procRabata.getVal() / 100));
								}
							});
						}
						procRabata.addFocusListener(new FocusAdapter() {

							// Repeats the net price calculation when focus leaves, covering any
							// change not followed by a key release.
							public void focusLost(FocusEvent e) {
								netoFaktCena.setVal(new Double(faktCena
										.getVal()
										- faktCena.getVal()
										* procRabata.getVal() / 100));

							}
						});
					}
					{
						// Display-only. These rows show nabVred + ukTros = ukNabVred and then
						// nabCen per unit, as computed in preracunajPolja.
						nabVred = new PzDoubleField();
						nabVred.setOpaque(false);
						pnlFields.add(nabVred, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.BOTH,
								new Insets(0, 0, 2, 0), 0, 0));
						nabVred.setFocusable(false);
						nabVred.setBorder(BorderFactory.createEmptyBorder(0,
								0, 0, 0));
					}
					{
						jLabel12 = new JLabel();
						pnlFields.add(jLabel12, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0), 0, 0));
						jLabel12.setText("Nabavna vrednost =");
					}
					{
						// The action command is set again by onInsert or onUpdate, and
						// actionPerformed branches on it.
						btnOK = new PzButton();
						pnlFields.add(btnOK, new GridBagConstraints(1, 12, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 0, 0), 0, 0));
						btnOK.setText("OK");
						btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
								"rs/evvinor/nabavka/resource/img/check.png")));
						btnOK.setActionCommand("insert");
						btnOK.addActionListener(this);

					}
					{
						indKolicina = new PzFieldIndikator();
						pnlFields.add(indKolicina, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(0, 5, 0, 0), 0, 0));
					}
					{
						indNabCena = new PzFieldIndikator();
						pnlFields.add(indNabCena, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(0, 5, 0, 0), 0, 0));
					}
					{
						lblplus = new JLabel("+");
						pnlFields.add(lblplus, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						ukTros = new PzDoubleField();
						ukTros.setFocusable(false);
						ukTros.setOpaque(false);
						pnlFields.add(ukTros, new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 0, 0), 0, 0));
						ukTros.setBorder(BorderFactory.createEmptyBorder(0, 0,
								0, 0));
						ukTros.setName("ukTros");
					}
					{
						lblTros = new JLabel("udeo u troškovima");
						pnlFields.add(lblTros, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0,
								GridBagConstraints.WEST, GridBagConstraints.NONE,
								new Insets(0, 5, 0, 0), 0, 0));
					}
					{
						sep = new JSeparator();
						pnlFields.add(sep, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						lblEquals = new JLabel("=");
						pnlFields.add(lblEquals, new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						ukNabVred = new PzDoubleField();
						ukNabVred.setFocusable(false);
						ukNabVred.setOpaque(false);
						// Bold, larger font to set the total purchase value apart from its
						// addends.
						ukNabVred.setFont(new Font("SansSerif",Font.BOLD,14));
						pnlFields.add(ukNabVred, new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 3, 0), 0, 0));
						ukNabVred.setName("ukNabVred");
						ukNabVred.setBorder(BorderFactory.createEmptyBorder(0,
								0, 0, 0));
					}
					{
						lblNabCena = new JLabel("Nabavna cena =");
						pnlFields.add(lblNabCena, new GridBagConstraints(0, 9, 1, 1, 0.0, 0.0,
								GridBagConstraints.EAST, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						nabCen = new PzDoubleField();
						nabCen.setFocusable(false);
						nabCen.setOpaque(false);
						nabCen.setBorder(BorderFactory.createEmptyBorder(0,
								0, 0, 0));
						pnlFields.add(nabCen, new GridBagConstraints(1, 9, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 3, 0), 0, 0));
						nabCen.setName("nabCen");
					}
					{
						lblNetoFakturna = new JLabel("Neto fakturna cena");
						pnlFields.add(lblNetoFakturna, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						netoFaktCena = new PzDoubleField();
						netoFaktCena
								.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
						netoFaktCena.setInputVerifier(new InputVerifier() {

							public boolean verify(JComponent input) {
								// Passes procRabata so that the rabat branch of preracunajPolja runs,
								// the one that refreshes the cost fields.
								preracunajPolja(procRabata);
								return true;
							}
						});
						netoFaktCena.addKeyListener(new KeyAdapter() {

							// Works the discount back from a typed net price. Example: 200 invoice
							// and 150 net give (1 - 150/200)*100 = 25. A zero invoice price sets
							// the discount to 0 instead of dividing by zero.
							public void keyReleased(KeyEvent e) {
								if (faktCena.getVal() == 0) {
									procRabata.setVal(0);
								} else {
									procRabata.setVal(new Double((
											(1 - (netoFaktCena.getVal() / faktCena
													.getVal())) * 100)));
								}
							}
						});
						pnlFields.add(netoFaktCena, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
								new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						cbEko=new JCheckBox("EKO taksa");
						pnlFields.add(cbEko,new GridBagConstraints(2, 11, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER, GridBagConstraints.NONE,
								new Insets(0, 0, 0, 0), 0, 0));

					}
					// Binds each indicator to its field so the field can set its own validity
					// state.
					sfrArtDok.setStateIndikator(indSifra);
					faktCena.setStateIndikator(indNabCena);
					kolicina.setStateIndikator(indKolicina);
				}
			}
			this.setResizable(false);
			setRestorable(false);
			pack();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles both the new-article button and OK. The button path does not touch the database
	 * here. The OK path runs only when both panels validate, and it ends by disposing the dialog
	 * except on the paths that return early.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {


		//Obrada ako je pritisnut button za dodavanje novog artikla
		if (e.getSource() == btnDodavanje) {
			//!Artikal: Prosledjuje parametre za artikal izvan dijaloga za insert ako ga je korisnik uneo
			getSession().putParameter("NOVI_ARTIKAL", napraviArtikal(imported));
			//!Artikal: Izbacuje dijalog za insert
			showDialog(DodavanjeExtended.class);
			//!Artikal: Preuzima novo dodati artikal
			Artikal art = (Artikal) getSession().getParameter(
					"INSERTED_ARTIKAL");
			//!Artikal: Ako nije kliknuto na cancel podaci o artiklu ce biti postavljeni u ovaj dijalog
			if (art != null) {
				// The key is cleared so a later open does not pick up the same article again.
				getSession().putParameter("INSERTED_ARTIKAL", null);
				// Passing this as formField means setEntity does not fill the stored supplier
				// code.
				setEntity(art, this);
				sfrArtDok.setState(PzFieldIndikator.STATE_VALID);

			}
			//!Artikal: Vraca se na dijalog za dodavanje artikla
			return;
		}



		// Both panels must pass validation before anything is written.
		if (pnlArtikalStanje.validateForm(true)
				&& pnlFields.validateForm(true)) {

			// snimi unetu sifru dobavljaca

			EntityManager em=PzEntityManagerFactory.getInstance().createEm();
			try {
				// Begun before the supplier code is written, so that code is saved only with a
				// commit below. Any path that does not commit leaves the transaction to the
				// rollback in finally.
				em.getTransaction().begin();

				// Finds the external code for this article and the document's partner, or creates
				// it. The field's current value is then stored, even when it is empty.
				EksternaSifra es = em.find(EksternaSifra.class,
						new EksternaSifraPK(artikal.getSfrProizvod(), kalkulacija.getKomitent().getSfrKomitent()));
				if (es == null) {
					EksternaSifraPK espk = new EksternaSifraPK(artikal
							.getSfrProizvod(), kalkulacija.getKomitent()
							.getSfrKomitent());
					es = new EksternaSifra();
					es.setId(espk);
				}
				es.setSifra(dobSifra.getVal());

				em.merge(es);

				// Only btnOK gets here, since the new-article button returned above. Its command
				// is "insert" or "update".
				final String actionCommand = ((PzButton) e.getSource())
						.getActionCommand();

				if (actionCommand.equals("insert")) {
					// Result of checkArtikal: 0 means rejected or declined, 1 means the quantity
					// was merged into an existing line, and 2 or 3 mean a new line is created.
					int i = checkArtikal();
					// Conflict or declined: the fields are cleared for another article and the
					// dialog stays open. Returning here skips the commit below, so the finally
					// rolls back the supplier code.
					if (i == 0) {
						kolicina.setVal(0);
						procMarze.setVal(0);
						faktCena.setVal(0);
						prodCena.setVal(0);
						procRabata.setVal(0);
						nabVred.setVal(0);
						nabCen.setVal(0);
						ukNabVred.setVal(0);
						ukTros.setVal(0);
						setFirstComponentInFocus(this.sfrArtDok);
						return;
					}
					// The quantity was already added to an existing item, so no new item is
					// created; the supplier code is still committed.
					if (i == 1) {
						em.getTransaction().commit();
						dispose();
						return;
					}
					artdok = new Artikalkalkulacija();
					artdok.init(artikal, kalkulacija);
					artdok.setKolicina(kolicina.getVal());
					artdok.setFakturnaCena(faktCena.getVal());
					artdok.setNaziv(nazivArt.getText());
					artdok.setProcRabata(procRabata.getVal());
					artdok.setProcMarze(procMarze.getVal());
					artdok.setProdCena(prodCena.getBigDecimal());
					// The purchase price is the net invoice price plus the cost shares. Example:
					// 200 invoice, 10% discount and 12 in costs give 200*0.9 + 12 = 192.
					artdok.setZavTroskovi(udeoTrosakBezPdv + udeoTrosakDodatni);
					artdok
							.setNabCena((artdok.getFakturnaCena()
									* (1 - (artdok.getProcRabata()) / 100.0))
									+ artdok.getZavTroskovi());
					artdok.setDobSifra(dobSifra.getVal());
					// Eco tax needs the article's weight. A weight of 0 throws PzInfoException,
					// which the catch below rolls back and reports while the dialog stays open.
					if(cbEko.isSelected()){

						if(artdok.getArtikal().getTezina()==0){
							throw new PzInfoException("Artikal nema podesenu tezinu. Eko taksa ne moze biti obracunata");
						}

						artdok.setEko(ekoTaksa);
					}

					// The table receives the same entity manager, so the insert joins this
					// transaction. commitInsert runs only after the database commit succeeds.
					tableProvera.insert(artdok,em);

					em.getTransaction().commit();
					tableProvera.commitInsert();

				} else if (actionCommand.equals("update")) {
					artdok.setKolicina(kolicina.getVal());
					artdok.setFakturnaCena(faktCena.getVal());
					artdok.setNaziv(nazivArt.getText());
					artdok.setProcRabata(procRabata.getVal());
					artdok.setProcMarze(procMarze.getVal());
					artdok.setProdCena(prodCena.getBigDecimal());
					artdok.setZavTroskovi(udeoTrosakBezPdv + udeoTrosakDodatni);
					artdok
							.setNabCena((artdok.getFakturnaCena()
									* (1 - (artdok.getProcRabata()) / 100.0))
									+ artdok.getZavTroskovi());
					artdok.setDobSifra(dobSifra.getVal());

					if(cbEko.isSelected()){

						if(artdok.getArtikal().getTezina()==0){
							throw new PzInfoException("Artikal nema podesenu tezinu. Eko taksa ne moze biti obracunata");
						}

						artdok.setEko(ekoTaksa);
					}else{
						// Unlike insert, update clears the eco tax when the box is unchecked.
						artdok.setEko(BigDecimal.ZERO);
					}

					tableProvera.updateSelectedEntity(artdok,em);

					em.getTransaction().commit();
					tableProvera.commitUpdate();

				}
				// Reached only after one of the two commits above.
				dispose();
			} catch (Exception e1) {
				// Rolls back any write in progress, reports the error and leaves the dialog open
				// for correction.
				if(em.getTransaction().isActive()) em.getTransaction().rollback();
				PzMysqlExceptionHandler.handle(e1);
				return;
			} finally {
				// Also rolls back when the rejected duplicate path returned without committing.
				// The entity manager is closed on every path.
				if(em.getTransaction().isActive()) em.getTransaction().rollback();
				em.close();
			}

		}
	}

	/**
	 * Metoda koja se poziva kada je dijalog otvoren u modu za dodavanje.
	 */
	@Override
	protected void onInsert() {
		// Makes OK take the insert path of actionPerformed.
		btnOK.setActionCommand("insert");

		//!Artikal: Uzima artikal koji je vracen sa eksternog dijaloga
		if (getSession().getParameter("imported")!= null) {
			Artikalkalkulacija ak = (Artikalkalkulacija) getSession().getParameter(
					"imported");
			// Remembered so the new-article button can prefill from this item through
			// napraviArtikal.
			imported = ak;
			if(ak != null && ak.getArtikal() != null){
				// The session key is cleared only in this branch, where the item has an article.
				getSession().putParameter("imported", null);
				//!Artikal: obezbedjuje da se ne javi NullPointer exception na setEntity ukoliko je kalkulacija null
				if (kalkulacija == null) kalkulacija = (Kalkulacija) getSession()
						.getParameter("kalkulacija");
				//!Artikal: Poziva setEntity metodu da popuni polje sa uvezenim artiklom
				setEntity(ak.getArtikal(), null);
				// Locks the internal code so the imported article cannot be swapped.
				sfrArtDok.setEnabled(false);
			}
			// These values are copied whether or not the item has an article, and they overwrite
			// the selling price and margin that setEntity set from stock.
			dobSifra.setVal(ak.getDobSifra());
			kolicina.setVal(ak.getKolicina());
			faktCena.setVal(ak.getFakturnaCena());
			procRabata.setVal(ak.getProcRabata());
			procMarze.setVal(ak.getProcMarze());
			prodCena.setVal(ak.getProdCena());
			// Refreshes the indicators for the values set above.
			pnlFields.updateAllFieldsState();
			pnlArtikalStanje.updateAllFieldsState();


			//!Artikal: Ukoliko uvezena stavka nema artikal, otvara se dijalog za novi artikal
			if(ak != null && ak.getArtikal()==null){
				if (kalkulacija == null) kalkulacija = (Kalkulacija) getSession()
						.getParameter("kalkulacija");

				// An imported item without an article opens the article creation dialog at once,
				// prefilled from the item.
				btnDodavanje.doClick();

			}

		}

	}

	/**
	 * Metoda koja se poziva kada je dijalog otvoren u modu za ispravku.
	 */
	@Override
	protected void onUpdate() {
		// Makes OK take the update path of actionPerformed.
		btnOK.setActionCommand("update");
		kalkulacija = (Kalkulacija) getSession().getParameter("kalkulacija");
		tableProvera = (PzTable) getSession().getParameter("table");
		// The line to edit is the table's selected entity.
		artdok = (Artikalkalkulacija) tableProvera.getSelectedEntity();
		// Must run before the line's values are set, because setEntity overwrites the selling
		// price and the margin with stock data.
		setEntity(artdok.getArtikal(), sfrArtDok);
		sfrArtDok.setEnabled(false);
		kolicina.setVal(artdok.getKolicina());
		faktCena.setVal(artdok.getFakturnaCena());
		procRabata.setVal(artdok.getProcRabata());
		procMarze.setVal(artdok.getProcMarze());
		prodCena.setVal(artdok.getProdCena());
		pnlFields.updateAllFieldsState();
		pnlArtikalStanje.updateAllFieldsState();
		// The stored supplier code for this product and the document's partner replaces whatever
		// setEntity filled in.
		EksternaSifra es = (EksternaSifra) PzEntityManager.findEntity(
				EksternaSifra.class, new EksternaSifraPK(artdok.getId()
						.getSfrProizvod(), kalkulacija.getKomitent()
						.getSfrKomitent()));
		if (es != null) {
			dobSifra.setVal(es.getSifra());
		}

		// The line's eco amount must be non-null here. Any non-zero amount pre-checks the box.
		if(artdok.getEko().compareTo(BigDecimal.ZERO)!=0){
			cbEko.setSelected(true);
		}

	}

	/**
	 * Loads a Stanjeartikal or Artikal into the form, or does nothing for null. It fills the name,
	 * the tariff text and the stock figures for the document's unit, and seeds the selling price
	 * from stock with the margin reset to 0. Errors are reported, and focus moves to the quantity.
	 */
	public void setEntity(PzEntity entity, Component formField) {
		// Created before the try so the finally closes it even on the early return for null.
		EntityManager em=PzEntityManagerFactory.getInstance().createEm();
		// Kept so a rejected article can be undone.
		Artikal prethodni = artikal;

		try {
			if (entity == null)
				return;

			//Ukoliko je stanjeartikal trazi artikal preko dovove stanjeartikla
			if (entity instanceof Stanjeartikal){
				// A stock row is resolved to its article by product code.
				artikal = em.find(Artikal.class, ((Stanjeartikal) entity)
						.getId().getSfrProizvod());
			//Ako je vec artikal ne trazi ga uopste
			}else if (entity instanceof Artikal) {
				artikal = (Artikal) entity;
			}

			// artikal already holds the new article at this point. Without a PDV tariff group it
			// is rejected: the previous article and its code are restored.
			if (artikal.getTarifnaGrupa("PDV") == null) {
				PzSwingUtility
						.showErrorMessage(this,
								"Artikal nema definisanu tarifnu grupu za PDV!");
				artikal = prethodni;
				sfrArtDok.setVal(artikal != null ? artikal.getSfrProizvod() : "");
				return;
			}

			sfrArtDok.setVal(artikal.getSfrProizvod());
			nazivArt.setText(artikal.getNaziv());
			// Shown as the PDV group code followed by its rate in brackets with a percent sign.
			tarGrupa.setText(artikal.getTarifnaGrupa("PDV").getOznTarGr()
					+ "  (" + artikal.getTarifnaGrupa("PDV").getStopa() + "%)");
			// The stock row is keyed by product code and the document's unit. When no row exists,
			// every stock figure shows 0.
			Stanje s = em.find(Stanje.class, new StanjePK(artikal.getSfrProizvod(), kalkulacija.getRadnajedinica()));

			zatKolicina.setVal(s!=null?s.getKolicina():0.0);
			poslNabavna.setVal(s!=null?s.getZadNabCena():0.0);
			prodajnaCena.setVal(s!=null?s.getProdCena():0.0);
			prodCena.setVal(s!=null?s.getProdCena():0.0);
			procMarze.setVal(0);
			prnc.setVal(s!=null?s.getProsNabCena():Double.valueOf(0.0));

			// Only a choice made through the internal code field fills the stored supplier code,
			// and only when the supplier field is empty, so a typed code is never overwritten.
			if (formField == sfrArtDok) {
				EksternaSifra es = em.find(EksternaSifra.class, new EksternaSifraPK(artikal
						.getSfrProizvod(), kalkulacija.getKomitent().getSfrKomitent()));

				if (es != null && dobSifra.getVal().equals("")) {
					dobSifra.setVal(es.getSifra());
				}
			}

			kolicina.requestFocusInWindow();
		} catch (Exception e) {
			// Errors are reported against this dialog, and the finally still closes the entity
			// manager.
			PzMysqlExceptionHandler.handle(this, e);
			return;
		} finally {
			em.close();
		}
	}

	protected void setHeaderOnInsert() {
		setHeaderTitle("Dodavanje artikla");
		setHeaderIcon("rs/evvinor/nabavka/resource/img/product_new.png");
	}

	protected void setHeaderOnUpdate() {
		setHeaderTitle("Ispravka na artiklu");
		setHeaderIcon("rs/evvinor/nabavka/resource/img/product_edit.png");
	}

	/**
	 * Metoda koja se koristi u InputVerifier-ima pri prelaska iz jednog polja u
	 * drugo.
	 *
	 * @param c komponenta uz pomoce koje se azuriraju sve ostale komponente koje
	 *            treba da budu popunjene na osnovu prethodno uradjenog unosa.
	 */
	private void preracunajPolja(JComponent c) {
		// Every call recomputes both cost shares from the current fields. It then updates the
		// fields that depend on c: the discount or net price, the margin, the quantity or invoice
		// price, or the selling price.
		double trosak = dlgKalkulacija.getTrosak();
		BigDecimal trosakBezPdv = kalkulacija.getTrosakBezPdv();
		double pdv = dlgKalkulacija.getPDV();
		double n = faktCena.getVal() * (1 - procRabata.getVal() / 100.0);
		double iznos = dlgKalkulacija.getIznos();

		// The share is the net unit price's fraction of the document's goods value, which is the
		// amount minus the costs without PDV and minus PDV. Example: 1200 - 100 - 100 = 1000, and
		// a net price of 180 gives 0.18*100 = 18. With total costs of 150 the extra share is
		// 0.18*50 = 9. A zero amount gives 0 for both.
		udeoTrosakBezPdv = (iznos != 0) ? (n / (iznos - trosakBezPdv.doubleValue() - pdv)) * trosakBezPdv.doubleValue() : 0;
		udeoTrosakDodatni = (iznos != 0) ? (n / (iznos - trosakBezPdv.doubleValue() - pdv)) * (trosak - trosakBezPdv.doubleValue())
				: 0;
		// PDV rate as a fraction, taken from the article chosen in this dialog, otherwise from the
		// edited item, and 0 while a new item has no article yet. A rate of 20 gives 0.2.
		double stopaPDV = (artikal != null) ? (artikal.getTarifnaGrupa("PDV").getStopa() / 100.0) : (artdok != null) ? (artdok.getArtikal()
				.getTarifnaGrupa("PDV").getStopa() / 100.0) : 0;
		if (c == procRabata || c == netoFaktCena) {
			// The margin is recomputed only when a selling price already exists.
			if (prodCena.getVal() > 0) {
				Double res = 0.0;
				double nabCena = (1 - (procRabata.getVal()) / 100.0)
						* faktCena.getVal();

				// Unit type V compares against the price without PDV, and type E against the price
				// with PDV. Example: a base of 180 + 20 = 200 and a selling price of 260 give 30
				// for V. For E at a 0.2 rate, 312 / 240 also gives 30. Any other unit type leaves
				// res at 0.
				if (kalkulacija.getRadnajedinica().getgTip().equals("V")) {
					res = 100.0 * ((prodCena.getVal() / (nabCena + udeoTrosakBezPdv + udeoTrosakDodatni)) - 1);
				} else if (kalkulacija.getRadnajedinica().getgTip().equals("E")) {
					res = 100.0 * ((prodCena.getVal() / ((nabCena + udeoTrosakBezPdv + udeoTrosakDodatni) * (1 + stopaPDV))) - 1);
				}
				// A zero base makes the division infinite or NaN, and the margin is then set to 0.
				if (Double.isFinite(res)) {
					procMarze.setVal(res);
				} else {
					procMarze.setVal(0);
				}
			}

			// Purchase value times quantity, plus the cost share, gives the total. Dividing by the
			// quantity gives the unit purchase price.
			nabVred.setVal(kolicina.getVal() * netoFaktCena.getVal());
			ukTros.setVal(udeoTrosakBezPdv + udeoTrosakDodatni);
			ukNabVred.setVal(nabVred.getVal() + udeoTrosakBezPdv + udeoTrosakDodatni);
			nabCen.setVal(ukNabVred.getVal() / kolicina.getVal());
		} else if (c == procMarze) {
			double res = 0.0;
			// The inverse of the margin formula: a base of 200 with a 30% margin gives 260 for V,
			// or 312 for E at a 0.2 rate.
			if (kalkulacija.getRadnajedinica().getgTip().equals("V")) {
				res = (((1 - (procRabata.getVal()) / 100.0)
						* faktCena.getVal() + udeoTrosakBezPdv + udeoTrosakDodatni) * (1 + procMarze
						.getVal() / 100.0));
			} else if (kalkulacija.getRadnajedinica().getgTip().equals("E")) {
				res = (((1 - (procRabata.getVal()) / 100.0)
						* faktCena.getVal() + udeoTrosakBezPdv + udeoTrosakDodatni)
						* (1 + stopaPDV) * (1 + procMarze.getVal() / 100.0));
			}
			// A result of 0 or less leaves the selling price unchanged, which includes unit types
			// other than V and E.
			if (res > 0) {
				prodCena.setVal(res);
			}
		} else if (c == kolicina || c == faktCena) {
			// Only the purchase value is refreshed here. Example: 10 units at 200 with a 10%
			// discount give 1800.
			nabVred.setVal(kolicina.getVal() * faktCena.getVal() * (1 - procRabata.getVal() / 100.0));

		} else if (c == prodCena) {
			// Same margin formula as the discount branch, but it runs even when the selling price
			// is 0.
			Double res = 0.0;
			double nabCena = (1 - (procRabata.getVal()) / 100.0)
					* faktCena.getVal();

			if (kalkulacija.getRadnajedinica().getgTip().equals("V")) {
				res = 100.0 * ((prodCena.getVal() / (nabCena + udeoTrosakBezPdv + udeoTrosakDodatni)) - 1);
			} else if (kalkulacija.getRadnajedinica().getgTip().equals("E")) {
				res = 100.0 * ((prodCena.getVal() / ((nabCena + udeoTrosakBezPdv + udeoTrosakDodatni) * (1 + stopaPDV))) - 1);
			}
			if (Double.isFinite(res)) {
				procMarze.setVal(res);
			} else {
				procMarze.setVal(0);
			}
		}
	}

	/**
	 * Compares the entered article with the document's lines of the same internal code, using
	 * exact double equality on prices. A line with equal invoice and selling prices sets 1 and is
	 * kept as b. A differing selling price sets 0. A differing invoice price with an equal selling
	 * price sets 2, but never replaces an earlier 1. A later matching line overrides an earlier
	 * one.
	 */
	private int checkArtikal() {
		int control = 3;
		if (kalkulacija.getArtikalkalkulacijas() != null) {
			Artikalkalkulacija b = new Artikalkalkulacija();
			for (Artikalkalkulacija a : kalkulacija
					.getArtikalkalkulacijas()) {
				if (a.getId().getSfrProizvod().toString().equals(
						sfrArtDok.getVal().toString())

						&& a.getFakturnaCena() == faktCena.getVal()
						&& a.getProdCena().doubleValue() == prodCena.getVal()) {
					control = 1;
					b = a;
				} else if (a.getId().getSfrProizvod().toString().equals(
						sfrArtDok.getVal().toString())
						&& a.getProdCena().doubleValue() != prodCena.getVal()) {
					control = 0;
				} else if (a.getId().getSfrProizvod().toString().equals(
						sfrArtDok.getVal().toString())
						&& a.getFakturnaCena() != faktCena.getVal()
						&& a.getProdCena().doubleValue() == prodCena.getVal()
						&& control != 1) {
					control = 2;
					b = a;
				}
			}
			// A differing selling price is always refused.
			if (control == 0) {
				PzSwingUtility
						.showErrorMessage(this,
								"Ne možete dodati dva ista artikla sa različitim prodajnim cenama.");
				return 0;
			} else if (control == 1) {
				int i = PzSwingUtility
						.daNeDijalog(
								this,
								"Artikal već postoji na kalkulaciji. Da li ste sigurni da želite ponovo da ga dodate?",
								"Postojeći artikal", null, false);
				if (i == 0) {
					// On yes, the entered quantity is added to the existing line, which is saved
					// at once and refreshed in the table at its view row.
					if (kolicina.getVal() > 0) {
						b.setKolicina(b.getKolicina() + kolicina.getVal());
						// !Artikal: kolicina se azurira i na dijalogu
						// kalkulacije i u bazi
						try {
							PzEntityManager.update(b);
							tableProvera.update(tableProvera
									.convertRowIndexToView(kalkulacija
											.getArtikalkalkulacijas().indexOf(
													b)), b, true);
						} catch (Exception e) {
							PzMysqlExceptionHandler.handle(this, e);
						}
						return 1;
					}
				} else {
					return 0;
				}
			} else if (control == 2) {
				int i = PzSwingUtility
						.daNeDijalog(
								this,
								"Ovaj artikal već postoji na kalkulaciji sa različitom nabavnom cenom. Da li ste sigurni da želite ponovo da ga dodate?",
								"Postojeći artikal sa različitom nabavnom cenom",
								null, false);
				// On yes, a separate line with the new invoice price is allowed. On no, the entry
				// is rejected.
				if (i == 0) {
					return 2;
				}
				return 0;
			}

		}

		// No lines, or no line with this code, means nothing stands in the way of a new line.
		return 3;
	}

	/**
	 * Getter za fakturnecenu.
	 *
	 * @return fakturnu cenu.
	 */
	public Double getFaktCena() {
		return faktCena.getVal();
	}

	public static Object getGUIBuilderInstance() {
		// Builds an instance through the constructor below, which leaves every field unset.
		return new Dodavanje(Boolean.FALSE);
	}

	/**
	 * The argument is ignored, and only the superclass's no-argument constructor runs.
	 */
	public Dodavanje(Boolean initGUI) {
	}

	//!Artikal: Pravi artikal popunjen podacima uvezene stavke, ili prazan artikal ako stavke nema
	private Artikal napraviArtikal(Artikalkalkulacija ak){
		// With no imported item an empty article is returned. Otherwise the item's supplier code
		// fills both the supplier code and the catalogue number, the supplier is the document's
		// partner when a document exists, and the product code is copied only when the item has
		// one.
		if(ak == null) return new Artikal();
		Artikal art = new Artikal();
		art.setNaziv(ak.getNaziv());
		art.setBliziOpis(ak.getBliziOpis());
		art.setJedMere(ak.getJm());
		art.setDobSifra(ak.getDobSifra());
		art.setDobavljac(kalkulacija != null ? kalkulacija.getKomitent() : null);
		art.setKatBroj(ak.getDobSifra());
		//!Artikal: sifra proizvoda se prenosi ukoliko postoji na stavci sa eksternog dijaloga
		if(ak.getId() != null && ak.getId().getSfrProizvod() != null){
			art.setSfrProizvod(ak.getId().getSfrProizvod());
		}
		return art;
	}

}
