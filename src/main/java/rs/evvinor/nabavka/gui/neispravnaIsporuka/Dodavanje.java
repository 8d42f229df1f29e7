/*
 * Dialog for adding a goods item to a faulty-delivery record, or for editing an existing one, with
 * invoiced quantity, delivered quantity and a note. On insert, shouldBeShown opens
 * SadrzajKalkulacije so the user can pick a calculation item through the shared session, refuses
 * items already on the record, and pre-fills the invoiced quantity. onInsert or onUpdate reads the
 * record, the table and the edited item from session parameters and tags the confirm button with
 * an "insert" or "update" command. actionPerformed then writes the item inside one EntityManager
 * transaction and passes the change to the table.
 */
package rs.evvinor.nabavka.gui.neispravnaIsporuka;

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
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.entity.Artikalkalkulacija;
import rs.evvinor.db.entity.Artikalneispravnaisporuka;
import rs.evvinor.db.entity.NeispravnaIsporuka;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

public class Dodavanje extends PzDialogInsert {

    private PzPanel mainPanel;
    private PzPanel pnlFields;
    private JButton btnPotvrdi;
    private PzTextField tfNapomena;
    private JLabel lblNapomena;
    private PzDoubleField dfIsporucena;
    private JLabel lblIsporucena;
    private PzDoubleField dfFakturisana;
    private JLabel lblFakturisana;
    private PzPanelHeader header;
  
    /**
     * Calculation item picked in SadrzajKalkulacije. It is used only on insert as the source of
     * code, name, unit and price.
     */
    private Artikalkalkulacija artikal;
    private PzTable tabela;
    /**
     * Record the new item belongs to. It is set only by onInsert, so the update path must not read
     * it.
     */
    private NeispravnaIsporuka zapisnik;
    /**
     * Existing item being edited. It is set only by onUpdate.
     */
    private Artikalneispravnaisporuka artZ;
    /**
     * Lets shouldBeShown skip the item picker when editing. It is assigned by onInsert or
     * onUpdate.
     */
    private boolean update;

    /**
     * paintPanel needs mainPanel, so initGUI must already have built the components during the
     * super constructor.
     */
    public Dodavanje(PzDialog parent) {
        super(parent);
        paintPanel();
    }

    private void paintPanel(){
        mainPanel.setPaintGradient(true);

        // A gradient stored in the session is used so that it matches the other dialogs; otherwise
        // the library default applies.
        if (getSession().getParameter("gradient") != null){
           mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
           mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }
    
    @Override
    protected void initGUI() {
        try {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
           
                mainPanel = new PzPanel();
                BorderLayout mainPanelLayout = new BorderLayout();
                mainPanel.setLayout(mainPanelLayout);
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                
                    header = new PzPanelHeader();
                    header.setIcon(getHeaderIcon());
                    header.setTitle(getHeaderTitle());
                    mainPanel.add(header, BorderLayout.NORTH);
                    header.setOpaque(false);
                    
                    pnlFields = new PzPanel();
                    GridBagLayout pnlFieldsLayout = new GridBagLayout();
                    mainPanel.add(pnlFields, BorderLayout.CENTER);
                    // The 7px outer rows and column take the spare space through their 0.1
                    // weights, so the field block sits centred in the fixed 450x310 dialog.
                    pnlFieldsLayout.rowWeights = new double[] {0.1, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                    pnlFieldsLayout.rowHeights = new int[] {7, 25, 25, 25, 20, 30, 7};
                    pnlFieldsLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1, 0.1};
                    pnlFieldsLayout.columnWidths = new int[] {41, 100, 80, 60, 7};
                    pnlFields.setLayout(pnlFieldsLayout);
                    pnlFields.setOpaque(false);
                    {
                        lblFakturisana = new JLabel();
                        pnlFields.add(lblFakturisana, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        lblFakturisana.setText("Fakturisana količina");
                    }
                    {
                        dfFakturisana = new PzDoubleField();
                        pnlFields.add(dfFakturisana, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        // The invoiced quantity comes from the picked calculation item or the
                        // stored item, so the user cannot focus the field to change it.
                        dfFakturisana.setFocusable(false);
                    }
                    {
                        lblIsporucena = new JLabel();
                        pnlFields.add(lblIsporucena, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        lblIsporucena.setText("Isporučena količina");
                    }
                    {
                        dfIsporucena = new PzDoubleField();
                        pnlFields.add(dfIsporucena, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        // This verifier always accepts the input. It is used only as a hook that
                        // rewrites the note whenever focus leaves the delivered field.
                        dfIsporucena.setInputVerifier(new InputVerifier() {
                            @Override
                            public boolean verify(JComponent input) {
                                // For example, delivered 8 and invoiced 10 give -2, which
                                // setNapomena turns into "Manjak 2.0 kom".
                                setNapomena(dfIsporucena.getVal() - dfFakturisana.getVal());
                                return true;
                            }
                        });
                    }
                    {
                        lblNapomena = new JLabel();
                        pnlFields.add(lblNapomena, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        lblNapomena.setText("Napomena");
                    }
                    {
                        tfNapomena = new PzTextField();
                        // The note spans two grid columns so that longer text fits.
                        pnlFields.add(tfNapomena, new GridBagConstraints(2, 3, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    }
                    {
                        btnPotvrdi = new PzButton();
                        pnlFields.add(btnPotvrdi, new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                        btnPotvrdi.setText("Potvrdi");
                        btnPotvrdi.setBounds(195, 12, 80, 30);
                        btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                        btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
                        btnPotvrdi.setPreferredSize(new Dimension(144, 36));
                        // The action command that selects insert or update is set later, by
                        // onInsert or onUpdate.
                        btnPotvrdi.addActionListener(this);
                    }
            pack();
            setSize(450,310);
            setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        } catch (Exception e) {
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The listener is registered only on btnPotvrdi, so the source is always that PzButton.
        PzButton button = (PzButton) e.getSource();
        String actionCommand = button.getActionCommand();
        EntityManager em = PzEntityManager.getEm();
        
        try {
            if (actionCommand.equals("insert")){
                em.getTransaction().begin();
                Artikalneispravnaisporuka art = new Artikalneispravnaisporuka();
                
                System.out.println("Zapisnik ima iddok: " + zapisnik.getIdDok());
                
                // Items are keyed by record id, article code and an ordinal. This reads the
                // highest ordinal already used within this record.
                Integer broj = (Integer) em.createQuery("SELECT MAX(a.id.rBroj) FROM Artikalneispravnaisporuka a where a.id.idDok=" + zapisnik.getIdDok()).getSingleResult();

                // A record with no items yet gives null, so its first item gets 1. Otherwise, for
                // example, a maximum of 3 gives 4.
                if (broj == null){
                    broj = 1;
                } else {
                    broj += 1;
                }
                
                art.setId(zapisnik.getIdDok(), artikal.getSifra(), broj);
                art.setNaziv(artikal.getNaziv());
                art.setKolicinaF(dfFakturisana.getVal());
                art.setKolicinaI(dfIsporucena.getVal());
                art.setJm(artikal.getJm());
                art.setProdCena(artikal.getProdCena());
                art.setCena(artikal.getProdCena().doubleValue());
                art.setNapomena(tfNapomena.getVal());
                art.setDokument(zapisnik);
                
                // The table stages the row with the same EntityManager. Its view is updated by
                // commitInsert only after the database commit succeeds, so a failed commit leaves
                // it unchanged.
                tabela.insert(art, em);
                em.getTransaction().commit();
                tabela.commitInsert();
            } else if (actionCommand.equals("update")){
                em.getTransaction().begin();
                artZ.setKolicinaF(dfFakturisana.getVal());
                artZ.setKolicinaI(dfIsporucena.getVal());
                artZ.setNapomena(tfNapomena.getVal());
                // Only the two quantities and the note can change; the key, price and article data
                // stay as stored.
                tabela.updateSelectedEntity(artZ, em);
                em.getTransaction().commit();
                tabela.commitUpdate();
            }
            // The dialog closes only on success; on an exception it stays open with the user's
            // input.
            dispose();
        } catch (Exception ex) {
            // The transaction is rolled back only if it is still active, because the failure may
            // happen after commit or before begin.
            if (em.getTransaction().isActive())
                em.getTransaction().rollback();
            PzMysqlExceptionHandler.handle(this, ex);
        } finally {
            // Each click takes its own EntityManager from PzEntityManager and closes it here on
            // every path.
            em.close();
        }
    }

    private void setNapomena(double razlika){
        // Negative differences show the absolute value as a shortage, zero shows no difference,
        // and positive values show the surplus. Double concatenation prints values such as "2.0".
        tfNapomena.setText(razlika < 0 ? "Manjak " + Math.abs(razlika) + " kom" : (razlika == 0 ? "Nema razlike u količinama" : "Višak " + razlika + " kom"));
    }

    @Override
    public void setEntity(PzEntity entity, Component component) {

    }

    @Override
    protected void setHeaderOnUpdate() {
        setHeaderTitle("Ispravka podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_edit.png")));
    }

    @Override
    protected void setHeaderOnInsert() {
        setHeaderTitle("Unos podataka");
        setHeaderIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/product_add.png")));
    }

    @Override
    protected void onUpdate() {
        update = true;
        tabela = (PzTable) getSession().getParameter("tabela");
        artZ = (Artikalneispravnaisporuka) getSession().getParameter("artikal");
        dfFakturisana.setVal(artZ.getKolicinaF());
        dfIsporucena.setVal(artZ.getKolicinaI());
        // The stored note is loaded as is; it is recomputed only if the delivered field loses
        // focus.
        tfNapomena.setVal(artZ.getNapomena());
        btnPotvrdi.setActionCommand("update");
    }

    @Override
    protected void onInsert() {
        update = false;
        // The record must already be in the session, because shouldBeShown and the insert action
        // both read it.
        zapisnik = (NeispravnaIsporuka) getSession().getParameter("zapisnik");
        tabela = (PzTable) getSession().getParameter("tabela");
        btnPotvrdi.setActionCommand("insert");
    }

    @Override
    public boolean shouldBeShown() {
        if (!update){
            // The field is cleared first so that a value left from an earlier pick cannot be
            // reused if the picker closes without a choice.
            artikal = null;
            // The picker is read below only after this call, and SadrzajKalkulacije puts the
            // selection in the session parameter "artikal".
            showDialog(SadrzajKalkulacije.class);
            artikal = (Artikalkalkulacija) getSession().getParameter("artikal");
            // Closing the picker without pressing Enter leaves "artikal" null, so the dialog is
            // not shown.
            if (artikal == null)
                return false;
            
            // An article code can appear only once per record. A duplicate is reported, and the
            // dialog is not shown.
            if (zapisnik.getArtikal(artikal.getSifra()) != null){
                PzSwingUtility.showInformationMessage(this, "Artikal već postoji na dokumentu!");
                return false;
            }
            // The invoiced quantity is taken from the calculation; the user then enters only the
            // delivered quantity.
            dfFakturisana.setVal(artikal.getKolicina());
        }
        return true;
    }

}
