package fr.dorrinia.ana.gen.common.pub;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * The studio's workbench window, set by the window advisor when it opens, and the data of the
 * description being edited.
 */
public class SessionData2 {
	private static SessionData2 instance = null;

	public IWorkbenchWindow workbenchWindow = null;
	public EditorData activeEditor = null;

	private SessionData2() {
	}

	public static SessionData2 getInstance() {
		if (instance == null) {
			instance = new SessionData2();
		}
		return instance;
	}
}
