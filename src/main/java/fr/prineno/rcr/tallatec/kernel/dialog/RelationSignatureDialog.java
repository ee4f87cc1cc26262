package fr.prineno.rcr.tallatec.kernel.dialog;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.SignatureProperty;

/**
 * The signature dialog of TallaTec over the frame and the concept types of a project.
 */
public class RelationSignatureDialog extends fr.prineno.rcr.tallatec.appli.RelationSignatureDialog {

	public RelationSignatureDialog(ProjectEnvironment pEnv, SignatureProperty signature) {
		super(pEnv.getFrame(), pEnv.getConceptTypeHierarchy(), signature);
	}
}
