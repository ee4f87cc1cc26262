/*
 * A Swing tree that lists graphs grouped into folders by set name. It keeps a map from set name to
 * that set's graphs, and update rebuilds both the map and the tree model from it. The inner
 * renderer draws each node's label with striped row colours. The inner editor renames either a set
 * folder or a graph. Renaming a folder moves its map entry and resets the set of every graph in
 * it. Renaming a graph goes through only when its new label is not already taken.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class GraphJTree extends JTree {

    /**
     * Holds set name to Vector of graphs, in the order each set was first seen, which is also the
     * order of the folders under the root; the editor reads and rewrites it when a folder is
     * renamed.
     */
    protected LinkedHashMap graphsBySet = new LinkedHashMap();

    ITallatecProject pEnv;

    /**
     * The icon the editor always shows beside the text field, whatever kind of node is being
     * edited.
     */
    protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");

    GraphJTree(ITallatecProject pEnv, Vector graphs) {
        super();
        this.pEnv = pEnv;
        setRootVisible(false);
        setShowsRootHandles(true);
        setEditable(true);
        setDragEnabled(true);
        setCellRenderer(new GraphJTree.GraphTreeCellRenderer());
        // The editor wraps the installed renderer so the edited cell keeps the renderer's look;
        // the cast requires that renderer to be a DefaultTreeCellRenderer.
        setCellEditor(new GraphTreeCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()));

        update(graphs);
    }

    /**
     * Builds the tree with the default renderer first, then swaps in the given one and rebuilds
     * the editor so that the editor wraps the new renderer instead of the old one.
     */
    GraphJTree(ITallatecProject pEnv, Vector graphs, DefaultTreeCellRenderer renderer) {
        this(pEnv, graphs);
        setCellRenderer(renderer);
        setCellEditor(new GraphTreeCellEditor(this, (DefaultTreeCellRenderer) getCellRenderer()));
    }

    /**
     * Files the graph under its set, or under "default_set" when the set is null. A new Vector is
     * created the first time a set is seen. Only the map changes here; the displayed model is
     * built from the map inside update.
     */
    public void addGraph(CGraph graph) {
        String setname = graph.getSet();
        if (setname == null) {
            setname = "default_set";
        }
        Vector v = (Vector) graphsBySet.get(setname);
        if (v == null) {
            v = new Vector();
            graphsBySet.put(setname, v);
        }
        v.addElement(graph);
    }

    protected class GraphTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
        protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
        protected boolean selected;

        public GraphTreeCellRenderer() {
            super();
            // Opaque so that the background colours set below fill the whole label.
            setOpaque(true);
        }

        @Override
        public java.awt.Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {

            if (value instanceof DefaultMutableTreeNode) {
                if (((DefaultMutableTreeNode) value).getUserObject() instanceof CgObject) {
                    CgObject cog = (CgObject) ((DefaultMutableTreeNode) value).getUserObject();

                    // Model objects show their name, with the full toString kept for the tooltip;
                    // other user objects such as folder names are shown as their string value.
                    setText(cog.getName());
                    setToolTipText(cog.toString());
                } else {
                    setText("" + ((DefaultMutableTreeNode) value).getUserObject());
                }

                Color bg_color = null;
                Color fg_color = null;

                if (selected) {
                    bg_color = new Color(0.29f, 0.349f, 0.643f);
                    fg_color = Color.white;
                } else {
                    // Unselected rows alternate by parity: row 4 gives 4 % 2 == 0 and is white,
                    // row 5 is light grey.
                    if ((row % 2) == 0) {
                        bg_color = Color.white;
                    } else {
                        bg_color = new Color(0.933f, 0.933f, 0.933f);
                    }

                    fg_color = Color.black;
                }

                setForeground(fg_color);
                setBackground(bg_color);
                setFont(defaultFont);
            }
            return this;
        }
    }

    public class GraphTreeCellEditor extends DefaultTreeCellEditor {

        /**
         * The user object of the node whose edit is in progress, captured in
         * getTreeCellEditorComponent and read back here to decide how the typed text is applied.
         */
        private Object item;

        public GraphTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
            super(tree, renderer);
        }

        /**
         * Turns the typed text into the node's new user object. For a folder it returns the new
         * name, or the old one to refuse the change. For a graph it always returns the graph
         * itself, renamed only when that is allowed, so the node keeps pointing at the model
         * object.
         */
        @Override
        public Object getCellEditorValue() {
            Object value = super.getCellEditorValue();

            if (item == null) {
                return value;
            }
            if (item instanceof String) {
                // Blank text leaves the folder name unchanged.
                if (((String) value).trim().length() == 0) {
                    return item;
                }
                if (item != value) {
                    // A name already used by another set is refused, so two folders can never
                    // share one map key.
                    if (graphsBySet.get(value) != null) {
                        return item;
                    }
                    Vector graphs = (Vector) graphsBySet.get(item);
                    if (graphs != null) {
                        graphsBySet.remove(item);
                        graphsBySet.put(value, graphs);
                        Enumeration e = graphs.elements();
                        while (e.hasMoreElements()) {
                            CGraph graph = (CGraph) e.nextElement();
                            graph.setSet((String) value);
                        }
                    } else {
                        // A folder with no entry in the map, such as the placeholder "default_set"
                        // made for an empty list, gets an empty Vector under its new name.
                        graphsBySet.put(value, new Vector());
                    }
                }
                return value;
            }

            if (item instanceof CGraph) {

                String newlabel = ((String) value).trim();

                if (newlabel.length() > 0) {

                    boolean isRule = item instanceof Rule;
                    boolean canRename = false;

                    // Rules are checked against the whole rule set, other graphs only against the
                    // graph set they belong to; the graph keeps its old name when the label
                    // already exists there.
                    if (isRule) {
                        canRename = !pEnv.getKnowledgeBase().getRuleSet().labelExist(newlabel);
                    } else {
                        canRename = !pEnv.getKnowledgeBase().getGraphSetOf((CGraph) item).labelExist(newlabel);
                    }

                    if (canRename) {
                        ((CGraph) item).setName(newlabel);
                    }

                }

                return item;
            }
            return value;
        }

        @Override
        protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf,
                int row) {
            // Ignores the node and always reserves room for editing_icon: the text field starts
            // after the icon width plus the renderer's icon-text gap.
            editingIcon = editing_icon;
            offset = renderer.getIconTextGap() + editing_icon.getIconWidth();
        }

        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
                boolean leaf, int row) {

            if (value instanceof DefaultMutableTreeNode) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                Object userObject = node.getUserObject();
                // True for every non-null user object, so item is replaced at the start of each
                // edit; it keeps its previous value only when the user object is null.
                if (userObject instanceof Object) {
                    item = node.getUserObject();
                }
                if (userObject instanceof CgObject) {
                    CgObject graph = (CgObject) userObject;
                    // Model objects are edited through their name rather than their toString text.
                    return super.getTreeCellEditorComponent(tree, graph.getName(), isSelected, expanded, leaf, row);
                }
            }
            return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
        }

    }

    /**
     * Discards the current map and tree and rebuilds both from the given graphs. A null or empty
     * list yields a single empty "default_set" folder.
     */
    public void update(Vector graphs) {
        graphsBySet.clear();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Graphs", true);
        if (graphs == null || graphs.size() == 0) {
            root.add(new DefaultMutableTreeNode("default_set", true));
        } else {
            for (int i = 0; i < graphs.size(); i++) {
                addGraph((CGraph) graphs.elementAt(i));
            }
        }
        DefaultMutableTreeNode parent;
        for (Iterator i = graphsBySet.keySet().iterator(); i.hasNext();) {
            String key = (String) i.next();
            // Graphs whose set is "?" hang directly under the hidden root instead of getting a
            // folder.
            if (key.equals("?")) {
                parent = root;
            } else {
                parent = new DefaultMutableTreeNode(key, true);
                root.add(parent);
            }
            Vector v = (Vector) graphsBySet.get(key);
            for (int x = 0; x < v.size(); x++) {
                CgObject cog = (CgObject) v.elementAt(x);
                // Graph nodes do not allow children, so only folders can hold other nodes.
                parent.add(new DefaultMutableTreeNode(cog, false));
            }
        }

        setModel(new DefaultTreeModel(root));
    }
}
