/*
 * Swing dialog for browsing archived Kalkulacija rows of the configured ZAPISNIK_OTPREMNICE type,
 * listing either regular or cancelled ones according to a radio group. Toolbar icons only choose a
 * search mode, kept in pretraga, and unlock the matching input fields. The Traži button then
 * builds a native SQL query from createQuery plus one mode-specific condition, runs it as an
 * EclipseLink scrollable cursor and loads the result into the table. The EntityManager and cursor
 * from the last search stay in fields. getSelectedEntity and the report and storno actions reuse
 * them, and they are closed when the window closes.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.eclipse.persistence.queries.ScrollableCursor;
import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzFirma;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Zapisnik;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.reports.PzTableDataSource;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzButtonPanel;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzScrollableTable;
import rs.evvinor.swing.PzToolBar;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogZapisnikArhiva extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	
	private JLabel jLabel3;
	private PzNumericOnlyTextField oznDokument;
	private JLabel jLabel2;
	private JLabel jLabel1;
	private PzPanel pnlPretraga;
	private PzToolBarIcon icnTraziKomitenta;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JSeparator jSeparator1;
	private PzToolBarIcon icnTraziDatum;
	private PzNumericOnlyTextField brZapisnika;
	private PzNumericOnlyTextField sfrKomitenta;
	private PzButtonPanel pzButtonPanel1;
	private PzPanel mainPanel;
	private PzToolBarIcon icnPripremaZaStampu;
	private PzNumericOnlyTextField brDok;
	private PzDoubleField vrednostPDV;
	private JLabel jLabel9;
	private JLabel jLabel7;
	private JLabel jLabel6;
	private PzPanel pnlSumarneVrednosti;
	private JSeparator jSeparator2;
	private PzToolBarIcon icnSlika;
	private JRadioButton rbtnStorno;
	private JRadioButton rbtnZapisnik;
	private JTextField nazKomitenta;
	private PzToolBarIcon icnStorniraj;
	private PzDateField datumDO;
	private PzDateField datumOD;
	private PzToolBarIcon icnTraziDokument;
	private PzToolBarIcon icnTraziZapisnik;
	private PzScrollableTable table;
	private JScrollPane scpZapisnici;
	private JToolBar toolbar;
	private PzComponentGroup fieldGroup;
	/**
	 * Active search mode: po_komitentu, po_dokumentu, po_br_zapisnika or po_datumu. It stays empty
	 * until a mode icon is pressed, and Traži treats empty as po_datumu.
	 */
	private String pretraga = "";
	private ButtonGroup group; 
	/**
	 * Refreshed from the radio group on every toolbar or button action, so a radio change takes
	 * effect on the next Traži.
	 */
	private String op;
	
	/**
	 * Cursor of the last search. It is closed before the next search replaces it, and again when
	 * the window closes.
	 */
	private ScrollableCursor cursor;
	/**
	 * Assigned from PzEntityManager.getEm() on each Traži and null before the first search.
	 * getSelectedEntity therefore works only after a search has run.
	 */
	private EntityManager em;
	private PzDoubleField vrednostZapisnika;

	/**
	 * Only this constructor calls initGUI, so only dialogs created from a JFrame get their
	 * components.
	 */
	public PzDialogZapisnikArhiva(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	public PzDialogZapisnikArhiva(PzDialog dialog){
		super(dialog);
		
		
	}
	
	private void initGUI() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.setLayout(thisLayout);
			this.setId("DIALOG_ZAP_ARHIVA");
			this.setTitle("Pregled naknadnih faktura");
			{
				mainPanel = new PzPanel();
				mainPanel.setPaintGradient(true);
				getContentPane().add(mainPanel, BorderLayout.CENTER);
				GridBagLayout mainPanelLayout = new GridBagLayout();
				// Row 2 holds the results table and is the only row with weight, so extra height
				// goes to the table. Row 0 is the toolbar, row 1 the search panel and row 3 the
				// totals.
				mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.1, 0.0};
				mainPanelLayout.rowHeights = new int[] {7, 141, 7, 7};
				mainPanelLayout.columnWeights = new double[] {0.1, 0.1};
				mainPanelLayout.columnWidths = new int[] {7, 20};
				mainPanel.setLayout(mainPanelLayout);
				{
					pnlPretraga = new PzPanel();
					mainPanel.add(pnlPretraga, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout panelPretragaLayout = new GridBagLayout();
					pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga",
					TitledBorder.LEADING, TitledBorder.DEFAULT_JUSTIFICATION));
					panelPretragaLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
					panelPretragaLayout.rowHeights = new int[] {25, 25, 25, 20};
					panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
					// Search grid columns: 0 Zapisnik label, 1 record number and start date, 2
					// Komitent and end date labels, 3 partner code and end date, 4 partner name, 5
					// Dokument label, 6 document mark. Column 7 has weight and absorbs any extra
					// width.
					panelPretragaLayout.columnWidths = new int[] {80, 150, 80, 150, 250, 80, 100, 20};
					pnlPretraga.setLayout(panelPretragaLayout);
					pnlPretraga.setVerifyInputWhenFocusTarget(false);
					pnlPretraga.setTransferFocusOnEnter(true);
					pnlPretraga.setOpaque(false);
					{
						jLabel1 = new JLabel();
						pnlPretraga.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel1.setText("Komitent:");
					}
					{
						jLabel2 = new JLabel();
						pnlPretraga.add(jLabel2, new GridBagConstraints(5, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel2.setText("Dokument:");
					}
					{
						jLabel3 = new JLabel();
						pnlPretraga.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel3.setText("Zapisnik:");
					}
					{
						
						// Each editable search field joins this group, so a mode icon can unlock
						// just its own fields through fieldGroup.enable.
						fieldGroup = new PzComponentGroup();
						
						oznDokument = new PzNumericOnlyTextField();
						
						fieldGroup.add(oznDokument);
						
						pnlPretraga.add(oznDokument, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						oznDokument.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
					}
					{
						
						sfrKomitenta = new PzNumericOnlyTextField();
						fieldGroup.add(sfrKomitenta);
						pnlPretraga.add(sfrKomitenta, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						sfrKomitenta.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						// Links the code field to Komitent lookups through PzDialogKomintenti. A
						// picked partner comes back through setEntity, which fills both this field
						// and nazKomitenta.
						sfrKomitenta.setFKField(Komitent.class,PzDialogKomintenti.class,true,null);
					}
					{
						
						brZapisnika = new PzNumericOnlyTextField();
						fieldGroup.add(brZapisnika);
						pnlPretraga.add(brZapisnika, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						brZapisnika.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
					}
					{
						jLabel4 = new JLabel();
						pnlPretraga.add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel4.setText("Početni datum:");
					}
					{
						jLabel5 = new JLabel();
						pnlPretraga.add(jLabel5, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel5.setText("Krajnji datum:");
					}
					{
						
						datumOD = new PzDateField();
						fieldGroup.add(datumOD);
						pnlPretraga.add(datumOD, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						datumOD.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						// The default range runs from the first day of the current year to today.
						// The trazidatum action restores the same two values.
						datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
						
					}
					{
						
						datumDO = new PzDateField();
						fieldGroup.add(datumDO);
						pnlPretraga.add(datumDO, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						datumDO.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						datumDO.setVal(PzDateUtility.getCurrentDate());
					}
					group = new ButtonGroup();
					{
						// Read-only partner name. It is kept out of fieldGroup, so disableAll and
						// enable do not touch it.
						nazKomitenta = new JTextField();
						pnlPretraga.add(nazKomitenta, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 3, 0), 0,
						0));
						nazKomitenta.setEditable(false);
						nazKomitenta.setFocusable(false);
						nazKomitenta.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
					}
				}
				{
					scpZapisnici = new JScrollPane();
					mainPanel.add(scpZapisnici, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(7, 7, 7, 7), 0, 0));
					scpZapisnici.setBackground(new Color(211, 242, 210));
					{
						
						table = new PzScrollableTable();
						scpZapisnici.setViewportView(table);
					}
				}
				{
					pnlSumarneVrednosti = new PzPanel();
					mainPanel.add(pnlSumarneVrednosti, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pnlSumarneVrednostiLayout = new GridBagLayout();
					pnlSumarneVrednosti.setLayout(pnlSumarneVrednostiLayout);
					pnlSumarneVrednostiLayout.rowWeights = new double[] {0.0, 0.1, 0.1, 0.1};
					pnlSumarneVrednostiLayout.rowHeights = new int[] {7, 7, 7, 7};
					pnlSumarneVrednostiLayout.columnWeights = new double[] {0.0, 0.0, 0.1};
					pnlSumarneVrednostiLayout.columnWidths = new int[] {117, 196, 7};
					pnlSumarneVrednosti.setOpaque(false);
					{
						// jLabel6, jLabel7 and jLabel9 get no text in code, only names.
						// ResourceMap.injectComponents at the end of initGUI matches components by
						// name, so their text comes from the class's resources.
						jLabel6 = new JLabel();
						pnlSumarneVrednosti.add(jLabel6, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
						jLabel6.setBounds(39, 4, 104, 16);
						jLabel6.setName("jLabel6");
					}
					{
						jLabel7 = new JLabel();
						pnlSumarneVrednosti.add(jLabel7, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
						jLabel7.setBounds(39, 31, 110, 15);
						jLabel7.setName("jLabel7");
					}
					{
						jLabel9 = new JLabel();
						pnlSumarneVrednosti.add(jLabel9, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
						jLabel9.setBounds(39, 54, 104, 16);
						jLabel9.setName("jLabel9");
					}
					{
						
						// Created through the table with an expression instead of being filled by
						// hand. The Traži branch calls calculateFields after each read to refresh
						// it from the new rows.
						vrednostZapisnika = table.createExpresionField("$5$");
						pnlSumarneVrednosti.add(vrednostZapisnika, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						vrednostZapisnika.setEditable(false);
						vrednostZapisnika.setFocusable(false);
						vrednostZapisnika.setFont(new java.awt.Font("Tahoma",Font.BOLD,14));
						vrednostZapisnika.setForeground(new Color(0, 0, 160));
						vrednostZapisnika.setBounds(161, 26, 183, 21);
						vrednostZapisnika.setSize(183, 24);
					}
					{
						
						vrednostPDV = table.createExpresionField("$6$");
						pnlSumarneVrednosti.add(vrednostPDV, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						vrednostPDV.setEditable(false);
						vrednostPDV.setFocusable(false);
						vrednostPDV.setFont(new java.awt.Font("Tahoma",Font.BOLD,14));
						vrednostPDV.setForeground(new Color(0, 0, 160));
						vrednostPDV.setBounds(161, 50, 183, 28);
						vrednostPDV.setSize(183, 24);
					}
					{
						
						// Shows how many rows the last search returned; the end of the Traži
						// branch sets it.
						brDok = new PzNumericOnlyTextField();
						pnlSumarneVrednosti.add(brDok, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0,
						0));
						brDok.setEditable(false);
						brDok.setFocusable(false);
						brDok.setFont(new java.awt.Font("Tahoma",Font.BOLD,14));
						brDok.setForeground(new Color(0, 0, 160));
						brDok.setBounds(161, 2, 183, 24);
					}
				}
				{
					toolbar = new PzToolBar();
					mainPanel.add(toolbar, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					FlowLayout toolbarLayout = new FlowLayout();
					toolbar.setLayout(toolbarLayout);
					toolbarLayout.setAlignment(FlowLayout.LEFT);
					toolbarLayout.setHgap(10);
					toolbar.setOpaque(false);
					{
						
						icnSlika = new PzToolBarIcon();
						toolbar.add(icnSlika);
						icnSlika.setText("Slika|dokumenta|(F2)");
						icnSlika.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
						"rs/evvinor/nabavka/resource/img/presentation_chart.png")));
						// actionPerformed dispatches on these command strings. The mode commands
						// are compared ignoring case, but trazi, slika and storniraj must match
						// exactly.
						icnSlika.setActionCommand("slika");
						icnSlika.addActionListener(this);
						icnSlika.setShortcut("F2");
					}
					{
						jSeparator2 = new JSeparator();
						toolbar.add(jSeparator2);
						jSeparator2.setOrientation(SwingConstants.VERTICAL);
						jSeparator2.setPreferredSize(new Dimension(8, 75));
					}
					{
						
						icnTraziZapisnik = new PzToolBarIcon();
						toolbar.add(icnTraziZapisnik);
						icnTraziZapisnik.setText("Traži|zapisnik|(F6)");
						icnTraziZapisnik.addActionListener(this);
						icnTraziZapisnik.setShortcut("F6");
						icnTraziZapisnik.setActionCommand("trazizapisnik");
						
						icnTraziZapisnik.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
						"rs/evvinor/nabavka/resource/img/documentsearch.png")));
					}
					{
						icnTraziKomitenta = new PzToolBarIcon();
						toolbar.add(icnTraziKomitenta);
						icnTraziKomitenta.setText("Traži|po komitentu|(F7)");
						icnTraziKomitenta.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
						"rs/evvinor/nabavka/resource/img/businessman_search.png")));
						icnTraziKomitenta.setActionCommand("trazikomitenta");
						icnTraziKomitenta.addActionListener(this);
						icnTraziKomitenta.setShortcut("f7");
					}
					{
						
						icnTraziDokument = new PzToolBarIcon();
						toolbar.add(icnTraziDokument);
						icnTraziDokument.setText("Traži|po dokumentu|(F8)");
						icnTraziDokument.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
						"rs/evvinor/nabavka/resource/img/documentsearch.png")));
						icnTraziDokument.setActionCommand("trazidokument");
						icnTraziDokument.addActionListener(this);
						icnTraziDokument.setShortcut("f8");
					}
					{
						icnTraziDatum = new PzToolBarIcon();
						toolbar.add(icnTraziDatum);
						icnTraziDatum.setText("Traži|po datumu|(F9)");
						icnTraziDatum.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
						"rs/evvinor/nabavka/resource/img/date_search.png")));
						icnTraziDatum.setActionCommand("trazidatum");
						icnTraziDatum.addActionListener(this);
						icnTraziDatum.setShortcut("f9");
					}
					{
						jSeparator1 = new JSeparator();
						toolbar.add(jSeparator1);
						jSeparator1.setOrientation(SwingConstants.VERTICAL);
						jSeparator1.setPreferredSize(new Dimension(2, 75));
					}
					{
						
						icnStorniraj = new PzToolBarIcon();
						toolbar.add(icnStorniraj);
						icnStorniraj.setText("Storniranje|dokumenta|(F10)");
						icnStorniraj.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
						"rs/evvinor/nabavka/resource/img/document_edit.png")));
						icnStorniraj.setActionCommand("storniraj");
						icnStorniraj.addActionListener(this);
						icnStorniraj.setShortcut("f10");
					}
					{
						
						icnPripremaZaStampu = new PzToolBarIcon();
						toolbar.add(icnPripremaZaStampu);
						icnPripremaZaStampu.setText("Priprema|za štampu|(Alt+S)");
						icnPripremaZaStampu.addActionListener(this);
						icnPripremaZaStampu.setShortcut("alt+s");
						icnPripremaZaStampu.setActionCommand("priprema_za_stampu");
						icnPripremaZaStampu.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
						"rs/evvinor/nabavka/resource/img/printer_view.png")));
					}
				}
				// At startup only the date range is editable. This matches the po_datumu fallback
				// that Traži uses while pretraga is still empty.
				fieldGroup.disableAll();
				datumDO.setEnabled(true);
				{
					pzButtonPanel1 = new PzButtonPanel();
					GridBagLayout pzButtonPanel1Layout = new GridBagLayout();
					pnlPretraga.add(pzButtonPanel1, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pzButtonPanel1Layout.rowWeights = new double[] {0.1};
					pzButtonPanel1Layout.rowHeights = new int[] {7};
					pzButtonPanel1Layout.columnWeights = new double[] {0.1, 0.1};
					pzButtonPanel1Layout.columnWidths = new int[] {7, 7};
					pzButtonPanel1.setLayout(pzButtonPanel1Layout);
					{
						rbtnStorno = new JRadioButton();
						pzButtonPanel1.add(rbtnStorno, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						rbtnStorno.setText("Storno zapisnika");
						// Each radio's action command is the SQL comparison operator itself, which
						// createQuery inserts through op. '>' lists rows with storno above zero,
						// and '=' lists rows with storno equal to zero.
						rbtnStorno.setActionCommand(">");
						rbtnStorno.addActionListener(this);
						rbtnStorno.setOpaque(false);
						group.add(rbtnStorno);
					}
					{
						rbtnZapisnik = new JRadioButton();
						pzButtonPanel1.add(rbtnZapisnik, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
						GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
						rbtnZapisnik.setText("Zapisnici");
						rbtnZapisnik.setActionCommand("=");
						// Zapisnici is preselected, so the first search lists non-cancelled rows
						// with the storno icon enabled.
						rbtnZapisnik.setSelected(true);
						rbtnZapisnik.addActionListener(this);
						group.add(rbtnZapisnik);
						rbtnZapisnik.setOpaque(false);
					}
				}
				{
					PzButton btnTrazi = new PzButton();
					pnlPretraga.add(btnTrazi, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					btnTrazi.setText("Traži");
					btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource(
					"rs/evvinor/nabavka/resource/img/find.png")));
					btnTrazi.addActionListener(this);
					btnTrazi.setActionCommand("trazi");
					btnTrazi.setShortcut("m");
				}
				
				datumOD.setEnabled(true);
			}
			// pack computes preferred sizes first, then the dialog is given a fixed starting size
			// and a minimum size.
			pack();
			this.setSize(1007, 667);
			setMinimumSize(new Dimension(943, 726));
			
			Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		String upit = "";

		// Radios are handled before the PzButton cast below, because they are JRadioButtons and
		// the cast would throw for them. Listing cancelled rows disables the storno icon, and
		// listing regular rows enables it again.
		if(event.getSource() == rbtnZapisnik){
			icnStorniraj.setEnabled(true);
			return;
		}
		
		if(event.getSource() == rbtnStorno){
			icnStorniraj.setEnabled(false);
			return;
		}
		
		Object data1 = null;
		Object data2 = null;
		PzButton button = (PzButton) event.getSource();
		String actionCommand = button.getActionCommand();
		op = PzSwingUtility.getSelectedValue(this.group);
		// Mode icons unlock fields and return without querying. Partner mode keeps nazKomitenta,
		// while the other modes clear it.
		if (actionCommand.equalsIgnoreCase("trazikomitenta")) {
			fieldGroup.enable(sfrKomitenta);
			pretraga = "po_komitentu";
			return;
		}
		
		if (actionCommand.equalsIgnoreCase("trazidokument")) {
			nazKomitenta.setText("");
			fieldGroup.enable(oznDokument);
			pretraga = "po_dokumentu";
			return;
		}
		
		if (actionCommand.equalsIgnoreCase("trazizapisnik")) {
			nazKomitenta.setText("");
			fieldGroup.enable(brZapisnika);
			pretraga = "po_br_zapisnika";
			return;
		}
		// Choosing date mode resets both bounds to the start of the year and today, discarding
		// earlier edits.
		if (actionCommand.equalsIgnoreCase("trazidatum")) {
			nazKomitenta.setText("");
			
			Vector<Component> dates = new Vector<Component>();
			dates.add(datumOD);
			dates.add(datumDO);
			
			fieldGroup.enable(dates);
			pretraga = "po_datumu";
			datumOD.setVal(PzDateUtility.getFirstDayOfCurrentYear());
			datumDO.setVal(PzDateUtility.getCurrentDate());

			return;
		}
		if (actionCommand.equals("trazi")) {
			if(pretraga.equalsIgnoreCase("")){
				pretraga = "po_datumu";
			}
			
			em = PzEntityManager.getEm();
			Query q = null;
			List<Object> parametri = new ArrayList<Object>();
			// Each mode appends one condition with a positional ? marker, and parametri keeps the
			// values in the same order for 1-based binding below. Example: Storno selected,
			// partner mode, code 15 gives "... z.storno>0 AND z.arhiviran=1 and z.sfrKomitent=?"
			// with parameter 1 = 15.
			if (pretraga.equals("po_br_zapisnika")) {
				upit = createQuery();
				upit = upit + " and z.rBroj=?";
				parametri.add(brZapisnika.getVal());
			} else if (pretraga.equals("po_dokumentu")) {
				upit = createQuery();
					upit = upit
							+ " and z.oznDokumenta=?";
					parametri.add(oznDokument
							.getVal());
			} else if (pretraga.equals("po_komitentu")) {
				upit = createQuery();
					upit = upit
							+ " and z.sfrKomitent=?";
					parametri.add(sfrKomitenta
							.getVal());
			} else if (pretraga.equals("po_datumu")) {
				// Both bounds are inclusive. They are bound as the string forms of the field
				// values, in the order start, end.
				upit = createQuery() + " and z.datum>=? AND z.datum<=?";
				parametri.add(datumOD.getVal()
								.toString());
				parametri.add(datumDO.getVal()
						.toString());
			}
			q = em.createNativeQuery(upit);
			for (int i = 0; i < parametri.size(); i++) {
				q.setParameter(i + 1, parametri.get(i));
			}
			// With this EclipseLink hint, getSingleResult returns a ScrollableCursor over all rows
			// instead of a single row, which is why the cast below works.
			q.setHint("eclipselink.cursor.scrollable", "True");
			// The previous cursor is closed before it is replaced, so its database resources are
			// released.
			if (cursor != null)
			cursor.close();
			cursor = (ScrollableCursor) q.getSingleResult();
		
			
			Zapisnik z = new Zapisnik();
			table.read(cursor, z.getColumnArhivaNames());
			
			table.calculateFields();
			// Column 0 carries iddok, which getSelectedEntity reads from the model but the user
			// does not need to see. convertColumnIndexToView returns -1 when the column is already
			// absent from the view, so it is hidden only while visible.
			if(table.convertColumnIndexToView(0)!=-1){
				table.getColumnExt(0).setVisible(false);
			}
			scpZapisnici.setViewportView(table);
			
			
			
			// When rows were found, the first one is selected and focus moves to the table, so
			// keyboard navigation starts there.
			if(cursor.size() > 0) {
				table.setRowSelectionInterval(0, 0);
				table.requestFocusInWindow();
			}
			if(table.getRowCount()>0){
				table.setRowSelectionInterval(0, 0);
			}
			
			brDok.setVal(table.getRowCount());
			return;
		}
		
		// Opens the report for the selected row's Kalkulacija, and does nothing when no row is
		// selected.
		if(actionCommand.equals("slika")){
			if(table != null && table.getSelectedRow() != -1)
			PzReportManager.createAndShowReport(this, (Kalkulacija) this.getSelectedEntity());
			return;
		}
		
		// Prints the current table contents through showReport; an empty table produces nothing.
		if (actionCommand.equalsIgnoreCase("priprema_za_stampu")) {
			if (table.getRowCount() == 0) {
				return;
			}
			
			this.showReport();
			return;
		}
		
		// Passes the selected Kalkulacija to PzDialogStornoNaknadneFakture through the session key
		// "zapisnik". A selected row is needed, because getSelectedEntity reads it.
		if(actionCommand.equals("storniraj")){
			if (table.getRowCount() == 0) {
				return;
			}
			
			getSession().putParameter("zapisnik", getSelectedEntity());
			
			showDialog(PzDialogStornoNaknadneFakture.class);
			return;
		}
		
		
		// Any command not matched above goes to showDialog, along with the table and the selected
		// entity.
		data1 = table;
		data2 = this.getSelectedEntity();
		showDialog(actionCommand, false, data1, data2);
	}

	
	public static Object getGUIBuilderInstance(){
		
		return new PzDialogKalkArhiva(Boolean.FALSE);
	}
	
	public PzDialogZapisnikArhiva(Boolean initGUI){
		
	}

	/**
	 * Lets callers move keyboard focus to the results table.
	 */
	public void focusTable() {
		
		table.requestFocusInWindow();
	}

	/**
	 * Lookup callback for the partner field. The component receives the partner code and
	 * nazKomitenta receives its name. The entity must be a Komitent and the component a
	 * PzFieldImpl, or the casts throw ClassCastException.
	 */
	public void setEntity(PzEntity entity, Component component) {
		((PzFieldImpl)component).setVal(((Komitent)entity).getSfrKomitent());
        nazKomitenta.setText(((Komitent)entity).getNaziv());
	}
	
	private PzEntity getSelectedEntity(){
		// The view row is converted to a model row so sorting or filtering does not pick the wrong
		// record. Column 0 of the model holds iddok even while hidden.
		Integer ozn = (Integer) table.getModel().getValueAt(table.convertRowIndexToModel(table.getSelectedRow()), 0);
		// Loads the full entity by idDok through em from the last search. getSingleResult throws
		// if no row, or more than one, matches.
		Kalkulacija zapisnik = (Kalkulacija) em.createQuery("SELECT z from Kalkulacija z where z.idDok=:ozn").setParameter("ozn", ozn).getSingleResult();
		return zapisnik;
	}
	
	/**
	 * Returns eight columns in this order: iddok, oznDokumenta, partner code, datum, datFakture,
	 * iznos, the summed Taksakalkulacija iznos for that document, and usernamekraj. It keeps only
	 * archived rows and ends on a complete condition, so callers can append " and ..." clauses.
	 */
	private String createQuery(){
		
		// op is the comparison operator of the selected radio button ("=" or ">")
		String upitNative = null;
		upitNative = "SELECT z.iddok, z.oznDokumenta, komit.sfrKomitent, z.datum, z.datFakture," +
				" z.iznos, (SELECT SUM(tod.iznos) FROM Taksakalkulacija tod WHERE tod.iddok = z.iddok), z.usernamekraj FROM Kalkulacija z, Komitent komit " +
				"WHERE z.sfrKomitent = komit.sfrKomitent AND z.tip = 'zo' AND z.storno" + op + "0 "
				+ "AND z.arhiviran=1";
		
		// replaceAll treats "zo" as a regular expression and rewrites every occurrence in the
		// query. Any identifier added here that contains "zo" would be changed as well.
		upitNative = upitNative.replaceAll("zo",TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
		return upitNative;
	}
	
	@Override
	protected void thisWindowClosing(WindowEvent evt) {
		// cursor and em are both set by the Traži branch, so they are closed only if a search has
		// run.
		if(cursor!= null && em!= null){
			cursor.close();
			em.close();
		}
		super.thisWindowClosing(evt);
	}
	
	/**
	 * Builds a report over the rows currently in the table, adding the firm entity as extra data,
	 * and shows it with the compiled zapisnik.stampa template.
	 */
	public void showReport() {
		
		try {
			Vector<PzEntity> data = new Vector<PzEntity>();
			data.add(PzFirma.getFirma());
			PzTableDataSource ds = new PzTableDataSource(this.table,data);
			
			Map<String, Object> params = new HashMap<String, Object>();
			// The period parameters come from the date fields, whatever search mode filled the
			// table.
			params.put("datumOd", datumOD.getVal());
			params.put("datumDo", datumDO.getVal());
			// The print date is the current time, wrapped as a java.sql.Date.
			params.put("datum", new Date(new java.util.Date().getTime()));
			
			
			String title = null;
			String fname = null;
			title = "PREGLED URAĐENIH ZAPISNIKA";
			fname = "rs/evvinor/reports/compiled/zapisnik.stampa.jasper";
			
			params.put("title", title);
			params.put("reklama", "");			
			
			// Failures while showing the report are only printed. Errors while building the data
			// source or parameters go to PzMysqlExceptionHandler in the outer catch.
			try {
				PzReportManager.createAndShowReport(this, ds, fname, params, title);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(this, e);
		}
		
	}
}
