package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.Component;

/**
 * The edition of an object of a project (a graph, a rule, a type hierarchy, a module) in a
 * component. save() writes the edited state back into the object.
 */
public abstract class Edition {

	protected ITallatecProject project;

	/** the object holding the edited one (a graph set, the vocabulary) */
	protected CgObject container;

	protected CgObject editedObject;

	/** changed since it was shown or saved */
	protected boolean dirty = false;

	/** the edited object is shown in part (a part of a graph, a nested graph) */
	protected boolean partial = false;

	public Edition(ITallatecProject prj, CgObject container, CgObject editedObject) {
		this.project = prj;
		this.container = container;
		this.editedObject = editedObject;
	}

	public ITallatecProject getProject() {
		return project;
	}

	public CgObject getContainer() {
		return container;
	}

	public CgObject getEditedObject() {
		return editedObject;
	}

	public boolean isDirty() {
		return dirty;
	}

	public abstract String getName();

	public abstract void save() throws Exception;

	public abstract Component getComponent();

	public abstract void close();
}
