/*
 * Static helper that shows a JFileChooser for opening or saving, optionally limited to a set of
 * file extensions, and returns the approved file.
 */
package rs.evvinor.swing.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Izbor fajla sa diska.
 */
public final class PzFileUtility {

	private PzFileUtility() {
	}

	/** Bira fajl sa jednom od ekstenzija; mode 0 = otvaranje, drugo = snimanje. Null kad se odustane. */
	public static File selectFile(String[] extensions, String title, Component parent, int mode) {
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle(title);
		if (extensions != null && extensions.length > 0) {
			String[] ext = new String[extensions.length];
			// A leading dot is dropped, so ".xls" and "xls" match the same files; an entry of just
			// "." becomes empty, which FileNameExtensionFilter rejects with an exception.
			for (int i = 0; i < extensions.length; i++)
				ext[i] = extensions[i].startsWith(".") ? extensions[i].substring(1) : extensions[i];
			// The filter description lists the extensions, e.g. "xls, csv".
			fc.setFileFilter(new FileNameExtensionFilter(String.join(", ", ext), ext));
		}
		int r = mode == 0 ? fc.showOpenDialog(parent) : fc.showSaveDialog(parent);
		return r == JFileChooser.APPROVE_OPTION ? fc.getSelectedFile() : null;
	}
}
