/*
 * Removes from the editor the edges that a vocabulary hierarchy reports as transitive, leaving the
 * Hasse graph of that hierarchy. The hierarchy is fixed at construction by an index. On each run
 * the action reads the vocabulary from EditorManager, maps the index to a hierarchy property name,
 * and hands that property's transitive edges to the editor's remove method. It is enabled only
 * while an editor is attached.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to make transitive reduction of associatedgraph
 * 
 */
public class TransitiveReductionAction extends EditorAction {

	protected static final ImageIcon hasseIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/connectoff.gif"));

	private static final String ACTION_COMMAND_HASSE = "hasse-command";

	private static final String NAME_HASSE = "Transitive reduction";
	private static final String SHORT_DESCRIPTION_HASSE = "Transitive reduction";
	private static final String LONG_DESCRIPTION_HASSE = "Eliminates every transitivity arcs to obtain Hasse graph";
	private static final int MNEMONIC_KEY_HASSE = KeyEvent.VK_R;

	/**
	 * Hierarchy index: 0 for concepts, 1 for relations, 2 for nesting. This is the same numbering
	 * ShowTypeInTreeAction uses for its trees.
	 */
	private int num_hierarchy;
	
	/**
	 * constructor
	 * 
	 * @param num_hierarchy the hierarchy to reduce (0 concept, 1 relation, 2 nesting)
     */
	public TransitiveReductionAction(int num_hierarchy) {
		super();
		this.num_hierarchy = num_hierarchy; 

		putValue(Action.NAME, NAME_HASSE);
		putValue(Action.SMALL_ICON, hasseIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_HASSE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_HASSE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_HASSE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_HASSE);
	}

	/**
	 * updates state
	 */
	public void updateState() {
		setEnabled(getEditor() != null);
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		TallaTecEditor editor = getEditor();
		if (editor == null) {
			return;
		}
		// The vocabulary is fetched on every run, so the current one is used even if it was
		// replaced after construction.
		Vocabulary vocabulary = EditorManager.instance().getVocabulary();
		HierarchyProperty hprop = null;

		switch (num_hierarchy) {
		case 0:
			hprop = (HierarchyProperty) vocabulary
					.getProperty("CONCEPT_TYPE_HIERARCHY");
			break;
		case 1:
			hprop = (HierarchyProperty) vocabulary
					.getProperty("RELATION_TYPE_HIERARCHY");
			break;
		case 2:
			hprop = (HierarchyProperty) vocabulary
					.getProperty("NESTING_TYPE_HIERARCHY");
		}
		
		// Which arcs count as transitive is decided by the hierarchy property; they are all
		// removed from this editor in a single call.
		editor.remove(hprop.getTransitiveEdges());
	}

}
