package torrevel;

/**
 * Represents a constraint of separation of one entity from all other entities in the same composition link.
 */
public interface GapConstraint extends StaticConstraint {
	/**
	 * Returns the value of the '<em><b>Gap</b></em>' attribute.
	 *
	 * @return the value of the '<em>Gap</em>' attribute.
	 */
	boolean isGap();
	
	/**
	 * Sets the value of the '{@link torrevel.GapConstraint#isGap <em>Gap</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Gap</em>' attribute.
	 * @see #isGap()
	 */
	void setGap(boolean value);
}
