package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.plugin.PluginTallatecView;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.eclipse.jface.action.IToolBarManager;

/**
 * The tree of a type hierarchy of the vocabulary (type: 2 concepts, 4 relations) of the project;
 * its types are dragged into the editors to insert objects of these types.
 */
public class AnnotationTypeView extends PluginTallatecView implements TypeView {

	/** the nature of the types shown, set by the subclass */
	protected int type = 2;

	protected HierarchyJTree tree = null;

	public AnnotationTypeView() {
		super(false);
	}

	public void updateView(ProjectEnvironment pEnv) {
		last_pEnv = (TallatecPluginProject) pEnv;
		HierarchyProperty hprop = pEnv == null ? null : pEnv.getHierarchy(type);
		if (hprop == null) {
			tree = null;
			setComponent(new JLabel("No project loaded"));
		} else {
			tree = new HierarchyJTree(hprop, false);
			// the annotator reads the vocabulary, it does not change it
			tree.setEditable(false);
			for (int row = 0; row < tree.getRowCount(); row++)
				tree.expandRow(row);
			setComponent(new JScrollPane(tree));
		}
		if (pEnv != null)
			((AnnotationViewHandler) pEnv.getViewHandler()).setTypeView(type, this);
	}

	public void showType(String id) {
		if (tree != null)
			tree.selectAndShowNode(id);
	}

	public void showTypes(ArrayList types) {
		if (tree != null)
			tree.selectAndShowNodes(types);
	}

	/** brings the view to the front of its folder */
	public void restoreFocus() {
		if (getSite() != null)
			getSite().getPage().bringToTop(this);
	}

	public void addTallatecActions(IToolBarManager manager) {
	}
}
