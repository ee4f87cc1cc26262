/*
 * Toggles a continuous spring layout on the editor's graph. The action holds at most one
 * SpringLayoutManager: actionPerformed starts one when none exists and stops it otherwise.
 * startLayout and stopLayout swap the action's name, icon and descriptions, so a bound button or
 * menu item offers the opposite command. Both methods can also be called directly, and each does
 * nothing when the layout is already in the requested state.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.editor.SpringLayout;
import fr.prineno.rcr.tallatec.editor.SpringLayoutManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jgraph.JGraph;

/**
 * An action to arrange editor vertices with a spring-embedded algorithm
 * 
 */
public class SpringLayoutAction extends EditorAction {

	protected static final ImageIcon springIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/spring_on.png"));
	
	protected static final ImageIcon stopSpringIcon = new ImageIcon(
			TallaTecEditor.class
					.getResource("resources/spring_off.png"));

	private static final String ACTION_COMMAND_KEY_SPRING = "spring-embedded-command";

	private static final String NAME_SPRING = "Arrange graph";
	private static final String NAME_STOPSPRING = "Stop arrangement";
	private static final String SHORT_DESCRIPTION_SPRING = "Arrange graph";
	private static final String LONG_DESCRIPTION_SPRING = "Arrange graph with spring embedded algorithm.";
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_S;
	private static final String SHORT_DESCRIPTION_STOPSPRING = "Stop graph arrangement";
	private static final String LONG_DESCRIPTION_STOPSPRING = "Thread executing graph arrangement will be stopped.";
	
	/**
	 * Running layout manager, or null when no layout runs. Whether it is null is the toggle state
	 * read by actionPerformed.
	 */
	protected SpringLayoutManager slm = null;
	/**
	 * constructor 
	 */
	public SpringLayoutAction(TallaTecEditor attached_ed) {
		super(attached_ed);
		putValue(Action.NAME, NAME_SPRING);
		putValue(Action.SMALL_ICON, springIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);
	}

	/**
	 * updates state
	 */
	public void updateState() {
		TallaTecEditor editor = getEditor();
		setEnabled(editor != null);
	}

	/**
	 * action called when this action is performed
	 * 
	 * @param event
	 *            the action event
     */
	public void actionPerformed(ActionEvent event) {
		// Without an attached editor a click neither starts nor stops a layout.
		if (getEditor()==null) return;
		
		if (slm != null) stopLayout();
		else startLayout();
	}

	public void startLayout() {
		if (slm == null) { 
			// The layout is built on the graph component; any other kind of component leaves the
			// action in its start state with no manager.
			if (!(getEditor().getComponent() instanceof JGraph)) {
				return;
			}
			slm = new SpringLayoutManager(new SpringLayout((TallatecJGraph)getEditor().getComponent()));
			slm.start();
			// The labels switch to the stop texts only after the manager has been started. The
			// mnemonic and command key stay the same in both states.
			putValue(Action.NAME, NAME_STOPSPRING);
			putValue(Action.SMALL_ICON, stopSpringIcon);
			putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_STOPSPRING);
			putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_STOPSPRING);
		}
	}

	public void stopLayout() {
		if (slm!=null) {
			// Clearing the field after stop makes the next click build a fresh manager instead of
			// reusing the stopped one.
			slm.stop(); slm = null;
			putValue(Action.SMALL_ICON, springIcon);
			putValue(Action.NAME, NAME_SPRING);
			putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);	
			putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);		
		}
	}
	
}
