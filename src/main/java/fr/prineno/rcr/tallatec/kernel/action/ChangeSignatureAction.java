package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditorAction;
import fr.prineno.rcr.tallatec.kernel.dialog.RelationSignatureDialog;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.util.TallatecUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * This class is an Action which permits to change the signature of a relation
 * type.
 */
public class ChangeSignatureAction extends EditorAction {

	/**
	 * The action command key for this action.
	 */
	private static final String ACTION_COMMAND_KEY_CHANGE_SIGNATURE = "edit-signature";

	/**
	 * The name of this action
	 */
	private static final String NAME_CHANGE_SIGNATURE = "Edit signature...";

	/**
	 * The short text description of this action, shown in tooltip of toolbar
	 * buttons.
	 */
	private static final String SHORT_DESCRIPTION_CHANGE_SIGNATURE = "Edit relation type signature";

	/**
	 * The detailed text description of this action, shown in menu items .
	 */
	private static final String LONG_DESCRIPTION_CHANGE_SIGNATURE = "Edit dialog to change signature of selected relation type.";

	/**
	 * Mnemonic for accessing action through keyboard.
	 */
	private static final int MNEMONIC_KEY_CHANGE_SIGNATURE = KeyEvent.VK_S;

	/**
	 * Point on which the dialog will open.
	 */
	private Point insertPoint;

	/**
	 * Constructor that initializes based on the parameters
	 * 
	 * @param pEnv
	 *            the <code>ProjectEnvironment</code>, who manage this action
	 * @param point
	 *            point in which the dialog will be opened
	 */
	public ChangeSignatureAction(ProjectEnvironment pEnv, Point point) {
		super(pEnv);
		insertPoint = point;

		// Setup the action
		putValue(NAME, NAME_CHANGE_SIGNATURE);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CHANGE_SIGNATURE);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CHANGE_SIGNATURE);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CHANGE_SIGNATURE));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CHANGE_SIGNATURE);
	}

	/**
	 * Enable this action when exactly one object is selected in the editor
	 */
	public void updateState() {
		// Get the current TallatecEditor
		TallatecEditor editor = getEditor();
		// Any single selection enables the action; actionPerformed checks separately that the
		// object is a relation type.
		setEnabled(editor != null && editor.getSelectionCount() == 1);
	}

	/**
	 * Open a <code>RelationSignatureDialog</code> which allows to change the
	 * signature of a relation type.
	 * 
	 * @param e
	 *            the fired ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		// Get the current TallatecEditor (defined according to selection change)
		TallatecEditor editor = getEditor();
		if (editor != null) {
			// Retrieve the selected object, which must be a relation type (nature 4)
			CGObject cgo = editor.getSelectedObject();
			if (cgo != null && cgo.getNature() == 4) {
				// Retrieve its "signature" property (instance of SignatureProperty)
				SignatureProperty signature_prop = (SignatureProperty) cgo.getProperty("signature");
				RelationSignatureDialog dialog = new RelationSignatureDialog(pEnv, signature_prop);
				TallatecUtils.centerDialog(dialog);
				// The refresh below runs after this call returns, whether or not the signature was
				// changed.
				dialog.setVisible(true);

				// notify the editor that the object cgo has changed
				Vector changed = new Vector();
				// refresh takes a Vector of changed objects; here it holds only the edited one.
				changed.addElement(cgo);
				editor.refresh(changed);
			}
		}
	}
}
