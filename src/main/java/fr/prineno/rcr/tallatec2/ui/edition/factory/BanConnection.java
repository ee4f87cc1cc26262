/*
 * Connection handler that lets an edge join only a ban vertex and a concept type vertex, in either
 * order, and builds a BanEdge for such a pair. Drag, drop, deletion and update add no behaviour,
 * so edges of this kind come only from connecting two vertices.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.CGConnectionHandler;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.BanEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.BanVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

/**
 * Graphic connection between Ban and concept type vertices.
 */
public class BanConnection extends CGConnectionHandler {


	protected ITallatecProject projectEnv;
	
	/**
	 * Create a new graphic connection handler.
	 * @param pm associated project
	 */
	public BanConnection(ITallatecProject pm) {
		projectEnv = pm;
	}
	
	@Override
	public boolean acceptDragAction() {
		// Dragging and dropping are refused here, so canDrop and drop never produce an edge.
		return false;
	}

	@Override
	public boolean acceptDropAction() {
		return false;
	}

	@Override
	public boolean canDrop(DisplayedObject cog) {
		return false;
	}

	public DisplayedEdge drop(DisplayedObject cog) {
		return null;
	}

	@Override
	public void delete(DisplayedEdge cog) {
		// no special action
	}

	@Override
	public boolean acceptConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		// The two vertices must be distinct, and one must be a BanVertex while the other is a
		// ConceptTypeVertex; for example (ConceptTypeVertex, BanVertex) is accepted and two ban
		// vertices are refused.
		if(cog1 != cog2 && 
				((cog1 instanceof BanVertex && cog2 instanceof ConceptTypeVertex)||(cog2 instanceof BanVertex && cog1 instanceof ConceptTypeVertex)))
		{
			return true;
		}
		return false;
	}

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		BanEdge cg = new BanEdge(cog1,cog2);
		return cg;
	}

	@Override
	public DisplayedEdge updated(DisplayedEdge cnx) {
		// The edge is returned as it is; canUpdate limits this handler to BanEdge instances.
		return cnx;
	}

	@Override
	public boolean canUpdate(DisplayedEdge cnx) {
		return cnx instanceof BanEdge;
	}
}
