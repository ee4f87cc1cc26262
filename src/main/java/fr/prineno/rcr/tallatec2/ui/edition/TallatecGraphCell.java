package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;

import org.jgraph.graph.DefaultGraphCell;

/**
 * The cell of a displayed vertex; its children are its port and, for a container, the cells it
 * holds.
 */
public class TallatecGraphCell extends DefaultGraphCell {

	protected DisplayedVertex vertex;

	public TallatecGraphCell(DisplayedVertex vertex) {
		super(vertex.getId());
		this.vertex = vertex;
	}

	public DisplayedVertex getDisplayedVertex() {
		return vertex;
	}
}
