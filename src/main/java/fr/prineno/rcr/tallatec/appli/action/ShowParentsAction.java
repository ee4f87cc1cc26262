/*
 * Selects, in the editor, each vertex that is the source of a nature-11 connection ending at the
 * object given at construction. The constructor stores that object and fills the standard Swing
 * Action properties. updateState enables the action only when an editor is attached and the object
 * is non-null. actionPerformed scans every edge of the editor, gathers the matching sources and,
 * when at least one is found, selects them and scrolls to the first.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action to show parents (of any type)
 * 
 */
public class ShowParentsAction extends EditorAction {

	protected static final ImageIcon showParentsIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/show_parents.gif"));

	private static final String ACTION_COMMAND_KEY_SHOW = "show-parents-command";

	private static final String NAME_SHOW = "Show parents";
	private static final String SHORT_DESCRIPTION_SHOW = "Show parents of this type";
	private static final String LONG_DESCRIPTION_SHOW = "Show parents of this type. "
			+ "If hierarchy is not a tree, type may have many parents.";
	private static final int MNEMONIC_KEY_SHOW = 112;

	/**
	 * Object whose parents are searched, fixed at construction; a null value keeps the action
	 * disabled through updateState.
	 */
	protected CGObject cog = null; 
	
	/**
	 * constructor
	 * 
	 * @param ed the editor to apply action to
     */
	public ShowParentsAction(TallaTecEditor ed, CGObject cog) {
		super(ed);
		this.cog = cog;

		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showParentsIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	/**
	 * updates state
	 */
	public void updateState() {
		TallaTecEditor editor = getEditor();
		boolean avail = editor != null;

		setEnabled(avail && cog != null);
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		Vector parents = new Vector();
		TallaTecEditor ed = getEditor();
		// Every edge is scanned and the target is compared by identity. A parent linked by two
		// matching edges is added twice, since the Vector does not filter duplicates.
		Vector edges = ed.getAllEdges();
		Enumeration e = edges.elements();
		while (e.hasMoreElements()) {
			CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
			// nature 11: hierarchy arc pointing from parent to child
			if (cnx.getNature() == 11 && cnx.getTarget() == cog
					&& cnx.getSource() != null) {
				parents.addElement(cnx.getSource());
			}
		}
		// With no matching edge the selection and view are left unchanged; otherwise the view
		// scrolls to the first parent in edge order.
		if (parents.size() > 0) {
			getEditor().select(parents);
			getEditor().scrollObjectToVisible(
					(CGObject) parents.elementAt(0));
		}
	}

}
