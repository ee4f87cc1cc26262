package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;

/**
 * A view of the properties of the objects selected in the editors.
 */
public interface PropertyView extends TallatecView, TallatecEditorListener {
}
