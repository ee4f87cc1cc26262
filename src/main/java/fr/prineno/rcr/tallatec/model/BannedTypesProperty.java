package fr.prineno.rcr.tallatec.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

/**
 * The banned conjunctions of a conjunctive concept type hierarchy: each is a set of concept types
 * that no concept may be a kind of all together. A conjunctive type is banned when it is a kind of
 * one of them: with {Man, Woman} banned, {Father, Mother} is banned too.
 */
public class BannedTypesProperty extends CGObjectProperty {

	protected HierarchyProperty concept_types;

	/** the banned sets, in the order they were added */
	protected Vector<TreeSet<CGObject>> banned = new Vector<TreeSet<CGObject>>();

	public BannedTypesProperty(HierarchyProperty concept_types) {
		this.concept_types = concept_types;
	}

	public String getKey() {
		return "BANNED_TYPES";
	}

	public Object getValue() {
		return banned;
	}

	public String getEditString() {
		return "banned types";
	}

	protected boolean verify() {
		return true;
	}

	/** bans the conjunction of these types; an empty list or a set already banned adds nothing */
	public void addBannedType(List<CGObject> types) {
		TreeSet<CGObject> set = new TreeSet<CGObject>(types);
		if (!set.isEmpty() && !banned.contains(set))
			banned.addElement(set);
		dirty();
	}

	public int bannedTypeSize() {
		return banned.size();
	}

	/** each item is a TreeSet of the types of one banned conjunction */
	public Iterator getBannedTypesIterator() {
		return banned.iterator();
	}

	public boolean isBanned(TypeProperty type) {
		return isBanned((Collection<CGObject>) type.getValue());
	}

	public boolean isBanned(Collection<CGObject> types) {
		for (TreeSet<CGObject> set : banned)
			if (concept_types.isKindOf(types, set))
				return true;
		return false;
	}

	/**
	 * The bans that another ban already implies, by the ids of their types (separated by spaces),
	 * each with the more general ban that implies it. Of two bans implying each other, the later
	 * is the redundant one.
	 */
	public Map<String, TreeSet<CGObject>> getRedundantBannedTypes() {
		Map<String, TreeSet<CGObject>> redundant = new LinkedHashMap<String, TreeSet<CGObject>>();
		for (int i = 0; i < banned.size(); i++) {
			for (int j = 0; j < banned.size(); j++) {
				TreeSet<CGObject> set = banned.elementAt(i);
				TreeSet<CGObject> general = banned.elementAt(j);
				if (i != j && concept_types.isKindOf(set, general)
						&& (j < i || !concept_types.isKindOf(general, set))) {
					redundant.put(String.join(" ", HierarchyProperty.ids(set)), general);
					break;
				}
			}
		}
		return redundant;
	}
}
