package torrevel;

/**
 * Interface for all the elements that are not a structure and can be directly
 * linked to the description through its entities.
 */
public interface Descriptor extends Entity {
}
