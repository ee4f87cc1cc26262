/*
 * Selects in the current edition the direct supertypes of the type vertex given at construction.
 * These are the targets of its outgoing edges, in the hierarchy that TypeVertex.hierarchy picks
 * for the vertex. The edition then scrolls to the first of them. updateState keeps the action
 * disabled while no edition is open or no vertex was given.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.TypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.ImageIcon;

/**
 * Selects in a hierarchy edition the direct supertypes of a type. A type may have several when
 * the hierarchy is not a tree.
 */
public class ShowParentsAction extends EditorAction {

	protected static final ImageIcon showParentsIcon = IconFactory.getImageIcon("show_parents.gif");

	private static final String ACTION_COMMAND_KEY_SHOW = "show-parents-command";
	private static final String NAME_SHOW = "Show parents";
	private static final String SHORT_DESCRIPTION_SHOW = "Show parents of this type";
	private static final String LONG_DESCRIPTION_SHOW = "Show parents of this type. If hierarchy is not a tree, type may have many parents.";
	private static final int MNEMONIC_KEY_SHOW = 112;

	/**
	 * The type vertex whose parents are selected; fixed for the action's lifetime.
	 */
	protected TypeVertex vertex;

	public ShowParentsAction(ITallatecProject pEnv, JGraphEdition ed, TypeVertex vertex) {
		super(pEnv, ed);
		this.vertex = vertex;
		putValue(NAME, NAME_SHOW);
		putValue(SMALL_ICON, showParentsIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	@Override
	public void updateState() {
		setEnabled(getEdition() != null && vertex != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		int typeH = TypeVertex.hierarchy(vertex);
		// A kind-of edge goes from the subtype to its supertype.
		Set<IEdge> edgeSet = pEnv.getVocabulary().getHierarchy(typeH).outgoingEdgeSet(vertex.getId());
		String[] selection = new String[edgeSet.size()];
		int cpt = 0;
		// The order follows the set's iteration, so which parent is scrolled to is not fixed by
		// the hierarchy.
		for (IEdge edge : edgeSet) {
			selection[cpt++] = edge.getTarget();
		}
		// A type with no outgoing edge selects nothing, and selection[0] is never read on the
		// empty array.
		if (cpt > 0) {
			edition.select(selection);
			edition.scrollVertexToVisible(selection[0]);
		}
	}
}
