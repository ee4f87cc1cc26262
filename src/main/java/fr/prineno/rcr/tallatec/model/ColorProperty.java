package fr.prineno.rcr.tallatec.model;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

/**
 * A named colour of a CGObject (DISPLAY_LINE_COLOR, foreground_color...); getValue gives the
 * Color. As for StringProperty, a null edit string means not editable.
 */
public class ColorProperty extends CGObjectProperty {

	protected String key;
	protected Color value;
	protected String edit_string;

	public ColorProperty(String key, Color value, String edit_string) {
		this.key = key;
		this.value = value;
		this.edit_string = edit_string;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public String getEditString() {
		return edit_string;
	}

	public boolean isEditable() {
		return edit_string != null;
	}

	protected boolean verify() {
		return true;
	}

	/** a button painted with the colour; a click chooses another one */
	public JComponent createEditorComponent() {
		final JButton button = new JButton(" ");
		button.setBackground(value);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color chosen = JColorChooser.showDialog(button, edit_string, button.getBackground());
				if (chosen != null)
					button.setBackground(chosen);
			}
		});
		return button;
	}

	public boolean validComponent(JComponent component) {
		value = component.getBackground();
		return true;
	}
}
