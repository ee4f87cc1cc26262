package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;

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
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Signature property edited as comma-separated concept type labels in a text field, with a small
 * button (or Ctrl+Space) that opens RelationSignatureDialog.
 */
public class AssistedSignatureProperty extends SignatureProperty
{
	protected JTextField textField;
	
// constructor 
	
	public AssistedSignatureProperty (Vector signature)
	{
		super (signature);
	}
	
	public JComponent createRendererComponent() 
	{ 
		return createEditorComponent(); 
	}

	 /** create the component used to view the Property */
    
	public JComponent createEditorComponent() 
	{	
		JPanel panel = new JPanel ();
		panel.setLayout(new BorderLayout());
    // The text field starts with the current signature joined with ",".
    textField = new JTextField (""+getSignatureString(","));
    final JTextField field = textField;
    panel.add(textField, BorderLayout.CENTER);
    panel.setBorder( UIManager.getBorder( "ComboBox.border" ) );
    
    // il nous manque un Actionnable qui n'est pas un bouton habituel 
    // mais qui est caché
    final JButton button = new AssistantButton();
    final SignatureProperty prop = this;
    Action action = new AbstractAction ()
    {
    	public void actionPerformed (ActionEvent e)
    	{
    		RelationSignatureDialog dialog = new RelationSignatureDialog (prop);
    		dialog.setLocationRelativeTo (button);
    		dialog.show ();
    		// Once show() returns, the text is reloaded from the property so it shows what the
    		// dialog left there.
    		field.setText (prop.getSignatureString(","));
    	}
    };
    button.setAction (action);
    // Ctrl+Espace ouvre l'assistant depuis le champ texte
    textField.registerKeyboardAction (action, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
    button.setMargin (new Insets (0, 0, 0, 0));
    button.setDefaultCapable (false);
    button.setFocusPainted (false);
    button.setFocusable (false);
    button.setToolTipText ("assistant");
   
    button.setIcon (new ImageIcon (TallaTecEditor.class.getResource ("resources/dotdotdot.gif")));
    button.setText (null);
    
    panel.add(button, BorderLayout.EAST);   
		return panel;   	    
	}
	
	/** verify and store the component value in the model */
	
	public boolean validComponent (JComponent jTextField)
	{
		// Delimiters are returned as tokens and skipped below. Labels are not trimmed, so "a, b"
		// looks up " b" as written. Empty text gives an empty signature and returns true. The text
		// comes from the text field of the given component, not from the textField field.
		JTextField field = (jTextField instanceof JTextField) ? (JTextField) jTextField : (JTextField) jTextField.getComponent (0);
		StringTokenizer st = new StringTokenizer (field.getText(), ",", true);	
		Vector new_signature = new Vector ();
		HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty ("CONCEPT_TYPE_HIERARCHY");
		while (st.hasMoreTokens ())
		{
			String label = st.nextToken ();
			if (label.equals (",")) continue;
			CGObject ctype = hprop.searchByLabel (label);
			// One unknown label rejects the whole input and leaves the stored signature unchanged.
			if (ctype == null)  return false;
			new_signature.addElement (ctype);
		}
		// The signature is only replaced after every label has resolved.
		signature = new_signature;			
		return true;
	}

	/** internal class for assist button */
  
  protected class AssistantButton extends JButton
  {
  	private AssistantButton ()
  	{
  		// The button's enabled state follows the text field's.
  		textField.addPropertyChangeListener ("enabled", new PropertyChangeListener ()
    {
public void propertyChange (PropertyChangeEvent evt)
{
      setEnabled (textField.isEnabled());
}
});
  	}

	  public Dimension getPreferredSize ()
	    {
		    Dimension size = super.getPreferredSize ();
		    // Height 0 keeps the icon from making the panel taller; BorderLayout.EAST still
		    // stretches the button to the text field's height.
		    size.height=0;
		    return size;
	    }
  
   protected void fireActionPerformed (ActionEvent event) 
   { 
  		Object[] listeners = listenerList.getListenerList ();
  		    // Process the listeners last to first, notifying
      // those that are interested in this event
      ActionEvent e = null;
  		// listenerList stores (class, listener) pairs, so the index steps by 2 from the last pair.
  		for (int i = listeners.length-2; i>=0; i-=2) 
  		{
        if (listeners[i]==ActionListener.class) 
        {
                // Lazily create the event:
                if (e == null) 
                {
                    String actionCommand = event.getActionCommand();
                    if(actionCommand == null) 
                        actionCommand = getActionCommand();
                    // Listeners get the text field as the event source, not the button.
                    e = new ActionEvent(AssistedSignatureProperty.this.textField,
                                        ActionEvent.ACTION_PERFORMED,
                                        actionCommand,
                                        event.getWhen(),
                                        event.getModifiers());
                }
                ((ActionListener)listeners[i+1]).actionPerformed(e);
            }
        }
    }}
}
