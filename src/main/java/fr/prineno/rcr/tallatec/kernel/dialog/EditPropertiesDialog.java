package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;

/**
 * The properties dialog of TallaTec over the frame of a project.
 */
public class EditPropertiesDialog extends fr.prineno.rcr.tallatec.appli.EditPropertiesDialog {

	public EditPropertiesDialog(ProjectEnvironment pEnv, CGObject cg_object, TallatecEditor editor, String title, boolean modal) {
		super(pEnv.getFrame(), cg_object, editor, title, modal);
	}
}
