/*
 * Edits how nested graph boxes are drawn. The constructor fills the inherited border, background,
 * foreground, shape and gradient fields from Preferences, valid() stores them again, and buildDV()
 * supplies a preview. The keys "gradientNestedGraph" and "shapeNestedGraph" are shared by the read
 * and the write, so renaming one side alone would lose the saved value.
 */
package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

/**
 * Represents an appearance property for nested graph
 *
 */
public class AppearanceNestedGraph extends VertexAppearanceProperty {

	public AppearanceNestedGraph() {
		super("Nested graph appearance");
		this.borderColor = Preferences.borderColorNestedGraph();
		this.backgroundColor = Preferences.backgroundColorNestedGraph();
		this.foregroundColor = Preferences.foregroundColorNestedGraph();
		this.shape = Preferences.shapeNestedGraph();
		// A missing key gives false, so gradients start off.
		this.gradient = Preferences.getBoolean("gradientNestedGraph",false);
	}
	
	public boolean valid() {
		Preferences.setBackgroundColorNestedGraph(this.backgroundColor);
		Preferences.setForegroundColorNestedGraph(this.foregroundColor);
    Preferences.setBorderColorNestedGraph(this.borderColor);
		Preferences.putBoolean("gradientNestedGraph", this.checkBoxGradient.isSelected());
		Preferences.put("shapeNestedGraph", this.comboShape.getSelectedItem().toString());
		return true;
	}

	protected DisplayedVertex buildDV() {
		// The preview wraps a throwaway CGraph built with a null third argument, and its
		// displayText override returns a fixed label without using the project.
		return new NestedGraphVertex(new CGraph("ng", "ng graph name", null)) {
			public String displayText(final ITallatecProject prj) {
				return "Nested graph";
			}
		}; 
	}	
}
