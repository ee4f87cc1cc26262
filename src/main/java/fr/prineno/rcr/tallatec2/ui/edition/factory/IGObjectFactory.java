package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;

import java.awt.Image;
import java.util.ArrayList;

/**
 * Contract for a per-kind vertex factory. The accept methods say whether an action is offered at
 * all, and the can methods check a given object. drop and group may return null when they refuse.
 * updated may return its argument after changing it. editInPlace returns the value to display,
 * which can differ from the typed one: for example the old label when the edit is rejected or goes
 * to another language. canContain and canGroup expect each factory to apply its own nesting rules.
 */
public interface IGObjectFactory {
	/**
	 * Return a short description for insertAction.
	 * 
	 * @return String
	 */
	String getInsertString();

	/**
	 * Return an icon for insertAction.
	 * 
	 * @return Image
	 */
	Image getInsertIcon();

	/**
	 * Create a new default graphical object.
	 * 
	 * @return DisplayedVertex
	 */
	DisplayedVertex createGObject();

	/**
	 * Checks if the graphical object can be updated.
	 * 
	 * @param cgo
	 * @return boolean
	 */
	boolean canUpdate(DisplayedVertex cgo);

	/**
	 * Update the graphical object, return the changed object.
	 * 
	 * @param cog
	 * @return DisplayedVertex
	 */
	DisplayedVertex updated(DisplayedVertex cog);

	/**
	 * Return true if this handler can handle grouping actions.
	 * 
	 * @return boolean
	 */
	boolean acceptGroupingAction();

	/**
	 * Return true if this handler can handle drag actions. This action is
	 * relative to the GraphicalObject whithin a CogObjectPanel.
	 * 
	 * @return boolean
	 */
	boolean acceptDragAction();

	/**
	 * Return true if this handler can handle insert actions.
	 * 
	 * @return boolean
	 */
	boolean acceptInsertAction();

	/**
	 * Return true if this handler can handle drop actions.
	 * 
	 * @return boolean
	 */
	boolean acceptDropAction();

	/**
	 * Return true if this handler can handle drop actions for the object
	 * <code>cog</code>. This action is relative to the GraphicalObject whithin
	 * a CogObjectPanel.
	 * 
	 * @param cog
	 * @return boolean
	 */
	boolean canDrop(DisplayedVertex cog);

	/**
	 * Return true if this handler can makes the object
	 * <code>child</code> contained in the object <code>parent</code>. This action is relative to the GraphicalObject whithin a CogObjectPanel.
	 * 
	 * @param parent
	 * @param child
	 * @return boolean
	 */
	boolean canContain(DisplayedVertex parent, DisplayedObject child);

	/**
	 * Drop the new GraphicalObject whith the CogObjectPanel. (drop = copy of
	 * the object)
	 * 
	 * @param cog
	 * @return DisplayedVertex
	 */
	DisplayedVertex drop(DisplayedVertex cog);

	/**
	 * Checks if an object of the handled type can group all the given objects.
	 */

	boolean canGroup(ArrayList<DisplayedObject> grouped_objects);

	/**
	 * define how to group all the objects in a graph<br>
	 * in other words create a new object and group all the objects in the
	 * argument list
	 */
	DisplayedVertex group(ArrayList<DisplayedObject> grouped_objects);

	/**
	 * Checks if the object described by <code>cog</code> can be edited in place.
	 * 
	 * @param cog
	 * @param newValue
	 * @return boolean
	 */
	boolean acceptEditInPlace(DisplayedVertex cog, Object newValue);

	/**
	 * Check if the edition in place can update the object, and perform the
	 * updation if possible. Return the value really used (it can be different
	 * from newValue if the edition has been done with non-proper parameter).
	 * 
	 * @param cog
	 * @param newValue
	 * @return Object
	 */
	Object editInPlace(DisplayedVertex cog, Object newValue);

	/**
	 * Return true if the edition in place is considered to correspond to an
	 * insertion the new object as referred object (into the referred object for
	 * a nesting type)
	 * 
	 * @param neighbor
	 * @return boolean
	 */
	boolean acceptInsertionWith(DisplayedVertex neighbor);

}
