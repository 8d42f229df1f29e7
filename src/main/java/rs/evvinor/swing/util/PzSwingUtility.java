/*
 * Static helpers for JOptionPane dialogs with fixed Serbian titles and button labels, and for
 * selecting by value in ButtonGroups and JComboBoxes. Group buttons are matched by their action
 * command; combo items are matched with equals on the item itself or, for PzChoice items, on
 * getValue().
 */
package rs.evvinor.swing.util;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import rs.evvinor.swing.PzChoice;

/**
 * Poruke korisniku i rad sa grupama dugmadi i izbornim listama.
 */
public final class PzSwingUtility {

	private PzSwingUtility() {
	}

	public static void showErrorMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Greška", JOptionPane.ERROR_MESSAGE);
	}

	public static void showInformationMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, "Obaveštenje", JOptionPane.INFORMATION_MESSAGE);
	}

	/** Pitanje sa dugmadima "Da" i "Ne"; vraća 0 za "Da". */
	public static int daNeDijalog(Component parent, String message, String title, Icon icon, boolean defaultYes) {
		Object[] opcije = { "Da", "Ne" };
		// Returns the index of the pressed option (1 for "Ne"), or JOptionPane.CLOSED_OPTION (-1)
		// if the dialog is closed without an answer; defaultYes only decides which button starts
		// selected.
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, icon, opcije, defaultYes ? opcije[0] : opcije[1]);
	}

	/** Komanda izabranog dugmeta grupe, null kada nijedno nije izabrano. */
	public static String getSelectedValue(ButtonGroup group) {
		// The first selected button wins; with none selected, the loop falls through to null.
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			AbstractButton b = e.nextElement();
			if (b.isSelected())
				return b.getActionCommand();
		}
		return null;
	}

	public static void setSelectedValue(String command, ButtonGroup group) {
		for (Enumeration<AbstractButton> e = group.getElements(); e.hasMoreElements();) {
			AbstractButton b = e.nextElement();
			// Buttons without an action command never match, and a command that matches nothing
			// leaves the current selection unchanged.
			if (b.getActionCommand() != null && b.getActionCommand().equals(command)) {
				b.setSelected(true);
				return;
			}
		}
	}

	/** Bira stavku (PzChoice sa tom vrednošću, ili jednaku stavku); bez poklapanja izbor ostaje. */
	@SuppressWarnings("rawtypes")
	public static void setSelectedValue(Object value, JComboBox combo) {
		// A null value changes nothing.
		if (value == null)
			return;
		for (int i = 0; i < combo.getItemCount(); i++) {
			Object item = combo.getItemAt(i);
			Object v = item instanceof PzChoice ? ((PzChoice) item).getValue() : item;
			// Comparison uses equals, so a Long 1 does not match an item value of Integer 1; the
			// first matching index is the one selected.
			if (value.equals(v)) {
				combo.setSelectedIndex(i);
				return;
			}
		}
	}
}
