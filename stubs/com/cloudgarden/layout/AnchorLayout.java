package com.cloudgarden.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Stand-in for outside code that no registry serves: a small own version of the Cloudgarden
 * AnchorLayout, written from the calls of the procurement module. Places every component by its
 * {@link AnchorConstraint}, measured from the parent's outer edges (as setBounds does); a component
 * added without a constraint keeps its preferred size at its current location.
 */
public class AnchorLayout implements LayoutManager2 {

	private final HashMap<Component, AnchorConstraint> constraints = new HashMap<>();

	@Override
	public void addLayoutComponent(Component comp, Object constraint) {
		if (constraint instanceof AnchorConstraint)
			constraints.put(comp, (AnchorConstraint) constraint);
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		constraints.remove(comp);
	}

	@Override
	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			int w = parent.getWidth(), h = parent.getHeight();
			for (Component c : parent.getComponents()) {
				Dimension p = c.getPreferredSize();
				AnchorConstraint a = constraints.get(c);
				if (a == null) {
					c.setBounds(c.getX(), c.getY(), p.width, p.height);
					continue;
				}
				int[] x = place(a.left, a.leftType, a.right, a.rightType, w, p.width, c.getX());
				int[] y = place(a.top, a.topType, a.bottom, a.bottomType, h, p.height, c.getY());
				c.setBounds(x[0], y[0], x[1], y[1]);
			}
		}
	}

	/** Start and length on one axis; lo is the left/top edge, hi the right/bottom edge. */
	private static int[] place(int lo, int loType, int hi, int hiType, int size, int pref, int current) {
		Integer start = loType == AnchorConstraint.ANCHOR_REL ? Integer.valueOf(size * lo / 1000)
				: loType == AnchorConstraint.ANCHOR_ABS ? Integer.valueOf(lo) : null;
		Integer end = hiType == AnchorConstraint.ANCHOR_REL ? Integer.valueOf(size * hi / 1000)
				: hiType == AnchorConstraint.ANCHOR_ABS ? Integer.valueOf(size - hi) : null;
		if (start != null && end != null)
			return new int[] { start, Math.max(0, end - start) };
		if (start != null)
			return new int[] { start, pref };
		if (end != null)
			return new int[] { end - pref, pref };
		return new int[] { current, pref };
	}

	/** Parent size needed on one axis so that a component gets its size there. */
	private static int needed(int lo, int loType, int hi, int hiType, int pref) {
		boolean loRel = loType == AnchorConstraint.ANCHOR_REL, hiRel = hiType == AnchorConstraint.ANCHOR_REL;
		int loAbs = loType == AnchorConstraint.ANCHOR_ABS ? lo : 0;
		int hiAbs = hiType == AnchorConstraint.ANCHOR_ABS ? hi : 0;
		if (loRel && hiRel)
			return hi > lo ? pref * 1000 / (hi - lo) : 0;
		if (hiRel)
			return hi > 0 ? (loAbs + pref) * 1000 / hi : 0;
		if (loRel)
			return lo < 1000 ? (pref + hiAbs) * 1000 / (1000 - lo) : 0;
		return loAbs + pref + hiAbs;
	}

	private Dimension size(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int w = 0, h = 0;
			for (Component c : parent.getComponents()) {
				Dimension p = preferred ? c.getPreferredSize() : c.getMinimumSize();
				AnchorConstraint a = constraints.get(c);
				if (a == null) {
					w = Math.max(w, c.getX() + p.width);
					h = Math.max(h, c.getY() + p.height);
				} else {
					w = Math.max(w, needed(a.left, a.leftType, a.right, a.rightType, p.width));
					h = Math.max(h, needed(a.top, a.topType, a.bottom, a.bottomType, p.height));
				}
			}
			return new Dimension(w, h);
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		return size(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return size(parent, false);
	}

	@Override
	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container target) {
	}
}
