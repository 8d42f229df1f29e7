/*
 * Base dialog that sets up Escape to dispose, DISPOSE_ON_CLOSE, a first focused component and
 * window sizes remembered in user Preferences. A top-level dialog gets its own DialogSession. A
 * dialog built from another PzDialog shares the owner's session, and keys missing from it fall
 * back to the application session. Lookups pass through a static slot: showLookup stores the
 * field, showDialog builds the child by reflection, and the PzDialog(PzDialog) constructor moves
 * the field into lookupField. showDialog shows the child modally, so it blocks until the child
 * closes.
 */
package rs.evvinor.swing;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzSession;
import rs.evvinor.db.PzEntity;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;
import rs.evvinor.swing.fields.PzField;
import rs.evvinor.swing.fields.PzFieldImpl;
import rs.evvinor.swing.util.PzSwingUtility;

/**
 * Osnova svih dijaloga. Dijalog najvišeg nivoa ima svoje skladište parametara; dijalog otvoren iz
 * drugog ({@code PzDialog(PzDialog)}) deli skladište sa njim; ključ kojeg nema čita se iz sesije
 * aplikacije. Escape zatvara dijalog, zatvaranje prozora ga uklanja.
 */
public abstract class PzDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;
	private static final String ESCAPE_AKCIJA = "pzEscape";
	/**
	 * Field waiting to be claimed by the next PzDialog(PzDialog) constructor. Only showLookup sets
	 * it, and only for the span of one showDialog call.
	 */
	private static PzField pendingLookup;

	private PzSession session;
	private PzField lookupField;
	private String id;
	private boolean restorable = true;
	private Component firstInFocus;

	public PzDialog() {
		super();
		session = new DialogSession();
		init();
	}

	public PzDialog(JFrame owner) {
		super(owner);
		session = new DialogSession();
		init();
	}

	public PzDialog(PzDialog owner) {
		super(owner);
		// A null owner gets a fresh session instead of failing.
		session = owner != null ? owner.getSession() : new DialogSession();
		lookupField = pendingLookup;
		// Taken and cleared at once, so only the first dialog built after showLookup becomes the
		// lookup.
		pendingLookup = null;
		init();
	}

	private void init() {
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Only closing through the window frame saves the size. dispose, called by Escape
				// and the buttons, does not fire windowClosing.
				thisWindowClosing(e);
			}

			@Override
			public void windowOpened(WindowEvent e) {
				fokusirajPrvu();
			}
		});
		// Bound at window level, so Escape closes the dialog whichever component has focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke("ESCAPE"), ESCAPE_AKCIJA);
		getRootPane().getActionMap().put(ESCAPE_AKCIJA, new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
	}

	public PzSession getSession() {
		return session;
	}

	/** Gradi dijalog klase {@code c} konstruktorom (PzDialog) i prikazuje ga modalno ako treba. */
	public void showDialog(Class<? extends PzDialog> c) {
		PzDialog child = null;
		try {
			// The class needs a public constructor taking PzDialog. This dialog is passed as
			// owner, so the child shares this session.
			child = c.getConstructor(PzDialog.class).newInstance(this);
			// A child can decline to open through shouldBeShown; it is then disposed without being
			// shown.
			if (!child.shouldBeShown()) {
				child.dispose();
				return;
			}
		} catch (Throwable t) {
			if (child != null)
				child.dispose();
			// Constructor failures arrive wrapped in InvocationTargetException, so the cause is
			// unwrapped. Errors other than AssertionError also print a stack trace, and
			// non-Exception causes are wrapped before handling.
			Throwable cause = t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t;
			if (cause instanceof Error && !(cause instanceof AssertionError))
				cause.printStackTrace();
			PzMysqlExceptionHandler.handle(this, cause instanceof Exception ? (Exception) cause : new Exception(cause));
			return;
		} finally {
			// Cleared on every path, so a lookup field never outlives the construction of one
			// child.
			pendingLookup = null;
		}
		// setVisible on the modal child blocks until it is disposed, so callers can read results
		// right after showDialog returns.
		child.setModal(true);
		child.restoreSize();
		child.setLocationRelativeTo(this);
		child.setVisible(true);
	}

	/** Ekrani registrovani pod ključem; ovaj program ih nema, pa korisnik dobija obaveštenje. */
	public void showDialog(String key, boolean izmena, Object data1, Object data2) {
		PzSwingUtility.showInformationMessage(this, "Ekran \"" + key + "\" nije dostupan u ovom programu.");
	}

	/** Otvara pretraživač {@code browser} za polje {@code field}; izbor se vraća polju. */
	public static void showLookup(PzDialog owner, Class<? extends PzDialog> browser, PzField field) {
		// Published before showDialog so the child's constructor can claim it.
		pendingLookup = field;
		try {
			owner.showDialog(browser);
		} finally {
			pendingLookup = null;
		}
	}

	/** Polje koje je otvorilo ovaj dijalog kao pretraživač, ili null. */
	public PzField getLookupField() {
		return lookupField;
	}

	/** Predaje izabrani entitet polju koje je otvorilo pretraživač i zatvara ga. */
	public void lookupSelected(PzEntity e) {
		// Only PzFieldImpl fields receive the entity; with any other field, or none, the dialog
		// still closes.
		if (lookupField instanceof PzFieldImpl)
			((PzFieldImpl) lookupField).entitySelected(e);
		dispose();
	}

	public boolean shouldBeShown() {
		return true;
	}

	public void actionPerformed(ActionEvent e) {
	}

	public void setEntity(PzEntity e, Component field) {
	}

	public void refreshData() {
	}

	public void focusTable() {
	}

	protected void setHeaderOnInsert() {
	}

	protected void setHeaderOnUpdate() {
	}

	protected void thisWindowClosing(WindowEvent evt) {
		sacuvajVelicinu();
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		// Defaults to the class name, which also keys the stored size.
		return id != null ? id : getClass().getName();
	}

	public void setRestorable(boolean restorable) {
		this.restorable = restorable;
	}

	/** Vraća zapamćenu veličinu i položaj; bez zapamćenih, dijalog bez veličine se pakuje. */
	public void restoreSize() {
		// The stored value reads x,y,width,height, so "100,50,700,500" places the dialog at
		// (100,50) sized 700 by 500.
		String s = restorable ? prefs().get(kljuc(), null) : null;
		if (s != null) {
			String[] d = s.split(",");
			try {
				setBounds(new Rectangle(Integer.parseInt(d[0]), Integer.parseInt(d[1]), Integer.parseInt(d[2]),
						Integer.parseInt(d[3])));
				return;
			} catch (RuntimeException e) {
				prefs().remove(kljuc());
			}
		}
		// Packs only when no size was set, so a constructor's setSize(700, 500) is kept.
		if (getWidth() <= 0 || getHeight() <= 0)
			pack();
	}

	public void setFirstComponentInFocus(final Component c) {
		firstInFocus = c;
		// If the dialog is already visible, focus moves now; otherwise windowOpened moves it.
		if (isShowing())
			fokusirajPrvu();
	}

	private void fokusirajPrvu() {
		final Component c = firstInFocus;
		// Deferred with invokeLater so the request runs after the current event, once the window
		// is realised.
		if (c != null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					c.requestFocusInWindow();
				}
			});
	}

	private void sacuvajVelicinu() {
		// Skipped when the dialog is not restorable or not showing.
		if (!restorable || !isShowing())
			return;
		Rectangle r = getBounds();
		prefs().put(kljuc(), r.x + "," + r.y + "," + r.width + "," + r.height);
	}

	private String kljuc() {
		String k = getId();
		// Preferences keys are limited to MAX_KEY_LENGTH (80) characters, so a longer id keeps
		// only its last 80.
		return k.length() > Preferences.MAX_KEY_LENGTH ? k.substring(k.length() - Preferences.MAX_KEY_LENGTH) : k;
	}

	private static Preferences prefs() {
		// Sizes live in a "velicine" child of this package's user preferences node.
		return Preferences.userNodeForPackage(PzDialog.class).node("velicine");
	}

	/** Parametri jednog prozora; ključ kojeg nema čita se iz sesije aplikacije. */
	private static class DialogSession implements PzSession {
		private final HashMap<String, Object> parameters = new HashMap<String, Object>();

		public void putParameter(String key, Object value) {
			parameters.put(key, value);
		}

		/**
		 * containsKey is used rather than a null check, so a key set to null here hides the
		 * application value. DodavanjeExtended depends on this for INSERTED_ARTIKAL.
		 */
		public Object getParameter(String key) {
			if (parameters.containsKey(key))
				return parameters.get(key);
			PzSession app = aplikacija();
			return app != null ? app.getParameter(key) : null;
		}

		public Pzuser getLoggedUser() {
			PzSession app = aplikacija();
			return app != null ? app.getLoggedUser() : null;
		}

		private static PzSession aplikacija() {
			// With no running application, missing keys and the logged user read as null.
			PzApplication a = PzApplication.getApplication();
			return a != null ? a.getSession() : null;
		}
	}
}
