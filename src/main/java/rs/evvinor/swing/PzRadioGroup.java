/*
 * Radio-button panel whose buttons match a list of values one to one by index, so a value and its
 * button always share a position. setValues rebuilds both lists and a fresh ButtonGroup, then
 * reports the initial selection. After that, each button's item listener forwards its own state
 * changes through fire to the registered listeners.
 */
package rs.evvinor.swing;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;

/**
 * Grupa radio dugmadi nad vrednostima; uvek je izabrana tačno jedna (prva posle postavljanja
 * vrednosti). Slušaoci dobijaju poništenje i izbor, i kod promene iz programa.
 */
public class PzRadioGroup<T> extends JPanel {
	private static final long serialVersionUID = 1L;

	private final List<T> values = new ArrayList<T>();
	private final List<JRadioButton> buttons = new ArrayList<JRadioButton>();
	private final List<PzRadioGroupListener> listeners = new ArrayList<PzRadioGroupListener>();
	private ButtonGroup group = new ButtonGroup();
	private int axis = BoxLayout.X_AXIS;

	public PzRadioGroup() {
		setLayout(new BoxLayout(this, axis));
	}

	public PzRadioGroup(T[] values) {
		this();
		setValues(values);
	}

	public static <T> PzRadioGroup<T> create(T[] values) {
		return new PzRadioGroup<T>(values);
	}

	public void setValues(T[] newValues) {
		for (JRadioButton b : buttons)
			remove(b);
		buttons.clear();
		values.clear();
		group = new ButtonGroup();
		if (newValues != null) {
			for (final T v : newValues) {
				// The label is String.valueOf of the value, so a null value shows as "null".
				final JRadioButton b = new JRadioButton(String.valueOf(v));
				b.setOpaque(false);
				values.add(v);
				buttons.add(b);
				group.add(b);
				add(b);
			}
		}
		// Selected before the item listeners are attached, so this choice does not pass through
		// them; the explicit fire at the end reports it once instead.
		if (!buttons.isEmpty())
			buttons.get(0).setSelected(true);
		for (int i = 0; i < buttons.size(); i++) {
			final T v = values.get(i);
			buttons.get(i).addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					fire(e.getStateChange(), v);
				}
			});
		}
		revalidate();
		repaint();
		// Empty or null input leaves no buttons and fires nothing, and getSelectedValue then
		// returns null.
		if (!buttons.isEmpty())
			fire(ItemEvent.SELECTED, values.get(0));
	}

	public List<T> getValues() {
		return new ArrayList<T>(values);
	}

	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++)
			if (buttons.get(i).isSelected())
				return i;
		return -1;
	}

	public void setSelectedIndex(int index) {
		if (index >= 0 && index < buttons.size())
			buttons.get(index).setSelected(true);
	}

	public T getSelectedValue() {
		int i = getSelectedIndex();
		return i < 0 ? null : values.get(i);
	}

	public void setSelectedValue(T value) {
		// Matched with equals; among duplicate values the first match wins, and an unknown value
		// leaves the selection unchanged.
		int i = values.indexOf(value);
		if (i >= 0)
			setSelectedIndex(i);
	}

	public void setLayoutAxis(int axis) {
		this.axis = axis;
		setLayout(new BoxLayout(this, axis));
		revalidate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (JRadioButton b : buttons)
			b.setEnabled(enabled);
	}

	public void addRadioGroupListener(PzRadioGroupListener l) {
		listeners.add(l);
	}

	private void fire(int stateChange, T value) {
		PzRadioGroupEvent evt = new PzRadioGroupEvent(this, stateChange, value);
		// Iterates a copy so a listener may add listeners during notification without a
		// ConcurrentModificationException.
		for (PzRadioGroupListener l : new ArrayList<PzRadioGroupListener>(listeners))
			l.selectionChanged(evt);
	}
}
