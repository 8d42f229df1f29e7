/*
 * Panel that can paint its own gradient background, can turn Enter into focus traversal, and walks
 * its nested components to refresh or validate PzFieldImpl fields. The Enter binding is always
 * installed but acts only while transferFocusOnEnter is true. updateAllFieldsState and
 * validateForm recurse through child containers depth-first in component order, treating each
 * PzFieldImpl as a leaf.
 */
package rs.evvinor.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.util.PzGradient;

/**
 * Panel dijaloga: pozadina u prelazu boja, Enter kao Tab među poljima, provera svih polja
 * unutar panela.
 */
public class PzPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final String ENTER_AKCIJA = "pzPanelEnter";

	private boolean paintGradient;
	private PzGradient gradient;
	private boolean transferFocusOnEnter;

	public PzPanel() {
		getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), ENTER_AKCIJA);
		getActionMap().put(ENTER_AKCIJA, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				// While this returns false, Swing skips the binding, so Enter passes on to other
				// bindings, such as a dialog's default button.
				return transferFocusOnEnter;
			}

			public void actionPerformed(ActionEvent e) {
				Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (c == null)
					return;
				// Plain buttons are clicked so Enter activates them; check boxes and radio buttons
				// are excluded so that Enter moves past them instead of toggling them.
				if (c instanceof AbstractButton && !(c instanceof JCheckBox) && !(c instanceof JRadioButton))
					((AbstractButton) c).doClick();
				else
					c.transferFocus();
			}
		});
	}

	public void setPaintGradient(boolean paintGradient) {
		this.paintGradient = paintGradient;
		repaint();
	}

	public void setGradient(PzGradient gradient) {
		this.gradient = gradient;
		repaint();
	}

	public void setTransferFocusOnEnter(boolean transferFocusOnEnter) {
		this.transferFocusOnEnter = transferFocusOnEnter;
	}

	/** Ponovo proverava sva polja u panelu i osvežava njihove indikatore, bez poruka. */
	public void updateAllFieldsState() {
		updateState(this);
	}

	/** Proverava uključena polja za unos; prvo neispravno dobija fokus. */
	public boolean validateForm(boolean showMessages) {
		return proveri(this, showMessages);
	}

	public void showAnimated(String direction, Component focusAfter) {
		setVisible(true);
		revalidate();
		repaint();
		focus(focusAfter);
	}

	public void hideAnimated(Component focusAfter) {
		setVisible(false);
		if (getParent() != null)
			getParent().revalidate();
		focus(focusAfter);
	}

	private static void focus(final Component c) {
		if (c == null)
			return;
		// Deferred to a later event so the request runs after the visibility change and the
		// relayout have been processed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				c.requestFocusInWindow();
			}
		});
	}

	private void updateState(Container parent) {
		for (Component c : parent.getComponents()) {
			if (c instanceof PzFieldImpl)
				((PzFieldImpl) c).updateState();
			else if (c instanceof Container)
				updateState((Container) c);
		}
	}

	private boolean proveri(Container parent, boolean showMessages) {
		for (Component c : parent.getComponents()) {
			// Hidden components and everything inside them are skipped, so fields on a hidden
			// subpanel never block validation.
			if (!c.isVisible())
				continue;
			if (c instanceof PzFieldImpl) {
				PzFieldImpl f = (PzFieldImpl) c;
				// Disabled or read-only fields are not checked; the first failing field in
				// traversal order takes focus and stops the walk.
				if (f.isEnabled() && f.isEditable() && !f.validateField(showMessages)) {
					f.requestFocusInWindow();
					return false;
				}
			} else if (c instanceof Container && !proveri((Container) c, showMessages)) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (!paintGradient) {
			super.paintComponent(g);
			return;
		}
		// Works on a copy of the Graphics so the paint set here does not carry over to later
		// painting; the whole area is filled in place of the default background.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setPaint((gradient != null ? gradient : PzGradient.DEFAULT_GRADIENT).getPaint(getHeight()));
		g2.fillRect(0, 0, getWidth(), getHeight());
		g2.dispose();
	}
}
