package fr.prineno.rcr.tallatec2.kernel.model;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A part of a vocabulary: a choice of concept (hierarchy 1), relation (2) and nesting (3) types.
 */
public class Module extends CgObject {

	protected List<LinkedHashSet<String>> types = new ArrayList<LinkedHashSet<String>>();

	public Module(String id) {
		super(id);
		for (int i = 0; i < 3; i++)
			types.add(new LinkedHashSet<String>());
	}

	/**
	 * Puts a type of hierarchy 1, 2 or 3 in the module.
	 */
	public void add(String id, int hierarchy) {
		types.get(hierarchy - 1).add(id);
	}

	public void remove(String id, int hierarchy) {
		types.get(hierarchy - 1).remove(id);
	}

	public boolean contains(String id, int hierarchy) {
		return types.get(hierarchy - 1).contains(id);
	}

	public String[] getConceptTypes() {
		return types.get(0).toArray(new String[0]);
	}

	public String[] getRelationTypes() {
		return types.get(1).toArray(new String[0]);
	}

	public String[] getNestingTypes() {
		return types.get(2).toArray(new String[0]);
	}
}
