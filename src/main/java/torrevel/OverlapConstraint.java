package torrevel;

/**
 * Represents a constraint of overlap of one entity with other entities in the same composition link.
 */
public interface OverlapConstraint extends StaticConstraint {
	/**
	 * Returns the value of the '<em><b>Overlap</b></em>' attribute.
	 *
	 * @return the value of the '<em>Overlap</em>' attribute.
	 */
	boolean isOverlap();
	
	/**
	 * Sets the value of the '{@link torrevel.OverlapConstraint#isOverlap <em>Overlap</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Overlap</em>' attribute.
	 * @see #isOverlap()
	 */
	void setOverlap(boolean value);
}
