/*
 * A helper dialog that converts an invoice price into a purchase price through the euro exchange
 * rate. The constructor reads the rate from the calculation dialog stored in the session and the
 * invoice price from the parent dialog, and pre-fills the euro price as price divided by rate.
 * When the user confirms, the rate times the euro price is written to the session as "nabavnaCena"
 * and the dialog closes. The insert and update hooks of the base class are left empty, so the
 * session parameter is the dialog's only output.
 */
package rs.evvinor.nabavka.gui.kalkulacija;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rs.evvinor.core.format.PzFormatFactory;
import rs.evvinor.db.PzEntity;
import rs.evvinor.nabavka.gui.PzDialogKalkulacija;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class PzDialogPomocEvro extends PzDialogInsert {
    
    private JLabel jLabel1;
    private PzPanel mainPanel;
    private PzButton btnOK;
    private PzDoubleField txtCena;
    private PzDoubleField txtKurs;
    private JLabel jLabel2;
    
    /**
     * The fields are read right after super(dialog) and initGUI is not called here, so they must
     * already be built when the superclass constructor returns. The session must hold a
     * PzDialogKalkulacija under "dlgKalkulacija", and the parent dialog must be a Dodavanje, or
     * the casts throw ClassCastException.
     */
    public PzDialogPomocEvro (PzDialog dialog) {
        super(dialog);
        txtKurs.setVal(((PzDialogKalkulacija)getSession().getParameter("dlgKalkulacija")).getKursEvra());
        double kurs = txtKurs.getVal();
        // A zero rate gives a euro price of 0 instead of a division by zero. For example, an
        // invoice price of 1170 at a rate of 117 pre-fills 10.
        txtCena.setVal(kurs == 0 ? 0 : ((Dodavanje)(dialog)).getFaktCena() / kurs);
        // The rate field cannot take focus, so focus starts on the one editable field.
        setFirstComponentInFocus(txtCena);
        paintPanel();
    }
    
    /**
     * Uses the session's "gradient" parameter when present and falls back to
     * PzGradient.DEFAULT_GRADIENT otherwise; a non-null value that is not a PzGradient throws on
     * the cast.
     */
    private void paintPanel(){
        mainPanel.setPaintGradient(true);
        if(getSession().getParameter("gradient")!=null){
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        }else{
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }
    
    @Override
    protected void initGUI(){
        try {
            setTitle("Pomoć pri obradi nabavne cene preko evra");
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            setPreferredSize(new java.awt.Dimension(470, 194));
            {
                mainPanel = new PzPanel();
                GridBagLayout mainPanelLayout = new GridBagLayout();
                getContentPane().add(mainPanel, BorderLayout.CENTER);
                // The last row and column take the extra weight, which keeps the labels, fields
                // and button packed together toward the top left.
                mainPanelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.rowHeights = new int[] {23, 25, 25, 7};
                mainPanelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                mainPanelLayout.columnWidths = new int[] {31, 132, 120, 7};
                mainPanel.setLayout(mainPanelLayout);
                {
                    jLabel1 = new JLabel();
                    mainPanel.add(jLabel1, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 20), 0, 0));
                    jLabel1.setText("Kurs");
                    jLabel1.setBounds(new java.awt.Rectangle(36, 18, 123, 25));
                }
                {
                    jLabel2 = new JLabel();
                    mainPanel.add(jLabel2, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 20), 0, 0));
                    jLabel2.setBounds(new java.awt.Rectangle(36, 54, 123, 25));
                    jLabel2.setText("Nabavna cena u evrima");
                }
                {
                    txtKurs = new PzDoubleField();
                    txtKurs.setDecimalFormat(PzFormatFactory.getKursFormat());
                    mainPanel.add(txtKurs, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    txtKurs.setBounds(new java.awt.Rectangle(171, 18, 135, 25));
                    // The rate is shown only for reference; the user edits only the euro price.
                    txtKurs.setEditable(false);
                    txtKurs.setFocusable(false);
                }
                {
                    txtCena = new PzDoubleField();
                    txtCena.setDecimalFormat(PzFormatFactory.getFakturnaCenaFormat());
                    // This layout is set on the field itself, so it arranges only child components
                    // of the field and does not affect the field's place in mainPanel.
                    GridBagLayout txtCenaLayout = new GridBagLayout();
                    mainPanel.add(txtCena, new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 2, 0), 0, 0));
                    txtCena.setBounds(new java.awt.Rectangle(171, 54, 135, 25));
                    txtCenaLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                    txtCenaLayout.rowHeights = new int[] {7, 7, 7, 7};
                    txtCenaLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                    txtCenaLayout.columnWidths = new int[] {7, 7, 7, 7};
                    txtCena.setLayout(txtCenaLayout);
                }
                {
                    btnOK = new PzButton();
                    mainPanel.add(btnOK, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
                    btnOK.setBounds(new java.awt.Rectangle(171, 95, 135, 30));
                    btnOK.setText("Potvrdi");
                    btnOK.addActionListener(this);
                    btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
                }
            }
            pack();
            // Setting the size after pack() overrides the packed size with a fixed size.
            this.setSize(429, 199);
            this.setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // This reverses the constructor's division. For example, rate 117 times euro price 10
        // gives 1170, which the calling code then reads from the session.
        double nabavnaCena=txtKurs.getVal()*txtCena.getVal();
        getSession().putParameter("nabavnaCena", nabavnaCena) ;
        this.dispose();
    }
    
    @Override
    protected void setHeaderOnInsert() {
        
    }
    
    @Override
    protected void setHeaderOnUpdate() {
        
    }
    
    @Override
    protected void onInsert() {
        
    }
    
    @Override
    protected void onUpdate() {
        
    }

    @Override
    public void setEntity(PzEntity entity, Component comp) {
        
    }
    
}
