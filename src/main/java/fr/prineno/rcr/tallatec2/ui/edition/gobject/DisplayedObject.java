package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

/**
 * An object shown by a cell of a JGraphEdition: a vertex or an edge. A pinned object is left in
 * place by the spring layout.
 */
public abstract class DisplayedObject implements Cloneable {

	protected boolean pinned = false;

	public boolean pinned() {
		return pinned;
	}

	public void pin(boolean pinned) {
		this.pinned = pinned;
	}

	/**
	 * The label of the cell, in the project's current language.
	 */
	public abstract String displayText(ITallatecProject prj);

	/**
	 * A shallow copy; subclasses copy the model object they show.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
}
