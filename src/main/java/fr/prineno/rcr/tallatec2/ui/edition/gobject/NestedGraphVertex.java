/*
 * A vertex whose cell holds the cells of a graph nested in a concept. Its label is the label of
 * the graph's first nesting type. It is always drawn as a rectangle with the label at the top and
 * is opaque as a group. Conclusion graphs take the rule colour for text and border. Cloning the
 * vertex also clones its graph.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Nested graph vertex: the cell of a graph nested in a concept holds the cells of that graph. Its
 * label is the nesting type of the graph, which an edition in place changes.
 */
public class NestedGraphVertex extends DisplayedVertex {

	protected CGraph graph;

	public NestedGraphVertex(CGraph graph) {
		this.graph = graph;
	}

	public CGraph getGraph() {
		return graph;
	}

	@Override
	public String getId() {
		return graph.getId();
	}

	@Override
	public boolean isNestedGraph() {
		return true;
	}

	@Override
	public String displayText(ITallatecProject prj) {
		// A graph with no type shows "?". Otherwise only the first type counts. If prj.ntLabel
		// returns null for it, the raw type identifier is shown instead, so a type "t1" without a
		// label shows "t1".
		String[] types = graph.getType();
		if (types.length == 0)
			return "?";
		String label = prj.ntLabel(types[0]);
		return label != null ? label : types[0];
	}

	@Override
	public VertexView createVertexView(TallatecGraphCell cell) {
		// Unlike the other vertices, this one ignores shape preferences. In-place editing uses the
		// plain DefaultGraphCellEditor.
		return new RectangleView(cell) {
			@Override
			public GraphCellEditor getEditor() {
				return new DefaultGraphCellEditor();
			}
		};
	}

	@Override
	public Map createCellAttributes(ITallatecProject prj, TallatecGraphCell cell) {
		Map map = new Hashtable();
		// The gradient flag must be set before setBackground reads it.
		gradient = Preferences.getBoolean("gradientNestedGraph", false);
		Color backgroundColor = Preferences.backgroundColorNestedGraph();
		setBackground(map, backgroundColor);
		// In a rule's conclusion, both the border and the text take the rule colour. Otherwise
		// they use the nested-graph preferences.
		Color borderColor = conclusion ? Preferences.getRuleColor() : Preferences.borderColorNestedGraph();
		GraphConstants.setForeground(map, conclusion ? Preferences.getRuleColor() : Preferences.foregroundColorNestedGraph());
		GraphConstants.setBorderColor(map, borderColor);
		GraphConstants.setOpaque(map, true);
		// Group opacity fills the area of the cells the graph holds.
		GraphConstants.setGroupOpaque(map, true);
		// the label stands above the cells the graph holds
		GraphConstants.setInset(map, 20);
		// Aligning the label to the top keeps it in the 20-pixel inset above the inner cells.
		GraphConstants.setVerticalAlignment(map, SwingConstants.TOP);
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 1));
		GraphConstants.setResize(map, true);
		cell.setUserObject(displayText(prj));
		return map;
	}

	/**
	 * The graph is copied too.
	 */
	@Override
	public Object clone() {
		// The copy is shallow until its graph is replaced by a clone here, so changing the copy's
		// graph leaves this one unchanged.
		Object o = super.clone();
		if (o != null)
			((NestedGraphVertex) o).graph = (CGraph) graph.clone();
		return o;
	}
}
