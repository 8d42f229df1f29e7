/*
 * Shows archived calculations (Kalkulacija rows with arhiviran=1) for one work unit, chosen
 * through PzDialogRJ in shouldBeShown, which must run before any search because the queries need
 * rj and the column names need k. The "Traži" action builds one native SQL query for the grid and
 * two JPQL sum queries for the delivery-note and invoice totals, all from the same filters. The
 * grid is fed from a scrollable EclipseLink cursor that is kept open and closed on the next search
 * or when the window closes. Toolbar actions then work on the selected row by reloading it through
 * em: preview, print, NZK lookup and cancellation. getKalkulacijaIzArhive runs the dialog modally
 * and returns the row picked with Enter through the static field selected.
 */
package rs.evvinor.nabavka.gui;

import com.swtdesigner.FocusTraversalOnArray;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.storniranjeKalkulacije.StornoKalkulacije;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogKalkArhiva extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	
	/* Ukoliko se vraca neka selektovana kalkulacija, koristi se ova promenljiva. */
	protected static Kalkulacija selected;
	
	private JLabel jLabel3;
	private PzTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pnlPretraga;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private PzNumericOnlyTextField brKalk;
	private PzNumericOnlyTextField sfrKomitenta;
	/**
	 * Choice between normal and cancelled calculations; each PzChoice carries the comparison
	 * operator ("=" or "<>") that is put between k.storno and 0 in every query.
	 */
	private PzRadioGroup<PzChoice> pzButtonPanel1;
	private PzToolBarIcon icnPripremaZaStampu;
	private JLabel brDok;
	private PzDoubleField prodVrednost;
	private PzDoubleField ukalkPdv;
	private PzDoubleField razlikaUCeni;
	private PzDoubleField interniTroskovi;
	private PzDoubleField vrednostPDV;
	private PzDoubleField eksterniTroskovi;
	private PzDoubleField vrednostOtpremnica;
	private JLabel jLabel14;
	private JLabel jLabel13;
	private JLabel jLabel12;
	private JLabel jLabel11;
	private JLabel jLabel10;
	private JLabel jLabel9;
	private JLabel jLabel8;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private PzPanel pnlSumarneVrednosti;
	private PzToolBarIcon icnSlika;
	private JRadioButton rbtnStorno;
	private JRadioButton rbtnKalkulacija;
	private PzTextField nazKomitenta;
	private PzToolBarIcon icnStorniraj;
	private PzDateField datumDO;
	private PzDateField datumOD;
	private PzScrollableTable table;
	private JScrollPane scpKalkulacije;
	private JToolBar toolbar;
	/**
	 * Holds the date, document, calculation-number and partner fields; keyReleasedAction and the
	 * "trazi..." commands switch their enabled state, and the search adds a filter only for fields
	 * that are enabled or non-empty.
	 */
	private PzComponentGroup fieldGroup;
	/**
	 * Work unit returned by PzDialogRJ in shouldBeShown; stays null if no unit was chosen, and
	 * createQuery, the sum queries and showReport all dereference it.
	 */
	private Radnajedinica rj;
	/**
	 * Operator copied from pzButtonPanel1 at the start of every actionPerformed, so "=" gives
	 * k.storno=0 (normal) and "<>" gives k.storno<>0 (cancelled).
	 */
	private String op;
	/**
	 * Cursor behind the grid's current contents; each search closes the previous one first, and
	 * thisWindowClosing closes the last one.
	 */
	private ScrollableCursor cursor;
	/**
	 * Template entity with arhiviran set to 1, created in shouldBeShown and used only for the
	 * grid's column names.
	 */
	Kalkulacija k = null;
	/**
	 * Assigned from PzEntityManager on each search; getSelectedEntity uses it, so no row can be
	 * loaded before the first search.
	 */
	private EntityManager em;
	private PzDoubleField vrednostFaktura;
	private PzPanel pnlContent;
	/**
	 * Partner filter mode; selecting the second value enables sfrKomitenta, which the search then
	 * uses as a partner filter.
	 */
	private PzRadioGroup<String> rgrKomitent;
	private PzStatusBar statusBar;
	/**
	 * These four strings are both the radio captions and the values compared against in
	 * rgrKomitentselectionChanged and keyReleasedAction, so changing one caption changes that
	 * logic too.
	 */
	private final String sviKomitenti = "Svi komitenti";
	private final String konkretanKomitent = "Konkretan komitent";
	private final String kalkulacije = "Kalkulacije";
	private final String stornoKalkulacije = "Storno kalkulacije";
	private PzButton btnTrazi;
	private PzToolBarIcon icnUpit;

	/**
	 * Builds the GUI at once but leaves rj and k null, so a search from an instance made this way
	 * has no work unit to query.
	 */
	public PzDialogKalkArhiva() {
		this.initGUI();
	}

	/**
	 * Builds nothing; shouldBeShown calls initGUI once a work unit has been chosen.
	 */
	public PzDialogKalkArhiva(JFrame frame) {
		super(frame);
	}

	public PzDialogKalkArhiva(PzDialog dialog) {
		super(dialog);
	}

	/**
	 * Lays out the search panel, the grid with its totals panel, the toolbar and the status bar;
	 * any exception is only printed, leaving a partly built dialog.
	 */
	private void initGUI() {

		try {
			this.setId("DIALOG_KALK_ARHIVA");
			this.setSize(933, 603);
			pnlContent = new PzPanel();
			BorderLayout pnlContentLayout = new BorderLayout();
			pnlContent.setLayout(pnlContentLayout);
			getContentPane().add(pnlContent, BorderLayout.CENTER);

			jPanel2 = new JPanel();
			jPanel2.setOpaque(false);
			BorderLayout jPanel2Layout = new BorderLayout();
			jPanel2.setLayout(jPanel2Layout);
			pnlContent.add(jPanel2, BorderLayout.CENTER);
			this.fieldGroup = new PzComponentGroup();

			jPanel2.setPreferredSize(new Dimension(925, 475));

			pnlPretraga = new PzPanel();
			pnlPretraga.setOpaque(false);
			GridBagLayout panelPretragaLayout = new GridBagLayout();
			jPanel2.add(pnlPretraga, BorderLayout.NORTH);
			pnlPretraga.setPreferredSize(new Dimension(892, 172));
			pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
			// Only the last row and the last column have weight, so extra space goes there and the
			// input cells keep their fixed sizes.
			panelPretragaLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 1.0 };
			panelPretragaLayout.rowHeights = new int[] { 25, 26, 23, 33 };
			panelPretragaLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 1.0 };
			panelPretragaLayout.columnWidths = new int[] { 90, 110, 130, 113, 44, 75, 119, 0 };
			pnlPretraga.setLayout(panelPretragaLayout);
			pnlPretraga.setVerifyInputWhenFocusTarget(false);
			pnlPretraga.setTransferFocusOnEnter(true);
			{
				rgrKomitent = new PzRadioGroup<String>();
				rgrKomitent.addRadioGroupListener(new PzRadioGroupListener() {
					public void selectionChanged(PzRadioGroupEvent evt) {
						rgrKomitentselectionChanged(evt);
					}
				});
				rgrKomitent.setValues(new String[] { sviKomitenti,
						konkretanKomitent });
				// Index 0 ("Svi komitenti") matches sfrKomitenta starting disabled, so by default
				// no partner filter is applied.
				rgrKomitent.setSelectedIndex(0);
				rgrKomitent.setOpaque(false);
				pnlPretraga.add(
						rgrKomitent,
						new GridBagConstraints(6, 0, 2, 1, 0.0, 0.0,
								GridBagConstraints.WEST,
								GridBagConstraints.BOTH, new Insets(0, 0,
										5, 5), 0, 0));
			}
			{
				jLabel4 = new JLabel();
				pnlPretraga
						.add(jLabel4,
								new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.EAST,
										GridBagConstraints.NONE, new Insets(0,
												0, 5, 5), 0, 0));
				jLabel4.setText("Početni datum:");
			}
			{
				datumOD = new PzDateField();
				// The search applies the date range only while both date fields are enabled.
				this.fieldGroup.add(datumOD);
				pnlPretraga.add(datumOD, new GridBagConstraints(1, 1, 1, 1, 0.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 5), 0, 0));
				
				// Default range runs from the first day of the current year to today; the
				// "trazidatum" command restores the same range.
				datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
				datumOD.setEnabled(true);
			}
			{
				jLabel2 = new JLabel();
				pnlPretraga
						.add(jLabel2,
								new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.EAST,
										GridBagConstraints.NONE, new Insets(0,
												0, 5, 5), 0, 0));
				jLabel2.setText("Dokument:");
			}
			{
				oznDokument = new PzTextField();
				// Each key release re-evaluates which filter fields stay enabled, based on whether
				// this field is now empty.
				oznDokument.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent arg0) {
						keyReleasedAction(arg0);
					}
				});
				this.fieldGroup.add(oznDokument);
				pnlPretraga
						.add(oznDokument, new GridBagConstraints(3, 1, 2, 1,
								0.0, 0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0,
										5, 5), 0, 0));
			}
			{
				jLabel1 = new JLabel();
				pnlPretraga
						.add(jLabel1,
								new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.EAST,
										GridBagConstraints.NONE, new Insets(0,
												0, 5, 5), 0, 0));
				jLabel1.setText("Komitent:");
			}
			{
				sfrKomitenta = new PzNumericOnlyTextField();
				// Starts disabled to match "Svi komitenti"; the search reads isEnabled() rather
				// than the text to decide whether to filter by partner.
				sfrKomitenta.setEnabled(false);
				this.fieldGroup.add(sfrKomitenta);
				pnlPretraga
						.add(sfrKomitenta,
								new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.BOTH,
										new Insets(0, 0, 5, 5), 0, 0));
				// Makes the field a foreign-key lookup on Komitent through PzDialogKomintenti;
				// setEntity writes the chosen partner's code and name back.
				sfrKomitenta.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
			}
			{
				jLabel5 = new JLabel();
				pnlPretraga
						.add(jLabel5,
								new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
										GridBagConstraints.EAST,
										GridBagConstraints.NONE, new Insets(0,
												0, 5, 5), 0, 0));
				jLabel5.setText("Krajnji datum:");
			}
			{
				datumDO = new PzDateField();
				this.fieldGroup.add(datumDO);
				pnlPretraga.add(datumDO, new GridBagConstraints(1, 2, 1, 1, 0.0,
						0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 5, 5), 0, 0));
				
				datumDO.setVal(PzDateUtility.getCurrentDate());
				datumDO.setEnabled(true);
			}
			{
				jLabel3 = new JLabel();
				pnlPretraga
						.add(jLabel3,
								new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
										GridBagConstraints.EAST,
										GridBagConstraints.NONE, new Insets(0,
												0, 5, 5), 0, 0));
				jLabel3.setText("Kalkulacija:");
			}
			{
				brKalk = new PzNumericOnlyTextField();
				brKalk.addKeyListener(new KeyAdapter() {
					@Override
					public void keyReleased(KeyEvent arg0) {
						keyReleasedAction(arg0);
					}
				});
				this.fieldGroup.add(brKalk);
				pnlPretraga
						.add(brKalk, new GridBagConstraints(3, 2, 2, 1, 0.0,
								0.0, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0,
										5, 5), 0, 0));
			}
			{
				nazKomitenta = new PzTextField();
				nazKomitenta.setOpaque(false);
				pnlPretraga
						.add(nazKomitenta,
								new GridBagConstraints(6, 2, 2, 1, 0.0, 0.0,
										GridBagConstraints.CENTER,
										GridBagConstraints.BOTH,
										new Insets(0, 0, 5, 0), 0, 0));
				// Display only: shows the partner name that setEntity fills in, and is skipped by
				// editing and focus.
				nazKomitenta.setEditable(false);
				nazKomitenta.setFocusable(false);
			}

			jPanel1 = new JPanel();
			jPanel1.setOpaque(false);
			jPanel2.add(jPanel1, BorderLayout.CENTER);
			GridBagLayout jPanel1Layout = new GridBagLayout();
			jPanel1.setPreferredSize(new Dimension(925, 475));
			jPanel1Layout.rowWeights = new double[] { 1.0, 0.0 };
			jPanel1Layout.rowHeights = new int[] { 348, 127 };
			jPanel1Layout.columnWeights = new double[] { 0.1 };
			jPanel1Layout.columnWidths = new int[] { 7 };
			jPanel1.setLayout(jPanel1Layout);
			{
				scpKalkulacije = new JScrollPane();
				// gridy -1 is GridBagConstraints.RELATIVE, so the grid goes in the first free row,
				// the one weighted 1.0 that takes the spare height.
				jPanel1.add(
						scpKalkulacije,
						new GridBagConstraints(0, -1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(10,
										10, 10, 10), 0, 0));
				scpKalkulacije.setBackground(new java.awt.Color(211, 242, 210));
				{
					table = new PzScrollableTable();
					scpKalkulacije.setViewportView(table);
				}
			}
			{
				pnlSumarneVrednosti = new PzPanel();
				pnlSumarneVrednosti.setOpaque(false);
				GridBagLayout pnlSumarneVrednostiLayout = new GridBagLayout();
				jPanel1.add(
						pnlSumarneVrednosti,
						new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 0,
										0, 0), 0, 0));
				pnlSumarneVrednostiLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0 };
				pnlSumarneVrednostiLayout.rowHeights = new int[] { 7, 7, 7, 0 };
				pnlSumarneVrednostiLayout.columnWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.1 };
				pnlSumarneVrednostiLayout.columnWidths = new int[] { 149, 170, 149, 157, 115 };
				pnlSumarneVrednosti.setLayout(pnlSumarneVrednostiLayout);
				{
					// The number between the dollar signs lines up with a 0-based column of the
					// select list in createQuery: 6 is k.iznos, 8 k.razlUCeni, 9 the
					// calculated-VAT column, 10 k.prodVrednost, 11 the tax sum, 12 external and 13
					// internal costs.
					vrednostFaktura = this.table.createExpresionField("$6$");
					vrednostFaktura.setBackground(new Color(220, 220, 220));
					vrednostFaktura.setColumns(12);
					pnlSumarneVrednosti.add(vrednostFaktura, 
							new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 5, 5), 0, 0));
					vrednostFaktura.setEditable(false);;
					vrednostFaktura.setFocusable(false);
					vrednostFaktura.setForeground(new Color(0, 0, 160));
				}
				{
					interniTroskovi = this.table.createExpresionField("$13$");
					interniTroskovi.setBackground(new Color(220, 220, 220));
					interniTroskovi.setColumns(12);
					pnlSumarneVrednosti.add(interniTroskovi, 
							new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 5, 5), 0, 0));
					interniTroskovi.setEditable(false);;
					interniTroskovi.setFocusable(false);
					interniTroskovi.setForeground(new Color(0, 0, 160));
				}
				{
					// Like vrednostFaktura, this value is later overwritten in the search by the
					// JPQL sum over delivery notes and transfer notes.
					vrednostOtpremnica = this.table.createExpresionField("$8$");
					vrednostOtpremnica.setBackground(new Color(220, 220, 220));
					vrednostOtpremnica.setColumns(12);
					pnlSumarneVrednosti.add(vrednostOtpremnica,
							new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 5, 5), 0, 0));
					vrednostOtpremnica.setEditable(false);;
					vrednostOtpremnica.setFocusable(false);
					vrednostOtpremnica.setForeground(new Color(0, 0, 160));
				}
				{
					jLabel7 = new JLabel();
					pnlSumarneVrednosti.add(jLabel7,
							new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 5, 10), 0, 0));
					jLabel7.setText("Vrednost faktura");
				}
				{
					razlikaUCeni = this.table.createExpresionField("$8$");
					razlikaUCeni.setBackground(new Color(220, 220, 220));
					razlikaUCeni.setColumns(12);
					pnlSumarneVrednosti.add(razlikaUCeni,
							new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 5, 5), 0, 0));
					razlikaUCeni.setEditable(false);;
					razlikaUCeni.setFocusable(false);
					razlikaUCeni.setForeground(new Color(0, 0, 160));
				}
				{
					// Column 11 is the tax subquery; for unit type "E" it counts only VAT rows
					// with tip 'U'.
					vrednostPDV = this.table.createExpresionField("$11$");
					vrednostPDV.setBackground(new Color(220, 220, 220));
					vrednostPDV.setColumns(12);
					pnlSumarneVrednosti.add(vrednostPDV,
							new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 5, 5), 0, 0));
					vrednostPDV.setEditable(false);;
					vrednostPDV.setFocusable(false);
					vrednostPDV.setForeground(new Color(0, 0, 160));
				}
				{
					jLabel11 = new JLabel();
					pnlSumarneVrednosti.add(jLabel11,
							new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 5, 10), 0, 0));
					jLabel11.setText("Interni troškovi");
				}
				{
					jLabel8 = new JLabel();
					pnlSumarneVrednosti.add(jLabel8,
							new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 5, 10), 0, 0));
					jLabel8.setText("Vrednost otpremnica");
				}
				{
					// For unit type "V" column 9 is the literal 0, so this total reads zero there.
					ukalkPdv = this.table.createExpresionField("$9$");
					ukalkPdv.setBackground(new Color(220, 220, 220));
					ukalkPdv.setColumns(12);
					pnlSumarneVrednosti.add(ukalkPdv,
							new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 5, 5), 0, 0));
					ukalkPdv.setEditable(false);;
					ukalkPdv.setFocusable(false);
					ukalkPdv.setForeground(new Color(0, 0, 160));
				}
				{
					eksterniTroskovi = this.table.createExpresionField("$12$");
					eksterniTroskovi.setBackground(new Color(220, 220, 220));
					eksterniTroskovi.setColumns(12);
					pnlSumarneVrednosti.add(eksterniTroskovi,
							new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 0, 5), 0, 0));
					eksterniTroskovi.setEditable(false);;
					eksterniTroskovi.setFocusable(false);
					eksterniTroskovi.setForeground(new Color(0, 0, 160));
				}
				{
					jLabel12 = new JLabel();
					pnlSumarneVrednosti.add(jLabel12,
							new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 5, 10), 0, 0));
					jLabel12.setText("Razlika u ceni");
				}
				{
					jLabel9 = new JLabel();
					pnlSumarneVrednosti.add(jLabel9,
							new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 5, 10), 0, 0));
					jLabel9.setText("Vrednost PDV-a");
				}
				{
					prodVrednost = this.table.createExpresionField("$10$");
					prodVrednost.setBackground(new Color(220, 220, 220));
					prodVrednost.setColumns(12);
					pnlSumarneVrednosti.add(prodVrednost,
							new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, 
									GridBagConstraints.CENTER,
									GridBagConstraints.VERTICAL,
									new Insets(0, 0, 0, 5), 0, 0));
				}
				{
					jLabel13 = new JLabel();
					pnlSumarneVrednosti.add(jLabel13,
							new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 5, 10), 0, 0));
					jLabel13.setText("Ukalkulisani PDV");
				}
				{
					jLabel10 = new JLabel();
					pnlSumarneVrednosti.add(jLabel10,
							new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 0, 10), 0, 0));
					jLabel10.setText("Eksterni troškovi");
				}
				{
					jLabel14 = new JLabel();
					pnlSumarneVrednosti.add(jLabel14,
							new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, 
									GridBagConstraints.EAST,
									GridBagConstraints.NONE, 
									new Insets(0, 0, 0, 10), 0, 0));
					jLabel14.setText("Prodajna vrednost");
				}
				
				// Made read-only here, after the labels, whereas the other total fields are made
				// read-only in their own blocks.
				this.prodVrednost.setEditable(false);;
				this.prodVrednost.setFocusable(false);
				this.prodVrednost.setForeground(new Color(0, 0, 160));
			}

			toolbar = new JToolBar();
			pnlContent.add(toolbar, BorderLayout.NORTH);
			FlowLayout toolbarLayout = new FlowLayout();
			toolbar.setLayout(toolbarLayout);
			toolbarLayout.setAlignment(FlowLayout.LEFT);
			toolbarLayout.setHgap(10);
			toolbar.setFloatable(false);
			toolbar.setOpaque(false);
			{
				icnSlika = new PzToolBarIcon();
				toolbar.add(icnSlika);
				icnSlika.setText("Slika|dokumenta|(F2)");
				icnSlika.setIcon(new ImageIcon(PzDialogKalkArhiva.class.getResource(
						"/rs/evvinor/nabavka/resource/img/presentation_chart.png")));
				// The action command is what actionPerformed dispatches on; the listener is the
				// dialog itself.
				icnSlika.setActionCommand("slika");
				icnSlika.addActionListener(this);
				icnSlika.setShortcut("F2");
			}

			{
				icnPripremaZaStampu = new PzToolBarIcon();
				toolbar.add(icnPripremaZaStampu);
				icnPripremaZaStampu.setText("Priprema|za štampu|(Alt+S)");
				icnPripremaZaStampu.addActionListener(this);
				icnPripremaZaStampu.setShortcut("alt+s");
				icnPripremaZaStampu.setActionCommand("priprema_za_stampu");
				icnPripremaZaStampu.setIcon(new ImageIcon(PzDialogKalkArhiva.class
						.getResource(
								"/rs/evvinor/nabavka/resource/img/printer_view.png")));
			}
			{
				icnUpit = new PzToolBarIcon();
				toolbar.add(icnUpit);
				icnUpit.setText("Upit u NZK|(F5)");
				icnUpit.setPreferredSize(new java.awt.Dimension(82, 90));
				// ClassLoader.getResource takes the path without a leading slash, while
				// Class.getResource above needs one to resolve from the classpath root.
				icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/nzk.png")));
				icnUpit.setShortcut("f5");
				icnUpit.setActionCommand("nzk");
				icnUpit.addActionListener(this);
			}
			{
				JSeparator sep = new JSeparator();
				toolbar.add(sep);
				sep.setOrientation(JSeparator.VERTICAL);
				sep.setPreferredSize(new java.awt.Dimension(2, 75));
			}
			{
				icnStorniraj = new PzToolBarIcon();
				toolbar.add(icnStorniraj);
				icnStorniraj.setText("Storniranje|dokumenta|(F10)");
				icnStorniraj.setIcon(new ImageIcon(PzDialogKalkArhiva.class.getResource(
						"/rs/evvinor/nabavka/resource/img/document_edit.png")));
				icnStorniraj.setActionCommand("storniraj");
				icnStorniraj.addActionListener(this);
				icnStorniraj.setShortcut("f10");
			}

			{
				pzButtonPanel1 = new PzRadioGroup<PzChoice>();
				// The second PzChoice argument is the operator stored in op.
				PzChoice<String> all = new PzChoice<String>(kalkulacije, "=");
				PzChoice<String> storno = new PzChoice<String>(stornoKalkulacije, "<>");
				this.pzButtonPanel1.setValues(new PzChoice[]{all, storno});
				this.pzButtonPanel1.setSelectedIndex(0);
				this.pzButtonPanel1.setOpaque(false);
				this.pnlPretraga.add(pzButtonPanel1, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
			}
			{
				// The "trazi" command runs the search; it is the only action that sets em and
				// fills the grid.
				btnTrazi = new PzButton();
				GridBagConstraints gbc_btnTrazi = new GridBagConstraints();
				gbc_btnTrazi.fill = GridBagConstraints.HORIZONTAL;
				gbc_btnTrazi.insets = new Insets(0, 0, 0, 5);
				gbc_btnTrazi.gridx = 1;
				gbc_btnTrazi.gridy = 3;
				pnlPretraga.add(btnTrazi, gbc_btnTrazi);
				btnTrazi.setText("Traži");
				btnTrazi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
				btnTrazi.addActionListener(this);
				btnTrazi.setActionCommand("trazi");
			}
			
			pnlPretraga.setFocusTraversalPolicyProvider(true);
			// Explicit tab order for the search panel, running from the storno choice through the
			// dates, document and number fields, partner controls and search button.
			pnlPretraga.setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[] {
				pzButtonPanel1, datumOD, datumDO, oznDokument, brKalk, rgrKomitent, sfrKomitenta,
				btnTrazi, jLabel4, jLabel2, jLabel1,
				jLabel5, jLabel3, 
				nazKomitenta,
				rbtnStorno}));

			statusBar = new PzStatusBar();
			pnlContent.add(statusBar, BorderLayout.SOUTH);
			{
				jLabel6 = new JLabel();
				statusBar.add(jLabel6);
				jLabel6.setText("Broj dokumenata");
			}
			{
				// Shows the row count after each search; "priprema_za_stampu" parses this text to
				// decide whether there is anything to print.
				brDok = new JLabel();
				statusBar.add(brDok);
				brDok.setFocusable(false);
				brDok.setOpaque(false);
			}
			// pack computes preferred sizes, then the fixed 1024x768 size and minimum override the
			// packed size.
			this.pack();
			this.setSize(1024, 768);
			this.setMinimumSize(new Dimension(1024, 768));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// op and the base query are rebuilt on every action, before dispatch, and createQuery
		// needs rj; getIznosOtpremnica and getIznosFaktura read op, so this assignment must come
		// first.
		this.op = (String) this.pzButtonPanel1.getSelectedValue().getValue();
		String upit = this.createQuery();

		// The radio-button sources only toggle the cancel icon and return before the cast to
		// PzButton below.
		if (event.getSource() == this.rbtnKalkulacija) {
			this.icnStorniraj.setEnabled(true);
			return;
		} else if (event.getSource() == this.rbtnStorno) {
			this.icnStorniraj.setEnabled(false);
			return;
		}

		// Every other source is cast to PzButton; the toolbar icons and btnTrazi all register this
		// dialog as their listener.
		PzButton button = (PzButton) event.getSource();
		String actionCommand = button.getActionCommand();

		// The "trazi..." commands narrow the filters by passing one field or group to
		// fieldGroup.enable; the last three also clear the shown partner name.
		if (actionCommand.equalsIgnoreCase("trazikomitenta")) {
			this.fieldGroup.enable(this.sfrKomitenta);
			return;
		}
		if (actionCommand.equalsIgnoreCase("trazidokument")) {
			this.nazKomitenta.setText("");
			this.fieldGroup.enable(this.oznDokument);
			return;
		}
		if (actionCommand.equalsIgnoreCase("trazikalkulaciju")) {
			this.nazKomitenta.setText("");
			this.fieldGroup.enable(this.brKalk);
			return;
		}
		if (actionCommand.equalsIgnoreCase("trazidatum")) {
			this.nazKomitenta.setText("");
			Vector<Component> dates = new Vector<Component>();
			dates.add(this.datumOD);
			dates.add(this.datumDO);
			this.fieldGroup.enable(dates);
			
			this.datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
			this.datumDO.setVal(PzDateUtility.getCurrentDate());
			
			return;
		}
		// Builds three queries from the same filters: the native grid query with positional
		// parameters, and two JPQL sums with named parameters.
		if (actionCommand.equals("trazi")) {
			this.em = PzEntityManager.getEm();
			String otpremnica = this.getIznosOtpremnica();
			String faktura = this.getIznosFaktura();
			Query q = null;
			// oznaka dokumenta je slobodan tekst, zato se prosledjuje kao parametar upita
			String dokument = null;
			String rBroj = null;
			String komitent = null;

			// Calculation number takes precedence: when brKalk has text, oznDokument is ignored
			// even if it is filled.
			if (!brKalk.getText().equals("")) {
				rBroj = brKalk.getVal();
				upit += " and k.rBroj=?2";
				otpremnica += " and k.rBroj=:rBroj";
				faktura += " and k.rBroj=:rBroj";
			} else if (!oznDokument.getText().equals("")) {
				dokument = oznDokument.getVal();
				upit += " and k.oznDokumenta=?1";
				otpremnica += " and k.oznDokumenta=:oznDokumenta";
				faktura += " and k.oznDokumenta=:oznDokumenta";
			}
			// The partner filter depends on the field being enabled, so an empty but enabled field
			// still adds k.sfrKomitent=?3 with its current value.
			if (this.sfrKomitenta.isEnabled()) {
				komitent = sfrKomitenta.getVal();
				upit += " and k.sfrKomitent=?3";
				otpremnica += " and k.komitent.sfrKomitent=:sfrKomitenta";
				faktura += " and k.komitent.sfrKomitent=:sfrKomitenta";
			}
			if (datumOD.isEnabled() && datumDO.isEnabled()) {
				// The placeholders are inside quotes, so replaceAll turns ':datumOD' into a quoted
				// date literal built from the field's toString(); the JPQL sums append the same
				// literals directly.
				upit += " AND k.datum>=':datumOD' AND k.datum<=':datumDO'";
				upit = upit.replaceAll(":datumOD", datumOD.getVal().toString());
				upit = upit.replaceAll(":datumDO", datumDO.getVal().toString());
				otpremnica += " AND k.datum>='" + datumOD.getVal().toString()
						+ "' AND k.datum<='" + datumDO.getVal().toString() + "'";
				faktura += " AND k.datum>='" + datumOD.getVal().toString()
						+ "' AND k.datum<='" + datumDO.getVal().toString() + "'";
			}

			// Ordering by number matters because the first row is selected after loading.
			upit += " ORDER BY k.rBroj";
			q = em.createNativeQuery(upit);
			if (dokument != null) {
				q.setParameter(1, dokument);
			}
			if (rBroj != null) {
				q.setParameter(2, rBroj);
			}
			if (komitent != null) {
				q.setParameter(3, komitent);
			}
			
			// With this hint getSingleResult returns an EclipseLink ScrollableCursor instead of a
			// single row, and the grid reads from that cursor.
			q.setHint("eclipselink.cursor.scrollable", "True");
			// The previous cursor is closed before being replaced so its result set is not left
			// open.
			if (cursor != null) {
				cursor.close();
			}
			cursor = (ScrollableCursor) q.getSingleResult();
			// Column names come from k, which shouldBeShown creates; calculateFields then fills
			// the expression-based total fields.
			table.read(cursor, this.k.getKalkColumnNames());
			table.calculateFields();
			// Column 0 is iddok, hidden from view but still read from the model by
			// getSelectedEntity.
			if (table.convertColumnIndexToView(0) != -1) {
				table.getColumnExt(0).setVisible(false);
			}
			scpKalkulacije.setViewportView(table);

			// Selects the first row and moves focus to the grid so Enter can act on it at once.
			if (cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
			}
			if (table.getRowCount() > 0)
				table.setRowSelectionInterval(0, 0);

			// This count is what the print action checks later.
			this.brDok.setText(String.valueOf(table.getRowCount()));
			Query otp = em.createQuery(otpremnica);
			if (dokument != null) {
				otp.setParameter("oznDokumenta", dokument);
			}
			if (rBroj != null) {
				// rBroj is bound as an Integer for the JPQL queries but as the raw string in the
				// native query.
				otp.setParameter("rBroj", Integer.valueOf(rBroj));
			}
			if (komitent != null) {
				otp.setParameter("sfrKomitenta", komitent);
			}
			// SUM returns a single BigDecimal; it is written into vrednostOtpremnica, overriding
			// the expression field's own value.
			BigDecimal vredOtpremnica = (BigDecimal) otp.getSingleResult();
			Query fak = em.createQuery(faktura);
			if (dokument != null) {
				fak.setParameter("oznDokumenta", dokument);
			}
			if (rBroj != null) {
				fak.setParameter("rBroj", Integer.valueOf(rBroj));
			}
			if (komitent != null) {
				fak.setParameter("sfrKomitenta", komitent);
			}
			BigDecimal vredFaktura = (BigDecimal) fak.getSingleResult();
			vrednostOtpremnica.setVal(vredOtpremnica);
			vrednostFaktura.setVal(vredFaktura);

			return;
		}
		// Needs a selected row; the selection is reloaded as a Kalkulacija and handed to the
		// report manager.
		if (actionCommand.equals("slika")) {
			if (table == null || table.getSelectedRow() == -1)
				return;
			PzReportManager.createAndShowReport(this, (Kalkulacija)getSelectedEntity());
			return;
		}

		if (actionCommand.equalsIgnoreCase("priprema_za_stampu")) {
			int brojDok = 0;
			try {
				// Before the first search the label is empty, so parseInt throws and the exception
				// is ignored; with 0 rows nothing is printed either.
				brojDok = Integer.parseInt(brDok.getText());
				if (brojDok >= 1) {
					this.showReport();
				}
			} catch (NumberFormatException e) {
			}
			return;
		}
		
		// Looks up the generic service registered as "NZK_SERVICE" and passes it the selected
		// document and this dialog as parent; failures go to the MySQL exception handler.
		if (actionCommand.equals("nzk")) {
			try {
				if (table.getRowCount() == 0) { return; }
				PzGenericService gs = PzApplication.getApplication().getGenericServiceRegistry().getService("NZK_SERVICE");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("NZK_DOKUMENT", getSelectedEntity());
				params.put("NZK_PARENT_DIALOG", this);
				gs.run(params);
			} catch (Exception e1) {
				PzMysqlExceptionHandler.handle(this, e1);
			}
			return;
		}

		// Guard: needs a selected row, which also means a search has set em.
		if (actionCommand.equals("storniraj")) {
			if (this.table == null
					|| this.table.getSelectedRow() == -1)
				return;
			Kalkulacija selectedEntity = (Kalkulacija) getSelectedEntity();
			// A row whose storno flag is 1 is itself a cancellation and cannot be cancelled again.
			if (selectedEntity.getStorno() == 1) {
				JOptionPane
						.showMessageDialog(
								this,
								"Storno dokument! Storniranje nije moguće!",
								"Informacija",
								JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (selectedEntity.getPodTip().equalsIgnoreCase(
					TipDokumentConfig.get().OTPREMNICA)) {
				// For delivery notes, what is left is iznos minus stornoIznos minus
				// ukupnoFakturisano; for example 1000-200-800=0 is refused, while 1000-200-500=300
				// may still be cancelled.
				if (selectedEntity.getIznos()
						.subtract(selectedEntity.getStornoIznos())
						.subtract(selectedEntity.getUkupnoFakturisano())
						.compareTo(new BigDecimal(0)) == 0) {
					PzSwingUtility
							.showErrorMessage(
									this,
									"Otpremnica je u potpunosti fakturisana. Nije moguća izrada "
											+ "storno dokumenta.");
					return;
				}
			}
			// StornoKalkulacije gets the document from the session under "kalkulacija";
			// getSelectedEntity runs a second query here to load it again.
			this.getSession().putParameter("kalkulacija",
					getSelectedEntity());
			this.showDialog(StornoKalkulacije.class);
			return;
		}

	}

	/**
	 * The Boolean constructor builds no GUI, which keeps this instance empty.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogKalkArhiva(Boolean.FALSE);
	}

	/**
	 * Returns false and builds nothing when no work unit is chosen; otherwise builds the GUI, then
	 * sets the template k and a title that names the unit.
	 */
	public boolean shouldBeShown() {
		boolean result = false;
		// Only units of type 'V' or 'E' are offered, which matches the two branches in
		// createQuery.
		this.rj = PzDialogRJ.getRJ(this, new Character[]{"V".charAt(0), "E".charAt(0)});
		if (this.rj != null) {
			result = true;
			this.initGUI();
			try {
				this.k = new Kalkulacija();
				k.setArhiviran((short) 1);
				this.setTitle("Kalkulacije iz arhive za radnu jedinicu "
						+ this.rj.getPunNaziv());
				this.setPreferredSize(new Dimension(1024, 768));
				this.setPreferredSize(new Dimension(1024, 768));
				this.pnlContent.setPaintGradient(true);
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		}
		return result;
	}
	
	/**
	 * Empty constructor: no GUI and no parent, used only by getGUIBuilderInstance.
	 */
	public PzDialogKalkArhiva(Boolean b) {
		
	}

	public void focusTable() {
		this.table.requestFocusInWindow();
	}

	/**
	 * Assumes entity is a Komitent and component a PzFieldImpl; stores the partner code in the
	 * field and the partner name in nazKomitenta.
	 */
	public void setEntity(PzEntity entity, Component component) {
		((PzFieldImpl) component).setVal(((Komitent) entity).getSfrKomitent());
		this.nazKomitenta.setText(((Komitent) entity).getNaziv());
	}

	/**
	 * Reads iddok from hidden model column 0 of the selected row, converting the view index so
	 * sorting does not pick the wrong row, then loads that Kalkulacija by idDok through em.
	 */
	private PzEntity getSelectedEntity() {
		Integer idDok = (Integer) this.table.getModel().getValueAt(
				this.table.convertRowIndexToModel(this.table.getSelectedRow()),
				0);
		return (Kalkulacija) this.em.createQuery(
				"SELECT k from Kalkulacija k where k.idDok=:ozn").setParameter(
				"ozn", idDok).getSingleResult();
	}

	/**
	 * Sum of iznos over archived delivery-note and transfer-note calculations of the current unit;
	 * op picks normal or cancelled ones, and the search appends further filters with AND.
	 */
	private String getIznosOtpremnica() {
		String upit = "SELECT SUM(k.iznos) FROM Kalkulacija k " + "WHERE k.tip='"
				+ TipDokumentConfig.get().KALKULACIJA
				+ "' AND (k.podTip='"
				+ TipDokumentConfig.get().PODTIP_KALKULACIJA_OTPREMNICA
				+ "' " + "OR k.podTip='"
				+ TipDokumentConfig.get().PODTIP_KALKULACIJA_PRENOSNICA
				+ "') " + "and k.arhiviran = 1 and k.storno"
				+ this.op
				+ "0 and k.radnajedinica.id.oznRj = '"
				+ this.rj.getId().getOznRj()
				+ "' and k.radnajedinica.id.oznOgranak='"
				+ this.rj.getId().getOznOgranak() + "'";
		return upit;
	}

	/**
	 * Same as getIznosOtpremnica, but summing only the invoice subtype.
	 */
	private String getIznosFaktura() {
		String upit = "SELECT SUM(k.iznos) FROM Kalkulacija k " + "WHERE k.tip='"
				+ TipDokumentConfig.get().KALKULACIJA
				+ "' AND k.podTip='"
				+ TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA
				+ "' " + "and k.arhiviran = 1 and k.storno"
				+ this.op
				+ "0 and k.radnajedinica.id.oznRj = '"
				+ this.rj.getId().getOznRj()
				+ "' and k.radnajedinica.id.oznOgranak='"
				+ this.rj.getId().getOznOgranak() + "'";
		return upit;
	}

	/**
	 * Chooses the select list by unit type: for "V" column 9 is the constant 0 and the tax column
	 * sums all taxes; for "E" column 9 sums VAT rows with tip 'UK' and column 11 sums VAT rows
	 * with tip 'U'.
	 */
	private String createQuery() {
		String upitNative = null;
		// For any other unit type upitNative stays null and the replaceAll below throws;
		// shouldBeShown only offers 'V' and 'E'.
		if (this.rj.getgTip().equalsIgnoreCase("V")) {
			upitNative = "SELECT k.iddok, k.rBroj, k.datum, k.datFakture, k.sfrKomitent, k.oznDokumenta, "
					+ "k.iznos, k.podTip, k.razlUCeni, 0, k.prodVrednost, "
					+ "(SELECT SUM(tk.iznos) FROM Taksakalkulacija tk WHERE tk.iddok = k.iddok), "
					+ "(SELECT SUM(tr.iznos) FROM Kalkulacija tr WHERE tr.tip = 'TROSAK' AND tr.podTip='EKSTERNI' AND tr.idkalkulacija=k.iddok), "
					+ "(SELECT SUM(tr.iznos) FROM Kalkulacija tr WHERE tr.podTip='INTERNI' AND tr.idkalkulacija=k.iddok), "
					+ "k.usernamekraj "
					+ "FROM Kalkulacija k WHERE k.storno"
					+ this.op
					+ "0 AND k.arhiviran=1 AND k.oznRJ='rj' AND k.oznOgranak='ogranak' "
					+ "AND k.tip='" + TipDokumentConfig.get().KALKULACIJA + "'";
		} else if (this.rj.getgTip().equalsIgnoreCase("E")) {
			// The "E" query filters only on oznRJ, not on oznOgranak.
			upitNative = "SELECT k.iddok, k.rBroj, k.datum, k.datFakture, k.sfrKomitent, k.oznDokumenta, "
					+ "k.iznos, k.podTip, k.razlUCeni, "
					+ "(SELECT SUM(akt.iznos) FROM Taksakalkulacija akt WHERE akt.vrsta='PDV' AND akt.iddok=k.iddok AND akt.tip='UK'),"
					+ "k.prodVrednost, "
					+ "(SELECT SUM(tk.iznos) FROM Taksakalkulacija tk "
					+ "WHERE tk.iddok = k.iddok AND tk.vrsta='PDV' AND tk.tip='U'), "
					+ "(SELECT SUM(tr.iznos) FROM Kalkulacija tr "
					+ "WHERE tr.tip='TROSAK' AND tr.podTip='EKSTERNI' AND tr.idkalkulacija=k.iddok), "
					+ "(SELECT SUM(tr.iznos) FROM Kalkulacija tr "
					+ "WHERE tr.tip='TROSAK' AND tr.podTip='INTERNI' AND tr.idkalkulacija=k.iddok), "
					+ "k.usernamekraj "
					+ "FROM Kalkulacija k WHERE k.storno"
					+ this.op
					+ "0 AND k.arhiviran=1 AND k.oznRJ='rj' "
					+ "AND k.tip='"
					+ TipDokumentConfig.get().KALKULACIJA
					+ "'";
		}

		// The quoted placeholders 'rj' and 'ogranak' are swapped for the unit's codes; replaceAll
		// matches case-sensitively, so upper-case oznRJ in the column names is left alone.
		upitNative = upitNative.replaceAll("rj",
				this.rj.getId().getOznRj()).replaceAll("ogranak", this.rj.getId().getOznOgranak());
		return upitNative;
	}

	/**
	 * Closes the cursor, and the entity manager if it is still open, only when both exist, that is
	 * after at least one search.
	 */
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		if (this.cursor != null && this.em != null) {
			this.cursor.close();
			if (this.em.isOpen()) {
				this.em.close();
			}
		}
		super.thisWindowClosing(evt);
	}

	/**
	 * Prints the grid's current rows with the company and work unit as extra data, plus the date
	 * range and today's date as parameters.
	 */
	public void showReport() {
		
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.add(PzFirma.getFirma());
			data.add(this.rj);
			
			PzTableDataSource ds = new PzTableDataSource(this.table, data);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("datumOd", this.datumOD.getVal());
			params.put("datumDo", this.datumDO.getVal());
			params.put("datum", new Date(new java.util.Date().getTime()));
			
			String title = null;
			String fname = null;
				title = "PREGLED URAĐENIH KALKULACIJA";
				// Report file chosen from the unit's type and bookkeeping method; for a "V" unit
				// that is neither PRODAJNA nor PRNC, fname stays null and is passed on as null.
				if(this.rj.getTip().equals("V")){
					if(this.rj.getNacinVodjenja().equals("PRODAJNA")){
						fname = "rs/evvinor/reports/compiled/kalkulacija.v.stampa.jasper";
					}
					else{
						if(this.rj.getNacinVodjenja().equals("PRNC")){
							fname = "rs/evvinor/reports/compiled/kalkulacija.v.prnc.stampa.jasper";
						}
					}
				}
				else{
					fname = "rs/evvinor/reports/compiled/kalkulacija.m.stampa.jasper";
				}
			
			params.put("title", title);
			
			try {
				PzReportManager.createAndShowReport(this, ds, fname, params, title);
			} catch (Exception e) {
				PzMysqlExceptionHandler.handle(this, e);
			}
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		
	}
	
	/**
	 * Reacts only to SELECTED events; sfrKomitenta can still be null here because the group's
	 * initial selection is set before that field is built.
	 */
	protected void rgrKomitentselectionChanged(PzRadioGroupEvent evt) {
		if(evt.getStateChange() == ItemEvent.SELECTED) {
			if(evt.getValue().equals(sviKomitenti)) {
				if(this.sfrKomitenta != null) {
					this.sfrKomitenta.setEnabled(false);
				}
			} else {
				this.sfrKomitenta.setEnabled(true);
			}
		}				
	}	
	
	/**
	 * When the typed field becomes empty, every filter is enabled again and the partner field goes
	 * back to the state the radio group dictates; otherwise the typed field is passed to
	 * fieldGroup.enable.
	 */
	protected void keyReleasedAction(KeyEvent evt) {
		if (((JTextField) evt.getSource()).getText().equals("")) {
			this.fieldGroup.enableAll();
			if (rgrKomitent.getSelectedValue().equals(sviKomitenti)) {
				this.sfrKomitenta.setEnabled(false);
			} else {
				this.sfrKomitenta.setEnabled(true);
			}
		} else {
			this.fieldGroup.enable((Component)evt.getSource());
		}
	}	
	
	/**
	 * Izlistava dijalog sa kalkulacijama iz arhive, bira se i vraca kalkulacija
	 * u roditeljski dijalog
	 * 
	 * @param parent
	 *            roditeljski dijalog iz koga je korisnik pozvao
	 * @return selektovana kalkulacija iz arhive ili null ukoliko
	 *         korisnik nije selektovao niti jednu kalkulaciju
	 */
	public static Kalkulacija getKalkulacijaIzArhive(final PzDialog parent) {
		// The parent constructor does not build the GUI; shouldBeShown does, after the user picks
		// a work unit.
		final PzDialogKalkArhiva dlg = new PzDialogKalkArhiva(parent);
		if (!dlg.shouldBeShown()) {
			return null;
		}
		// Enter on the grid loads the selected row into the static selected and closes the dialog;
		// closing any other way leaves selected null.
		dlg.table.setEnterAction(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent event) {
				selected = (Kalkulacija) dlg.getSelectedEntity();
				dlg.dispose();
			}
		});
		dlg.restoreSize();
		dlg.setModal(true);
		// setVisible blocks here because the dialog is modal, so selected is read only after the
		// dialog has closed.
		dlg.setVisible(true);
		
		// selected is static and shared, so it is cleared after reading; otherwise a later call
		// closed without a choice would return the earlier row.
		Kalkulacija res = selected;
		selected = null;
		return res;
	}	
	
}
