/*
 * Base for the importer option panels: each supplies an options map, a description, input checks
 * and a hook for when it is shown. All panels share one static map for passing values between each
 * other.
 */
package rs.evvinor.nabavka.dataimport;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import rs.evvinor.nabavka.dataimport.gui.PzDialogDataImport;
import rs.evvinor.swing.PzPanel;

public abstract class DataImporterOptionsPanel extends PzPanel{
	private static final long serialVersionUID = 6376953169110599746L;
	/**
	 * Static, so values persist across panels and across manager instances.
	 */
	private static Map<Object, Object> parameters = new HashMap<Object, Object>();
	
	public abstract Map<Object, Object> getOptions();
	public abstract String getDescription();
	public abstract void validateInputs() throws Exception;
	public abstract void panelExposed();

    /**
     * The root component must be a PzDialogDataImport, or the cast throws.
     */
    public PzDialogDataImport getParentDialog(){
    	return (PzDialogDataImport)SwingUtilities.getRoot(this);
    }
    
    protected Object getSessionParameter(String name){
    	return parameters.get(name);
    }
    
    protected void setSessionParameter(String name, Object value){
    	parameters.put(name, value);
    }
}
