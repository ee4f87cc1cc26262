package torrevel;

/**
 * Represents a temporal location.
 */
public interface Segment extends TemporalInterval {
}
