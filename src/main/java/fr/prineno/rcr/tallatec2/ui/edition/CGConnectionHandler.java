package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;

/**
 * Decides which edges an edition accepts between two vertices and builds them. An edition asks
 * its handlers in order; the first that accepts a pair builds the edge.
 */
public abstract class CGConnectionHandler {

	public CGConnectionHandler() {
	}

	public abstract boolean acceptDragAction();

	public abstract boolean acceptDropAction();

	public abstract boolean canDrop(DisplayedObject cog);

	/**
	 * Called when an edge of this handler is removed.
	 */
	public abstract void delete(DisplayedEdge cnx);

	public abstract boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2);

	public abstract DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2);

	/**
	 * Updates an edge of this handler, and returns it.
	 */
	public abstract DisplayedEdge updated(DisplayedEdge cnx);

	public abstract boolean canUpdate(DisplayedEdge cnx);
}
