package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.jgraph.JGraph;

/**
 * Helpers of the views of the TallaTec plug-in: dialog placement and the search bar of editors.
 */
public final class TallatecUtils {

	public static void centerDialog(JDialog dlg) {
		dlg.setLocationRelativeTo((Component) dlg.getParent());
	}

	/**
	 * Ctrl+F in the editor opens, at the bottom of the panel, a bar that finds the vertices by
	 * their labels.
	 */
	public static void addSearchToolToEditor(final JPanel ed_panel, TallaTecEditor editor) {
		fr.prineno.rcr.tallatec2.ui.util.TallatecUtils.addSearchToolToEditor(ed_panel, (JGraph) editor.getComponent(), "");
	}
}
