/*
 * Connection handler that lets an edge join only a concept vertex and a relation vertex, in either
 * order, and builds a DisplayedCREdge for such a pair. Drag, drop, deletion and update add no
 * behaviour of their own.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.CGConnectionHandler;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

/**
 * Graphic connection between relation and concept vertices.
 */
public class ConceptRelationConnection extends CGConnectionHandler {

	protected ITallatecProject projectEnv;

	/**
	 * Create a new graphic connection handler.
	 * @param pm associated project
	 */
	public ConceptRelationConnection(ITallatecProject pm) {
		projectEnv = pm;
	}

	@Override
	public boolean acceptDragAction() {
		// Dragging and dropping are refused, so edges come only from connecting two vertices.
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
		// The two vertices must be distinct, and one must be a ConceptVertex while the other is a
		// RelationVertex; for example (RelationVertex, ConceptVertex) is accepted and two concepts
		// are refused.
		boolean ret = cog1 != cog2 && ((cog1 instanceof ConceptVertex && cog2 instanceof RelationVertex)||(cog2 instanceof ConceptVertex && cog1 instanceof RelationVertex));
		return ret;
	}

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		DisplayedCREdge cg = new DisplayedCREdge(cog1,cog2,-1);
		return cg;
	}

	@Override
	public DisplayedEdge updated(DisplayedEdge cnx) {
		// The edge is returned as it is; canUpdate limits this handler to DisplayedCREdge
		// instances.
		return cnx;
	}

	@Override
	public boolean canUpdate(DisplayedEdge cnx) {
		return cnx instanceof DisplayedCREdge;
	}



}
