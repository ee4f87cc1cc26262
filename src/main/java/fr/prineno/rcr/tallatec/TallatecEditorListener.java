package fr.prineno.rcr.tallatec;

import java.util.EventListener;

/**
 * Listener of a TallaTecEditor, registered through TallaTecEditor.addListener.
 */
public interface TallatecEditorListener extends EventListener {

	/**
	 * The edited graph changed; selection is true when only the selection changed.
	 */
	public void editorChanged(boolean selection);

	/**
	 * The tab of the editor known under this id is being closed; the editor is still in its pane.
	 */
	default void editorClosed(String id) {
	}
}
