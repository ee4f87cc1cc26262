/*
 * A coreference edge drawn as a gray dashed line with no arrows. Its label is always empty.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeRouting;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Coreference link between two concepts that stand for the same entity: a dashed line.
 */
public class CorefEdge extends DisplayedEdge {

	public CorefEdge(DisplayedVertex source, DisplayedVertex target) {
		super(source, target);
	}

	@Override
	public Map createEdgeCellAttributes(ITallatecProject prj, TallatecEdgeGraphCell cell) {
		Map map = new Hashtable();
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		// The dash pattern is 4 pixels drawn, then 4 pixels skipped. The routing comes from the
		// shared TallatecEdgeRouting instance, and the edge is not editable in place.
		GraphConstants.setDashPattern(map, new float[] { 4, 4 });
		GraphConstants.setLineColor(map, Color.gray);
		GraphConstants.setEditable(map, false);
		GraphConstants.setRouting(map, TallatecEdgeRouting.instance());
		cell.setUserObject(displayText(prj));
		return map;
	}
}
