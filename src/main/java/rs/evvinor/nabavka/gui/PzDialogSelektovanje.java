/*
 * Lets the user enter how much of one selected Kalkulacija to close, limited to what is still open
 * on it. The session supplies an "update" flag. When that flag is false, the session also supplies
 * the table whose selected Kalkulacija fills the fields. The open remainder is iznos minus
 * stornoIznos minus ukupnoFakturisano, and the closing amount defaults to that remainder. On "ok",
 * actionPerformed recomputes the remainder from the entity and rejects a larger amount. Otherwise
 * it stores the amount with setZatvaranje, writes the entity back to the table's selected row and
 * closes. The background gradient comes from the session's "gradient" parameter, or the default
 * gradient when that is absent.
 */
package rs.evvinor.nabavka.gui;

import com.cloudgarden.layout.AnchorConstraint;
import com.cloudgarden.layout.AnchorLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzNumericOnlyTextField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogSelektovanje extends PzDialogInsert {

    private PzPanel panel;
    private JSeparator jSeparator1;
    private PzButton btnOK;
    private JLabel jLabel4;
    private JLabel jLabel3;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzDoubleField txtZatvaranje;
    private PzDoubleField txtDug;
    private PzTextField txtFaktura;
    private PzNumericOnlyTextField txtKomitent;
    private PzTextField txtKomitentOpis;
    private PzTable table;
    /**
     * Holds the session's "update" flag, read once in the constructor to choose between filling
     * from the table selection and showing a stored closing amount.
     */
    private boolean izmena;
    /**
     * The Kalkulacija being closed. It is filled from the table selection in the constructor's
     * non-update branch or in onUpdate, and actionPerformed reads and modifies it.
     */
    private Kalkulacija k;
    private PzPanel mainPanel;

    public PzDialogSelektovanje(PzDialog dialog) {
        super(dialog);
        initGUI();
        // The "update" parameter must be present in the session, because a null value fails when
        // unboxed to boolean.
        izmena = (Boolean) getSession().getParameter("update");
        if (!izmena) {
            table = (PzTable) getSession().getParameter("table");
            // The table's selected entity must be a Kalkulacija, otherwise this cast throws.
            k = (Kalkulacija) table.getSelectedEntity();
            Komitent kom = ((Kalkulacija) table.getSelectedEntity()).getKomitent();
            txtKomitent.setVal(kom.getSfrKomitent());
            txtKomitentOpis.setVal(kom.getNaziv());
            txtFaktura.setVal(((Kalkulacija) table.getSelectedEntity()).getOznDokumenta());
            // The remainder shown is iznos − stornoIznos − ukupnoFakturisano. For example, 1000 −
            // 100 − 300 gives 600, and the next line proposes closing that whole 600.
            txtDug.setVal(((Kalkulacija) table.getSelectedEntity()).getIznos().subtract(((Kalkulacija) table.getSelectedEntity()).getStornoIznos()).subtract(((Kalkulacija) table.getSelectedEntity()).getUkupnoFakturisano()));
            txtZatvaranje.setVal(txtDug.getVal());
        } else {
            txtKomitent.setVal(k.getKomitent().getSfrKomitent());
            txtKomitentOpis.setVal(k.getKomitent().getNaziv());
            txtFaktura.setVal(k.getOznDokumenta());
            txtDug.setVal(k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUkupnoFakturisano()));
            // In update mode the closing field shows the amount already stored on the entity
            // instead of the full remainder.
            txtZatvaranje.setVal(k.getZatvaranje());
        }

        // The focus request is queued on the event thread so that it runs after this constructor's
        // own steps have finished.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                setFirstComponentInFocus(txtZatvaranje);
            }
        });
        paintPanel();

    }

    /**
     * Turns on gradient painting for the outer panel, taking the gradient from the session when
     * one is stored and the default otherwise.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        } else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    protected void initGUI() {
        try {

            mainPanel = new PzPanel();
            mainPanel.setLayout(new BorderLayout());
            getContentPane().add(mainPanel);

            AnchorLayout thisLayout = new AnchorLayout();
            // This AnchorLayout replaces the BorderLayout set just above, so only the anchor
            // layout is in effect.
            mainPanel.setLayout(thisLayout);
            this.setTitle("Selektovanje");

            panel = new PzPanel();
            // The inner panel is transparent so that the outer panel's gradient shows through
            // behind the fields.
            panel.setOpaque(false);
            mainPanel.add(panel, new AnchorConstraint(40, 1000, 0, 0, 1, 1, 2, 2));
            // With a null layout, every child below is placed only by its setBounds call.
            panel.setLayout(null);

            jLabel1 = new JLabel();
            panel.add(jLabel1);
            jLabel1.setBounds(15, 5, 109, 24);
            jLabel1.setName("jLabel1");
            jLabel1.setText("Komitent:");

            txtKomitent = new PzNumericOnlyTextField();
            panel.add(txtKomitent);
            txtKomitent.setBounds(124, 5, 130, 24);
            txtKomitent.setName("txtKomitent");

            txtKomitentOpis = new PzTextField();
            panel.add(txtKomitentOpis);
            txtKomitentOpis.setBounds(260, 5, 324, 24);
            txtKomitentOpis.setFocusable(false);
            txtKomitentOpis.setEditable(false);

            jLabel2 = new JLabel();
            panel.add(jLabel2);
            jLabel2.setBounds(15, 35, 109, 24);
            jLabel2.setName("jLabel2");
            jLabel2.setText("Oznaka dokumenta:");

            txtFaktura = new PzTextField();
            panel.add(txtFaktura);
            txtFaktura.setBounds(124, 35, 130, 24);
            txtFaktura.setName("txtFaktura");

            jLabel3 = new JLabel();
            panel.add(jLabel3);
            jLabel3.setBounds(15, 65, 109, 24);
            jLabel3.setName("jLabel3");
            jLabel3.setText("Ostatak:");

            txtDug = new PzDoubleField();
            panel.add(txtDug);
            txtDug.setBounds(124, 65, 130, 24);
            txtDug.setName("txtDug");

            jSeparator1 = new JSeparator();
            panel.add(jSeparator1);
            jSeparator1.setBounds(15, 95, 567, 1);

            jLabel4 = new JLabel();
            panel.add(jLabel4);
            jLabel4.setBounds(15, 102, 109, 24);
            jLabel4.setName("jLabel4");
            jLabel4.setText("Iznos zatvaranja:");

            txtZatvaranje = new PzDoubleField();
            panel.add(txtZatvaranje);
            txtZatvaranje.setBounds(124, 102, 130, 24);

            btnOK = new PzButton();
            panel.add(btnOK);
            btnOK.setBounds(124, 136, 130, 30);
            btnOK.setName("btnOK");
            btnOK.addActionListener(this);
            btnOK.setActionCommand("ok");
            btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));

            setSize(600, 215);
            setResizable(false);

            // LOKALIZACIJA //
            org.jdesktop.application.Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The cast assumes the source is a PzButton. Here only btnOK registers this dialog as its
        // listener.
        PzButton btn = (PzButton) e.getSource();
        String actionCommand = btn.getActionCommand();

        if (actionCommand.equalsIgnoreCase("ok")) {
            // The remainder is recomputed from the entity rather than read from txtDug, so editing
            // that field does not change the limit. BigDecimal.compareTo returns 1 only for
            // strictly greater values: with a remainder of 600, entering 600 passes and 600.01 is
            // rejected.
            if (txtZatvaranje.getBigDecimal().compareTo(k.getIznos().subtract(k.getStornoIznos()).subtract(k.getUkupnoFakturisano())) == 1) {
                JOptionPane.showMessageDialog(null, "Uneti iznos je veći od preostalog iznosa!", "Greška", JOptionPane.ERROR_MESSAGE);
                txtZatvaranje.requestFocus();
                return;
            }
            k.setZatvaranje(txtZatvaranje.getBigDecimal());
            // Pushes the modified entity back into the table's selected row before the dialog
            // closes.
            table.updateSelectedEntity(k, false);
            dispose();
        }

    }

    /**
     * GETTER ZA NETBEANS GUI BUILDER NE BRISE SE
     *
     * @return {@code PzDialogSelektovanje}
     */
    public static Object getGUIBuilderInstance() {
        return new PzDialogSelektovanje(Boolean.FALSE);
    }

    /**
     * CONSTRUCTOR ZA NETBEANS GUI BUILDER NE BRISE SE
     */
    public PzDialogSelektovanje(Boolean initGUI) {
    }

    protected void setHeaderOnUpdate() {
    }

    protected void setHeaderOnInsert() {
    }

    /**
     * Reloads the table and its selected Kalkulacija from the session and shows the closing amount
     * already stored on it.
     */
    protected void onUpdate() {
        table = (PzTable) getSession().getParameter("table");
        k = (Kalkulacija) table.getSelectedEntity();
        txtZatvaranje.setVal(k.getZatvaranje());
    }

    protected void onInsert() {
    }

    /**
     * Does nothing here, since every field is filled from the session rather than from a passed
     * entity.
     */
    public void setEntity(PzEntity entity, Component component) {
    }
}
