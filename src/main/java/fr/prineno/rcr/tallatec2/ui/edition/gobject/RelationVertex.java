/*
 * Wraps a Relation model object as a graph vertex, and takes its position, conclusion flag, id and
 * label from that Relation. createVertexView picks an oval or rectangle view from the relation
 * shape preference. Both views edit through RelationCellEditor, whose inner RealCellEditor fills a
 * RelationEditorComponent with the project and this vertex, then returns that component's value
 * when editing stops. createCellAttributes turns preferences and the conclusion, container and
 * pointer flags into a JGraph attribute map. The right-click menu shows the type in the tree and,
 * for a single-typed relation, lets the user replace that type through a ChooseTypeDialog2.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.ui.action.edit.ShowTypeInTreeAction;
import fr.prineno.rcr.tallatec2.ui.dialog.ChooseTypeDialog2;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Relation Vertex representing a relation in a graph
 *
 */
public class RelationVertex extends DisplayedVertex {

	/**
	 * displays the editor component in the vertex
	 */
	public static boolean editorInsideCell = false;

	protected Relation relation;

	public RelationVertex(Relation relation) {
		// relation must be assigned before setConclusion, because the overridden setConclusion
		// writes the flag into relation and would otherwise dereference a null field.
		this.relation = relation;
		setPosition(relation.getX(), relation.getY());
		setConclusion(relation.isConclusion());
	}

	@Override
	public VertexView createVertexView(TallatecGraphCell cell) {
		if (Preferences.shapeRelation().equalsIgnoreCase("ellipse")
			|| Preferences.shapeRelation().equalsIgnoreCase("oval")) {
			return new OvalView(cell) {

				@Override
			    public GraphCellEditor getEditor() {
					// Every getEditor call creates a new RelationCellEditor, and with it a new
					// RelationEditorComponent.
					return new RelationCellEditor();
				}
			};
		} else {
			return new RectangleView(cell) {

				@Override
			    public GraphCellEditor getEditor() {
					return new RelationCellEditor();
				}
			};
		}
	}

	@Override
	public String getId() {
		return relation.getId();
	}

	@Override
	public Map createCellAttributes(ITallatecProject prj, TallatecGraphCell cell) {
		Map map = new Hashtable();

		// Gradient color
		gradient = Preferences.gradientRelation();
		Color backgroundColor = Preferences.backgroundColorRelation();

		if (gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}

		// Border and foreground color
		Color foregroundColor = conclusion ? Preferences.getRuleColor()
				: Preferences.foregroundColorRelation();
		// A conclusion relation takes the rule color for both text and border; otherwise the two
		// relation-specific preferences are used.
		GraphConstants.setForeground(map, foregroundColor);
		Color borderColor = conclusion ? Preferences.getRuleColor()
				: Preferences.borderColorRelation();
		GraphConstants.setBorderColor(map, borderColor);

		// Insets
		GraphConstants.setOpaque(map, true);

		// A container gets an inset of 25 and a titled border that carries the label above its top
		// edge, which leaves room inside for nested cells; otherwise it gets a plain 1-pixel
		// border and no inset.
		if (container) {
			GraphConstants.setGroupOpaque(map, true);
			GraphConstants.setInset(map, 25);
			GraphConstants.setBorder(map, BorderFactory
					.createTitledBorder(BorderFactory.createLineBorder(
							borderColor, 1), displayText(prj),
							TitledBorder.LEADING, TitledBorder.ABOVE_TOP));
		} else {
			GraphConstants.setInset(map, 0);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(
					borderColor, 1));
		}

		// Pointer styling runs last and overwrites the background and border, so a container that
		// is also a pointer swaps its titled border for a 3-pixel line border but keeps its inset
		// of 25 and group opacity.
		if (pointer) {
			GraphConstants.setBackground(map, Color.LIGHT_GRAY);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(
					borderColor, 3));
		}

		GraphConstants.setResize(map, true);

		cell.setUserObject(displayText(prj));

		return map;
	}

	public Relation getRelation() {
		return relation;
	}

	/**
	 * Relation type: only the first one is displayed
	 */
	@Override
	public String displayText(ITallatecProject prj) {
		// For types {"a","b"} only "a" is looked up; an empty type array yields the fixed text
		// "untyped relation".
		if (relation.getType().length == 0) {
			return "untyped relation";
		} else {
			return prj.getVocabulary().getRelationTypeLabel(
					relation.getType()[0], prj.getLanguage());
		}
	}

	/**
	 * Editor adapted to this type of cell relation.
	 */
	public class RelationCellEditor extends DefaultGraphCellEditor {

		@Override
		protected GraphCellEditor createGraphCellEditor() {
			return new RealCellEditor();
		}


		class RealCellEditor extends AbstractCellEditor implements
				GraphCellEditor {

			RelationEditorComponent editorComponent = new RelationEditorComponent(this);

			public Component getGraphCellEditorComponent(JGraph graph,
					Object value, boolean isSelected) {
				// When editorInsideCell is set, the editor takes the width and height of the
				// cell's current view bounds, truncated to int, so it covers the vertex.
				if (editorInsideCell) {
					Rectangle2D tmp = graph.getGraphLayoutCache().getMapping(value, false).getBounds();
					editorComponent.setPreferredSize(new Dimension((int) tmp.getWidth(), (int) tmp.getHeight()));
				}

				// set required edition properties
				if (value instanceof TallatecGraphCell) {
					// Values that are not TallatecGraphCell are not installed, so the component keeps
					// the previous value. The graph is assumed to be a TallatecJGraph.
					editorComponent.installValue(((TallatecJGraph) graph)
							.getEdition().getProject(),
							(RelationVertex) ((TallatecGraphCell) value)
									.getDisplayedVertex());
				}
				// The border comes from the look-and-feel's tree editor border.
				Border aBorder = UIManager.getBorder("Tree.editorBorder");
				editorComponent.setBorder(aBorder);
				return editorComponent;

			}

			/**
			 * Returns the component's stored value: the trimmed entered text after OK, otherwise
			 * the label installed when editing began.
			 */
			public Object getCellEditorValue() {
				return editorComponent.getValue();
			}


		}

	}

	@Override
	public Object clone() {
		Object o = super.clone();
		// The copy's relation field is replaced by a clone of it, so the copy and the original no
		// longer hold the same Relation reference.
		if (o != null) {
			((RelationVertex) o).relation = (Relation) ((RelationVertex) o).relation.clone();
		}
		return o;
	}

	/**
	 * creates all actions proposed for a relation when the user makes a right click on the relation in the graph
	 */
	@Override
	public void createActions(ITallatecProject prj, JGraphEdition edition, JPopupMenu menu, Font menuFont, Point pt) {
		JMenu typeMenu = new JMenu();
		typeMenu.setFont(menuFont);
		// type stays null for an untyped relation; otherwise it is the first type, and it is
		// passed to the dialog.
		String type = null;
		String[] types = relation.getType();
		if (types.length > 0) {
			type = types[0];
		}
		// Both menu items share one dialog and differ only in the mode set before it is shown.
		final ChooseTypeDialog2 dialog = new ChooseTypeDialog2(prj, 2, type);
		typeMenu.add(new JMenuItem(new ShowTypeInTreeAction(prj, edition, this))).setFont(menuFont);
		// Change and specialize are offered only for a relation with exactly one type; untyped or
		// multi-typed relations get only the show-in-tree item.
		if (types.length == 1) {

			typeMenu.add(new JMenuItem(new AbstractAction("Change by name...") {
				public void actionPerformed(ActionEvent e) {
					dialog.setCurrentMode(0);
					TallatecUtils.centerDialog(dialog);
					dialog.setVisible(true);
					// A null getType_2 leaves the relation untouched; otherwise its type is
					// replaced and the vertex is refreshed in the edition.
					if (dialog.getType_2() != null) {
						relation.setType(dialog.getType_2());
						edition.refresh(RelationVertex.this);
					}
				}
			})).setFont(menuFont);
			typeMenu.add(new JMenuItem(new AbstractAction("Specialize...") {
				public void actionPerformed(ActionEvent e) {
					dialog.setCurrentMode(1);
					TallatecUtils.centerDialog(dialog);
					dialog.setVisible(true);
					if (dialog.getType_2() != null) {
						relation.setType(dialog.getType_2());
						edition.refresh(RelationVertex.this);
					}
				}
			})).setFont(menuFont);
		}

		menu.add(typeMenu);
	}

	@Override
	public void setConclusion(boolean conclusion) {
		// The model flag is set before the superclass flag, which keeps the Relation and the
		// vertex in step.
		relation.setConclusion(conclusion);
		super.setConclusion(conclusion);
	}

}
