/*
 * Lets the user reverse (storno) a receipt document read from the session: pick which of its items
 * to reverse, see the value of that choice, enter a date and a reason, then archive the reversal.
 * The constructor reads the document, records each item's original quantity, and builds a checkbox
 * table over the document's own item list. Every checkbox change replaces the document's item list
 * with the checked items and refreshes the dinar and currency totals. Saving takes two steps: the
 * archive action enables "Dalje", whose handler checks the selection and the reason and then calls
 * arhiviraj. arhiviraj saves the storno, and optionally a calculation, in one transaction, then
 * shows the report and refreshes the parent list.
 */
package rs.evvinor.nabavka.gui.neocarinjenaRoba;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzDokumentManager;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.db.entity.Artikalopstidokument;
import rs.evvinor.db.entity.CarinaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.db.entity.Stanje;
import rs.evvinor.db.entity.StanjePK;
import rs.evvinor.nabavka.PzNabavkaUtil;
import rs.evvinor.reports.PzReportManager;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzCheckbox;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.PzToolBarIcon;
import rs.evvinor.swing.event.PzTableCheckboxListener;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextAreaPanel;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Modal work happens on the shared prijemnica instance, so the table listener, the quantity dialog
 * and arhiviraj all see and change the same document object.
 */
public class StornoPrijemnice extends PzDialog {

    private static final long serialVersionUID = -7745443644331406254L;
    private PzTextAreaPanel razlog;
    private PzPanel panelRazlog;
    private PzToolBarIcon icnArhiva;
    private PzPanel pnlGlavni;
    private JToolBar toolbar;
    private PzCheckbox cbKalkulacija;
    private PzButton icnInverznaSelekcija;
    private PzButton icnDeselektujSve;
    private PzButton icnSelektujSve;
    private PzButton icnSelektuj;
    private JPanel pnlSelect;
    /**
     * The document being reversed; its item list is overwritten with the checked items on each
     * checkbox change and again just before archiving.
     */
    private CarinaDokument prijemnica;
    private PzPanel pzPanel1;
    private JLabel jLabel3;
    private PzDoubleField dfVrednostV;
    private JLabel jLabel13;
    private PzDoubleField dfVrednostD;
    private PzButton btnOK;
    private PzDateField datIzrade;
    private JLabel jLabel1;
    private PzToolBarIcon icnIzmena;
    private PzTable table;
    private JScrollPane scpArtikli;
    private ButtonGroup buttonGroupNiv;
    /**
     * Original item quantities keyed by product code and row number, filled once in the
     * constructor before any edit can change the items.
     */
    private HashMap<String, Double> mapaKolicina = null;
    private final String tableID = "";

    public StornoPrijemnice(PzDialog parent) {
        super(parent);
        try {
            // The caller must put the document into the session under "prijemnica" before opening
            // the dialog. A missing value fails in napraviMapuKolicina and is passed to the
            // exception handler.
            prijemnica = (CarinaDokument) getSession().getParameter("prijemnica");
            //pamcenje prvobitnih kolicina artikala sa prijemnice
            mapaKolicina = napraviMapuKolicina(prijemnica);

            initGUI();
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
            e.printStackTrace();
        }
        paintPanel();
    }

    /**
     * Builds the key as product code, a slash, then row number, so product "A12" in row 3 maps to
     * "A12/3"; the row number keeps two rows of the same product apart. A later row with the same
     * key would overwrite the earlier value.
     */
    private HashMap<String, Double> napraviMapuKolicina(CarinaDokument prijemnica) {
        HashMap<String, Double> rez = new HashMap<String, Double>();
        for (Artikalcarinadokument artikal : prijemnica.getArtikalcarinadokuments()) {
            rez.put(artikal.getId().getSfrProizvod() + "/" + artikal.getId().getrBroj(), artikal.getKolicina());
        }
        return rez;
    }

    /**
     * Looks up the quantity recorded when the dialog opened, letting callers compare against or
     * restore it after edits. An item whose key was not in the document at construction time makes
     * get return null, and the unboxing throws NullPointerException.
     */
    public double getKolicinaFor(Artikalcarinadokument artikal) {
        return mapaKolicina.get(artikal.getId().getSfrProizvod() + "/" + artikal.getId().getrBroj()).doubleValue();
    }

    /**
     * Both totals are computed by the document from the list passed in, so passing the checked
     * items shows the value of only what will be reversed, not of the whole receipt.
     */
    public void setVrednost(List<Artikalcarinadokument> artikli) {
        dfVrednostV.setVal(prijemnica.getVrednostValuta(artikli));
        dfVrednostD.setVal(prijemnica.getVrednostDinar(artikli));
    }

    /**
     * Casts each generic entity, such as the table's checked rows, to a customs document item; a
     * null list gives null, an empty list gives an empty Vector, and an entity of another type
     * throws ClassCastException.
     */
    public List<Artikalcarinadokument> prebaciUListuArtikalCarinadokument(List<PzEntity> lista) {
        List<Artikalcarinadokument> rez = null;
        if (lista != null) {
            rez = new Vector<Artikalcarinadokument>();
            for (PzEntity entitet : lista) {
                rez.add((Artikalcarinadokument) entitet);
            }
            return rez;
        } else {
            return rez;
        }

    }

    /**
     * Same conversion as the method above but for general document items, with the same null,
     * empty and wrong-type behaviour.
     */
    public List<Artikalopstidokument> prebaciUListuArtikalOpstidokument(List<PzEntity> lista) {
        List<Artikalopstidokument> rez = null;
        if (lista != null) {
            rez = new Vector<Artikalopstidokument>();
            for (PzEntity entitet : lista) {
                rez.add((Artikalopstidokument) entitet);
            }
            return rez;
        } else {
            return rez;
        }
    }

    /**
     * Relies on initGUI having created pnlGlavni; uses a gradient stored in the session when
     * present, otherwise the default one.
     */
    private void paintPanel() {
        pnlGlavni.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            pnlGlavni.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            pnlGlavni.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    /**
     * Builds a four-row grid: toolbar in row 0, the item table across rows 1 and 2, and the date,
     * reason, totals and confirm button in row 3. Any exception is passed to the handler and the
     * rest of the layout is skipped.
     */
    private void initGUI() {
        try {
            pnlGlavni = new PzPanel();
            GridBagLayout pnlGlavniLayout = new GridBagLayout();
            getContentPane().add(pnlGlavni, BorderLayout.CENTER);
            pnlGlavni.setPreferredSize(new java.awt.Dimension(943, 367));
            pnlGlavni.setLayout(pnlGlavniLayout);
            pnlGlavniLayout.columnWeights = new double[]{0.1, 0.1, 0.1, 0.1};
            pnlGlavniLayout.columnWidths = new int[]{7, 7, 7, 7};
            pnlGlavniLayout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.1};
            // Fixed heights for the first three rows, with only the last row taking extra vertical
            // space through its weight.
            pnlGlavniLayout.rowHeights = new int[]{115, 142, 159, 7};
            pnlGlavni.setOpaque(false);
            {
                scpArtikli = new JScrollPane();
                pnlGlavni.add(scpArtikli, new GridBagConstraints(0, 1, 4, 2, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 0, 0));
                {
                    // The table is built over the document's own item list, and each row is a
                    // customs document item entity.
                    table = new PzTable(prijemnica.getArtikalcarinadokuments(), Artikalcarinadokument.class);
                    // Column 0 holds the checkboxes; F2 toggles the current row, Alt+F2 checks
                    // all, Ctrl+F2 unchecks all and Ctrl+Alt+F2 inverts, matching the labels of
                    // the four selection buttons.
                    table.setCheckboxColumn(0, KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.ALT_DOWN_MASK),
                            KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK), KeyStroke.getKeyStroke(KeyEvent.VK_F2, KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK));
                    // Every row starts unchecked before the listener is attached, so nothing is
                    // chosen for reversal until the user picks items.
                    table.unCheckAll();
                    table.addCheckboxListener(new PzTableCheckboxListener() {

                        @Override
                        public void valueChanged(int rowIndex, PzEntity entity, boolean newValue) {
                            // Keeps the document's item list equal to the checked rows, so the
                            // quantity dialog and arhiviraj work on the current selection.
                            prijemnica.setArtikalcarinadokuments(table.getCheckedEntities());
                            setVrednost(table.getCheckedEntities());
                        }
                    });
                    table.setId(tableID);
                    scpArtikli.setViewportView(table);
                }
                table.getTableHeader().setFocusable(false);
                table.requestFocusInWindow();
                // Selects the first row so keyboard actions have a current item; for a document
                // with no items Swing throws IllegalArgumentException here, which is caught below.
                table.setRowSelectionInterval(0, 0);
            }
            {
                toolbar = new JToolBar();
                pnlGlavni.add(toolbar, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                {
                    FlowLayout toolbarLayout = new FlowLayout();
                    toolbar.setLayout(toolbarLayout);
                    toolbarLayout.setAlignment(FlowLayout.LEFT);
                    toolbarLayout.setHgap(10);
                    toolbar.setOpaque(false);
                }
                {
                    icnIzmena = new PzToolBarIcon();
                    toolbar.add(icnIzmena);
                    // The vertical bars split the label into lines on the toolbar icon.
                    icnIzmena.setText("Ažuriranje|količine|(F3)");
                    icnIzmena.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit.png")));
                    // Handled case-insensitively in actionPerformed as the "kolicina" branch.
                    icnIzmena.setActionCommand("Kolicina");
                    icnIzmena.addActionListener(this);
                    icnIzmena.setShortcut("F3");
                }
                {
                    icnArhiva = new PzToolBarIcon();
                    toolbar.add(icnArhiva);
                    icnArhiva.setText("Arhiva|i štampa|(CTRL+W)");
                    icnArhiva.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/printer_preferences.png")));
                    // This command is switched to "dalje" after the first press, so the same icon
                    // and shortcut then confirm the storno.
                    icnArhiva.setActionCommand("arhiva");
                    icnArhiva.addActionListener(this);
                    icnArhiva.setShortcut("ctrl+w");
                }

                {
                    // The four selection buttons have no action command and are recognised in
                    // actionPerformed by source identity.
                    pnlSelect = new JPanel();
                    FlowLayout pnlSelectLayout = new FlowLayout();
                    pnlSelectLayout.setAlignment(FlowLayout.LEFT);
                    pnlSelectLayout.setVgap(2);
                    pnlSelect.setLayout(pnlSelectLayout);
                    toolbar.add(pnlSelect);

                    {
                        pnlSelect.setPreferredSize(new java.awt.Dimension(221, 113));
                        pnlSelect.setOpaque(false);
                        // ikonice za selekciju
                        {
                            icnSelektuj = new PzButton();
                            pnlSelect.add(icnSelektuj);
                            icnSelektuj.setText("Selektuj trenutni (f2)");
                            icnSelektuj.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                            icnSelektuj.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/selektuj.png")));
                            icnSelektuj.setPreferredSize(new java.awt.Dimension(207, 24));
                            icnSelektuj.setHorizontalAlignment(SwingConstants.LEADING);
                            icnSelektuj.setFocusable(false);
                            icnSelektuj.setOpaque(false);
                            icnSelektuj.addActionListener(this);
                        }
                        {
                            icnSelektujSve = new PzButton();
                            pnlSelect.add(icnSelektujSve);
                            icnSelektujSve.setText("Selektuj sve (alt+f2)");
                            icnSelektujSve.setOpaque(false);
                            icnSelektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                            icnSelektujSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/selection_sve.png")));
                            icnSelektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
                            icnSelektujSve.setHorizontalAlignment(SwingConstants.LEADING);
                            icnSelektujSve.setFocusable(false);
                            icnSelektujSve.addActionListener(this);
                        }
                        {
                            icnDeselektujSve = new PzButton();
                            pnlSelect.add(icnDeselektujSve);
                            icnDeselektujSve.setText("Deselektuj sve (ctrl+f2)");
                            icnDeselektujSve.setOpaque(false);
                            icnDeselektujSve.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                            icnDeselektujSve.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/deselektuj_sve.png")));
                            icnDeselektujSve.setPreferredSize(new java.awt.Dimension(207, 24));
                            icnDeselektujSve.setHorizontalAlignment(SwingConstants.LEADING);
                            icnDeselektujSve.setFocusable(false);
                            icnDeselektujSve.addActionListener(this);
                        }
                        {
                            icnInverznaSelekcija = new PzButton();
                            pnlSelect.add(icnInverznaSelekcija);
                            icnInverznaSelekcija.setText("Inverzna selekcija (ctrl+alt+f2)");
                            icnInverznaSelekcija.setOpaque(false);
                            icnInverznaSelekcija.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
                            icnInverznaSelekcija.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/selektuj inverzno.png")));
                            icnInverznaSelekcija.setPreferredSize(new java.awt.Dimension(208, 24));
                            icnInverznaSelekcija.setHorizontalAlignment(SwingConstants.LEADING);
                            icnInverznaSelekcija.setFocusable(false);
                            icnInverznaSelekcija.addActionListener(this);
                        }
                    }
                }
            }

            // Bottom area holding the calculation option, the date, the totals box, the reason
            // text and the confirm button.
            panelRazlog = new PzPanel();
            pnlGlavni.add(panelRazlog, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            GridBagLayout panelRazlogLayout = new GridBagLayout();
            panelRazlogLayout.rowWeights = new double[]{0.0, 0.0, 0.1,0.1};
            panelRazlogLayout.rowHeights = new int[]{4, 28, 7, 20};
            panelRazlogLayout.columnWeights = new double[]{0.0,0.0,0.0,0.1};
            panelRazlogLayout.columnWidths = new int[]{300, 85, 110,20};
            panelRazlog.setLayout(panelRazlogLayout);
            panelRazlog.setPreferredSize(new Dimension(1295, 163));
            panelRazlog.setOpaque(false);
            {
                razlog = new PzTextAreaPanel();
                panelRazlog.add(razlog, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 10), 0, 0));
                razlog.setPreferredSize(new java.awt.Dimension(762, 96));
                // Enter moves focus on instead of inserting a line break in the reason.
                razlog.setTransferFocusOnEnter(true);
                razlog.setBorder(BorderFactory.createTitledBorder("Razlog storniranja"));
                razlog.setOpaque(false);
            }
            {
                jLabel1 = new JLabel();
                panelRazlog.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 5), 0, 0));
                jLabel1.setText("Datum izrade:");
                jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
            }
            {
                datIzrade = new PzDateField();
                panelRazlog.add(datIzrade, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
                datIzrade.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
            }
            {
                btnOK = new PzButton();
                // Disabled until the archive action runs, which forces the two-step confirm path.
                btnOK.setEnabled(false);
                panelRazlog.add(btnOK, new GridBagConstraints(1, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 13, 0, 60), 0, 0));
                btnOK.setText("Dalje");
                btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
                btnOK.setPreferredSize(new Dimension(100, 30));
                btnOK.setActionCommand("dalje");
                btnOK.addActionListener(this);
                // Shares Ctrl+W with the archive icon, whose command becomes "dalje" after the
                // first press.
                btnOK.setShortcut("ctrl+w");
            }
            {
                pzPanel1 = new PzPanel();
                panelRazlog.add(pzPanel1, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                GridBagLayout pzPanel1Layout = new GridBagLayout();
                pzPanel1Layout.columnWidths = new int[]{160, 7};
                pzPanel1Layout.rowHeights = new int[]{25, 25};
                pzPanel1Layout.columnWeights = new double[]{0.0, 0.1};
                pzPanel1Layout.rowWeights = new double[]{0.0, 0.0};
                pzPanel1.setBorder(BorderFactory.createTitledBorder("Storno"));
                pzPanel1.setLayout(pzPanel1Layout);
                pzPanel1.setOpaque(false);
                {
                    jLabel13 = new JLabel();
                    pzPanel1.add(jLabel13, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                    jLabel13.setText("Vrednost u dinarima:");
                    jLabel13.setFont(new java.awt.Font("Tahoma", Font.BOLD, 16));
                }
                {
                    dfVrednostD = new PzDoubleField();
                    pzPanel1.add(dfVrednostD, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfVrednostD.setFont(new java.awt.Font("Tahoma", Font.BOLD, 14));
                    // Read-only display; its value is set only through setVrednost when checkboxes
                    // change.
                    dfVrednostD.setEditable(false);
                    dfVrednostD.setForeground(new Color(0, 0, 255));
                    dfVrednostD.setPreferredSize(new java.awt.Dimension(150, 25));
                    dfVrednostD.setSize(150, 25);
                    dfVrednostD.setFocusable(false);
                }
                {
                    jLabel3 = new JLabel();
                    pzPanel1.add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
                    jLabel3.setText("Vrednost u valuti:");
                    jLabel3.setFont(new java.awt.Font("Tahoma", Font.BOLD, 16));
                }
                {
                    dfVrednostV = new PzDoubleField();
                    pzPanel1.add(dfVrednostV, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                    dfVrednostV.setFont(new java.awt.Font("Tahoma", Font.BOLD, 14));
                    dfVrednostV.setEditable(false);
                    dfVrednostV.setForeground(new Color(0, 0, 255));
                    dfVrednostV.setPreferredSize(new java.awt.Dimension(150, 25));
                    dfVrednostV.setSize(150, 25);
                    dfVrednostV.setFocusable(false);
                }
            }
            {
                cbKalkulacija = new PzCheckbox();
                panelRazlog.add(cbKalkulacija, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                cbKalkulacija.setText("Napravi klakulaciju u pripremi");
                cbKalkulacija.setOpaque(false);
                // Checked by default, so arhiviraj asks for a work unit and also saves a
                // calculation unless the user clears it.
                cbKalkulacija.setSelected(true);

            }

            setLocationRelativeTo(null);
            // The explicit size set after pack replaces the packed size, and the minimum keeps the
            // layout from being squeezed below it.
            pack();
            this.setSize(1098, 618);
            this.setMinimumSize(new Dimension(1098, 618));
            // Applies resource-map properties to the named components of the content pane.
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(this.getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == icnSelektujSve) {
            table.checkAll();
        } else if (event.getSource() == icnDeselektujSve) {
            table.unCheckAll();
        } else if (event.getSource() == icnInverznaSelekcija) {
            table.inverseCheck();
        } else if (event.getSource() == icnSelektuj) {
            table.switchIt();
        } else {
            String actionCommand = ((AbstractButton) event.getSource()).getActionCommand();
            if (actionCommand.equalsIgnoreCase("kolicina")) {
                // The quantity dialog receives the table and the selected item through the session
                // instead of through constructor arguments.
                getSession().putParameter("tabela", table);
                getSession().putParameter("artikal", table.getSelectedEntity());
                showDialog(Kolicina.class);
            } else if (actionCommand.equals("arhiva")) {
                // First step of confirming: enables Dalje, turns the archive icon into a second
                // Dalje, and moves focus to the reason field.
                btnOK.setEnabled(true);
                icnArhiva.setActionCommand("dalje");
                razlog.getArea().requestFocusInWindow();
            } else if (actionCommand.equals("dalje")) {
                // Both checks return before arhiviraj, so no transaction is opened while the
                // selection is empty or the reason is blank or only whitespace.
                if (table.getCheckedEntities().size() == 0) {
                    JOptionPane.showMessageDialog(getParent(), "Mora biti selektovan barem jedan artikal!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    return;
                }
                if (razlog.getVal().trim().length() == 0) {
                    JOptionPane.showMessageDialog(getParent(), "Morate uneti razlog storniranja!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                    razlog.requestFocusInWindow();
                    return;
                }
                arhiviraj(true);
            }
        }
    }

    /**
     * The work unit is chosen before the transaction starts, so cancelling that dialog returns
     * with nothing begun; the finally block still closes the entity manager on that early return.
     * The boolean parameter is not read.
     */
    private void arhiviraj(Boolean saPotvrdom) {
        EntityManager em = PzEntityManager.getEm();
        // arhivirajStorno gives the document a new id; a failed attempt gets the original's id back
        // so that the storno can be retried.
        Integer idOriginala = prijemnica.getIdDok();
        boolean snimljeno = false;
        try {
            Radnajedinica rj = null;
            if (cbKalkulacija.isSelected()) {
                // The prompt offers only work units of the two listed kinds; a null result means
                // the user cancelled.
                rj = PzDialogRJ.getRJ(this, "Izaberite rj za kalkulaciju", new Character[]{'V', 'E'});

                if (rj == null) {
                    return;
                }
            }

            em.getTransaction().begin();

            // Clears the general item list and sets the checked customs items, date, reason and
            // storno flag on the document before it is archived.
            prijemnica.setArtikalopstidokuments(null);
            prijemnica.setArtikalcarinadokuments(table.getCheckedEntities());
            prijemnica.setDatum(datIzrade.getVal());
            prijemnica.setPoruka(razlog.getVal());
            prijemnica.setStorno(1);
            // Archives the document as a storno, passing quantity constants from PzEntityManager
            // and the same entity manager so the work joins the open transaction.
            PzDokumentManager.getInstance().arhivirajStorno(prijemnica, PzEntityManager.KOLICINE_UMANJENJE, PzEntityManager.KOLICINA_UKUPNA, false, null, em);
            if (cbKalkulacija.isSelected()) {
                // The calculation is built from the already archived storno document with the
                // chosen work unit and saved in the same transaction, so either both are committed
                // or neither is.
                Kalkulacija k = PzNabavkaUtil.convertCarinaToKalkulacija(prijemnica, rj, em);
                PzDokumentManager.getInstance().snimiDokument(k, true, null, em);
            }

            em.getTransaction().commit();
            snimljeno = true;
            // Runs after commit: if the report or the parent refresh throws, the catch block still
            // shows the error message, but snimljeno is true, so the id is kept and the dialog
            // closes. The cast assumes the parent is a PrijemniceIzArhive.
            PzReportManager.createAndShowReport(this, prijemnica);
            ((PrijemniceIzArhive) getParent()).refreshData();
        } catch (Exception e) {
            // After a successful commit the transaction is no longer active, so rollback runs only
            // for failures inside the transaction.
            if (em.getTransaction().isActive()) {
                em.getTransaction().rollback();
            }
            if (!snimljeno) {
                prijemnica.setIdDok(idOriginala);
            }
            PzMysqlExceptionHandler.handle(this, e);
            PzSwingUtility.showErrorMessage(scpArtikli, "Greška prilikom storniranja prijemnice. Pokušajte ponovo.");
        } finally {
            em.close();
        }
        // Closes only once the storno is saved; after a failed attempt the dialog stays open with
        // the selection and the reason, for a retry.
        if (snimljeno) {
            dispose();
        }
    }

    /**
     * For each item, loads the stock row for its code in the document's work unit, subtracts the
     * item's quantity and merges the result; a missing stock row makes find return null and the
     * next line throws NullPointerException. For example, stock 10 and item quantity 4 leave 6.
     */
    private void azuriranjeStanja(CarinaDokument dok, EntityManager em) {
        for (Artikalcarinadokument art : dok.getArtikalcarinadokuments()) {
            Stanje stanje = em.find(Stanje.class, new StanjePK(art.getSifra(), dok.getRadnajedinica()));
            stanje.setKolicina(stanje.getKolicina() - art.getKolicina());
            em.merge(stanje);
        }
    }

    /**
     * Returns an instance made through the empty constructor, which reads nothing from the session
     * and builds no components.
     */
    public static Object getGUIBuilderInstance() {
        return new StornoPrijemnice(Boolean.FALSE);
    }

    /**
     * Creates the dialog without reading the session or building the layout, so all component
     * fields stay null.
     */
    public StornoPrijemnice(Boolean initGUI) {
    }
}
