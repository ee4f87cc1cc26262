package torrevel;

/**
 * Interface for all the elements which allow to have a unique description
 * of a word.
 */
public interface Structure extends Entity {
}
