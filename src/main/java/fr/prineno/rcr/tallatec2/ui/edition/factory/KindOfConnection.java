/*
 * Handles kind-of edges between two vertices of the same class, neither being a BanVertex.
 * Relation types must also have signatures of equal size. Drag, drop and delete do nothing, and
 * updated returns its edge unchanged.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.CGConnectionHandler;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.BanVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.KindOfEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.util.List;

public class KindOfConnection extends CGConnectionHandler {

	protected ITallatecProject projectEnv;

	public KindOfConnection(ITallatecProject pm) {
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
		// getClass is compared exactly, so a subclass instance never pairs with an instance of its
		// parent class.
		if (cog1 != cog2 && !(cog1 instanceof BanVertex) && !(cog2 instanceof BanVertex)
				&& (cog1.getClass() == cog2.getClass())) {
			// Checks the arity of relation types (with respect to signatures)
			if (cog1 instanceof RelationTypeVertex && cog2 instanceof RelationTypeVertex) {
				// Arity is the number of entries in each conjunctive signature list. A two-entry
				// signature cannot link to a three-entry one. Same-class pairs that are not
				// relation types pass without this check.
				List<String[]> sign1 = projectEnv.getVocabulary().getConjunctiveSignature(cog1.getId());
				List<String[]> sign2 = projectEnv.getVocabulary().getConjunctiveSignature(cog2.getId());
				if (sign1.size() == sign2.size())
					return true;
				else
					return false;
			} else
				return true;
		} else
			return false;
	}

	@Override
	public DisplayedEdge createConnection(DisplayedVertex cog1, DisplayedVertex cog2) {
		return new KindOfEdge(cog1, cog2);
	}

	public DisplayedEdge updated(DisplayedEdge cnx) {
		return cnx;
	}

	public boolean canUpdate(DisplayedEdge cnx) {
		return (cnx instanceof KindOfEdge);
	}
}
