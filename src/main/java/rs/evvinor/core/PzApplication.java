/*
 * Starts the application. create builds a new instance and makes it the static current application
 * before anything else. It then logs in the user named by the app.user setting and loads
 * extensions through ServiceLoader, letting each one add to the instance's registries. Next it
 * fills in defaults (the NZK service if no extension registered one, and the list-transformation
 * tree entry) and builds the main frame without showing it. main shows that frame on the event
 * thread, or reports the failure and exits with status 1.
 */
package rs.evvinor.core;

import java.awt.BorderLayout;
import java.util.Iterator;
import java.util.List;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;
import java.util.Vector;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.core.transformation.DokumentTransformerCollection;
import rs.evvinor.core.transformation.PzDialogTransformacijaListe;
import rs.evvinor.db.PzDokumentFinalizer;
import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.PzEntityManagerFactory;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.exceptions.PzInfoException;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Aplikacija: prijava korisnika, ekstenzije, registri i glavni prozor sa stablom.
 */
public class PzApplication {
	/**
	 * Name under which the NZK service is registered in, and later looked up from, the generic
	 * service registry.
	 */
	public static final String NZK_SERVICE = "NZK_SERVICE";

	/**
	 * Replaced at the start of each create call, before login and extension loading, so
	 * getApplication already returns the new instance while extensions initialise.
	 */
	private static PzApplication application;

	private final PzApplicationSession session = new PzApplicationSession();
	/**
	 * A Vector whose add ignores null and returns false, so callers can add an element that may be
	 * absent without checking; it stays synchronized like Vector's own add.
	 */
	private final List<TreeElement> treeElementRegistry = new Vector<TreeElement>() {
		private static final long serialVersionUID = 1L;

		@Override
		public synchronized boolean add(TreeElement e) {
			return e != null && super.add(e);
		}
	};
	private final List<PzDokumentFinalizer> dokumentFinalizerRegistry = new Vector<PzDokumentFinalizer>();
	private final PzGenericServiceRegistry genericServiceRegistry = new PzGenericServiceRegistry();
	private final List<DokumentTransformerCollection> dokumentTransformerRegistry = new Vector<DokumentTransformerCollection>();
	private Workbench workbench;

	public static PzApplication getApplication() {
		return application;
	}

	/**
	 * Sve osim prikaza glavnog prozora; korisnik iz podešavanja koji ne postoji daje PzInfoException.
	 */
	public static PzApplication create() throws Exception {
		// Calling create again disposes the previous main frame first, so at most one main window
		// from earlier runs stays open.
		if (application != null && application.workbench != null) application.workbench.getFrame().dispose();
		PzApplication app = new PzApplication();
		application = app;
		// Called before the settings are read; its return value is not used.
		PzEntityManagerFactory.getInstance();
		app.login(PzEntityManagerFactory.getSettings().getProperty("app.user"));
		for (PzExtension extension : load(PzExtension.class)) {
			extension.load();
			extension.initExtension(app);
		}
		// register overwrites an existing name, so the default is added only when no extension has
		// already claimed NZK_SERVICE.
		if (!app.genericServiceRegistry.hasService(NZK_SERVICE)) {
			app.genericServiceRegistry.register(NZK_SERVICE, new NzkService());
		}
		// Transformer collections are loaded after the extensions and appended to whatever
		// extensions may already have put in the registry.
		app.dokumentTransformerRegistry.addAll(load(DokumentTransformerCollection.class));
		TreeElement aplikacija = new TreeElement("Aplikacija", null, null);
		aplikacija.add(new TreeElement("Transformacija liste", PzDialogTransformacijaListe.class, null));
		// The built-in branch is appended after the elements added by extensions, so it appears
		// last in the tree.
		app.treeElementRegistry.add(aplikacija);
		app.createFrame();
		return app;
	}

	/**
	 * Both hasNext and next may throw ServiceConfigurationError for a bad provider entry, so both
	 * sit inside the try; the error is printed and the loop moves on to the next provider.
	 */
	private static <T> List<T> load(Class<T> type) {
		List<T> result = new Vector<T>();
		Iterator<T> it = ServiceLoader.load(type).iterator();
		while (true) {
			try {
				if (!it.hasNext()) break;
				result.add(it.next());
			} catch (ServiceConfigurationError e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * A null username skips the lookup and fails with the same PzInfoException as an unknown user,
	 * whose message then shows 'null'. The session gets a user only on success.
	 */
	private void login(String username) throws PzInfoException {
		EntityManager em = PzEntityManager.getEm();
		try {
			Pzuser user = username == null ? null : em.find(Pzuser.class, username);
			if (user == null) throw new PzInfoException("Korisnik '" + username + "' ne postoji. Pokretanje programa je prekinuto.");
			session.setLoggedUser(user);
		} finally {
			em.close();
		}
	}

	/**
	 * Builds but does not show the frame. EXIT_ON_CLOSE ends the JVM when the frame closes, and
	 * the tree widget is registered in the work area under MainViewWidget.ID so other code can
	 * look it up.
	 */
	private void createFrame() {
		JFrame frame = new JFrame("Evvinor - " + session.getLoggedUser().getFullName());
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		workbench = new Workbench(frame);
		MainViewWidget mainView = new MainViewWidget(frame, treeElementRegistry);
		workbench.getWorkArea().addWidget(MainViewWidget.ID, mainView);
		frame.getContentPane().add(mainView, BorderLayout.CENTER);
		JLabel status = new JLabel("Korisnik: " + session.getLoggedUser().getPzusername());
		status.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		frame.getContentPane().add(status, BorderLayout.SOUTH);
		frame.setSize(420, 640);
		frame.setLocationRelativeTo(null);
	}

	public PzSession getSession() {
		return session;
	}

	public List<TreeElement> getTreeElementRegistry() {
		return treeElementRegistry;
	}

	public List<PzDokumentFinalizer> getDokumentFinalizerRegistry() {
		return dokumentFinalizerRegistry;
	}

	public PzGenericServiceRegistry getGenericServiceRegistry() {
		return genericServiceRegistry;
	}

	public Workbench getWorkbench() {
		return workbench;
	}

	public List<DokumentTransformerCollection> getDokumentTransformerRegistry() {
		return dokumentTransformerRegistry;
	}

	public static void main(String[] args) {
		try {
			final PzApplication app = create();
			// create runs on the calling thread; only showing the frame is passed to the Swing
			// event thread.
			SwingUtilities.invokeLater(() -> app.getWorkbench().getFrame().setVisible(true));
		} catch (PzInfoException e) {
			JOptionPane.showMessageDialog(null, e.getMessage(), "Prijava", JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		} catch (Exception e) {
			PzMysqlExceptionHandler.handle(null, e);
			System.exit(1);
		}
	}
}
