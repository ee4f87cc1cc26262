/*
 * JGraph edge cell that holds the DisplayedEdge it draws.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;

import org.jgraph.graph.DefaultEdge;

/**
 * The cell of a displayed edge.
 */
public class TallatecEdgeGraphCell extends DefaultEdge {

	protected DisplayedEdge edge;

	public TallatecEdgeGraphCell(DisplayedEdge edge) {
		// The user object is an empty string; the edge is kept in the field instead.
		super("");
		this.edge = edge;
	}

	public DisplayedEdge getEdge() {
		return edge;
	}
}
