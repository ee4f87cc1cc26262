package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;

/**
 * An action on an editor of a project: the editor given at creation, or else the focused editor
 * of the project.
 */
public abstract class EditorAction extends TallatecAction {

	/**
	 * The project of the action.
	 */
	protected ProjectEnvironment pEnv;

	/**
	 * The editor of the action, or null for the focused editor.
	 */
	protected TallatecEditor editor;

	public EditorAction(ProjectEnvironment pEnv) {
		this(pEnv, null);
	}

	public EditorAction(ProjectEnvironment pEnv, TallatecEditor editor) {
		this.pEnv = pEnv;
		this.editor = editor;
	}

	/**
	 * @return the editor given at creation, else the focused editor of the project (null if none)
	 */
	public TallatecEditor getEditor() {
		if (editor != null)
			return editor;
		return pEnv.getViewHandler().getFocusedEditor();
	}
}
