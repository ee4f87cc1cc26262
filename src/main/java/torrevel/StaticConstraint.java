package torrevel;

/**
 * Represents a constraint to be used in static documents.
 */
public interface StaticConstraint extends Constraint {
}
