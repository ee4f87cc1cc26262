package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * This class represents a signature of a relation type. It is
 * assisted by a browse button.
 */
public class AssistedSignatureProperty extends SignatureProperty {

	/**
	 * The text field used to type the signature.
	 */
	protected JTextField textField;

	/**
	 * The graph model from which we will get the current sub-concept type
	 * hierarchy.
	 */
	protected ProjectEnvironment pEnv;

	/**
	 * Create a new signature from a given vector of sub-concept type
	 * identifiers using a specific ProjectEnvironment in order to identify
	 * identifiers against the current sub-concept type hierarchy.
	 * 
	 * @param pEnv
	 *            The ProjectEnvironment who knows the current sub-concept type
	 *            hierarchy.
	 * @param v
	 *            sub-concept type identifiers vector
	 */
	public AssistedSignatureProperty(ProjectEnvironment pEnv, Vector v) {
		super(v);
		this.pEnv = pEnv;
	}

	/**
	 * Get the renderer component. For this property, the renderer is the same
	 * component as the editor.
	 * 
	 * @return the renderer component
	 */
	public JComponent createRendererComponent() {
		// Each call builds a new panel and reassigns textField, so the field always refers to the
		// most recently created text field.
		return createEditorComponent();
	}

	/**
	 * Get the editor component.
	 * 
	 * @return the editor component
	 */
	public JComponent createEditorComponent() {
		// Create the main component a text field + a browser button
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		// Labels are joined with commas, the same separator validComponent splits on.
		textField = new JTextField("" + getSignatureString(","));
		final JTextField field = textField;
		panel.add(textField, BorderLayout.CENTER);
		panel.setBorder(UIManager.getBorder("ComboBox.border"));

		// Create the assistant button
		JButton button = new AssistantButton();

		// Resets the text field to the current signature
		SignatureProperty prop = this;
		// The button and Ctrl+Space both discard the typed text and restore the stored signature.
		Action assistAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent e)
			{
				field.setText(prop.getSignatureString(","));
			}
		}
		;        
		button.setAction(assistAction);
		textField.registerKeyboardAction(assistAction, 
				KeyStroke.getKeyStroke(KeyEvent.VK_SPACE,
						InputEvent.CTRL_MASK),
						JComponent.WHEN_FOCUSED
		);

		// Set up and show the button
		button.setMargin(new Insets(0, 0, 0, 0));
		// The button never takes focus, so clicking it leaves the focus in the text field.
		button.setDefaultCapable(false);
		button.setFocusPainted(false);
		button.setFocusable(false);
		button.setToolTipText("assistant");
		button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
		button.setText(null);
		panel.add(button, BorderLayout.EAST);

		return panel;
	}

	/**
	 * Validate the content of the current editor component.
	 * 
	 * @param jTextField
	 * @return true is the value is correct, false otherwise
	 */
	public boolean validComponent(JComponent jTextField) {
		// Concept type list to obtain from the current hierarchy	
		// The text comes from the text field of the given component, not from the textField field.
		JTextField field = (jTextField instanceof JTextField) ? (JTextField) jTextField : (JTextField) jTextField.getComponent(0);
		StringTokenizer st = new StringTokenizer(field.getText(), ",", true);
		Vector new_signature = new Vector();		
		HierarchyProperty hprop = pEnv.getConceptTypeHierarchy();
		// Commas come back as tokens and are skipped. Empty segments yield no token, so "a,,b"
		// gives two labels. Spaces are kept, so "a, b" searches for " b".
		while (st.hasMoreTokens()) {
			String label = (String) st.nextToken();
			if (label.equals(","))
				continue;

			// search the concept type in the current hierarchy 
			CGObject ctype = hprop.searchByLabel(label);

			// One unknown label rejects the whole input and leaves the stored signature unchanged.
			if (ctype == null)
				// if any, return false
				return false;
			else
				// add the concept type in the result list 
				new_signature.addElement(ctype);
		}

		// change the signature value 
		signature = new_signature;
		// Empty text produces an empty signature and is accepted.
		return true;
	}

	/**
	 * A JButton which follows the enabled state of the text field it is being
	 * used with. Its action events are fired with the text field as source.
	 */
	protected class AssistantButton extends JButton {
		/**
		 * The listener is attached to textField, so this constructor must run after textField is
		 * assigned.
		 */
		private AssistantButton() {
			textField.addPropertyChangeListener("enabled",
					new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					setEnabled(textField.isEnabled());
				}
			});
		}

		/**
		 * A height of 0 lets the text field alone set the row height; BorderLayout still stretches
		 * the button to that height.
		 */
		public Dimension getPreferredSize() {
			Dimension size = super.getPreferredSize();
			size.height = 0;
			return size;
		}

		/**
		 * Listeners are called last to first, as in AbstractButton. They share one lazily built
		 * event whose source is the text field, with the button's own command used when the event
		 * has none.
		 */
		protected void fireActionPerformed(ActionEvent event) {
			Object listeners[] = listenerList.getListenerList();
			ActionEvent e = null;
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == ActionListener.class) {
					if (e == null) {
						String actionCommand = event.getActionCommand();
						if (actionCommand == null) {
							actionCommand = getActionCommand();
						}
						e = new ActionEvent(textField,
								ActionEvent.ACTION_PERFORMED, actionCommand,
								event.getWhen(), event.getModifiers());
					}
					((ActionListener) listeners[i + 1]).actionPerformed(e);
				}
			}
		}
	} // End AssistantButton class
}
