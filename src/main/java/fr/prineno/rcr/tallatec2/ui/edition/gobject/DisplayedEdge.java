package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.util.Map;

/**
 * An edge of a JGraphEdition between two displayed vertices.
 */
public abstract class DisplayedEdge extends DisplayedObject {

	protected DisplayedVertex source, target;

	protected DisplayedEdge(DisplayedVertex source, DisplayedVertex target) {
		this.source = source;
		this.target = target;
	}

	public DisplayedVertex getSource() {
		return source;
	}

	public DisplayedVertex getTarget() {
		return target;
	}

	public abstract Map createEdgeCellAttributes(ITallatecProject prj, TallatecEdgeGraphCell cell);

	/**
	 * Joins the edge to other ends, as a copy of the edge between copied vertices does.
	 */
	public void remap(DisplayedVertex source, DisplayedVertex target) {
		this.source = source;
		this.target = target;
	}

	@Override
	public String displayText(ITallatecProject prj) {
		return "";
	}
}
