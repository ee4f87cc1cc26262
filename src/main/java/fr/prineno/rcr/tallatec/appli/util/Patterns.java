package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;

import java.util.HashMap;
import java.util.Vector;

/**
 * Handler for pattern graphs: the graphs offered for insertion in the nested graphs of a nesting
 * type (and of its subtypes). The graphs themselves stand in the pattern set of the document.
 */
public class Patterns {

	/**
	 * Maps a nesting type id to the ids of its pattern graphs. A pattern read without nesting type
	 * is filed under null.
	 */
	public static HashMap<String, Vector<String>> patterns = new HashMap<String, Vector<String>>();

	public static void addPattern(String nestingTypeId, String patternId) {
		if (!patterns.containsKey(nestingTypeId))
			patterns.put(nestingTypeId, new Vector<String>());
		patterns.get(nestingTypeId).add(patternId);
	}

	/**
	 * Looks the graph up by id in the GRAPH_HIERARCHY of the pattern set.
	 */
	public static CGObject getPattern(String patternId) {
		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getPatternSet().getProperty("GRAPH_HIERARCHY");
		return hp.getVertice(patternId);
	}

	/**
	 * The ids of the patterns of every nesting type that type is a kind of.
	 */
	public static Vector<String> getPatterns(TypeProperty type) {
		HierarchyProperty h = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
		Vector<String> results = new Vector<String>();
		for (String key : patterns.keySet()) {
			CGObject nt = (key == null) ? null : h.searchById(key);
			if (nt != null && h.isKindOf(type, new TypeProperty(nt)))
				results.addAll(patterns.get(key));
		}
		return results;
	}

	/**
	 * Every registered pattern graph; ids with no graph in the pattern set are skipped.
	 */
	public static Vector<CGObject> getPatternsList() {
		Vector<CGObject> results = new Vector<CGObject>();
		for (Vector<String> list : patterns.values())
			for (String id : list) {
				CGObject pattern = getPattern(id);
				if (pattern != null)
					results.add(pattern);
			}
		return results;
	}

	/**
	 * Creates an empty pattern graph for the nesting type, in the set (default "default_set"),
	 * as a root of the pattern set.
	 */
	public static CGObject createPattern(CGObject nestingType, String set) {
		String new_graph_id = IdMaker.getId();
		if (set == null || set.length() < 1)
			set = "default_set";
		CGObject new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "pattern", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", set, "graph family"));
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", "pattern_" + new_graph_id, "graph label"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		new_graph.addProperty(new StringProperty("pattern", nestingType.getId(), "Pattern reference"));

		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getPatternSet().getProperty("GRAPH_HIERARCHY");
		hp.addRoot(new_graph);
		addPattern(nestingType.getId(), new_graph_id);
		return new_graph;
	}

	/**
	 * Removes a pattern from the lists and from the pattern set.
	 */
	public static void deletePattern(String id) {
		for (Vector<String> list : patterns.values())
			list.remove(id);
		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getPatternSet().getProperty("GRAPH_HIERARCHY");
		if (hp.searchById(id) != null)
			hp.detachBranch(getPattern(id), "");
	}
}
