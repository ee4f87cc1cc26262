package fr.prineno.rcr.tallatec2.kernel.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The coreference classes of a root graph: concepts of the graph or of its nested graphs that
 * stand for the same entity share a class name.
 */
public class Coreference implements Cloneable {

	protected LinkedHashMap<String, String> classes = new LinkedHashMap<String, String>();

	/**
	 * Puts a concept in a coreference class.
	 */
	public void add(String conceptId, String corefClass) {
		classes.put(conceptId, corefClass);
	}

	public void remove(String conceptId) {
		classes.remove(conceptId);
	}

	/**
	 * @return the class of the concept, or null when it has no coreferent
	 */
	public String getCorefClass(String conceptId) {
		return classes.get(conceptId);
	}

	/**
	 * @return the other concepts of the concept's class
	 */
	String[] getCoreferents(String conceptId) {
		ArrayList<String> coreferents = new ArrayList<String>();
		String corefClass = classes.get(conceptId);
		if (corefClass != null)
			for (Map.Entry<String, String> e : classes.entrySet())
				if (corefClass.equals(e.getValue()) && !e.getKey().equals(conceptId))
					coreferents.add(e.getKey());
		return coreferents.toArray(new String[coreferents.size()]);
	}

	/**
	 * One edge from the first concept of each class to each other concept of the class.
	 */
	public Set<IEdge> edgeSet() {
		Set<IEdge> edges = new LinkedHashSet<IEdge>();
		HashMap<String, String> first = new HashMap<String, String>();
		for (Map.Entry<String, String> e : classes.entrySet()) {
			final String source = first.get(e.getValue());
			final String target = e.getKey();
			if (source == null)
				first.put(e.getValue(), target);
			else
				edges.add(new IEdge() {
					public String getSource() {
						return source;
					}

					public String getTarget() {
						return target;
					}
				});
		}
		return edges;
	}

	@Override
	protected Coreference clone() {
		Coreference c = new Coreference();
		c.classes.putAll(classes);
		return c;
	}
}
