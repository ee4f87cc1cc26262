/*
 * Draws a relation type as a graph vertex and supplies its right-click menu. createVertexView
 * picks an oval or rectangle view from the relation-type shape preference. createCellAttributes
 * builds the JGraph attribute map from the relation-type color preferences and sets the cell's
 * user object to the label. displayText looks that label up in the project vocabulary for the
 * project's language, and createActions adds translation and signature items after the base type
 * items.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.action.edit.ChangeSignatureAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ProposeSignatureAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.TranslateAction;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Relation Type Vertex representing a relation type in a graph
 *
 */
public class RelationTypeVertex extends TypeVertex {

	public RelationTypeVertex(String type) {
		super(type);
	}

	@Override
	public VertexView createVertexView(TallatecGraphCell cell) {
		// Shape names are compared ignoring case, so "Ellipse" or "OVAL" give an oval view; any
		// other value falls to the rectangle view.
		if (Preferences.shapeRelationType().equalsIgnoreCase("ellipse")
			|| Preferences.shapeRelationType().equalsIgnoreCase("oval")) {
			return new OvalView(cell) {

				@Override
			    public GraphCellEditor getEditor() {
					// Each getEditor call returns a new plain DefaultGraphCellEditor, whereas
					// relation vertices edit through their own editor component.
					return new DefaultGraphCellEditor();
				}
			};

		}
		else {
			return new RectangleView(cell) {

				@Override
			    public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};

		}
	}

/**
 * Define graphical attributes of Relation type vertice
 */
	@Override
	public Map createCellAttributes(ITallatecProject prj, TallatecGraphCell cell) {
		Map map = new Hashtable();

		// Gradient color

		gradient = Preferences.gradientRelationType();
		Color backgroundColor = Preferences.backgroundColorRelationType();

		// With a gradient, the preference color becomes the gradient color over a white
		// background; without one, it fills the background directly.
		if (gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}

		// Border and foreground color
		GraphConstants.setBorderColor(map, Preferences.borderColorRelationType());
		GraphConstants.setForeground(map, Preferences.foregroundColorRelationType());

		// Insets
		GraphConstants.setOpaque(map, true);
		GraphConstants.setInset(map, 0);
		GraphConstants.setBorder(map, BorderFactory.createLineBorder(Preferences.borderColorRelationType(), 1));
		GraphConstants.setResize(map, true);

		// The user object is the vocabulary label, so the graph shows that text rather than the
		// raw type id.
		cell.setUserObject(displayText(prj));

		return map;
	}


	@Override
	public String displayText(ITallatecProject prj) {
		return prj.getVocabulary().getRelationTypeLabel(type, prj.getLanguage());
	}

	/**
	 * creates all actions proposed for a relation type when the user makes a right click on the relation type in the graph
	 */
	@Override
	public void createActions(ITallatecProject prj, JGraphEdition edition, JPopupMenu menu, Font menuFont, Point pt) {
		// The base items (show in tree, parents, children) come first, with a separator before the
		// relation-type items.
		super.createActions(prj, edition, menu, menuFont, pt);
		menu.addSeparator();

		// 2 is the same value TypeVertex.hierarchy returns for a relation type vertex.
		TranslateAction translateAction = new TranslateAction(prj, type, 2);
		menu.add(translateAction).setFont(menuFont);
		menu.addSeparator();

		menu.add(new JMenuItem(new ChangeSignatureAction(prj, this)))
				.setFont(menuFont);

		menu.add(new JMenuItem(new ProposeSignatureAction(prj, type)))
				.setFont(menuFont);
	}

}
