/*
 * Edits how relation boxes are drawn. The constructor fills the inherited colour, shape and
 * gradient fields from Preferences, valid() stores them, and buildDV() builds a preview. The keys
 * "gradientRelation" and "shapeRelation" are used for both the load and the save.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

public class AppearanceRelation extends VertexAppearanceProperty {

	public AppearanceRelation() {
		super("Relation appearance");
		this.borderColor = Preferences.borderColorRelation();
		this.backgroundColor = Preferences.backgroundColorRelation();
		this.foregroundColor = Preferences.foregroundColorRelation();
		this.shape = Preferences.shapeRelation();
		this.gradient = Preferences.getBoolean("gradientRelation",false);
	}
	
	public boolean valid() {
		// Colours come from the fields; gradient and shape come from the check box and the combo's
		// selected item text.
		Preferences.setBackgroundColorRelation(this.backgroundColor);
		Preferences.setForegroundColorRelation(this.foregroundColor);
    Preferences.setBorderColorRelation(this.borderColor);
		Preferences.putBoolean("gradientRelation", this.checkBoxGradient.isSelected());
		Preferences.put("shapeRelation", this.comboShape.getSelectedItem().toString());
		return true;
	}

	protected DisplayedVertex buildDV() {
		// The preview wraps a throwaway Relation named "Relation", and its overridden label
		// ignores the project.
		return new RelationVertex(new Relation("Relation")) {
			public String displayText(final ITallatecProject prj) {
				return "Relation";
			}
		}; 
	}	
}
