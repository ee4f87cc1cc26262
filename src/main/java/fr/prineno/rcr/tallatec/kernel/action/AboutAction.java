package fr.prineno.rcr.tallatec.kernel.action;

import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.dialog.ButtonResources;
import com.jidesoft.dialog.StandardDialog;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideButton;

import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.action.editor.EditorAction;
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
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

/**
 * This <code>AbstractAction</code> performs TallaTec "about" command.
 */
public class AboutAction extends EditorAction {

	/**
	 * The 16x16 default icon shown in TallaTec frame.
	 */
	protected static final ImageIcon aboutSmallIcon = IconFactory
			.getImageIcon("about16.gif");

	/**
	 * The action command key for this action.
	 */
	private static final String ACTION_COMMAND_KEY_ABOUT = "about-command";

	/**
	 * The name of this action
	 */
	private static final String NAME_ABOUT = "About...";

	/**
	 * The short text description of this action, shown in tooltip of toolbar
	 * buttons.
	 */
	private static final String SHORT_DESCRIPTION_ABOUT = "About the Application";

	/**
	 * The detailed text description of this action, shown in menu items .
	 */
	private static final String LONG_DESCRIPTION_ABOUT = "Provide information regarding the application";

	/**
	 * Mnemonic for accessing action through keyboard.
	 */
	private static final int MNEMONIC_KEY_ABOUT = KeyEvent.VK_A;

	/**
	 * Constructeur qui initialise la classe à partir des paramètres passés
	 * 
	 * @param pEnv
	 *            the <code>ProjectEnvironment</code>, who manage this action
	 */
	public AboutAction(ProjectEnvironment pEnv) {
		super(pEnv);

		// Configuration de l'action
		putValue(NAME, NAME_ABOUT);
		putValue(SMALL_ICON, aboutSmallIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_ABOUT);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_ABOUT);
		// Action values are Objects, so the key code is stored boxed.
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ABOUT));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ABOUT);
	}

	/**
	 * Open the AboutDialog with the project frame as parent frame.
	 * 
	 * @param e
	 *            the fired ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any exception while building or showing the dialog is printed and swallowed, so the
		// command never propagates an error to the caller.
		try {
			StandardDialog aboutDlg = new AboutDialog(pEnv.getFrame());
			// pack() runs before positioning so the dialog is placed using its final size; a null
			// argument to setLocationRelativeTo centres it on the screen, not on the owner frame.
			aboutDlg.pack();
			aboutDlg.setLocationRelativeTo(null);
			aboutDlg.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unused method
	 */
	public void updateState() {
	}

	// ////////////////////////////////////////////////////////////////////////
	// Inner class AboutDialog
	// ////////////////////////////////////////////////////////////////////////
	/**
	 * This <code>StandardDialog</code> is used to provide information regarding
	 * the application
	 * 
	 */
	public class AboutDialog extends StandardDialog {

		/**
		 * Creates a modeless, non-dependent <code>AboutDialog</code>.
		 * 
		 * @param frame
		 *            the frame from which the dialog is displayed
		 * @exception HeadlessException
		 *                if <code>GraphicsEnvironment.isHeadless()</code>
		 *                returns <code>true</code>.
		 * @see GraphicsEnvironment#isHeadless
		 */
		public AboutDialog(Frame frame) throws HeadlessException {
			super(frame, "About TallaTec...");
		}

		/**
		 * Builds and returns the banner panel used to display a title and a
		 * message.
		 * 
		 * @return the banner panel used to display a title and a message.
		 */
		public JComponent createBannerPanel() {
			// StandardDialog assembles the window from this factory and the content and button
			// factories below; title, text and logo here are fixed.
			BannerPanel headerPanel = new BannerPanel("TallaTec 1.0",
					"TallaTec is a free graph-based visual tool, developed in Java, "
							+ "for building Conceptual Graphs knowledge bases represented in a XML format.\n",
					IconFactory.getImageIcon("logo_tallatec4.png"));

			// Style 0 is Font.PLAIN, at 11 points.
			headerPanel.setFont(new Font("Tahoma", 0, 11));
			headerPanel.setForeground(new Color(37, 75, 188));
			headerPanel.setBackground(new Color(255, 204, 81));
			headerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

			return headerPanel;
		}

		/**
		 * Builds and returns the content panel.
		 * 
		 * @return the content panel.
		 */
		public JComponent createContentPanel() {
			JPanel panel = new JPanel(new BorderLayout(10, 10));
			// The bottom inset is 0 because the button panel below adds its own 10-pixel border.
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
			JPanel topPanel = new JPanel(new BorderLayout(6, 6));
			panel.add(topPanel, BorderLayout.PAGE_START);
			// Build the hyperlink label panel
			JPanel buttonPanel = new JPanel(new VerticalFlowLayout());
			// Each hyperlink button opens a fixed page in the system browser through
			// BrowserControl when clicked.
			JideButton button1 = new JideButton(new AbstractAction("visit Tamarind team site", null) {
				public void actionPerformed(ActionEvent e) {
					BrowserControl.displayURL("http://www.westbrook-lab.example/xml/en/0098-03.html");
				}
			});
			// HYPERLINK_STYLE draws the button as link text; LEFT alignment keeps the labels flush
			// in the vertical column.
			button1.setButtonStyle(JideButton.HYPERLINK_STYLE);
			button1.setHorizontalAlignment(SwingConstants.LEFT);
			JideButton button2 = new JideButton(new AbstractAction("visit TallaTec site", null) {
				public void actionPerformed(ActionEvent e) {
					BrowserControl.displayURL("http://www.westbrook-lab.example/tallatec");
				}
			});
			button2.setButtonStyle(JideButton.HYPERLINK_STYLE);
			button2.setHorizontalAlignment(SwingConstants.LEFT);
			JideButton button3 = new JideButton(new AbstractAction("visit Westbrook Lab site", null) {
				public void actionPerformed(ActionEvent e) {
					BrowserControl.displayURL("http://www.westbrook-lab.example");
				}
			});
			button3.setButtonStyle(JideButton.HYPERLINK_STYLE);
			button3.setHorizontalAlignment(SwingConstants.LEFT);
			// The order of these add calls, not the order of creation, is the top-to-bottom order
			// on screen.
			buttonPanel.add(button2);
			buttonPanel.add(button1);
			buttonPanel.add(button3);
			panel.add(buttonPanel, BorderLayout.CENTER);
			return panel;
		}

		/**
		 * Builds and returns the button panel.
		 * 
		 * @return the button panel.
		 */
		public ButtonPanel createButtonPanel() {
			ButtonPanel buttonPanel = new ButtonPanel();
			JButton okButton = new JButton();
			JButton helpButton = new JButton();

			okButton.setName(OK);
			helpButton.setName(HELP);

			// The role constants decide where ButtonPanel places each button.
			buttonPanel.addButton(okButton, ButtonPanel.AFFIRMATIVE_BUTTON);
			buttonPanel.addButton(helpButton, ButtonPanel.HELP_BUTTON);

			// The label comes from the look-and-feel defaults, so it follows the platform's
			// localized OK text.
			okButton.setAction(new AbstractAction(UIDefaultsLookup
					.getString("OptionPane.okButtonText")) {
				public void actionPerformed(ActionEvent e) {
					// The result is recorded before the dialog is hidden and disposed, so it can
					// be read once the dialog closes.
					setDialogResult(RESULT_AFFIRMED);
					setVisible(false);
					dispose();
				}
			});

			// The help label and its mnemonic come from the button resources for the default
			// locale.
			ResourceBundle resourceBundle = ButtonResources
					.getResourceBundle(Locale.getDefault());

			helpButton.setAction(new AbstractAction(resourceBundle
					.getString("Button.help")) {
				public void actionPerformed(ActionEvent e) {
					BrowserControl.displayURL("http://www.westbrook-lab.example/tallatec/doc/TallaTec_User_Guide.html");
				}
			});
			// charAt(0) needs a non-empty mnemonic string; an empty resource value throws
			// StringIndexOutOfBoundsException.
			helpButton.setMnemonic(resourceBundle.getString("Button.help.mnemonic").charAt(0));

			// Escape (cancel) and Enter (default) both run the OK action, so every keyboard way of
			// closing records RESULT_AFFIRMED.
			setDefaultCancelAction(okButton.getAction());
			setDefaultAction(okButton.getAction());
			getRootPane().setDefaultButton(okButton);
			buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			return buttonPanel;
		}
	}
}
