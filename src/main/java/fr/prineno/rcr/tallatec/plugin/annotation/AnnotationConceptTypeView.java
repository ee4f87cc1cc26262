/*
 * Variant of AnnotationTypeView that sets the inherited type field to 2 (the concept type view)
 * and loads its own editing icon through IconFactory.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import javax.swing.ImageIcon;

public class AnnotationConceptTypeView extends AnnotationTypeView {

	public static final String ID = "ConceptTypeView"; //$NON-NLS-1$


	protected ImageIcon editing_icon = IconFactory.getImageIcon("concept_type.png");

	public AnnotationConceptTypeView() {
		super();
                // concept type view
                type = 2;
                
	}

}
