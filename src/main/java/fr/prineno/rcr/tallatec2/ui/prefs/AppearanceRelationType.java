/*
 * Edits how relation type boxes are drawn. The constructor loads the inherited colour, shape and
 * gradient fields from Preferences, valid() saves them back, and buildDV() produces a preview box.
 * Gradient and shape share the keys "gradientRelationType" and "shapeRelationType" between load
 * and save.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

public class AppearanceRelationType extends VertexAppearanceProperty {

	public AppearanceRelationType() {
		super("Relation type appearance");
		this.borderColor = Preferences.borderColorRelationType();
		this.backgroundColor = Preferences.backgroundColorRelationType();
		this.foregroundColor = Preferences.foregroundColorRelationType();
		this.shape = Preferences.shapeRelationType();
		// An absent gradient key yields false.
		this.gradient = Preferences.getBoolean("gradientRelationType",false);
	}
	
	public boolean valid() {
		Preferences.setBackgroundColorRelationType(this.backgroundColor);
		Preferences.setForegroundColorRelationType(this.foregroundColor);
    Preferences.setBorderColorRelationType(this.borderColor);
		Preferences.putBoolean("gradientRelationType", this.checkBoxGradient.isSelected());
		Preferences.put("shapeRelationType", this.comboShape.getSelectedItem().toString());
		// Returns true whatever was chosen, so the caller never sees a rejection here.
		return true;
	}

	protected DisplayedVertex buildDV() {
		return new RelationTypeVertex("RelationType") {
			// Constant label; the project argument goes unused.
			public String displayText(final ITallatecProject prj) {
				return "Relation type";
			}
		}; 
	}	
}
