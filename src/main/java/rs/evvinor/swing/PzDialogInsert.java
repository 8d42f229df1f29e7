/*
 * Abstract base that holds the insert-or-edit mode and a header title and icon for subclasses to
 * show. Only the constructor taking a PzDialog owner sets the mode and runs the subclass hooks;
 * the other two leave update false and call none of them.
 */
package rs.evvinor.swing;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * Dijalog za unos i ispravku. Konstruktor {@code (PzDialog)} čita parametar "update", postavlja
 * zaglavlje, gradi izgled ({@link #initGUI()}) i puni ga ({@link #onInsert()}/{@link #onUpdate()}).
 */
public abstract class PzDialogInsert extends PzDialog {
	private static final long serialVersionUID = 1L;

	private boolean update;
	private String headerTitle;
	private ImageIcon headerIcon;

	public PzDialogInsert() {
		super();
	}

	public PzDialogInsert(JFrame owner) {
		super(owner);
	}

	public PzDialogInsert(PzDialog owner) {
		super(owner);
		// Only a Boolean TRUE selects edit mode; a missing parameter, or a string such as "true",
		// means insert. The hooks below run inside this constructor, before any subclass field
		// initializers have run.
		update = Boolean.TRUE.equals(getSession().getParameter("update"));
		if (update)
			setHeaderOnUpdate();
		else
			setHeaderOnInsert();
		initGUI();
		if (update)
			onUpdate();
		else
			onInsert();
	}

	protected abstract void initGUI();

	protected abstract void onInsert();

	protected abstract void onUpdate();

	protected abstract void setHeaderOnInsert();

	protected abstract void setHeaderOnUpdate();

	public boolean isUpdate() {
		return update;
	}

	public void setHeaderTitle(String title) {
		this.headerTitle = title;
		setTitle(title);
	}

	public String getHeaderTitle() {
		return headerTitle;
	}

	public void setHeaderIcon(String classpathPath) {
		// Resolved through the class loader, so the path is relative to the classpath root and has
		// no leading slash; a null path or a missing resource clears the icon.
		URL url = classpathPath == null ? null : getClass().getClassLoader().getResource(classpathPath);
		headerIcon = url != null ? new ImageIcon(url) : null;
	}

	public void setHeaderIcon(ImageIcon icon) {
		this.headerIcon = icon;
	}

	public ImageIcon getHeaderIcon() {
		return headerIcon;
	}
}
