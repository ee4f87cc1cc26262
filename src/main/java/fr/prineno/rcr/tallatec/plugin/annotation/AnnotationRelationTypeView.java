package fr.prineno.rcr.tallatec.plugin.annotation;

/**
 * The tree of the relation types of the vocabulary of the project.
 */
public class AnnotationRelationTypeView extends AnnotationTypeView {

	public static final String ID = "AnnotationRelationTypeView"; //$NON-NLS-1$

	public AnnotationRelationTypeView() {
		super();
		// relation type view
		type = 4;
	}
}
