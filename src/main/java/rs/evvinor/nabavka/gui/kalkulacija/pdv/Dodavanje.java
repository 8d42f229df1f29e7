/*
 * Dialog for adding or editing one PDV row (a Taksakalkulacija) of a calculation, working on a
 * table that the caller places in the session together with the calculation and a "storno" flag.
 * initGUI builds the form, and onInsert or onUpdate then sets the OK button's action command,
 * which actionPerformed branches on. The tariff group chosen for the tarifa field reaches the
 * dialog through setEntity and is kept in tgr. Both the Enter-key PDV calculation and the insert
 * branch read tgr. On confirm, the row is inserted into or updated in the shared table, and the
 * dialog closes.
 */
package rs.evvinor.nabavka.gui.kalkulacija.pdv;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTextField;

import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Kalkulacija;
import rs.evvinor.db.entity.Taksakalkulacija;
import rs.evvinor.db.entity.TaksakalkulacijaPK;
import rs.evvinor.db.entity.Tarifnagrupa;
import rs.evvinor.sifarnici.gui.PzDialogStopePoreza;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzDialogInsert;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelHeader;
import rs.evvinor.swing.PzTable;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzFieldIndikator;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzGradient;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Dijalog za dodavanje ili ispravku PDV-a
 * 
 */
public class Dodavanje extends PzDialogInsert {
 private static final long serialVersionUID = -3362895422040638148L;
                             
 private PzPanel panel;
 private PzFieldIndikator indPdv;
 private PzFieldIndikator indOsnovica; 
 private PzFieldIndikator indTgr;
 private JTextField stopa; 
 private PzDoubleField pdv; 
 private PzButton btnOK; 
 private PzDoubleField osnovica; 
 private PzTextField tarifa; 
 private JLabel jLabel3; 
 private JLabel jLabel2; 
 private JLabel jLabel1; 
 private PzPanelHeader header;
 /**
  * Last tariff group passed to setEntity, or loaded from the selected row in onUpdate; null until
  * one of those runs.
  */
 private Tarifnagrupa tgr;
    private PzPanel mainPanel;
    
    private Kalkulacija kalkulacija;
    private PzTable table;

    /**
     * Session parameters "kalkulacija" and "table" must be set before construction; later methods
     * use both without null checks.
     */
    public Dodavanje(PzDialog dialog) {
        super(dialog);       
        kalkulacija= (Kalkulacija) this.getSession().getParameter("kalkulacija");
        this.table=(PzTable) this.getSession().getParameter("table");
         // paintPanel dereferences mainPanel, which only initGUI assigns, so initGUI has to have
         // run before this point; this constructor does not call it directly.
         paintPanel(); 
    }

    private void paintPanel() {
        mainPanel.setPaintGradient(true);
        // A "gradient" session parameter overrides the default background gradient.
        if (this.getSession().getParameter("gradient")!=null)
          mainPanel.setGradient((PzGradient) this.getSession().getParameter("gradient"));
        else mainPanel.setGradient(PzGradient.DEFAULT_GRADIENT);
    }
            
    protected void initGUI() {
        try {      
            
            mainPanel = new PzPanel();
            BorderLayout mainPanelLayout = new BorderLayout();
            mainPanel.setLayout(mainPanelLayout);
            getContentPane().add(mainPanel, BorderLayout.CENTER);
                        
            header = new PzPanelHeader();  
            header.setOpaque(false);
            header.setIcon(getHeaderIcon());
            header.setTitle(getHeaderTitle());
            mainPanel.add(header, BorderLayout.NORTH); 
            
            panel = new PzPanel();
            panel.setOpaque(false);
            mainPanel.add(panel, BorderLayout.CENTER);
            
            // Enter moves focus to the next field, so a user can fill the form from the keyboard;
            // Enter in osnovica also triggers the PDV calculation.
            panel.setTransferFocusOnEnter(true);
                    
            GridBagLayout panelLayout = new GridBagLayout();
            // Grid of 7 columns and 4 rows: labels in column 1, inputs in column 2, indicators in
            // columns 3 and 4, and the OK button on row 3; only the last column has weight, so any
            // extra width goes there.
            panelLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0};
            panelLayout.rowHeights = new int[] {25, 25, 25, 45};
            panelLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
            panelLayout.columnWidths = new int[] {70, 70, 86, 20, 45, 20, 7};
            panel.setLayout(panelLayout);
 
            jLabel1 = new JLabel();
            panel.add(jLabel1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
            jLabel1.setText("Tarifa");
            
            jLabel2 = new JLabel();
            panel.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
            jLabel2.setText("Osnovica");
                      
            jLabel3 = new JLabel();
            panel.add(jLabel3, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
            jLabel3.setText("PDV");
            
            tarifa = new PzTextField();
            panel.add(tarifa, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 0), 0, 0));
            tarifa.setToUpperCase(true);
            tarifa.setVerifyInput(true);
            // Binds the field to Tarifnagrupa with PzDialogStopePoreza as its lookup; setEntity
            // casts whatever it receives to Tarifnagrupa.
            tarifa.setFKField(Tarifnagrupa.class, PzDialogStopePoreza.class, true,null);
            // Input is upper-cased and limited to 5 characters.
            tarifa.setMaxLength(5);
            
            osnovica = new PzDoubleField();
            panel.add(osnovica, new GridBagConstraints(2, 1, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 20), 0, 0));
            osnovica.setVerifyInput(true);
            osnovica.setName("osnovica");
            osnovica.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    osnovicaKeyPressed(evt);
                }
            });

                       
            osnovica.setVerifyInput(true);
            pdv=new PzDoubleField();
            panel.add(pdv, new GridBagConstraints(2, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 1, 20), 0, 0));
            pdv.setName("iznos");
            
            // Read-only display of the chosen group's rate, such as "20%"; it is not focusable, so
            // Enter-driven focus transfer skips it.
            stopa=new JTextField();
            panel.add(stopa, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 0), 0, 0));
            stopa.setEditable(false);
            stopa.setFocusable(false);
            stopa.setForeground(new Color(0,128,0));
            
            indTgr=new PzFieldIndikator();
            panel.add(indTgr, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 1, 0), 0, 0));
            
            indOsnovica=new PzFieldIndikator();
            panel.add(indOsnovica, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
                      
            indPdv=new PzFieldIndikator();
            panel.add(indPdv, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 1, 0), 0, 0));
            
            btnOK = new PzButton();
            panel.add(btnOK, new GridBagConstraints(2, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 10, 0), 0, 0));
            btnOK.setText("Potvrdi");
            btnOK.setFont(new Font("Tahoma", Font.BOLD, 12));
            btnOK.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/check.png")));
            btnOK.addActionListener(this);
            // The action command is not set here; onInsert or onUpdate sets it to "insert" or
            // "update".
            btnOK.setShortcut("ctrl+w");
          
            // Links each field to the indicator beside it; onUpdate refreshes all of them with
            // updateAllFieldsState after loading values.
            tarifa.setStateIndikator(indTgr);
            osnovica.setStateIndikator(indOsnovica);
            pdv.setStateIndikator(indPdv);
            
            pack();
            this.setResizable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // All exceptions, including those from table insert and update, go to
        // PzMysqlExceptionHandler, and the dialog then stays open.
        try {
            String actionCommand = e.getActionCommand();
           
            // Only this command is compared ignoring case; "insert" and "update" must match
            // exactly.
            if (actionCommand.equalsIgnoreCase("odustajanje")) {
                dispose();
                return;
            }
            //--------dodavanje
            if (actionCommand.equals("insert")) {
                // The key combines the calculation's document id and the tariff group code, so a
                // calculation holds at most one row per tariff group under this key.
                TaksakalkulacijaPK id=new TaksakalkulacijaPK(kalkulacija.getIdDok(),this.tgr.getOznTarGr());
                
                Taksakalkulacija pdvk=new Taksakalkulacija();
                pdvk.setId(id);
                pdvk.setIznos(this.pdv.getBigDecimal());
                pdvk.setOsnovica(this.osnovica.getBigDecimal());
                pdvk.setTarifnagrupa(this.tgr);
                // The row's kind is copied from the tariff group's own kind rather than entered by
                // the user.
                pdvk.setVrsta(this.tgr.getVrstatg().getOznVrstaTG());
                pdvk.setKalkulacija(kalkulacija);
                //----kalkulacija nije stornirana: provera duplikata tarifne grupe---//
                if (!((Boolean)this.getSession().getParameter("storno"))) {
                     // Linear scan of every table row. For example, if a row with group "A"
                     // already exists and "A" is chosen again, the error is shown, focus returns
                     // to tarifa, and the dialog stays open without inserting.
                     for (int i=0;i<table.getRowCount();i++) {
                    Taksakalkulacija tk = (Taksakalkulacija)table.getEntity(i);
                    if (tk.getTarifnagrupa().getOznTarGr().equals(pdvk.getTarifnagrupa().getOznTarGr())) {
                           PzSwingUtility.showErrorMessage(this, "Već ste uneli PDV sa ovom tarifnom grupom.");
                        this.tarifa.requestFocus();
                    return;
                     }
                }
                // The second argument to insert is true for a normal calculation and false when
                // "storno" is set; in the storno branch no duplicate check runs.
                table.insert(pdvk,true);
                }else table.insert(pdvk,false);
                dispose();
                return;
            }  
            //------ispravka
            if (actionCommand.equals("update")) {
               
                // Edits the selected entity in place; only amount and base change, because tarifa
                // is disabled in onUpdate and the key stays the same.
                Taksakalkulacija pdvk=(Taksakalkulacija) table.getSelectedEntity();
                pdvk.setIznos(this.pdv.getBigDecimal());
                pdvk.setOsnovica(this.osnovica.getBigDecimal());
                //-------ispravka neke stornirane kalkulacije----//
                if ((Boolean)this.getSession().getParameter("storno"))
                    table.updateSelectedEntity(pdvk,false);
                else table.updateSelectedEntity(pdvk, true);
                dispose();
            }
        } catch (Exception ex) {
            PzMysqlExceptionHandler.handle(this, ex);
        }

    }
    
    /**
     * Returns an instance built by the GUI-builder constructor, which reads no session data.
     */
    public static Object getGUIBuilderInstance() {
        return new Dodavanje(false);
    }

   
    /**
     * Empty body: this constructor reads no session parameters and assigns no fields itself.
     */
    public Dodavanje(Boolean initGUI){   }

    @Override
    protected void onInsert() {
        // Sets the command that actionPerformed maps to the insert branch.
        btnOK.setActionCommand("insert");      
    }

    /**
     * Re-reads the calculation and table from the session, then fills the form from the table's
     * selected row; a selection must exist.
     */
    @Override
    protected void onUpdate() {
        kalkulacija= (Kalkulacija) this.getSession().getParameter("kalkulacija");
        this.table=(PzTable) this.getSession().getParameter("table");
        Taksakalkulacija taksa=(Taksakalkulacija) table.getSelectedEntity();
        
        tarifa.setVal(taksa.getId().getOznTarGr());
        osnovica.setVal(taksa.getOsnovica());
        pdv.setVal(taksa.getIznos()); 
        this.tgr=taksa.getTarifnagrupa();
        stopa.setText(tgr.getStopa()+"%");
        
        btnOK.setActionCommand("update");
     
        // The tariff group is part of the row's key, so it cannot be changed while editing.
        tarifa.setEnabled(false);
        panel.updateAllFieldsState();

    }

    /**
     * Receives the entity picked for the tarifa field; a null clears tgr, which also turns off the
     * Enter calculation in osnovicaKeyPressed.
     */
    @Override
    public void setEntity(PzEntity entity, Component component) {
        tgr=(Tarifnagrupa)entity;
        if (tgr!=null) {
            tarifa.setVal(tarifa.getVal().toUpperCase());
            tarifa.setVal(this.tgr.getOznTarGr());
            // Shows the rate followed by a percent sign; a rate of 20 gives "20%".
            stopa.setText(tgr.getStopa()+"%");
        }
    }

    @Override
    protected void setHeaderOnInsert() {
        this.setHeaderTitle("Unos PDV-a");
        this.setHeaderIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_new.png")));
    }

    @Override
    protected void setHeaderOnUpdate() {
        this.setHeaderTitle("Ispravka PDV-a");
        this.setHeaderIcon(new ImageIcon(this.getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/row_edit.png")));
    }

   
    
    /**
     * Called from the key listener on osnovica; any key other than Enter is ignored, and the
     * computed value replaces whatever was typed in pdv.
     */
    private void osnovicaKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode()==KeyEvent.VK_ENTER && tgr!=null) {
            // pdv = osnovica * rate / 100, e.g. 1000 at a rate of 20 gives 200. Without a
            // chosen tariff group nothing is computed.
            pdv.setVal(osnovica.getVal()*tgr.getStopa()/100);
            
        }
    }

    
    
}
