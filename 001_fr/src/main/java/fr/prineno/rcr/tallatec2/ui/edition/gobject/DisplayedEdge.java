package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.util.Map;

/**
 * An edge of a JGraphEdition between two displayed vertices.
 */
public abstract class DisplayedEdge extends DisplayedObject {

	public abstract DisplayedVertex getSource();

	public abstract DisplayedVertex getTarget();

	public abstract Map createEdgeCellAttributes(ITallatecProject prj, TallatecEdgeGraphCell cell);

	/**
	 * Joins the edge to other ends, as a copy of the edge between copied vertices does.
	 */
	public abstract void remap(DisplayedVertex source, DisplayedVertex target);

	@Override
	public String displayText(ITallatecProject prj) {
		return "";
	}
}
