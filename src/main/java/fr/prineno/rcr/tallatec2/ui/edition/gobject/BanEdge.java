/*
 * Edge joining a BanVertex to another vertex. It is drawn as a plain line with no arrowheads, uses
 * the ban width and colour from Preferences, cannot be edited, is routed by TallatecEdgeRouting,
 * and has empty text.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeRouting;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

public class BanEdge extends DisplayedEdge {

	public BanEdge(DisplayedVertex source, DisplayedVertex target) {
		super(source, target);
	}

    @Override
    public Map createEdgeCellAttributes(ITallatecProject prj,
    									TallatecEdgeGraphCell cell
    	) {
        Map map = cell.getAttributes();
        GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
        GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
        float line_width = Preferences.getBanEdgeWidth();
		// A width of zero or less keeps the default line width.
		if (line_width > 0) {
        	GraphConstants.setLineWidth(map, line_width);
		}
        GraphConstants.setLineColor(map, Preferences.getBanEdgeColor());
        GraphConstants.setEditable(map, false);
        String display_text = cell.getEdge().displayText(prj);
        // The cell value and user object are set only for non-null text.
        if (display_text != null) {
        	GraphConstants.setValue(map, display_text);
        	cell.setUserObject(display_text);
        }
        GraphConstants.setLineStyle(map, 12);
        GraphConstants.setRouting(map, TallatecEdgeRouting.instance());
        return map;
    }

	@Override
	public String displayText(ITallatecProject prj) {
		return "";
	}

	/**
	 * Returns the source when it is a BanVertex, else the target cast to BanVertex, so one
	 * endpoint is expected to be a ban vertex; getTypeVertex returns the other endpoint.
	 */
	public BanVertex getBanVertex() {
		if (source instanceof BanVertex)
			return (BanVertex) source;
		else
			return (BanVertex) target;
	}
	
	public DisplayedVertex getTypeVertex() {
		if (source instanceof BanVertex)
			return target;
		else
			return source;
	}
}
