package rs.evvinor.swing.fields;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzDialog;

/**
 * Polje za unos sa vrednošću, stanjem ispravnosti i vezom ka šifarniku.
 */
public interface PzField {
	Object getVal();

	void setVal(Object value);

	void setState(int state);

	void setStateIndikator(PzFieldIndikator indikator);

	/** Vrednost polja je šifra entiteta {@code entity}; {@code browser} je pretraživač za izbor. */
	void setFKField(Class<? extends PzEntity> entity, Class<? extends PzDialog> browser, boolean required, Object param);

	void setEnabled(boolean enabled);
}
