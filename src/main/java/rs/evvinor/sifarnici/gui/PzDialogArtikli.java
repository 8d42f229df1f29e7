package rs.evvinor.sifarnici.gui;

import rs.evvinor.swing.PzDialog;

/**
 * Šifarnik artikala; postoji samo konstruktor koji ne gradi ništa.
 */
public class PzDialogArtikli extends PzDialog {

	public PzDialogArtikli(Boolean initGUI) {
		super();
	}
}
