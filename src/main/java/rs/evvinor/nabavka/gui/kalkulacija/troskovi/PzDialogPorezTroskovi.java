/*
 * Dialog for editing the base and amount of a tax entry attached to a cost. It also edits an
 * "import tax" flag stored as 1 or 0 on the Taksakalkulacija. passSelectedPorez loads the entry
 * and reads the cost type and the cost's client from the dialog parameters. For customs costs, or
 * for a client of type 3, it forces the flag on and locks the checkbox; otherwise the checkbox
 * shows the stored flag. modifyPorez writes the fields and checkbox back to the selected entry.
 * The OK button routes to the inherited confirmChanges. Whenever the amount field gains focus, it
 * is recomputed from the base and the tariff group's rate.
 */
package rs.evvinor.nabavka.gui.kalkulacija.troskovi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

import rs.evvinor.db.PzTaksaDokument;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Komitent;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.Trosak;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.custom.PzDialogPorez;
import rs.evvinor.swing.fields.PzDoubleField;

/**
 * Prozor za unos poreza za troskove. Ako je trosak carina ili je komitent
 * tipa 3, porez se forsira da bude uz uvoz. U suprotnom se to bira rucno.
 *
 */
public class PzDialogPorezTroskovi extends PzDialogPorez {
    private static final long serialVersionUID = 3754714125154376114L;

    private PzPanelHeader header;
    private PzPanel panel;
    private PzButton btnOK;
    private JLabel jLabel2;
    private JLabel jLabel1;
    private PzDoubleField iznos;
    private PzDoubleField osnovica;
    private JCheckBox chckbxPorezkoduvoza;

    public PzDialogPorezTroskovi() {
        initGUI();
    }

    @Override
    public void passSelectedPorez(PzTaksaDokument porez) throws Exception {
        super.passSelectedPorez(porez);
        Taksakalkulacija tt = (Taksakalkulacija) porez;
        Kalkulacija kalkulacija = (Kalkulacija) this.getParameters().get("kalkulacija");
        String tip = (String) this.getParameters().get("tip");
        Komitent komitent = (Komitent) this.getParameters().get("trosak_komitent");
        if (komitent == null) {
            throw new PzInfoException("Za trenutni trošak nije definisan komitent. "
                    + "Morate prvo uneti šifru komitenta!");
        }

        // Forced case: the checkbox is shown selected and disabled. Because modifyPorez copies its
        // state, the entry always gets 1 here. For example, a customs cost with a stored 0 is
        // saved as 1.
        if (tip.equals(Trosak.TIP_CARINA) || komitent.getTip() == 3) {
            chckbxPorezkoduvoza.setVisible(true);
            chckbxPorezkoduvoza.setSelected(true);
            chckbxPorezkoduvoza.setEnabled(false);
        } else { //trosak osim carine...
            // Only a stored value of exactly 1 checks the box; any other value leaves it
            // unchecked.
            chckbxPorezkoduvoza.setSelected(tt.getPorezKodUvoza() == (short) 1);
        }
        this.iznos.setVal(porez.getIznos());
        this.osnovica.setVal(porez.getOsnovica());
    }

    @Override
    public void modifyPorez() {
        this.getSelectedPorez().setIznos(this.iznos.getBigDecimal());
        this.getSelectedPorez().setOsnovica(this.osnovica.getBigDecimal());
        ((Taksakalkulacija) this.getSelectedPorez()).setPorezKodUvoza((short) (chckbxPorezkoduvoza.isSelected() ? 1 : 0));
    }

    /**
     * The empty body replaces the inherited handler and does not call it, so closing the window
     * runs no code from this class.
     */
    @Override
    protected void thisWindowClosing(WindowEvent evt) {
       }

    /**
     * Every action event goes to confirmChanges whatever its command; in this class only btnOK
     * registers this listener.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        confirmChanges();
    }

    protected void initGUI() {
        try {
            {
                setResizable(false);
                this.header = new PzPanelHeader();
                this.header.setTitle("Unos poreza");
                getContentPane().add(header, BorderLayout.NORTH);
            }
            {
                panel = new PzPanel();
                panel.setBorder(new EmptyBorder(0, 20, 0, 0));
                getContentPane().add(panel, BorderLayout.CENTER);
                GridBagLayout gbl_panel = new GridBagLayout();
                // Two real columns (labels, then fields) and rows for checkbox, base, amount, a
                // 23-pixel spacer and the button. The trailing zero-size column and row with
                // weight Double.MIN_VALUE take up leftover space, so the real cells keep their
                // sizes.
                gbl_panel.columnWidths = new int[]{77, 136, 0};
                gbl_panel.rowHeights = new int[]{30, 30, 30, 23, 38, 0};
                gbl_panel.columnWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
                gbl_panel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
                panel.setLayout(gbl_panel);
                {
                    chckbxPorezkoduvoza = new JCheckBox("Porez kod uvoza");
                    GridBagConstraints gbc_chckbxPorezkoduvoza = new GridBagConstraints();
                    gbc_chckbxPorezkoduvoza.anchor = GridBagConstraints.WEST;
                    gbc_chckbxPorezkoduvoza.insets = new Insets(0, 0, 5, 0);
                    gbc_chckbxPorezkoduvoza.gridx = 1;
                    gbc_chckbxPorezkoduvoza.gridy = 0;
                    panel.add(chckbxPorezkoduvoza, gbc_chckbxPorezkoduvoza);
                }
                {
                    jLabel1 = new JLabel();
                    GridBagConstraints gbc_jLabel1 = new GridBagConstraints();
                    gbc_jLabel1.fill = GridBagConstraints.HORIZONTAL;
                    gbc_jLabel1.insets = new Insets(0, 0, 5, 5);
                    gbc_jLabel1.gridx = 0;
                    gbc_jLabel1.gridy = 1;
                    panel.add(jLabel1, gbc_jLabel1);
                    jLabel1.setText("Osnovica:");
                    jLabel1.setPreferredSize(new Dimension(62, 14));
                }
                {
                    osnovica = new PzDoubleField();
                    GridBagConstraints gbc_osnovica = new GridBagConstraints();
                    gbc_osnovica.fill = GridBagConstraints.BOTH;
                    gbc_osnovica.insets = new Insets(0, 0, 5, 0);
                    gbc_osnovica.gridx = 1;
                    gbc_osnovica.gridy = 1;
                    panel.add(osnovica, gbc_osnovica);
                    osnovica.setPreferredSize(new Dimension(108, 25));
                }
                {
                    jLabel2 = new JLabel();
                    GridBagConstraints gbc_jLabel2 = new GridBagConstraints();
                    gbc_jLabel2.fill = GridBagConstraints.HORIZONTAL;
                    gbc_jLabel2.insets = new Insets(0, 0, 5, 5);
                    gbc_jLabel2.gridx = 0;
                    gbc_jLabel2.gridy = 2;
                    panel.add(jLabel2, gbc_jLabel2);
                    jLabel2.setText("Iznos:");
                    jLabel2.setPreferredSize(new Dimension(58, 14));
                }
                {
                    iznos = new PzDoubleField();
                    GridBagConstraints gbc_iznos = new GridBagConstraints();
                    gbc_iznos.fill = GridBagConstraints.BOTH;
                    gbc_iznos.insets = new Insets(0, 0, 5, 0);
                    gbc_iznos.gridx = 1;
                    gbc_iznos.gridy = 2;
                    panel.add(iznos, gbc_iznos);
                    iznos.setPreferredSize(new Dimension(108, 25));
                    iznos.addFocusListener(new FocusAdapter() {
                        public void focusGained(FocusEvent evt) {
                            iznosFocusGained(evt);
                        }
                    });
                }
                {
                    btnOK = new PzButton();
                    GridBagConstraints gbc_btnOK = new GridBagConstraints();
                    gbc_btnOK.fill = GridBagConstraints.BOTH;
                    gbc_btnOK.gridx = 1;
                    gbc_btnOK.gridy = 4;
                    panel.add(btnOK, gbc_btnOK);
                    btnOK.setText("Potvrdi");
                    btnOK.setPreferredSize(new Dimension(108, 34));
                    btnOK.addActionListener(this);
                }
            }
            pack();
            // Sets a fixed size after pack, replacing the packed size.
            this.setSize(365, 260);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each time iznos gains focus, it is recalculated as base times rate / 100, so a manual edit
     * is lost on the next focus. For example, a base of 500 at rate 20 gives 100. A selected entry
     * with a tariff group must already be set through passSelectedPorez.
     */
    private void iznosFocusGained(FocusEvent evt) {
        iznos.setVal(osnovica.getVal() * Double.valueOf(this.getSelectedPorez().getTarifnagrupa().getStopa()) / 100);
    }
    
}
