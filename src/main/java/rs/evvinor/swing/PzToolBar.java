/*
 * Non-floatable, transparent toolbar: it cannot be dragged out and shows its parent's background.
 */
package rs.evvinor.swing;

import javax.swing.JToolBar;

/**
 * Traka sa ikonama komandi.
 */
public class PzToolBar extends JToolBar {
	private static final long serialVersionUID = 1L;

	public PzToolBar() {
		setFloatable(false);
		setOpaque(false);
	}
}
