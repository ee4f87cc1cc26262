/*
 * Handles frontier edges between two concept vertices whose conclusion flags differ. Drag, drop
 * and delete do nothing, and updated returns its edge unchanged.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.CGConnectionHandler;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.FrontierEdge;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

public class FrontierConnection extends CGConnectionHandler {
	protected ITallatecProject projectEnv;

	public FrontierConnection(ITallatecProject pm) {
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
	public void delete(DisplayedEdge cog) {
	}

	@Override
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// Both vertices must be distinct concept vertices. One with isConclusion false and one
		// with true qualify; two with true, or two with false, do not.
		if (cog1 != cog2 && cog1 instanceof ConceptVertex && cog2 instanceof ConceptVertex
				&& cog1.isConclusion() != cog2.isConclusion())
			return true;
		else
			return false;
	}

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		return new FrontierEdge(cog1, cog2);
	}

	public DisplayedEdge updated(DisplayedEdge cnx) {
		return cnx;
	}

	public boolean canUpdate(DisplayedEdge cnx) {
		// Only frontier edges are claimed for update.
		return (cnx instanceof FrontierEdge);
	}
}
