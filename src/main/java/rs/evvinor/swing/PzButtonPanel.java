/*
 * Transparent panel of radio buttons that tells a single listener when a button becomes selected.
 */
package rs.evvinor.swing;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JRadioButton;

import rs.evvinor.swing.event.PzButtonPanelSelectionListener;

/**
 * Panel radio dugmadi koji javlja slušaocu dugme koje je korisnik izabrao.
 */
public class PzButtonPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private PzButtonPanelSelectionListener selectionListener;

	public PzButtonPanel() {
		setOpaque(false);
	}

	/**
	 * Each added button gets its own listener. It reports only clicks that leave the button
	 * selected, and reports nothing while no selection listener is set.
	 */
	public void add(final JRadioButton b, GridBagConstraints c) {
		super.add(b, c);
		b.setOpaque(false);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (b.isSelected() && selectionListener != null)
					selectionListener.buttonSelected(b);
			}
		});
	}

	public void setSelectionListener(PzButtonPanelSelectionListener l) {
		this.selectionListener = l;
	}
}
