/*
 * Starts or stops a spring layout of the current edition's vertices. The slm field holds the
 * state: null means stopped, and anything else is the running manager. Each call flips the state.
 * It also swaps the name, icon and descriptions, so the menu and toolbar always describe what the
 * next press will do.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.arrangement.SpringLayout;
import fr.prineno.rcr.tallatec2.ui.arrangement.SpringLayoutManager;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

/**
 * Arranges the vertices of an edition with a spring embedded algorithm, running on its own
 * thread until the same action is pressed again.
 */
public class SpringLayoutAction extends EditorAction {

	protected static final ImageIcon springIcon = IconFactory.getImageIcon("spring_on.png");
	protected static final ImageIcon stopSpringIcon = IconFactory.getImageIcon("spring_off.png");

	private static final String ACTION_COMMAND_KEY_SPRING = "spring-embedded-command";
	private static final String NAME_SPRING = "Arrange graph";
	private static final String NAME_STOPSPRING = "Stop arrangement";
	private static final String SHORT_DESCRIPTION_SPRING = "Arrange graph";
	private static final String LONG_DESCRIPTION_SPRING = "Arrange graph with spring embedded algorithm.";
	private static final String SHORT_DESCRIPTION_STOPSPRING = "Stop graph arrangement";
	private static final String LONG_DESCRIPTION_STOPSPRING = "Thread executing graph arrangement will be stopped.";
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_S;

	/** the running layout, or null when stopped */
	protected SpringLayoutManager slm = null;

	public SpringLayoutAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);
		putValue(NAME, NAME_SPRING);
		putValue(SMALL_ICON, springIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);
	}

	@Override
	public void updateState() {
		// The enabled state does not depend on whether a layout is running.
		setEnabled(getEdition() != null);
	}

	/** The same action starts and stops the layout. */
	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null) {
			return;
		}
		// Stopping sets slm back to null, so the next press builds a fresh layout rather than
		// restarting the old one.
		if (slm != null) {
			slm.stop();
			slm = null;
			putValue(NAME, NAME_SPRING);
			putValue(SMALL_ICON, springIcon);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
			putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
		} else {
			// The layout is built from the vertices that getAllVertices returns at this moment,
			// and start runs it until stop is called.
			slm = new SpringLayoutManager(new SpringLayout(edition.getComponent(), edition.getAllVertices()));
			slm.start();
			putValue(NAME, NAME_STOPSPRING);
			putValue(SMALL_ICON, stopSpringIcon);
			putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_STOPSPRING);
			putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_STOPSPRING);
		}
	}
}
