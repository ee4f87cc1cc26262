package fr.prineno.rcr.tallatec2.kernel.model;

import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Conjunctions of concept types that no concept may have. A conjunction is banned when it is a
 * kind of a banned one: each banned type has a subtype in it.
 */
public class BannedTypes {

	protected Hierarchy conceptTypes;
	protected List<TreeSet<String>> banned = new ArrayList<TreeSet<String>>();

	public BannedTypes(Hierarchy conceptTypes) {
		this.conceptTypes = conceptTypes;
	}

	public void addBannedType(Collection<String> types) {
		banned.add(new TreeSet<String>(types));
	}

	public int bannedTypeSize() {
		return banned.size();
	}

	public Iterator<TreeSet<String>> getBannedTypesIterator() {
		return banned.iterator();
	}

	/**
	 * @return true when the conjunction of types is a kind of a banned conjunction
	 */
	public boolean isAllBanned(Collection<String> types) {
		for (TreeSet<String> b : banned)
			if (!b.isEmpty() && isKindOf(types, b))
				return true;
		return false;
	}

	/**
	 * @return the banned conjunctions implied by another one, by their text, each with the
	 *         conjunction that implies it
	 */
	public Map<String, TreeSet<String>> getRedundantBannedTypes() {
		Map<String, TreeSet<String>> redundant = new LinkedHashMap<String, TreeSet<String>>();
		for (TreeSet<String> b1 : banned)
			for (TreeSet<String> b2 : banned)
				if (b1 != b2 && !b2.isEmpty() && !redundant.containsKey(b1.toString()) && isKindOf(b1, b2))
					redundant.put(b1.toString(), b2);
		return redundant;
	}

	/**
	 * Types unknown to the hierarchy are a kind of themselves only.
	 */
	protected boolean isKindOf(Collection<String> subTypes, Collection<String> types) {
		for (String t : types) {
			boolean found = false;
			for (String st : subTypes)
				if (st.equals(t) || (conceptTypes.containsVertex(st) && conceptTypes.isKindOf(st, t)))
					found = true;
			if (!found)
				return false;
		}
		return true;
	}
}
