package torrevel;

/**
 * Represents a spatial location.
 */
public interface StillRegion extends Region {
	/**
	 * Returns the x coordinate of the upper-left corner of the region.
	 *
	 * @return the x coordinate of the upper-left corner of the region.
	 */
	int getX();
	
	/**
	 * Sets the value of the '{@link torrevel.StillRegion#getX <em>X</em>}' attribute.
	 *
	 * @param value the new value of the '<em>X</em>' attribute.
	 * @see #getX()
	 */
	void setX(int value);
	
	/**
	 * Returns the y coordinate of the upper-left corner of the region.
	 *
	 * @return the y coordinate of the upper-left corner of the region.
	 */
	int getY();
	
	/**
	 * Sets the value of the '{@link torrevel.StillRegion#getY <em>Y</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Y</em>' attribute.
	 * @see #getY()
	 */
	void setY(int value);
	
	/**
	 * Returns the width of the region.
	 *
	 * @return the width of the region.
	 */
	int getWidth();
	
	/**
	 * Sets the value of the '{@link torrevel.StillRegion#getWidth <em>Width</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Width</em>' attribute.
	 * @see #getWidth()
	 */
	void setWidth(int value);
	
	/**
	 * Returns the height of the region.
	 *
	 * @return the height of the region.
	 */
	int getHeigh();
	
	/**
	 * Sets the value of the '{@link torrevel.StillRegion#getHeigh <em>Heigh</em>}' attribute.
	 *
	 * @param value the new value of the '<em>Heigh</em>' attribute.
	 * @see #getHeigh()
	 */
	void setHeigh(int value);
}
