package fr.prineno.rcr.tallatec2.ui.arrangement;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;

import java.awt.Component;

/**
 * A way of placing the vertices of an edition's graph, known by its name
 * (JGraphEdition.arrange(name)).
 */
public abstract class GraphArrangement {

	protected String name;

	public GraphArrangement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Places the vertices of the graph shown by the component.
	 */
	public abstract void arrange(Component c);

	/**
	 * A pinned vertex stays where it is.
	 */
	protected boolean isFixed(TallatecGraphCell cell) {
		return cell.getDisplayedVertex().pinned();
	}
}
