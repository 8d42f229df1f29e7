/*
 * Lists archived calculation documents of one document type in a table, with their money totals
 * and the document count in a summary panel below it. When the dialog is opened from another
 * dialog, the session supplies a work unit and a date range, and the list is filled at once. When
 * it is opened from a frame, it stays empty until a search runs. Each toolbar search command
 * enables one field of a hidden search panel and slides the panel in; the panel's Traži button
 * reruns trazi, which adds that field as one more filter on top of the unit and period ones. Every
 * other toolbar command opens a dialog through showDialog and hands it the table, and initGUI has
 * to build every field before trazi reads them.
 */
package rs.evvinor.nabavka.gui.pregledKalkulacija;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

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
import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;

/**
 * The dialog registers itself as the action listener of every button and toolbar icon, so every
 * click ends up in actionPerformed, which dispatches on the action command string.
 */
public class PregledKalkulacijaPeriod extends PzDialog {

  private static final long serialVersionUID = -7745443644331406254L;
  private PzToolBarIcon icnSlikaDok;
  private PzButton btnOdustani;
  private PzButton btnTrazi;
  private JPanel pnlButtons;
  private JLabel jLabel2;
  private JLabel jLabel1;
  private PzPanel    pnlPretraga;
  private JPanel jPanel2;
  private JPanel jPanel1;
  private PzToolBarIcon icnStampanje;
  private PzToolBarIcon icnNadjiPoDatumu;
  private PzToolBarIcon icnNadjiPoBrKalkulacije;
  private JLabel        jLabelSumaPdv;
  private JLabel        jLabelSumaOtpremnica;
  private JLabel        jLabelOtpremnice;
  private JLabel        jLabelBrojDokumenata;
  private JLabel        jLabelPdv;
  private JLabel        jLabelProdajna;
  private JLabel        jLabelSumaProdajna;
  private JLabel        jLabelFakture;
  private PzToolBarIcon icnNadjiDobPoSifri;
  private JLabel        jLabelSuma;
  private PzToolBarIcon icnKarticaDobavljaca;
  private PzToolBarIcon icnNadjiNZK;
  private PzToolBarIcon icnUpitUNZK;
  private PzToolBarIcon icnNadjiDokPoOznaci;
  private JPanel        pnlBilans;
  /**
   * jLabel5, jLabel6, jLabel7, jLabel9 and jLabel11 hold values in the summary panel and are
   * filled by trazi; jLabel3, jLabel4, jLabel8 and jLabel10 are the captions beside them, and
   * jLabel12 to jLabel14 are captions in the search panel.
   */
  private JLabel        jLabel11;
  private JLabel        jLabel10;
  private JLabel        jLabel9;
  private JLabel        jLabel8;
  private JLabel        jLabel7;
  private JLabel        jLabel6;
  private JLabel        jLabel5;
  private JLabel        jLabel4;
  private JLabel        jLabel3;
  /**
   * Shows the rows trazi loads, and is passed as the first input to every dialog that
   * actionPerformed opens.
   */
  private PzTable       table;
  private JScrollPane   scp;
  private PzNumericOnlyTextField nzk;
  private JLabel        jLabel14;
  private PzNumericOnlyTextField kalkulacija;
  private PzDateField           datum;
  private JLabel                jLabel13;
  private JLabel                jLabel12;
  private JToolBar              toolbar;
  private PzNumericOnlyTextField komintent;
  private PzNumericOnlyTextField dokument;
  /**
   * Holds the five search fields. actionPerformed enables one of them through it before showing
   * the panel, and trazi checks isEnabled on each field in a fixed order, so only the first
   * enabled field that has a value becomes a filter.
   */
  private PzComponentGroup  fieldGroup;
  /**
   * Work unit and period from the session. All three stay null unless the PzDialog constructor
   * finds them; trazi filters on the unit only when it is set, and on the dates only when both are
   * set.
   */
  private Radnajedinica rj;
  private Date datumOd;
  private Date datumDo;

  /**
   * Opens the dialog over an empty frame on the event thread. No session values are read, so the
   * table and the summary keep their placeholder texts until a search is run from the panel.
   */
  public static void main(final String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      @Override
      public void run() {
        JFrame frame = new JFrame();
        PregledKalkulacijaPeriod inst = new PregledKalkulacijaPeriod(frame);
        inst.setVisible(true);
      }
    });
  }

  /**
   * Used when the parent is a frame: the GUI is built, but no session values are read and nothing
   * is queried.
   */
  public PregledKalkulacijaPeriod(JFrame frame) {
    super(frame);
    initGUI();
  }

  public PregledKalkulacijaPeriod(PzDialog dialog) {
    super(dialog);
    initGUI();
    // PzDialogPregledKalkulacija ("Dalje") gives the unit and the period; the list opens filled.
    rj = (Radnajedinica) getSession().getParameter("rj");
    datumOd = (Date) getSession().getParameter("datumOd");
    datumDo = (Date) getSession().getParameter("datumDo");
    // Without a unit nothing is queried and the title stays as initGUI set it. With a unit but a
    // missing date, trazi still runs, just without the period filter.
    if (rj != null) {
      setTitle(getTitle() + " " + rj.getId().getOznRj() + " " + rj.getNaziv());
      trazi();
    }
  }

  /**
   * Archived calculations (of the unit and period when given), narrowed by the search field the
   * panel has enabled when it is filled; the summary shows their totals and count.
   */
  private void trazi() {
    // The entity manager is taken before the try, so the finally block closes it whether the
    // query, the totals or the table update fails.
    EntityManager em = PzEntityManager.getEm();
    try {
      // Base query: only archived documents of the calculation type. The filters below are
      // appended with AND, and their values are collected in par so they can be bound once the
      // full query text is known.
      String upit = "SELECT k FROM Kalkulacija k WHERE k.tip=:tip AND k.arhiviran=1";
      HashMap<String, Object> par = new HashMap<String, Object>();
      par.put("tip", TipDokumentConfig.get().KALKULACIJA);
      if (rj != null) {
        upit += " AND k.radnajedinica=:rj";
        par.put("rj", rj);
      }
      // Both dates are required. If only one is set, the period filter is left out entirely rather
      // than built as an open-ended range.
      if (datumOd != null && datumDo != null) {
        upit += " AND k.datum>=:od AND k.datum<=:do";
        par.put("od", datumOd);
        par.put("do", datumDo);
      }
      // The panel starts hidden and is hidden again on Odustani, so the fields count only while it
      // is shown. The else-if chain takes just the first enabled, filled field, in the order
      // dokument, komintent, datum, kalkulacija, nzk.
      if (pnlPretraga.isVisible()) {
        if (dokument.isEnabled() && dokument.getText().trim().length() > 0) {
          upit += " AND k.oznDokumenta=:v";
          par.put("v", dokument.getText().trim());
        } else if (komintent.isEnabled() && komintent.getText().trim().length() > 0) {
          upit += " AND k.komitent.sfrKomitent=:v";
          par.put("v", komintent.getText().trim());
        } else if (datum.isEnabled() && datum.getVal() != null) {
          upit += " AND k.datum=:v";
          par.put("v", datum.getVal());
        } else if (kalkulacija.isEnabled() && kalkulacija.getText().trim().length() > 0) {
          upit += " AND k.rBroj=:v";
          // kalkulacija and nzk are parsed with Integer.valueOf. A digit string beyond the int
          // range throws NumberFormatException, which reaches the catch block below just like a
          // database error.
          par.put("v", Integer.valueOf(kalkulacija.getText().trim()));
        } else if (nzk.isEnabled() && nzk.getText().trim().length() > 0) {
          // Keeps a calculation when at least one Stavkanzk row ties its idDok to the NZK with the
          // given idNalog. Several such rows still return the calculation only once, because
          // EXISTS does not multiply rows.
          upit += " AND EXISTS (SELECT s FROM Stavkanzk s WHERE s.dokument.idDok=k.idDok AND s.nzk.idNalog=:v)";
          par.put("v", Integer.valueOf(nzk.getText().trim()));
        }
      }
      // The ordering is appended after every WHERE condition. Each key in par is then bound as the
      // named parameter of the same name, so a key and its placeholder must be spelled alike.
      Query q = em.createQuery(upit + " ORDER BY k.rBroj");
      for (String kljuc : par.keySet()) {
        q.setParameter(kljuc, par.get(kljuc));
      }
      Vector<Kalkulacija> lista = new Vector<Kalkulacija>(q.getResultList());
      // Totals by index: 0 invoices (subtype faktura), 1 every other subtype, 2 VAT, 3 external
      // costs, 4 internal costs, 5 price difference, 6 calculated tax, 7 selling value. All start
      // at zero, so an empty result shows 0 in every label.
      BigDecimal[] z = new BigDecimal[8];
      Arrays.fill(z, BigDecimal.ZERO);
      for (Kalkulacija k : lista) {
        // Each document adds its iznos to exactly one of z[0] or z[1]. Example: a faktura with
        // iznos 100.00 and a document of another subtype with iznos 50.00 give z[0] = 100.00 and
        // z[1] = 50.00, and the count label shows 2.
        int vrsta = k.getPodTip().equals(TipDokumentConfig.get().PODTIP_KALKULACIJA_FAKTURA) ? 0 : 1;
        z[vrsta] = z[vrsta].add(nula(k.getIznos()));
        z[2] = z[2].add(k.getPdvIznos());
        z[3] = z[3].add(nula(k.getTroskoviEksterni()));
        z[4] = z[4].add(nula(k.getTroskoviInterni()));
        z[5] = z[5].add(nula(k.getRazlUCeni()));
        // Only tax lines whose tip equals TIP_UKALKULISANI are added to z[6]; the calculation's
        // other tax lines are skipped.
        for (Taksakalkulacija t : k.getTaksakalkulacijas()) {
          if (PzTaksaDokument.TIP_UKALKULISANI.equals(t.getTip())) {
            z[6] = z[6].add(t.getIznos());
          }
        }
        z[7] = z[7].add(nula(k.getProdVrednost()));
      }
      // polja[i] shows z[i]. The order matches the summary rows from Vrednost faktura in row 0
      // down to Prodajna vrednost in row 7, so reordering either the array or the rows mislabels
      // the totals. BigDecimal.toString keeps the scale, so 100.00 is shown as 100.00.
      JLabel[] polja = { jLabelSuma, jLabelSumaOtpremnica, jLabelSumaPdv, jLabel5, jLabel9, jLabel11, jLabel6, jLabelSumaProdajna };
      for (int i = 0; i < polja.length; i++) {
        polja[i].setText(z[i].toString());
      }
      // The document count goes to the label in row 8 beside Broj dokumenata.
      jLabel7.setText(String.valueOf(lista.size()));
      table.setData(lista, Kalkulacija.class);
      // The first row is selected only when the result is not empty.
      if (table.getRowCount() > 0) {
        table.setRowSelectionInterval(0, 0);
      }
    } catch (Exception e) {
      // Any failure, including an out-of-range number in the search fields, is passed to
      // PzMysqlExceptionHandler with this dialog as the parent.
      PzMysqlExceptionHandler.handle(this, e);
    } finally {
      em.close();
    }
  }

  /**
   * Maps a null amount to zero. For example, a document with no external costs adds nothing to
   * z[3] instead of passing null to BigDecimal.add.
   */
  private static BigDecimal nula(BigDecimal b) {
    return b == null ? BigDecimal.ZERO : b;
  }

  /**
   * Builds the three regions of the content pane: the toolbar at the top, jPanel2 in the centre
   * with the search panel above the table, and the summary panel at the bottom. Any exception here
   * is only printed, which leaves the dialog partly built.
   */
  private void initGUI() {
    try {
      this.setTitle("Pregled urađenih kalkulacija u RJ za period");
      {
        jPanel2 = new JPanel();
        BorderLayout jPanel2Layout = new BorderLayout();
        jPanel2.setLayout(jPanel2Layout);
        getContentPane().add(jPanel2, BorderLayout.CENTER);
        jPanel2.setPreferredSize(new java.awt.Dimension(725, 305));
        {
          jPanel1 = new JPanel();
          jPanel2.add(jPanel1, java.awt.BorderLayout.CENTER);
          GridBagLayout jPanel1Layout = new GridBagLayout();
          jPanel1.setPreferredSize(new java.awt.Dimension(900, 600));
          // The table spans all four equally weighted cells, so the scroll pane fills the whole
          // centre panel minus the 10 pixel insets.
          jPanel1Layout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
          jPanel1Layout.rowHeights = new int[] {7, 7, 7, 7};
          jPanel1Layout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
          jPanel1Layout.columnWidths = new int[] {7, 7, 7, 7};
          jPanel1.setLayout(jPanel1Layout);
          {
            scp = new JScrollPane();
            jPanel1.add(
                scp,
                new GridBagConstraints(0, 0, 4, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(10, 10, 10, 10), 0, 0));
            scp.setBackground(new java.awt.Color(211, 242, 210));
            table = new PzTable(rs.evvinor.db.entity.Kalkulacija.class);
            scp.setViewportView(table);
          }
        }
      }
      {
        pnlPretraga = new PzPanel();
        jPanel2.add(pnlPretraga, java.awt.BorderLayout.NORTH);
        GridBagLayout panelPretragaLayout = new GridBagLayout();
        panelPretragaLayout.columnWidths = new int[] {161, 152, 119, 152, 197, 20};
        panelPretragaLayout.rowHeights = new int[] {26, 20, 37};
        panelPretragaLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
        panelPretragaLayout.rowWeights = new double[] {0.0, 0.1, 0.0};
        pnlPretraga.setPreferredSize(new java.awt.Dimension(886, 130));
        pnlPretraga.setBorder(BorderFactory.createTitledBorder(null, "Pretraga", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
        pnlPretraga.setLayout(panelPretragaLayout);
        // Hidden at start, so trazi ignores every search field until a toolbar command shows the
        // panel.
        pnlPretraga.setVisible(false);
        {
          jLabel1 = new JLabel();
          pnlPretraga.add(
              jLabel1,
              new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          jLabel1.setText("Komintent:");
          jLabel1.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        }
        {
          jLabel2 = new JLabel();
          pnlPretraga.add(
              jLabel2,
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          jLabel2.setText("Dokument:");
          jLabel2.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        }
        {
          pnlButtons = new JPanel();
          pnlPretraga.add(
              pnlButtons,
              new GridBagConstraints(1, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new java.awt.Insets(0, 0, 0, 0), 0, 0));
          // With a null layout, the two buttons appear only where their setBounds values place
          // them.
          pnlButtons.setLayout(null);
          {
            btnTrazi = new PzButton();
            pnlButtons.add(btnTrazi);
            btnTrazi.setText("Traži");
            btnTrazi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find.png")));
            // The command "trazi" is the only one that makes actionPerformed query the database;
            // "odustani" below only hides the panel.
            btnTrazi.setActionCommand("trazi");
            btnTrazi.setBounds(95, 8, 113, 29);
            btnTrazi.addActionListener(this);
          }
          {
            btnOdustani = new PzButton();
            pnlButtons.add(btnOdustani);
            btnOdustani.setText("Odustani");
            btnOdustani.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/forbidden.png")));
            btnOdustani.setActionCommand("odustani");
            btnOdustani.setBounds(343, 8, 113, 29);
            btnOdustani.addActionListener(this);
          }
        }
        // fieldGroup must exist before the lazy getters below run, because each of them adds its
        // field to it.
        fieldGroup= new PzComponentGroup();

        dokument = new PzNumericOnlyTextField();
        fieldGroup.add(dokument);
        pnlPretraga.add(
            dokument,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
        // The layout replaces this size; GridBagLayout uses the preferred size of 120 by 23.
        dokument.setSize(80, 23);
        dokument.setPreferredSize(new java.awt.Dimension(120, 23));
        {
          komintent = new PzNumericOnlyTextField();
          fieldGroup.add(komintent);
          pnlPretraga.add(
              komintent,
              new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
          komintent.setSize(80, 23);
          komintent.setPreferredSize(new java.awt.Dimension(120, 23));
        }
        // Search grid: row 0 holds Dokument, Komintent and the NZK caption, and row 1 holds Datum,
        // Kalkulacija and the NZK field. Both NZK cells are shifted right by a 50 pixel left
        // inset, and the buttons span columns 1 to 4 of row 2.
        pnlPretraga.add(
            getJLabel12(),
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
        pnlPretraga.add(
            getJLabel13(),
            new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
        
        pnlPretraga.add(
            getDatum(),
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        pnlPretraga.add(
            getKalkulacija(),
            new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        pnlPretraga.add(
            getJLabel14(),
            new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 50, 0, 0), 0, 0));

        pnlPretraga.add(
            getNzk(),
            new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new java.awt.Insets(0, 50, 0, 0), 0, 0));

      }
      // This size is replaced by setSize(900, 600) at the end of initGUI.
      this.setSize(733, 603);
      {
        // The toolbar takes the NORTH position of the content pane, which is why the search panel
        // sits in NORTH of jPanel2 instead.
        toolbar = new JToolBar();
        FlowLayout toolbarLayout = new FlowLayout();
        toolbar.setLayout(toolbarLayout);
        toolbarLayout.setAlignment(FlowLayout.LEFT);
        toolbarLayout.setHgap(10);
        getContentPane().add(toolbar, BorderLayout.NORTH);
        // Each icon's action command is what actionPerformed switches on. Commands that do not
        // start with trazi (Slika, KarticaDobavljaca, upit, stampanje) open a dialog named
        // kontniPlan. followed by the command.
        icnSlikaDok = new PzToolBarIcon();
        toolbar.add(icnSlikaDok);
        icnSlikaDok.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_add.png")));
        icnSlikaDok.setText("Slika dokumenta|(F2)");
        icnSlikaDok.setActionCommand("Slika");
        icnSlikaDok.addActionListener(this);
        icnSlikaDok.setShortcut("F2");

      }
      {
        icnNadjiDokPoOznaci = new PzToolBarIcon();
        toolbar.add(icnNadjiDokPoOznaci);
        icnNadjiDokPoOznaci.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_edit.png")));
        icnNadjiDokPoOznaci.addActionListener(this);
        icnNadjiDokPoOznaci.setActionCommand("traziPoOznaci");
        icnNadjiDokPoOznaci.setText("Nađi dokument| po oznaci(F8)");
        icnNadjiDokPoOznaci.setShortcut("F8");
      }
      {
        icnNadjiDobPoSifri = new PzToolBarIcon();
        toolbar.add(icnNadjiDobPoSifri);
        icnNadjiDobPoSifri.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_delete.png")));
        icnNadjiDobPoSifri.setText("Nađi dobavljača| po šifri (F7)");
        icnNadjiDobPoSifri.addActionListener(this);
        icnNadjiDobPoSifri.setShortcut("F7");
        icnNadjiDobPoSifri.setActionCommand("traziPoSifri");
      }
      {
        icnKarticaDobavljaca = new PzToolBarIcon();
        toolbar.add(icnKarticaDobavljaca);
        icnKarticaDobavljaca.setText("Kartica dobavljača| (ALT+F2)");
        icnKarticaDobavljaca.setActionCommand("KarticaDobavljaca");
        icnKarticaDobavljaca.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_text.png")));
        icnKarticaDobavljaca.addActionListener(this);
        icnKarticaDobavljaca.setShortcut("ALT+F2");
      }
      {
        icnUpitUNZK = new PzToolBarIcon();
        toolbar.add(icnUpitUNZK);
        icnUpitUNZK.setText("Upit u|NZK|(F5)");
        icnUpitUNZK.setActionCommand("upit");
        icnUpitUNZK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/nzk.png")));
        icnUpitUNZK.addActionListener(this);
        icnUpitUNZK.setShortcut("F5");
      }
      {
        icnNadjiNZK = new PzToolBarIcon();
        toolbar.add(icnNadjiNZK);
        icnNadjiNZK.setText("Nađi|NZK|(F9)");
        icnNadjiNZK.setActionCommand("traziPoNZK");
        icnNadjiNZK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_text.png")));
        icnNadjiNZK.addActionListener(this);
        icnNadjiNZK.setShortcut("f9");

      }
      {
        icnStampanje = new PzToolBarIcon();
        toolbar.add(icnStampanje);
        icnStampanje.setText("Štampanje| (ALT+F5)");
        icnStampanje.setActionCommand("stampanje");
        icnStampanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/box_text.png")));
        icnStampanje.addActionListener(this);
        icnStampanje.setShortcut("ALT+F5");
      }
      {
        icnNadjiPoDatumu = new PzToolBarIcon();
        toolbar.add(icnNadjiPoDatumu);
        icnNadjiPoDatumu.setText("Nađi dokument| po datumu (F4)");
        icnNadjiPoDatumu.setActionCommand("traziPoDatumu");
        icnNadjiPoDatumu.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_123.png")));
        icnNadjiPoDatumu.addActionListener(this);
        icnNadjiPoDatumu.setShortcut("f4");

      }
      {
        icnNadjiPoBrKalkulacije = new PzToolBarIcon();
        toolbar.add(icnNadjiPoBrKalkulacije);
        icnNadjiPoBrKalkulacije.setText("Nađi po broju| kalkulacije (F6)");
        icnNadjiPoBrKalkulacije.setActionCommand("traziPoBrKalkulacije");
        icnNadjiPoBrKalkulacije.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/find_text.png")));
        icnNadjiPoBrKalkulacije.addActionListener(this);
        icnNadjiPoBrKalkulacije.setShortcut("f6");

      }
      {
        // Summary panel: captions in column 0 and values in column 1, one total per row from 0 to
        // 7 and the document count in row 8. The weighted last row and last column take the spare
        // space, so the filled rows stay packed at the top left.
        pnlBilans = new JPanel();
        getContentPane().add(pnlBilans, BorderLayout.SOUTH);
        GridBagLayout pnlBilansLayout = new GridBagLayout();
        pnlBilans.setPreferredSize(new java.awt.Dimension(884, 273));
        pnlBilans.setBorder(BorderFactory.createTitledBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, false), "", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION));
        pnlBilansLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
        pnlBilansLayout.rowHeights = new int[] {22, 22, 20, 22, 22, 14, 29, 24, 24, 7};
        pnlBilansLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
        pnlBilansLayout.columnWidths = new int[] {174, 99, 144, 20};
        pnlBilans.setLayout(pnlBilansLayout);
        pnlBilans.setSize(884, 250);
        {
          jLabelSuma = new JLabel();
          pnlBilans.add(
              jLabelSuma,
              new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          // Placeholder text that trazi replaces with the invoice total; the other value labels in
          // column 1 start with placeholders in the same way.
          jLabelSuma.setText("suma");
          jLabelSuma.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));

        }
        {
          jLabelFakture = new JLabel();
          pnlBilans.add(
              jLabelFakture,
              new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          jLabelFakture.setText("Vrednost faktura :");
          jLabelFakture.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        }
        {
          jLabelSumaProdajna = new JLabel();
          pnlBilans.add(
              jLabelSumaProdajna,
              new GridBagConstraints(1, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          jLabelSumaProdajna.setText("Opis");
          jLabelSumaProdajna.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        }
        {
          jLabelOtpremnice = new JLabel();
          pnlBilans.add(
              jLabelOtpremnice,
              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          jLabelOtpremnice.setText("Vrednost otpremnica :");
          jLabelOtpremnice.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        }
        {
          jLabelSumaOtpremnica = new JLabel();
          pnlBilans.add(
              jLabelSumaOtpremnica,
              new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
          jLabelSumaOtpremnica.setText("Tekuci promet");
          jLabelSumaOtpremnica.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        }
        {
          jLabelSumaPdv = new JLabel();
          pnlBilans.add(
              jLabelSumaPdv,
              new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));
          jLabelSumaPdv.setText("Ukupan promet");
          jLabelSumaPdv.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        }
        {
          jLabelProdajna = new JLabel();
          pnlBilans.add(
              jLabelProdajna,
              new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          jLabelProdajna.setText("Prodajna vrednost :");
          jLabelProdajna.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        }
        {
          jLabelPdv = new JLabel();
          pnlBilans.add(
              jLabelPdv,
              new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
          jLabelPdv.setText("Vrednost PDV-a :");
          jLabelPdv.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        }
        {
          jLabelBrojDokumenata = new JLabel();
          pnlBilans.add(
              jLabelBrojDokumenata,
              new GridBagConstraints(0, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));
        }
        pnlBilans.add(
            getJLabel3(),
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));

        pnlBilans.add(
            getJLabel4(),
            new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));

        pnlBilans.add(
            getJLabel5(),
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        pnlBilans.add(
            getJLabel6(),
            new GridBagConstraints(1, 6, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        pnlBilans.add(
            getJLabel7(),
            new GridBagConstraints(1, 8, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        pnlBilans.add(
            getJLabel8(),
            new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));

        pnlBilans.add(
            getJLabel9(),
            new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        pnlBilans.add(
            getJLabel10(),
            new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 5), 0, 0));

        pnlBilans.add(
            getJLabel11(),
            new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new java.awt.Insets(0, 0, 0, 0), 0, 0));

        // The text for jLabelBrojDokumenata is set here, after all of pnlBilans is laid out. The label was
        // created above without text.
        jLabelBrojDokumenata.setText("Broj dokumenata :");
        jLabelBrojDokumenata.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
      }

      // The final size and centring on the screen are applied after all components are in place.
      this.setSize(900, 600);
      this.setLocationRelativeTo(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Every listener here is this dialog, so one method handles all commands. "trazi" runs the
   * search; the other "trazi..." commands and "odustani" only change the search panel and return.
   * Other commands open a dialog named "kontniPlan." + command, with the table as the first input
   * and null as the second.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    // Flag and inputs for showDialog; in2 stays null for every command.
    String name = null;
    Object in1 = null;
    Object in2 = null;
    boolean izmena = false;
    // The command is read from the event source cast to PzButton.
    PzButton b = (PzButton) e.getSource();
    name = b.getActionCommand();
    // "brisanje" removes the selected entity through the table, with both flags true, and opens no
    // dialog.
    if (name.equals("brisanje")) {
      table.removeSelectedEntity(true, true);
      return;
    } else if (name.startsWith("trazi")) {
      if (name.equals("traziPoOznaci")) {
        fieldGroup.enable(dokument);
        pnlPretraga.showAnimated("top-down", dokument);
      } else if (name.equals("traziPoSifri")) {
        fieldGroup.enable(komintent);
        pnlPretraga.showAnimated("top-down", komintent);
      } else if (name.equals("traziPoNZK")) {
        fieldGroup.enable(nzk);
        pnlPretraga.showAnimated("top-down", nzk);
      } else if (name.equals("traziPoDatumu")) {
        fieldGroup.enable(datum);
        pnlPretraga.showAnimated("top-down", datum);
      } else if (name.equals("traziPoBrKalkulacije")) {
        fieldGroup.enable(kalkulacija);
        pnlPretraga.showAnimated("top-down", kalkulacija);
      } else if (name.equals("trazi")) {
        trazi();
      }
      return;
    } else if (name.equals("odustani")) {
      // Once the panel is hidden, trazi ignores the search fields again.
      pnlPretraga.hideAnimated(table);
      return;
    } else if (!name.equals("upit")) {
      if (name.equalsIgnoreCase("Izmena")) {
        izmena = true;
        name = "Dodavanje";
      }
    }
    in1 = table;
    // Example: the F5 icon's command "upit" opens "kontniPlan.upit" with izmena false, the table
    // as in1 and null as in2.
    this.showDialog("kontniPlan." + name, izmena, in1, in2);
  }

  /**
   * Builds nothing: there is no parent, no initGUI call and no session read, so every component
   * field stays null.
   */
  public PregledKalkulacijaPeriod(Boolean initGUI) {
   
  }



  /**
   * Returns an instance made by the Boolean constructor, without any GUI.
   */
  public static Object getGUIBuilderInstance() {
    return new PregledKalkulacijaPeriod(Boolean.FALSE);
  }

  /**
   * Created on the first call and reused afterwards; the caption and the bold 12 point font are
   * set only once.
   */
  private JLabel getJLabel3() {
    if (jLabel3 == null) {
      jLabel3 = new JLabel();
      jLabel3.setText("Eksterni troškovi :");
      jLabel3.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
    }
    return jLabel3;
  }

  private JLabel getJLabel4() {
    if (jLabel4 == null) {
      jLabel4 = new JLabel();
      jLabel4.setText("Ukalkulisani porez :");
      jLabel4.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
    }
    return jLabel4;
  }

  /**
   * Placeholder text that trazi overwrites with the external-cost total (z[3]).
   */
  private JLabel getJLabel5() {
    if (jLabel5 == null) {
      jLabel5 = new JLabel();
      jLabel5.setText("jLabel5");
      jLabel5.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
    }
    return jLabel5;
  }

  /**
   * Placeholder text that trazi overwrites with the calculated-tax total (z[6]).
   */
  private JLabel getJLabel6() {
    if (jLabel6 == null) {
      jLabel6 = new JLabel();
      jLabel6.setText("jLabel6");
      jLabel6.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
    }
    return jLabel6;
  }

  /**
   * Placeholder text that trazi overwrites with the number of listed documents.
   */
  private JLabel getJLabel7() {
    if (jLabel7 == null) {
      jLabel7 = new JLabel();
      jLabel7.setText("jLabel7");
      jLabel7.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
    }
    return jLabel7;
  }

  private JLabel getJLabel8() {
    if (jLabel8 == null) {
      jLabel8 = new JLabel();
      jLabel8.setText("Interni troškovi :");
      jLabel8.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
    }
    return jLabel8;
  }

  /**
   * Placeholder text that trazi overwrites with the internal-cost total (z[4]).
   */
  private JLabel getJLabel9() {
    if (jLabel9 == null) {
      jLabel9 = new JLabel();
      jLabel9.setText("jLabel9");
      jLabel9.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
    }
    return jLabel9;
  }

  private JLabel getJLabel10() {
    if (jLabel10 == null) {
      jLabel10 = new JLabel();
      jLabel10.setText("Razlika u ceni :");
      jLabel10.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
    }
    return jLabel10;
  }

  /**
   * Placeholder text that trazi overwrites with the price-difference total (z[5]).
   */
  private JLabel getJLabel11() {
    if (jLabel11 == null) {
      jLabel11 = new JLabel();
      jLabel11.setText("jLabel11");
      jLabel11.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
    }
    return jLabel11;
  }

  private JLabel getJLabel12() {
    if (jLabel12 == null) {
      jLabel12 = new JLabel();
      jLabel12.setText("Datum:");
      jLabel12.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD,12));
    }
    return jLabel12;
  }

  private JLabel getJLabel13() {
    if (jLabel13 == null) {
      jLabel13 = new JLabel();
      jLabel13.setText("Kalkulacija:");
      jLabel13.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
    }
    return jLabel13;
  }

  /**
   * Starts with empty text; trazi uses the date only when getVal is not null. The add to
   * fieldGroup relies on fieldGroup having been created first in initGUI.
   */
  private PzDateField getDatum() {
    if (datum == null) {
      datum = new PzDateField();
      datum.setSize(80, 26);
      datum.setPreferredSize(new java.awt.Dimension(120, 23));
      datum.setText("");
      fieldGroup.add(datum);
    }
    return datum;
  }

  /**
   * Takes digits only. trazi parses its text with Integer.valueOf and matches the result against
   * k.rBroj.
   */
  private PzNumericOnlyTextField getKalkulacija() {
    if (kalkulacija == null) {
      kalkulacija = new PzNumericOnlyTextField();
      kalkulacija.setSize(80, 26);
      kalkulacija.setPreferredSize(new java.awt.Dimension(120, 23));
      fieldGroup.add(kalkulacija);
    }
    return kalkulacija;
  }

  private JLabel getJLabel14() {
    if (jLabel14 == null) {
      jLabel14 = new JLabel();
      jLabel14.setText("NZK:");
      jLabel14.setFont(new java.awt.Font("Tahoma",java.awt.Font.BOLD,12));
    }
    return jLabel14;
  }

  /**
   * trazi parses its number and matches it against s.nzk.idNalog through the EXISTS subquery.
   */
  private PzNumericOnlyTextField getNzk() {
    if (nzk == null) {
      nzk = new PzNumericOnlyTextField();
      nzk.setSize(80, 26);
      nzk.setPreferredSize(new java.awt.Dimension(120, 23));
      fieldGroup.add(nzk);
    }
    return nzk;
  }

}
