/*
 * Pairs a combo box of criterion names with a short text entry that names a spreadsheet column,
 * either by letters or by a 1-based number. Whenever focus leaves the text field, its input
 * verifier turns the entry into a zero-based column index held in value. isValidComponent and
 * getFieldValue read that index afterwards. Combo index 0 marks the criterion as unused: the
 * combo's verifier erases the entry, and no column is needed or checked. Whatever string
 * setCriterias passes first becomes that index-0 entry.
 */
package rs.evvinor.nabavka.dataimport.component;

import javax.swing.InputVerifier;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.poi.ss.util.CellRangeAddress;

import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzTextField;

public class CriteriaComponent extends PzPanel{
  
  private static final long serialVersionUID = 1031006653818452161L;
  
  private JComboBox cbField;
  private PzTextField tfValue;

  /**
   * -1 means no column is entered (none yet, or the entry was erased); isValidComponent relies
   * on this.
   */
  private int value = -1;

  public static void main(String[] args) {
    JFrame frame = new JFrame();
    frame.getContentPane().add(new CriteriaComponent());
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }

  public CriteriaComponent() {
    super();
    initGUI();    
  }
  
  /**
   * A null or empty array keeps the current items; otherwise the old items are removed and the new
   * ones added in order, so the first string takes index 0.
   */
  public void setCriterias(String[] criterias){
    if(criterias == null || criterias.length==0){
      return;
    }
    clear();
    for(String criteria:criterias){
      cbField.addItem(criteria);
    }
  }

  private void initGUI() {
    try {
      this.setLayout(null);
      {
        PzPanel panel = this;
        panel.setPreferredSize(new java.awt.Dimension(300, 40));
        panel.setOpaque(false);
      }
      cbField = new JComboBox();
      this.add(cbField);
      cbField.setFont(new java.awt.Font("SansSerif",java.awt.Font.PLAIN,14));
      cbField.setBounds(25, 7, 155, 26);
      // Runs when focus leaves the combo; it never blocks focus, since it always returns true.
      cbField.setInputVerifier(new InputVerifier(){

        @Override
        public boolean verify(JComponent input) {
          if(cbField.getSelectedIndex() == 0){
            tfValue.setText("");
          }
          return true;
        }
        
      });
      {
        tfValue = new PzTextField();
        this.add(tfValue);
        tfValue.setBounds(186, 7, 80, 26);
        tfValue.setToUpperCase(true);
        // Two characters allow column letters up to "ZZ" or numbers up to 99.
        tfValue.setMaxLength(2);
        tfValue.setInputVerifier(new InputVerifier(){

          @Override
          public boolean verify(JComponent input) {
            if(cbField.getSelectedIndex() != 0 && !tfValue.getVal().equals("")){
              // letters are read as a spreadsheet column reference
              if(getInteger(tfValue.getVal()) == -1){
                // Appending row 1 makes a cell reference whose first column is zero-based: "A1"
                // gives 0, "AB1" gives 27.
                value = CellRangeAddress.valueOf(tfValue.getVal()+1).getFirstColumn();
              }else{
                // A number is the column's ordinal, e.g. "2" gives the zero-based column 1.
                value = getInteger(tfValue.getVal()) - 1;
              }
            }else{
              // An erased entry (or an unused criterion) leaves no column.
              value = -1;
            }
            return true;
          }
          
        });
      }
    } catch (Exception e) {
      PzMysqlExceptionHandler.handle(e);
    }
  }
  
  /**
   * Returns false only when a criterion is chosen but no column was parsed; an entry of "0" also
   * yields -1, so it counts as missing.
   */
  public boolean isValidComponent(){
    if(cbField.getSelectedIndex() != 0){
      if(value != -1){
        return true;
      } else {
        return false;
      }
    } else { // ne unosi komponentu
       return true;
    }
  }
  
  /**
   * Index 0 means the criterion is not used.
   */
  public int getChoice(){
    return cbField.getSelectedIndex();
  }
  
  public int getFieldValue(){
    return value;
  }
  
  public String getSelectedValue(){
    return cbField.getSelectedItem().toString();
  }
  
  public void clear(){
    cbField.removeAllItems();
  }
  
  /**
   * Returns -1 for any text that is not an integer, which the verifier then reads as column
   * letters.
   */
  public int getInteger(String input){
    int broj;
    try {
      broj = Integer.parseInt(input);
    } catch (Exception e) {
      broj = -1;
    }
    return broj;
  }

}
