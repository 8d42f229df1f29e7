package rs.evvinor.sifarnici.util;

import rs.evvinor.swing.PzDialog;

/**
 * Upit u podatke; modul ga koristi samo kao primerak za GUI builder, pa postoji samo konstruktor
 * koji ne gradi ništa.
 */
public class UpitUPodatke extends PzDialog {

	public UpitUPodatke(Boolean initGUI) {
		super();
	}
}
