package fr.prineno.rcr.tallatec2.ui.action;

import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.project.ProjectManager;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

import org.jgraph.JGraph;

/**
 * Pastes what Copy or Cut kept into the current edition, at the point of the last popup if one
 * was given, through the transfer handler of its graph.
 */
public class PasteAction extends EditorAction {

	protected static final ImageIcon pasteIcon = IconFactory.getImageIcon("paste.gif");

	private static final String ACTION_COMMAND_KEY_PASTE = "paste-command";
	private static final String NAME_PASTE = "Paste";
	private static final String SHORT_DESCRIPTION_PASTE = "Paste";
	private static final String LONG_DESCRIPTION_PASTE = "Paste the copied or cut objects into the current graph.";
	private static final int MNEMONIC_KEY_PASTE = KeyEvent.VK_P;

	/** true once something was copied or cut */
	private static boolean paste = false;

	/** where the objects are pasted, or null to let the graph choose */
	private static Point insertionPoint = null;

	public PasteAction(ITallatecProject pEnv) {
		super(pEnv);
		putValue(NAME, NAME_PASTE);
		putValue(SMALL_ICON, pasteIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PASTE);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PASTE);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PASTE));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PASTE);
	}

	/** The actions of the current project are told, so that Paste is enabled at once. */
	public static void setPaste(boolean available) {
		paste = available;
		ITallatecProject current = ProjectManager.instance().getCurrentEnvironment();
		if (current != null) {
			current.updateActions();
		}
	}

	public static void setInsertionPoint(Point point) {
		insertionPoint = point;
	}

	@Override
	public void updateState() {
		JGraphEdition edition = getEdition();
		setEnabled(paste && edition != null && ((JGraph) edition.getComponent()).isEditable());
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		JGraph graph = (JGraph) edition.getComponent();
		graph.getUI().setInsertionLocation(insertionPoint);
		insertionPoint = null;
		TransferHandler.getPasteAction().actionPerformed(
				new ActionEvent(graph, ActionEvent.ACTION_PERFORMED, "paste-command"));
	}
}
