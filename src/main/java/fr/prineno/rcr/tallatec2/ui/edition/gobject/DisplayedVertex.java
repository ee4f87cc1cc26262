package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Map;

import javax.swing.JPopupMenu;

import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * A vertex of a JGraphEdition. It gives the view and the attributes of its cell, and the actions of
 * its popup. Its position is negative while it was never placed.
 */
public abstract class DisplayedVertex extends DisplayedObject {

	/** drawn with a gradient (set by createCellAttributes) */
	protected boolean gradient = false;

	/** stands in the conclusion of a rule */
	protected boolean conclusion = false;

	/** holds other vertices (a concept with nested graphs, a nested graph) */
	protected boolean container = false;

	/** the vertex a prototypic graph points to */
	protected boolean pointer = false;

	protected int x = -1;
	protected int y = -1;

	/** kept when the neighbours of a reduced graph are shown */
	protected boolean alwaysDisplayed = false;

	/** number of edges of the graph that a reduced edition does not show */
	protected int missingEdges = 0;

	/**
	 * Gives the cell its background color; with a gradient, the color is the gradient's, over a
	 * white background.
	 */
	protected void setBackground(Map map, Color backgroundColor) {
		if (gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else
			GraphConstants.setBackground(map, backgroundColor);
	}

	public abstract String getId();

	public abstract VertexView createVertexView(TallatecGraphCell cell);

	public abstract Map createCellAttributes(ITallatecProject prj, TallatecGraphCell cell);

	/**
	 * Adds the actions on this vertex to its popup menu; none by default.
	 */
	public void createActions(ITallatecProject prj, JGraphEdition edition, JPopupMenu menu, Font menuFont, Point pt) {
	}

	public boolean isConclusion() {
		return conclusion;
	}

	public void setConclusion(boolean conclusion) {
		this.conclusion = conclusion;
	}

	public boolean isNestedGraph() {
		return false;
	}

	public boolean isContainer() {
		return container;
	}

	public void setContainer(boolean container) {
		this.container = container;
	}

	public void setPointer(boolean pointer) {
		this.pointer = pointer;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Point getPosition() {
		return new Point(x, y);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public boolean alwaysDisplayed() {
		return alwaysDisplayed;
	}

	public void setAlwaysDisplayed(boolean alwaysDisplayed) {
		this.alwaysDisplayed = alwaysDisplayed;
	}

	public int missingEdges() {
		return missingEdges;
	}

	public void setMissingEdges(int missingEdges) {
		this.missingEdges = missingEdges;
	}

	/**
	 * False when the label is missing in the current language.
	 */
	public boolean translated() {
		return true;
	}
}
