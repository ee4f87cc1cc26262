package fr.prineno.rcr.tallatec.kernel.edition;

import fr.prineno.rcr.tallatec.model.CGObject;

/**
 * The edition of an object of a project: the object, the set that holds it and whether it was
 * changed since it was last saved into that set.
 */
public interface Edition {

	public CGObject getEditedObject();

	/** the set (graph set, vocabulary) that holds the edited object */
	public CGObject getContainer();

	public boolean isDirty();

	/** writes the edition back into the edited object */
	public void save() throws Exception;
}
