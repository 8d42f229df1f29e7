package com.swtdesigner;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Stand-in for outside code that no registry serves: a small own version of the WindowBuilder
 * FocusTraversalOnArray, written from the calls of the procurement module. Walks the given array in
 * order (cyclic) and skips null, hidden, disabled and non-focusable entries and labels; a panel
 * entry stands for its selected button or else its first focusable child.
 */
public class FocusTraversalOnArray extends FocusTraversalPolicy {

	private final Component[] order;

	public FocusTraversalOnArray(Component[] order) {
		this.order = order;
	}

	/** The component that takes focus for this entry, or null when the entry is skipped. */
	private static Component target(Component c) {
		if (c == null || !c.isVisible() || !c.isEnabled() || c instanceof JLabel)
			return null;
		if (c instanceof JPanel) {
			Component first = null;
			for (Component child : ((Container) c).getComponents()) {
				Component t = target(child);
				if (t instanceof AbstractButton && ((AbstractButton) t).isSelected())
					return t;
				if (first == null)
					first = t;
			}
			return first;
		}
		return c.isFocusable() ? c : null;
	}

	private int indexOf(Component c) {
		for (int i = 0; i < order.length; i++)
			for (Component p = c; p != null; p = p.getParent())
				if (order[i] != null && order[i] == p)
					return i;
		return -1;
	}

	private Component walk(int from, int step) {
		int n = order.length;
		for (int k = 1; k <= n; k++) {
			Component t = target(order[((from + step * k) % n + n) % n]);
			if (t != null)
				return t;
		}
		return null;
	}

	@Override
	public Component getComponentAfter(Container root, Component c) {
		int i = indexOf(c);
		return walk(i < 0 ? -1 : i, 1);
	}

	@Override
	public Component getComponentBefore(Container root, Component c) {
		int i = indexOf(c);
		return walk(i < 0 ? order.length : i, -1);
	}

	@Override
	public Component getFirstComponent(Container root) {
		return walk(-1, 1);
	}

	@Override
	public Component getLastComponent(Container root) {
		return walk(order.length, -1);
	}

	@Override
	public Component getDefaultComponent(Container root) {
		return getFirstComponent(root);
	}
}
