/*
 * Modal dialog, owned by the editor frame, that shows the state of the CogServClient singleton in
 * three rows. The rows hold the server URL with a button that opens the monitor page, the loaded
 * vocabulary name with a resubmit button, and the number of committed graphs with a button that
 * clears the cache. All components are built lazily by getters reached from initialize(), so every
 * value is read once, when the dialog is constructed; only the cache label is refreshed
 * afterwards, by its own button. Disconnect closes with ok true and Close closes with ok false,
 * and callers read the outcome through isOk() once show() returns.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.util.BrowserControl;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;
import fr.prineno.rcr.tallatec.xml.CogServClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CogServDialog extends JDialog {
	private JPanel jContentPane = null;
	private JScrollPane panelFields = null;
	private JPanel panelNorth = null;
	private JPanel panelSouth = null;
	private JButton jButtonServer = null;
	private JButton jButtonClearGraphs = null;
	private JButton jButtonReloadVoc = null;
	private JLabel labelCache = null;
	private JButton jButtonDisconnect = null;
	private JButton jButtonCancel = null;
	private JTextField jTextFieldURL = null;
	private JTextField jTextFieldUserId = null;
	private JPasswordField jTextFieldPassword = null;
	/**
	 * Set to true only by Disconnect or by Enter in mykeyPressed, and reset to false by show(),
	 * Close or Escape.
	 */
	private boolean ok = false;
	private JTextArea text = null;

	/**
	 * This is the default constructor
	 */
	public CogServDialog() {
		// Modal, so show() blocks until one of the buttons calls dispose().
		super(EditorManager.instance().getFrame(),true);
		this.setTitle("Http cogserv connection");
		initialize();
	}

//////////////////////////////////
	// This method initializes the dialog
//////////////////////////////////
	private void initialize() {
		// Fixed 400x200 size; the centre rows sit in a scroll pane, so content taller than this
		// scrolls instead of being cut off.
		this.setSize(400, 200);
		this.setContentPane(getJContentPane());
	}
//////////////////////////////////
	// This method initializes jContentPane
//////////////////////////////////
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			// Building the content pane calls each panel getter, and this is when the
			// CogServClient values shown in the rows are read.
			jContentPane.add(getJPanelFields(), BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

//////////////////////////////////
	// This method initializes panelSouth
//////////////////////////////////
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			panelSouth.add(getJButtonDisconnect(), null);
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

//////////////////////////////////
	// This method initializes jButtonDisconnect
//////////////////////////////////
	private JButton getJButtonDisconnect() {
		if (jButtonDisconnect == null) {
			jButtonDisconnect = new JButton();
			jButtonDisconnect.setText("Disconnect");
			jButtonDisconnect.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// No server call is made here; the only effect is that isOk() reports true
					// after the dialog closes.
					ok = true;
					dispose();
				}
			});
		}
		return jButtonDisconnect;
	}

//////////////////////////////////
	// This method initializes jButtonServer
//////////////////////////////////
	private JButton getJButtonServer() {
		if (jButtonServer == null) {
			jButtonServer = new JButton();
			jButtonServer.setMargin(new java.awt.Insets(1, 1, 1, 1));
			jButtonServer.setText("more informations...");
			// The URL is captured once, when the button is created, so the tooltip and the click
			// keep using it even if the client's monitor URL changes later.
			final String url = "http://" + CogServClient.getInstance().getMonitorUrl();
			jButtonServer.setToolTipText(url);
			jButtonServer.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					BrowserControl.displayURL(url);
				}
			});
		}
		return jButtonServer;
	}

//////////////////////////////////
	// This method initializes jButtonReloadVoc
//////////////////////////////////
	private JButton getJButtonReloadVoc() {
		if (jButtonReloadVoc == null) {
			jButtonReloadVoc = new JButton();
			jButtonReloadVoc.setMargin(new java.awt.Insets(1, 1, 1, 1));
			jButtonReloadVoc.setText("submit again");
			jButtonReloadVoc.setToolTipText("this action will reload cogitant environment entirely");
			jButtonReloadVoc.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// Sends the client's current vocabulary again, together with the editor's
						// graph set, through createServerSupport; a failure is only printed and
						// the dialog stays open.
						CogServClient.getInstance().createServerSupport(CogServClient.getInstance().getCurrentVocabulary(),EditorManager.instance().getGraphSet());
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return jButtonReloadVoc;
	}

//////////////////////////////////
	// This method initializes jButtonClearGraphs
//////////////////////////////////
	private JButton getJButtonClearGraphs() {
		if (jButtonClearGraphs == null) {
			jButtonClearGraphs = new JButton();
			jButtonClearGraphs.setMargin(new java.awt.Insets(1, 1, 1, 1));
			jButtonClearGraphs.setText("clear cache");
			jButtonClearGraphs.setToolTipText("this action will reload cogitant environment entirely");
			jButtonClearGraphs.addActionListener(new ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try {
						// After the reset, the label re-reads the committed-graph count, so it
						// shows the new size; if an exception is thrown, the label keeps its old
						// text.
						CogServClient.getInstance().resetCommitedCache();
						labelCache.setText("" + CogServClient.getInstance().getCommitedGraphs().size() + " graphs commited to cogitant server");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
		}
		return jButtonClearGraphs;
	}

//////////////////////////////////
	// This method initializes jButtonCancel
//////////////////////////////////
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Close");
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closes with ok false, so the URL, user and password getters return null.
					ok = false;
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

//////////////////////////////////
	// This method initializes panelFields
//////////////////////////////////
	private JScrollPane getJPanelFields() {
		if (panelFields == null) {
			panelFields = new JScrollPane();
			JPanel panel = new JPanel();
			panel.setLayout(new VerticalFlowLayout());
			{
				JPanel p1 = new JPanel();
				FlowLayout flowLayout = new FlowLayout();
				flowLayout.setAlignment(FlowLayout.LEFT);
				p1.setLayout(flowLayout);
				// Read once at construction; this label is never updated afterwards.
				JLabel label1 = new JLabel("URL: http://" + CogServClient.getInstance().getCurrentUrl());
				label1.setPreferredSize(new java.awt.Dimension(200, 20));
				p1.add(label1);
				p1.add(getJButtonServer());
				panel.add(p1);
			}
			{
				JPanel p2 = new JPanel();
				FlowLayout flowLayout = new FlowLayout();
				flowLayout.setAlignment(FlowLayout.LEFT);
				p2.setLayout(flowLayout);
				// When no vocabulary is loaded, the resubmit button is never created, so this
				// dialog offers no way to resubmit.
				CGObject voc = CogServClient.getInstance().getCurrentVocabulary();
				if (voc != null) {
					JLabel label2 = new JLabel("vocabulary name: " + voc.getPropertyValue("name"));
					label2.setPreferredSize(new java.awt.Dimension(200, 20));
					p2.add(label2);
					p2.add(getJButtonReloadVoc());
				} else {
					JLabel label2 = new JLabel("no vocabulary loaded");
					label2.setPreferredSize(new java.awt.Dimension(200, 20));
					p2.add(label2);
				}
				panel.add(p2);

			}
			{
				// labelCache has to be assigned here because the clear-cache listener rewrites its
				// text; that listener reads the field only when clicked, so creating the button on
				// the next lines is fine.
				labelCache = new JLabel("" + CogServClient.getInstance().getCommitedGraphs().size() + " graphs commited to cogitant server");
				labelCache.setPreferredSize(new java.awt.Dimension(200, 20));
				JPanel p3 = new JPanel();
				p3.add(labelCache);
				p3.add(getJButtonClearGraphs(), null);
				// The layout is replaced after the components are added; FlowLayout takes no
				// constraints, so this only switches the row to left alignment.
				FlowLayout flowLayout = new FlowLayout();
				flowLayout.setAlignment(FlowLayout.LEFT);
				p3.setLayout(flowLayout);
				panel.add(p3);
			}
			// The row panel goes into the viewport, which makes the three rows scroll inside the
			// fixed dialog size.
			panelFields.getViewport().add(panel, null);
		}
		return panelFields;
	}

//////////////////////////////////
	// This method initializes panelNorth
//////////////////////////////////
	private JPanel getJPanelNorth() {

		if (panelNorth == null) {
			panelNorth = new JPanel();
			panelNorth.setLayout(new BorderLayout());

			String msg = "informations related to current connected http server";

			text = new JTextArea(msg);
			// Light blue background with blue text marks this area as an information banner above
			// the rows.
			text.setBackground(new Color(150, 200, 250));
			text.setForeground(Color.blue);
			text.setLineWrap(true);
			text.setWrapStyleWord(true);
			panelNorth.add(text, BorderLayout.CENTER);

			JLabel label_signature = new JLabel();
			panelNorth.add(label_signature, BorderLayout.SOUTH);
		}
		return panelNorth;
	}

///////////////////////////////
	// public methods
///////////////////////////////
	public boolean isOk() {
		return ok;
	}

	/**
	 * These getters return null unless the dialog ended with ok set and the field was created.
	 */
	public String getUserId() {
		if (!ok || jTextFieldUserId == null)
			return null;
		return jTextFieldUserId.getText().trim();
	}

	public String getPassword() {
		if (!ok || jTextFieldPassword == null)
			return null;
		return jTextFieldPassword.getText().trim();
	}

	public String getUrl() {
		if (!ok || jTextFieldURL == null)
			return null;
		return jTextFieldURL.getText().trim();
	}

	public void show() {
		// Resets the outcome on every opening, so reusing the dialog never reports the previous
		// close as a Disconnect.
		ok = false;
		super.show();
	}

	/**
	 * Enter behaves like Disconnect (ok true) and Escape like Close (ok false); both close the
	 * dialog.
	 */
	private void mykeyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			ok = true;
			dispose();
		}
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			ok = false;
			dispose();
		}

	}

}
