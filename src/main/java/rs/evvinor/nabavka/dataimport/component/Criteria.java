/*
 * Describes one filter criterion (a field name, its display text, a value type, optional choices
 * and optional lookup classes) and builds the matching input field for it. getPzField turns the
 * type code from the nested Type constants into a field, and sets it up as a foreign-key lookup
 * when both classes are present. setId fills the "<id>" placeholder in the name and in the choice
 * values. clone copies the choices into new PzChoice objects, so setId applied to a clone leaves
 * the original's choices untouched.
 */
package rs.evvinor.nabavka.dataimport.component;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzChoice;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.fields.PzBooleanField;
import rs.evvinor.swing.fields.PzDateField;
import rs.evvinor.swing.fields.PzDoubleField;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzIntegerField;
import rs.evvinor.swing.fields.PzTextField;

public class Criteria {
  
  private String fieldName;
  private String fieldText;
  /**
   * Holds one of the Criteria.Type codes; any other code matches no case in getPzField.
   */
  private int type;
  private PzChoice[] choices;
  private Class<PzDialog> dialogClass;
  /**
   * Lookup is enabled only when both entityClass and dialogClass are non-null; the first two
   * constructors leave both null.
   */
  private Class<PzEntity> entityClass;
  
  
  public Criteria(String name, String text, int aType){
    fieldName = name;
    fieldText = text;
    type = aType;
    
    dialogClass = null;
    entityClass = null;
  }
  
  public Criteria(String name, String text, int aType, PzChoice[] chs){
    fieldName = name;
    fieldText = text;
    type = aType;
    choices = chs;
    
    dialogClass = null;
    entityClass = null;
  }
  
  public Criteria(String name, String text, int aType, Class<PzEntity> entClass, Class<PzDialog> dlgClass, PzChoice[] chs){
    fieldName = name;
    fieldText = text;
    type = aType;
    entityClass = entClass;
    dialogClass = dlgClass;
    choices = chs;
  }
  
  public PzField getPzField(){
    PzField fld = null;
    switch(type){
    case Type.DOUBLE:
      fld = new PzDoubleField();
      break;
    case Type.STRING:
      fld = new PzTextField();
      break;
    case Type.DATE:
      fld = new PzDateField();
      break;
    case Type.INTEGER:
      fld = new PzIntegerField();
      break;
    case Type.BOOLEAN:
      fld = new PzBooleanField();
      break;
    }
    // The field needs both classes to act as a lookup; with either one null it stays a plain
    // input.
    if(dialogClass != null && entityClass != null){
      fld.setFKField(entityClass, dialogClass, true, null);
    }
    return fld;
  }

  public String getFieldName() {
    return fieldName;
  }

  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  public void setFieldText(String fieldText) {
    this.fieldText = fieldText;
  }

  public String getFieldText() {
    return fieldText;
  }

  public static class Type {
    public static final int DOUBLE = 0;
    public static final int STRING = 1;
    public static final int DATE = 2;
    public static final int INTEGER = 3;
    public static final int BOOLEAN = 4;
  }
  
  public String toString(){
    return fieldText;
  }
  
  /**
   * Replaces every "<id>" in place, e.g. name "p.<id>.x" with id "7" becomes "p.7.x". A second
   * call finds no marker left. Choice values are converted with toString, so they are stored back
   * as strings.
   */
  public void setId(String id){
    fieldName = fieldName.replace("<id>", id);
    if(choices!=null){
      for (PzChoice ch:choices ){
        String val = ch.getValue().toString().replace("<id>", id);
        ch.setValue(val);
      }
    }
  }
  
  public Criteria clone() {
    PzChoice[] choicesClone = null;
    if(choices!=null){
      choicesClone = new PzChoice[choices.length];
      for(int i=0;i<choices.length;i++){
        // Each choice value must be a String here, or the cast throws ClassCastException; values
        // written by setId are always strings.
        choicesClone[i] = new PzChoice(choices[i].getText(), (String) choices[i].getValue());
      }
    }
    return new Criteria(this.getFieldName(),this.getFieldText(),type,entityClass,dialogClass,choicesClone);
  }
}
