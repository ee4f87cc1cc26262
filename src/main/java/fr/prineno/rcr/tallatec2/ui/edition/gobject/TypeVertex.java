package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.action.edit.ShowChildrenAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ShowParentsAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.ShowTypeInTreeAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Font;
import java.awt.Point;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Type Vertex representing a relation or a concept type in a graph
 *
 */
public abstract class TypeVertex extends DisplayedVertex {

	protected String type;

	public TypeVertex(String type) {
		this.type = type;
	}

	@Override
	public String getId() {
		// The identifier is the type string itself.
		return type;
	}

	/** 1, 2 or 3 when the object is a concept, relation or nesting type vertex, else 0 */
	public static int hierarchy(DisplayedObject object) {
		return (object instanceof ConceptTypeVertex) ? 1 : (object instanceof RelationTypeVertex) ? 2
				: (object instanceof NestingTypeVertex) ? 3 : 0;
	}

	/**
	 * creates the basic actions for all types (concept and relation)
	 */
	@Override
	public void createActions(ITallatecProject prj, JGraphEdition edition, JPopupMenu menu, Font menuFont, Point pt) {
		// Items are added in a fixed order: tree, parents, children. Subclasses add their own
		// items after these.
		JMenuItem item = new JMenuItem(new ShowTypeInTreeAction(prj, edition, this));
		menu.add(item).setFont(menuFont);

		item = new JMenuItem(new ShowParentsAction(prj, edition, this));
		menu.add(item).setFont(menuFont);

		item = new JMenuItem(new ShowChildrenAction(prj, edition, this));
		menu.add(item).setFont(menuFont);
	}

}
