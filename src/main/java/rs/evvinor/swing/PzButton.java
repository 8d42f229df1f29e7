/*
 * Button whose keyboard shortcut works anywhere in its window. Each distinct shortcut gets one
 * PrecicaAkcija in the root pane's action and input maps, and every button with that shortcut
 * joins its list. The action clicks the button with the highest redosled among those that are
 * enabled, showing and sized. Buttons re-register when their parent changes or addNotify runs,
 * which moves them out of an old root pane's list.
 */
package rs.evvinor.swing;

import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Dugme sa prečicom na tastaturi. Prečica važi u celom prozoru; kad više dugmadi u prozoru ima
 * istu prečicu, taster pritiska poslednje registrovano dugme koje je uključeno, prikazano i
 * nenulte veličine.
 */
public class PzButton extends JButton {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared counter that gives each setShortcut call a larger redosled, so the button given its
	 * shortcut last wins a tie.
	 */
	private static long brojac;

	private KeyStroke shortcut;
	private long redosled;
	/**
	 * Root pane whose action list holds this button; null while unregistered.
	 */
	private JRootPane rootPane;

	public PzButton() {
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
					registruj();
			}
		});
	}

	/** Prečica kao "F2", "ctrl+w", "ALT+F2", "insert", "escape"; samo slovo ("m") znači Alt+slovo. */
	public void setShortcut(String s) {
		// Unregisters under the old shortcut first, because the action key is built from the
		// shortcut.
		odjavi();
		shortcut = parse(s);
		redosled = ++brojac;
		registruj();
	}

	@Override
	public void addNotify() {
		super.addNotify();
		registruj();
	}

	static KeyStroke parse(String s) {
		if (s == null || s.trim().isEmpty())
			return null;
		// "ctrl + w" splits into [ctrl, w] and becomes "ctrl W". "Control+Esc" becomes "ctrl
		// ESCAPE".
		String[] delovi = s.trim().split("\\s*\\+\\s*");
		StringBuilder mod = new StringBuilder();
		for (int i = 0; i < delovi.length - 1; i++) {
			String m = delovi[i].toLowerCase();
			if (m.equals("control"))
				m = "ctrl";
			mod.append(m).append(' ');
		}
		String taster = delovi[delovi.length - 1].toUpperCase();
		if (taster.equals("ESC"))
			taster = "ESCAPE";
		else if (taster.equals("DEL"))
			taster = "DELETE";
		else if (taster.equals("INS"))
			taster = "INSERT";
		// A lone letter or digit means Alt plus that key, so "m" gives "alt M". "F2" has two
		// characters and stays unmodified.
		if (delovi.length == 1 && taster.length() == 1 && Character.isLetterOrDigit(taster.charAt(0)))
			mod.append("alt ");
		KeyStroke ks = KeyStroke.getKeyStroke(mod + taster);
		// Unparseable text leaves the shortcut null, so the button is not registered at all.
		if (ks == null)
			System.err.println("PzButton: nepoznata prečica " + s);
		return ks;
	}

	private void registruj() {
		JRootPane rp = SwingUtilities.getRootPane(this);
		// Already in this root pane's list: returning here keeps repeated hierarchy events and
		// addNotify calls from adding duplicates.
		if (rp == rootPane && rp != null && shortcut != null && akcija(rp, false) != null
				&& akcija(rp, false).dugmad.contains(this))
			return;
		odjavi();
		if (rp == null || shortcut == null)
			return;
		akcija(rp, true).dugmad.add(this);
		rootPane = rp;
	}

	private void odjavi() {
		if (rootPane != null && shortcut != null) {
			PrecicaAkcija a = akcija(rootPane, false);
			if (a != null)
				a.dugmad.remove(this);
		}
		rootPane = null;
	}

	/**
	 * The key is "pzPrecica " plus the KeyStroke text, so buttons with equal shortcuts share one
	 * action. With napravi false it only looks up and returns null when nothing exists. An action
	 * whose list has emptied stays bound but reports itself disabled.
	 */
	private PrecicaAkcija akcija(JRootPane rp, boolean napravi) {
		String kljuc = "pzPrecica " + shortcut;
		Object a = rp.getActionMap().get(kljuc);
		if (a instanceof PrecicaAkcija || !napravi)
			return a instanceof PrecicaAkcija ? (PrecicaAkcija) a : null;
		PrecicaAkcija nova = new PrecicaAkcija();
		rp.getActionMap().put(kljuc, nova);
		rp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(shortcut, kljuc);
		return nova;
	}

	private static class PrecicaAkcija extends AbstractAction {
		private static final long serialVersionUID = 1L;
		final List<PzButton> dugmad = new ArrayList<PzButton>();

		/**
		 * Picks the latest-registered usable button: enabled, showing, and with positive width and
		 * height.
		 */
		PzButton kandidat() {
			PzButton izbor = null;
			for (PzButton b : dugmad)
				if (b.isEnabled() && b.isShowing() && b.getWidth() > 0 && b.getHeight() > 0
						&& (izbor == null || b.redosled > izbor.redosled))
					izbor = b;
			return izbor;
		}

		@Override
		public boolean isEnabled() {
			// Disabled when no button qualifies, so Swing does not consume the key.
			return kandidat() != null;
		}

		public void actionPerformed(ActionEvent e) {
			PzButton b = kandidat();
			// doClick(0) presses without the visible delay and fires the button's action
			// listeners.
			if (b != null)
				b.doClick(0);
		}
	}
}
