package fr.prineno.rcr.tallatec.model;

import java.util.Hashtable;

/**
 * The set of the type ids a module holds for one kind of type (CONCEPT_TYPE, RELATION_TYPE or
 * NESTING_TYPE). The ids are the keys of the table; getValue gives them as an Object[].
 */
public class TypeListProperty extends CGObjectProperty {

	protected String key;
	protected Hashtable ids;

	public TypeListProperty(String key, Hashtable ids) {
		this.key = key;
		this.ids = ids;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return ids.keySet().toArray();
	}

	public String getEditString() {
		return "types of the module";
	}

	protected boolean verify() {
		return true;
	}

	public void addType(String id) {
		ids.put(id, "");
	}

	public void removeType(String id) {
		ids.remove(id);
	}

	public void clear() {
		ids.clear();
	}

	public boolean contains(String id) {
		return ids.containsKey(id);
	}

	public String toString() {
		return ids.size() + " type(s)";
	}
}
