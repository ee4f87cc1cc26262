package torrevel;

import org.eclipse.emf.common.util.EList;

/**
 * Represents an organized set of entities.
 */
public interface Collection extends Structure {
	/**
	 * Returns the list of elements in this collection.
	 *
	 * @return the list of elements in this collection.
	 */
	EList getElements();
}
