/*
 * Edits how nesting type boxes are drawn. The constructor loads the inherited colour, shape and
 * gradient fields from Preferences, valid() writes them back, and buildDV() gives a preview box.
 * Gradient and shape are kept under "gradientNestingType" and "shapeNestingType" on both paths.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

public class AppearanceNestingType extends VertexAppearanceProperty {

	public AppearanceNestingType() {
		super("Nesting type appearance");
		this.borderColor = Preferences.borderColorNestingType();
		this.backgroundColor = Preferences.backgroundColorNestingType();
		this.foregroundColor = Preferences.foregroundColorNestingType();
		this.shape = Preferences.shapeNestingType();
		this.gradient = Preferences.getBoolean("gradientNestingType",false);
	}
	
	public boolean valid() {
		// The three colours are saved from the fields, whereas gradient and shape are read
		// straight from the check box and combo.
		Preferences.setBackgroundColorNestingType(this.backgroundColor);
		Preferences.setForegroundColorNestingType(this.foregroundColor);
    Preferences.setBorderColorNestingType(this.borderColor);
		Preferences.putBoolean("gradientNestingType", this.checkBoxGradient.isSelected());
		Preferences.put("shapeNestingType", this.comboShape.getSelectedItem().toString());
		return true;
	}

	protected DisplayedVertex buildDV() {
		return new NestingTypeVertex("NestingType") {
			// The label is constant, so the preview works without a project.
			public String displayText(final ITallatecProject prj) {
				return "Nesting type";
			}
		}; 
	}	
}
