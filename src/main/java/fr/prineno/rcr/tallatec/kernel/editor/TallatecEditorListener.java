package fr.prineno.rcr.tallatec.kernel.editor;

import java.util.EventListener;

/**
 * Listener of the editors of a project, registered through TallatecEditor.addListener.
 */
public interface TallatecEditorListener extends EventListener {

	/**
	 * The editor changed: selection is true when only its selection changed, move when only
	 * vertices were moved.
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move);
}
