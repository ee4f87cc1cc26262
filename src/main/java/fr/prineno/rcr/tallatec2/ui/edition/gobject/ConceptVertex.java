/*
 * A graph vertex that shows one Concept model object and keeps that object in step with the cell.
 * Position and conclusion flag are written to both the vertex and the concept. The label lists the
 * concept's types followed by its individual, or by "*" when the concept is generic. A container
 * concept is always drawn as a rectangle with a titled border, and the vertex a prototypic graph
 * points to gets a thick border. In-place editing goes through ConceptCellEditor, and the popup
 * can replace the type of a single-typed concept.
 */
package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.action.edit.ShowTypeInTreeAction;
import fr.prineno.rcr.tallatec2.ui.dialog.ChooseTypeDialog2;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Concept vertex: shows a concept of a graph, "types: individual" or "types: *" for a generic
 * concept. Its place and side in a rule are those of the concept.
 */
public class ConceptVertex extends DisplayedVertex {

	/**
	 * This is the model object the vertex reads from and writes to. It is replaced by a copy when
	 * the vertex is cloned.
	 */
	protected Concept concept;

	public ConceptVertex(Concept concept) {
		this.concept = concept;
		// Calling super.setPosition takes the coordinates from the concept without writing them
		// back to it. The overridden setConclusion below writes the same flag back to the concept,
		// which leaves it unchanged.
		super.setPosition(concept.getX(), concept.getY());
		setConclusion(concept.isConclusion());
	}

	public Concept getConcept() {
		return concept;
	}

	@Override
	public String getId() {
		return concept.getId();
	}

	@Override
	public void setPosition(int x, int y) {
		super.setPosition(x, y);
		// The concept's coordinates are updated with the vertex's, so moving the cell also moves
		// the model concept.
		concept.setPosition(x, y);
	}

	@Override
	public void setConclusion(boolean conclusion) {
		concept.setConclusion(conclusion);
		super.setConclusion(conclusion);
	}

	@Override
	public String displayText(ITallatecProject prj) {
		// All types are joined into one label with ",". For example, types labelled "Person" and
		// "Student" give "Person,Student".
		String types = prj.ctLabel(concept.getType(), ",");
		if (concept.isGeneric())
			return types + ": *";
		Vocabulary voc = prj.getVocabulary();
		String marker = voc.getIndividualLabel(concept.getIndividual(), prj.getLanguage());
		// If the vocabulary has no label for the individual, the undefined vocabulary is tried
		// when it exists. If neither has a label, the raw individual identifier is shown. For
		// example, an individual "i1" with no label gives "Person: i1".
		if (marker == null && voc.getUndefined() != null)
			marker = voc.getUndefined().getIndividualLabel(concept.getIndividual(), prj.getLanguage());
		return types + ": " + (marker != null ? marker : concept.getIndividual());
	}

	/**
	 * A container is drawn as a rectangle around what it holds.
	 */
	@Override
	public VertexView createVertexView(TallatecGraphCell cell) {
		// A container never takes the oval shape, so its contents are framed by a rectangle
		// whatever the shape preference says.
		if (!container && (Preferences.shapeConcept().equalsIgnoreCase("ellipse")
				|| Preferences.shapeConcept().equalsIgnoreCase("oval")))
			return new OvalView(cell) {
				@Override
				public GraphCellEditor getEditor() {
					return new ConceptCellEditor();
				}
			};
		return new RectangleView(cell) {
			@Override
			public GraphCellEditor getEditor() {
				return new ConceptCellEditor();
			}
		};
	}

	@Override
	public Map createCellAttributes(ITallatecProject prj, TallatecGraphCell cell) {
		Map map = new Hashtable();
		// The gradient flag is set before setBackground, which reads it.
		gradient = Preferences.getBoolean("gradientConcept", false);
		Color backgroundColor = Preferences.backgroundColorConcept();
		setBackground(map, backgroundColor);
		// a conclusion concept takes the color of rules
		Color foregroundColor = conclusion ? Preferences.getRuleColor() : Preferences.foregroundColorConcept();
		Color borderColor = conclusion ? Preferences.getRuleColor() : Preferences.borderColorConcept();
		GraphConstants.setForeground(map, foregroundColor);
		GraphConstants.setBorderColor(map, borderColor);
		GraphConstants.setOpaque(map, true);
		// A container keeps its group opaque and gets a 25-pixel inset. Its label is shown in a
		// titled border placed above the top edge, leaving room for the cells it holds.
		if (container) {
			GraphConstants.setGroupOpaque(map, true);
			GraphConstants.setInset(map, 25);
			GraphConstants.setBorder(map, BorderFactory.createTitledBorder(BorderFactory.createLineBorder(borderColor, 1),
					displayText(prj), TitledBorder.LEADING, TitledBorder.ABOVE_TOP));
		} else {
			GraphConstants.setInset(map, 0);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 1));
		}
		// the concept a prototypic graph points to
		if (pointer) {
			// This replaces the background and the border set above, including a container's
			// titled border, with light gray and a 3-pixel line.
			GraphConstants.setBackground(map, Color.LIGHT_GRAY);
			GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 3));
		}
		GraphConstants.setResize(map, true);
		// This sets the plain label as the cell's user object even for a container, whose border
		// also carries the label.
		cell.setUserObject(displayText(prj));
		return map;
	}

	/**
	 * The concept is copied too, so changing the copy leaves this concept alone.
	 */
	@Override
	public Object clone() {
		// DisplayedObject.clone gives a shallow copy, or null if cloning fails. Only a non-null
		// copy gets its own concept.
		Object o = super.clone();
		if (o != null)
			((ConceptVertex) o).concept = (Concept) concept.clone();
		return o;
	}

	/**
	 * The type menu: the type in the tree, and for a concept of one type, its change by name or
	 * for a subtype.
	 */
	@Override
	public void createActions(final ITallatecProject prj, final JGraphEdition edition, JPopupMenu menu, Font menuFont,
			Point pt) {
		JMenu typeMenu = new JMenu("Type");
		typeMenu.setFont(menuFont);
		typeMenu.add(new JMenuItem(new ShowTypeInTreeAction(prj, edition, this))).setFont(menuFont);
		// The type array decides which entries the menu gets. ShowTypeInTreeAction is always
		// added, and the two change entries are added only for exactly one type. A concept with
		// several types gets only the tree entry.
		final String[] types = concept.getType();
		if (types.length == 1) {
			typeMenu.add(new JMenuItem(new ChangeTypeAction(prj, edition, "Change by name...", types[0],
					ChooseTypeDialog2.MODE_SEARCH_BY_NAME))).setFont(menuFont);
			typeMenu.add(new JMenuItem(new ChangeTypeAction(prj, edition, "Specialize...", types[0],
					ChooseTypeDialog2.MODE_ONTO_TREE))).setFont(menuFont);
		}
		// Unlike the type vertices, this does not call super.createActions. The popup gets only
		// this Type submenu.
		menu.add(typeMenu);
	}

	/**
	 * Replaces the type of the concept by the one chosen in the dialog.
	 */
	protected class ChangeTypeAction extends AbstractAction {
		/**
		 * These are the settings captured when the menu is built. type is the starting type handed
		 * to the dialog, and mode picks the dialog's search mode.
		 */
		ITallatecProject prj;
		JGraphEdition edition;
		String type;
		int mode;

		ChangeTypeAction(ITallatecProject prj, JGraphEdition edition, String name, String type, int mode) {
			super(name);
			this.prj = prj;
			this.edition = edition;
			this.type = type;
			this.mode = mode;
		}

		public void actionPerformed(ActionEvent e) {
			ChooseTypeDialog2 dialog = new ChooseTypeDialog2(prj, 1, type);
			dialog.setCurrentMode(mode);
			TallatecUtils.centerDialog(dialog);
			dialog.setVisible(true);
			// The chosen type is read once setVisible returns. A null result leaves the concept as
			// it was. Otherwise the concept's type is replaced and the edition refreshes this
			// enclosing vertex.
			if (dialog.getType_2() != null) {
				concept.setType(dialog.getType_2());
				edition.refresh(ConceptVertex.this);
			}
		}
	}

	/**
	 * Editor of the types and the individual of the concept (ConceptEditorComponent); its value
	 * goes to the edition's factories (ConceptFactory.BusinessConcept).
	 */
	public class ConceptCellEditor extends DefaultGraphCellEditor {

		@Override
		protected GraphCellEditor createGraphCellEditor() {
			// DefaultGraphCellEditor wraps the editor returned here, so editing uses
			// RealCellEditor instead of the default text field.
			return new RealCellEditor();
		}

		class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

			/**
			 * One component is made for each RealCellEditor and is reused for every cell it edits.
			 * It is given this editor as a constructor argument.
			 */
			ConceptEditorComponent editorComponent = new ConceptEditorComponent(this);

			public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
				// The component gets the project and the vertex only when the value is a
				// TallatecGraphCell. This relies on the graph being a TallatecJGraph and the
				// cell's vertex being a ConceptVertex; otherwise the cast fails.
				if (value instanceof TallatecGraphCell)
					editorComponent.installValue(((TallatecJGraph) graph).getEdition().getProject(),
							(ConceptVertex) ((TallatecGraphCell) value).getDisplayedVertex());
				editorComponent.setBorder(UIManager.getBorder("Tree.editorBorder"));
				return editorComponent;
			}

			/**
			 * The edited value is whatever the component built from its fields.
			 */
			public Object getCellEditorValue() {
				return editorComponent.getValue();
			}
		}
	}
}
