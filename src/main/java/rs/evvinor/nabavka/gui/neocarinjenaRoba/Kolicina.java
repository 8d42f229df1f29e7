/*
 * A fixed-size dialog that lets the user lower the quantity of one article row. The constructor
 * reads the article and the table from the session parameters "artikal" and "tabela", casts its
 * parent to StornoPrijemnice and fills the field with the quantity the parent reports for that
 * article. An input verifier keeps the new value above zero and no larger than that quantity. The
 * OK button writes the value back to the entity and the table, then hands the table's checked
 * entities to the parent.
 */
package rs.evvinor.nabavka.gui.neocarinjenaRoba;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import org.jdesktop.application.Application;

import rs.evvinor.db.entity.Artikalcarinadokument;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.util.PzGradient;

public class Kolicina extends PzDialog {

    private static final long serialVersionUID = 1L;
    private PzDoubleField kolicina;
    private JLabel jLabel1;
    private Artikalcarinadokument aC;
    private PzButton btnOK;
    private PzTable table;
    private StornoPrijemnice parentStorno = null;
    private PzPanel mainPanel;

    public Kolicina(PzDialog dialog) {
        super(dialog);
        initGUI();
        // initGUI has to run first so that kolicina exists before setVal below. The verifier reads
        // aC and parentStorno only when it fires, so assigning them after initGUI still works.
        aC = (Artikalcarinadokument) getSession().getParameter("artikal");
        table = (PzTable) getSession().getParameter("tabela");

        // Throws ClassCastException unless the dialog passed to the constructor is a
        // StornoPrijemnice.
        parentStorno = (StornoPrijemnice) this.getParent();
        kolicina.setVal(parentStorno.getKolicinaFor(aC));
    }

    /**
     * The session's "gradient" parameter wins when it is present; otherwise the default gradient
     * is used.
     */
    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        if (getSession().getParameter("gradient") != null) {
            mainPanel.setGradient((PzGradient) getSession().getParameter("gradient"));
        }
        else {
            mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
        }
    }

    private void initGUI() {
        try {
            mainPanel = new PzPanel();
            getContentPane().add(mainPanel);
            // With a null layout, each component is placed only by its setBounds call below.
            mainPanel.setLayout(null);
            this.setPreferredSize(new Dimension(350, 150));
            this.setTitle("Ažuriranje količine");
            {
                kolicina = new PzDoubleField();
                mainPanel.add(kolicina);
                kolicina.setBounds(130, 25, 140, 24);
                kolicina.setFont(new java.awt.Font("Tahoma", Font.PLAIN, 14));
                kolicina.setInputVerifier(new InputVerifier() {

                    @Override
                    public boolean verify(JComponent input) {
                        // The bound is the parent's current quantity, not the last accepted value.
                        // For example, with 10 reported, 12 fails this check, 10 and 0.5 pass, and
                        // 0 or -1 fail the next one. Returning false keeps focus in the field.
                        if (kolicina.getVal() > parentStorno.getKolicinaFor(aC)) {
                            JOptionPane.showMessageDialog(Kolicina.this.getParent(), "Nova količina ne može biti veća od postojeće!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        if (kolicina.getVal() <= 0) {
                            JOptionPane.showMessageDialog(Kolicina.this.getParent(), "Količina mora biti veća od nule!", "Informacija", JOptionPane.INFORMATION_MESSAGE);
                            return false;
                        }
                        return true;
                    }
                });

            }
            {
                jLabel1 = new JLabel();
                mainPanel.add(jLabel1);
                jLabel1.setText("Nova količina");
                jLabel1.setBounds(55, 25, 75, 24);
            }
            {
                btnOK = new PzButton();
                mainPanel.add(btnOK);
                btnOK.setText("OK");
                btnOK.setBounds(130, 70, 140, 27);
                btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
                btnOK.addActionListener(this);
            }
            pack();
            paintPanel();
            this.setResizable(false);
            Application.getInstance().getContext().getResourceMap(getClass()).injectComponents(getContentPane());
        }
        catch (Exception e) {
            // A failure while building is passed to the handler with this dialog as owner, and the
            // form may stay partly built.
            PzMysqlExceptionHandler.handle(this, e);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The entity is updated first so that updateSelectedEntity shows the new quantity.
        aC.setKolicina(kolicina.getVal());
        table.updateSelectedEntity(aC, false);
        // The selected row is a view index and is converted to a model index, which differs when
        // the table is sorted or filtered.
        table.setRowChecked(table.convertRowIndexToModel(table.getSelectedRow()), true);
        ((StornoPrijemnice) this.getParent()).setVrednost(((StornoPrijemnice) this.getParent()).prebaciUListuArtikalCarinadokument(table.getCheckedEntities()));
        dispose();
    }

    public static Object getGUIBuilderInstance() {

        // The empty constructor skips components, session reads and the parent cast.
        return new Kolicina(false);
    }

    // Empty instance for the GUI builder, without building the components
    public Kolicina(Boolean initGUI) {}
}
