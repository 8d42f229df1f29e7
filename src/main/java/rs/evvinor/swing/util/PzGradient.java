/*
 * Holds a top and a bottom color and builds a vertical GradientPaint from y = 0 down to the given
 * height; DEFAULT_GRADIENT is one shared, unchangeable pair.
 */
package rs.evvinor.swing.util;

import java.awt.Color;
import java.awt.GradientPaint;

/**
 * Dve boje prelaza kojim se boji pozadina panela, odozgo nadole.
 */
public class PzGradient {
	public static final PzGradient DEFAULT_GRADIENT = new PzGradient(new Color(250, 250, 252), new Color(205, 214, 228));

	private final Color gore;
	private final Color dole;

	public PzGradient(Color gore, Color dole) {
		this.gore = gore;
		this.dole = dole;
	}

	public GradientPaint getPaint(int visina) {
		// A height of 0 or less still puts the end point one pixel below the start.
		return new GradientPaint(0, 0, gore, 0, Math.max(visina, 1), dole);
	}
}
