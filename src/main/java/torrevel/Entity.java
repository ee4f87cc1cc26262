package torrevel;

import org.eclipse.emf.common.util.EList;

/**
 * This interface represents descriptors and structures
 */
public interface Entity extends Annotable {
	/**
	 * Returns the list of composition links in which this entity is an element
	 * and which don't apply on this entity.
	 * 
	 * @return the list of composition links in which this entity is an element.
	 */
	EList getConstraints();

	/**
	 * Returns the identifier of this entity.
	 *
	 * @return the identifier of this entity.
	 */
	String getId();

	/**
	 * Sets the value of the '{@link torrevel.Entity#getId <em>Id</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Id</em>' attribute.
	 * @see #getId()
	 */
	void setId(String value);
}
