/*
 * Edits how concept type boxes are drawn. The constructor loads the inherited colour, shape and
 * gradient fields from Preferences, valid() saves them back, and buildDV() builds a preview box.
 * Gradient and shape use the keys "gradientConceptType" and "shapeConceptType" for both reading
 * and writing.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

public class AppearanceConceptType extends VertexAppearanceProperty {

	public AppearanceConceptType() {
		super("Concept type appearance");
		this.borderColor = Preferences.borderColorConceptType();
		this.backgroundColor = Preferences.backgroundColorConceptType();
		this.foregroundColor = Preferences.foregroundColorConceptType();
		this.shape = Preferences.shapeConceptType();
		this.gradient = Preferences.getBoolean("gradientConceptType",false);
	}
	
	public boolean valid() {
		// Colours are written from the backgroundColor, foregroundColor and borderColor fields,
		// while gradient and shape come from the check box and combo.
		Preferences.setBackgroundColorConceptType(this.backgroundColor);
		Preferences.setForegroundColorConceptType(this.foregroundColor);
    Preferences.setBorderColorConceptType(this.borderColor);
		Preferences.putBoolean("gradientConceptType", this.checkBoxGradient.isSelected());
		Preferences.put("shapeConceptType", this.comboShape.getSelectedItem().toString());
		return true;
	}

	protected DisplayedVertex buildDV() {
		return new ConceptTypeVertex("ConceptType") {
			// Fixed label; the project argument is not used.
			public String displayText(final ITallatecProject prj) {
				return "Concept type";
			}
		};
	}


}
