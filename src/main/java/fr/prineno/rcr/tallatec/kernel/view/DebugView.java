package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;

/**
 * A view that follows the changes of the editors, for debugging.
 */
public interface DebugView extends TallatecView, TallatecEditorListener {
}
