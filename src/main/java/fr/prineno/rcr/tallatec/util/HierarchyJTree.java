/*
 * Swing tree view of a HierarchyProperty hierarchy, whose nodes are HNode wrappers around
 * CGObjects. The tree acts as its own will-expand listener: it records the ids of nodes the user
 * opens in h_expanded and drops them on collapse. update rebuilds the model from the hierarchy
 * root, reloads it and calls expandTree, which walks the rows and re-opens the remembered nodes so
 * the user's unfolding survives a rebuild. The cell renderer labels each node, appends the
 * signature for relation types and highlights members of the current module. selectAndShowNode(s)
 * select every path hprop finds for the ids and scroll to the first.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty.HNode;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.pub.ICGObject;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Hashtable;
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

public class HierarchyJTree extends JTree implements TallatecEditorListener, TreeWillExpandListener {

    boolean showRoot = false;
    /**
     * Ids of nodes the user expanded; only key presence is checked, so the values are empty
     * strings. It outlives model rebuilds, which lets expandTree restore the state.
     */
    protected Hashtable h_expanded = new Hashtable();
    /**
     * Null when the tree is built from a bare TreeNode; update() and editorChanged then skip
     * rebuilding from it.
     */
    protected HierarchyProperty hprop;

    public HierarchyJTree(HierarchyProperty hprop, boolean showRoot) {
        super();

        this.hprop = hprop;
        setEditable(true);
        this.showRoot = showRoot;

        DefaultTreeModel mymodel = new HierarchyTreeModel(hprop.getRoot());
        setModel(mymodel);
        setRootVisible(showRoot);
        setShowsRootHandles(true);
        setDragEnabled(true);


        setCellRenderer(new HierarchyTreeCellRenderer());
        setTransferHandler(new HierarchyTreeTransferHandler());
        // Only this constructor registers expansion tracking, so trees built from a TreeNode never
        // fill h_expanded.
        addTreeWillExpandListener(this);
        setExpandsSelectedPaths(true);
    }

    public HierarchyJTree(final TreeNode treeNode) {
        this(treeNode, false);
    }

    public HierarchyJTree(final TreeNode treeNode, boolean showRoot) {
        super();

        setEditable(true);
        this.showRoot = showRoot;

        // getRoot is overridden to return the given node regardless of the model's stored root.
        TreeModel mymodel = new HierarchyTreeModel(treeNode) {

            public Object getRoot() {
                return treeNode;
            }
        };
        setModel(mymodel);
        setRootVisible(showRoot);
        setShowsRootHandles(true);
        setDragEnabled(true);

        setCellRenderer(new HierarchyTreeCellRenderer());
        setTransferHandler(new HierarchyTreeTransferHandler());
    }

    /**
     * classe "interne" permetant de customiser le rendu de l'arbre des types ou
     * des relations.
     */
    public class HierarchyTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

        protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
        protected Font boldFont = new Font("SansSerif", Font.BOLD, 11);
        protected boolean selected;

        public HierarchyTreeCellRenderer() {
            super();
            setOpaque(true);
        }

		@Override
        public Component getTreeCellRendererComponent(JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
            // A value that is not an HNode gets no new text or colours, so the component keeps
            // whatever the previous call set.
            if (value instanceof HNode) {
                CGObject cog = ((HNode) value).cog;
                String txt = (String) cog.getPropertyValue("LABEL");
                // For a relation type with a signature, the signature string, built with ',' as
                // separator, is appended in parentheses after the label.
                if (cog.getNature() == ICGObject.RELATION_TYPE) {
                    SignatureProperty signProp = (SignatureProperty) cog.getProperty("signature");
                    if (signProp != null) {
                        txt += " (" + signProp.getSignatureString(",") + ")";
                    }
                }
                setText(txt);
                setToolTipText(cog.toString());

                Color bg_color = null;
                Color fg_color = null;
                boolean highlight = false;

                // Highlighting applies only when a vocabulary is loaded and the module selector
                // state is 0. A node is then highlighted if its object is in the current module.
                if (EditorManager.instance().getVocabulary() != null) {
                    if (EditorManager.instance().getModuleSelectorState() == 0) {
                        highlight = EditorManager.instance().isInCurrentModule(cog);
                    }
                }

                // When selected, the background is dark blue with yellow text if highlighted,
                // otherwise white text. When unselected, the background is light grey with blue
                // text if highlighted, otherwise white with black text.
                if (selected) {
                    bg_color = new Color(0.290f, 0.349f, 0.643f);
                    fg_color = highlight ? Color.yellow : Color.white;
                } else {
                    bg_color = highlight ? new Color(0.933f, 0.933f, 0.933f) : Color.white;
                    fg_color = highlight ? Color.blue : Color.black;
                }
                setForeground(fg_color);
                setBackground(bg_color);
                setFont(defaultFont);
            }
            return this;
        }
    }

    public void editorChanged(final boolean selection) {
        // Only non-selection changes count. With a hierarchy present and the vocabulary-editor
        // preference set to auto-update, the EditorManager refreshes the hierarchy under hprop's
        // key.
        if (!selection) {
            if (hprop != null) {
                HierarchyEditorProperty hep = ((HierarchyEditorProperty) ProfileHandler.instance().getProperty("general", "vocabulary_editors"));
                if (hep.updateVocAuto()) {
                    EditorManager.instance().updateHierarchy(hprop.getKey());
                }
            }
        }
    }

    /**
     * update the hierarchy with the specified hierarchy property
     *
     * @param hprop_module
     * HierarchyProperty
     */
    public void update(HierarchyProperty hprop_module) {
        // A null argument keeps the current model and only reloads it.
        if (hprop_module != null) {
            DefaultTreeModel mymodel = new HierarchyTreeModel(hprop_module.getRoot());
            setModel(mymodel);
        }

        // force to reload
        ((DefaultTreeModel) getModel()).reload();
        // Setting a new model or reloading drops the tree's expansion state, so the remembered
        // expansions are reapplied afterwards.
        expandTree();
    }

    public void update() {
        // Same as update(HierarchyProperty), but rebuilds from this tree's own hprop.
        if (hprop != null) {
            DefaultTreeModel mymodel = new HierarchyTreeModel(hprop.getRoot());
            setModel(mymodel);
        }

        // force to reload
        ((DefaultTreeModel) getModel()).reload();
        expandTree();
    }

    // méthode utilisée afin de mémoriser les arbres dépliés
    public void treeWillExpand(final TreeExpansionEvent e)
            throws ExpandVetoException {
        if (e.getPath().getLastPathComponent() instanceof HNode) {
            HNode node = (HNode) e.getPath().getLastPathComponent();
            // Only nodes whose object has an ID property are remembered.
            if (node.cog.getProperty("ID") != null) {
                h_expanded.put(node.cog.getId(), "");
            }
        }
    }

    public void treeWillCollapse(final TreeExpansionEvent e) {
        if (e.getPath().getLastPathComponent() instanceof HNode) {
            HNode node = (HNode) e.getPath().getLastPathComponent();
            // Removes without the ID check; removing an id that was never stored changes nothing.
            h_expanded.remove(node.cog.getId());
        }
    }

    // re-expand the nodes remembered as expanded
    public void expandTree() {
        int i;

        // Rows are walked from last to first, because expanding a row inserts rows below it; going
        // backwards keeps the indices still to be visited pointing at the same rows.
        for (i = getRowCount() - 1; i >= 0; i -= 1) {
            expandAPath(getPathForRow(i));
        }
    }

    // re-expand the remembered nodes in the subtree under the specified path
    private void expandAPath(final TreePath p) {
        // getPathForRow may return null, which ends this branch.
        if (p == null) {
            return;
        }
        TreeNode currNode = (TreeNode) p.getLastPathComponent();
        if (currNode instanceof HNode) {
            HNode node = (HNode) p.getLastPathComponent();
            if (h_expanded.get(node.cog.getId()) != null) {
                expandPath(p);
            }
        }
        // Recursion continues into every child whether or not this node was expanded. A remembered
        // node under a collapsed parent is therefore expanded too, and JTree's expandPath also
        // opens its ancestors.
        int numChildren = currNode.getChildCount();
        for (int i = 0; i < numChildren; i++) {
            Object child = currNode.getChildAt(i);
            if (child != null) {
                TreePath newPath = p.pathByAddingChild(child);
                expandAPath(newPath);
            }
        }
    }

    public void selectAndShowNode(final String id) {
        // The selection is replaced by all paths reaching the id. An empty result clears the
        // selection and nothing is scrolled.
        final TreePath[] paths = hprop.getPaths(this, id);
        setSelectionPaths(paths);
        if (paths.length > 0) {
            scrollPathToVisible(paths[0]);
        }
    }

    public void selectAndShowNodes(final ArrayList<String> ids) {
        // First pass gathers each id's paths and counts them so the array can be sized, and the
        // second copies them in id order. For example, ids with 2 and 1 paths give a 3-path
        // selection scrolled to the first path of the first id that has any.
        final Vector<TreePath[]> treePaths = new Vector<TreePath[]>();
        int count = 0;
        for (final String id : ids) {
            final TreePath[] paths = hprop.getPaths(this, id);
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
        setSelectionPaths(paths);
        if (paths.length > 0) {
            scrollPathToVisible(paths[0]);
        }

    }

    /**
     * Edits store nothing: valueForPathChanged only fires a node-changed event, so the renderer
     * redraws from the node's object.
     */
    private class HierarchyTreeModel extends DefaultTreeModel {

        HierarchyTreeModel(TreeNode root) {
            super(root);
        }

        public void valueForPathChanged(final TreePath path, final Object newValue) {
            final TreeNode aNode = (TreeNode) path.getLastPathComponent();
            nodeChanged(aNode);
        }
    }
}
