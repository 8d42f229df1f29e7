/*
 * Lists archived CARINA_PRIJEM documents for one work unit, which the user picks just before the
 * dialog opens, filtered by date range, storno state and an optional client code. The "trazi"
 * action builds a native SQL string, opens an EclipseLink scrollable cursor and loads it into the
 * table. A hidden iddok column lets the other actions reload the selected row as a CarinaDokument.
 * From there the user can show its image report, print the whole table, run the registered NZK
 * service, or build a storno copy and open StornoPrijemnice. The radio-group listeners keep op and
 * izbor in step with the choice, and the search reads them.
 */
package rs.evvinor.nabavka.gui.neocarinjenaRoba;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzGenericService;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzScrollableTableModel;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzCalculatedField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.util.PzDateUtility;

public class PrijemniceIzArhive extends PzDialog {

	private static final long serialVersionUID = -9120569199511467681L;
	/**
	 * These strings are both the radio labels and the values the listeners compare against, so a
	 * renamed label must stay identical in both places.
	 */
	private static final String SVE = "Sve";
	private static final String PRIJEMNICE = "Prijemnice";
	private static final String STORNO = "Storno";
	
	private static final String SVI = "Svi";
	private static final String KONKRETAN = "Konkretan komitent";
	
	private PzPanel mainPanel;
	
	private PzButton btnTrazi;
	private PzDateField dfKrajnjiDatum;
	private JLabel lblKrajnjiDatum;
	private PzDateField dfPocetniDatum;
	private JLabel lblUkupnoD;
	private PzCalculatedField dfUkupnoD;
	private JLabel lblPocetniDatum;

	private PzPanel panelPretraga;
	private JPanel panelPolja;

	private PzScrollableTable tabela;
	private JToolBar toolbar;
	private PzToolBarIcon	icnSlika; 
	private PzToolBarIcon	icnPriprema;
	private JScrollPane scpPrijemnice;
	private Radnajedinica rj;

	/**
	 * Stays -1 until the first search looks up the iddok column, and getSelectedEntity reads it to
	 * find a row's id.
	 */
	private int idDokColumnIndex = -1;
	private PzFieldIndikator indKomitent;
	private PzTextField	tfNaziv;
	private PzTextField	tfKomitent;
	private JLabel lblKomitent;
	
	private PzStatusBar statusBar;
	private final JLabel jlStatusBar = new JLabel();
	private final JLabel brDok = new JLabel();
	/**
	 * Holds the open result of the last search; it is closed before the next search replaces it
	 * and when the window closes.
	 */
	private ScrollableCursor cursor = null;
	
	private JTextField tfUkupnoV;
	private JLabel lblUkupnoV;
	private PzToolBarIcon icnStorniraj;
	private JSeparator jSeparator;
	private PzRadioGroup<String> panelIzbor;
	
	/**
	 * With op and izbor together the search builds "p.storno<op><izbor>": "<" and "2" take storno
	 * 0 and 1, "=" and "0" take only receipts, "=" and "1" take only stornos. Only the non-SVE
	 * query reads them.
	 */
	private String op = "<";
	private String izbor = "2";
	/**
	 * setEntity stores the picked client here and copies its code and name into the fields; the
	 * search itself reads the code from tfKomitent.
	 */
	private Komitent komitent;
	private PzRadioGroup<String> panelIzborK;
	private PzToolBarIcon icnUpit;
	
	public PrijemniceIzArhive(JFrame frame) {
		super(frame);
		initGUI();
	}

	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			getContentPane().setLayout(thisLayout);
			{
				mainPanel = new PzPanel();
				GridBagLayout mainPanelLayout = new GridBagLayout();
				getContentPane().add(mainPanel,BorderLayout.CENTER);
				{
					// Only rows 2 and 3 have weight, and the table spans rows 2 to 5, so extra
					// height goes to the table while the toolbar, search panel and totals keep
					// their size.
					mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.1, 0.0, 0.0, 0.0};
					mainPanelLayout.rowHeights = new int[] {111, 99, 82, 102, 75, 28, 62};
					mainPanelLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					mainPanelLayout.columnWidths = new int[] {7, 7, 7, 7};
					mainPanel.setLayout(mainPanelLayout);
				}
				
				scpPrijemnice = new JScrollPane();
				mainPanel.add(scpPrijemnice, new GridBagConstraints(0, 2, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
				{
					tabela = new PzScrollableTable();
					scpPrijemnice.setViewportView(tabela);
				}
				{
					panelPolja = new JPanel();
					GridBagLayout panelPoljaLayout = new GridBagLayout();
					mainPanel.add(panelPolja, new GridBagConstraints(0, 6, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						panelPoljaLayout.rowWeights = new double[] {0.0, 0.0};
						panelPoljaLayout.rowHeights = new int[] {25, 24};
						panelPoljaLayout.columnWeights = new double[] {0.0, 0.0, 0.1, 0.1, 0.1};
						panelPoljaLayout.columnWidths = new int[] {92, 130, 7, 7, 7};
						panelPolja.setLayout(panelPoljaLayout);
						panelPolja.setOpaque(false);
					}
					{
						lblUkupnoD = new JLabel();
						panelPolja.add(lblUkupnoD, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblUkupnoD.setText("Ukupno u dinarima:");
					}
					{
						lblUkupnoV = new JLabel();
						panelPolja.add(lblUkupnoV, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblUkupnoV.setText("Ukupno u valuti:");
					}
					{
						// The expression names column 7, which in getColumnNames is the
						// foreign-currency value column counted from zero.
						// tabela.calculateFields() recalculates it after each search.
						tfUkupnoV = tabela.createExpresionField("$7$");
						panelPolja.add(tfUkupnoV, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						tfUkupnoV.setFocusable(false);
					}
					{
						// Column 6 is the dinar value column. Storno rows come back negated, so a
						// receipt and its storno net to zero here.
						dfUkupnoD = tabela.createExpresionField("$6$");
						panelPolja.add(dfUkupnoD, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						dfUkupnoD.setFocusable(false);
					}
				}
				{
					panelPretraga = new PzPanel();
					GridBagLayout panelPretragaLayout = new GridBagLayout();
					mainPanel.add(panelPretraga,
							new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0,
									GridBagConstraints.CENTER,
									GridBagConstraints.BOTH,
									new Insets(0, 0, 0, 0), 0, 0));
					{
						panelPretragaLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
						panelPretragaLayout.rowHeights = new int[] {19, 25, 25};
						panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1, 0.1};
						panelPretragaLayout.columnWidths = new int[] {85, 110, 22, 63, 100, 90, 20, 7};
						panelPretraga.setLayout(panelPretragaLayout);
						panelPretraga.setBorder(BorderFactory.createTitledBorder("Pretraga"));
						panelPretraga.setOpaque(false);
					}
					{
						panelIzbor = new PzRadioGroup<String>(new String[] { SVE, PRIJEMNICE, STORNO });
						panelPretraga.add(panelIzbor, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(0, 10, 0, 0), 0, 0));
						panelIzbor.setSelectedValue(SVE);
						panelIzbor.setOpaque(false);
						// Storniranje is disabled while only storno documents are listed. The
						// storno action refuses a storno document anyway.
						panelIzbor.addRadioGroupListener(new PzRadioGroupListener() {
							public void selectionChanged(PzRadioGroupEvent evt) {
								if (evt.getStateChange() == ItemEvent.SELECTED) {
									if (evt.getValue().equals(PRIJEMNICE)) {
										icnStorniraj.setEnabled(true);
										op = "=";
										izbor = "0";
									}else if(evt.getValue().equals(STORNO)){
										icnStorniraj.setEnabled(false);
										op = "=";
										izbor = "1";
									}else{
										icnStorniraj.setEnabled(true);
										op = "<";
										izbor = "2";
									}
								}
							}
						});
					}
					{
						panelIzborK = new PzRadioGroup<String>(new String[] { SVI, KONKRETAN });
						panelPretraga.add(panelIzborK, new GridBagConstraints(3, 0, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						panelIzborK.setSelectedValue(SVI);
						panelIzborK.setOpaque(false);
						// Choosing SVI empties the client code. The search treats an empty code as
						// "no client filter", so clearing the text here is what removes the
						// filter.
						panelIzborK.addRadioGroupListener(new PzRadioGroupListener() {
							public void selectionChanged(PzRadioGroupEvent evt) {
								if (evt.getStateChange() == ItemEvent.SELECTED) {
									if (evt.getValue().equals(SVI)) {
										tfKomitent.setFocusable(false);
										tfKomitent.setEditable(false);
										tfKomitent.setText("");
										tfNaziv.setText("");
										indKomitent.setState(PzFieldIndikator.STATE_INVALID);
									}else if(evt.getValue().equals(KONKRETAN)){
										tfKomitent.setFocusable(true);
										tfKomitent.setEditable(true);
										tfKomitent.requestFocus();
									}
								}
							}
						});
					}
					{
						lblPocetniDatum = new JLabel();
						panelPretraga.add(lblPocetniDatum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 2, 0), 0, 0));
						lblPocetniDatum.setText("Početni datum");
					}
					{
						dfPocetniDatum = new PzDateField();
						panelPretraga.add(dfPocetniDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						// Only the start date gets a default, the first day of the current year.
						// The search reads both dates through getVal().toString().
						dfPocetniDatum.setVal(PzDateUtility.getFirstDayOfCurrentYear());
					}
					{
						lblKrajnjiDatum = new JLabel();
						panelPretraga.add(lblKrajnjiDatum, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
						lblKrajnjiDatum.setText("Krajnji datum");
					}
					{
						dfKrajnjiDatum = new PzDateField();
						panelPretraga.add(dfKrajnjiDatum, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					}
					{
						btnTrazi = new PzButton();
						panelPretraga.add(btnTrazi, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						btnTrazi.setText("Traži");
						btnTrazi.setActionCommand("trazi");
						btnTrazi.addActionListener(this);
					}
					{
						lblKomitent = new JLabel();
						panelPretraga.add(lblKomitent, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						lblKomitent.setName("lblKomitent");
					}
					{
						tfKomitent = new PzTextField();
						panelPretraga.add(tfKomitent, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
						// Binds the field to Komitent with PzDialogKomintenti as its picker.
						// setEntity below fills this field and tfNaziv when it receives a
						// Komitent.
						tfKomitent.setFKField(Komitent.class, PzDialogKomintenti.class, true,null);
						tfKomitent.setFocusable(false);
						tfKomitent.setEditable(false);
					}
					{
						tfNaziv = new PzTextField();
						panelPretraga.add(tfNaziv, new GridBagConstraints(5, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 2, 0), 0, 0));
						tfNaziv.setFocusable(false);
						tfNaziv.setEditable(false);
					}
					{
						indKomitent = new PzFieldIndikator();
						// Shares column 5 with tfNaziv, anchored west. tfNaziv's 25-pixel left
						// inset leaves room for the indicator beside it.
						panelPretraga.add(indKomitent, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
					}
				}
				{
					toolbar = new JToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					{
						FlowLayout toolbarLayout = new FlowLayout();
						toolbar.setLayout(toolbarLayout);
						toolbar.setPreferredSize(new java.awt.Dimension(662, 104));
						toolbarLayout.setAlignment(FlowLayout.LEFT);
						toolbarLayout.setHgap(10);
						toolbar.setOpaque(false);
					}
					{
						icnSlika = new PzToolBarIcon();
						toolbar.add(icnSlika);
						icnSlika.setText("Slika|dokumenta|(F2)");
						icnSlika.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/presentation_chart.png")));
						icnSlika.setActionCommand("slika");
						icnSlika.addActionListener(this);
						icnSlika.setShortcut("F2");
					}
					{
						icnPriprema = new PzToolBarIcon();
						toolbar.add(icnPriprema);
						icnPriprema.setText("Priprema za|štampu|(ALT+S)");
						icnPriprema.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
						icnPriprema.setActionCommand("priprema");
						icnPriprema.addActionListener(this);
						icnPriprema.setShortcut("ALT+S");
					}
					{
						icnUpit = new PzToolBarIcon();
						toolbar.add(icnUpit);
						icnUpit.setText("Upit u NZK|(F5)");
						icnUpit.setPreferredSize(new java.awt.Dimension(82, 90));
						icnUpit.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/nzk.png")));
						icnUpit.setShortcut("f5");
						icnUpit.setActionCommand("nzk");
						icnUpit.addActionListener(this);
					}
					{
						jSeparator = new JSeparator();
						toolbar.add(jSeparator);
						jSeparator.setOrientation(SwingConstants.VERTICAL);
						jSeparator.setPreferredSize(new java.awt.Dimension(8, 75));
					}
					{
						icnStorniraj = new PzToolBarIcon();
						toolbar.add(icnStorniraj);
						icnStorniraj.setText("Storniranje|dokumenta|(F10)");
						icnStorniraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_edit.png")));
						icnStorniraj.setActionCommand("storno");
						icnStorniraj.addActionListener(this);
						icnStorniraj.setShortcut("f10");
					}
				}
			}
			{
				statusBar = new PzStatusBar();
				getContentPane().add(statusBar, BorderLayout.SOUTH);
				{
					statusBar.add(jlStatusBar);
					jlStatusBar.setText("  Broj dokumenata  ");
				}
				{
					statusBar.add(brDok);
					brDok.setFocusable(false);
					brDok.setOpaque(false);
				}
			}

			// Linked only here, after both tfKomitent and indKomitent exist, so the field can
			// report its state to the indicator.
			tfKomitent.setStateIndikator(indKomitent);
			pack();
			// pack() computes preferred sizes first. The fixed size and matching minimum then keep
			// the window at 766 by 740 or larger.
			this.setSize(766, 740);
			this.setMinimumSize(new java.awt.Dimension(766, 740));
			
			java.awt.Container form = getContentPane();
			org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass());
			// lblKomitent gets no text in code, only a name. The resource map looks components up
			// by that name to inject texts and other properties.
			resourceMap.injectComponents(form);

		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Each branch below matches one action command and returns, so at most one action runs per
		// event.
		PzButton button = (PzButton)e.getSource();
		String actionCommand = button.getActionCommand();
		
		// One EntityManager per event, closed in finally after every branch, including the early
		// returns. getSelectedEntity opens its own.
		EntityManager em = PzEntityManager.getEm();
		
		try {
		
			if (actionCommand.equals("trazi"))  {
				String upit = null;
				
				// The previous search's cursor is kept in a field and closed here, just before a
				// new search replaces it, and when the window closes.
				if(cursor != null) cursor.close();
				
				// SVE uses a UNION of two selects: one with non-storno rows as stored, one with
				// storno rows, their label prefixed "Storno " and both amounts negated. For
				// example, a receipt of 1000 and its storno appear as 1000 and -1000. ORDER BY 3
				// sorts by client name.
				if(panelIzbor.getSelectedValue().equals(SVE)){
					upit = "SELECT p.usernamepoc, k.sfrKomitent, k.naziv, p.rbroj, p.oznDokumenta, p.datum, p.dbl2, p.dbl3, p.iddok FROM Opstidokument p, Komitent k, Radnajedinica rj " +
							"WHERE p.discriminator='CARINA_PRIJEM' and p.arhiviran=1 and p.storno=0 and p.datum>=':datumOD' and p.datum<=':datumDO' " +
							"and p.oznrj=rj.oznRj and p.oznogranak=rj.oznOgranak and rj.oznRj=':rj' and rj.oznOgranak=':ogranak' " +
							"and p.sfrKomitent = k.sfrKomitent %komitent% " + 
							"UNION SELECT p.usernamepoc, k.sfrKomitent, k.naziv, p.rbroj, 'Storno ' || p.oznDokumenta, p.datum, -p.dbl2, -p.dbl3, p.iddok FROM Opstidokument p, Komitent k, Radnajedinica rj " +
							"WHERE p.discriminator='CARINA_PRIJEM' and p.arhiviran=1 and p.storno=1 and p.datum>=':datumOD' and p.datum<=':datumDO' " +
							"and p.oznrj=rj.oznRj and p.oznogranak=rj.oznOgranak and rj.oznRj=':rj' and rj.oznOgranak=':ogranak' " +
							"and p.sfrKomitent = k.sfrKomitent %komitent% " + 
							" ORDER BY 3";
				}else{
					// For a single storno state one select is enough. The CASE expressions give
					// storno rows the same prefix and negated amounts as the UNION above, and rows
					// are ordered by date.
					upit = new StringBuilder("SELECT p.usernamepoc, k.sfrKomitent, k.naziv, p.rbroj,")
						.append(" CASE WHEN (p.storno = 1 ) THEN 'Storno ' || p.oznDokumenta ")
						.append(" ELSE p.oznDokumenta END,")
						.append("p.datum,")
						.append(" CASE WHEN (p.storno = 1 ) THEN -p.dbl2 ")
						.append(" ELSE p.dbl2 END,")
						.append(" CASE WHEN (p.storno = 1 ) THEN -p.dbl3 ")
						.append(" ELSE p.dbl3 END, p.iddok")
						.append(" FROM Opstidokument p, Komitent k, Radnajedinica rj")
						.append(" WHERE p.discriminator='CARINA_PRIJEM' and p.arhiviran=1 and p.storno").append(op).append(":storno and p.datum>=':datumOD' and p.datum<=':datumDO' ")
						.append("and p.oznrj=rj.oznRj and p.oznogranak=rj.oznOgranak and rj.oznRj=':rj' and rj.oznOgranak=':ogranak' ")
						.append("and p.sfrKomitent = k.sfrKomitent  %komitent% ")
						.append(" ORDER BY p.datum")
						.toString();

					// Turns "p.storno" + op + ":storno" into plain SQL, for example "p.storno=1"
					// when STORNO is selected.
					upit = upit.replace(":storno", izbor);
				}
				
				String sifraKomitenta = null;
				int brojParametara = 0;
				// An empty code drops each %komitent% marker. Without this the marker text would
				// stay in the SQL.
				if(tfKomitent.getVal().equals("")) {
					// Bez filtera po komitentu
					upit = upit.replace("%komitent%", " ");
				}else{
					// Sifra komitenta se unosi rucno, pa se prosledjuje kao parametar upita
					sifraKomitenta = tfKomitent.getVal();
					// Each marker gets its own numbered parameter. The UNION query has two markers
					// and ends with ?1 and ?2, the single query only ?1, and the loop below binds
					// the same code to each.
					while (upit.contains("%komitent%")) {
						brojParametara++;
						upit = upit.replaceFirst("%komitent%", " and k.sfrKomitent = ?" + brojParametara + " ");
					}
				}
				
				// These placeholders sit inside quotes in the SQL, so the replaced text becomes
				// string literals. The work-unit codes come from rj, set in shouldBeShown, so a
				// search needs a chosen work unit.
				upit = upit.replace(":datumOD", dfPocetniDatum.getVal().toString());
				upit = upit.replace(":datumDO", dfKrajnjiDatum.getVal().toString());
				upit = upit.replace(":rj", rj.getId().getOznRj());
				upit = upit.replace(":ogranak", rj.getId().getOznOgranak());
				
				Query q = em.createNativeQuery(upit);
				for (int i = 1; i <= brojParametara; i++) {
					q.setParameter(i, sifraKomitenta);
				}
				
				// With this hint getSingleResult returns a ScrollableCursor over the rows instead
				// of one row, which is why the result is cast below.
				q.setHint("eclipselink.cursor.scrollable", "True");
				
				cursor = (ScrollableCursor)q.getSingleResult();			
				
				// The status bar shows the row count of the cursor.
				brDok.setText(Integer.toString(cursor.size()));
				// The names are applied to the selected columns in order, so getColumnNames must
				// list exactly the nine columns of the SELECT, iddok last.
				tabela.read(cursor, getColumnNames());
				tabela.calculateFields();
				
				// Dohvati indeks kolone iddok koja sluzi interno
				idDokColumnIndex = ((PzScrollableTableModel)tabela.getModel())
									.getColumnIndexByName("iddok");
				// The view index is -1 once the column is hidden. This check keeps later searches
				// from hiding it again.
				if(tabela.convertColumnIndexToView(idDokColumnIndex) != -1)
					tabela.getColumnExt(idDokColumnIndex).setVisible(false);
				// Select first row
				if (cursor.size() > 0) { 
					// With an empty result nothing is selected. The actions below check for a
					// selection before doing anything.
					tabela.setRowSelectionInterval(0, 0);
					tabela.requestFocusInWindow();
				}
				
				return;
			}
			
			if (actionCommand.equals("slika")) {
				// The chosen row is reloaded as a CarinaDokument, and the report is built from
				// that entity, not from the table row.
				if (tabela.getSelectedRow() != -1) 
					PzReportManager.createAndShowReport(this, (CarinaDokument)getSelectedEntity());	

				return;
			}

			if (actionCommand.equals("priprema")) {
				// The print report covers all table rows, but it still needs a selection before it
				// runs.
				if (tabela.getSelectedRow() != -1)
					showReports();

				return;
			}
			
			if (actionCommand.equals("nzk")) {
				
				try {
					
					// The service is looked up by its registry key. It receives the selected
					// document and this dialog as parent under the two keys below.
					if(tabela.getSelectedRow() == -1) return;
					
					// Dohvati servis za NZK formular
					PzGenericService gs = PzApplication.getApplication().
						getGenericServiceRegistry().getService("NZK_SERVICE");
									
					// Setuj korisne parametre koji ce se proslediti servisu
					HashMap<Object,Object> params = new HashMap<Object, Object>();
					params.put("NZK_DOKUMENT", getSelectedEntity());
					params.put("NZK_PARENT_DIALOG", this);

					gs.run(params);
					
				} catch (Exception ex) {
					PzMysqlExceptionHandler.handle(this, ex);
				}
					
				return;
			}
			
			if(actionCommand.equals("storno")){	
				if(tabela.getSelectedRow() == -1) return;
				
				CarinaDokument prijemnica = (CarinaDokument)getSelectedEntity();
				
				// A storno document cannot be reversed again. Filtering by STORNO already disables
				// this button.
				if(prijemnica.getStorno() == 1){
					JOptionPane.showMessageDialog(this, "Storno dokument! Storniranje nije moguće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
					return;
				}
				
				// PzEntityUtil.createStorno builds the reversing document. It reaches
				// StornoPrijemnice through the session parameter "prijemnica", and nothing is
				// saved here.
				CarinaDokument stornoPrijemnica = (CarinaDokument)PzEntityUtil.createStorno(prijemnica);
				getSession().putParameter("prijemnica", stornoPrijemnica);
				showDialog(StornoPrijemnice.class);
			}
			
		} catch (Exception e1) {
			// Any failure rolls back a transaction still open on this EntityManager before the
			// error is reported.
			if(em.getTransaction().isActive()) em.getTransaction().rollback();
			PzMysqlExceptionHandler.handle(this, e1);
		} finally {
			em.close();
		}
	}

	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// The last search's cursor is released when the window closes.
		if(cursor != null) cursor.close();
		// The cursor is closed before the base class handles the closing.
		super.thisWindowClosing(evt);
	}

	@Override
	public boolean shouldBeShown() {
		mainPanel.setPaintGradient(true);
		
		// The user picks a work unit, offered under the 'C' filter. A null result means no choice,
		// so the dialog is not shown, and the search can rely on rj.
		rj = PzDialogRJ.getRJ(this, new Character[] {'C'});
		
		if (rj != null) {
			setVisible(false);
			setTitle("PREGLED PRIJEMNICA U: " + rj.getPunNaziv());
			return true;
		} else {
			setVisible(false);
			return false;
		}
	}

	@SuppressWarnings("serial")
	public String[] getColumnNames() {
		// Column order mirrors the SELECT, so the expression fields' indices 6 and 7 and the
		// "iddok" lookup depend on this array.
		return new String[] {"Korisnik", "<html>Sifra<br>komitenta</html>", "<html>Naziv<br>komitenta</html>", "<html>Redni broj<br>prijemnice</html>",
				"Po dokumentu", "Datum", "<html>Vrednost u<br>dinarima</html>", "<html>Vrednost u<br>stranoj valuti</html>", "iddok"};
	}
	
	private PzEntity getSelectedEntity() {
		// This row index is used against the table model, not the view, so it must be the model
		// row.
		int selectedRow = tabela.getRealSelectedRowIndex();
		if(selectedRow == -1) return null;
		
		// Rucno preuzimanje selektovanog entiteta:
		// u selektovanom redu, u internoj koloni iddok se nalazi ID 
		int idDok = (Integer)tabela.getModel().getValueAt(selectedRow, idDokColumnIndex);
		
		EntityManager em = PzEntityManager.getEm();
		try {
			// The query runs on its own EntityManager, closed in finally, so under JPA the
			// returned entity is detached.
			return (CarinaDokument)em.createQuery(
					new StringBuilder("select p from CarinaDokument p where p.idDok=")
										.append(idDok).toString()).getSingleResult();
		} finally {
			em.close();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void showReports() {
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
	        // The firm goes in first and the work unit second.
	        data.add(PzFirma.getFirma());
	        data.add(rj);
	        	    
			// The report's rows come from the table's current contents; the firm and work unit are
			// passed alongside them.
			PzTableDataSource ds = new PzTableDataSource(tabela, data);
			
			//transformisanje param.
		    Map<String, Object> params = new HashMap<String, Object>();
		    // The search dates go to the report as entered, with today's date, an empty "reklama"
		    // and the report title.
		    params.put("datumOd", dfPocetniDatum.getVal());
		    params.put("datumDo", dfKrajnjiDatum.getVal());
		    params.put("datum", PzDateUtility.getCurrentDate());
		    params.put("reklama", "");
		    params.put("title", "PREGLED PRIJEMNICA");

		    PzReportManager.createAndShowReport(this, ds, 
	    			"rs/evvinor/reports/compiled/carinska.roba.prijem.stampa.jasper", params, "PREGLED PRIJEMNICA"); 			

		} catch (Exception e1) {
			PzMysqlExceptionHandler.handle(this, e1);

		}
	}

	@Override
	public void setEntity(PzEntity entity, Component component) {
		// Any other entity type is ignored.
		if(entity instanceof Komitent){
			komitent = (Komitent)entity;
			
			tfKomitent.setVal(komitent.getSfrKomitent());
			tfNaziv.setVal(komitent.getNaziv());
		}
	}

	@Override
	public void refreshData() {
		// A re-search goes through actionPerformed with "trazi", so the old cursor is closed and
		// current filters apply.
		btnTrazi.doClick();		
	}
}
