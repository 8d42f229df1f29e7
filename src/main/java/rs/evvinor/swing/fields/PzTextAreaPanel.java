/*
 * Wraps a word-wrapping JTextArea in a scroll pane inside a panel. The area's ActionMap holds a
 * focus-transfer action that setTransferFocusOnEnter binds to or unbinds from Enter, and focus
 * requests on the panel are passed on to the area.
 */
package rs.evvinor.swing.fields;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Višeredni tekst u panelu sa klizačem.
 */
public class PzTextAreaPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JTextArea area = new JTextArea();

	public PzTextAreaPanel() {
		super(new BorderLayout());
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		add(new JScrollPane(area), BorderLayout.CENTER);
		// Registered once here under the key that setTransferFocusOnEnter puts in the InputMap;
		// the two strings must match.
		area.getActionMap().put("pzPrenesiFokus", new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				area.transferFocus();
			}
		});
	}

	public String getVal() {
		return area.getText();
	}

	public JTextArea getArea() {
		return area;
	}

	/** Enter prelazi na sledeće polje umesto novog reda. */
	public void setTransferFocusOnEnter(boolean transfer) {
		// Removing the entry from the area's own InputMap lets the look-and-feel binding, which
		// inserts a line break, apply again.
		KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
		if (transfer)
			area.getInputMap().put(enter, "pzPrenesiFokus");
		else
			area.getInputMap().remove(enter);
	}

	@Override
	public boolean requestFocusInWindow() {
		return area.requestFocusInWindow();
	}

	@Override
	public void requestFocus() {
		area.requestFocus();
	}
}
