/*
 * Collects a start date and an end date for a chosen unit, then opens PregledKalkulacijaPeriod for
 * that range. shouldBeShown asks PzDialogRJ.getRJ for the unit, stores it in rj and returns true
 * only when one came back. When the "Dalje" button is pressed, actionPerformed reads rj and both
 * date fields and puts them into the shared session under "rj", "datumOd" and "datumDo" before
 * opening the overview. So shouldBeShown has to have run first, or the session receives a null
 * unit.
 */
package rs.evvinor.nabavka.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Radnajedinica;
import rs.evvinor.nabavka.gui.pregledKalkulacija.PregledKalkulacijaPeriod;
import rs.evvinor.sifarnici.gui.PzDialogRJ;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogPregledKalkulacija extends PzDialogInsert {

    private static final long serialVersionUID = -3362895422040638148L;
    private PzPanel panel;
    private PzDateField pocetniDatum;
    private JLabel jLabel1;
    private PzDateField krajnjiDatum;
    private PzButton btnOK;
    private JPanel pnlButtons;
    private JLabel jLabel3;
    /**
     * The unit chosen in shouldBeShown. It stays null until that method runs and finds one, and it
     * is read again only when "Dalje" is handled.
     */
    private Radnajedinica rj;

    /**
     * Launch the application
     */
    public static void main(String[] args) {
        // Builds and shows the dialog on the Swing event thread, using a new, never-shown JFrame
        // as its owner.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogPregledKalkulacija inst = new PzDialogPregledKalkulacija(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Creates an instance of PzDialogPregledKalkulacija NETBEANS CONSTRUCTOR
     */
    public PzDialogPregledKalkulacija(JFrame frame) {
        super(frame);
        initGUI();

    }

    public PzDialogPregledKalkulacija(PzDialog dialog) {
        super(dialog);
        initGUI();

    }

    /**
     * Builds the button strip in the south and a GridBagLayout panel in the centre. Any exception
     * is printed and swallowed, which can leave the dialog only partly built.
     */
    protected void initGUI() {
        try {
            this.setResizable(false);
            pnlButtons = new JPanel();
            getContentPane().add(pnlButtons, BorderLayout.SOUTH);
            pnlButtons.setPreferredSize(new java.awt.Dimension(501, 54));
            btnOK = new PzButton();
            pnlButtons.add(btnOK);
            btnOK.setText("Dalje");
            // pnlButtons keeps JPanel's default FlowLayout, which repositions its children, so the
            // preferred size below decides the button's size rather than these bounds.
            btnOK.setBounds(195, 12, 133, 30);
            btnOK.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
            btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
            btnOK.setPreferredSize(new java.awt.Dimension(140, 31));
            // The button sets no action command of its own, so the events it fires carry its text,
            // "Dalje", which actionPerformed matches exactly.
            btnOK.addActionListener(this);

            panel = new PzPanel();
            getContentPane().add(panel, BorderLayout.CENTER);
            panel.setTransferFocusOnEnter(true);
            GridBagLayout panelLayout = new GridBagLayout();
            panel.setPreferredSize(new java.awt.Dimension(394, 250));
            panelLayout.rowWeights = new double[]{0.0, 0.0};
            panelLayout.rowHeights = new int[]{23, 24};
            panelLayout.columnWeights = new double[]{0.1, 0.0, 0.0, 0.1, 0.0, 0.1, 0.0, 0.0, 0.1, 0.0, 0.1};
            // The layout has eleven columns and two rows. The labels sit in column 4 and the date
            // fields in column 6, with the start date in row 0 and the end date in row 1.
            panelLayout.columnWidths = new int[]{20, 118, -6, 20, 157, 20, 106, 91, 20, 124, 7};
            panel.setLayout(panelLayout);

            jLabel3 = new JLabel();
            // This label spans two columns and two rows from (4, 1) and is anchored EAST, so it
            // lines up at the right edge next to the end-date field.
            panel.add(jLabel3, new GridBagConstraints(4, 1, 2, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
            jLabel3.setText("Krajnji datum");
            jLabel3.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));

            krajnjiDatum = new PzDateField();
            panel.add(krajnjiDatum, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));


            // getPocetniDatum creates pocetniDatum on first call, so it must run before
            // pocetniDatum is used below.
            panel.add(getJLabel1(), new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
            panel.add(getPocetniDatum(), new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            krajnjiDatum.setFont(new Font("Tahoma", Font.PLAIN, 14));

            // Only safe after getPocetniDatum has run; before that pocetniDatum is still null.
            pocetniDatum.setText("");

            // The fixed 350 by 250 window size is applied last. The 394-wide panel and the 54-high
            // button strip only state preferred sizes and do not enlarge the window.
            setSize(350, 250);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // "odustajanje" closes the dialog; "Dalje" (the button's text) opens the overview of the
        // unit for the two dates.
        if (actionCommand.equalsIgnoreCase("odustajanje")) {
            dispose();
        } else if (actionCommand.equals("Dalje")) {
            // These session keys are the only channel to the overview dialog, so that dialog has
            // to read the same three names.
            getSession().putParameter("rj", rj);
            getSession().putParameter("datumOd", pocetniDatum.getVal());
            getSession().putParameter("datumDo", krajnjiDatum.getVal());
            showDialog(PregledKalkulacijaPeriod.class);
        }
    }

    /**
     * GETTER ZA NETBEANS GUI BUILDER NE BRISE SE
     *
     * @return {@code PzDialogPregledKalkulacija}
     */
    public static Object getGUIBuilderInstance() {
        // Goes through the Boolean constructor, whose body is empty, so initGUI never runs and
        // every component field stays null.
        return new PzDialogPregledKalkulacija(Boolean.FALSE);
    }

    /**
     * CONSTRUCTOR ZA NETBEANS GUI BUILDER NE BRISE SE
     */
    public PzDialogPregledKalkulacija(Boolean initGUI) {
    }

    /**
     * Has a side effect: it stores the looked-up unit in rj, and the dialog counts as showable
     * only when a unit was found.
     */
    public boolean shouldBeShown() {
        boolean result = false;
        rj = PzDialogRJ.getRJ(this);
        if (rj != null) {
            result = true;
        }
        return result;
    }

    protected void onInsert() {
    }

    protected void onUpdate() {
    }

    /**
     * The title is built from the Komitent's code and description. Any other entity type leaves
     * the title unchanged, and initGUI sets none.
     */
    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            this.setTitle("Pregled uređenih kalkulacija u RJ " + ((Komitent) entity).getSfrKomitent() + " " + ((Komitent) entity).getOpis());
        }
    }

    protected void setHeaderOnInsert() {
    }

    protected void setHeaderOnUpdate() {
    }

    /**
     * Lazily creates the start-date label once. Later calls return the same instance.
     */
    private JLabel getJLabel1() {
        if (jLabel1 == null) {
            jLabel1 = new JLabel();
            jLabel1.setText("Početni datum");
            jLabel1.setFont(new Font("Tahoma", Font.BOLD, 12));
        }
        return jLabel1;
    }

    /**
     * Lazily creates the start-date field once. initGUI relies on this call to assign pocetniDatum
     * before it clears the field's text.
     */
    private PzDateField getPocetniDatum() {
        if (pocetniDatum == null) {
            pocetniDatum = new PzDateField();
            pocetniDatum.setFont(new Font("Tahoma", Font.PLAIN, 14));
        }
        return pocetniDatum;
    }
}
