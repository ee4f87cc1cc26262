package torrevel;

import java.util.TreeMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;

/**
 * Represents a collection of spatial locations (StillRegion, etc.).
 */
public interface SpatialStructure extends Structure {
	/**
	 * Returns the list of spatial locations.
	 *
	 * @return the list of spatial locations.
	 */
	EList getLocations();

	/**
	 * Adds still region to the map of still regions.
	 * @param rs the still region to add.
	 */
	void addStillRegionToMap(StillRegion rs);

	/**
	 * Removes still region from the map of still regions.
	 * @param rs the still region to remove.
	 */
	void removeStillRegionFromMap(StillRegion rs);

	/**
	 * Updates, if necessary, the map when a still region has been modified.
	 * @param rs the modified still region. 
	 * @param n the notification.
	 */
	void updateStillRegionMap(StillRegion rs, Notification n);

	/**
	 * Gets the still region whose unique identifier is given.
	 * @param id the unique identifier
	 * @return the still region whose unique identifier is given.
	 */
	StillRegion getStillRegionById(String id);
	
	/**
	 * Gets the map of still regions with their unique identifiers as keys.
	 * @return the map of still regions with their unique identifiers as keys.
	 */
	TreeMap<String, StillRegion> getStillRegionMap();
}
