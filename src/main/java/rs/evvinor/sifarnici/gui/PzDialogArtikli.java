package rs.evvinor.sifarnici.gui;

import rs.evvinor.swing.PzDialog;

/**
 * Šifarnik artikala; modul ga koristi samo kao primerak za GUI builder, pa postoji samo konstruktor
 * koji ne gradi ništa.
 */
public class PzDialogArtikli extends PzDialog {

	public PzDialogArtikli(Boolean initGUI) {
		super();
	}
}
