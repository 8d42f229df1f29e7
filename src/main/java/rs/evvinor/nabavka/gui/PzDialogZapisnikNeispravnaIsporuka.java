/*
 * Builds a faulty-delivery record (NeispravnaIsporuka) for the logged-in user against a
 * calculation chosen in PzDialogVratiKalkulacijuUPripremu, and lists its items with delivered and
 * invoiced quantities and their difference. shouldBeShown must obtain a calculation first; it then
 * loads the user's unarchived record, or creates one, and fills the table. Toolbar commands pass
 * the calculation, table, record and an update flag to other dialogs through session parameters.
 * Archiving adds each item's difference to stock, copies the calculation's header data into the
 * record, archives it in one transaction, then shows a report and closes. After most commands the
 * status bar's item count is refreshed.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.persistence.indirection.IndirectList;
import org.jdesktop.application.Application;

import rs.evvinor.core.PzApplication;
import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityFilter;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalneispravnaisporuka;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.NeispravnaIsporuka;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.globals.TipDokumentConfig;
import rs.evvinor.nabavka.gui.neispravnaIsporuka.Dodavanje;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzStatusBar;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzSwingUtility;
import rs.evvinor.util.PzDateUtility;

public class PzDialogZapisnikNeispravnaIsporuka extends PzDialog {

    private PzPanel mainPanel;
    private JToolBar toolbar;
    private PzToolBarIcon icnDodavanje;
    private PzButton btnPromeni;
    private PzToolBarIcon icnBrisi;
    private PzPanel pnlFields;
    private JLabel lblOznaka;
    private PzTextField tfBrojKalkulacije;
    private JScrollPane scrollPane;
    private PzTable tabela;
    private PzToolBarIcon icnIzmena;
    private JLabel lblBroj;
    private PzTextField tfOznakaKalkulacije;
    /**
     * Calculation chosen through PzDialogVratiKalkulacijuUPripremu. It stays null until a choice
     * is made. arhiviraj uses it for the record header and to check that each item belongs to it.
     */
    private Kalkulacija kal;
    private PzStatusBar statusBar;
    private final JLabel jlStatusBar = new JLabel();
    private final JLabel brDok = new JLabel();
    /**
     * The user's unarchived record. shouldBeShown sets it, arhiviraj reloads it, and the "dodaj"
     * command passes it to Dodavanje.
     */
    private NeispravnaIsporuka zapisnik;
    private PzToolBarIcon icnArhiva;

    public PzDialogZapisnikNeispravnaIsporuka(JFrame frame) {
        super(frame);
        initGUI();
    }

    private void initGUI() {
        try {
            {
                BorderLayout thisLayout = new BorderLayout();
                getContentPane().setLayout(thisLayout);
                setTitle("Izrada zapisnika o neispravnoj isporuci");
                {
                    mainPanel = new PzPanel();
                    GridBagLayout mainPanelLayout = new GridBagLayout();
                    getContentPane().add(mainPanel, BorderLayout.CENTER);
                    // Only rows 2 and 3 and column 3 have nonzero weights, so extra space goes to
                    // the table area while the toolbar and field rows keep their fixed heights.
                    mainPanelLayout.rowWeights = new double[]{0.0, 0.0, 0.1, 0.1};
                    mainPanelLayout.rowHeights = new int[]{100, 77, 7, 7};
                    mainPanelLayout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.1};
                    mainPanelLayout.columnWidths = new int[]{186, 192, 335, 7};
                    mainPanel.setLayout(mainPanelLayout);
                    {
                        toolbar = new JToolBar();
                        mainPanel.add(toolbar, new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        {
                            FlowLayout toolbarLayout = new FlowLayout();
                            toolbarLayout.setAlignment(FlowLayout.LEFT);
                            toolbar.setLayout(toolbarLayout);
                            toolbar.setOpaque(false);
                            {
                                icnDodavanje = new PzToolBarIcon();
                                toolbar.add(icnDodavanje);
                                icnDodavanje.setText("Dodavanje|stavke|(INSERT)");
                                icnDodavanje.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_add.png")));
                                icnDodavanje.setActionCommand("dodaj");
                                icnDodavanje.addActionListener(this);
                                icnDodavanje.setShortcut("INSERT");
                            }
                            {
                                icnIzmena = new PzToolBarIcon();
                                toolbar.add(icnIzmena);
                                icnIzmena.setText("Izmena|stavke|(F3)");
                                icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit.png")));
                                icnIzmena.setActionCommand("izmena");
                                icnIzmena.addActionListener(this);
                                icnIzmena.setShortcut("F3");
                            }
                            {
                                icnBrisi = new PzToolBarIcon();
                                toolbar.add(icnBrisi);
                                icnBrisi.setText("Brisanje|stavke|(DELETE)");
                                icnBrisi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_delete.png")));
                                icnBrisi.setActionCommand("brisi");
                                icnBrisi.addActionListener(this);
                                icnBrisi.setShortcut("Delete");
                            }
                            {
                                icnArhiva = new PzToolBarIcon();
                                toolbar.add(icnArhiva);
                                icnArhiva.setText("Arhiva i|štampa|(Ctrl+W)");
                                icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
                                icnArhiva.setActionCommand("arhiva");
                                icnArhiva.addActionListener(this);
                                icnArhiva.setShortcut("Ctrl+W");
                            }
                        }
                    }
                    {
                        pnlFields = new PzPanel();
                        mainPanel.add(pnlFields, new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        // With a null layout the GridBagConstraints passed to add below are
                        // ignored. Each component is placed only by its setBounds call.
                        pnlFields.setLayout(null);
                        pnlFields.setOpaque(false);
                        {
                            lblBroj = new JLabel();
                            pnlFields.add(lblBroj, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblBroj.setText("Broj kalkulacije:");
                            lblBroj.setBounds(12, 14, 82, 25);
                        }
                        {
                            tfBrojKalkulacije = new PzTextField();
                            pnlFields.add(tfBrojKalkulacije, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            tfBrojKalkulacije.setBounds(106, 14, 49, 25);
                            // Both calculation fields are display-only. They are filled from the
                            // chosen calculation and cannot take focus.
                            tfBrojKalkulacije.setFocusable(false);
                        }
                        {
                            lblOznaka = new JLabel();
                            pnlFields.add(lblOznaka, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblOznaka.setText("Oznaka kalkulacije:");
                            lblOznaka.setBounds(12, 43, 94, 25);
                        }
                        {
                            tfOznakaKalkulacije = new PzTextField();
                            pnlFields.add(tfOznakaKalkulacije, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            tfOznakaKalkulacije.setBounds(106, 43, 166, 25);
                            tfOznakaKalkulacije.setFocusable(false);
                        }
                        {
                            // Lets the user pick a different calculation through the "promeni"
                            // command.
                            btnPromeni = new PzButton();
                            pnlFields.add(btnPromeni);
                            btnPromeni.setBounds(284, 43, 100, 25);
                            btnPromeni.setText("Promeni");
                            btnPromeni.setActionCommand("promeni");
                            btnPromeni.addActionListener(this);
                        }
                    }
                    {
                        scrollPane = new JScrollPane();
                        mainPanel.add(scrollPane, new GridBagConstraints(0, 2, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                        {
                            tabela = new PzTable();
                            scrollPane.setViewportView(tabela);
                            // Enter in the table acts like the add button, so it opens Dodavanje
                            // for a new item, the same as INSERT.
                            tabela.setEnterAction(new AbstractAction() {
                                public void actionPerformed(ActionEvent e) {
                                    icnDodavanje.doClick();
                                }
                            });
                            tabela.setFilter(new PzEntityFilter() {
                                public Object[] getValues(PzEntity entity) {
                                    Artikalneispravnaisporuka art = (Artikalneispravnaisporuka) entity;
                                    // The last column is delivered minus invoiced. For example, 10
                                    // delivered and 8 invoiced gives 2, and 8 delivered and 10
                                    // invoiced gives -2. arhiviraj adds this same difference to
                                    // stock.
                                    return new Object[]{art.getSifra(), art.getNaziv(), art.getNapomena(), art.getJm(), art.getKolicinaI(), art.getKolicinaF(), art.getKolicinaI() - art.getKolicinaF()};
                                }

                                public String[] getColumnNames() {
                                    return new String[]{"Sifra", "Naziv", "Napomena", "JM", "Isporučeno", "Fakturisano", "Razlika"};
                                }
                            });
                        }
                    }
                }
                {
                    statusBar = new PzStatusBar();
                    getContentPane().add(statusBar, BorderLayout.SOUTH);
                    {
                        statusBar.add(jlStatusBar);
                        jlStatusBar.setText("Broj stavki");
                    }
                    {
                        // brDok shows the table's row count, which refresh writes after the "Broj
                        // stavki" label.
                        statusBar.add(brDok);
                        brDok.setFocusable(false);
                        brDok.setOpaque(false);
                    }
                }
            }
            pack();
            setSize(800, 700);
            setMinimumSize(new Dimension(800, 700));

            // The resource map for this class is applied to the content pane's components after
            // they are built, so resource values can replace the texts set above.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            // Any exception while building the dialog goes to the shared handler, and the dialog
            // may be left only partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    /**
     * The source is cast to PzButton, so only components that are PzButton instances may register
     * this dialog as their listener.
     */
    public void actionPerformed(ActionEvent e) {
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        // The current calculation (possibly null) and the table are put into the session before
        // every command, so whichever dialog opens next can read them.
        getSession().putParameter("kalkulacija", kal);
        getSession().putParameter("tabela", tabela);
        if (actionCommand.equals("promeni")) {
            showDialog(PzDialogVratiKalkulacijuUPripremu.class);
            // The calculation is read back from the session once showDialog returns. If it is
            // null, kal becomes null, the fields keep their old text, and the method returns
            // before refresh.
            kal = (Kalkulacija) getSession().getParameter("kalkulacija");
            if (kal == null) {
                return;
            }
            tfBrojKalkulacije.setText(kal.getrBroj() + "");
            tfOznakaKalkulacije.setText(kal.getOznDokumenta());
        } else if (actionCommand.equals("dodaj")) {
            // An update flag of false tells Dodavanje to add a new item to the given record.
            getSession().putParameter("update", false);
            getSession().putParameter("zapisnik", zapisnik);
            showDialog(Dodavanje.class);
        } else if (actionCommand.equals("izmena")) {
            // Editing needs at least one row. The selected entity is passed with an update flag of
            // true.
            if (tabela.getRowCount() != 0) {
                getSession().putParameter("update", true);
                getSession().putParameter("artikal", tabela.getSelectedEntity());
                showDialog(Dodavanje.class);
            }
        } else if (actionCommand.equals("brisi")) {
            int rez = PzSwingUtility.daNeDijalog(this, "Da li ste sigurni", "Brisanje", null, false);
            // Only a result of 0 from the yes/no dialog removes the selected row.
            if (rez == 0) {
                tabela.removeSelectedEntity(false, true);
            }
        } else if (actionCommand.equals("arhiva")) {
            // Archiving an empty table is skipped.
            if (tabela.getRowCount() != 0) {
                arhiviraj();
            }
        }

        // Runs after every command except the early return in "promeni", so the count reflects any
        // rows added, edited or removed.
        refresh();
    }

    /**
     * Reloads the record through getZapisnik, which uses its own entity manager, then does all
     * changes in one transaction on em. The header is copied from kal and each item is checked and
     * applied to stock. The record is archived, committed, then reported, and the dialog is
     * disposed.
     */
    private void arhiviraj() {
        EntityManager em = PzEntityManager.getEm();
        try {
            zapisnik = getZapisnik();
            em.getTransaction().begin();

            zapisnik.setKomitent(kal.getKomitent());
            zapisnik.setOznakaKalkulacije(kal.getOznDokumenta());
            zapisnik.setBrojKalkulacije(kal.getrBroj());
            zapisnik.setDatumKalkulacije(kal.getDatum());
            zapisnik.setRadnajedinica(kal.getRadnajedinica());

            for (Artikalneispravnaisporuka art : zapisnik.getArtikalneispravnaisporukas()) {
                // The first item whose code is not on the chosen calculation stops archiving with
                // a message. The transaction is rolled back, so no stock change or archive flag is
                // saved for any item.
                if (kal.getArtikal(art.getSifra()) == null) {
                    em.getTransaction().rollback();
                    PzSwingUtility.showInformationMessage(this, "Artikal [" + art.getSifra() + "] " + art.getNaziv() + " ne pripada kalkulaciji " + kal.getOznDokumenta());
                    return;
                }
                // Stock is looked up by item code and the record's work unit. The found instance
                // is managed by em, so its new quantity is written at commit without a merge. If
                // no row exists, find returns null and the next line throws into the catch, which
                // rolls back.
                Stanje st = em.find(Stanje.class, new StanjePK(art.getSifra(), zapisnik.getRadnajedinica()));
                // The difference can be negative. For example, delivered 5 and invoiced 7 gives
                // -2, which lowers stock by 2.
                double val = art.getKolicinaI() - art.getKolicinaF();
                st.setKolicina(st.getKolicina() + val);
                // Each item records the stock's selling price at the moment of archiving.
                art.setProdCena(new BigDecimal(st.getProdCena()));
                em.merge(art);
            }
            // Archiving uses the same em, so it commits or rolls back together with the stock and
            // item changes above.
            PzDokumentManager.getInstance().arhivirajDokument(zapisnik, true, null, em);
            em.getTransaction().commit();
            PzReportManager.createAndShowReport(this, zapisnik);
            // The dialog closes only after a successful commit and report. On any exception the
            // catch rolls back if the transaction is still active.
            dispose();
        } catch (Exception e1) {
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e1);
        } finally {
            em.close();
        }
    }

    /**
     * Returns false when no calculation is chosen. Otherwise it fills the calculation fields,
     * loads the record's items into the table and returns true.
     */
    public boolean shouldBeShown() {
        mainPanel.setPaintGradient(true);
        showDialog(PzDialogVratiKalkulacijuUPripremu.class);
        kal = (Kalkulacija) getSession().getParameter("kalkulacija");
        if (kal == null) {
            return false;
        }
        tfBrojKalkulacije.setText(kal.getrBroj() + "");
        tfOznakaKalkulacije.setText(kal.getOznDokumenta());

        zapisnik = getZapisnik();
        // The table is bound to the record's item list, typed as Artikalneispravnaisporuka so the
        // filter above can cast each entity.
        tabela.setData(zapisnik.getArtikalopstidokuments(), Artikalneispravnaisporuka.class);
        tabela.requestFocusInWindow();
        refresh();
        return true;
    }

    /**
     * Returns the logged-in user's unarchived record, creating and saving one when none exists.
     * The query has no ordering, so if several match, which one is returned is not fixed. The
     * entity manager is closed before returning, so the record comes back detached.
     */
    private NeispravnaIsporuka getZapisnik() {
        NeispravnaIsporuka z = null;
        List<NeispravnaIsporuka> data;
        EntityManager em = PzEntityManager.getEm();
        try {
            Query q = null;
            q = em.createQuery("Select z from NeispravnaIsporuka z where z.arhiviran = 0 and z.userPoc=:user");
            q.setParameter("user", PzApplication.getApplication().getSession().getLoggedUser());
            data = q.getResultList();
            if (data.size() != 0) {
                z = data.get(0);
            } else {
                em.getTransaction().begin();
                z = new NeispravnaIsporuka();
                z.setDatum(PzDateUtility.getCurrentDate());
                z.setTip(TipDokumentConfig.get().NEISPRAVNA_ISPORUKA);
                z.setArtikalopstidokuments(new IndirectList());
                PzDokumentManager.getInstance().snimiDokument(z, true, null, em);
                em.getTransaction().commit();
            }
        } catch (Exception e) {
            // On failure the transaction is rolled back if still open, and the handler reports the
            // error. The method then returns whatever z held, which can be null or an unsaved new
            // record.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            PzMysqlExceptionHandler.handle(this, e);
        } finally {
            em.close();
        }
        return z;
    }

    private void refresh() {
        // Deferred with invokeLater, so the count is read on the event thread after any events
        // already queued.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                brDok.setText(tabela.getRowCount() + "");
            }
        });
    }
}
