/*
 * Edits one item line of a customs receiving document. In insert mode the user picks an article by
 * code, enters a quantity and a foreign-currency price, and the dinar price is derived from the
 * document's exchange rate. Confirm builds a new line and adds it to the table taken from the
 * session. In update mode the selected table row is loaded into the fields with the code locked,
 * and confirm writes the new quantity and prices back to that row. The constructor body relies on
 * super having already run initGUI and onInsert or onUpdate, which create tfSifra and set
 * prijemnica.
 */
package rs.evvinor.nabavka.gui.neocarinjenaRoba;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.core.format.BDConverter;
import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikal;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Stanjeartikal;
import rs.evvinor.sifarnici.gui.PzArtikliBrowser;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.event.PzStanjeartikalChecker;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class Dodavanje extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanelHeader header;
    private PzPanel pnlFields;
    private PzDoubleField dfCenaUValuti;
    private JLabel lblCenaUDin;
    private JLabel lblCenaUValuti;
    private JLabel lblKolicina;
    private PzDoubleField dfCenaUDin;
    private PzDoubleField dfKolicina;
    private PzTextField tfNaziv;
    private PzFieldIndikator indSifra;
    private JLabel lblSifra;
    private PzTextField tfSifra;
    private PzButton btnPotvrdi;
    /**
     * The stock entry chosen through the code field, delivered by setEntity; insert reads the
     * product code from it.
     */
    private Stanjeartikal stanjeArt;
    private PzFieldIndikator indCena;
    private PzFieldIndikator indKolicina;
    private PzTable tabela;
    /**
     * The document the line belongs to; it supplies the unit used for code lookups and the
     * exchange rate used for dinar prices.
     */
    private CarinaDokument prijemnica;
    /**
     * The table row being edited, set only in onUpdate and changed in place by the update branch.
     */
    private Artikalcarinadokument art;

    public Dodavanje(PzDialog parentChild) {
        super(parentChild);

        // The code field and its checker both get the document's unit, so code lookups are tied to
        // that unit.
        tfSifra.setParamToPass(prijemnica.getRadnajedinica());
        tfSifra.setEntityChecker(new PzStanjeartikalChecker(tfSifra, prijemnica.getRadnajedinica()));

        paintPanel();
    }

    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    @Override
    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            this.getContentPane().setLayout(thisLayout);
            {
                mainPanel = new PzPanel();
                BorderLayout mainPanelLayout = new BorderLayout();
                mainPanel.setLayout(mainPanelLayout);
                this.getContentPane().add(mainPanel, BorderLayout.CENTER);
                { // Header
                    header = new PzPanelHeader();
                    header.setIcon(getHeaderIcon());
                    header.setTitle(getHeaderTitle());
                    mainPanel.add(header, BorderLayout.NORTH);
                    header.setOpaque(false);
                    header.setPreferredSize(new java.awt.Dimension(436, 66));
                }
                {
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    mainPanel.add(pnlFields, BorderLayout.CENTER);
                    pnlFieldsLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[]{15, 25, 25, 24, 25, 26, 30, 7};
                    pnlFieldsLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.columnWidths = new int[]{30, 112, 120, 25, 284, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);
                    {
                        lblSifra = new JLabel();
                        pnlFields.add(lblSifra, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblSifra.setText("Sifra artikla");
                    }
                    {
                        tfSifra = new PzTextField();
                        pnlFields.add(tfSifra, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Makes the code field a lookup for Stanjeartikal backed by
                        // PzArtikliBrowser; chosen entities come back through setEntity below.
                        tfSifra.setFKField(Stanjeartikal.class, PzArtikliBrowser.class, true, null);
                    }
                    {
                        indSifra = new PzFieldIndikator();
                        pnlFields.add(indSifra, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                    }
                    {
                        tfNaziv = new PzTextField();
                        pnlFields.add(tfNaziv, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // Name is display only, filled by setEntity or onUpdate.
                        tfNaziv.setFocusable(false);
                        tfNaziv.setEditable(false);
                    }
                    {
                        dfKolicina = new PzDoubleField();
                        pnlFields.add(dfKolicina, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        dfKolicina.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent arg0) {
                                PzField field = (PzField) arg0;

                                // Only an exact zero is rejected, so negative quantities pass. An
                                // InputVerifier returning false keeps the focus in the field until
                                // it is corrected.
                                if (dfKolicina.getVal().doubleValue() == 0) {
                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                    return false;
                                }

                                field.setState(PzFieldIndikator.STATE_VALID);
                                return true;
                            }
                        });
                    }
                    {
                        lblKolicina = new JLabel();
                        pnlFields.add(lblKolicina, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblKolicina.setText("Količina");
                    }
                    {
                        lblCenaUValuti = new JLabel();
                        pnlFields.add(lblCenaUValuti, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblCenaUValuti.setText("Cena u stranoj valuti");
                    }
                    {
                        lblCenaUDin = new JLabel();
                        pnlFields.add(lblCenaUDin, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblCenaUDin.setText("Cena u dinarima");
                    }
                    {
                        dfCenaUValuti = new PzDoubleField();
                        pnlFields.add(dfCenaUValuti, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        dfCenaUValuti.setDecimalFormat(PzFormatFactory.getNabCenaFormat());
                        dfCenaUValuti.setInputVerifier(new InputVerifier() {

                            @Override
                            public boolean verify(JComponent arg0) {
                                PzField field = (PzField) arg0;

                                // A price of 0 or less is rejected with a message. Otherwise the
                                // dinar price is recomputed from the document's rate: 12.5 at a
                                // rate of 117.2 gives 1465.0. Leaving this field is the only place
                                // the dinar field is recalculated.
                                if (dfCenaUValuti.getVal() <= 0) {
                                    PzSwingUtility.showInformationMessage(Dodavanje.this, "Cena mora biti veća od 0 !");
                                    field.setState(PzFieldIndikator.STATE_INVALID);
                                    return false;
                                }
                                dfCenaUDin.setVal(dfCenaUValuti.getVal() * prijemnica.getKurs());
                                field.setState(PzFieldIndikator.STATE_VALID);
                                return true;
                            }
                        });
                    }
                    {
                        dfCenaUDin = new PzDoubleField();
                        pnlFields.add(dfCenaUDin, new GridBagConstraints(2, 4, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        dfCenaUDin.setDecimalFormat(PzFormatFactory.getNabCenaFormat());
                        // Not editable or focusable, so the dinar price can only come from the
                        // verifier above or from the row loaded in onUpdate.
                        dfCenaUDin.setFocusable(false);
                        dfCenaUDin.setEditable(false);
                    }
                    {
                        btnPotvrdi = new PzButton();
                        pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 6, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 80, 30);
                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(100, 33));
                        // No action command is set here; onInsert or onUpdate sets "insert" or
                        // "update", which selects the branch in actionPerformed.
                        btnPotvrdi.addActionListener(this);

                    }
                    {
                        indKolicina = new PzFieldIndikator();
                        pnlFields.add(indKolicina, new GridBagConstraints(3, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                    }
                    {
                        indCena = new PzFieldIndikator();
                        pnlFields.add(indCena, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                    }

                    // Linking the indicators lets the verifiers' setState calls show up beside
                    // each field.
                    tfSifra.setStateIndikator(indSifra);
                    dfKolicina.setStateIndikator(indKolicina);
                    dfCenaUValuti.setStateIndikator(indCena);

                }
            }
            pack();
            setSize(596, 293);
            this.setPreferredSize(new java.awt.Dimension(596, 293));
            this.setResizable(false);

            // Resource injection runs last, so values from the class's resource file can replace
            // texts and properties set above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void setEntity(PzEntity source, Component field) {
        // Any other entity type is ignored and leaves the fields unchanged.
        if (source instanceof Stanjeartikal) {
            stanjeArt = (Stanjeartikal) source;
            tfSifra.setVal(stanjeArt.getId().getSfrProizvod());
            tfNaziv.setVal(stanjeArt.getNaziv());
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The form is validated before anything else, so a failed check returns without opening a
        // transaction.
        if (!pnlFields.validateForm(true)) {
            return;
        }
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManager.getEm();

        try {
            if (actionCommand.equals("insert")) {
                em.getTransaction().begin();

                // The article is looked up by the code of the chosen stock entry, and its name is
                // copied onto the new line.
                Artikal artikal = em.find(Artikal.class, stanjeArt.getId().getSfrProizvod());

                Artikalcarinadokument art = new Artikalcarinadokument();
                art.init(artikal, prijemnica);
                art.setNaziv(artikal.getNaziv());
                // Quantity and both prices go through BDConverter's quantity and invoice-price
                // conversions before being stored as doubles.
                art.setKolicina(BDConverter.getKolicina(dfKolicina.getVal()).doubleValue());
                art.setCenaV(BDConverter.getFakturnaCena(dfCenaUValuti.getVal()).doubleValue());
                art.setCenaD(BDConverter.getFakturnaCena(dfCenaUDin.getVal()).doubleValue());

                // The table change happens inside the transaction; commitInsert confirms it on the
                // table only after the database commit succeeds.
                tabela.insert(art, true);

                em.getTransaction().commit();
                tabela.commitInsert();
            } else if (actionCommand.equals("update")) {
                em.getTransaction().begin();

                // Only quantity and prices change; the product and name of the edited row stay as
                // loaded in onUpdate.
                art.setKolicina(BDConverter.getKolicina(dfKolicina.getVal()).doubleValue());
                art.setCenaV(BDConverter.getFakturnaCena(dfCenaUValuti.getVal()).doubleValue());
                art.setCenaD(BDConverter.getFakturnaCena(dfCenaUDin.getVal()).doubleValue());

                // The edited row is handed to the table together with this entity manager, so its
                // save joins the open transaction; commitUpdate then confirms the change on the
                // table only after commit.
                tabela.updateSelectedEntity(art, em);
                em.getTransaction().commit();
                tabela.commitUpdate();
            }
            // The dialog closes only after a successful branch; on failure it stays open with the
            // entered values so the user can retry.
            dispose();
        } catch (Exception e1) {
            // The transaction is rolled back only if still active, because a failure after commit
            // has nothing to undo.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    @Override
    protected void setHeaderOnUpdate() {
        // Update mode gets the edit title and icon in the header.
        setHeaderTitle("Ispravka podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit.png")));
    }

    @Override
    protected void setHeaderOnInsert() {
        // Insert mode gets the add title and icon in the header.
        setHeaderTitle("Unos podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_add.png")));
    }

    @Override
    protected void onUpdate() {
        // The table and document come from the session, and the row to edit is the table's current
        // selection.
        tabela = (PzTable) getSession().getParameter("tabela");
        prijemnica = (CarinaDokument) getSession().getParameter("prijemnica");
        art = (Artikalcarinadokument) tabela.getSelectedEntity();

        tfSifra.setVal(art.getId().getSfrProizvod());
        tfNaziv.setVal(art.getNaziv());
        dfKolicina.setVal(art.getKolicina());
        dfCenaUValuti.setVal(art.getCenaV());
        dfCenaUDin.setVal(art.getCenaD());
        // The code is locked in update mode, so an existing line cannot be switched to another
        // product.
        tfSifra.setEditable(false);
        tfSifra.setFocusable(false);

        btnPotvrdi.setActionCommand("update");

        // Refreshes the state indicators so the loaded values show as checked without the user
        // visiting each field.
        pnlFields.updateAllFieldsState();
    }

    @Override
    protected void onInsert() {
        // Insert mode leaves the fields empty; the line is built only when the user confirms.
        tabela = (PzTable) getSession().getParameter("tabela");
        prijemnica = (CarinaDokument) getSession().getParameter("prijemnica");

        btnPotvrdi.setActionCommand("insert");
    }
}
