/*
 * Shows one hierarchy of the project's vocabulary as an editable, draggable, searchable Swing
 * tree, labelled through the vocabulary's translator in the project language. Expanded node ids
 * are recorded by the will-expand callbacks so that update, which rebuilds the model after an
 * edit, can expand the same nodes again. Selection by id finds every path to nodes with that id,
 * since one id may sit under several parents.
 */
package fr.prineno.rcr.tallatec2.ui.util;

import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TreeSearchable;

import fr.prineno.rcr.tallatec.util.HierarchyTreeTransferHandler;

import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy.HNode;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEditionListener;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class HierarchyJTree extends JTree implements TallatecEditionListener, TreeWillExpandListener {

	boolean showRoot = false;
	/**
	 * Hierarchy kind passed to the vocabulary for the root, the translator and module membership;
	 * value 2 also adds a signature to each label.
	 */
	int type_hierarchy;
	/**
	 * Ids of the nodes the user has expanded; they survive model rebuilds because they are
	 * strings, not tree nodes.
	 */
	protected HashSet<String> h_expanded = new HashSet<String>();
	protected ITallatecProject pEnv;

	public HierarchyJTree(ITallatecProject pEnv, int type_hierarchy, boolean showRoot) {
		super();
		this.pEnv = pEnv;
		this.type_hierarchy = type_hierarchy;
		this.setEditable(true);
		this.showRoot = showRoot;
		setEditable(true);
		// The model root is read from the vocabulary, so pEnv and type_hierarchy must be set
		// before this line.
		DefaultTreeModel mymodel = new HierarchyTreeModel(this.getRoot());
		this.setModel(mymodel);
		this.setRootVisible(showRoot);
		this.setShowsRootHandles(true);
		this.setDragEnabled(true);
		this.setCellRenderer(new HierarchyTreeCellRenderer());
		this.setTransferHandler(new HierarchyTreeTransferHandler());

		/* add listeners */
		addTreeWillExpandListener(this);
		this.setExpandsSelectedPaths(true);
		TreeSearchable treeSearchable = SearchableUtils.installSearchable(this);
		treeSearchable.setRecursive(true);
		treeSearchable.setCaseSensitive(false);
		treeSearchable.setWildcardEnabled(true);
	}

	public HierarchyJTree(ITallatecProject pEnv, final TreeNode treeNode) {
		this(pEnv, treeNode, false);
	}

	public HierarchyJTree(ITallatecProject pEnv, final TreeNode treeNode, boolean showRoot) {
		super();

		this.pEnv = pEnv;
		this.setEditable(true);
		this.showRoot = showRoot;

		// This model answers the given node as its root whatever the vocabulary holds; on this
		// path type_hierarchy stays 0 and no will-expand listener or search is installed.
		TreeModel mymodel = new HierarchyTreeModel(treeNode) {
			public Object getRoot() {
				return treeNode;
			}
		};
		this.setModel(mymodel);
		this.setRootVisible(showRoot);
		this.setShowsRootHandles(true);
		this.setDragEnabled(true);
		this.setCellRenderer(new HierarchyTreeCellRenderer());
		this.setTransferHandler(new HierarchyTreeTransferHandler());

	}

	public class HierarchyTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
		protected Font boldFont = new Font("SansSerif", Font.BOLD, 11);
		protected boolean selected;

		public HierarchyTreeCellRenderer() {
			super();
			this.setOpaque(true);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
				boolean leaf, int row, boolean hasFocus) {

			// Only HNode values are restyled; the superclass method is not called, so the
			// selection colors below are the renderer's own.
			if (value instanceof HNode) {
				Translator t = pEnv.getVocabulary().getTranslator(type_hierarchy);
				String cog = ((HNode) value).cog;
				String label = t.getLabel(cog, pEnv.getLanguage());
				String txt = label;
				// this hierarchy type shows the signature after the label
				if (type_hierarchy == 2) {
					txt += "(";
					List<String[]> sign = pEnv.getVocabulary().getConjunctiveSignature(cog);
					for (int i = 0; i < sign.size(); i++) {
						String[] ts = sign.get(i);
						if (i > 0)
							txt += " ,";
						txt += pEnv.ctLabel(ts, ";");
					}
					txt += ")";
				}
				this.setText(txt + "");
				setToolTipText(cog.toString());

				Color bg_color = null;
				Color fg_color = null;
				boolean highlight = false;
				// Nodes of the current module are highlighted only when the module selector state
				// is 0.
				if (pEnv.getVocabulary() != null && pEnv.getModuleSelectorState() == 0) {
					highlight = pEnv.isInCurrentModule(cog, type_hierarchy);
				}

				if (selected) {
					bg_color = new Color(0.29F, 0.349F, 0.643F);
					fg_color = highlight ? Color.yellow : Color.white;
				}
				else {
					bg_color = highlight ? new Color(0.933F, 0.933F, 0.933F) : Color.white;
					fg_color = highlight ? Color.blue : Color.black;
				}

				this.setForeground(fg_color);
				this.setBackground(bg_color);
				this.setFont(defaultFont);
			}
			return this;
		}
	}

	// TallatecEditionListener interface
	public void editorChanged(JGraphEdition ed, boolean selection, boolean move) {
		// Selection changes and moves are ignored; other edits save the editions and rebuild the
		// tree when the automatic vocabulary update preference is on.
		if (!selection && !move && Preferences.updateVocAuto()) {
			try {
				pEnv.saveEditions();
				update();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// TallatecEditionListener interface
	public void update(Module hprop_module) {
	}

	public void update() {
		// A fresh model picks up a changed vocabulary root; the expansion it loses is restored
		// from h_expanded, and failures there are ignored.
		DefaultTreeModel mymodel = new HierarchyTreeModel(this.getRoot());
		this.setModel(mymodel);
		((DefaultTreeModel) this.getModel()).reload();
		try {
			expandTree();
		} catch (Exception ex) {
		}
	}

	// TreeWillExpandListener methods
	public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
		if (e.getPath().getLastPathComponent() instanceof HNode) {
			HNode node = (HNode) e.getPath().getLastPathComponent();
			if (node.cog != null)
				h_expanded.add(node.cog);
		}
	}

	public void treeWillCollapse(TreeExpansionEvent e) {
		if (e.getPath().getLastPathComponent() instanceof HNode) {
			HNode node = (HNode) e.getPath().getLastPathComponent();
			h_expanded.remove(node.cog);
		}
	}

	public void expandTree() {
		// Rows are visited from the bottom up: expanding row i adds rows below it, so the rows not
		// yet visited keep their indices.
		for (int i = getRowCount() - 1; i >= 0; i--) {
			expandAPath(this.getPathForRow(i));
		}
	}

	/**
	 * Walks every descendant of p, whether shown or not, and expands each one whose id was
	 * recorded; JTree.expandPath also expands any collapsed ancestors.
	 */
	private void expandAPath(TreePath p) {
		if (p == null)
			return;
		Object currNode = (HNode) p.getLastPathComponent();
		if (currNode instanceof HNode) {
			HNode node = (HNode) p.getLastPathComponent();
			if (h_expanded.contains(node.cog)) {
				this.expandPath(p);
			}
		}
		int numChildren = ((TreeNode) currNode).getChildCount();
		for (int i = 0; i < numChildren; i++) {
			Object child = ((TreeNode) currNode).getChildAt(i);
			if (child != null) {
				TreePath newPath = p.pathByAddingChild(child);
				expandAPath(newPath);
			}
		}
	}

	public void selectAndShowNode(String id) {
		TreePath paths[] = getPaths(this, id);
		this.setSelectionPaths(paths);
		if (paths.length > 0)
			this.scrollPathToVisible(paths[0]);
	}

	/**
	 * Example: ids a and b with two paths and one path give a three-element selection, with a's
	 * paths first.
	 */
	public void selectAndShowNodes(ArrayList<String> ids) {
		Vector<TreePath[]> treePaths = new Vector<TreePath[]>();
		int count = 0;
		for (String id : ids) {
			TreePath[] paths = getPaths(this, id);
			treePaths.add(paths);
			count += paths.length;
		}
		TreePath[] paths = new TreePath[count];
		int index = 0;
		for (TreePath[] treepaths : treePaths) {
			for (int i = 0; i < treepaths.length; i++) {
				paths[index++] = treepaths[i];
			}
		}
		this.setSelectionPaths(paths);
		if (paths.length > 0)
			this.scrollPathToVisible(paths[0]);
	}

	protected TreePath getPath(final DefaultTreeModel treemodel, final HNode node) {
		TreeNode[] node_paths = treemodel.getPathToRoot(node);
		return new TreePath(node_paths);
	}

	public TreePath[] getPaths(final JTree tree, String id) {
		// The search starts at the model root with depth 0; each result is an array of nodes from
		// the root down to a match.
		Vector v = getTreePaths(((DefaultTreeModel) tree.getModel()), null, id, 0);
		TreePath paths[] = new TreePath[v.size()];
		for (int i = 0; i < v.size(); i++) {
			Object[] objs = (Object[]) v.elementAt(i);
			paths[i] = new TreePath((Object[]) v.elementAt(i));
		}
		return paths;
	}

	protected Vector getTreePaths(final DefaultTreeModel treemodel, final HNode root, String id, int depth) {
		Vector v = new Vector();
		TreeNode begnode = root;

		if (begnode == null)
			begnode = (TreeNode) treemodel.getRoot();
		// The top call, where root is null, never matches the model root itself; a matching node
		// ends the descent, so matches below a match are not returned.
		if (root == null || !root.cog.equals(id)) {
			Enumeration e = begnode.children();
			while (e.hasMoreElements()) {
				HNode node = (HNode) e.nextElement();
				Vector childPaths = getTreePaths(treemodel, node, id, depth + 1);
				if (childPaths.size() > 0) {
					// fill in this level of every path found below
					for (int i = 0; i < childPaths.size(); i++) {
						Object[] objs = (Object[]) childPaths.elementAt(i);
						// Each level fills its own slot on the way back up: for root R, then A,
						// then B, and id B, the match gives [_, _, B], A's level sets index 1 and
						// the top call sets index 0, giving [R, A, B].
						objs[depth] = begnode;
					}

					v.addAll(childPaths);
				}
			}
			return v;
		}
		Object obj[] = new Object[depth + 1];
		obj[depth] = root;
		v.addElement(obj);
		return v;
	}

	/**
	 * True when cgo is the id of a direct child of the vocabulary hierarchy's root, not when the
	 * node is deeper.
	 */
	public boolean isRoot(String cgo) {
		TreeNode root = this.getRoot();
		Enumeration e = root.children();
		while (e.hasMoreElements()) {
			HNode node = (HNode) e.nextElement();
			if (node.cog.equals(cgo))
				return true;
		}
		return false;
	}

	public TreeNode getRoot() {
		return pEnv.getVocabulary().getHierarchy(type_hierarchy).getRoot();
	}
	
	private class HierarchyTreeModel extends DefaultTreeModel {

		HierarchyTreeModel(TreeNode root) {
			super(root);
		}

		@Override
		public void valueForPathChanged(TreePath path, Object newValue) {
			TreeNode aNode = (TreeNode) path.getLastPathComponent();
			this.nodeChanged(aNode);
		}
	}
	
	public int getTypeHierarchy() {
		return type_hierarchy;
	}

}
