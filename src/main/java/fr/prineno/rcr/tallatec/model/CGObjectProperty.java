package fr.prineno.rcr.tallatec.model;

import java.io.Serializable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Base of every property of a CGObject: a key, a value, the messages of its last verification and
 * the Swing components that show and edit it.<br>
 * Properties are serializable because CGObject copies them by serialization.
 */
public abstract class CGObjectProperty implements Serializable {

	/** One message left by verify(): its type (0 error, 1 warning, 2 info), its text and the objects it concerns, or null. */
	public static class CGObjectPropertyMessage implements Serializable {
		public int err_type;
		public String str;
		public Vector concerned_objs;

		public CGObjectPropertyMessage(int err_type, String str, Vector concerned_objs) {
			this.err_type = err_type;
			this.str = str;
			this.concerned_objs = concerned_objs;
		}
	}

	/** messages of the last verification */
	protected Vector<CGObjectPropertyMessage> messages = new Vector<CGObjectPropertyMessage>();

	/** result of the last verification */
	protected boolean available = true;

	/** true while the value changed since the last verification */
	protected boolean is_dirty = true;

	/** the key under which the CGObject stores this property */
	public abstract String getKey();

	public abstract Object getValue();

	/** the text naming this property in the editors */
	public abstract String getEditString();

	/** checks the value, leaving messages with setMessage; returns false when the value is wrong */
	protected abstract boolean verify();

	/** a property is read-only unless it says otherwise */
	public boolean isEditable() {
		return false;
	}

	/**
	 * Verifies the property again: the messages of the previous run are dropped and the result is
	 * kept for available().
	 */
	public void run() {
		messages.clear();
		available = verify();
		is_dirty = false;
	}

	/** result of the last run(); a property changed since is verified again first */
	public boolean available() {
		if (is_dirty)
			run();
		return available;
	}

	/** marks the value as changed, so that the next available() verifies it again */
	public void dirty() {
		is_dirty = true;
	}

	/** sets the error message at this index, or adds it after the others when the index is past them */
	public void setMessage(int index, String message) {
		CGObjectPropertyMessage m = new CGObjectPropertyMessage(0, message, null);
		if (index < messages.size())
			messages.set(index, m);
		else
			messages.addElement(m);
	}

	public CGObjectPropertyMessage getMessage(int index) {
		return messages.elementAt(index);
	}

	public int getMessageCount() {
		return messages.size();
	}

	/** component editing the value; a read-only property shows its text */
	public JComponent createEditorComponent() {
		return new JLabel(toString());
	}

	public JComponent createRendererComponent() {
		return createEditorComponent();
	}

	/**
	 * Stores in the property the value shown by a component made by createEditorComponent. Returns
	 * false when the component holds no acceptable value; a read-only property accepts any.
	 */
	public boolean validComponent(JComponent component) {
		return true;
	}

	public String toString() {
		Object value = getValue();
		return value == null ? "" : value.toString();
	}
}
