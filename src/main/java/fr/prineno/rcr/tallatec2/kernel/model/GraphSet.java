package fr.prineno.rcr.tallatec2.kernel.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Root graphs of one nature, by id, in the order they were added.
 */
public class GraphSet extends CgObject {

	protected LinkedHashMap<String, CGraph> graphs = new LinkedHashMap<String, CGraph>();

	public GraphSet(String id) {
		super(id);
	}

	/**
	 * Adds a graph, replacing the graph of the same id.
	 */
	public void add(CGraph graph) {
		graphs.put(graph.getId(), graph);
	}

	public CGraph remove(String id) {
		return graphs.remove(id);
	}

	public void clear() {
		graphs.clear();
	}

	public CGraph get(String id) {
		return graphs.get(id);
	}

	/**
	 * @return the first graph of that name, or null
	 */
	public CGraph getByLabel(String label) {
		for (CGraph g : graphs.values())
			if (label.equals(g.getName()))
				return g;
		return null;
	}

	public boolean idExist(String id) {
		return graphs.containsKey(id);
	}

	public boolean labelExist(String label) {
		return getByLabel(label) != null;
	}

	public Iterator<CGraph> iteratorGraphs() {
		return graphs.values().iterator();
	}

	public Collection<CGraph> values() {
		return graphs.values();
	}
}
