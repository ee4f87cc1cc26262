package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeRouting;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Kind-of link of a type hierarchy edition. The source is the supertype and the target the
 * subtype (an edge is drawn from the supertype to the subtype); the arrow head stands on the
 * supertype.
 */
public class KindOfEdge extends DisplayedEdge {

	public KindOfEdge(DisplayedVertex supertype, DisplayedVertex subtype) {
		super(supertype, subtype);
	}

	@Override
	public Map createEdgeCellAttributes(ITallatecProject prj, TallatecEdgeGraphCell cell) {
		Map map = new Hashtable();
		GraphConstants.setLineBegin(map, GraphConstants.ARROW_TECHNICAL);
		GraphConstants.setBeginFill(map, true);
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		GraphConstants.setLineColor(map, Color.black);
		GraphConstants.setEditable(map, false);
		GraphConstants.setRouting(map, TallatecEdgeRouting.instance());
		cell.setUserObject(displayText(prj));
		return map;
	}
}
