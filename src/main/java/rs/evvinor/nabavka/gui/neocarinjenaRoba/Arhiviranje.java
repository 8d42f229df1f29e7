/*
 * Lets the user archive a customs receiving document that is taken from the session under
 * "prijemnica", after choosing a date and typing a note. Confirming runs one transaction. It
 * stamps the date and note on the document, adds each item's quantity to the stock row for that
 * product in the document's unit, merges the document and archives it through the document
 * manager. Only after the commit does it show the document's report and close. The constructor
 * needs its order: initGUI creates mainPanel before paintPanel styles it.
 */
package rs.evvinor.nabavka.gui.neocarinjenaRoba;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;

public class Arhiviranje extends PzDialog {

    private PzPanel mainPanel;
    private PzDateField dfDatum;
    private PzButton btnPotvrdi;
    private PzTextAreaPanel jtaNapomena;
    private JLabel lblDatum;
    /**
     * The document being archived, read once in the constructor and used by every step of
     * actionPerformed.
     */
    private final CarinaDokument prijem;

    public Arhiviranje(PzDialog parentDialog) {
        super(parentDialog);
        // initGUI must run first, because paintPanel dereferences mainPanel, which only initGUI
        // creates.
        initGUI();
        paintPanel();
        prijem = (CarinaDokument) getSession().getParameter("prijemnica");
    }

    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        // A gradient stored in the session wins, so every dialog of the session shares one look;
        // without one the default gradient is used.
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            {
                this.setTitle("Arhiviranje");
                BorderLayout thisLayout = new BorderLayout();
                this.getContentPane().setLayout(thisLayout);
                {
                    mainPanel = new PzPanel();
                    GridBagLayout mainPanelLayout = new GridBagLayout();
                    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
                    // Only the last row (0.1) and the last two columns take extra space, so the
                    // fixed-size rows stay packed at the top left.
                    mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    mainPanelLayout.rowHeights = new int[]{30, 25, 19, 91, 110, 7};
                    mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1, 0.1};
                    mainPanelLayout.columnWidths = new int[]{20, 96, 130, 7, 7};
                    mainPanel.setLayout(mainPanelLayout);
                    {
                        lblDatum = new JLabel();
                        mainPanel.add(lblDatum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        lblDatum.setText("Datum izrade");
                    }
                    {
                        dfDatum = new PzDateField();
                        mainPanel.add(dfDatum, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        jtaNapomena = new PzTextAreaPanel();
                        // The note spans all five columns and rows 3 and 4, with 20-pixel side
                        // insets so it lines up inside the dialog's edges.
                        mainPanel.add(jtaNapomena, new GridBagConstraints(0, 3, 5, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 0, 20), 0, 0));
                        jtaNapomena.setBorder(BorderFactory.createTitledBorder("Napomena"));
                        jtaNapomena.setOpaque(false);
                    }
                    {
                        btnPotvrdi = new PzButton();
                        mainPanel.add(btnPotvrdi, new GridBagConstraints(0, 5, 5, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 80, 30);
                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(130, 33));
                        btnPotvrdi.addActionListener(this);
                        // actionPerformed acts only on this command, so the string must match the
                        // check there.
                        btnPotvrdi.setActionCommand("arhiva");
                        btnPotvrdi.setShortcut("ctrl+w");
                    }
                }
                pack();
                // The fixed size set after pack replaces the packed size, and since resizing is
                // then disabled the grid weights only spread that fixed space.
                setSize(529, 387);
                setResizable(false);
            }
        } catch (Exception e) {
            // Any failure while building is passed to the shared handler, and the dialog may stay
            // partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The cast relies on btnPotvrdi being the only component that registers this dialog as its
        // listener.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // A fresh entity manager is taken for each action and closed in the finally block on every
        // path.
        EntityManager em = PzEntityManager.getEm();

        try {
            if (actionCommand.equals("arhiva")) {
                // Stock updates, the document change and the archiving share one transaction, so
                // they are committed or rolled back together.
                em.getTransaction().begin();

                prijem.setDatArh(dfDatum.getVal());
                prijem.setPoruka(jtaNapomena.getVal());

                // Stock is keyed by product code plus the document's unit, so the same product
                // received into another unit gets a separate row.
                for (Artikalcarinadokument art : prijem.getArtikalcarinadokuments()) {
                    Stanje stanje = em.find(Stanje.class,
                            new StanjePK(art.getId().getSfrProizvod(), prijem.getRadnajedinica()));
                    // With no stock row yet, one is created holding this item's quantity, price
                    // and date; the running intake total starts from whatever a new Stanje returns
                    // and adds the quantity.
                    if (stanje == null) {
                        stanje = new Stanje();
                        stanje.setId(new StanjePK(art.getId().getSfrProizvod(), prijem.getRadnajedinica()));
                        stanje.setArtikal(art.getArtikal());
                        stanje.setZadNabCena(art.getCenaD());
                        stanje.setDatZadUlaza(dfDatum.getVal());
                        stanje.setKolicina(art.getKolicina());
                        stanje.setKumUlaza(stanje.getKumUlaza() + art.getKolicina());

                        em.persist(stanje);
                    } else {
                        // Existing row: on-hand quantity and running intake both grow by the
                        // item's quantity. For example, 10 on hand and 50 total with an item of 4
                        // become 14 and 54. Date and last purchase price are overwritten with this
                        // receipt's values.
                        stanje.setKolicina(stanje.getKolicina() + art.getKolicina());
                        stanje.setDatZadUlaza(dfDatum.getVal());
                        stanje.setZadNabCena(art.getCenaD());
                        stanje.setKumUlaza(stanje.getKumUlaza() + art.getKolicina());
                    }
                }

                // Writes the archive date and note set above through this entity manager inside
                // the open transaction.
                em.merge(prijem);
                // The same entity manager is passed so the archiving joins this transaction rather
                // than committing on its own.
                PzDokumentManager.getInstance().arhivirajDokument(prijem, true, null, em);

                em.getTransaction().commit();

                // The report is produced only after a successful commit, so it reflects the stored
                // state.
                PzReportManager.createAndShowReport(this, prijem);
                dispose();
            }
        } catch (Exception e1) {
            // The transaction may already be committed when the report fails, so rollback is
            // attempted only while it is still active.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
            // Unlike a success, a failure still closes the dialog after the error is shown.
            dispose();
        } finally {
            em.close();
        }
    }
}
