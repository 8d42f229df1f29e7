/*
 * Collects a start date and an end date in a small fixed-size dialog, then opens
 * PregledNaknadnihFakturaPeriod for that range. initGUI builds a button strip and a two-row
 * GridBagLayout form, and sets the title itself. On "Dalje", actionPerformed puts the two date
 * values into the shared session as "datumOd" and "datumDo" and opens the overview. Unlike the
 * calculation-overview dialog, no unit is looked up or passed on. setEntity only rewrites the
 * title that initGUI already set, and only when it receives a Komitent.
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
import rs.evvinor.nabavka.gui.pregledNaknadnihFaktura.PregledNaknadnihFakturaPeriod;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDateField;

public class PzDialogPregledNaknadnihFaktura extends PzDialogInsert {

    private static final long serialVersionUID = -3362895422040638148L;
    private PzPanel panel;
    private PzDateField pocetniDatum;
    private JLabel jLabel1;
    private PzDateField krajnjiDatum;
    private PzButton btnOK;
    private JPanel pnlButtons;
    private JLabel jLabel3;

    /**
     * Launch the application
     */
    public static void main(String[] args) {
        // Shows the dialog on the Swing event thread, owned by a new JFrame that is never made
        // visible.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                JFrame frame = new JFrame();
                PzDialogPregledNaknadnihFaktura inst = new PzDialogPregledNaknadnihFaktura(frame);
                inst.setVisible(true);
            }
        });
    }

    /**
     * Creates an instance of PzDialogPregledNaknadnihFaktura NETBEANS CONSTRUCTOR
     */
    public PzDialogPregledNaknadnihFaktura(JFrame frame) {
        super(frame);
        initGUI();

    }

    public PzDialogPregledNaknadnihFaktura(PzDialog dialog) {
        super(dialog);
        initGUI();

    }

    /**
     * Exceptions thrown while building are printed and swallowed, so a failure leaves whatever
     * components were already added.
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
            // The panel's default FlowLayout overrides these bounds, so the preferred size set
            // below is what sizes the button.
            btnOK.setBounds(195, 12, 133, 30);
            btnOK.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));
            btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
            btnOK.setPreferredSize(new java.awt.Dimension(140, 31));
            // No action command is set, so the event carries the button text "Dalje", and
            // actionPerformed compares against that text exactly.
            btnOK.addActionListener(this);

            panel = new PzPanel();
            getContentPane().add(panel, BorderLayout.CENTER);
            panel.setTransferFocusOnEnter(true);
            GridBagLayout panelLayout = new GridBagLayout();
            panel.setPreferredSize(new java.awt.Dimension(394, 250));
            panelLayout.rowWeights = new double[]{0.0, 0.0};
            panelLayout.rowHeights = new int[]{23, 24};
            panelLayout.columnWeights = new double[]{0.1, 0.0, 0.0, 0.1, 0.0, 0.1, 0.0, 0.0, 0.1, 0.0, 0.1};
            // There are eleven columns. Labels go in column 4 and the date fields in column 6,
            // with the start date on row 0 and the end date on row 1.
            panelLayout.columnWidths = new int[]{20, 118, -6, 20, 157, 20, 106, 91, 20, 124, 7};
            panel.setLayout(panelLayout);

            jLabel3 = new JLabel();
            // The end-date label spans two columns and two rows from (4, 1) and is right-anchored
            // with a 5-pixel gap before the field.
            panel.add(jLabel3, new GridBagConstraints(4, 1, 2, 2, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
            jLabel3.setText("Krajnji datum");
            jLabel3.setFont(new java.awt.Font("Tahoma", Font.BOLD, 12));

            krajnjiDatum = new PzDateField();
            panel.add(krajnjiDatum, new GridBagConstraints(6, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));


            // getPocetniDatum creates pocetniDatum here, so this must stay before pocetniDatum.setText below.
            panel.add(getJLabel1(), new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
            panel.add(getPocetniDatum(), new GridBagConstraints(6, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

            krajnjiDatum.setFont(new Font("Tahoma", Font.PLAIN, 14));

            // pocetniDatum is null until getPocetniDatum has run above.
            pocetniDatum.setText("");

            // The window is forced to 350 by 250, which takes priority over the preferred sizes
            // given to the panel and the button strip.
            setSize(350, 250);
            // The title is set here, so the dialog has one even if setEntity is never called or
            // gets something other than a Komitent.
            setTitle("Pregled uređenih naknadnih faktura");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // "odustajanje" closes the dialog; "Dalje" (the button's text) opens the overview for the
        // two dates.
        if (actionCommand.equalsIgnoreCase("odustajanje")) {
            dispose();
        } else if (actionCommand.equals("Dalje")) {
            // Only the two dates are placed in the session, so the overview dialog has to take
            // everything else it needs from elsewhere.
            getSession().putParameter("datumOd", pocetniDatum.getVal());
            getSession().putParameter("datumDo", krajnjiDatum.getVal());
            showDialog(PregledNaknadnihFakturaPeriod.class);
        }
    }

    /**
     * GETTER ZA NETBEANS GUI BUILDER NE BRISE SE
     *
     * @return {@code PzDialogPregledNaknadnihFaktura}
     */
    public static Object getGUIBuilderInstance() {
        // Uses the empty Boolean constructor, so no components are created and all component
        // fields remain null.
        return new PzDialogPregledNaknadnihFaktura(Boolean.FALSE);
    }

    /**
     * CONSTRUCTOR ZA NETBEANS GUI BUILDER NE BRISE SE
     */
    public PzDialogPregledNaknadnihFaktura(Boolean initGUI) {
    }

    protected void onInsert() {
    }

    protected void onUpdate() {
    }

    public void setEntity(PzEntity entity, Component component) {
        if (entity instanceof Komitent) {
            // This writes the same text initGUI already set, so for a Komitent the visible title
            // does not change.
            this.setTitle("Pregled uređenih naknadnih faktura");
        }
    }

    protected void setHeaderOnInsert() {
    }

    protected void setHeaderOnUpdate() {
    }

    /**
     * Creates the start-date label on first call and returns that same label on every later call.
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
     * Creates the start-date field on first call. initGUI depends on this to assign pocetniDatum
     * before clearing its text.
     */
    private PzDateField getPocetniDatum() {
        if (pocetniDatum == null) {
            pocetniDatum = new PzDateField();
            pocetniDatum.setFont(new Font("Tahoma", Font.PLAIN, 14));
        }
        return pocetniDatum;
    }
}
