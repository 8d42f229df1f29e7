/*
 * Collects the file to import and the way selling prices are set. The file's expected extension
 * comes from the "IMPORTER" session parameter, which both the browse button's filter and
 * validateInputs use, so that parameter must be set before either runs. The pricing radio group
 * enables the margin rate field only for the general-margin choice. On validation the file must
 * exist and end with the importer's extension, and is then stored in the session under "FILE".
 * getOptions reports the file, pricing mode and rate for the merged wizard options.
 */
package rs.evvinor.nabavka.dataimport.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.VerticalLayout;

import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.nabavka.dataimport.DataImporter;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzTextField;
import rs.evvinor.swing.util.PzFileUtility;
import rs.evvinor.swing.util.PzSwingUtility;

public class PzPanelGeneralOptions extends DataImporterOptionsPanel {
  
  private static final long serialVersionUID = 20383409414671415L;
  private PzPanel pnlFile;
  private PzTextField txtFile;
  private PzButton btnPronadji;
  /**
   * Its choice values are the codes "INDIVIDUAL", "GENERAL" and "CURRENT_PRICE", which getOptions
   * passes on under "MARGIN".
   */
  private PzRadioGroup<PzChoice> rgr;
  private PzDoubleField dblProcMarze;
  private PzPanel pnlMarza;
  
  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.getContentPane().add(new PzPanelGeneralOptions());
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }
  
  public PzPanelGeneralOptions() {
    super();
    initGUI();
  }

  private void initGUI() {
    this.setLayout(new VerticalLayout());
    try {
      pnlFile = new PzPanel();
      pnlFile.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
      this.add(pnlFile);
      {
        pnlFile.add(new JLabel("Putanja:"));
        txtFile = new PzTextField();
        pnlFile.add(txtFile);
        txtFile.setName("txtFile");
        txtFile.setColumns(35);
      }
      {
        btnPronadji = new PzButton();
        btnPronadji.setText("Pronadji");
        btnPronadji.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/nabavka/resource/img/folder.png")));
        pnlFile.add(btnPronadji);
        btnPronadji.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent evt) {
            btnPronadjiActionPerformed(evt);
          }
        });
      }
      {
        PzChoice[] choices = new PzChoice[3];
        choices[0] = new PzChoice("Pitaj me za svaku stavku","INDIVIDUAL");
        choices[1] = new PzChoice("Generalni procenat marže","GENERAL");
        choices[2] = new PzChoice("Zadrži postojeću cenu","CURRENT_PRICE");
        rgr = PzRadioGroup.create(choices);
        rgr.setSelectedIndex(0);
        rgr.setBorder(new TitledBorder("Način određivanja prodajne cene"));
        this.add(rgr);
        rgr.addRadioGroupListener(new PzRadioGroupListener(){

          @Override
          public void selectionChanged(PzRadioGroupEvent evt) {
            // the margin rate is only editable for the general margin option
            if(evt.getStateChange() == ItemEvent.SELECTED){
              // Any choice other than GENERAL disables the field but keeps its last value.
              if(((PzChoice) evt.getValue()).getValue().equals("GENERAL")){
                dblProcMarze.setEnabled(true);
              } else {
                dblProcMarze.setEnabled(false);
              }
            }
          }
          
        });
        
      }
      {
        pnlMarza = new PzPanel();
        pnlMarza.setLayout(new FlowLayout(FlowLayout.LEADING, 10, 10));
        this.add(pnlMarza);
        {
          pnlMarza.add(new JLabel("Procenat marže:"));
          dblProcMarze = new PzDoubleField();
          // Starts disabled to match the preselected INDIVIDUAL choice; only the listener above
          // enables it.
          dblProcMarze.setEnabled(false);
          dblProcMarze.setColumns(5);
          pnlMarza.add(dblProcMarze);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public Map<Object, Object> getOptions() {
    Map<Object, Object> opt = new HashMap<Object, Object>();
    opt.put("FILE", new File(txtFile.getVal()));
    opt.put("MARGIN",rgr.getSelectedValue().getValue());
    // The rate is included for every pricing mode, even while the field is disabled.
    opt.put("MARGIN_RATE",dblProcMarze.getVal());
    return opt;
  }
  
  public String getDescription() {
    return "Izaberite fajl iz koga se uvoze podaci";
  }
  
  /**
   * Existence is checked before the extension, so a missing file gets the not-found message even
   * when its extension is also wrong.
   */
  public void validateInputs() throws Exception {
    File f = new File(txtFile.getVal());
    if (!f.exists()){
      throw new PzInfoException("Izabrani fajl ne postoji!"); 
    }
    // String.endsWith is case-sensitive, so a path whose extension differs only in letter case is
    // rejected.
    if(!txtFile.getVal().endsWith(getDataImporter().getFileExtension())) {
      throw new PzInfoException("Format izabranog fajla nije odgovarajući!"); 
    }
    // Stored in the session at once, while getOptions delivers the file only when the wizard ends.
    this.setSessionParameter("FILE", f);
  }

  
  private void btnPronadjiActionPerformed(ActionEvent evt) {
    DataImporter di = getDataImporter();
    File f = PzFileUtility.selectFile(new String[]{di.getFileExtension()},"Izaberite fajl koji se uvozi",this.getParentDialog(),0);
    // A null result leaves the current path unchanged.
    if(f == null) return;
    if (!f.exists()){
      PzSwingUtility.showErrorMessage(this, "Izabrani fajl ne postoji!");
    } else {
      txtFile.setVal(f.getPath());
    }
  }
  
  public void panelExposed() {
  }
  
  /**
   * Returns whatever is stored under "IMPORTER", cast to DataImporter.
   */
  private DataImporter getDataImporter() {
    return  (DataImporter) this.getSessionParameter("IMPORTER");
  }

}
