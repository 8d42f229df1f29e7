/*
 * Shows an exception to the user. The cause chain is searched for an informational exception,
 * whose message is shown unchanged; otherwise an error text is built and the stack trace is
 * printed. The dialog runs at once on the event dispatch thread and is queued with invokeLater
 * from any other thread, so worker threads can call handle directly.
 */
package rs.evvinor.swing.exceptionhandlers;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.concurrent.ExecutionException;

import javax.persistence.RollbackException;
import javax.swing.SwingUtilities;

import rs.evvinor.core.transformation.TransformationException;
import rs.evvinor.db.PzDokumentException;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Prikaz greške korisniku: obaveštenja ({@link PzInfoException}, {@link PzDokumentException},
 * {@link TransformationException}) kao informacija sa tekstom kakav jeste, ostalo kao greška.
 */
public final class PzMysqlExceptionHandler {

	private PzMysqlExceptionHandler() {
	}

	public static void handle(Exception e) {
		handle(null, e);
	}

	public static void handle(final Component parent, Exception e) {
		if (e == null)
			return;
		Throwable obavestenje = nadjiObavestenje(e);
		final boolean info = obavestenje != null;
		final String poruka = info ? obavestenje.getMessage() : opis(e);
		if (!info)
			e.printStackTrace();
		Runnable prikaz = new Runnable() {
			public void run() {
				if (info)
					PzSwingUtility.showInformationMessage(parent, poruka);
				else
					PzSwingUtility.showErrorMessage(parent, poruka);
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			prikaz.run();
		else
			SwingUtilities.invokeLater(prikaz);
	}

	private static Throwable nadjiObavestenje(Throwable t) {
		// Follows at most 20 links of the cause chain, which also ends the loop on a cyclic cause
		// chain.
		for (int i = 0; t != null && i < 20; i++, t = t.getCause()) {
			if (t instanceof PzInfoException || t instanceof PzDokumentException
					|| t instanceof TransformationException)
				return t;
		}
		return null;
	}

	private static Throwable odmotaj(Throwable t) {
		// Peels off wrapper exceptions while they have a cause, so the message comes from the
		// underlying failure.
		while ((t instanceof ExecutionException || t instanceof InvocationTargetException
				|| t instanceof RollbackException) && t.getCause() != null)
			t = t.getCause();
		return t;
	}

	private static String opis(Throwable e) {
		Throwable t = odmotaj(e);
		Throwable sql = null;
		// Keeps the last SQLException found, the deepest one in the chain.
		for (Throwable c = t; c != null; c = c.getCause())
			if (c instanceof SQLException)
				sql = c;
		if (sql != null)
			return "Greška u radu sa bazom podataka:\n" + sql.getMessage();
		String m = t.getMessage();
		// A blank message falls back to the exception's simple class name, e.g.
		// NullPointerException.
		if (m == null || m.trim().isEmpty())
			m = t.getClass().getSimpleName();
		return "Došlo je do greške:\n" + m;
	}
}
