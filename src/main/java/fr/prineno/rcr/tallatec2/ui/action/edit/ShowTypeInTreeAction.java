/*
 * Works out from a vertex which hierarchy to use and which type ids to show. A type vertex gives
 * its own id. A concept or relation vertex gives its types, and a nested graph vertex gives its
 * graph's types. Ids missing from the vocabulary's hierarchy are dropped. If any remain, the
 * matching type view is focused and asked to show them. No edition is used, so only the vertex
 * governs whether the action runs.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.TypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.TypeView;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.ImageIcon;

/**
 * Selects in its tree view the type of a vertex: the type itself for a type vertex, the types of
 * a concept or relation, the nesting type of a nested graph.
 */
public class ShowTypeInTreeAction extends EditorAction {

	protected static final ImageIcon showTypeTreeIcon = IconFactory.getImageIcon("show_tree.gif");

	private static final String ACTION_COMMAND_KEY_SHOW = "show-type-tree-command";
	private static final String NAME_SHOW = "Show element in tree";
	private static final String SHORT_DESCRIPTION_SHOW = "Show element on left panel";
	private static final String LONG_DESCRIPTION_SHOW = "Show current selected vertex on left panel vocabulary tree";
	private static final int MNEMONIC_KEY_SHOW = 104;

	protected DisplayedVertex vertex;

	public ShowTypeInTreeAction(ITallatecProject pEnv, JGraphEdition ed, DisplayedVertex vertex) {
		super(pEnv, ed);
		this.vertex = vertex;
		putValue(NAME, NAME_SHOW);
		putValue(SMALL_ICON, showTypeTreeIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	@Override
	public void updateState() {
		// The enabled state ignores whether an edition is open, since actionPerformed reads only
		// the vertex and the project.
		setEnabled(vertex != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		int hierarchy;
		String[] types;
		// Type vertices are tested first. A positive hierarchy number from TypeVertex.hierarchy
		// takes this branch, and the vertex id is itself the type.
		if (TypeVertex.hierarchy(vertex) > 0) {
			hierarchy = TypeVertex.hierarchy(vertex);
			types = new String[] { vertex.getId() };
		} else if (vertex instanceof ConceptVertex) {
			hierarchy = 1;
			// Concepts, relations and nested graphs may carry several types; each one is looked up
			// in the fixed hierarchy 1, 2 or 3.
			types = ((ConceptVertex) vertex).getConcept().getType();
		} else if (vertex instanceof RelationVertex) {
			hierarchy = 2;
			types = ((RelationVertex) vertex).getRelation().getType();
		} else if (vertex instanceof NestedGraphVertex) {
			hierarchy = 3;
			types = ((NestedGraphVertex) vertex).getGraph().getType();
		} else {
			// Any other vertex kind leaves the tree views untouched.
			return;
		}
		// Types that the vocabulary does not hold are not in the tree.
		ArrayList<String> ids = new ArrayList<String>();
		for (String type : types) {
			if (pEnv.getVocabulary().getHierarchy(hierarchy).containsVertex(type)) {
				ids.add(type);
			}
		}
		// When no type is known to the hierarchy, the view is not even focused.
		if (ids.isEmpty()) {
			return;
		}
		// Focus is restored before showTypes, so the types are shown in a view that has been
		// brought forward.
		TypeView view = pEnv.getViewHandler().getTypeView(hierarchy);
		view.restoreFocus();
		view.showTypes(ids);
	}
}
