/*
 * Shows an About dialog owned by the project's frame. actionPerformed builds the dialog, packs it,
 * packs it again when the window opens, centers it on the screen and shows it, printing any
 * exception instead of passing it on. The dialog is a StandardDialog whose top, middle and bottom
 * come from its three overridden create methods. These give a coloured banner with the product
 * name and logo, three hyperlink-style buttons that open web pages, and an OK and a Help button.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideButton;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec.util.BrowserControl;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * Provides information regarding the application
 * 
 */
public class AboutAction extends ProjectAction {

	/**
	 * Static, so the image is fetched once when the class initializes and shared by every
	 * instance.
	 */
	protected static final ImageIcon aboutSmallIcon = IconFactory.getImageIcon("about16.gif");
	
	private static final String ACTION_COMMAND_KEY_ABOUT = "about-command";
	private static final String NAME_ABOUT = "About...";
	private static final String SHORT_DESCRIPTION_ABOUT = "About the Application";
	private static final String LONG_DESCRIPTION_ABOUT = "Provide information regarding the application";
	private static final int MNEMONIC_KEY_ABOUT = KeyEvent.VK_A;

	/**
	 * Instantiates a new action within the given environment
	 */
	public AboutAction(ITallatecProject pEnv) {
		super(pEnv);
		
		putValue(Action.NAME, NAME_ABOUT);
		putValue(Action.SMALL_ICON, aboutSmallIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_ABOUT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_ABOUT);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ABOUT));
		// With the command key set, listeners can tell this action apart by the event's command
		// string.
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ABOUT);
	}

	public void actionPerformed(ActionEvent event) {
		try {
			// A new dialog is built on every call, with the project frame as owner, so nothing
			// from an earlier showing is reused.
			final StandardDialog aboutDlg = new AboutDialog(pm.getFrame());
			aboutDlg.pack();
			// The banner's text wraps only once the dialog has its width: packed again once shown,
			// the dialog takes the height of the wrapped text, and the links under the banner show.
			aboutDlg.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent e) {
					aboutDlg.pack();
				}
			});
			// A null argument centers the dialog on the screen rather than over its owner frame.
			aboutDlg.setLocationRelativeTo(null);			
			aboutDlg.setVisible(true);
		}
		catch (Exception e) { e.printStackTrace(); }
	}

	
	/**
	 * Left empty, so this class never changes the action's enabled state.
	 */
	public void updateState() { }
	


	/**
	 * An inner, non-static class, so each dialog is tied to the AboutAction instance that created
	 * it.
	 */
	public class AboutDialog extends StandardDialog {
		public AboutDialog(Frame frame) throws HeadlessException {
			super(frame, "About TallaTec...");
		}

	
		@Override
		public JComponent createBannerPanel() {
			// Gives the banner its title, description and logo; the font, colours and lowered
			// bevel border set below style it.
			BannerPanel headerPanel1 = new BannerPanel("TallaTec 1.1b",
					"TallaTec is a free graph-based visual tool, developed in Java, for building Conceptual Graphs knowledge bases represented in a XML format.\n",
					IconFactory.getImageIcon("logo_tallatec4.png"));

			headerPanel1.setFont(new Font("Tahoma", Font.PLAIN, 11));
			headerPanel1.setForeground(new Color(37, 75, 188));
			headerPanel1.setBackground(new Color(255, 204, 81));
			headerPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
			
			return headerPanel1;
		}
		
		@Override
		public JComponent createContentPanel() {
			// The outer panel has 10-pixel gaps, and its empty border leaves 10 pixels on the top,
			// left and right and none at the bottom.
			JPanel panel = new JPanel(new BorderLayout(10, 10));
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			
			JPanel topPanel = new JPanel(new BorderLayout(6, 6));
			panel.add(topPanel, BorderLayout.PAGE_START);
			
			JPanel buttonPanel = new JPanel(new VerticalFlowLayout());
			
			// Each link is a hyperlink-style, left-aligned JideButton. Its action passes a fixed
			// web address to BrowserControl.displayURL.
			JideButton button = new JideButton(new AbstractAction("visit Example Team site", null) {
				public void actionPerformed(ActionEvent e) { BrowserControl.displayURL("http://www.lab.example/xml/en/0098-03.html"); }
			});
			button.setButtonStyle(JideButton.HYPERLINK_STYLE);
			button.setHorizontalAlignment(SwingConstants.LEFT);
			
			JideButton button2 = new JideButton(new AbstractAction("visit TallaTec site", null) {
				public void actionPerformed(ActionEvent e) { BrowserControl.displayURL("http://www.lab.example/tallatec"); }
			});
			
			button2.setButtonStyle(JideButton.HYPERLINK_STYLE);
			button2.setHorizontalAlignment(SwingConstants.LEFT);
			
			JideButton button3 = new JideButton(new AbstractAction("visit Example Lab site", null) {
				public void actionPerformed(ActionEvent e) { BrowserControl.displayURL("http://www.lab.example"); }
			});
			
			button3.setButtonStyle(JideButton.HYPERLINK_STYLE);
			button3.setHorizontalAlignment(SwingConstants.LEFT);
			
			// The order the buttons are added sets their order on screen, so the TallaTec site link
			// comes first although it is built second.
			buttonPanel.add(button2);
			buttonPanel.add(button);
			buttonPanel.add(button3);
			
			panel.add(buttonPanel, BorderLayout.CENTER);
			
			return panel;
		}

		@Override
		public ButtonPanel createButtonPanel() {
			// Creates an OK button in the affirmative slot and a Help button in the help slot;
			// ButtonPanel places buttons by these roles.
			ButtonPanel buttonPanel = new ButtonPanel();
			
	        JButton okButton = new JButton();
	        JButton helpButton = new JButton();

	        okButton.setName("OK");
	        helpButton.setName("HELP");

	        buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
	        buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);


	        okButton.setAction(new AbstractAction(UIDefaultsLookup.getString("OptionPane.okButtonText")) {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					// Records the affirmed result before hiding and disposing, so the dialog
					// result reads as affirmed once it has closed.
					setDialogResult(RESULT_AFFIRMED);
	                setVisible(false);
	                dispose();
				}
			});

	        // The Help label and mnemonic come from the button resource bundle for the default
	        // locale. The mnemonic is the first character of its string.
	        ResourceBundle resourceBundle = ButtonResources.getResourceBundle(Locale.getDefault());
	        helpButton.setAction(new AbstractAction(resourceBundle.getString("Button.help")) {

	        	public void actionPerformed(ActionEvent e) {
	        		BrowserControl.displayURL("http://www.lab.example/tallatec/doc/TallaTec_User_Guide.html");
	        	}
				
			});
	        helpButton.setMnemonic(resourceBundle.getString("Button.help.mnemonic").charAt(0));

	        // Using the OK action as both the cancel action and the default action makes Escape
	        // and Enter close the dialog just as clicking OK does. Making OK the root pane's
	        // default button backs up the Enter behaviour.
	        setDefaultCancelAction(okButton.getAction());
	        setDefaultAction(okButton.getAction());

	        getRootPane().setDefaultButton(okButton);
			
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			
	        return buttonPanel;
		}
	}
}
