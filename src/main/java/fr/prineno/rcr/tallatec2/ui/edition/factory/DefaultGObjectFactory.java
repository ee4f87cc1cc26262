/*
 * Serves as the base for editor object factories. It answers the insert, grouping, drag, drop,
 * containment and in-place edit queries with false or null. Subclasses override only what they
 * support and must supply createGObject, canUpdate and updated.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;

import java.awt.Image;
import java.util.ArrayList;

public abstract class DefaultGObjectFactory implements IGObjectFactory {

	public String getInsertString() {
		// These are a generic label and no icon, used unless a subclass overrides them.
		return "Insert object";
	}

	public Image getInsertIcon() {
		return null;
	}

	public abstract DisplayedVertex createGObject();

	public boolean acceptInsertAction() {
		return false;
	}

	public boolean acceptGroupingAction() {
		return false;
	}

	public boolean acceptDragAction() {
		return false;
	}

	public boolean acceptDropAction() {
		return false;
	}

	public boolean canDrop(DisplayedVertex cog) {
		return false;
	}

	public DisplayedVertex drop(DisplayedVertex cog) {
		return null;
	}

	public boolean acceptInsertionWith(@SuppressWarnings("unused") DisplayedVertex neighbor) {
		return false;
	}

	public boolean canGroup(@SuppressWarnings("unused") ArrayList<DisplayedObject> grouped_objects) {
		return false;
	}

	public boolean canContain(@SuppressWarnings("unused") DisplayedVertex parent, @SuppressWarnings("unused") DisplayedObject child) {
		return false;
	}

	public DisplayedVertex group(@SuppressWarnings("unused") ArrayList<DisplayedObject> grouped_objects) {
		return null;
	}

	public boolean acceptEditInPlace(@SuppressWarnings("unused") DisplayedVertex cog, @SuppressWarnings("unused") Object newValue) {
		return false;
	}

	/**
	 * The default edit changes nothing and returns the proposed value as the value used.
	 */
	public Object editInPlace(@SuppressWarnings("unused") DisplayedVertex cog, Object newValue) {
		return newValue;
	}
}
