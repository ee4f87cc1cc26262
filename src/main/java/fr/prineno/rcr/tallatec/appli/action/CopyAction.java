/*
 * Copies the current editor's selection by firing Swing's shared TransferHandler copy action on
 * the editor component, then marks paste as available. updateState enables the action only when an
 * editor exists and at least one object is selected. The no-argument constructor passes null to
 * the constructor that takes an editor.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * Action for copying the selected objects
 * 
 */
public class CopyAction extends EditorAction {
    /**
     * icon for copying
     */
    protected static final ImageIcon copySmallIcon = new ImageIcon(TallaTecEditor.class
            .getResource("resources/copy.gif"));

    private static final String ACTION_COMMAND_KEY_COPY = "copy-command";
    private static final String NAME_COPY = "Copy...";
    private static final String SHORT_DESCRIPTION_COPY = "Copy";
    private static final String LONG_DESCRIPTION_COPY = "Create a duplicate of the selected object. This duplicate is now available to be pasted elsewhere.";
    private static final int MNEMONIC_KEY_COPY = KeyEvent.VK_C;

    /**
     * Constructs an <code>CopyAction</code> without attached editor.
     */
    public CopyAction() {
        // Delegates with a null editor, so the display values are set in one place.
        this(null);
    }

    /**
     * Constructs an <code>CopyAction</code> for the specified editor.
     */
    public CopyAction(TallaTecEditor attached_ed) {
        super(attached_ed);
        putValue(NAME, NAME_COPY);
        putValue(SMALL_ICON, copySmallIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_COPY);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_COPY);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_COPY));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_COPY);
    }

    /**
     * Updates the enabled state of the <code>CopyAction</code> depending on the state of the current
     * editor.
     */
    public void updateState() {
        TallaTecEditor editor = getEditor();
        boolean avail = editor != null;
        // Short-circuit evaluation keeps getSelectionCount from being called on a null editor.
        setEnabled(avail && editor.getSelectionCount() > 0);
    }

    /**
     * Executes the <code>CopyAction</code>.
     */
    public void actionPerformed(ActionEvent event) {

        TallaTecEditor editor = getEditor();
        if (editor == null) {
            return;
        }

        // The action from getCopyAction works on the event's source component and that component's
        // TransferHandler. The editor component must therefore be the source of this event.
        TransferHandler.getCopyAction().actionPerformed(
                new ActionEvent(editor.getComponent(), ActionEvent.ACTION_PERFORMED, "copy-command"));

        // Set through PasteAction's static flag after the copy returns. It is set without checking
        // whether anything was exported.
        PasteAction.setPaste(true);

    }
}
