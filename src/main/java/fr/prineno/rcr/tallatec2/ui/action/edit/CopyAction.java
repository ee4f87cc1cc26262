/*
 * Action that copies the selection of the current edition by firing Swing's shared TransferHandler
 * copy action on the edition's component, then tells PasteAction that something can be pasted. It
 * is enabled while an edition exists with a non-empty selection.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.action.PasteAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * Copies the selected objects of the current edition, through the transfer handler of its graph.
 */
public class CopyAction extends EditorAction {

	protected static final ImageIcon copyIcon = IconFactory.getImageIcon("copy.gif");

	private static final String ACTION_COMMAND_KEY_COPY = "copy-command";
	private static final String NAME_COPY = "Copy";
	private static final String SHORT_DESCRIPTION_COPY = "Copy";
	private static final String LONG_DESCRIPTION_COPY = "Create a duplicate of the selected objects, to be pasted elsewhere.";
	private static final int MNEMONIC_KEY_COPY = KeyEvent.VK_C;

	public CopyAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_COPY);
		putValue(SMALL_ICON, copyIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_COPY);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_COPY);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_COPY));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_COPY);
	}

	/** Copying needs an edition and at least one selected object. */
	@Override
	public void updateState() {
		JGraphEdition edition = getEdition();
		setEnabled(edition != null && edition.getSelectionCount() > 0);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		// TransferHandler's shared copy action takes its target from the event source, so the
		// event is built with the edition's component as its source.
		TransferHandler.getCopyAction().actionPerformed(
				new ActionEvent(edition.getComponent(), ActionEvent.ACTION_PERFORMED, "copy-command"));
		// The paste flag is set after every copy, whether or not the transfer handler exported
		// anything.
		PasteAction.setPaste(true);
	}
}
