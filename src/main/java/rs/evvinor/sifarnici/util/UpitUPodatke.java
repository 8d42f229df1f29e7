package rs.evvinor.sifarnici.util;

import rs.evvinor.swing.PzDialog;

/**
 * Upit u podatke; postoji samo konstruktor koji ne gradi ništa.
 */
public class UpitUPodatke extends PzDialog {

	public UpitUPodatke(Boolean initGUI) {
		super();
	}
}
