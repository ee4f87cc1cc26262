package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeRouting;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Edge between a concept and a relation, labelled by the position of the concept in the relation
 * (the linking number, -1 while none is set). Its ends may come in either order.
 */
public class DisplayedCREdge extends DisplayedEdge {

	protected int numorder;

	public DisplayedCREdge(DisplayedVertex source, DisplayedVertex target, int numorder) {
		super(source, target);
		this.numorder = numorder;
	}

	public int getNumorder() {
		return numorder;
	}

	public void setNumorder(int numorder) {
		this.numorder = numorder;
	}

	/** the concept end, or null */
	public ConceptVertex getConceptVertex() {
		if (source instanceof ConceptVertex)
			return (ConceptVertex) source;
		return target instanceof ConceptVertex ? (ConceptVertex) target : null;
	}

	/** the relation end, or null */
	public RelationVertex getRelationVertex() {
		if (source instanceof RelationVertex)
			return (RelationVertex) source;
		return target instanceof RelationVertex ? (RelationVertex) target : null;
	}

	@Override
	public String displayText(ITallatecProject prj) {
		return numorder > 0 ? String.valueOf(numorder) : "";
	}

	@Override
	public Map createEdgeCellAttributes(ITallatecProject prj, TallatecEdgeGraphCell cell) {
		Map map = new Hashtable();
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		Color color = source.isConclusion() && target.isConclusion() ? Preferences.getRuleColor() : Color.black;
		GraphConstants.setLineColor(map, color);
		GraphConstants.setForeground(map, color);
		GraphConstants.setEditable(map, false);
		GraphConstants.setRouting(map, TallatecEdgeRouting.instance());
		cell.setUserObject(displayText(prj));
		return map;
	}
}
