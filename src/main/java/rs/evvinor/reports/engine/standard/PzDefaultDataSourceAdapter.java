package rs.evvinor.reports.engine.standard;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import net.sf.jasperreports.engine.JRException;

/**
 * Cita vrednosti polja izvestaja: polje <code>ImeKlase.svojstvo</code> je svojstvo prvog
 * statickog objekta te klase. Polja reda daju podklase (dijalog svojim metodama,
 * {@link PzBeanDataSourceAdapter} putanjama svojstava). Vraca null kad vrednost ne nadje.
 */
public class PzDefaultDataSourceAdapter {

	public Object getDynamicValue(String fieldName, Object obj) throws JRException {
		return null;
	}

	public Object getStaticValue(String fieldName, List<Object> staticContent) throws JRException {
		int tacka = fieldName.indexOf('.');
		if (tacka <= 0 || staticContent == null)
			return null;
		String klasa = fieldName.substring(0, tacka);
		for (Object o : staticContent) {
			if (o != null && o.getClass().getSimpleName().equalsIgnoreCase(klasa))
				return svojstvo(o, fieldName.substring(tacka + 1));
		}
		return null;
	}

	/** Vrednost putanje svojstva; null kad objekta ili svojstva nema. */
	public static Object svojstvo(Object obj, String putanja) throws JRException {
		if (obj == null)
			return null;
		try {
			return PropertyUtils.getProperty(obj, putanja);
		} catch (NoSuchMethodException | IllegalArgumentException e) {
			return null;
		} catch (Exception e) {
			throw new JRException("Greška pri čitanju polja " + putanja, e);
		}
	}
}
