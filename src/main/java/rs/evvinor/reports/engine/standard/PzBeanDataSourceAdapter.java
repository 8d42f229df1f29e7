package rs.evvinor.reports.engine.standard;

import net.sf.jasperreports.engine.JRException;

/**
 * Adapter cistih putanja svojstava: polje je putanja svojstva tekuceg reda, a kad je red nema,
 * <code>ImeKlase.svojstvo</code> statickog objekta.
 */
public class PzBeanDataSourceAdapter extends PzDefaultDataSourceAdapter {

	@Override
	public Object getDynamicValue(String fieldName, Object obj) throws JRException {
		return svojstvo(obj, fieldName);
	}
}
