/*
 * Callback told about each newly added criteria component.
 */
package rs.evvinor.nabavka.dataimport.component;

public interface CriteriaListener {
  public void newCriteriaComponentAdded(CriteriaComponent cc);
}
