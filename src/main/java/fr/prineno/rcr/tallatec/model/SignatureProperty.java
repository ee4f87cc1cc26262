package fr.prineno.rcr.tallatec.model;

import java.util.Vector;

/**
 * The signature of a relation type: the concept type of each of its arguments, argument 1 first.
 * Its key is "signature".
 */
public class SignatureProperty extends CGObjectProperty {

	/** the concept types (CGObject) of the arguments */
	protected Vector signature;

	public SignatureProperty(Vector signature) {
		this.signature = signature;
	}

	public String getKey() {
		return "signature";
	}

	/** the Vector of the concept types */
	public Object getValue() {
		return signature;
	}

	public String getEditString() {
		return "signature";
	}

	public boolean isEditable() {
		return true;
	}

	protected boolean verify() {
		return true;
	}

	public int getArity() {
		return signature.size();
	}

	/** the id of the concept type of an argument, numbered from 1 */
	public String getTypeIdAt(int pos) {
		return ((CGObject) signature.elementAt(pos - 1)).getId();
	}

	/** the labels of the concept types, joined by separator */
	public String getSignatureString(String separator) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < signature.size(); i++) {
			if (i > 0)
				s.append(separator);
			s.append(((CGObject) signature.elementAt(i)).getPropertyValue("LABEL"));
		}
		return s.toString();
	}

	/** the ids of the concept types, joined by separator */
	public String getSignatureIdString(String separator) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < signature.size(); i++) {
			if (i > 0)
				s.append(separator);
			s.append(getTypeIdAt(i + 1));
		}
		return s.toString();
	}
}
