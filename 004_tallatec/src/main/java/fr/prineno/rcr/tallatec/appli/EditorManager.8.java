package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.DocManager;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.util.EditorTabbedPane;
import fr.prineno.rcr.tallatec.editor.TallatecGraphCell;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Coordinates the open editors with the document: it tracks which graphs are being edited,
 * rebuilds the graph, pattern, prototype and rule hierarchies from them, and reports problems to
 * the message panel.
 */
public class EditorManager implements TallatecEditorListener {

    /** Document Manager */
    protected DocManager docManager = new DocManager();

    /** graphs opened in editors, keyed by graph id */
    protected Hashtable edited_graphs = new Hashtable();

    /** tabbed pane of editors */
    protected EditorTabbedPane editorTabbedPane = null;

    /** current language */
    protected String current_language = null;

    /** privileged language */
    protected String privileged_language = null;

    protected MessageTablePanel errorListPanel = null;

    protected CGObject qgraph = null;

    /** array of hierarchy JTree */
    protected HierarchyJTree[] h_tree = new HierarchyJTree[3];

    protected GraphJTree graphJTree = null;

    /**
     * Indexes 0, 1 and 2 here match the slots of h_tree and the num_hierarchy argument of
     * updateHierarchy(int).
     */
    protected final String[] h_prop_codes = {"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY",
    "NESTING_TYPE_HIERARCHY"};

    private static EditorManager instance = null;

    /**
     * Does nothing and returns true unless the document is dirty and a graph set exists. Otherwise
     * it returns true only when the message panel is empty at the end, so any message already in
     * the panel also makes it false.
     */
    public boolean updateGraphSet2() {
        if (isDirty() && docManager.getGraphSet() != null) {
            HierarchyProperty hp = (HierarchyProperty) docManager.getGraphSet().getProperty(
            "GRAPH_HIERARCHY");
            docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
            HierarchyProperty hprule;

            for (Enumeration e = edited_graphs.elements(); e.hasMoreElements();) {
                CGObject graph = (CGObject) e.nextElement();
                // The query graph is kept out of the graph hierarchy; updateQueryGraph handles it.
                if (graph == qgraph) {
                    continue;
                }
                Boolean _reduced = (Boolean) graph.getPropertyValue("REDUCED");
                boolean reduced = (_reduced == null ? false : _reduced.booleanValue());
                // Graphs of nature 8 are left out of this update.
                if (graph.getNature() == 8) {
                    continue;
                }
                try {
                    // A reduced graph is rebuilt but its branch is not touched. A non-reduced
                    // graph that is not a root gets its branch updated with the graphs its rebuild
                    // returns.
                    if (reduced) {
                        updateGraph(graph);
                    } else {
                        if (!hp.isRoot(graph)) { // check if the graph is a root or not
                            hp.updateBranch(graph, updateGraph(graph));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorListPanel.addMessage(graph, null, 0, "Exception occurs:" + ex, null);
                }
            }

            // Compute the graph hierarchy
            hp.run();
            // The roots are read only after run(), so they reflect the branches updated above.
            Vector new_roots = hp.getRoots();

            Vector graphs = new Vector();
            for (Enumeration e = new_roots.elements(); e.hasMoreElements();) {
                CGObject graph = (CGObject) e.nextElement();
                try {
                    graphs.addAll(updateGraph(graph));
                } catch (Exception ex) {
                    errorListPanel.addMessage(graph, null, 0, "" + ex, null);
                }
            }
            // The hierarchy is fed the graphs rebuilt from the roots and run a second time.
            // Without the second run, it would still hold the state computed before those
            // rebuilds.
            hp.update(graphs);
            hp.run();

            // The rule hierarchy gets the same root rebuild, but not the per-graph pass above.
            hprule = (HierarchyProperty) docManager.getGraphSet().getProperty("RULE_HIERARCHY");
            new_roots = hprule.getRoots();

            graphs = new Vector();
            for (Enumeration e1 = new_roots.elements(); e1.hasMoreElements();) {
                CGObject graph = (CGObject) e1.nextElement();
                try {
                    graphs.addAll(updateGraph(graph));
                } catch (Exception ex) {
                    errorListPanel.addMessage(graph, null, 0, "" + ex, null);
                }
            }
            hprule.update(graphs);
            hprule.run();

            // Graph set validation
            if (errorListPanel.getMessageCount() == 0) {
                return true;
            }
            return false;
        } // end if
        return true;
    }

    public void updateGraphTree() {
        if (docManager.getGraphSet() != null && graphJTree != null) {
            HierarchyProperty hp = (HierarchyProperty) getGraphSet().getProperty(
            "GRAPH_HIERARCHY");
            // The hierarchy is run before reading its roots, so the tree shows the current state.
            hp.run();
            Vector roots = hp.getRoots();

            graphJTree.update(roots);
        }
    }

    /**
     * num_hierarchy must be 0, 1 or 2, as in h_prop_codes. Node positions are copied from the cell
     * bounds into the model first, so the hierarchy update keeps the layout the user drew.
     */
    public void updateHierarchy(int num_hierarchy) {
        TallaTecEditor ed = getHierarchyEditor(num_hierarchy);
        MutableTreeNode[] roots = ed.getTreeNodes();
        for (int i = 0; i < roots.length; i++) {
            MutableTreeNode dmt = roots[i];
            if (dmt instanceof TallatecGraphCell) {
                Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
                Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
                ((TallatecGraphCell) dmt).getCGObject().addProperty(
                new PositionProperty(rect.getX(), rect.getY()));
            }
        }
        HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(
        h_prop_codes[num_hierarchy]);
        // A vocabulary without this hierarchy leaves the hierarchy and its tree untouched.
        if (h_prop == null || ed == null) {
            return;
        }
        h_prop.update(ed.getAll());
        h_prop.run();

        if (h_tree[num_hierarchy] != null) {
            h_tree[num_hierarchy].update();
        }
    }

    /**
     * A name not in h_prop_codes is ignored.
     */
    public void updateHierarchy(String prop_name) {
        for (int i = 0; i < h_prop_codes.length; i++) {
            if (prop_name.equals(h_prop_codes[i])) {
                updateHierarchy(i);
            }
        }
    }

    public void updateInVocabulary(String oldLabel, CGObject cg_type) {
        int num_hierarchy = -1;
        // Natures 2, 4 and 6 select the concept, relation and nesting hierarchy, in the order of
        // h_prop_codes.
        switch (cg_type.getNature()) {
        case 2:
            num_hierarchy = 0;
            break;
        case 4:
            num_hierarchy = 1;
            break;
        case 6:
            num_hierarchy = 2;
            break;
        }

        HierarchyProperty h_prop = (HierarchyProperty) getVocabulary().getProperty(
        h_prop_codes[num_hierarchy]);
        h_prop.labelChanged(oldLabel, cg_type);
    }

    /**
     * Unlike updateGraphSet2, this always runs, without checking the dirty flag. Only edited
     * graphs that carry a "pattern" property are rebuilt; the result is true only if the message
     * panel ends up empty.
     */
    public boolean updatePatternSet2() {
        HierarchyProperty hp = (HierarchyProperty) docManager.getPatternSet().getProperty(
        "GRAPH_HIERARCHY");
        docManager.getPatternSet().getProperty("GRAPH_HIERARCHY");

        Enumeration e = edited_graphs.elements();

        while (e.hasMoreElements()) {

            CGObject graph = (CGObject) e.nextElement();

            // if the graph is not a pattern
            // continue loop
            if (graph == qgraph || graph.getProperty("pattern") == null) {
                continue;
            }
            Boolean _reduced = (Boolean) graph.getPropertyValue("REDUCED");
            boolean reduced = (_reduced == null ? false : _reduced.booleanValue());

            try {
                if (reduced) {
                    updateGraph(graph);
                } else {
                    if (!hp.isRoot(graph)) {
                        hp.updateBranch(graph, updateGraph(graph));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorListPanel.addMessage(graph, null, 0, "Exception occurs:" + ex, null);
            }
        }

        // Compute the pattern hierarchy

        hp.run();
        Vector new_roots = hp.getRoots();

        Vector graphs = new Vector();
        for (Enumeration e1 = new_roots.elements(); e1.hasMoreElements();) {
            CGObject graph = (CGObject) e1.nextElement();
            try {
                graphs.addAll(updateGraph(graph));
            } catch (Exception ex) {
                errorListPanel.addMessage(graph, null, 0, "" + ex, null);
            }
        }
        hp.update(graphs);
        hp.run();

        // Pattern set validation
        if (errorListPanel.getMessageCount() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Same steps as updatePatternSet2, applied to edited graphs that carry a "pointer" property
     * and to the prototype hierarchy.
     */
    public boolean updateProtoSet2() {
        HierarchyProperty hp = (HierarchyProperty) docManager.getProtoSet().getProperty(
        "GRAPH_HIERARCHY");
        docManager.getProtoSet().getProperty("GRAPH_HIERARCHY");

        Enumeration e = edited_graphs.elements();

        while (e.hasMoreElements()) {
            CGObject _graph = (CGObject) e.nextElement();

            // if the graph is not a prototype
            // continue loop
            if (_graph == qgraph || _graph.getProperty("pointer") == null) {
                continue;
            }
            Boolean _reduced = (Boolean) _graph.getPropertyValue("REDUCED");
            boolean reduced = (_reduced == null ? false : _reduced.booleanValue());

            try {
                if (reduced) {
                    updateGraph(_graph);
                } else {
                    if (!hp.isRoot(_graph)) {
                        hp.updateBranch(_graph, 
                        		updateGraph(_graph));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                errorListPanel.addMessage(_graph, null, 0, "Exception occurs:" + ex, null);
            }
        }

        // Compute the prototype hierarchy

        hp.run();
        Vector new_roots = hp.getRoots();

        Vector graphs = new Vector();
        for (Enumeration e1 = new_roots.elements(); e1.hasMoreElements();) {
            CGObject graph = (CGObject) e1.nextElement();
            try {
                graphs.addAll(updateGraph(graph));
            } catch (Exception ex) {
                errorListPanel.addMessage(graph, null, 0, "" + ex, null);
            }
        }
        hp.update(graphs);
        hp.run();
        // Prototype set validation
        if (errorListPanel.getMessageCount() == 0) {
            return true;
        }
        return false;
    }

    /**
     * A build failure only turns into false here; this method adds no message of its own.
     */
    public boolean updateQueryGraph() {
    	// build and validate query graph
    	try {
    		updateGraph(qgraph);
    	} catch(Exception e) {
    		return false;
    	}
    	return true;
    }

    public boolean updateRequest(CGObject graph) {
        // Earlier messages are cleared first, so the panel shows only problems with this request.
        errorListPanel.clearMessages();
        TallaTecEditor ed = getQueryEditor();
        MutableTreeNode[] roots = ed.getTreeNodes();
        try {
            // The graph is built into the given object from the query editor's nodes, with fresh
            // empty work collections for each call.
            buildGraph(roots, graph, new Vector(), new Vector(), new Vector(), new Hashtable(), new Hashtable());
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Walks the branch below node recursively and keeps going after a failure, so every
     * incompatible pair is reported. A child must have the parent's arity. At each position from 1
     * to arity, the child's concept type must be a kind of the parent's: for arity 2 with parent
     * (A, B) and child (C, D), it checks C against A and D against B.
     */
    private boolean verifySignatureCompatibility(HierarchyProperty.HNode node, HierarchyProperty h_prop) {
        boolean avail = true;
        HierarchyProperty hpropct = (HierarchyProperty) getVocabulary().getProperty(
        "CONCEPT_TYPE_HIERARCHY");
        CGObject relationType = node.cog;
        SignatureProperty sp = (SignatureProperty) relationType.getProperty("signature");
        for (Enumeration e = node.children(); e.hasMoreElements();) {
            HierarchyProperty.HNode node2 = (HierarchyProperty.HNode) e.nextElement();
            SignatureProperty sp2 = (SignatureProperty) node2.cog.getProperty("signature");
            Vector v;
            if (sp.getArity() == sp2.getArity()) {
                for (int num_order = 1; num_order <= sp.getArity(); num_order++) {
                    String parentId = (String) sp.getTypeIdAt(num_order);
                    String childId = (String) sp2.getTypeIdAt(num_order);

                    CGObject ctChild = hpropct.searchById(childId);
                    CGObject ctParent = hpropct.searchById(parentId);
                    TypeProperty childType = new TypeProperty(ctChild);
                    TypeProperty parentType = new TypeProperty(ctParent);
                    if (!hpropct.isKindOf(childType, parentType)) {
                        v = new Vector();
                        v.addElement(relationType);
                        v.addElement(node2.cog);
                        errorListPanel.addMessage(
                        		1,
                        v,
                        0,
                        "Signatures are not compatible: "+ctChild+" is not a kind of "+ctParent+" (num order="+num_order+")",
                        null);
                        avail = false;
                    }
                }
            } else {
                v = new Vector();
                v.addElement(relationType);
                v.addElement(node2.cog);
                errorListPanel.addMessage(1, v, 0, "Relations types on same branch must have same arity", null);
                avail = false;
            }

            if (!verifySignatureCompatibility(node2, h_prop)) {
                avail = false;
            }
        }// end for
        return avail;
    }

    /**
     * Replaces the current tab with an editor for the first type of the nested graph, keeping the
     * zoom and the visible area. Returns false when no editor is current.
     */
    public boolean zoomInGraph(CGObject nested_graph) {
        TallaTecEditor initial_ed = getCurrentEditor();
        if (initial_ed == null) {
            return false;
        }
        double zoom = initial_ed.getScale();
        Rectangle r = initial_ed.getVisibleRect();
        int index = editorTabbedPane.getSelectedIndex();

        editorTabbedPane.remove(index);
        TallaTecEditor ed = editGraph(((CGObject)nested_graph.getType().getTypes().get(0)).getId(), 
        		nested_graph, true, Color.blue, 'f', null);
        ed.setScale(zoom);
        ed.scrollRectToVisible(r);
        return true;
    }

    public void zoomOutGraph(CGObject nested_graph, boolean select) {
        if (nested_graph == null) {
            return;
        }
        // The editor to zoom out of is looked up by the nested graph's id, not taken from the
        // selected tab.
        int index = editorTabbedPane.getEditorIndex(nested_graph.getId());

        TallaTecEditor initial_ed = editorTabbedPane.getEditorAt(index);
        double zoom = initial_ed.getScale();
        Rectangle r = initial_ed.getVisibleRect();

        HierarchyProperty ghprop = (HierarchyProperty) docManager.getGraphSet().getProperty(
        "GRAPH_HIERARCHY");
        Vector roots = ghprop.getRoots();
        for (Enumeration e = roots.elements(); e.hasMoreElements();) {
            CGObject root = (CGObject) e.nextElement();
            // Only the first root found to be a primitive kind of the nested graph is opened, at
            // the same tab index, then scrolled to the nested graph. If no root matches, the tab
            // is left as it is.
            if (ghprop.isPrimitiveKindOf(nested_graph, root)) {
                editorTabbedPane.remove(index);
                TallaTecEditor ed = editGraphAt(root, select, Color.blue, 'F', null, index);
                ed.setScale(zoom);
                ed.scrollObjectToVisible(nested_graph);
                break;
            }
        }

    }

    /**
     * Renders a module of a list by its label.
     *
     * @see EditorManager
     */

    protected class ModuleRenderer extends JLabel implements ListCellRenderer {

        /**
         * True if the item is selected, false otherwise.
         */

        protected boolean selected;

        /**
         * The text comes from the module's "LABEL" property. The selection flag is stored so
         * paint() can pick the background.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            CGObject module = (CGObject) value;
            setText((String) module.getPropertyValue("LABEL"));
            setFont(new Font("SansSerif", Font.PLAIN, 11));
            if (isSelected) {
                setForeground(Color.white);
            } else {
                setForeground(Color.black);
            }
            selected = isSelected;
            return this;
        }

        public void paint(Graphics g) {
            Icon currentI = getIcon();
            Color bColor;

            if (selected) {
                bColor = Color.darkGray;
            } else {
                bColor = Color.white;
            }
            g.setColor(bColor);

            // With an icon, only the area behind the text is filled: a 16-pixel icon with a gap of
            // 4 starts the fill at x = 20.
            if (currentI != null && getText() != null) {
                int offset = (currentI.getIconWidth() + getIconTextGap());
                g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
            } else {
                g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
            }

            super.paint(g);
        }
    }

    /**
     * A graph may be open under its id and under its id with "(r)"; both tabs are closed.
     */
    public void closeEditor(CGObject graph) {
        // Close the editor
        if (isEditorOpened(graph)) {
            editorTabbedPane.removeEditor(graph.getId());
            editorTabbedPane.removeEditor(graph.getId() + "(r)");
        }
        // remove graph from edited_graphs
        if (edited_graphs.containsKey(graph.getId())) {
            edited_graphs.remove(graph.getId());
        }
    }

    /**
     * True if either of the two tab ids for the graph is open.
     */
    public boolean isEditorOpened(CGObject graph) {
    	if (!editorTabbedPane.isEditorOpened(graph.getId())
    			&& !editorTabbedPane.isEditorOpened(graph.getId() + "(r)")) {
    		return false;
    	}
    	return true;
    }

    protected JPanel createConstraintPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        HierarchyProperty hp = (HierarchyProperty) getGraphSet().getProperty(
        "NEGATIVE_CONSTRAINTS_HIERARCHY");
        Vector roots = hp.getRoots();
        final GraphJTree tree = new GraphJTree(roots);
        JScrollPane scrollpane = new JScrollPane(tree);
        panel.add(scrollpane, BorderLayout.CENTER);

        final JLabel label = new JLabel();
        panel.add(label, BorderLayout.SOUTH);
        label.setFont(new Font("SansSerif", Font.PLAIN, 11));
        MouseListener ml = new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                // A press only shows the clicked node's text in the label below the tree.
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    TreeNode node = (TreeNode) (selPath.getLastPathComponent());
                    label.setText(node + "");
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    // The popup is handled on release. The node is selected first, so the menu
                    // acts on the node under the pointer.
                    if (e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e)
                            || e.isPopupTrigger())) {
                        tree.setSelectionPath(selPath);
                        JPopupMenu menu = EditorMenuFactory.instance().
                                createConstraintTreeNodePopupMenu(tree, selPath);
                        menu.show(tree, e.getX(), e.getY());
                    } else if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) (selPath.
                                getLastPathComponent());
                        if (node.getUserObject() != null
                                && node.getUserObject() instanceof CGObject) {
                            CGObject graph = (CGObject) node.getUserObject();
                            TallaTecEditor editor = editGraph(graph, true, Color.red, 'C', null);
                            if (editor != null) {
                                EditorManager.instance().selectGraphEditor(graph);
                            }
                        }
                    }
                }
            }

        };
        tree.addMouseListener(ml);
        panel.addMouseListener(ml);
        return panel;
    }

    protected boolean controlSimpleGraph(CGObject graph) {

        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        Vector obj = new Vector();

        //1. Simple graph must not contain nested graph(s).
        boolean correct = true;
        // Every concept holding a nested graph is reported, not just the first one.
        for (Iterator it = gprop.getConceptIterator(); it.hasNext();) {
            CGObject concept = (CGObject) it.next();
            if (gprop.getNestedGraphVector(concept).size() > 0) {
                obj.clear();
                obj.add(concept);
                errorListPanel.addMessage(graph, obj, 0, "Simple graph must not contain nested graphs", null);
                correct = false;
            }
        }

        //2. Simple graph must not contain correference class(es).
        CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
        if (corefProp != null) {
            // Each coreference class is reported as one message that lists all of its concepts.
            Vector<Vector<CGObject>> corefClasses = corefProp.getCircuits();
            for (Vector<CGObject> corefClass : corefClasses) {
                errorListPanel.addMessage(graph, corefClass, 0, "Simple graph must not contain correference classes", null);
                correct = false;
            }
        }

        return correct;
    }
    /**
     * Errors are attached to to_level_graph, so messages point at the top-level graph even when
     * the check runs on a nested one.
     */
    protected boolean controlWithoutMarkers(CGObject graph, CGObject to_level_graph) {
        boolean correct = true;
        SGGraphProperty prop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        Iterator<CGObject> cIt = prop.getConceptIterator();
        Vector errorElement = new Vector();
        while (cIt.hasNext()) {
            CGObject concept = cIt.next();
            ReferentProperty refProp = (ReferentProperty) concept.getProperty("referent");
            // only generic markers are allowed
            if (!refProp.isGeneric()) {
                errorElement = new Vector();
                errorElement.add(concept);
                errorListPanel.addMessage(to_level_graph, errorElement, 0, "Individual markers don't allowed in this graph", null);
                correct = false;
            }
        }
        return correct;
    }

    /**
     * The value comes from the profile on first use. If the profile gives none, "en" is returned
     * but not stored, so a later call can still pick up the profile value.
     */
    public String getLanguage() {
        if (current_language == null) {
            LanguageProperty langProp = (LanguageProperty) ProfileHandler.instance().getProperty(
            "general", "language");
            if (langProp != null) {
                current_language = langProp.getCurrentLanguage();
            }
        }
        return (current_language == null ? "en" : current_language);
    }

    /**
     * Unlike getLanguage, the "en" fallback is stored when the profile has no application info.
     */
    public String getPrivilegedLanguage() {
        if (privileged_language == null) {
            AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler.instance().
            getProperty("general", "application_info");
            if (appliInfoProp != null) {
                privileged_language = appliInfoProp.getDefaultLanguage();
            } else {
                privileged_language = "en";
            }
        }
        return privileged_language;
    }

    /**
     * Passing null makes the next getLanguage call read the profile again.
     */
    public void setLanguage(String lang) {
        current_language = lang;
    }
    /**
     * All tabs are closed before the edited graphs and the set are dropped, so no editor is left
     * showing a graph that is no longer in the set.
     */
    public void clearGraphSet() {
        editorTabbedPane.removeAll();
        edited_graphs.clear();
        docManager.clearGraphSet();
    }
}
