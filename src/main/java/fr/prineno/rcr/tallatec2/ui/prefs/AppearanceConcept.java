/*
 * Edits how concept boxes are drawn. The constructor loads the inherited colour, shape and
 * gradient fields from Preferences, valid() saves the chosen values, and buildDV() builds a
 * preview box. The gradient and shape go under the keys "gradientConcept" and "shapeConcept", so
 * reading and writing must spell them alike.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

public class AppearanceConcept extends VertexAppearanceProperty {

	public AppearanceConcept() {
		super("Concept appearance");
		
		this.borderColor = Preferences.borderColorConcept();
		this.backgroundColor = Preferences.backgroundColorConcept();
		this.foregroundColor = Preferences.foregroundColorConcept();
		this.shape = Preferences.shapeConcept();
		this.gradient = Preferences.getBoolean("gradientConcept",false);
	}

	public boolean valid() {
		// Colours come from the colour buttons' current choices, and the shape is saved as the
		// text of the selected combo item.
		Preferences.setBackgroundColorConcept(this.buttonBackground.getChosenColor());
		System.out.println("foreground set to "+this.buttonForeground.getChosenColor());
		Preferences.setForegroundColorConcept(this.buttonForeground.getChosenColor());
    Preferences.setBorderColorConcept(this.buttonBorder.getChosenColor());
		Preferences.putBoolean("gradientConcept", this.checkBoxGradient.isSelected());
		Preferences.put("shapeConcept", this.comboShape.getSelectedItem().toString());
		return true;
	}

	/**
	 * Creates the dummy concept box to preview the appearance
	 */
	protected DisplayedVertex buildDV() {
		return new ConceptVertex(new Concept("Concept")) {
			// Returns a fixed label and ignores the project, so the preview needs no project.
			public String displayText(final ITallatecProject prj) {
				return "Concept: *";
			}
		};
	}



}
