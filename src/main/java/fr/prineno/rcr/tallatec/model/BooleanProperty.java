package fr.prineno.rcr.tallatec.model;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * A named yes/no value of a CGObject (CONCLUSION, ALWAYS_DISPLAYED, DISPLAY_EDGE_STYLE_DASHED...);
 * getValue gives a Boolean. As for StringProperty, a null edit string means not editable.
 */
public class BooleanProperty extends CGObjectProperty {

	protected String key;
	protected boolean value;
	protected String edit_string;

	public BooleanProperty(String key, boolean value, String edit_string) {
		this.key = key;
		this.value = value;
		this.edit_string = edit_string;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return Boolean.valueOf(value);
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

	public void setTrue() {
		value = true;
	}

	public void setFalse() {
		value = false;
	}

	public JComponent createEditorComponent() {
		return new JCheckBox(edit_string, value);
	}

	public boolean validComponent(JComponent component) {
		value = ((JCheckBox) component).isSelected();
		return true;
	}
}
