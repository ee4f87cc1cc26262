package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditorAction;
import fr.prineno.rcr.tallatec.util.BrowserControl;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Opens web browser on the TallaTec web site.
 * It can be accessed by this way :
 * JMenuItem menuItem = new JMenuItem(homeWeb);
 */
public class HomeWebAction extends EditorAction
{
	/**
	 * Address of the TallaTec home site, opened through BrowserControl
	 */
	public static final String HOME_WEBSITE = "http://www.project-home.example";

	/**
	 * Icon image associated to homeweb action
	 */
	protected static final ImageIcon aboutSmallIcon = IconFactory.getImageIcon("about16.gif");
	/**
	 * string corresponding to homeweb action command
	 */
	private static final String ACTION_COMMAND_KEY_HOMEWEB = "homeweb-command";
	/**
	 *  homeweb action name
	 */
	private static final String NAME_HOMEWEB = "TallaTec home site";
	/**
	 *  short description of homeweb action
	 */
	private static final String SHORT_DESCRIPTION_HOMEWEB = "Go to Tallatec home site";
	/**
	 * long description of homeweb action
	 */
	private static final String LONG_DESCRIPTION_HOMEWEB = "Open default web browser on http://www.project-home.example";
	/**
	 * mnemonic key associated to homeweb action
	 */
	private static final int MNEMONIC_KEY_HOMEWEB = KeyEvent.VK_W;

	/**
	 * No accelerator is set, only the W mnemonic.
	 */
	public HomeWebAction(ProjectEnvironment pEnv)
	{
		super(pEnv);
		putValue(Action.NAME, NAME_HOMEWEB);
		putValue(Action.SMALL_ICON, aboutSmallIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_HOMEWEB);
		// The long description repeats the site address, so it must change together with
		// HOME_WEBSITE.
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_HOMEWEB);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_HOMEWEB));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_HOMEWEB);
	}

	public void actionPerformed(ActionEvent event)
	{
		// Opening the browser is left entirely to BrowserControl; this action adds no check or
		// error handling of its own.
		BrowserControl.displayURL(HOME_WEBSITE);
	}

    /**
     * Left empty: the enabled state is never changed by project updates.
     */
    public void updateState()
	{
	}

}
