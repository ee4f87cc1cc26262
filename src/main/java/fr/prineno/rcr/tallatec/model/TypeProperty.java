package fr.prineno.rcr.tallatec.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

import javax.swing.JComponent;

/**
 * A type property of a CGObject
 * 
 */
public class TypeProperty extends CGObjectProperty {
	/**
	 * An invalid type.
	 */
	public static final CGObject UNDEFINED_TYPE = new CGObject();
	// a TreeSet compares even its first element with itself, through the id: the undefined type needs one
	static { UNDEFINED_TYPE.addProperty(new StringProperty("ID", "", null)); }

	/**
	 * The default untyped property
	 */
	public static final TypeProperty UNTYPED = new TypeProperty (UNDEFINED_TYPE);

	/** The types of this property. */
	protected TreeSet<CGObject> types = new TreeSet<CGObject>();

	/** nature to define on which object this Type property will be apply. */
	protected int filter_nature = -1;
	
	/**
	 * the edit string
	 */
	protected String edit_string = null;
	
	/**
	 * Constructor
	 * @param types the types.
	 */
	public TypeProperty(Collection<CGObject> types) {
		this(types, "type");
	}
	
	/**
	 * Constructor
	 * @param types the types.
	 */
	public TypeProperty(Collection<CGObject> types, String edit_string) {
		this.types.addAll(types);
		this.edit_string = edit_string;
		
		clean();
	}

	/**
	 * Constructor
	 * @param type the type
	 */
	public TypeProperty(CGObject type) {
		this(type, "type");
	}

	/**
	 * Constructor
	 * @param type the type
	 */
	public TypeProperty(CGObject type, String edit_string) {
		if (type != null) {
			this.types.add(type);
		}
		this.edit_string = edit_string;
	}

	/**
	 * Constructor
	 * @param nature filter nature for add of entity e.g. FORMAL_CONCEPT | FORMAL_RELATION...
	 */
	public TypeProperty(int nature, String edit_string) {
		this.edit_string = edit_string;
		this.filter_nature = nature; 
	}

	/**
	 * @see fr.prineno.rcr.tallatec.model.CGObjectProperty#getValue()
	 */
	@Override
	public Object getValue() {
		// Returns the live set, not a copy, so a caller that changes it changes this property.
		return this.types;
	}

	/**
	 * @see fr.prineno.rcr.tallatec.model.CGObjectProperty#getEditString()
	 */
	@Override
	public String getEditString() {
		// A null edit string comes back as the text "null".
		return (new StringBuilder()).append(this.edit_string).toString();
	}
	
	/**
	 * @param string the new edit string
	 */
	public void setEditString(String string) {
		this.edit_string = string;
	}
	
	/**
	 * @see fr.prineno.rcr.tallatec.model.VerifingElement#verify()
	 */
	@Override
	public boolean verify() {
		// An empty set fails verification. Message 0 names the kind by filter_nature, and any
		// other value, including -1, gets the generic text.
		if (types.size() == 0) {
			switch (this.filter_nature) {
			case 2:
				this.setMessage(0, "Untyped concept");
				break;
			case 4:
				this.setMessage(0, "Untyped relation");
				break;
			case 6:
				this.setMessage(0, "Untyped nesting");
				break;
			default:
				this.setMessage(0, "Untyped object");
			}
			return false;
		}
		return true;
	}
	
	/**
	 * @see fr.prineno.rcr.tallatec.model.CGObjectProperty#getKey()
	 */
	@Override
	public String getKey() {
		return "type";
	}

	/**
	 * @see fr.prineno.rcr.tallatec.model.CGObjectProperty#isEditable()
	 */
	@Override
	public boolean isEditable() {
		return true;
	}

	/**
	 * Get all the types.
	 *
	 * @return ArrayList<CGObject> an array with all the types, or null if there is none.
	 */
	public ArrayList<CGObject> getTypes() {
		// An empty set gives null rather than an empty list, so callers must check for null. The
		// list returned is a copy.
		if (this.types == null || this.types.size() < 1) {
			return null;
		}
		
		return new ArrayList<CGObject>(types);
	}
	
	/**
	 * @see fr.prineno.rcr.tallatec.model.CGObjectProperty#validComponent(javax.swing.JComponent)
	 */
	@Override
	public boolean validComponent(JComponent component) {
		// nothing to do
		return true;
	}

	/**
	 * @see fr.prineno.rcr.tallatec.model.CGObjectProperty#toString()
	 */
	@Override
	public String toString() {
		return toString(", ");
	}
	
	public String toString(String separator) {
		if ((types != null) && (types.size() >= 1)) {
			StringBuffer txt = new StringBuffer();
			for (Object t : types) {
				txt.append((new StringBuilder(separator)).append(t).toString());
			}
			// Each element is prefixed with the separator, then the first prefix is cut off: types
			// A, B with ", " give ", A, B", then "A, B".
			return txt.substring(separator.length());
		}
		return "";
	}
	
	/**
	 * Clean the object. Currently does nothing.
	 */
	public void clean() {
	}

	public void addType(CGObject type) {
		if (!types.contains(type)) {
			types.add(type);
		}
	}

	/**
	 * add all the types of the given <code>other</code> type property to the instance.
	 * @param other the other type property e.g. the type property that need to be added.
	 * */
	public void addType(TypeProperty other) {
		ArrayList<CGObject> otherTypes = other.getTypes();
		// getTypes() returns null for an empty property, so there is nothing to add.
		if (otherTypes == null) {
			return;
		}
		for (CGObject t : otherTypes) {
			this.types.add(t);
		}
	}

	public void removeType(CGObject type) {
		if ( types.contains(type) ) {
			types.remove(type);
		}
	}

	/**
	 * new_type is added only when type was present. If new_type was already in the set, the set
	 * shrinks by one.
	 */
	public void changeType(CGObject type, CGObject new_type) {
		if ( types.contains(type) ) {
			types.remove(type);
			types.add(new_type);
		}
	}

	public int getNumbersOfType() {
		return types.size();
	}
}
