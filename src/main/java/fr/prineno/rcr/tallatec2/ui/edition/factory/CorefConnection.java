/*
 * Handles coreference edges between two concept vertices. Drag, drop and delete do nothing, and
 * updated returns its edge unchanged.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.CGConnectionHandler;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.CorefEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

public class CorefConnection extends CGConnectionHandler {
	protected ITallatecProject projectEnv;

	public CorefConnection(ITallatecProject pm) {
		this.projectEnv = pm;
	}

	public boolean acceptDragAction() {
		return false;
	}

	public boolean acceptDropAction() {
		return false;
	}

	public boolean canDrop(DisplayedObject cog) {
		return false;
	}

	public DisplayedEdge drop(DisplayedObject cog) {
		return null;
	}

	@Override
	public void delete(@SuppressWarnings("unused") DisplayedEdge cog) {
	}

	@Override
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// Any two distinct concept vertices may be linked. A vertex linked to itself, or any
		// non-concept vertex, is refused.
		if (cog1 != cog2 && cog1 instanceof ConceptVertex && cog2 instanceof ConceptVertex)
			return true;
		else
			return false;
	}

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		return new CorefEdge(cog1, cog2);
	}

	public DisplayedEdge updated(DisplayedEdge cnx) {
		return cnx;
	}

	public boolean canUpdate(DisplayedEdge cnx) {
		// Only coreference edges are claimed for update.
		return (cnx instanceof CorefEdge);
	}
}
