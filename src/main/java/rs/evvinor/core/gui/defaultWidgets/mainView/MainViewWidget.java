/*
 * Main-window tree. The constructor attaches each registered TreeElement under a hidden root,
 * expands every row, draws element icons, and opens a leaf's dialog on double click or Enter. open
 * builds the dialog through TreeElement.createDialog, sizes and places it, shows it non-modally,
 * and passes any failure to the exception handler. removeElement drops an element from both the
 * shared registry list and the tree.
 */
package rs.evvinor.core.gui.defaultWidgets.mainView;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.exceptionhandlers.PzMysqlExceptionHandler;

/**
 * Stablo glavnog prozora sa registrovanim elementima; dvoklik ili Enter na listu otvara njegov dijalog.
 */
public class MainViewWidget extends JScrollPane {
	private static final long serialVersionUID = 1L;
	public static final String ID = "MAIN_VIEW_WIDGET";

	private final JFrame frame;
	private final List<TreeElement> elements;
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode("Evvinor");
	private final DefaultTreeModel model = new DefaultTreeModel(root);
	private final JTree tree = new JTree(model);

	public MainViewWidget(JFrame frame, List<TreeElement> elements) {
		this.frame = frame;
		this.elements = elements;
		// add moves each element under this root. The list passed in is the application's
		// registry, and it is kept so removeElement can change it.
		for (TreeElement e : elements) root.add(e);
		model.reload();
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		// getRowCount grows as rows expand, so the loop also reaches children revealed by earlier
		// expansions and opens the whole tree.
		for (int i = 0; i < tree.getRowCount(); i++) tree.expandRow(i);
		tree.setCellRenderer(new DefaultTreeCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean focus) {
				super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, focus);
				// Elements without an icon keep the default leaf or folder icon set by the super
				// call.
				if (value instanceof TreeElement && ((TreeElement) value).getIcon() != null) setIcon(((TreeElement) value).getIcon());
				return this;
			}
		});
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a click count of exactly 2 opens a node; a third click in the same burst is
				// ignored.
				if (e.getClickCount() != 2) return;
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null) openNode(path.getLastPathComponent());
			}
		});
		tree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER && tree.getSelectionPath() != null) {
					openNode(tree.getSelectionPath().getLastPathComponent());
				}
			}
		});
		setViewportView(tree);
	}

	private void openNode(Object node) {
		// Nodes that are not TreeElements, such as the String root, are ignored.
		if (node instanceof TreeElement) open((TreeElement) node);
	}

	public JTree getTree() {
		return tree;
	}

	/**
	 * Otvara dijalog lista (nemodalno); vraća ga, ili null kada nije prikazan.
	 */
	public PzDialog open(TreeElement element) {
		// Branch elements have no dialog class and open nothing.
		if (element.getDialogClass() == null) return null;
		try {
			PzDialog dialog = element.createDialog(frame);
			if (dialog == null) return null;
			// pack runs only when the dialog has no size yet, so a dialog that sets its own size
			// in its constructor keeps it.
			if (dialog.getWidth() <= 0 || dialog.getHeight() <= 0) dialog.pack();
			dialog.setLocationRelativeTo(frame);
			dialog.restoreSize();
			dialog.setModal(false);
			dialog.setVisible(true);
			return dialog;
		} catch (Exception e) {
			// Reflective construction wraps constructor failures in InvocationTargetException, so
			// the cause is unwrapped for the handler; a cause that is not an Exception, such as an
			// Error, is wrapped in one.
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			PzMysqlExceptionHandler.handle(frame, cause instanceof Exception ? (Exception) cause : new Exception(cause));
			return null;
		}
	}

	public void removeElement(TreeElement element) {
		if (element == null) return;
		elements.remove(element);
		// Only direct children of the root are detached from the tree model; for a nested element
		// the tree stays unchanged.
		if (element.getParent() == root) model.removeNodeFromParent(element);
	}
}
