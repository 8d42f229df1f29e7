/*
 * Plugs this module into the host application as a PzExtension. load parses view.xml into a
 * TreeElement, and initExtension then registers that element and a PzNabavkaFinalizer with the
 * application's registries, so load must run first. initExtension also stores this object in a
 * static field, which lets static callers reach the application and the logged-in user. unload
 * takes the element back out of the main view widget.
 */
package rs.evvinor.nabavka;

import org.w3c.dom.Document;

import rs.evvinor.core.PzApplication;
import rs.evvinor.core.PzExtension;
import rs.evvinor.core.gui.defaultWidgets.mainView.MainViewWidget;
import rs.evvinor.core.gui.defaultWidgets.mainView.TreeElement;
import rs.evvinor.db.entity.Pzuser;
import rs.evvinor.nabavka.util.PzNabavkaFinalizer;
import rs.evvinor.util.PzFileUtility;

/**
 * 
 * The Class PzExtensionLoader.
 */
public class PzExtensionLoader implements PzExtension {
	/**
	 * Built by load and set to null again by unload; if view.xml fails to parse it stays null.
	 */
	private TreeElement element;
	private PzApplication application;
	/**
	 * Set only by initExtension, so getInstance returns null before the extension is initialised.
	 */
	private static PzExtensionLoader instance;

	/**
	 * Init ekstenzije.
	 * 
	 * @param application
	 *            the application
	 */
	@Override
	public void initExtension(final PzApplication application) {
		try {
			instance = this;
			this.application = application;
			// Adds whatever load left in the field; if load has not run or failed, a null element
			// is added.
			application.getTreeElementRegistry().add(element);
			application.getDokumentFinalizerRegistry().add(new PzNabavkaFinalizer());
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void load() {
		{
			try {
				// Uses this extension's own class loader so the resource path resolves against the
				// extension's classpath, not the host's.
				final Document doc = PzFileUtility.loadXML("rs/evvinor/nabavka/resource/view.xml", this.getClass().getClassLoader());
				element = new TreeElement(
						doc.getDocumentElement(),
						this.getClass().getClassLoader());
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unload ekstenzije
	 */
	public void unload() {
		// Requires that initExtension has set application, and that the work area holds a
		// MainViewWidget under MainViewWidget.ID.
		final MainViewWidget mainView = (MainViewWidget) application.getWorkbench().getWorkArea().getWidgetById(MainViewWidget.ID);
		mainView.removeElement(element);
		element = null;
	}

	public PzApplication getApplication() {
		return application;
	}

	/**
	 * Chains through the static instance, so it throws NullPointerException if initExtension has
	 * not run yet.
	 */
	public static Pzuser getLoggedUser() {
		return PzExtensionLoader.getInstance().getApplication().getSession().getLoggedUser();
	}

	public static PzExtensionLoader getInstance() {
		return instance;
	}

}
