/*
 * Tests PzDialog through two subclasses. Unos records its lifecycle hook calls in the shared list
 * pozivi. Prozor is a parent dialog holding one text field; it records the action commands of its
 * buttons and sends synthetic key presses through Swing key bindings. One test checks the order in
 * which the insert dialog runs its hooks while it is built, which depends on the session's
 * "update" parameter, and that the dialog shares the parent's session. The other checks which
 * button a shortcut clicks and that Escape closes the dialog. Both run on the event dispatch
 * thread through invokeAndWait.
 */
package rs.evvinor.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class PzDialogTest {

	/**
	 * Static, so that a Unos built by showDialog from its class can also record into it; each
	 * check clears it first.
	 */
	static final List<String> pozivi = new ArrayList<String>();

	public static class Unos extends PzDialogInsert {
		private static final long serialVersionUID = 1L;

		public Unos(PzDialog owner) {
			super(owner);
		}

		protected void initGUI() {
			pozivi.add("initGUI");
		}

		protected void onInsert() {
			pozivi.add("onInsert");
		}

		protected void onUpdate() {
			pozivi.add("onUpdate");
		}

		protected void setHeaderOnInsert() {
			pozivi.add("setHeaderOnInsert");
		}

		protected void setHeaderOnUpdate() {
			pozivi.add("setHeaderOnUpdate");
		}

		/**
		 * Returns false, which keeps the dialog hidden during the test.
		 */
		@Override
		public boolean shouldBeShown() {
			return false;
		}
	}

	private static class Prozor extends PzDialog {
		private static final long serialVersionUID = 1L;
		final List<String> klikovi = new ArrayList<String>();
		final JTextField polje = new JTextField(10);

		Prozor() {
			super((JFrame) null);
			getContentPane().setLayout(new FlowLayout());
			getContentPane().add(polje);
		}

		/**
		 * The button's text and its action command are both komanda, and the dialog listens to it.
		 * The shortcut is set only after the button has been added to the content pane.
		 */
		PzButton dugme(String komanda, String precica) {
			PzButton b = new PzButton();
			b.setText(komanda);
			b.setActionCommand(komanda);
			b.addActionListener(this);
			getContentPane().add(b);
			b.setShortcut(precica);
			return b;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			klikovi.add(((PzButton) e.getSource()).getActionCommand());
		}

		/**
		 * processKeyBindings looks the key up in the field's own bindings, then in those of its
		 * ancestors, and then in the window-wide bindings, just as a real key press would.
		 */
		void pritisni(int kod, int modifikatori) {
			SwingUtilities.processKeyBindings(new KeyEvent(polje, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					modifikatori, kod, KeyEvent.CHAR_UNDEFINED));
		}
	}

	@Test
	void insertDialogReadsUpdateAndBuildsInOrder() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Prozor roditelj = new Prozor();
			// With "update" true, the constructor is expected to run setHeaderOnUpdate, then
			// initGUI, then onUpdate.
			roditelj.getSession().putParameter("update", true);
			pozivi.clear();
			Unos u = new Unos(roditelj);
			assertEquals(Arrays.asList("setHeaderOnUpdate", "initGUI", "onUpdate"), pozivi);
			assertSame(roditelj.getSession(), u.getSession());
			u.dispose();

			roditelj.getSession().putParameter("update", false);
			pozivi.clear();
			// showDialog builds the Unos from its class, and with "update" false the insert hooks
			// run instead.
			roditelj.showDialog(Unos.class);
			assertEquals(Arrays.asList("setHeaderOnInsert", "initGUI", "onInsert"), pozivi);
			roditelj.dispose();
		});
	}

	@Test
	void shortcutClicksLatestEnabledShowingButton() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Prozor p = new Prozor();
			// All three buttons get the same Ctrl+W shortcut, written in different letter case, so
			// case must not matter.
			PzButton prvo = p.dugme("prvo", "ctrl+w");
			PzButton drugo = p.dugme("drugo", "CTRL+W");
			PzButton nulto = p.dugme("nulto", "Ctrl+W");
			p.pack();
			p.setVisible(true);
			// Giving nulto a zero size makes it count as not showing, even though it was the last
			// button added.
			nulto.setSize(0, 0);
			try {
				p.pritisni(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
				drugo.setEnabled(false);
				p.pritisni(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
				drugo.setEnabled(true);
				drugo.setVisible(false);
				p.pritisni(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
				prvo.setEnabled(false);
				p.pritisni(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK);
				// Trace: first press → drugo; drugo disabled → prvo; drugo hidden → prvo; prvo
				// disabled → no click, because nulto still has zero size.
				assertEquals(Arrays.asList("drugo", "prvo", "prvo"), p.klikovi);

				// A bare letter shortcut is expected to fire on Alt plus that letter. validate
				// lays out the new button, so that it gets a non-zero size.
				p.dugme("slovo", "m");
				p.validate();
				p.pritisni(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK);
				assertEquals("slovo", p.klikovi.get(p.klikovi.size() - 1));

				// Escape with no modifiers should dispose the dialog.
				p.pritisni(KeyEvent.VK_ESCAPE, 0);
				assertFalse(p.isDisplayable());
			} finally {
				p.dispose();
			}
		});
	}
}
