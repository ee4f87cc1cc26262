/*
 * Menu action that opens the project's home web site in the default browser through
 * BrowserControl.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.util.BrowserControl;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class HomeWebAction extends EditorAction{

    // Site web externe à appeler
    public static final String HOME_WEBSITE="http://www.project-home.example/tallatec";

    protected static final ImageIcon aboutSmallIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/about16.gif"));

    private static final String ACTION_COMMAND_KEY_HOMEWEB = "homeweb-command";
    private static final String NAME_HOMEWEB= "TallaTec home site";
    private static final String SHORT_DESCRIPTION_HOMEWEB= "Go to Tallatec home site";
    /**
     * Built from the site constant when the class is initialised, so the long description names
     * the same address the action opens.
     */
    private static final String LONG_DESCRIPTION_HOMEWEB= "Open default web browser on " + HOME_WEBSITE;
    private static final int MNEMONIC_KEY_HOMEWEB = KeyEvent.VK_W;

    public HomeWebAction() {
	super();
	putValue(Action.NAME, NAME_HOMEWEB);
	putValue(Action.SMALL_ICON, aboutSmallIcon);
	putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_HOMEWEB);
	putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_HOMEWEB);
	putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_HOMEWEB));
	putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_HOMEWEB);
    }

    /**
     * Leaves the enabled state untouched.
     */
    public void updateState(){
    }

    public void actionPerformed(ActionEvent e) {
	// The event is ignored; every invocation opens the same fixed address.
	BrowserControl.displayURL(HOME_WEBSITE);
    }
}
