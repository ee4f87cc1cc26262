/*
 * Opens the TallaTec home page by passing the fixed address in HOME_WEBSITE to
 * BrowserControl.displayURL. The constructor sets the label, the about icon, the descriptions,
 * mnemonic W and the command key. updateState is empty, so this class never changes the enabled
 * state.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec.util.BrowserControl;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Go to Tallatec home site
 * 
 */
public class HomeWebAction extends ProjectAction {
	
	/**
	 * Public, and read by the long description below.
	 */
	public static final String HOME_WEBSITE = "http://www.lab.example/tallatec";
	protected static final ImageIcon aboutSmallIcon = IconFactory.getImageIcon("about16.gif");
	
	private static final String ACTION_COMMAND_KEY_HOMEWEB = "homeweb-command";
	private static final String NAME_HOMEWEB = "TallaTec home site";
	private static final String SHORT_DESCRIPTION_HOMEWEB = "Go to Tallatec home site";
	/**
	 * HOME_WEBSITE is a compile-time constant, so it already holds its value when this string is
	 * joined during class initialization.
	 */
	private static final String LONG_DESCRIPTION_HOMEWEB = "Open default web browser on "+HOME_WEBSITE;
	private static final int MNEMONIC_KEY_HOMEWEB = KeyEvent.VK_W;

	/**
	 * Instantiates a new action within the given environment
	 */
	public HomeWebAction(ITallatecProject pEnv) {
		super(pEnv);
		
		putValue(Action.NAME, NAME_HOMEWEB);
		putValue(Action.SMALL_ICON, aboutSmallIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_HOMEWEB);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_HOMEWEB);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_HOMEWEB));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_HOMEWEB);
	}

	/**
	 * Each time it fires, it only hands the fixed address to BrowserControl; nothing here depends
	 * on the project.
	 */
	public void actionPerformed(ActionEvent event) { BrowserControl.displayURL(HOME_WEBSITE); }
	public void updateState() {};

}
