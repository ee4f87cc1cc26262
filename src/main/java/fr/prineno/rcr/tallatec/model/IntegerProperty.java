package fr.prineno.rcr.tallatec.model;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A named whole number of a CGObject (DISPLAY_EDGE_END_STYLE, MISSING_EDGES...); getValue gives an
 * Integer. As for StringProperty, a null edit string means not editable.
 */
public class IntegerProperty extends CGObjectProperty {

	protected String key;
	protected int value;
	protected String edit_string;

	public IntegerProperty(String key, int value, String edit_string) {
		this.key = key;
		this.value = value;
		this.edit_string = edit_string;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return Integer.valueOf(value);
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

	public JComponent createEditorComponent() {
		return new JTextField(String.valueOf(value));
	}

	/** a text that is not a whole number is refused and the value stays */
	public boolean validComponent(JComponent component) {
		try {
			value = Integer.parseInt(((JTextField) component).getText().trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
