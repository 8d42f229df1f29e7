/*
 * Tree node built either from an XML element, with one child node per child element (recursively),
 * or directly from a name, dialog class and parameter. The name is also the node's user object, so
 * it is the text the tree shows. createDialog instantiates the dialog class reflectively, passing
 * the parameter when one is set, and discards a dialog that declines to be shown.
 */
package rs.evvinor.core.gui.defaultWidgets.mainView;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import rs.evvinor.swing.PzDialog;

/**
 * Čvor glavnog stabla napravljen iz view.xml: node (grana) ili leaf (dijalog sa opcionim parametrom).
 */
public class TreeElement extends DefaultMutableTreeNode {
	private static final long serialVersionUID = 1L;

	private final String name;
	private final Class<?> dialogClass;
	private final String parameter;
	private ImageIcon icon;

	public TreeElement(Element root, ClassLoader cl) throws ClassNotFoundException {
		super(root.getAttribute("name"));
		name = root.getAttribute("name");
		parameter = root.hasAttribute("parameter") ? root.getAttribute("parameter") : null;
		// Passing false loads the class without running its static initialisers until the dialog
		// is built. An unknown class name throws ClassNotFoundException out of every enclosing
		// constructor, so the whole subtree fails.
		dialogClass = root.hasAttribute("dialog") ? Class.forName(root.getAttribute("dialog"), false, cl) : null;
		if (root.hasAttribute("icon")) {
			// A missing icon resource leaves icon null instead of failing.
			URL url = cl.getResource(root.getAttribute("icon"));
			if (url != null) icon = new ImageIcon(url);
		}
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only element children become nodes; text and comment nodes are skipped.
			if (n instanceof Element) add(new TreeElement((Element) n, cl));
		}
	}

	public TreeElement(String name, Class<?> dialogClass, String parameter) {
		super(name);
		this.name = name;
		this.dialogClass = dialogClass;
		this.parameter = parameter;
	}

	public String getName() {
		return name;
	}

	public Class<?> getDialogClass() {
		return dialogClass;
	}

	public String getParameter() {
		return parameter;
	}

	public ImageIcon getIcon() {
		return icon;
	}

	/**
	 * Pravi dijalog lista preko (JFrame, String) ili (JFrame); null kada shouldBeShown() kaže da ne treba.
	 */
	public PzDialog createDialog(JFrame frame) throws Exception {
		// With a parameter the class needs a (JFrame, String) constructor, otherwise a (JFrame)
		// one; if it is absent, NoSuchMethodException propagates. Callers check getDialogClass for
		// null first, as open does.
		PzDialog dialog = (PzDialog) (parameter != null
				? dialogClass.getConstructor(JFrame.class, String.class).newInstance(frame, parameter)
				: dialogClass.getConstructor(JFrame.class).newInstance(frame));
		// A declined dialog is disposed here, so the caller only ever gets a dialog that is meant
		// to be shown.
		if (!dialog.shouldBeShown()) {
			dialog.dispose();
			return null;
		}
		return dialog;
	}
}
