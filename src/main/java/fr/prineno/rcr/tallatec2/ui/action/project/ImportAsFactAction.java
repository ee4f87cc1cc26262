/*
 * Copies the graph open in a conceptual-graph edition into the project as a new fact, using a
 * dialog. The constructor passes the given edition to EditorAction and sets the Action properties.
 * actionPerformed builds an ImportAsFactDialog from the project environment and the current
 * edition, centers it and shows it. updateState is empty, so this class never changes whether the
 * action is enabled.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.dialog.ImportAsFactDialog;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Imports in project as new fact
 * 
 */
public class ImportAsFactAction extends EditorAction {
	
	//	 Action definition
    protected static final ImageIcon fileIcon = IconFactory
			.getImageIcon("file.gif");
	
	private static final String ACTION_COMMAND_KEY_ASFACT = "import-asfact-command";
	private static final String NAME_ASFACT = "Copy as new fact";
	private static final String SHORT_DESCRIPTION_ASFACT = "Copy in project as new fact";
	private static final String LONG_DESCRIPTION_ASFACT = "Make a copy of the current graph and place it in project as new fact";
	private static final int MNEMONIC_KEY_ASFACT = KeyEvent.VK_F;

	

	/**
	 * Instantiates a new action within the given environment and edition
	 */
	public ImportAsFactAction(ITallatecProject pEnv, CGraphEdition edition) {
		// Hands the given edition to EditorAction; the constructor's parameter type means only a
		// CGraphEdition is passed in here.
		super(pEnv, edition);
		
		putValue(Action.NAME, NAME_ASFACT);
		putValue(Action.SMALL_ICON, fileIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_ASFACT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_ASFACT);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ASFACT));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ASFACT);
	}

	public void updateState() {}
	
	
	public void actionPerformed(ActionEvent event){
		// The cast needs getEdition to return a CGraphEdition or null; any other kind of edition
		// throws ClassCastException here.
		ImportAsFactDialog dlg = new ImportAsFactDialog(this.pEnv, (CGraphEdition)this.getEdition());
		// The dialog is centered before setVisible, so it first appears in its final position.
		TallatecUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}
}
