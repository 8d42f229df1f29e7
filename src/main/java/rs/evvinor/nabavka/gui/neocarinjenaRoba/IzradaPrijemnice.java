/*
 * Shows a dialog that builds or edits a receipt document (a CarinaDokument typed as CARINA_PRIJEM)
 * made of a header and a table of items. The constructor builds the widgets, then reads the
 * session parameters "tabela" and "update" to choose create or edit mode, then paints the
 * background. In create mode the item toolbar stays disabled until the header is saved; saving
 * locks the header and enables the toolbar. Item add, edit and archive work is handed to the
 * Dodavanje and Arhiviranje dialogs through the session parameter "prijemnica". The item count and
 * the two totals are refreshed after each of these returns. shouldBeShown picks the work unit in
 * create mode and sets the title.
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
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.PzDialogNeocarinjenaRobaPrijem;
import rs.evvinor.sifarnici.gui.PzDialogKomintenti;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzComponentGroup;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Every toolbar icon and the header button register this dialog as their listener, so all user
 * commands arrive in actionPerformed and are told apart by their action command.
 */
public class IzradaPrijemnice extends PzDialog {

    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzToolBarIcon icnDodavanje;
    private PzTable tabela;
    private JScrollPane scrollPane;
    private PzButton btnSnimi;
    private PzDoubleField dfKurs;
    private JLabel lblKurs;
    private PzDateField dfDatum;
    private PzToolBarIcon icnIzmena;
    private PzToolBarIcon icnBrisi;
    private JLabel lblDatum;
    private PzTextField tfOznaka;
    private JLabel lblOznaka;
    private PzTextField tfNaziv;
    private PzFieldIndikator indSifra;
    private PzTextField tfSifra;
    private JLabel lblDobavljac;
    private PzPanel pnlZaglavlje;
    private PzToolBarIcon icnArhiva;
    private PzToolBarIcon icnAzuriranje;
    private PzTable tblPrijemnice;
    /**
     * Read once from the session in postInit; both postInit and shouldBeShown branch on it.
     */
    private Boolean update;
    private PzDoubleField dfVrednostV;
    private JLabel lblVrednostV;
    private PzDoubleField dfVrednostD;
    private JLabel lblVrednostD;
    private PzPanel pnlSume;
    private PzFieldIndikator indKurs;
    private PzFieldIndikator indOznaka;
    /**
     * The document being built; it stays null in create mode until the header is saved, which is
     * why the item toolbar, whose actions pass it on or total it, is disabled until then.
     */
    private CarinaDokument prijemnica;
    /**
     * Assigned only in setEntity, and the saved header takes its supplier from here rather than
     * from tfSifra.
     */
    private Komitent komitent;
    /**
     * Filled with every component of the header panel, labels and save button included, so one
     * call locks or unlocks the whole header.
     */
    private PzComponentGroup compGroupZaglavlje;
    /**
     * Chosen in shouldBeShown in create mode and stored on the new document when the header is
     * saved.
     */
    private Radnajedinica rj;
    /**
     * Mark the document had when header editing began; the mark verifier accepts it unchanged
     * without querying the database.
     */
    private String staraOznaka = "";
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();

    /**
     * Order matters: initGUI must create the fields before postInit fills them, and postInit needs
     * the parameters the opening dialog put into the session.
     */
    public IzradaPrijemnice(PzDialog dialog) {
        super(dialog);
        initGUI();
        postInit();
        paintPanel();
    }

    /**
     * Edit mode takes the selected row of the parent's document table as the document and copies
     * its header into the fields.
     */
    private void postInit() {
        tblPrijemnice = (PzTable) getSession().getParameter("tabela");
        update = (Boolean) getSession().getParameter("update");
        if (!update) {//ako se prijemnica pravi iz praznog pa se treba kliknuti da bi se snimilo zaglavlje
            setEnabledToolbar(false);
        } else {//ako se menja postojeca prijemnica, zaglavlje se zakljucava i ucitavaju se stavke
            prijemnica = (CarinaDokument) tblPrijemnice.getSelectedEntity();
            tfSifra.setVal(prijemnica.getKomitent().getSfrKomitent());
            tfNaziv.setVal(prijemnica.getKomitent().getNaziv());
            tfOznaka.setVal(prijemnica.getOznDokumenta());
            dfDatum.setVal(prijemnica.getDatum());
            dfKurs.setVal(prijemnica.getKurs());
            compGroupZaglavlje.disableAll();
            // Binds the item table to the document's own item list, then fills the totals from
            // that list.
            tabela.setData(prijemnica.getArtikalcarinadokuments(), Artikalcarinadokument.class);
            refreshValue();
        }
        // Runs in both modes so the status bar shows the item count, which is 0 for a new
        // document.
        refresh();
    }

    /**
     * Uses the gradient passed through the session when there is one, otherwise the default.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            mainPanel = new PzPanel();
            GridBagLayout mainPanelLayout = new GridBagLayout();
            getContentPane().add(mainPanel, BorderLayout.CENTER);

            // Four rows hold the toolbar, the header, the item table and the totals; only the last
            // row has a weight, so it takes the extra height.
            mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
            mainPanelLayout.rowHeights = new int[]{96, 142, 392, 7};
            mainPanelLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            mainPanelLayout.columnWidths = new int[]{7, 7, 7, 7};
            mainPanel.setLayout(mainPanelLayout);
            //INFO toolbar init
            toolbar = new JToolBar();
            mainPanel.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            FlowLayout toolbarLayout = new FlowLayout();
            toolbarLayout.setAlignment(FlowLayout.LEFT);
            toolbar.setLayout(toolbarLayout);
            toolbar.setOpaque(false);
            icnDodavanje = new PzToolBarIcon();
            toolbar.add(icnDodavanje);
            icnDodavanje.setText("Dodavanje|(INSERT)");
            icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_add.png")));
            icnDodavanje.setActionCommand("dodaj");
            // The icon's action command is what actionPerformed matches on; the shortcut is a
            // second way to fire the same command.
            icnDodavanje.addActionListener(this);
            icnDodavanje.setShortcut("INSERT");
            icnIzmena = new PzToolBarIcon();
            toolbar.add(icnIzmena);
            icnIzmena.setText("Izmena|(F3)");
            icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit.png")));
            icnIzmena.setActionCommand("izmena");
            icnIzmena.addActionListener(this);
            icnIzmena.setShortcut("F3");
            icnBrisi = new PzToolBarIcon();
            toolbar.add(icnBrisi);
            icnBrisi.setText("Brisanje|(DELETE)");
            icnBrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_delete.png")));
            icnBrisi.setActionCommand("brisi");
            icnBrisi.addActionListener(this);
            icnBrisi.setShortcut("Delete");
            icnArhiva = new PzToolBarIcon();
            toolbar.add(icnArhiva);
            icnArhiva.setText("Arhiviranje|(CTRL+W)");
            icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
            icnArhiva.setActionCommand("arhiva");
            icnArhiva.addActionListener(this);
            icnArhiva.setShortcut("CTRL+W");
            icnAzuriranje = new PzToolBarIcon();
            toolbar.add(icnAzuriranje);
            icnAzuriranje.setText("Ažuriranje zaglavlja|(F4)");
            icnAzuriranje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/document_edit.png")));
            icnAzuriranje.setActionCommand("azuriranje");
            icnAzuriranje.addActionListener(this);
            icnAzuriranje.setShortcut("F4");
            pnlZaglavlje = new PzPanel();
            GridBagLayout pnlZaglavljeLayout = new GridBagLayout();
            mainPanel.add(pnlZaglavlje, new GridBagConstraints(0, 1, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            pnlZaglavlje.setBorder(BorderFactory.createTitledBorder("Zaglavlje"));
            pnlZaglavljeLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pnlZaglavljeLayout.rowHeights = new int[]{5, 25, 25, 25, 25, 7};
            pnlZaglavljeLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            pnlZaglavljeLayout.columnWidths = new int[]{10, 98, 110, 25, 315, 7};
            pnlZaglavlje.setLayout(pnlZaglavljeLayout);
            pnlZaglavlje.setOpaque(false);
            lblDobavljac = new JLabel();
            pnlZaglavlje.add(lblDobavljac, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            lblDobavljac.setText("Šifra dobavljača");
            tfSifra = new PzTextField();
            pnlZaglavlje.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            // Turns the supplier code into a lookup field on Komitent, backed by the supplier
            // dialog.
            tfSifra.setFKField(Komitent.class, PzDialogKomintenti.class, true, null);
            indSifra = new PzFieldIndikator();
            pnlZaglavlje.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
            tfNaziv = new PzTextField();
            pnlZaglavlje.add(tfNaziv, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            tfNaziv.setEditable(false);
            tfNaziv.setFocusable(false);
            lblOznaka = new JLabel();
            pnlZaglavlje.add(lblOznaka, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            lblOznaka.setText("Oznaka dokumenta");
            tfOznaka = new PzTextField();
            pnlZaglavlje.add(tfOznaka, new GridBagConstraints(2, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 200), 0, 0));
            tfOznaka.setMaxLength(25);
            // A mark is accepted only if no stored document has the same mark for the supplier
            // code now in tfSifra. For example, mark "A1" already stored for supplier 100 is
            // rejected while tfSifra holds 100, but accepted when it holds 200.
            tfOznaka.setInputVerifier(new InputVerifier() {
                public boolean verify(JComponent input) {
                    final PzField field = (PzField) input;
                    // An empty mark is always rejected. Because of this, the initial empty value
                    // of staraOznaka can never match and skip the lookup.
                    if (!tfOznaka.getVal().equals("")) {
                        if (tfOznaka.getVal().equals(staraOznaka)) //ako je usao u polje za oznaku i ako je ista oznaka kao stara
                        {
                            return true;
                        } //onda nemoj da proveravas bazu , kriterijum je tacan

                        // A fresh EntityManager is opened for each check and closed in finally,
                        // even when the query throws.
                        EntityManager em = PzEntityManager.getEm();
                        List<CarinaDokument> data;
                        try {
                            Query q = em.createQuery("Select c From CarinaDokument c where c.oznDokumenta=:oznaka and c.komitent.sfrKomitent=:sifra");
                            q.setParameter("oznaka", tfOznaka.getVal());
                            q.setParameter("sifra", tfSifra.getVal());
                            data = q.getResultList();
                        } finally {
                            em.close();
                        }
                        if (data.size() != 0) //ako postoji u bazi 
                        {
                            PzSwingUtility.showInformationMessage(IzradaPrijemnice.this, new StringBuilder("Prijemnica sa oznakom dokumenta ").append(tfOznaka.getVal()).append(" već postoji u bazi!Molim izaberite drugu oznaku").toString());
                            return false; // oznaka nije prihvacena
                        } else {
                            // The indicator is set valid only on acceptance; the rejecting paths
                            // leave its state as it was.
                            field.setState(PzFieldIndikator.STATE_VALID);
                            return true;
                        }
                    }
                    return false;
                }
            });
            lblDatum = new JLabel();
            pnlZaglavlje.add(lblDatum, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            lblDatum.setText("Datum");
            dfDatum = new PzDateField();
            pnlZaglavlje.add(dfDatum, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            lblKurs = new JLabel();
            pnlZaglavlje.add(lblKurs, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            lblKurs.setText("Kurs");
            dfKurs = new PzDoubleField();
            pnlZaglavlje.add(dfKurs, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            dfKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
            // The rate must be strictly positive: 0 or any negative value is rejected and focus
            // stays in the field.
            dfKurs.setInputVerifier(new InputVerifier() {
                public boolean verify(JComponent input) {
                    final PzField field = (PzField) input;
                    if (dfKurs.getVal() <= 0) {
                        return false;
                    } else {
                        field.setState(PzFieldIndikator.STATE_VALID);
                        return true;
                    }
                }
            });
            btnSnimi = new PzButton();
            // The button spans header rows 3 and 4 in the wide name column, next to the date and
            // rate fields.
            pnlZaglavlje.add(btnSnimi, new GridBagConstraints(4, 3, 1, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(20, 0, 0, 200), 0, 0));
            btnSnimi.setText("Snimi zaglavlje");
            btnSnimi.setBounds(286, 167, 149, 33);
            // The same button saves a new header or updates an existing one; the azuriranje
            // command switches its action command to "update_zaglavlje".
            btnSnimi.setActionCommand("snimi_zaglavlje");
            btnSnimi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
            btnSnimi.addActionListener(this);
            indOznaka = new PzFieldIndikator();
            pnlZaglavlje.add(indOznaka, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 135, 0, 0), 0, 0));
            indKurs = new PzFieldIndikator();
            pnlZaglavlje.add(indKurs, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));

            scrollPane = new JScrollPane();
            mainPanel.add(scrollPane, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 10, 10), 0, 0));
            //INFO tabela init
            {
                tabela = new PzTable();
                scrollPane.setViewportView(tabela);
                // Enter in the item table starts adding an item, the same as the INSERT icon.
                tabela.setEnterAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        icnDodavanje.doClick();
                    }
                });
            }

            pnlSume = new PzPanel();
            GridBagLayout pnlSumeLayout = new GridBagLayout();
            mainPanel.add(pnlSume, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            pnlSumeLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
            pnlSumeLayout.rowHeights = new int[]{6, 25, 25, 7};
            pnlSumeLayout.columnWeights = new double[]{0.0, 0.0, 0.1, 0.1};
            pnlSumeLayout.columnWidths = new int[]{113, 145, 7, 7};
            pnlSume.setLayout(pnlSumeLayout);
            pnlSume.setOpaque(false);
            lblVrednostD = new JLabel();
            pnlSume.add(lblVrednostD, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
            lblVrednostD.setText("Vrednost u dinarima:");
            dfVrednostD = new PzDoubleField();
            pnlSume.add(dfVrednostD, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            dfVrednostD.setDecimalFormat(PzFormatFactory.getIznosFormat());
            lblVrednostV = new JLabel();
            pnlSume.add(lblVrednostV, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
            lblVrednostV.setText("Vrednost u valuti");
            dfVrednostV = new PzDoubleField();
            pnlSume.add(dfVrednostV, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));
            dfVrednostV.setDecimalFormat(PzFormatFactory.getIznosFormat());


            // brDok, next to the caption, shows the item count that refresh writes.
            statusBar = new PzStatusBar();
            this.getContentPane().add(statusBar, BorderLayout.SOUTH);
            statusBar.add(jlStatusBar);
            jlStatusBar.setText("  Broj stavki");
            statusBar.add(brDok);
            brDok.setFocusable(false);
            brDok.setOpaque(false);

            // Built only after every header widget has been added, so the group holds all of them.
            compGroupZaglavlje = new PzComponentGroup();
            compGroupZaglavlje.add(pnlZaglavlje.getComponents());
            tfSifra.setStateIndikator(indSifra);
            tfOznaka.setStateIndikator(indOznaka);
            dfKurs.setStateIndikator(indKurs);
            // After packing, the dialog is fixed at 930x755, which is also its minimum size.
            pack();
            setSize(new Dimension(930, 755));
            setMinimumSize(new Dimension(930, 755));
            // Injects the resources the application framework holds for this class into the
            // components built above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any failure while building the widgets is reported through the handler instead of
            // leaving the constructor as an exception.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Every command, toolbar ones included, stops here if the header form does not validate.
        if (!pnlZaglavlje.validateForm(true)) {
            return;
        }
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // One EntityManager per command, closed in finally even for commands that never touch the
        // database.
        EntityManager em = PzEntityManager.getEm();
        try {
            // The item table is put in the session before any branch so the child dialogs can
            // reach it.
            getSession().putParameter("tabela", tabela);
            if (actionCommand.equals("snimi_zaglavlje")) {
                // Builds the new document from the header fields, the chosen supplier and the work
                // unit, with an empty item list so the table binding and the totals have a list to
                // work on.
                em.getTransaction().begin();
                prijemnica = new CarinaDokument();
                prijemnica.setOznDokumenta(tfOznaka.getVal());
                prijemnica.setKomitent(komitent);
                prijemnica.setDatum(dfDatum.getVal());
                prijemnica.setKurs(dfKurs.getVal());
                prijemnica.setRadnajedinica(rj);
                prijemnica.setTip(TipDokumentConfig.get().CARINA_PRIJEM);
                prijemnica.setArtikalcarinadokuments(new ArrayList());

                PzDokumentManager.getInstance().snimiDokument(prijemnica, false, null, em);

                em.getTransaction().commit();
                // The new document is added to the parent's list only after the commit succeeds;
                // then the header is locked and item work is enabled.
                tblPrijemnice.insert(prijemnica, true);

                compGroupZaglavlje.disableAll();
                setEnabledToolbar(true);
                tabela.setData(prijemnica.getArtikalcarinadokuments(), Artikalcarinadokument.class);
            } else if (actionCommand.equals("update_zaglavlje")) {
                // Copies the edited header onto the existing document and merges it; the parent's
                // selected row is then redrawn with the new values.
                em.getTransaction().begin();
                prijemnica.setOznDokumenta(tfOznaka.getVal());
                prijemnica.setKomitent(komitent);
                prijemnica.setDatum(dfDatum.getVal());
                prijemnica.setKurs(dfKurs.getVal());
                em.merge(prijemnica);
                em.getTransaction().commit();
                tblPrijemnice.updateSelectedEntityGUI(prijemnica);

                compGroupZaglavlje.disableAll();
                setEnabledToolbar(true);
            } else if (actionCommand.equals("azuriranje")) {
                // Unlocks the header and disables item work while it is edited, and records the
                // current mark so the verifier accepts it unchanged.
                compGroupZaglavlje.enableAll();
                setEnabledToolbar(false);
                pnlZaglavlje.updateAllFieldsState();
                btnSnimi.setActionCommand("update_zaglavlje");
                tfSifra.requestFocus();
                staraOznaka = prijemnica.getOznDokumenta();
            } else if (actionCommand.equals("dodaj")) {
                // Opens the item dialog in add mode for this document; once showDialog returns,
                // both the count and the totals are refreshed.
                getSession().putParameter("update", false);
                getSession().putParameter("prijemnica", prijemnica);
                showDialog(Dodavanje.class);
                refresh();
                refreshValue();
            } else if (actionCommand.equals("izmena")) {
                // Does nothing on an empty table; editing keeps the row count, so only the totals
                // are refreshed.
                if (tabela.getRowCount() != 0) {
                    getSession().putParameter("update", true);
                    getSession().putParameter("prijemnica", prijemnica);
                    showDialog(Dodavanje.class);
                    refreshValue();
                }
            } else if (actionCommand.equals("brisi")) {
                // Removes the selected item, then refreshes the count and the totals; an empty
                // table is ignored.
                if (tabela.getRowCount() != 0) {
                    tabela.removeSelectedEntity(true, true);
                    refresh();
                    refreshValue();
                }
            } else if (actionCommand.equals("arhiva")) {
                // After archiving, the parent dialog reloads its table and this dialog closes; the
                // cast requires the parent to be a PzDialogNeocarinjenaRobaPrijem.
                if (tabela.getRowCount() != 0) {
                    getSession().putParameter("prijemnica", prijemnica);
                    showDialog(Arhiviranje.class);
                    ((PzDialogNeocarinjenaRobaPrijem) getParent()).initializeTable();
                    dispose();
                }
            }
        } catch (Exception e1) {
            // Rolls back only when a transaction is still open, because the failure may come from
            // a branch with no transaction or after a commit.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    /**
     * Toggles all five toolbar icons together, header editing included.
     */
    private void setEnabledToolbar(boolean enabled) {
        icnDodavanje.setEnabled(enabled);
        icnIzmena.setEnabled(enabled);
        icnBrisi.setEnabled(enabled);
        icnArhiva.setEnabled(enabled);
        icnAzuriranje.setEnabled(enabled);

    }

    /**
     * Stores a chosen supplier and shows its code and name; entities of any other type are
     * ignored.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            komitent = (Komitent) entity;
            tfSifra.setVal(komitent.getSfrKomitent());
            tfNaziv.setVal(komitent.getNaziv());
        }
    }

    /**
     * The label is updated later on the event thread, after pending events are handled; with 3
     * rows in the table it shows "3".
     */
    private void refresh() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                brDok.setText(new StringBuilder("").append(tabela.getRowCount()).toString());
            }
        });
    }

    /**
     * Both totals come from the document's own methods over its item list, so this needs a
     * non-null document.
     */
    private void refreshValue() {
        dfVrednostD.setVal(prijemnica.getVrednostDinar(prijemnica.getArtikalcarinadokuments()));
        dfVrednostV.setVal(prijemnica.getVrednostValuta(prijemnica.getArtikalcarinadokuments()));
    }

    /**
     * In create mode the user must pick a work unit; if none is chosen this returns false. With
     * unit mark "01" and name "Magacin" the title reads "Izrada prijemnice iz RJ: [01] Magacin".
     */
    public boolean shouldBeShown() {
        if (!update) {
            rj = PzDialogRJ.getRJ(this, new Character[]{'C'});
            if (rj == null) {
                return false;
            }
            setTitle(new StringBuilder("Izrada prijemnice iz RJ: [").append(rj.getId().getOznRj()).append("] ").append(rj.getNaziv()).toString());
        } else {
            // Edit mode takes the title from the work unit already stored on the document, so no
            // unit is asked for.
            setTitle(new StringBuilder("Izrada prijemnice iz RJ: [").append(prijemnica.getRadnajedinica().getId().getOznRj()).append("] ").append(prijemnica.getRadnajedinica().getNaziv()).toString());
        }
        return true;
    }
}
