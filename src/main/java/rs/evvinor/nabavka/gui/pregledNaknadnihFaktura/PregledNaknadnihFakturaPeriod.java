/*
 * Shows archived, non-cancelled zapisnik documents of the otpremnica type in a table, with three
 * totals beneath it, and lets the user narrow the list by one criterion at a time. initGUI builds
 * the whole layout. When another dialog is the owner and the session carries a start date, the
 * constructor runs a period search at once. Toolbar commands starting with "trazi" switch on one
 * input field of the shared field group and reveal the search panel. The "Traži" button then
 * checks which field is enabled and passes a JPQL condition and its value to trazi, which refills
 * the table and the totals; other commands delete, hide the panel or open a dialog named after the
 * command.
 */
package rs.evvinor.nabavka.gui.pregledNaknadnihFaktura;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Kalkulacijazapisnik;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

public class PregledNaknadnihFakturaPeriod extends PzDialog {

	private static final long serialVersionUID = -7745443644331406254L;
	private PzToolBarIcon icnSlikaDok;
	private PzButton btnOdustani;
	private PzButton btnTrazi;
	private JPanel pnlButtons;
	private JLabel jLabel2;
	private JLabel jLabel1;
	/**
	 * Search panel. It starts hidden, is shown by the field-selecting toolbar commands and is
	 * hidden again by "Odustani".
	 */
	private PzPanel pnlPretraga;
	private JPanel jPanel2;
	private JPanel jPanel1;
	private PzToolBarIcon icnStampanje;
	private PzToolBarIcon icnNadjiPoDatumu;
	/**
	 * Value label for the PDV total; each search overwrites its starting text.
	 */
	private JLabel jLabelSumaPdv;
	/**
	 * Value label for the sum of fakturisano over all linked zapisnik rows of the listed
	 * documents.
	 */
	private JLabel jLabelSumaZatvaranja;
	private JLabel jLabelZatvaranje;
	private JLabel jLabelPdv;
	private JLabel jLabelFakture;
	private PzToolBarIcon icnNadjiDobPoSifri;
	/**
	 * Value label for the total amount, written by trazi as the plain BigDecimal string.
	 */
	private JLabel jLabelSuma;
	private PzToolBarIcon icnNadjiPoDatumuIzrade;
	private PzToolBarIcon icnNadjiNZK;
	private PzToolBarIcon icnKojeOtpremnice;
	private PzToolBarIcon icnNadjiDokPoOznaci;
	private JPanel pnl;
	/**
	 * Result grid; trazi replaces its whole content with each search's list.
	 */
	private PzTable table;
	private JScrollPane scp;
	private PzNumericOnlyTextField nzk;
	private JLabel jLabel14;
	private PzDateField datumIz;
	private PzDateField datumDok;
	private JLabel jLabel13;
	private JLabel jLabel12;
	private JToolBar toolbar;
	private PzNumericOnlyTextField komintent;
	private PzNumericOnlyTextField dokument;
	/**
	 * Holds the five search inputs. Each field-selecting command calls enable on the group with
	 * one of them, and the "trazi" branch picks its query by asking each input in turn whether it
	 * is enabled.
	 */
	private PzComponentGroup fieldGroup;


	/**
	 * Opens the dialog on the Swing event thread, with a new frame that is never shown as its
	 * owner, so this screen can run alone.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				JFrame frame = new JFrame();
				PregledNaknadnihFakturaPeriod inst = new PregledNaknadnihFakturaPeriod(frame);
				inst.setVisible(true);
			}
		});
	}
	
	/**
	 * Builds the full layout; the list stays empty until a search is run.
	 */
	public PregledNaknadnihFakturaPeriod(JFrame frame) {
		super(frame);
		initGUI();
	}
	
	/**
	 * Used when another dialog opens this one; it builds the layout and may load a list at once
	 * from session parameters.
	 */
	public PregledNaknadnihFakturaPeriod(PzDialog dialog) {
		super(dialog);
		initGUI();
		// PzDialogPregledNaknadnihFaktura ("Dalje") gives the period; the list opens filled.
		if (getSession().getParameter("datumOd") != null) {
			trazi("z.datum >= :v1 AND z.datum <= :v2", getSession().getParameter("datumOd"), getSession().getParameter("datumDo"));
		}
	}

	/**
	 * Lists the archived zapisnici (storno 0) that meet the condition, whose parameters v1, v2, ...
	 * are the values, and shows the sums of their amounts, of their closed amounts and of their PDV.
	 */
	@SuppressWarnings("unchecked")
	private void trazi(String uslov, Object... vrednosti) {
		// Each call gets its own entity manager, and the finally block closes it, so none is held
		// between searches.
		EntityManager em = PzEntityManager.getEm();
		try {
			// The caller's condition is appended after fixed filters on type, archive flag and
			// storno, so every search is limited to the same document set. The condition must
			// refer to the entity as z and name its parameters v1, v2 and so on.
			Query q = em.createQuery("SELECT z FROM Kalkulacija z WHERE z.tip = :tip AND z.arhiviran = 1 AND z.storno = 0 AND " + uslov);
			q.setParameter("tip", TipDokumentConfig.get().ZAPISNIK_OTPREMNICE);
			// Values bind by position: the first argument goes to v1, the second to v2. Each
			// placeholder needs a value and each value a placeholder, or JPA throws when binding
			// or executing.
			for (int i = 0; i < vrednosti.length; i++) {
				q.setParameter("v" + (i + 1), vrednosti[i]);
			}
			List<Kalkulacija> lista = q.getResultList();
			// Totals start at zero, so an empty result shows "0" in all three labels.
			// BigDecimal.add rejects null, so every amount, PDV amount and fakturisano must be
			// non-null.
			BigDecimal iznos = BigDecimal.ZERO, zatvoreno = BigDecimal.ZERO, pdv = BigDecimal.ZERO;
			// Example: two zapisnici with amounts 100.00 and 50.50 and PDV 20.00 and 10.10, whose
			// linked rows have fakturisano 60.00, 40.00 and 50.50, give the totals 150.50, 150.50
			// and 30.10.
			for (Kalkulacija z : lista) {
				iznos = iznos.add(z.getIznos());
				pdv = pdv.add(z.getPdvIznos());
				// The closed total adds fakturisano over every linked row of every zapisnik. This
				// collection is walked before the finally block closes the entity manager.
				for (Kalkulacijazapisnik kz : z.getKalkulacijazapisniks2()) {
					zatvoreno = zatvoreno.add(kz.getFakturisano());
				}
			}
			// The table and labels change only after the query and all sums succeed; an exception
			// leaves the previous list and totals on screen.
			table.setData(lista, Kalkulacija.class);
			jLabelSuma.setText(iznos.toString());
			jLabelSumaZatvaranja.setText(zatvoreno.toString());
			jLabelSumaPdv.setText(pdv.toString());
		} finally {
			em.close();
		}
	}
	
	/**
	 * Builds three areas in the content pane: the toolbar on top, a centre panel with the hidden
	 * search panel above the result table, and a bottom panel with the totals. Any exception is
	 * only printed, which leaves the dialog partly built.
	 */
	private void initGUI() {
		try {
			setTitle("Pregled urađenih naknadnih faktura za period");
			{
				jPanel2 = new JPanel();
				BorderLayout jPanel2Layout = new BorderLayout();
				jPanel2.setLayout(jPanel2Layout);
				getContentPane().add(jPanel2, BorderLayout.CENTER);
				jPanel2.setPreferredSize(new java.awt.Dimension(725, 305));
				{
					jPanel1 = new JPanel();
					jPanel2.add(jPanel1, BorderLayout.CENTER);
					GridBagLayout jPanel1Layout = new GridBagLayout();
					jPanel1.setPreferredSize(new java.awt.Dimension(900, 600));
					jPanel1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					jPanel1Layout.rowHeights = new int[] {7, 7, 7, 7};
					jPanel1Layout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
					jPanel1Layout.columnWidths = new int[] {7, 7, 7, 7};
					jPanel1.setLayout(jPanel1Layout);
					{
						scp = new JScrollPane();
						// Spanning four columns and five rows with fill BOTH and 10-pixel insets
						// makes the table fill the centre panel.
						jPanel1.add(scp, new GridBagConstraints(0, 0, 4, 5, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10,
								10, 10), 0, 0));
						scp.setBackground(new java.awt.Color(211, 242, 210));
						{
							table = new PzTable();
							scp.setViewportView(table);
						}
					}
				}
			}
			{
				pnlPretraga = new PzPanel();
				jPanel2.add(pnlPretraga, BorderLayout.NORTH);
				GridBagLayout pnlPretragaLayout = new GridBagLayout();
				// Six columns and three rows. Row 0 holds datum izrade and NZK, row 1 holds datum
				// dokumenta and komintent, column 4 holds the document label over its field, and
				// row 2 holds the two buttons.
				pnlPretragaLayout.columnWidths = new int[] {161, 152, 119, 152, 197, 20};
				pnlPretragaLayout.rowHeights = new int[] {26, 20, 37};
				pnlPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
				pnlPretragaLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
				pnlPretraga.setPreferredSize(new java.awt.Dimension(886, 130));
				pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
				pnlPretraga.setLayout(pnlPretragaLayout);
				// Hidden at start; showAnimated in actionPerformed reveals it once a search field
				// is chosen.
				pnlPretraga.setVisible(false);
				{
					jLabel1 = new JLabel();
					pnlPretraga.add(jLabel1, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
							0, 0));
					jLabel1.setText("Komintent:");
					jLabel1.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
				}
				{
					jLabel2 = new JLabel();
					pnlPretraga.add(jLabel2, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 50, 0,
							0), 0, 0));
					jLabel2.setText("Dokument:");
					jLabel2.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
				}
				{
					pnlButtons = new JPanel();
					pnlPretraga.add(pnlButtons, new GridBagConstraints(1, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER,
							GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
					// With a null layout, the two buttons are placed by their absolute setBounds
					// values and do not move when the panel resizes.
					pnlButtons.setLayout(null);
					{
						btnTrazi = new PzButton();
						pnlButtons.add(btnTrazi);
						btnTrazi.setText("Traži");
						btnTrazi.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
						// The exact command "trazi" reaches the branch of actionPerformed that
						// runs the query, not one of the field-selecting branches.
						btnTrazi.setActionCommand("trazi");
						btnTrazi.setBounds(95, 8, 113, 29);
						btnTrazi.addActionListener(this);
					}
					{
						btnOdustani = new PzButton();
						pnlButtons.add(btnOdustani);
						btnOdustani.setText("Odustani");
						btnOdustani.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/forbidden.png")));
						btnOdustani.setActionCommand("odustani");
						btnOdustani.setBounds(343, 8, 113, 29);
						btnOdustani.addActionListener(this);
					}
				}
				{
					// The group must exist before the fields below and the lazy getters further
					// down, since each of them adds its field to it.
					fieldGroup = new PzComponentGroup();
				}
				{
					dokument = new PzNumericOnlyTextField();
					fieldGroup.add(dokument);
					pnlPretraga.add(dokument, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
							new Insets(0, 50, 0, 0), 0, 0));
					dokument.setSize(80, 23);
					dokument.setPreferredSize(new java.awt.Dimension(120, 23));
				}
				{
					komintent = new PzNumericOnlyTextField();
					fieldGroup.add(komintent);
					pnlPretraga.add(komintent, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0,
							0, 0), 0, 0));
					komintent.setSize(80, 23);
					komintent.setPreferredSize(new java.awt.Dimension(120, 23));
				}
				// On first call, these getters create the date, NZK and label components and
				// register the inputs in fieldGroup.
				pnlPretraga.add(getJLabel12(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
						0, 5), 0, 0));
				pnlPretraga.add(getJLabel13(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
						0, 5), 0, 0));
				pnlPretraga.add(getDatumDok(), new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0,
						0, 0), 0, 0));
				pnlPretraga.add(getDatumIz(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0,
						0, 0), 0, 0));
				pnlPretraga.add(getJLabel14(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0,
						0, 5), 0, 0));
				pnlPretraga.add(getNzk(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0,
						0), 0, 0));
			}
			// This size is replaced by setSize(900, 600) at the end of the method.
			this.setSize(733, 603);
			{
				toolbar = new JToolBar();
				FlowLayout toolbarLayout = new FlowLayout();
				toolbar.setLayout(toolbarLayout);
				toolbarLayout.setAlignment(FlowLayout.LEFT);
				toolbarLayout.setHgap(10);
				// The toolbar takes the content pane's NORTH, while the search panel sits below it
				// in jPanel2's NORTH.
				getContentPane().add(toolbar, BorderLayout.NORTH);
				{
					icnSlikaDok = new PzToolBarIcon();
					toolbar.add(icnSlikaDok);
					icnSlikaDok.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_add.png")));
					icnSlikaDok.setText("Slika dokumenta|(F2)");
					// This command doesn't start with "trazi" and isn't "odustani" or "brisanje",
					// so it reaches the last branch of actionPerformed and opens
					// "kontniPlan.Slika". "otpremnice" and "stampanje" go the same way.
					icnSlikaDok.setActionCommand("Slika");
					icnSlikaDok.addActionListener(this);
					icnSlikaDok.setShortcut("F2");
				}
				{
					icnNadjiPoDatumuIzrade = new PzToolBarIcon();
					toolbar.add(icnNadjiPoDatumuIzrade);
					icnNadjiPoDatumuIzrade.setText("Nađi datumDok |izrade (F4)");
					// Because this command starts with "trazi", actionPerformed enables datumIz
					// and shows the search panel instead of querying.
					icnNadjiPoDatumuIzrade.setActionCommand("traziPoDatIz");
					icnNadjiPoDatumuIzrade.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_text.png")));
					icnNadjiPoDatumuIzrade.addActionListener(this);
					icnNadjiPoDatumuIzrade.setShortcut("F4");
				}
				{
					icnNadjiNZK = new PzToolBarIcon();
					toolbar.add(icnNadjiNZK);
					icnNadjiNZK.setText("Nađi|NZK|(F5)");
					icnNadjiNZK.setActionCommand("traziPoNZK");
					icnNadjiNZK.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_text.png")));
					icnNadjiNZK.addActionListener(this);
					icnNadjiNZK.setShortcut("f5");
				}
				{
					icnNadjiPoDatumu = new PzToolBarIcon();
					toolbar.add(icnNadjiPoDatumu);
					icnNadjiPoDatumu.setText("Nađi datumDok|dokumenta (F6)");
					icnNadjiPoDatumu.setActionCommand("traziPoDatDok");
					icnNadjiPoDatumu.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_123.png")));
					icnNadjiPoDatumu.addActionListener(this);
					icnNadjiPoDatumu.setShortcut("f6");
				}
				{
					icnNadjiDobPoSifri = new PzToolBarIcon();
					toolbar.add(icnNadjiDobPoSifri);
					icnNadjiDobPoSifri.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_delete.png")));
					icnNadjiDobPoSifri.setText("Nađi po šifri|dobavljača (F7)");
					icnNadjiDobPoSifri.addActionListener(this);
					icnNadjiDobPoSifri.setShortcut("F7");
					icnNadjiDobPoSifri.setActionCommand("traziPoSifri");
				}
				{
					icnNadjiDokPoOznaci = new PzToolBarIcon();
					toolbar.add(icnNadjiDokPoOznaci);
					icnNadjiDokPoOznaci.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_edit.png")));
					icnNadjiDokPoOznaci.addActionListener(this);
					icnNadjiDokPoOznaci.setShortcut("F8");
					icnNadjiDokPoOznaci.setActionCommand("traziPoOznaci");
					icnNadjiDokPoOznaci.setText("Nađi po oznaci| dokumenta(F8)");
				}
				{
					icnKojeOtpremnice = new PzToolBarIcon();
					toolbar.add(icnKojeOtpremnice);
					icnKojeOtpremnice.setText("Koje otpremnice|na fakturi|(F11)");
					icnKojeOtpremnice.setActionCommand("otpremnice");
					icnKojeOtpremnice.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_text.png")));
					icnKojeOtpremnice.addActionListener(this);
					icnKojeOtpremnice.setShortcut("F11");
				}
				{
					icnStampanje = new PzToolBarIcon();
					toolbar.add(icnStampanje);
					icnStampanje.setText("Štampanje| (ALT+S)");
					icnStampanje.setActionCommand("stampanje");
					icnStampanje.setIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_text.png")));
					icnStampanje.addActionListener(this);
					icnStampanje.setShortcut("ALT+S");
				}
			}
			{
				pnl = new JPanel();
				getContentPane().add(pnl, BorderLayout.SOUTH);
				// Column 0 holds the captions and column 1 the values; rows 0, 1 and 2 hold the
				// amount, the closed amount and the PDV.
				GridBagLayout pnlBilansLayout = new GridBagLayout();
				pnl.setPreferredSize(new java.awt.Dimension(884, 96));
				pnl.setBorder(BorderFactory.createTitledBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, false), "", TitledBorder.LEADING,
						TitledBorder.DEFAULT_POSITION));
				pnlBilansLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				pnlBilansLayout.rowHeights = new int[] {30, 30, 30, 7};
				pnlBilansLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
				pnlBilansLayout.columnWidths = new int[] {174, 99, 144, 20};
				pnl.setLayout(pnlBilansLayout);
				pnl.setSize(884, 250);
				{
					jLabelSuma = new JLabel();
					pnl.add(jLabelSuma, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					// This starting text stays only until the first search writes the total.
					jLabelSuma.setText("suma");
					jLabelSuma.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
				}
				{
					jLabelFakture = new JLabel();
					pnl.add(jLabelFakture, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0,
							0));
					jLabelFakture.setText("Ukupan iznos faktura :");
					jLabelFakture.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
				}
				{
					jLabelZatvaranje = new JLabel();
					pnl.add(jLabelZatvaranje, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
					jLabelZatvaranje.setText("Ukupan iznos zatvaranja :");
					jLabelZatvaranje.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
				}
				{
					jLabelSumaZatvaranja = new JLabel();
					pnl.add(jLabelSumaZatvaranja, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					// This label and the PDV value label keep their starting texts only until
					// trazi sets the totals.
					jLabelSumaZatvaranja.setText("Tekuci promet");
					jLabelSumaZatvaranja.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
				}
				{
					jLabelSumaPdv = new JLabel();
					pnl.add(jLabelSumaPdv, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
					jLabelSumaPdv.setText("Ukupan promet");
					jLabelSumaPdv.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 12));
				}
				{
					jLabelPdv = new JLabel();
					pnl.add(jLabelPdv, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5),
							0, 0));
					jLabelPdv.setText("Ukupan PDV :");
					jLabelPdv.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
				}
			}
			// This is the final size, and the dialog is then centred on the screen because the
			// reference component is null.
			this.setSize(900, 600);
			this.setLocationRelativeTo(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Object data = null;
		Object extra = null;
		boolean izmena = false;
		PzButton button = (PzButton) event.getSource();
		String actionCommand = button.getActionCommand();
		if (actionCommand.equals("brisanje")) {
			table.removeSelectedEntity(true, true);
		} else if (actionCommand.startsWith("trazi")) {
			if (actionCommand.equals("traziPoOznaci")) {
				// Each branch follows the same pattern: enable one field in the group, then show
				// the search panel with that field.
				fieldGroup.enable(dokument);
				pnlPretraga.showAnimated("top-down", dokument);
			} else if (actionCommand.equals("traziPoSifri")) {
				fieldGroup.enable(komintent);
				pnlPretraga.showAnimated("top-down", komintent);
			} else if (actionCommand.equals("traziPoNZK")) {
				fieldGroup.enable(nzk);
				pnlPretraga.showAnimated("top-down", nzk);
			} else if (actionCommand.equals("traziPoDatDok")) {
				fieldGroup.enable(datumDok);
				pnlPretraga.showAnimated("top-down", datumDok);
			} else if (actionCommand.equals("traziPoDatIz")) {
				fieldGroup.enable(datumIz);
				pnlPretraga.showAnimated("top-down", datumIz);
			} else if (actionCommand.equals("trazi")) {
				// The first enabled field wins, tested in the order dokument, komintent, NZK,
				// datum dokumenta. If none is enabled, the search falls back to datum izrade with
				// datumIz's value.
				if (dokument.isEnabled()) {
					trazi("z.oznDokumenta = :v1", dokument.getVal());
				} else if (komintent.isEnabled()) {
					trazi("z.komitent.sfrKomitent = :v1", komintent.getVal());
				} else if (nzk.isEnabled()) {
					// NZK matches through Stavkanzk: it selects zapisnici whose idDok appears on
					// any item of the nalog with the entered id, bound as an int through
					// getIntVal.
					trazi("z.idDok IN (SELECT s.dokument.idDok FROM Stavkanzk s WHERE s.nzk.idNalog = :v1)", nzk.getIntVal());
				} else if (datumDok.isEnabled()) {
					trazi("z.datFakture = :v1", datumDok.getVal());
				} else {
					trazi("z.datum = :v1", datumIz.getVal());
				}
			}
		} else if (actionCommand.equals("odustani")) {
			// Hides the search panel, passing the table to hideAnimated; the current list and
			// totals stay.
			pnlPretraga.hideAnimated(table);
		} else {
			// "upit" keeps its name. "Izmena" in any letter case becomes "Dodavanje" with izmena
			// true, e.g. "Izmena" opens "kontniPlan.Dodavanje" with true, while "stampanje" opens
			// "kontniPlan.stampanje" with false.
			if(!actionCommand.equals("upit")){
				if (actionCommand.equalsIgnoreCase("Izmena")) {
					actionCommand = "Dodavanje";
					izmena = true;
				}			
			}
			// The table is passed as the data argument, and extra stays null.
			data = table;
			showDialog("kontniPlan." + actionCommand, izmena, data, extra);
		}
	}
	
	/**
	 * For the GUI builder: it calls the no-argument super constructor and skips initGUI, so every
	 * component field stays null and this instance cannot run a search.
	 */
	public PregledNaknadnihFakturaPeriod(java.lang.Boolean INIT_GUI) {
		super();
	}
	
	/**
	 * Returns an instance built by the constructor above, so its components are never created.
	 */
	public static Object getGUIBuilderInstance() {
		return new PregledNaknadnihFakturaPeriod(Boolean.FALSE);
	}
	
	/**
	 * Each of these lazy getters builds its component on the first call and returns the same one
	 * afterwards.
	 */
	private JLabel getJLabel12() {
		if(jLabel12 == null) {
			jLabel12 = new JLabel();
			jLabel12.setText("Datum dokumenta:");
			jLabel12.setFont(new java.awt.Font("Tahoma",Font.BOLD,12));
		}
		return jLabel12;
	}
	
	private JLabel getJLabel13() {
		if(jLabel13 == null) {
			jLabel13 = new JLabel();
			jLabel13.setText("Datum izrade:");
			jLabel13.setFont(new java.awt.Font("Tahoma",Font.BOLD,12));
		}
		return jLabel13;
	}
	
	private PzDateField getDatumDok() {
		if(datumDok == null) {
			datumDok = new PzDateField();
			datumDok.setSize(80, 26);
			datumDok.setPreferredSize(new java.awt.Dimension(120, 23));
			datumDok.setText("");
			// Registering in fieldGroup here lets the search commands select this date field;
			// fieldGroup must already exist.
			fieldGroup.add(datumDok);
		}
		return datumDok;
	}
	
	private PzDateField getDatumIz() {
		if(datumIz == null) {
			datumIz = new PzDateField();
			datumIz.setSize(80, 26);
			datumIz.setPreferredSize(new java.awt.Dimension(120, 23));
			datumIz.setValue("");
			fieldGroup.add(datumIz);
		}
		return datumIz;
	}
	
	private JLabel getJLabel14() {
		if(jLabel14 == null) {
			jLabel14 = new JLabel();
			jLabel14.setText("NZK:");
			jLabel14.setFont(new java.awt.Font("Tahoma",Font.BOLD,12));
		}
		return jLabel14;
	}
	
	private PzNumericOnlyTextField getNzk() {
		if(nzk == null) {
			nzk = new PzNumericOnlyTextField();
			nzk.setSize(80, 26);
			nzk.setPreferredSize(new java.awt.Dimension(120, 23));
			// nzk joins the group the same way, so enable(nzk) in actionPerformed can switch it
			// on.
			fieldGroup.add(nzk);
		}
		return nzk;
	}
}
