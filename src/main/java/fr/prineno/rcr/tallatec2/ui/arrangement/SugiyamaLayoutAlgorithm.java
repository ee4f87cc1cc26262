package fr.prineno.rcr.tallatec2.ui.arrangement;

import java.awt.Point;

import javax.swing.SwingConstants;

import com.jgraph.layout.JGraphLayout;
import com.jgraph.layout.hierarchical.JGraphHierarchicalLayout;

/**
 * Sugiyama's layered layout (jgraph's hierarchical layout): the source of each edge stands in a
 * layer above (vertical) or left of (horizontal) its target. The spacing is the distance between
 * two cells of a layer (x when vertical) and between two layers (y when vertical).
 */
public class SugiyamaLayoutAlgorithm extends JGraphLayoutAlgorithm {

	protected boolean vertical = true;

	protected Point spacing = new Point(60, 60);

	public void setVertical(boolean vertical) {
		this.vertical = vertical;
	}

	public void setSpacing(Point spacing) {
		this.spacing = spacing;
	}

	@Override
	protected JGraphLayout createLayout() {
		JGraphHierarchicalLayout layout = new JGraphHierarchicalLayout();
		layout.setOrientation(vertical ? SwingConstants.NORTH : SwingConstants.WEST);
		layout.setIntraCellSpacing(vertical ? spacing.x : spacing.y);
		layout.setInterRankCellSpacing(vertical ? spacing.y : spacing.x);
		return layout;
	}
}
