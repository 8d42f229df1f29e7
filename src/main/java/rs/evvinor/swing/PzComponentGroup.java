package rs.evvinor.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Skup komponenti koje se zajedno uključuju, isključuju, prikazuju i skrivaju; uključivanje i
 * isključivanje važi i za sve komponente unutar kontejnera.
 */
public class PzComponentGroup {
	private final List<Component> components = new ArrayList<Component>();

	public void add(Component c) {
		if (c != null && !components.contains(c))
			components.add(c);
	}

	public void add(Component[] cs) {
		for (Component c : cs)
			add(c);
	}

	public List<Component> getComponents() {
		return components;
	}

	public void enableAll() {
		for (Component c : components)
			setEnabled(c, true);
	}

	public void disableAll() {
		for (Component c : components)
			setEnabled(c, false);
	}

	/** Uključuje samo {@code c}, ostale isključuje i prebacuje fokus na {@code c}. */
	public void enable(Component c) {
		disableAll();
		setEnabled(c, true);
		c.requestFocusInWindow();
	}

	/** Uključuje samo navedene komponente, ostale isključuje; fokus ide na prvu. */
	public void enable(Vector<Component> cs) {
		disableAll();
		for (Component c : cs)
			setEnabled(c, true);
		if (!cs.isEmpty())
			cs.get(0).requestFocusInWindow();
	}

	public void showAll() {
		for (Component c : components)
			c.setVisible(true);
	}

	public void hideAll() {
		for (Component c : components)
			c.setVisible(false);
	}

	private static void setEnabled(Component c, boolean enabled) {
		c.setEnabled(enabled);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				setEnabled(child, enabled);
	}
}
