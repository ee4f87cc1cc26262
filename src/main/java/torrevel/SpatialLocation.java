package torrevel;

/**
 * Represents a spatial location (StillRegion, etc.).
 */
public interface SpatialLocation extends Descriptor {
	/**
	 * Returns the spatial structure that contains this spatial location.
	 *
	 * @return the spatial structure that contains this spatial location.
	 */
	SpatialStructure getSS();
	
	/**
	 * Sets the spatial structure that contains this spatial location.
	 *
	 * @param value the spatial structure.
	 */
	void setSS(SpatialStructure value);	
}
