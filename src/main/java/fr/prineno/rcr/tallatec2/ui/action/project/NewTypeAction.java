package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.HierarchyJTree;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

/**
 * Adds a type to a hierarchy (1 concept, 2 relation, 3 nesting types), under the type of the
 * given tree node if there is one, and starts the edition of its label in the tree. A new
 * relation type is binary, on the first root of the concept types.
 */
public class NewTypeAction extends ProjectAction {

	private static final String[] KINDS = { "concept", "relation", "nesting" };
	private static final String[] PREFIXES = { "_ct", "_rt", "_nt" };
	private static final String[] ICONS = { "concept_type.png", "relation_type.png", "nesting_type.png" };

	protected HierarchyJTree tree;

	/** the supertype of the new type, or null */
	protected Hierarchy.HNode node;

	protected int type;

	public NewTypeAction(ITallatecProject pEnv, HierarchyJTree tree, int type) {
		this(pEnv, tree, null, type);
	}

	public NewTypeAction(ITallatecProject pEnv, HierarchyJTree tree, Hierarchy.HNode node, int type) {
		super(pEnv);
		this.tree = tree;
		this.node = node;
		this.type = type;
		putValue(NAME, "New " + KINDS[type - 1] + " type");
		putValue(SMALL_ICON, IconFactory.getImageIcon(ICONS[type - 1]));
		putValue(SHORT_DESCRIPTION, "New " + KINDS[type - 1] + " type");
		putValue(LONG_DESCRIPTION, "Add a " + KINDS[type - 1] + " type below the selected one");
		putValue(ACTION_COMMAND_KEY, "new-" + KINDS[type - 1] + "-type-action");
	}

	@Override
	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String id = createType();
		if (id == null) {
			return;
		}
		tree.selectAndShowNode(id);
		if (tree.getSelectionPath() != null) {
			tree.startEditingAtPath(tree.getSelectionPath());
		}
	}

	/**
	 * Adds the type to the vocabulary, and to the open edition of its hierarchy.
	 * 
	 * @return the id of the new type, or null if the open edition could not be saved
	 */
	public String createType() {
		Vocabulary voc = pm.getVocabulary();
		// The changes of an open edition go first into the vocabulary, which it shows again
		// afterwards.
		JGraphEdition edition = pm.getEditionHandler().getEdition(type);
		if (edition != null) {
			try {
				edition.save();
			} catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
		Hierarchy h = voc.getHierarchy(type);
		int num = h.getVertexCount();
		String id;
		do {
			id = PREFIXES[type - 1] + num++;
		} while (h.containsVertex(id));
		String label = "new " + KINDS[type - 1] + " type";
		for (int i = 2; voc.getTranslator(type).getId(label, pm.getLanguage()) != null; i++) {
			label = "new " + KINDS[type - 1] + " type (" + i + ")";
		}
		voc.getTranslator(type).addLabel(id, label, pm.getLanguage());
		h.addVertex(id);
		if (node != null && h.containsVertex(node.cog)) {
			// A kind-of edge goes from the subtype to its supertype.
			h.addEdge(id, node.cog);
		}
		if (type == 2) {
			String top = voc.getConceptTypeHierarchy().getRoot(false);
			ArrayList<String[]> signature = new ArrayList<String[]>();
			if (top != null) {
				signature.add(new String[] { top });
				signature.add(new String[] { top });
			}
			voc.setConjunctiveSignature(id, signature);
		}
		if (edition != null) {
			edition.replaceEditedObject(edition.getEditedObject());
		}
		tree.update();
		pm.dirtyGraphSet();
		return id;
	}
}
