/*
 * Draws a 16×16 validity mark: a green check for STATE_VALID, a red cross for any other state
 * except STATE_NONE, and nothing for STATE_NONE or while disabled. setState stores the value and
 * repaints, so paintComponent always shows the latest state.
 */
package rs.evvinor.swing.fields;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Znak ispravnosti polja (16×16): zelena kvačica ili crveni krstić.
 */
public class PzFieldIndikator extends JComponent {
	private static final long serialVersionUID = 1L;
	public static final int STATE_NONE = 0;
	public static final int STATE_VALID = 1;
	public static final int STATE_INVALID = 2;

	private int state = STATE_NONE;

	public PzFieldIndikator() {
		Dimension d = new Dimension(16, 16);
		setPreferredSize(d);
		setMinimumSize(d);
		setSize(d);
	}

	/**
	 * The value is not checked against the three constants; 5, for example, paints the cross.
	 */
	public void setState(int state) {
		this.state = state;
		repaint();
	}

	public int getState() {
		return state;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (state == STATE_NONE || !isEnabled())
			return;
		// Works on a copy of the Graphics so the stroke and antialiasing stay out of the caller's
		// painting; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(2.5f));
		if (state == STATE_VALID) {
			g2.setColor(new Color(0, 150, 0));
			g2.drawPolyline(new int[] { 3, 7, 13 }, new int[] { 8, 12, 3 }, 3);
		} else {
			g2.setColor(new Color(200, 0, 0));
			g2.drawLine(4, 4, 12, 12);
			g2.drawLine(12, 4, 4, 12);
		}
		g2.dispose();
	}
}
