package torrevel;

/**
 * Represents a constraint to be used in dynamic documents.
 */
public interface DynamicConstraint extends Constraint {
	/**
	 * Returns the value of the '<em><b>Body</b></em>' attribute.
	 *
	 * @return the value of the '<em>Body</em>' attribute.
	 */
	String getBody();
	
	/**
	 * Sets the value of the '{@link torrevel.DynamicConstraint#getBody <em>Body</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Body</em>' attribute.
	 * @see #getBody()
	 */
	void setBody(String value);
}
