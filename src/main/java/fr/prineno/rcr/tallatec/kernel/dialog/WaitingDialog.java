package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

/**
 * The waiting dialog of TallaTec over the frame of a project; the work can reach the project.
 */
public abstract class WaitingDialog extends fr.prineno.rcr.tallatec.appli.WaitingDialog {

	protected ProjectEnvironment pEnv;

	public WaitingDialog(ProjectEnvironment pEnv, String title, boolean modal) {
		super(pEnv.getFrame(), title, modal);
		this.pEnv = pEnv;
	}
}
