/*
 * Offers one radio button per importer known to DataImporterManager, with the first one
 * preselected, and records the choice. On validation the chosen importer checks the document from
 * getKalkulacija, and the choice goes into the session under "IMPORTER" for later steps. The
 * wizard's shared panel list is then updated so that its third entry is the chosen importer's own
 * options page, if it has one.
 */
package rs.evvinor.nabavka.dataimport.gui;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JFrame;

import rs.evvinor.nabavka.dataimport.DataImporter;
import rs.evvinor.nabavka.dataimport.DataImporterManager;
import rs.evvinor.nabavka.dataimport.DataImporterOptionsPanel;
import rs.evvinor.swing.PzRadioGroup;

public class PzPanelFormats extends DataImporterOptionsPanel {
  
  private PzRadioGroup<Object> radioGroup;

  private static final long serialVersionUID = -8764730486088413866L;
  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.getContentPane().add(new PzPanelFormats());
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }
  
  public PzPanelFormats() {
    super();
    initGUI();
  }
  
  private void initGUI() {
    try {
      this.setPreferredSize(new Dimension(400, 300));
      this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      {
        List<DataImporter> importers = DataImporterManager.getInstance().getImporters();
        radioGroup = PzRadioGroup.create(importers.toArray());
        radioGroup.setSelectedIndex(0);
        radioGroup.setLayoutAxis(BoxLayout.Y_AXIS);
        
        this.add(radioGroup);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  /**
   * Returns the selected importer under "IMPORTER", the same value that validation puts into the
   * session.
   */
  public Map<Object, Object> getOptions() {
    Map<Object, Object> options = new HashMap<Object, Object>();
    options.put("IMPORTER", radioGroup.getSelectedValue());
    return options;
  }
  
  public String getDescription() {
    return "Izaberite format fajla koji se uvozi";
  }
  
  @SuppressWarnings("unchecked")
  public void validateInputs() throws Exception {
    ((DataImporter)radioGroup.getSelectedValue()).validateDokument(DataImporterManager.getInstance().getKalkulacija());
    // PzPanelGeneralOptions reads this parameter to get the file extension, so this step must be
    // validated before that panel's browse or validation runs.
    this.setSessionParameter("IMPORTER", radioGroup.getSelectedValue());
    
    // the third wizard step is the selected importer's own options panel
    List<DataImporterOptionsPanel> panels = (List<DataImporterOptionsPanel>)this.getParentDialog().getSession().getParameter("OPTIONS_PANELS");
    // A size of 2 means no importer page was added yet, and one is appended only if the importer
    // has a panel. Otherwise index 2 is replaced with the newly selected importer's panel, or
    // removed when that importer has none.
    if(panels.size() == 2) {
      if(((DataImporter)radioGroup.getSelectedValue()).getOptionsPanel() != null) {
        panels.add(((DataImporter)radioGroup.getSelectedValue()).getOptionsPanel());
      }
    } else if(((DataImporter)radioGroup.getSelectedValue()).getOptionsPanel() != null) {
      panels.set(2, ((DataImporter)radioGroup.getSelectedValue()).getOptionsPanel());
    } else {
      panels.remove(2);
    }
  }
  
  /**
   * Nothing needs refreshing when this page is shown again.
   */
  public void panelExposed() {

  }

}
