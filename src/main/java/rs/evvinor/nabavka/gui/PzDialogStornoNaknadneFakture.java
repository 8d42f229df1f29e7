/*
 * Builds and archives a storno (cancelling) copy of a Kalkulacija document taken from the session
 * parameter "zapisnik". shouldBeShown creates the copy, sums its tax rows into the storno PDV
 * field, fills the table from the copy's linked Kalkulacijazapisnik rows and fills the read-only
 * header. The table and toolbar icons stay disabled until the entered amount passes the check when
 * the amount field loses focus. calculateVrednosti keeps the "Storno" and "NEPOKRIVENO" fields in
 * step with the amount, the PDV total and the stornirano values of checked rows, and runs again
 * after each change to them. Archiving needs a zero uncovered remainder; it then stores the copy
 * under a new document id in one transaction, updates the original and the linked documents, and
 * shows a report.
 */
package rs.evvinor.nabavka.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import org.apache.commons.beanutils.BeanUtils;

import rs.evvinor.db.PzDokumentException;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityUtil;
import rs.evvinor.db.entity.Dokument;
import rs.evvinor.db.entity.Id_gen;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.stornoNaknadneFakture.Selektiranje;
import rs.evvinor.nabavka.gui.unosNaknadneFakture.PzDialogPDV;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.data.models.PzManageableTableModel;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Insert-style dialog whose onInsert, onUpdate and header hooks are empty; the work runs through
 * shouldBeShown, the focus listener on the amount field and actionPerformed.
 */
public class PzDialogStornoNaknadneFakture extends PzDialogInsert {
	private static final long serialVersionUID = -7780203815353312924L;
	private PzPanelHeader header;
	private JPanel mainPanel;
	private PzPanel pnlZaglavlje;
	private PzPanel pnlRight;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel8;
	private PzTextField brDokumenta;
	private JLabel jLabel6;
	/**
	 * The one editable amount, the storno amount. It is checked against what is still uncancelled
	 * on the document, then used as the target total in calculateVrednosti and as the archived
	 * document's iznos.
	 */
	private PzDoubleField iznos;
	private PzNumericOnlyTextField sfrKomitent;
	private PzToolBarIcon icnArhiva;
	private JPanel pnlTable;
	private PzToolBarIcon icnAzurPdv;
	private PzToolBarIcon icnSelektiranje;
	private JPanel pnlIcons1;
	private JScrollPane scpIcons;
	private PzTable table;
	private JScrollPane scpArtikli;
	/**
	 * Sum of the copy's tax row amounts, set by calculatePDV and subtracted from the amount in
	 * calculateVrednosti.
	 */
	private PzDoubleField txtStornoPDV;
	/**
	 * Amount minus PDV minus the stornirano of the checked rows; arhiviraj refuses to archive
	 * unless this is exactly zero.
	 */
	private PzDoubleField txtNepokriveno;
	private PzDoubleField txtPDV;
	private PzDoubleField txtUkupneUplate;
	private PzFieldIndikator indStornoIznos;
	/**
	 * Sum of stornirano over the checked table rows, set by calculateVrednosti.
	 */
	private PzDoubleField txtStorno;
	private PzIntegerField txtNZK;
	private PzDoubleField txtStornoIznos;
	private PzDoubleField txtDugPoFakturi;
	private PzDoubleField txtIznosDokumenta;
	private PzTextField txtNazivKomitenta;
	private JSplitPane splitPane;
	private JLabel jLabel12;
	private JLabel jLabel19;
	private JLabel jLabel10;
	private JLabel jLabel20;
	private JLabel jLabel21;
	private JLabel jLabel22;
	/**
	 * Overwritten by the table filter with each row it renders, so it only holds the last row
	 * shown.
	 */
	private Kalkulacijazapisnik kz;
	private PzDateField datIzrade;
	private JLabel jLabel1;
	private PzComponentGroup compGroupZaglavlje;
	private PzComponentGroup compGroupTable;
	/**
	 * The storno copy being edited: replaced in shouldBeShown, read by every calculation and
	 * persisted by arhiviraj.
	 */
	private Kalkulacija zapisnik;
	/**
	 * Set to 1 only after a committed archive and to 0 otherwise; actionPerformed disposes the
	 * dialog only when it is 1.
	 */
	private int arhivaIndikator;

	
	/**
	 * Opens the dialog on the event thread with an empty frame as owner; shouldBeShown is not
	 * called here, so no document data is loaded.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PzDialogStornoNaknadneFakture inst = new PzDialogStornoNaknadneFakture(frame);
				inst.setVisible(true);
			}
		});
	}
	
	public PzDialogStornoNaknadneFakture(JFrame frame) {
		super(frame);
		// Blank placeholder until shouldBeShown replaces it with the storno copy.
		zapisnik = new Kalkulacija();
		initGUI();
	}
	
	/**
	 * Unlike the frame constructor, this leaves zapisnik null until shouldBeShown sets it.
	 */
	public PzDialogStornoNaknadneFakture(PzDialog dialog) {
		super(dialog);
		initGUI();
	}
	
	/**
	 * calculatePDV and instantiateTable must run first: PDV is copied from txtStornoPDV, and the
	 * table must exist before it is disabled. Table and icons stay disabled until the storno
	 * amount passes the check in focusLost.
	 */
	private void initFill() {
		sfrKomitent.setVal(zapisnik.getKomitent().getSfrKomitent());
		brDokumenta.setVal(zapisnik.getOznDokumenta());
		txtNazivKomitenta.setVal(zapisnik.getKomitent().getNaziv());
		txtIznosDokumenta.setVal(zapisnik.getIznos());
		txtPDV.setVal(txtStornoPDV.getVal());
		txtStornoIznos.setVal(zapisnik.getStornoIznos());
		txtUkupneUplate.setVal(zapisnik.getUplata());
	
		table.setEnabled(false);
		icnSelektiranje.setEnabled(false);
		icnAzurPdv.setEnabled(false);
		icnArhiva.setEnabled(false);
		
		// Zero when no Stavkanzk row refers to this document.
		txtNZK.setVal(findNzk());
		// Debt left on the invoice: for example iznos 1000, storno so far 300 and payments 200
		// give 500.
		txtDugPoFakturi.setVal(zapisnik.getIznos().subtract(zapisnik.getStornoIznos()).subtract(zapisnik.getUplata()));
		
		// Nothing is archived yet; actionPerformed reads this after each archive attempt.
		arhivaIndikator = 0;
	}
	
	public boolean shouldBeShown() {
		try {
			// createStorno builds the copy from the document placed in the session under
			// "zapisnik". Any exception from building, querying or filling goes to the handler and
			// false is returned.
			zapisnik = (Kalkulacija) PzEntityUtil.createStorno((Kalkulacija) getSession().getParameter("zapisnik"));
			calculatePDV();
			instantiateTable();
			initFill();
			return true;
		} catch (Exception e) {
		    PzMysqlExceptionHandler.handle(this, e);
			return false;
		}
	}

	/**
	 * Looks up the distinct nalog ids of Stavkanzk rows that point at this document, with idDok
	 * written into the JPQL text as a number. No rows give 0 and one distinct id gives that id.
	 * With more than one distinct id, getSingleResult throws NonUniqueResultException, which
	 * reaches the handler in shouldBeShown. The query runs twice, once to count and once to read
	 * the value.
	 */
	private int findNzk() {
		String query = new StringBuilder("SELECT DISTINCT(n.nzk.idNalog) ")
				.append("FROM Stavkanzk n ")
				.append("WHERE n.dokument.idDok = ")
				.append(zapisnik.getIdDok()).toString();

		int nzk = 0;
		EntityManager em1 = PzEntityManager.getEm();
		try {
			Query q = em1.createQuery(query);
			
			if(q.getResultList().size() == 0)
				nzk = 0;
			else
				nzk = (Integer) q.getSingleResult();
		} finally {
			// Closed in finally so the entity manager is released even when a query throws.
			em1.close();
		}
			
		return nzk;
	}

	/**
	 * Builds a new PzTable over the copy's linked rows, with a checkbox in column 0 toggled by F2,
	 * and puts it into the scroll pane. It must run after the copy exists and before initFill
	 * disables it.
	 */
	private void instantiateTable() {
		table = new PzTable(zapisnik.getKalkulacijazapisniks2(), Kalkulacijazapisnik.class);
		KeyStroke f2 = KeyStroke.getKeyStroke("F2");
		table.setCheckboxColumn(0,f2);
		scpArtikli.setViewportView(table);
		setTableData(table);
		table.addCheckboxListener(new PzTableCheckboxListener() {
			@Override
			public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {
				// Reads the table's selected row, not the entity passed in. Totals are
				// recalculated only when that row has a non-null, non-zero stornirano, so toggling
				// a row with nothing to cancel leaves them as they are.
				if (table.getSelectedEntity() == null) {
					return;
				} else {	
				if((((Kalkulacijazapisnik) table.getSelectedEntity()).getStornirano() != null) && ((Kalkulacijazapisnik) table.getSelectedEntity()).getStornirano().compareTo(new BigDecimal(0)) != 0){
					calculateVrednosti();
				}else
					return;
				
			}
			
			
		}
		});
		table.setPreferredSize(new Dimension(721,183));
	}

	/**
	 * Builds a header, then a split pane with the toolbar icons on the left and, on the right, the
	 * "Zaglavlje" grid above the table panel. Most header fields are read-only and non-focusable,
	 * leaving the date and amount as the fields to edit. Any exception is printed, and the dialog
	 * is left as far as it got.
	 */
	protected void initGUI() {
		try {
			mainPanel = new JPanel();
			BorderLayout mainPanelLayout = new BorderLayout();
			mainPanel.setLayout(mainPanelLayout);
			getContentPane().add(mainPanel, BorderLayout.CENTER);
			{
				header = new PzPanelHeader();
				header.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_kalkulacija.png")));
				header.setTitle("Storno naknadne fakture");
				mainPanel.add(header, BorderLayout.NORTH);
			}
			{
				pnlRight = new PzPanel();
				GridBagLayout pnlRightLayout = new GridBagLayout();
				pnlRightLayout.columnWeights = new double[] {0.1};
				pnlRightLayout.columnWidths = new int[] {7};
				pnlRightLayout.rowWeights = new double[] {0.0, 0.0, 0.0};
				pnlRightLayout.rowHeights = new int[] {141, 5, 291};
				pnlRight.setLayout(pnlRightLayout);
				pnlRight.setPreferredSize(new java.awt.Dimension(792, 330));
				{
					pnlZaglavlje = new PzPanel();
					pnlRight.add(pnlZaglavlje, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					GridBagLayout pnlZaglavljeLayout = new GridBagLayout();
					pnlZaglavlje.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "Zaglavlje", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
					pnlZaglavljeLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
					pnlZaglavljeLayout.rowHeights = new int[] {23, 23, 23, 12, 23, 22, 12, 23};
					pnlZaglavljeLayout.columnWeights = new double[] {0.1, 0.0, 0.0, 0.1, 0.0, 0.0, 0.0, 0.1};
					pnlZaglavljeLayout.columnWidths = new int[] {20, 98, 86, 20, 95, 98, 99, 20};
					pnlZaglavlje.setLayout(pnlZaglavljeLayout);
					pnlZaglavlje.setTransferFocusOnEnter(true);
					pnlZaglavlje.setFocusable(false);
					{
						txtNazivKomitenta = new PzTextField();
						pnlZaglavlje.add(txtNazivKomitenta, new GridBagConstraints(3, 1, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
						txtNazivKomitenta.setEditable(false);
						txtNazivKomitenta.setFocusable(false);
					}
					{
						jLabel1 = new JLabel();
						pnlZaglavlje.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel1.setText("Datum izrade");
					}
					{
						jLabel2 = new JLabel();
						pnlZaglavlje.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel2.setText("Šifra dobavljača");
					}
					{
						jLabel3 = new JLabel();
						pnlZaglavlje.add(jLabel3, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel3.setText("Iznos dokumenta");
					}
					{
						jLabel4 = new JLabel();
						pnlZaglavlje.add(jLabel4, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel4.setText("Storno iznos");
					}
					{
						jLabel20 = new JLabel();
						pnlZaglavlje.add(jLabel20, new GridBagConstraints(5, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel20.setText("Ukupne uplate");
					}
					{
						jLabel21 = new JLabel();
						pnlZaglavlje.add(jLabel21, new GridBagConstraints(5, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel21.setText("PDV");
					}
					{
						jLabel22 = new JLabel();
						pnlZaglavlje.add(jLabel22, new GridBagConstraints(5, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel22.setText("NEPOKRIVENO");
					}
					{
						datIzrade = new PzDateField();
						pnlZaglavlje.add(datIzrade, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						datIzrade.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
					}
					{
						sfrKomitent = new PzNumericOnlyTextField();
						pnlZaglavlje.add(sfrKomitent, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						sfrKomitent.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						sfrKomitent.setEditable(false);
						sfrKomitent.setFocusable(false);
					}
					{
						iznos = new PzDoubleField();
						pnlZaglavlje.add(iznos, new GridBagConstraints(6, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						iznos.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						iznos.addFocusListener(new FocusListener() {
							
							@Override
							public void focusLost(FocusEvent e) {
								// Rejects an amount above what is still uncancelled. With iznos
								// 1000 and stornoIznos 300 the limit is 700, so 750 shows the
								// error and puts focus back on the field. compareTo returns 1 only
								// for strictly greater values, so exactly 700 is accepted.
								if(iznos.getBigDecimal().compareTo(zapisnik.getIznos().subtract(zapisnik.getStornoIznos())) == 1){
									PzSwingUtility.showErrorMessage(iznos, "Iznos za storniranje ne može biti veći od preostalog iznosa na dokumentu(" + zapisnik.getIznos().subtract(zapisnik.getStornoIznos()) + ")");
									setFirstComponentInFocus(iznos);
									return;
								}else{
									// An accepted amount unlocks the table and the three icons,
									// selects the first row when there is one, and refreshes the
									// totals. This runs on every focus loss, so a later edit is
									// checked again.
									setFirstComponentInFocus(table);
									table.setEnabled(true);
									if(table.getRowCount()!=0){
										table.setRowSelectionInterval(0, 0);
									}
									icnSelektiranje.setEnabled(true);
									icnAzurPdv.setEnabled(true);
									icnArhiva.setEnabled(true);
									calculateVrednosti();
								}
							}
							
							@Override
							public void focusGained(FocusEvent e) {
								// Only an empty field takes the remaining amount, so an entered amount stays.
								if (iznos.getText().trim().isEmpty())
									iznos.setVal(zapisnik.getIznos().subtract(zapisnik.getStornoIznos()));
							}
						});
						iznos.setVerifyInput(true);
					}
					{
						jLabel5 = new JLabel();
						pnlZaglavlje.add(jLabel5, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel5.setText("Storno iznos");
					}
					{
						jLabel6 = new JLabel();
						pnlZaglavlje.add(jLabel6, new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0,0,0,6), 0, 0));
						jLabel6.setText("DUG po fakturi");
					}
					{
						brDokumenta = new PzTextField();
						pnlZaglavlje.add(brDokumenta, new GridBagConstraints(2, 2, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
						brDokumenta.setFont(new java.awt.Font("Tahoma",Font.PLAIN,14));
						brDokumenta.setEditable(false);
						brDokumenta.setFocusable(false);
					}
					{
						jLabel8 = new JLabel();
						pnlZaglavlje.add(jLabel8, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel8.setText("NZK");
					}
					{
						jLabel10 = new JLabel();
						pnlZaglavlje.add(jLabel10, new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel10.setText("Storno");
					}
					{
						jLabel19 = new JLabel();
						pnlZaglavlje.add(jLabel19, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel19.setText("Storno PDV-a");
					}
					{
						jLabel12 = new JLabel();
						pnlZaglavlje.add(jLabel12, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
						jLabel12.setText("Oznaka dokumenta");
					}
					{
						txtIznosDokumenta = new PzDoubleField();
						pnlZaglavlje.add(txtIznosDokumenta, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtIznosDokumenta.setEditable(false);
						txtIznosDokumenta.setFocusable(false);
						
					}
					{
						txtDugPoFakturi = new PzDoubleField();
						pnlZaglavlje.add(txtDugPoFakturi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtDugPoFakturi.setEditable(false);
						txtDugPoFakturi.setFocusable(false);
					}
					
					{
						txtStornoIznos = new PzDoubleField();
						pnlZaglavlje.add(txtStornoIznos, new GridBagConstraints(4, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtStornoIznos.setEditable(false);
						txtStornoIznos.setFocusable(false);
					}
					{
						txtNZK = new PzIntegerField();
						pnlZaglavlje.add(txtNZK, new GridBagConstraints(4, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtNZK.setEditable(false);
						txtNZK.setFocusable(false);
					}
					{
						txtUkupneUplate = new PzDoubleField();
						pnlZaglavlje.add(txtUkupneUplate, new GridBagConstraints(6, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtUkupneUplate.setEditable(false);
						txtUkupneUplate.setFocusable(false);
					}
					{
						txtPDV = new PzDoubleField();
						pnlZaglavlje.add(txtPDV, new GridBagConstraints(6, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtPDV.setEditable(false);
						txtPDV.setFocusable(false);
					}
					{
						txtNepokriveno = new PzDoubleField();
						pnlZaglavlje.add(txtNepokriveno, new GridBagConstraints(6, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtNepokriveno.setEditable(false);
						txtNepokriveno.setFocusable(false);
					}
					{
						txtStornoPDV = new PzDoubleField();
						pnlZaglavlje.add(txtStornoPDV, new GridBagConstraints(4, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtStornoPDV.setEditable(false);
						txtStornoPDV.setFocusable(false);
					}
					{
						txtStorno = new PzDoubleField();
						pnlZaglavlje.add(txtStorno, new GridBagConstraints(2, 7, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
						txtStorno.setEditable(false);
						txtStorno.setFocusable(false);
					}
					{
						indStornoIznos = new PzFieldIndikator();
						pnlZaglavlje.add(indStornoIznos, new GridBagConstraints(7, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
					}
					
				}
				{
					pnlTable = new JPanel();
					GridBagLayout pnlTableLayout = new GridBagLayout();
					pnlRight.add(pnlTable, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					pnlTableLayout.rowWeights = new double[] {0.0, 0.1};
					pnlTableLayout.rowHeights = new int[] {218, 7};
					pnlTableLayout.columnWeights = new double[] {0.1};
					pnlTableLayout.columnWidths = new int[] {7};
					pnlTable.setLayout(pnlTableLayout);
					pnlTable.setBackground(new java.awt.Color(192,192,192));
					pnlTable.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					
					{
						scpArtikli = new JScrollPane();
						pnlTable.add(scpArtikli, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
					}
				}
			}
			{
				scpIcons = new JScrollPane();
				splitPane = new JSplitPane();
				// While focus is inside the split pane, F8 is bound to the action key "ENTER" in
				// its input map; icnAzurPdv also declares F8 as its shortcut.
				splitPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0, false) , "ENTER");
				splitPane.add(pnlRight, JSplitPane.RIGHT);
				splitPane.add(scpIcons,JSplitPane.LEFT);
					
				scpIcons.setPreferredSize(new java.awt.Dimension(70,492));
				scpIcons.setSize(70, 492);
				{
					pnlIcons1 = new JPanel();
					AnchorLayout pnlIcons1Layout = new AnchorLayout();					
					pnlIcons1.setLayout(pnlIcons1Layout);
					scpIcons.setViewportView(pnlIcons1);
					pnlIcons1.setBackground(new java.awt.Color(192,192,192));					
					pnlIcons1.setPreferredSize(new java.awt.Dimension(81, 486));
					{
						icnSelektiranje = new PzToolBarIcon();
						pnlIcons1.add(icnSelektiranje, new AnchorConstraint(5, 921, 245, 57, AnchorConstraint.ANCHOR_REL,AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
						icnSelektiranje.setText("Ažuriraj iznos|(F3)");
						icnSelektiranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_header.png")));
						icnSelektiranje.setBackground(new java.awt.Color(192,192,192));
						icnSelektiranje.setActionCommand("azurIznos");
						icnSelektiranje.addActionListener(this);
						icnSelektiranje.setShortcut("f3");
						icnSelektiranje.setPreferredSize(new java.awt.Dimension(83, 117));
					}
					{
						icnAzurPdv = new PzToolBarIcon();
						pnlIcons1.add(icnAzurPdv,  new AnchorConstraint(257, 932, 491, 130, AnchorConstraint.ANCHOR_REL,AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
						icnAzurPdv.setText("Ažuriraj PDV|(F8)");
						icnAzurPdv.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/pdv_edit.png")));
						icnAzurPdv.setBackground(new java.awt.Color(192,192,192));
						icnAzurPdv.setActionCommand("azurPDV");
						icnAzurPdv.addActionListener(this);
						icnAzurPdv.setShortcut("f8");
						icnAzurPdv.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/pdv_edit.png")));
						icnAzurPdv.setBackground(new java.awt.Color(192,192,192));
						icnAzurPdv.setPreferredSize(new java.awt.Dimension(77, 114));
						
					}
					{
						icnArhiva = new PzToolBarIcon();
						pnlIcons1.add(icnArhiva, new AnchorConstraint(504, 1005, 768, 15, AnchorConstraint.ANCHOR_REL,AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL, AnchorConstraint.ANCHOR_REL));
						icnArhiva.setText("Arhiva i štampa|(CTRL+W)");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/pdv_edit.png")));
						icnArhiva.setBackground(new java.awt.Color(192,192,192));
						icnArhiva.setActionCommand("arhiva");
						icnArhiva.addActionListener(this);
						icnArhiva.setShortcut("CTRL+W");
						icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/money_envelope.png")));
						icnArhiva.setBackground(new java.awt.Color(192,192,192));
						icnArhiva.setPreferredSize(new java.awt.Dimension(95, 129));						
					}
				}			
			}			

			mainPanel.add(splitPane, BorderLayout.CENTER);
			splitPane.setDividerLocation(100);


			
			// The groups are built after all fields are added because getComponents returns only
			// the children present at that moment. The table group starts disabled.
			compGroupZaglavlje = new PzComponentGroup();
			compGroupZaglavlje.add(pnlZaglavlje.getComponents());
			compGroupTable = new PzComponentGroup();
			compGroupTable.add(pnlTable.getComponents());
			compGroupTable.disableAll();
			iznos.setStateIndikator(indStornoIznos);
			this.setSize(800, 600);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns an instance from the Boolean constructor, which builds no components.
	 */
	public static Object getGUIBuilderInstance() {
		return new PzDialogStornoNaknadneFakture(Boolean.FALSE);
	}
	
	/**
	 * Builds nothing: only the superclass no-argument constructor runs, so every component field
	 * stays null.
	 */
	public PzDialogStornoNaknadneFakture(Boolean initGUI) {
		
	}

	/**
	 * Dispatches on the action command of the PzButton that fired. Any exception, including a
	 * source that is not a PzButton, goes to the exception handler and leaves the dialog open.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			
			String actionCommand = ((PzButton) e.getSource()).getActionCommand();
			if (actionCommand.equals("azurIznos")) {
				if (table.getSelectedEntity() == null) {
					return;
				} else {	
					// Hands this table instance to Selektiranje through the session before that
					// dialog is shown.
					getSession().putParameter("tableStorno", table);
					this.showDialog(Selektiranje.class);
				}
				
				// When the dialog returns, totals are refreshed only if the selected row is
				// checked, since unchecked rows do not count in calculateVrednosti.
				int i = table.getSelectedRow();
				if(((PzManageableTableModel) table.getModel()).isRowChecked(i))
					calculateVrednosti();
				return;
			}
			if (actionCommand.equals("azurPDV")) {
				// PzDialogPDV receives the copy through the session. Afterwards the PDV sum is
				// recomputed before the totals, because calculateVrednosti reads txtStornoPDV.
				getSession().putParameter("zapisnik", zapisnik);
				this.showDialog(PzDialogPDV.class);
				calculatePDV();
				calculateVrednosti();
				return;
			}
			// Any other command is ignored; "arhiva" is matched ignoring case.
			if (!actionCommand.equalsIgnoreCase("arhiva")) {
				return;
			}
			arhiviraj();
			// Disposes only after a committed archive; a refused or failed archive leaves the
			// dialog open for correction.
			if (arhivaIndikator == 1) {
				dispose();
			}

		} catch (Exception e1) {
		    PzMysqlExceptionHandler.handle(this, e1);
		}

	}
	
	@Override
	protected void onInsert() {

	}
	
	@Override
	protected void onUpdate() {

	}
	
	@Override
	public void setEntity(PzEntity entity, Component component) {
		// When a Komitent is picked for a field, its sfrKomitent is written into that field, which
		// must be a PzFieldImpl; other entity types are ignored.
		if (entity instanceof Komitent) {
			((PzFieldImpl)component).setVal(((Komitent)entity).getSfrKomitent());
		}
	}

	@Override
	protected void setHeaderOnInsert() {

	}

	@Override
	protected void setHeaderOnUpdate() {

	}
	
	//----------------------------------------------------------------------------
	// OTHER METHODS
	//----------------------------------------------------------------------------
	/**
	 * Podešava tabelu (filter)
	 * @param table PzTable tabela koju treba podesiti
	 */
	private void setTableData(PzTable table) {
		setTableFilter(table);	
	}
		
	/**
	 * Filter tabele stavki sa odabranim poljima za prikaz
	 * @param table PzTable tabela koju treba podesiti
	 */
	private void setTableFilter(PzTable table) {
			// Each row shows the linked Kalkulacija's document mark and date, then fakturisano and
			// stornirano, in the same order as the four column names.
			table.setFilter(new PzEntityFilter() {
			
				@Override
				public Object[] getValues(PzEntity entity) {
					kz = (Kalkulacijazapisnik) entity;
						return new Object[] { kz.getKalkulacija().getOznDokumenta(), kz.getKalkulacija().getDatum(), kz.getFakturisano(), kz.getStornirano() };

					}
				
					// Koje kolone prikazati za ovaj entitet
					@Override
					public String[] getColumnNames() {
						return new String[] { "Otpremnica", "Datum dokumenta", "Iznos", "Storno za ?"};
					}
				});
			}

	/**	Kreira storno kopiju dokumenta umanjenu za ranije arhivirana storniranja
	 * 
	 * @param original - dokument koji se stornira
	 * @throws Exception
	 */
	private Kalkulacija createStornoZapisnik(Kalkulacija original) throws Exception {
		// Opens its own entity manager for the overload below and closes it once the overload
		// returns.
		EntityManager em = PzEntityManager.getEm();
		Kalkulacija storno = null;
	
		storno = createStornoZapisnik(original,em);
			
		em.close();
	
		return storno;
	}
	
		/**
		 * Loads the stored document and clones it with BeanUtils.cloneBean. It then finds every
		 * archived storno of type ZAPISNIK_OTPREMNICE with the same document mark and supplier.
		 * Their tax rows are subtracted first through umanjiPorez, then their linked rows through
		 * umanjiKalkulacijaZapisnik.
		 */
		private Kalkulacija createStornoZapisnik(Kalkulacija original, EntityManager em) throws Exception{

			Kalkulacija kopija = em.find(Kalkulacija.class, original.getIdDok());
			kopija = (Kalkulacija) BeanUtils.cloneBean(kopija);
				

			Query q = em.createQuery("SELECT z FROM Kalkulacija z WHERE z.oznDokumenta = :oznDokumenta AND z.arhiviran = 1 AND " +
					"z.komitent.sfrKomitent = :sfrKomitent AND " + 
					"z.storno = 1 AND " + 
					"z.tip='" + TipDokumentConfig.get().ZAPISNIK_OTPREMNICE + "'");
			q.setParameter("oznDokumenta", kopija.getOznDokumenta());
			q.setParameter("sfrKomitent", kopija.getKomitent().getSfrKomitent());

			Vector<Kalkulacija> stornoDokumenti = (Vector<Kalkulacija>) q.getResultList();
			if (stornoDokumenti != null && stornoDokumenti.size() > 0) {			
				for (Kalkulacija z : stornoDokumenti) {
					Iterator<Taksakalkulacija> tod = z.getTaksakalkulacijas().iterator();
					while (tod.hasNext())
						umanjiPorez(kopija, tod.next());
				}
			
				for (Kalkulacija z : stornoDokumenti) {
					Iterator<Kalkulacijazapisnik> kz = z.getKalkulacijazapisniks2().iterator();
					while (kz.hasNext())
						umanjiKalkulacijaZapisnik(kopija, kz.next());
				}	
						
			}
			// A copy whose storno total already equals its amount is fully cancelled and raises
			// EXCEPTION_STORNIRAN; otherwise it is flagged as storno and returned.
			if (kopija.getStornoIznos().compareTo(kopija.getIznos()) != 0) {
				kopija.setStorno(1);
				return kopija;
			} else {
				throw new PzDokumentException(PzDokumentException.EXCEPTION_STORNIRAN, "Dokument je već u potpunosti storniran. Dalji rad nemoguć.");
			}
		}
		
	/**
	 * Reduces each copy row whose id.zapisnik matches the archived row. Fakturisano 500 less
	 * stornirano 200 leaves 300, while stornirano 500 removes the row instead.
	 */
	private void umanjiKalkulacijaZapisnik(Kalkulacija original, Kalkulacijazapisnik next) {
			Iterator<Kalkulacijazapisnik> kz = original.getKalkulacijazapisniks2().iterator();
			while(kz.hasNext()) {
				Kalkulacijazapisnik kalkZap = kz.next();
				if (!kalkZap.getId().getZapisnik().equals(next.getId().getZapisnik()))
					continue;
		      	if (kalkZap.getFakturisano().subtract(next.getStornirano()).doubleValue() == 0.00 ) {
		      		// The break is needed: removing through the list while its iterator is open
		      		// would make the next call to next() fail for fail-fast collections such as
		      		// ArrayList.
		      		original.getKalkulacijazapisniks2().remove(kalkZap);
		      		break;
		      	} else {
		      		kalkZap.setFakturisano(kalkZap.getFakturisano().subtract(next.getStornirano()));
		      		}
			}
	
	}
	
	/**
	 * Subtracts an archived tax row from the copy's row with the same tarifnagrupa. For example,
	 * osnovica 1000 and iznos 200 less 500 and 100 leave 500 and 100; equal iznos values remove
	 * the row instead.
	 */
	private void umanjiPorez(Kalkulacija original, Taksakalkulacija next) {
			Iterator<Taksakalkulacija> tod = original.getTaksakalkulacijas().iterator();
			while (tod.hasNext()) {
				Taksakalkulacija takOpDok = tod.next();
				
				if (!takOpDok.getTarifnagrupa().equals(next.getTarifnagrupa()))
					continue;
				
		      	// compareTo ignores scale, so a difference of 0.00 also removes the row, like the
		      	// doubleValue test in umanjiKalkulacijaZapisnik.
		      	if (takOpDok.getIznos().subtract(next.getIznos()).compareTo(new BigDecimal(0)) == 0) {
		      		// The break is needed for the same iterator reason as in
		      		// umanjiKalkulacijaZapisnik.
		      		original.getTaksakalkulacijas().remove(takOpDok);
		      		break;
		      	}
		      	else {
		      		takOpDok.setOsnovica(takOpDok.getOsnovica().subtract(next.getOsnovica()));
		      		takOpDok.setIznos(takOpDok.getIznos().subtract(next.getIznos()));
		      	}
			}
	}

		/**
		 * Sums the copy's tax row amounts into txtStornoPDV; a null or empty list gives zero. It
		 * must run again whenever the tax rows change, as after PzDialogPDV.
		 */
		public void calculatePDV() {
			BigDecimal pdvSum = new BigDecimal(0.00);
			if (zapisnik.getTaksakalkulacijas()!=null){
				for (Taksakalkulacija pdv :zapisnik.getTaksakalkulacijas()){
					pdvSum = pdvSum.add(pdv.getIznos());
				}
			} 
			txtStornoPDV.setVal(pdvSum);
		}
		
		/**
		 * Only checked rows count. For example, amount 1200, PDV 200 and checked stornirano 600
		 * and 400 give Storno 1000 and NEPOKRIVENO 0. Unchecking the 400 row leaves 400 uncovered.
		 * With no checked rows, the whole amount less PDV is uncovered.
		 */
		private void calculateVrednosti() {
			List<PzEntity> kz = table.getCheckedEntities();
			BigDecimal ostatak = new BigDecimal(0.00);
			BigDecimal kalzapUpdate = new BigDecimal(0.00);
			if(kz!=null){
			for (PzEntity kalZap : kz){
				kalzapUpdate = kalzapUpdate.add(((Kalkulacijazapisnik)kalZap).getStornirano());
			}
			}
			ostatak = iznos.getBigDecimal().subtract(txtStornoPDV.getBigDecimal()).subtract(kalzapUpdate);
			txtStorno.setVal(kalzapUpdate);
			txtNepokriveno.setVal(ostatak);
			
			
		}
	/**
	 * Stores the storno copy as a new archived document in one transaction and then prints it. The
	 * uncovered remainder must be exactly zero first; otherwise a message shows it and
	 * arhivaIndikator stays 0.
	 */
	private void arhiviraj() throws Exception {
		if(txtNepokriveno.getVal().doubleValue()!=0.00){
			PzSwingUtility.showErrorMessage(this, "Iznos storno fakture ne pokriva iznose otpremnica i PDV-a za " + txtNepokriveno.getVal() + ".");
			arhivaIndikator = 0;
			return;
		}
		table.getCheckedEntities();
	
		// The tax rows are taken before the transaction and given the new id further down.
		List<Taksakalkulacija> tod = zapisnik.getTaksakalkulacijas();


		EntityManager em = PzEntityManager.getEm();
		try {
			// Only the checked rows become the storno document's linked rows, and the entered
			// amount becomes its iznos.
			zapisnik.setKalkulacijazapisniks2(table.getCheckedEntities());
			zapisnik.setDatum(datIzrade.getVal());
			zapisnik.setIznos(iznos.getBigDecimal());
			zapisnik.setDatFakture(zapisnik.getDatFakture());
			zapisnik.setDatDPO(zapisnik.getDatDPO());
			zapisnik.setDatValute(zapisnik.getDatValute());
			zapisnik.setPoruka("");

			em.getTransaction().begin();
			// Looked up while idDok still holds the cancelled document's id, which is why this
			// comes before setIdDok. The original's storno total then grows by the new amount,
			// e.g. 300 plus 700 gives 1000.
			Kalkulacija original = em.find(Kalkulacija.class, zapisnik.getIdDok());
			if (original == null) {
				throw new PzDokumentException(PzDokumentException.EXCEPTION_NEMA_ORIGINALA, "Storno dokument ne sadrzi referencu ka originalnom dokumentu koga stornira. Pri pozivu metoda arhivirajStorno() polje idDok mora sadrzati ID dokumenta koji se stornira!");
			}
			original.setStornoIznos(original.getStornoIznos().add(zapisnik.getIznos()));
			
			// Document ids come from the DOKUMENT_ID counter row. A stored 41 makes this document
			// 42, and a missing row starts at 0, so the first id is 1. The counter is merged in
			// the same transaction, so a rollback also undoes the increment.
			Id_gen dokId = em.find(Id_gen.class, "DOKUMENT_ID");
			
			if (dokId == null) {
				dokId = new Id_gen();
				dokId.setIdName("DOKUMENT_ID");
				dokId.setIdVal(0);
			}
			
			dokId.setIdVal(dokId.getIdVal()+1);
			
			em.merge(dokId);
			// The new document starts with no storno of its own.
			zapisnik.setStornoIznos(new BigDecimal(0.00));
			zapisnik.setIdDok(dokId.getIdVal());
			// Each kept row gets the new document id, and the Kalkulacija it points to loses that
			// row's stornirano from ukupnoFakturisano, e.g. 900 less 400 gives 500.
			Iterator<Kalkulacijazapisnik> i = zapisnik.getKalkulacijazapisniks2().iterator();
			while (i.hasNext()) {
				Kalkulacijazapisnik updatekz = i.next();
				updatekz.getId().setZapisnik(zapisnik.getIdDok());
				Kalkulacija kalk = em.find(Kalkulacija.class, updatekz.getKalkulacija().getId());
				kalk.setUkupnoFakturisano(kalk.getUkupnoFakturisano().subtract(updatekz.getStornirano()));
			}
			// Tax rows get the new id too, so they are stored under this document.
			Iterator<Taksakalkulacija> todIterator = tod.iterator();
			while (todIterator.hasNext()) {
				Taksakalkulacija td = todIterator.next();
				td.getId().setIdDok(zapisnik.getIdDok());
			}
			zapisnik.setArhiviran((short) 1);
			zapisnik.setStorno(1);
			zapisnik.setTaksakalkulacijas(tod);
			
			// Links the storno to the managed original before the Dokument is built and everything
			// is persisted.
			zapisnik.setOriginal(original);
			
			Dokument dok = new Dokument(zapisnik,true);
			zapisnik.setDokument(dok);
			
			em.persist(zapisnik);
			em.getTransaction().commit();

			// The report runs only after commit. If it throws, the data stays saved but
			// arhivaIndikator stays 0, so the dialog stays open.
			PzReportManager.createAndShowReport(this, zapisnik);
			arhivaIndikator = 1;
		} catch (Exception e) {
			// On failure, an active transaction is rolled back and the exception is rethrown to
			// the handler in actionPerformed.
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			throw e;
		} finally {
			if (em != null) {
				// The persistence context is cleared and the manager closed in every case, so its
				// managed entities are not reused.
				em.clear();
			}
			em.close();
		}

	}
	}
