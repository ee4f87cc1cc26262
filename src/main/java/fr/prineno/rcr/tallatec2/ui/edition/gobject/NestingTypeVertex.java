/*
 * A graph vertex for a nesting type. It chooses an oval or rectangle view from the nesting-type
 * shape preference and styles the cell from the nesting-type colour preferences. It labels the
 * cell with the nesting type's label in the project's language, and adds a translate entry to the
 * popup after the inherited actions. As with the other vertices, createCellAttributes sets the
 * gradient flag before setBackground reads it.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.action.edit.TranslateAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Nesting Type Vertex representing a nesting type in a graph
 */
public class NestingTypeVertex extends TypeVertex {

	public NestingTypeVertex(String type) {
		super(type);
	}

	@Override
	public VertexView createVertexView(TallatecGraphCell cell) {
		// The shape preference is matched without regard to case: "ellipse" or "oval" gives an
		// OvalView, and anything else gives a RectangleView. Both views use a plain
		// DefaultGraphCellEditor for in-place editing.
		if (Preferences.shapeNestingType().equalsIgnoreCase("ellipse")
				|| Preferences.shapeNestingType().equalsIgnoreCase("oval"))
			return new OvalView(cell) {
				@Override
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};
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
		// This must come before setBackground. With a gradient, the preference colour is drawn
		// over a white background; without one, it fills the background directly.
		gradient = Preferences.getBoolean("gradientNestingType", false);
		Color backgroundColor = Preferences.backgroundColorNestingType();
		setBackground(map, backgroundColor);
		GraphConstants.setBorderColor(map, Preferences.borderColorNestingType());
		GraphConstants.setForeground(map, Preferences.foregroundColorNestingType());
		GraphConstants.setOpaque(map, true);
		GraphConstants.setInset(map, 0);
		// The 1-pixel line border uses the same preference colour as the border colour attribute.
		// The inset of 0 keeps the label against it.
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(Preferences.borderColorNestingType(), 1));
		GraphConstants.setResize(map, true);
		cell.setUserObject(displayText(prj));
		return map;
	}

	@Override
	public String displayText(ITallatecProject prj) {
		// The label is looked up by type in the vocabulary for the project's current language.
		return prj.getVocabulary().getNestingTypeLabel(type, prj.getLanguage());
	}

	@Override
	public void createActions(ITallatecProject prj, JGraphEdition edition, JPopupMenu menu, Font menuFont, Point pt) {
		// The inherited actions are added first, then a separator, then the translate entry for
		// this nesting type.
		super.createActions(prj, edition, menu, menuFont, pt);
		menu.addSeparator();
		menu.add(new TranslateAction(prj, type, 3)).setFont(menuFont);
	}
}
