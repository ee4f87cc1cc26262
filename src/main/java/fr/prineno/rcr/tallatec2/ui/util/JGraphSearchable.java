package fr.prineno.rcr.tallatec2.ui.util;

import com.jidesoft.swing.Searchable;

import java.util.Vector;

import org.jgraph.JGraph;

/**
 * Searchable (JIDE) over the vertices of a JGraph, found by their labels: a match is selected and
 * scrolled to.
 */
public class JGraphSearchable extends Searchable {

	public JGraphSearchable(JGraph graph) {
		super(graph);
	}

	protected JGraph getGraph() {
		return (JGraph) _component;
	}

	/** the vertex cells, at any depth, in the order of the model */
	protected Vector getVertices() {
		JGraph graph = getGraph();
		Vector v = new Vector();
		for (Object cell : graph.getDescendants(graph.getRoots()))
			if (!graph.getModel().isPort(cell) && !graph.getModel().isEdge(cell))
				v.addElement(cell);
		return v;
	}

	protected int getSelectedIndex() {
		Object cell = getGraph().getSelectionCell();
		return cell == null ? -1 : getVertices().indexOf(cell);
	}

	/**
	 * Selects the vertex of that index; -1 (nothing found, as for the bar's first text, searched
	 * once the edition is open) leaves the selection as it is.
	 */
	protected void setSelectedIndex(int index, boolean incremental) {
		if (index < 0)
			return;
		Object cell = getVertices().elementAt(index);
		if (incremental)
			getGraph().addSelectionCell(cell);
		else
			getGraph().setSelectionCell(cell);
		getGraph().scrollCellToVisible(cell);
	}

	protected int getElementCount() {
		return getVertices().size();
	}

	protected Object getElementAt(int index) {
		return getVertices().elementAt(index);
	}

	protected String convertElementToString(Object element) {
		return getGraph().convertValueToString(element);
	}
}
