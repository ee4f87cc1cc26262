package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeRouting;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Link of a rule between a hypothesis concept and the conclusion concept that stands for the same
 * entity (a couple of the frontier): a dashed line of the color of rules.
 */
public class FrontierEdge extends DisplayedEdge {

	public FrontierEdge(DisplayedVertex source, DisplayedVertex target) {
		super(source, target);
	}

	@Override
	public Map createEdgeCellAttributes(ITallatecProject prj, TallatecEdgeGraphCell cell) {
		Map map = new Hashtable();
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		GraphConstants.setDashPattern(map, new float[] { 6, 3 });
		GraphConstants.setLineColor(map, Preferences.getRuleColor());
		GraphConstants.setEditable(map, false);
		GraphConstants.setRouting(map, TallatecEdgeRouting.instance());
		cell.setUserObject(displayText(prj));
		return map;
	}
}
