package fr.prineno.rcr.tallatec.model;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A named text value of a CGObject (ID, LABEL, DISPLAY_TEXT, set, graph_type...).<br>
 * The edit string names the value in the editors; a property built without one (null) is not
 * offered for edition.
 */
public class StringProperty extends CGObjectProperty {

	protected String key;
	protected String value;
	protected String edit_string;

	public StringProperty(String key, String value, String edit_string) {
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

	/** any text is accepted */
	protected boolean verify() {
		return true;
	}

	public JComponent createEditorComponent() {
		return new JTextField(value);
	}

	public boolean validComponent(JComponent component) {
		value = ((JTextField) component).getText();
		return true;
	}
}
