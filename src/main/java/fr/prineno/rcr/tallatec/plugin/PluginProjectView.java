/*
 * Shows the roots of the project's graph hierarchy as a read-only tree, rebuilt on each
 * updateView, or a placeholder label when there is no project or hierarchy. A double click on a
 * node passes its user object to open, which saves the annotation open in the annotation view and
 * then opens the clicked graph there. updateView also registers this view with the project's view
 * handler, and open reaches that handler through the stored project, so it relies on updateView
 * having run first.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.appli.GraphJTree;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.ViewHandler;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationView;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationViewHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.jface.action.IToolBarManager;

/**
 * The annotations of the project, by set; a double click opens one in the annotation view.
 */
public class PluginProjectView extends PluginTallatecView implements ProjectView {

	public static final String ID = "ProjectView"; //$NON-NLS-1$

	protected GraphJTree tree = null;

	public PluginProjectView() {
		super(false);
	}

	public void updateView(ProjectEnvironment pEnv) {
		// Stored even when null, so open always works on the project last shown.
		last_pEnv = (TallatecPluginProject) pEnv;
		if (pEnv == null || pEnv.getGraphHierarchy() == null) {
			tree = null;
			setComponent(new JLabel("No project loaded"));
		} else {
			tree = new GraphJTree(new Vector(pEnv.getGraphHierarchy().getRoots()));
			tree.setEditable(false);
			tree.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// A click outside any row gives a null path and is ignored.
					TreePath path = tree.getPathForLocation(e.getX(), e.getY());
					if (e.getClickCount() == 2 && path != null)
						open(((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject());
				}
			});
			setComponent(new JScrollPane(tree));
		}
		// Registering lets the handler return this view without looking it up in the workbench
		// page.
		if (pEnv != null)
			((AnnotationViewHandler) pEnv.getViewHandler()).setProjectView(this);
	}

	/** opens the annotation in the annotation view, after saving the one open there */
	protected void open(Object graph) {
		AnnotationView view = ((AnnotationViewHandler) last_pEnv.getViewHandler()).getAnnotationView();
		// Nodes that are not graphs, or a missing annotation view, leave the view as it is.
		if (!(graph instanceof CGObject) || view == null)
			return;
		try {
			// Saving first keeps the edits of the annotation being replaced.
			view.saveAnnotation();
			view.openAnnotation((CGObject) graph);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(tree, "The annotation could not be saved or opened:\n" + e, "Annotation", JOptionPane.ERROR_MESSAGE);
		}
	}

	public int getViewId() {
		return ViewHandler.STATIC_VIEW.PROJECT.getId();
	}

	public void addTallatecActions(IToolBarManager manager) {
	}
}
