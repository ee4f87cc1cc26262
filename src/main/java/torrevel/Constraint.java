package torrevel;

import org.eclipse.emf.ecore.EObject;

/**
 * Represents a constraint on a entity.
 */
public interface Constraint extends EObject {
	/**
	 * Returns the value of the '<em><b>Active</b></em>' attribute.
	 *
	 * @return the value of the '<em>Active</em>' attribute.
	 */
	boolean isActive();
	
	/**
	 * Sets the value of the '{@link torrevel.Constraint#isActive <em>Active</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Active</em>' attribute.
	 * @see #isActive()
	 */
	void setActive(boolean value);

	/**
	 * Returns the value of the '<em><b>Type</b></em>' attribute.
	 *
	 * @return the value of the '<em>Type</em>' attribute.
	 */
	String getType();
	
	/**
	 * Sets the value of the '{@link torrevel.Constraint#getType <em>Type</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Type</em>' attribute.
	 * @see #getType()
	 */
	void setType(String value);
	
	/**
	 * Verifies the constraint.
	 * 
	 * @return <code>true</code> if the constraint is respected,
	 *         <code>false</code> otherwise.
	 */
	public boolean evaluate();
}
