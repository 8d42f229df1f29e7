/*
 * Check box that is not opaque, so its container's background shows through.
 */
package rs.evvinor.swing;

import javax.swing.JCheckBox;

/**
 * Polje za potvrdu.
 */
public class PzCheckbox extends JCheckBox {
	private static final long serialVersionUID = 1L;

	public PzCheckbox() {
		setOpaque(false);
	}
}
