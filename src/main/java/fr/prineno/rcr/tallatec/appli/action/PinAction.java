/*
 * Toggles one flag on the selected objects of a single editor, preferring the editor given at
 * construction over the one EditorAction picks. updateState enables the action only while that
 * editor has a selection. actionPerformed first scans the whole selection to fix one direction,
 * then writes the flag on every collected object and asks the editor to refresh only those.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Pins or unpins the selected vertices (their PINNED property), concepts or types: if one of them is
 * not pinned, all get pinned, else all get unpinned. A spring arrangement moves no pinned vertex.
 */
public class PinAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_PIN = "pin-command";
    private static final String NAME_PIN = "Pin";
    private static final String SHORT_DESCRIPTION_PIN = "Pin/Unpin selected vertices";
    private static final String LONG_DESCRIPTION_PIN = "Pinned vertices don't move during spring arrangements";
    private static final int MNEMONIC_KEY_PIN = KeyEvent.VK_P;

    public PinAction(TallaTecEditor attached_ed) {
        super(attached_ed);
        putValue(NAME, NAME_PIN);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PIN);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PIN);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PIN));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PIN);
    }

    /**
     * The inherited lookup is used only when no editor was attached, so a pin action built for one
     * editor acts on that editor.
     */
    protected TallaTecEditor getEditor() {
        return getAttachedEditor() != null ? getAttachedEditor() : super.getEditor();
    }

    public void updateState() {
        TallaTecEditor ed = getEditor();
        setEnabled(ed != null && ed.getSelectionCount() > 0);
    }

    public void actionPerformed(ActionEvent event) {
        TallaTecEditor ed = getEditor();
        if (ed == null)
            return;
        Vector<CGObject> concepts = new Vector<CGObject>();
        // Stays false unless some collected object is found unpinned, which is what turns a mixed
        // selection into "pin all".
        boolean pin = false;
        for (CGObject cog : ed.getSelectedObjects()) {
            // Edges are skipped: they are neither collected nor counted when deciding the
            // direction.
            if (cog instanceof CGObjectConnection)
                continue;
            concepts.addElement(cog);
            // A missing PINNED value counts as unpinned. For example, with A pinned and B never
            // flagged, pin becomes true and both end up pinned; with A and B both pinned, both are
            // unpinned.
            if (!Boolean.TRUE.equals(cog.getPropertyValue("PINNED")))
                pin = true;
        }
        // Every collected object gets the same value, so a mixed selection ends up uniform.
        for (CGObject cog : concepts)
            cog.addProperty(new BooleanProperty("PINNED", pin, "pinned vertex"));
        // If only edges were selected, the vector is empty and no flag changes before this call.
        ed.refresh(concepts);
    }
}
