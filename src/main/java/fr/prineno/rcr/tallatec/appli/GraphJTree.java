package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.StringProperty;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

/**
 * Tree of graphs (facts, rules, constraints, patterns, prototypes) grouped by their "set"
 * property: the hidden root holds one node per set (its name), each set the nodes of its graphs
 * (the CGObject). Renaming a set node changes the "set" of its graphs; renaming a graph node
 * changes its LABEL and DISPLAY_TEXT.
 */
public class GraphJTree extends JTree {

	/** set name to the Vector of its graphs, in the order first met */
	protected LinkedHashMap graphsBySet = new LinkedHashMap();

	public GraphJTree(Vector roots) {
		this(roots, new DefaultTreeCellRenderer());
	}

	public GraphJTree(Vector roots, TreeCellRenderer renderer) {
		setRootVisible(false);
		setShowsRootHandles(true);
		setEditable(true);
		setCellRenderer(renderer);
		update(roots);
	}

	/** the editor follows the renderer, so that an edited cell looks like the others */
	public void setCellRenderer(TreeCellRenderer renderer) {
		super.setCellRenderer(renderer);
		if (renderer instanceof DefaultTreeCellRenderer)
			setCellEditor(new GraphTreeCellEditor((DefaultTreeCellRenderer) renderer));
	}

	/** a graph shows its label, or its id */
	public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		Object o = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
		if (o instanceof CGObject)
			return ((CGObject) o).getLabel() != null ? ((CGObject) o).getLabel() : ((CGObject) o).getId();
		return super.convertValueToText(value, selected, expanded, leaf, row, hasFocus);
	}

	/** files the graph under its set (no set: "default_set") */
	public void addGraph(CGObject graph) {
		String set = (String) graph.getPropertyValue("set");
		if (set == null)
			set = "default_set";
		Vector v = (Vector) graphsBySet.get(set);
		if (v == null) {
			v = new Vector();
			graphsBySet.put(set, v);
		}
		if (!v.contains(graph))
			v.addElement(graph);
	}

	/** rebuilds the tree from the graphs */
	public void update(Vector roots) {
		graphsBySet.clear();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Graphs", true);
		if (roots == null || roots.size() == 0) {
			root.add(new DefaultMutableTreeNode("default_set", true));
		} else {
			for (int i = 0; i < roots.size(); i++)
				addGraph((CGObject) roots.elementAt(i));
		}
		for (Iterator i = graphsBySet.keySet().iterator(); i.hasNext();) {
			String set = (String) i.next();
			DefaultMutableTreeNode setNode = new DefaultMutableTreeNode(set, true);
			root.add(setNode);
			for (Enumeration e = ((Vector) graphsBySet.get(set)).elements(); e.hasMoreElements();)
				setNode.add(new DefaultMutableTreeNode(e.nextElement(), false));
		}
		setModel(new DefaultTreeModel(root));
		for (int row = 0; row < getRowCount(); row++)
			expandRow(row);
	}

	protected class GraphTreeCellEditor extends DefaultTreeCellEditor {

		/** the user object of the node being edited */
		private Object item;
		private DefaultMutableTreeNode node;

		public GraphTreeCellEditor(DefaultTreeCellRenderer renderer) {
			super(GraphJTree.this, renderer);
		}

		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected,
				boolean expanded, boolean leaf, int row) {
			node = (DefaultMutableTreeNode) value;
			item = node.getUserObject();
			if (item instanceof CGObject) {
				Object label = ((CGObject) item).getPropertyValue("LABEL");
				return super.getTreeCellEditorComponent(tree, label == null ? ((CGObject) item).getId() : label,
						isSelected, expanded, leaf, row);
			}
			return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
		}

		/** a blank name keeps the old one; the node keeps its graph */
		public Object getCellEditorValue() {
			String value = ((String) super.getCellEditorValue()).trim();
			if (item instanceof CGObject) {
				CGObject graph = (CGObject) item;
				if (value.length() > 0) {
					graph.addProperty(new StringProperty("LABEL", value, "graph label"));
					graph.addProperty(new StringProperty("DISPLAY_TEXT", value, "displayed text"));
					EditorManager.instance().graphLabelUpdated(graph);
					EditorManager.instance().dirtyGraphSet();
				}
				return graph;
			}
			if (value.length() == 0 || value.equals(item))
				return item;
			Vector graphs = (Vector) graphsBySet.remove(item);
			if (graphs == null)
				graphs = new Vector();
			graphsBySet.put(value, graphs);
			for (Enumeration e = node.children(); e.hasMoreElements();) {
				Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (o instanceof CGObject)
					((CGObject) o).addProperty(new StringProperty("set", value, "graph family"));
			}
			EditorManager.instance().dirtyGraphSet();
			return value;
		}
	}
}
