package torrevel;

import org.eclipse.emf.common.util.EList;

/**
 * Represents a global world element.
 */
public interface Description extends Annotable {
	/**
	 * Returns the list of the entities composing this world element.
	 *
	 * @return the list of the entities composing this world element.
	 */
	EList getEntities();	
}
