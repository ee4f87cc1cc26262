/*
 * Keeps a static, process-wide index from a nesting type's id to the ids of the pattern graphs
 * made for it, and uses a ProjectEnvironment's hierarchies to turn those ids back into graphs.
 * createPattern adds a new graph as a root of the pattern graph hierarchy and registers it in the
 * index. getPatterns collects the ids registered for every type that the given type is a kind of.
 * The index is not tied to any one environment, so its entries stay until clear() is called.
 */
package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class PatternManager {

	public static HashMap<String, Vector<String>> patterns = new HashMap<String,Vector<String>>(); 
	
	public static Vector<String> getPatterns(ProjectEnvironment pEnv, TypeProperty type) {
		HierarchyProperty h = pEnv.getNestingTypeHierarchy();
		Vector<String> results = new Vector<String>();
		// Keys missing from the nesting type hierarchy are logged and skipped. HashMap order
		// leaves the result order unspecified, and an id registered under several matching types
		// appears once per type.
		for(String key : patterns.keySet()) {
			CGObject ptype = h.searchById(key);
			if( ptype == null ) {
				System.out.println("type of pattern unknown: " + key);
				continue;
			}
			TypeProperty patternType = new TypeProperty(ptype);				
			if( h.isKindOf(type,patternType) ) {
				results.addAll(patterns.get(key));
			}
		}
		return results;
	}

	public static void addPattern(String refId, String patternId) {
		// A patternId that is already listed is added again.
		if( !patterns.containsKey(refId) ) 
			patterns.put(refId, new Vector<String>());
		Vector<String> pat = patterns.get(refId);
		pat.add(patternId);
		patterns.put(refId, pat);
	}

	public static CGObject getPattern(ProjectEnvironment pEnv, String patternId) {
		HierarchyProperty hp = pEnv.getPatternGraphHierarchy();
		return hp.getVertice(patternId);
	}
	
	public static Vector<CGObject> getPatternsList(ProjectEnvironment pEnv) {
		Vector<CGObject> list = new Vector<CGObject>();
		Collection<Vector<String>> p = patterns.values(); 
		for(Vector<String> v : p) {
			for(String id : v) {
				CGObject pattern = getPattern(pEnv,id);
				// Ids no longer found in the pattern graph hierarchy are left out without notice.
				if( pattern != null )
					list.add(pattern);
			}
		}
		return list;
	}

	/**
	 * Creates an empty pattern of the given type.  This graph is added to the graph's patterns hierarchy.
	 * 
	 * @param pEnv The environment that contains the pattern
	 * @param type The type for which the pattern will be created
	 * @param set The name of the pattern set 
	 * @return the created graph
	 **/
	public static CGObject createPattern(ProjectEnvironment pEnv, CGObject type, String set) {
		// create ID : _patterni with "i" the first number not yet used
		String new_graph_id = "_pattern1";
		// Tries _pattern1, _pattern2 and so on until an id is unused. E.g. with _pattern1 and
		// _pattern2 taken, i ends at 3, giving _pattern3 and the label "new pattern (3)".
		int i = 1;
		while(pEnv.getPatternGraphHierarchy().searchById(new_graph_id) != null) {
			i++;
			new_graph_id = "_pattern"+i;
		}
		// create label
		String name = "new pattern ("+i+")";
		// A null or empty set name becomes default_set.
		if( set == null || set.length() < 1 )
			set = "default_set";

		// add a new graph to hierarchy (new_graph_id)
		CGObject new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "pattern", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", set, "graph family"));
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", name, "graph label"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));
		// The pattern property stores the type id, which deletePattern reads back to find the
		// index entry.
		String patternRefId = type.getId();
		new_graph.addProperty(new StringProperty("pattern", patternRefId, "Pattern reference"));


		SGGraphProperty property =
			(SGGraphProperty) new_graph.getProperty("GRAPH_PROPERTY");
		HierarchyProperty hp = pEnv.getPatternGraphHierarchy();
		hp.addRoot(new_graph);
		
		addPattern(patternRefId,new_graph_id);
		
		return new_graph;
	}

	/**
	 * Removes the id only from the index; the graph stays in the pattern graph hierarchy. The id
	 * must name an existing pattern whose type id is registered, otherwise a null is dereferenced.
	 */
	public static void deletePattern(ProjectEnvironment pEnv, String id) {
		CGObject pattern = getPattern(pEnv,id);		
		String typeId = (String)pattern.getPropertyValue("pattern");
		Vector<String> patternsForType = patterns.get(typeId);
		patternsForType.remove(id);
	}
	
	public static void clear() {
		patterns.clear();
	}


}
