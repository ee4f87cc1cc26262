/*
 * Opens a signature dialog for the single selected relation type and then redraws that object.
 * updateState enables the action only when exactly one object is selected in the current editor.
 * actionPerformed also checks the object's nature code before casting its signature property. The
 * dialog receives the SignatureProperty itself. After show returns, the object is passed to
 * editor.refresh inside a one-element Vector.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.RelationSignatureDialog;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.SignatureProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Action for changing the signature of a relation type.
 * 
 */
public class ChangeSignatureAction extends EditorAction {

    private static final String ACTION_COMMAND_KEY_CHANGE_SIGNATURE = "edit-signature";

    private static final String NAME_CHANGE_SIGNATURE = "Edit signature...";

    private static final String SHORT_DESCRIPTION_CHANGE_SIGNATURE = "Edit relation type signature";

    private static final String LONG_DESCRIPTION_CHANGE_SIGNATURE = "Edit dialog to change signature of selected relation type.";

    private static final int MNEMONIC_KEY_CHANGE_SIGNATURE = KeyEvent.VK_S;

    /**
     * The position given at construction.
     */
    private Point insertPoint;

    /**
     * Constructs a <code>ChangeSignatureAction</code>.
     */
    public ChangeSignatureAction(Point point) {
        insertPoint = point;
        putValue(NAME, NAME_CHANGE_SIGNATURE);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_CHANGE_SIGNATURE);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_CHANGE_SIGNATURE);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CHANGE_SIGNATURE));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CHANGE_SIGNATURE);
    }

    /**
     * Updates the enabled state of the <code>ChangeSignatureAction</code> depending on the selection state of an
     * <code>TallaTecEditor</code>.
     */
    public void updateState() {
        TallaTecEditor editor = getEditor();
        // Exactly one selection is required because actionPerformed works on getSelectedObject,
        // which returns a single object. Zero or several selections disable the action.
        setEnabled((editor != null) && (editor.getSelectionCount() == 1));
    }

    /**
     * Executes the <code>ChangeSignatureAction</code>.
     */
    public void actionPerformed(ActionEvent e) {
        TallaTecEditor editor = getEditor();
        if (editor != null) {
            CGObject cgo = editor.getSelectedObject();
            // nature 4: relation type
            if ((cgo != null) && (cgo.getNature() == 4)) {
                // The cast assumes an object of nature 4 keeps a SignatureProperty under the key
                // signature. Any other type stored there throws ClassCastException.
                SignatureProperty signature_prop = (SignatureProperty) cgo.getProperty("signature");
                RelationSignatureDialog dialog = new RelationSignatureDialog(signature_prop);
                // EditorManager positions the dialog before it is shown.
                EditorManager.instance().centerDialog(dialog);
                dialog.show();

                // refresh takes a Vector, so the single edited object is wrapped in one. This runs
                // after show returns whether or not the user changed anything.
                Vector v = new Vector();
                v.addElement(cgo);
                editor.refresh(v);
            }
        }
    }
}
