/*
 * Shows a modal dialog that asks for a server URL, a user name and a password, with the URL field
 * prefilled from the "cogitant"/"cogitant_server" profile property when one exists. Each component
 * is built lazily by its getter, and initialize() pulls the whole tree in through
 * getJContentPane(). The Connect button or Enter in any field sets ok to true and disposes the
 * dialog, while Cancel or Escape sets it to false. Because the dialog is modal, show() blocks
 * until then; the caller afterwards reads isOk() and the getters, which return null unless the
 * user confirmed.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.pref.CogitantProperty;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class LoginDialog extends JDialog {

	private JPanel jContentPane = null;

	private JScrollPane panelFields = null;

	private JPanel panelNorth = null;

	private JPanel panelSouth = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	private JTextField jTextFieldURL = null;

	private JTextField jTextFieldUserId = null;

	private JPasswordField jTextFieldPassword = null;

	/**
	 * Set to true only by Connect or Enter; while it is false, getUserId, getPassword and getUrl
	 * all return null.
	 */
	private boolean ok = false;

	/**
	 * Message area of the north panel, shared by show() and setErrorMessage(), which both recolor
	 * it and replace its text.
	 */
	private JTextArea text = null;

	/**
	 * This is the default constructor
	 */
	public LoginDialog() {
		// The editor frame is the owner, and true makes the dialog modal, so show() does not
		// return until dispose() is called.
		super(EditorManager.instance().getFrame(), true);
		setTitle("Login to Cogitant server");
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The fixed size is 400x200; the fields sit in a scroll pane, so rows that do not fit can
		// be scrolled.
		this.setSize(400, 200);
		this.setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		// Each getX method builds its component on the first call only and returns the same
		// instance afterwards.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanelFields(), BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes panelSouth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			panelSouth.add(getJButtonOK(), null);
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("Connect");
			jButtonOK.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// dispose() closes the dialog and releases the blocked modal show() call, so
					// ok must be set before it.
					ok = true;
					dispose();
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					ok = false;
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

	/**
	 * This method initializes panelFields
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJPanelFields() {
		if (panelFields == null) {
			panelFields = new JScrollPane();
			JPanel panel = new JPanel();
			panel.setLayout(new VerticalFlowLayout());

			JPanel p1 = new JPanel();
			// One left-aligned FlowLayout instance is reused for all three rows, so the labels and
			// fields line up at the left edge.
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			p1.setLayout(flowLayout);

			JLabel label1 = new JLabel("Server URL :");
			label1.setPreferredSize(new java.awt.Dimension(100, 17));
			p1.add(label1);
			p1.add(label1);

			jTextFieldURL = new JTextField();
			// The result is cast to CogitantProperty; when the property is absent it is null, and
			// the URL field is left empty.
			CogitantProperty cgprop = (CogitantProperty) ProfileHandler.instance()
					.getProperty("cogitant", "cogitant_server");
			if (cgprop != null) {
				jTextFieldURL.setText(cgprop.getUrl());
			}

			// Every field sends its key presses to mykeyPressed, so Enter confirms and Escape
			// cancels from whichever field has focus.
			jTextFieldURL.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					mykeyPressed(e);
				}
			});

			jTextFieldURL.setPreferredSize(new java.awt.Dimension(250, 17));
			p1.add(jTextFieldURL);

			panel.add(p1);

			JPanel p2 = new JPanel();
			p2.setLayout(flowLayout);
			JLabel label2 = new JLabel("User name :");
			label2.setPreferredSize(new java.awt.Dimension(100, 17));
			p2.add(label2);

			jTextFieldUserId = new JTextField();

			jTextFieldUserId.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					mykeyPressed(e);
				}
			});

			jTextFieldUserId.setPreferredSize(new java.awt.Dimension(150, 17));
			p2.add(jTextFieldUserId);
			panel.add(p2);

			JPanel p3 = new JPanel();
			p3.setLayout(flowLayout);
			JLabel label3 = new JLabel("Password :");
			label3.setPreferredSize(new java.awt.Dimension(100, 17));
			p3.add(label3);

			jTextFieldPassword = new JPasswordField();
			// Typed password characters are shown as '#'.
			jTextFieldPassword.setEchoChar('#');

			jTextFieldPassword.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyPressed(java.awt.event.KeyEvent e) {
					mykeyPressed(e);
				}
			});

			jTextFieldPassword.setPreferredSize(new java.awt.Dimension(150, 17));
			p3.add(jTextFieldPassword);
			panel.add(p3);
			// The assembled rows become the scroll pane's view.
			panelFields.getViewport().add(panel, null);
		}
		return panelFields;
	}

	/**
	 * This method initializes panelNorth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();
			panelNorth.setLayout(new BorderLayout());
			String msg = "identification to open http session on cogserv";
			text = new JTextArea(msg);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			panelNorth.add(text, BorderLayout.CENTER);
			JLabel label_signature = new JLabel();
			panelNorth.add(label_signature, BorderLayout.SOUTH);
		}
		return panelNorth;
	}

	/**
	 * return if the user confirmed the dialog
	 */
	public boolean isOk() {
		return ok;
	}

	public String getUserId() {
		if (!ok) {
			return null;
		}
		// The value is trimmed, so "  admin " is returned as "admin".
		return jTextFieldUserId.getText().trim();
	}

	public String getPassword() {
		if (!ok) {
			return null;
		}
		// getText() on the password field returns its contents as a String before trimming.
		return jTextFieldPassword.getText().trim();
	}

	public String getUrl() {
		if (!ok) {
			return null;
		}
		return jTextFieldURL.getText().trim();

	}

	public void show() {
		// ok is reset so that a confirmation from an earlier showing is not reported when the
		// dialog is closed another way, such as with the window close button.
		ok = false;
		// The dialog is modal, so the two lines below run only after it has been closed.
		super.show();
		text.setForeground(Color.black);
		text.setText("identification to open http session on cogserv");
	}

	/**
	 * Enter acts like Connect and Escape acts like Cancel; any other key is ignored.
	 */
	private void mykeyPressed(java.awt.event.KeyEvent e) {
		if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
			ok = true;
			dispose();
		}

		if (e.getKeyCode() == java.awt.event.KeyEvent.VK_ESCAPE) {
			ok = false;
			dispose();
		}
	}

	public void setErrorMessage(String msg) {
		// The red color stays in place until show() sets the text back to black.
		text.setForeground(Color.red);
		text.setText(msg);

	}

}
