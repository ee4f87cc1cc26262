package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;
import fr.prineno.rcr.tallatec2.ui.action.project.ProjectAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.HierarchyJTree;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

/**
 * Offers, in a popup at the given place of the tree, to delete a type everywhere or to cut one of
 * its links to a supertype.
 */
public class DeleteTypeAction extends ProjectAction {

	protected static final ImageIcon delHIcon = IconFactory.getImageIcon("delete2.gif");

	private static final String[] KINDS = { "concept", "relation", "nesting" };

	/** 1 concept, 2 relation, 3 nesting types */
	private int type;

	protected Hierarchy.HNode node;

	protected HierarchyJTree tree;

	/** where the popup is shown in the tree */
	private int x, y;

	/** whether the last call to saveEdition could not save the open edition */
	private boolean saveFailed;

	public DeleteTypeAction(ITallatecProject pEnv, HierarchyJTree tree, Hierarchy.HNode node, int x, int y) {
		super(pEnv);
		this.type = tree.getTypeHierarchy();
		this.tree = tree;
		this.node = node;
		this.x = x;
		this.y = y;
		putValue(NAME, "Delete");
		putValue(SMALL_ICON, delHIcon);
		putValue(SHORT_DESCRIPTION, "Delete " + KINDS[type - 1] + " type or parent link");
		putValue(LONG_DESCRIPTION, "Delete a type or a parent link in hierarchy");
		putValue(ACTION_COMMAND_KEY, "del-" + KINDS[type - 1] + "-type-action");
	}

	@Override
	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Hierarchy h = pm.getVocabulary().getHierarchy(type);
		if (type == 1 && h.getVertexCount() == 1) {
			JOptionPane.showMessageDialog(pm.getFrame(), "Model must contain at least 1 concept type",
					"Delete abort", JOptionPane.ERROR_MESSAGE);
			return;
		}
		JPopupMenu menu = new JPopupMenu();
		menu.add(new AbstractAction("Delete type everywhere") {
			public void actionPerformed(ActionEvent evt) {
				deleteType();
			}
		});
		// A kind-of edge goes from the subtype to its supertype; the types are named by their labels.
		Translator labels = pm.getVocabulary().getTranslator(type);
		for (IEdge edge : new ArrayList<IEdge>(h.outgoingEdgeSet(node.cog))) {
			final String parent = edge.getTarget();
			menu.add(new AbstractAction(labels.getLabel(node.cog, pm.getLanguage()) + " is not a kind of "
					+ labels.getLabel(parent, pm.getLanguage())) {
				public void actionPerformed(ActionEvent evt) {
					JGraphEdition edition = saveEdition();
					if (saveFailed) {
						return;
					}
					h.removeEdge(node.cog, parent);
					changed(edition);
				}
			});
		}
		menu.show(tree, x, y);
	}

	/**
	 * Removes the type from its hierarchy, with its labels; its subtypes become subtypes of its
	 * supertypes.
	 */
	public void deleteType() {
		JGraphEdition edition = saveEdition();
		if (saveFailed) {
			return;
		}
		Vocabulary voc = pm.getVocabulary();
		Hierarchy current = voc.getHierarchy(type);
		// a new hierarchy: the vocabulary finds the supertypes of the type in the current one
		Hierarchy h = new Hierarchy(current.getId());
		for (String v : current.vertexSet()) {
			h.addVertex(v);
		}
		for (IEdge e : current.edgeSet()) {
			h.addEdge(e.getSource(), e.getTarget());
		}
		for (IEdge in : current.incomingEdgeSet(node.cog)) {
			for (IEdge out : current.outgoingEdgeSet(node.cog)) {
				h.addEdge(in.getSource(), out.getTarget());
			}
		}
		h.removeVertex(node.cog);
		switch (type) {
		case 1:
			voc.updateConceptTypes(h, new HashMap<>());
			break;
		case 2:
			voc.updateRelationTypes(h, new HashMap<>());
			break;
		default:
			voc.updateNestingTypes(h, new HashMap<>());
		}
		changed(edition);
	}

	/** the open edition of the hierarchy, once its changes are in the vocabulary, or null */
	protected JGraphEdition saveEdition() {
		JGraphEdition edition = pm.getEditionHandler().getEdition(type);
		saveFailed = false;
		if (edition != null) {
			try {
				edition.save();
			} catch (Exception ex) {
				ex.printStackTrace();
				saveFailed = true;
				JOptionPane.showMessageDialog(pm.getFrame(), "The open edition could not be saved",
						"Delete abort", JOptionPane.ERROR_MESSAGE);
			}
		}
		return edition;
	}

	/** shows the changed hierarchy in the tree and in the open edition */
	protected void changed(JGraphEdition edition) {
		if (edition != null) {
			edition.replaceEditedObject(edition.getEditedObject());
		}
		tree.update();
		pm.dirtyGraphSet();
	}
}
