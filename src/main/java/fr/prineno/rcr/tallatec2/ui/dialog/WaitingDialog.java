package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

/**
 * The waiting dialog of the project's frame: shows a message while {@link #doWork()} runs, and
 * {@link #show(String)} returns the work's result, or the exception that it threw.
 */
public abstract class WaitingDialog extends fr.prineno.rcr.tallatec.appli.WaitingDialog {

	private static final long serialVersionUID = 1L;

	public WaitingDialog(ITallatecProject pEnv, String title, boolean modal) {
		super(pEnv.getFrame(), title, modal);
	}
}
