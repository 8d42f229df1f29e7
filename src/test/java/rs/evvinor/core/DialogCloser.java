/*
 * Test helper that starts a daemon thread in the constructor; the thread checks every 100 ms, for
 * up to 20 s, for a showing modal JDialog other than except, gathers its text, then answers or
 * disposes it. text() hands the gathered text to the test, so a DialogCloser must be created
 * before the action that opens the dialog.
 */
package rs.evvinor.core;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Zatvara sledeći modalni JDialog (osim izuzetog) i pamti njegov tekst: poruke, labele i ćelije tabela.
 */
public final class DialogCloser {
	private final CompletableFuture<String> text = new CompletableFuture<String>();

	public DialogCloser(Window except) {
		// The default answer disposes the dialog on the event dispatch thread.
		this(except, w -> SwingUtilities.invokeLater(w::dispose));
	}

	/** Umesto zatvaranja odgovara na dijalog (van niti događaja), kao korisnik; text() se vraća kad odgovor završi. */
	public DialogCloser(Window except, Consumer<JDialog> answer) {
		Thread t = new Thread(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w != except && w.isShowing() && ((JDialog) w).isModal()) {
						StringBuilder sb = new StringBuilder();
						collect(w, sb);
						try {
							answer.accept((JDialog) w);
						} finally {
							// Completed in finally so that text() returns even when answer throws;
							// only the first dialog found is handled.
							text.complete(sb.toString());
						}
						return;
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					// Interruption ends the watch without completing the future, as does passing
					// the 20 s limit; text() then fails.
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public String text() throws Exception {
		// Waits at most 5 s from this call and throws TimeoutException if no dialog has been
		// handled by then.
		return text.get(5, TimeUnit.SECONDS);
	}

	private static void collect(Component c, StringBuilder sb) {
		// A JOptionPane is also a Container, so labels inside it add their text as well; table
		// cells are joined with spaces, one row per line.
		if (c instanceof JOptionPane) sb.append(((JOptionPane) c).getMessage()).append('\n');
		if (c instanceof JLabel) sb.append(((JLabel) c).getText()).append('\n');
		if (c instanceof JTable) {
			JTable t = (JTable) c;
			for (int r = 0; r < t.getRowCount(); r++) {
				for (int k = 0; k < t.getColumnCount(); k++) sb.append(t.getValueAt(r, k)).append(' ');
				sb.append('\n');
			}
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) collect(child, sb);
		}
	}
}
