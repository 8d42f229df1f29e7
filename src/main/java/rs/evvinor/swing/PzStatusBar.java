/*
 * Panel that lays out its children left to right with 10-pixel gaps, inside an etched border.
 */
package rs.evvinor.swing;

import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Statusna linija na dnu prozora; drži natpise.
 */
public class PzStatusBar extends JPanel {
	private static final long serialVersionUID = 1L;

	public PzStatusBar() {
		super(new FlowLayout(FlowLayout.LEFT, 10, 2));
		setBorder(BorderFactory.createEtchedBorder());
	}
}
