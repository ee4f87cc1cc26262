/*
 * Opens the RDF/RDFS import dialog for the project. Each time the action fires, it builds a new
 * ImportRDFDialog on the project object, centers it through TallatecUtils and shows it.
 * updateState is empty, so this class never changes whether the action is enabled.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.dialog.ImportRDFDialog;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;

/**
 * Import RDF and RDFS resources
 * 
 */
public class ImportRDFAction extends ProjectAction {
	

	private static final String ACTION_COMMAND_KEY_IMPORT_RDF = "import-rdf-command";
	private static final String NAME_IMPORT_RDF = "Import RDF/RDFS...";
	private static final String SHORT_DESCRIPTION_IMPORT_RDF = "Import from RDF and RDFS resources";
	private static final String LONG_DESCRIPTION_IMPORT_RDF = "Two solutions are proposed for RDF RDFS importation";
	private static final int MNEMONIC_KEY_IMPORT_RDF = KeyEvent.VK_I;
	
	
	/**
	 * Instantiates a new action within given environment
	 */
	public ImportRDFAction(ITallatecProject pEnv) {
		super(pEnv);

		putValue(Action.NAME, NAME_IMPORT_RDF);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_IMPORT_RDF);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_IMPORT_RDF);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_IMPORT_RDF));
		// With the command key set, listeners can identify this action by the ActionEvent's
		// command string.
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_IMPORT_RDF);
	}
	

	public void actionPerformed(ActionEvent event){
		// A new dialog is built from the project object each time the action fires.
		ImportRDFDialog dlg = new ImportRDFDialog(this.pm);
		// The dialog is centered before setVisible, so it opens in its final place rather than
		// moving once shown.
		TallatecUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}
	
	public void updateState() {}
}
