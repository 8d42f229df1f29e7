/*
 * Check box used as an input field. The state indicator is optional, and setFKField is empty
 * because a yes/no value has no lookup link.
 */
package rs.evvinor.swing.fields;

import javax.swing.JCheckBox;

import rs.evvinor.db.PzEntity;
import rs.evvinor.swing.PzDialog;

/**
 * Polje da/ne.
 */
public class PzBooleanField extends JCheckBox implements PzField {
	private static final long serialVersionUID = 1L;

	private PzFieldIndikator indikator;

	public PzBooleanField() {
		setOpaque(false);
	}

	public Boolean getVal() {
		return isSelected();
	}

	/**
	 * Checked for Boolean.TRUE, the text "true" in any letter case, or a non-zero number; so 1
	 * checks the box, while "yes", 0 and null uncheck it.
	 */
	public void setVal(Object value) {
		setSelected(Boolean.TRUE.equals(value) || "true".equalsIgnoreCase(String.valueOf(value))
				|| (value instanceof Number && ((Number) value).intValue() != 0));
	}

	public void setState(int state) {
		if (indikator != null)
			indikator.setState(state);
	}

	public void setStateIndikator(PzFieldIndikator indikator) {
		this.indikator = indikator;
	}

	public void setFKField(Class<? extends PzEntity> entity, Class<? extends PzDialog> browser, boolean required, Object param) {
	}
}
