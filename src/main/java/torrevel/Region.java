package torrevel;

/**
 * Represents a spatial location.
 */
public interface Region extends SpatialLocation {
}
