/*
 * Keeps two static registries that map a concept-type or relation-type id to the ids of the
 * prototypic graphs built for it. It finds those graphs in the GRAPH_HIERARCHY of the proto set
 * held by EditorManager. createPrototypeForType builds a graph around a pointer node, adds it as a
 * root of that hierarchy and registers it. The query methods walk the registries and resolve ids
 * through getPrototypic, and deleteProto removes an id from both registries and detaches its
 * graph. The registries are shared static state, so an id still registered but gone from
 * GRAPH_HIERARCHY resolves to null.
 */
package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.RelationFactory;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Handler for prototypics graphs
 */
public class Prototypics {

	/**
	 * Key is the id of the concept type a prototype was made for; the value lists prototypic graph
	 * ids in insertion order, and duplicates are allowed.
	 */
	public static HashMap<String, Vector<String>> prototypicsByConcept = new HashMap<String, Vector<String>>();
	public static HashMap<String, Vector<String>> prototypicsByRelation = new HashMap<String, Vector<String>>();
	
	/**
	 * The list is created on first use for a key; the later put stores the same Vector object
	 * again.
	 */
	public static void addPrototypicsConcept(String refId, String protoId){
		if (! prototypicsByConcept.containsKey(refId) )
			prototypicsByConcept.put(refId, new Vector<String>());
		Vector<String> pr = prototypicsByConcept.get(refId);
		pr.add(protoId);
		prototypicsByConcept.put(refId, pr);
	}
	
	public static void addPrototypicsRelation(String refId, String protoId){
		if (! prototypicsByRelation.containsKey(refId) )
			prototypicsByRelation.put(refId, new Vector<String>());
		Vector<String> pr = prototypicsByRelation.get(refId);
		pr.add(protoId);
		prototypicsByRelation.put(refId, pr);
	}
	
	public static CGObject getPrototypic(String protoId){
		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getProtoSet().getProperty("GRAPH_HIERARCHY");
		return hp.getVertice(protoId);
		
	}
	
	public static Vector<String> getPrototypicsForRelation(TypeProperty type){
		return getPrototypicsForHierarchy(
				(HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("RELATION_TYPE_HIERARCHY"),
				prototypicsByRelation, type);
	}
	
	public static Vector<String> getPrototypicsForConcept(TypeProperty type){
		return getPrototypicsForHierarchy(
				(HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY"),
				prototypicsByConcept, type);

	}

	/**
	 * For each registry key, the key's type is looked up in h and that key's ids are added when
	 * h.isKindOf reports the queried type as a kind of it. For example, if Cat is a kind of Animal
	 * and Animal maps to [p1], a query for Cat yields p1. Result order follows HashMap key
	 * iteration.
	 */
	private static Vector<String> getPrototypicsForHierarchy(HierarchyProperty h, Map<String, Vector<String>> m, TypeProperty type){
		Vector<String> results = new Vector<String>();
		for (String key : m.keySet())
		{
			TypeProperty protoType = new TypeProperty(h.searchById(key));
			if ( h.isKindOf(type, protoType))
				results.addAll(m.get(key));
		}
		return results;
	}

	public static ArrayList<CGObject> getConceptProtoList() {
		ArrayList<CGObject> results = new ArrayList<CGObject>();
		for (Vector<String> list : prototypicsByConcept.values()){
			for (String id : list){
				// An id whose graph is no longer in GRAPH_HIERARCHY resolves to null and is
				// skipped.
				CGObject proto = getPrototypic(id);
				if (proto != null)
					results.add(proto);
			}
		}
		return results;
	}

	/**
	 * Distinct "set" values of all concept prototypes, sorted in natural String order by the
	 * TreeSet.
	 */
	public static Set<String> getConceptProtoSets() {
		ArrayList<CGObject> liste = getConceptProtoList();
		TreeSet<String> sets = new TreeSet<String>();
		for (CGObject proto : liste){
			sets.add((String) proto.getPropertyValue("set"));
		}
		return sets;
	}

	/**
	 * delete a prototypic fom the list and the factory
	 * the caller has to reprocess the ungreying...
	 * @param id the id of the prototypic pointer to remove
	 */
	public static void deleteProto(String id) {
		//clear the prototypicsByConcept etc
		for (String conceptId: prototypicsByConcept.keySet()) {
		  // Vector.remove drops only the first occurrence of id; the put stores the same Vector
		  // again.
		  Vector<String> listOfConcepts= prototypicsByConcept.get(conceptId);
		  if (listOfConcepts.remove(id))
			  prototypicsByConcept.put(conceptId,listOfConcepts);
			}
		for (String conceptId: prototypicsByRelation.keySet()) {
		  Vector<String> listOfConcepts= prototypicsByRelation.get(conceptId);
		  if (listOfConcepts.remove(id))
			  prototypicsByRelation.put(conceptId,listOfConcepts);
			}
		//delete the graph from factory
		HierarchyProperty protos = (HierarchyProperty)	EditorManager.instance().getProtoSet().
		getProperty("GRAPH_HIERARCHY");
		// The branch is detached only while the id is still present in the hierarchy.
		if (protos.searchById(id)!=null)
			protos.detachBranch(getPrototypic(id), "");
	}
	 
	/**
	 * A prototype counts as concept-based when its stored pointerType id is found in the concept
	 * type hierarchy; getHierarchyForPointer treats every other prototype as relation-based.
	 */
	public static boolean isConceptProto(String protoId) {
		HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		CGObject proto = getPrototypic(protoId);
		if (hprop.searchById((String) proto.getPropertyValue("pointerType")) != null)
			return true;
		else
			return false;
	}
	
	
	public static HierarchyProperty getHierarchyForPointer(String protoId) {
		HierarchyProperty ctprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		if (isConceptProto(protoId)) 
			return ctprop; 
		else
			return rtprop;
	}
	
	/**
	 * Builds a prototypic graph for a type node of nature 2 (concept type) or 4 (relation type); a
	 * null or empty set becomes "default_set". The pointer is created before the graph's
	 * pointerType and pointer properties are set, because both are read from it.
	 */
	public static CGObject createPrototypeForType(CGObject pointerType, String set) {

		// get new id for the graph
		String new_graph_id = IdMaker.getId();
		if (set == null || set.length() < 1)
			set = "default_set";
		// label to print (if needed)
		String name = "proto_" + new_graph_id;
		// create the graph (nature 7: prototypic)
		CGObject new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));	
		new_graph.addProperty(new StringProperty("graph_type", "prototypic", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", set, "graph family"));
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id,"displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", name, "graph label"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		new_graph.addProperty(new CorefProperty("COREF"));

		// a graph is defined by a specific concept
		// which becomes a pointer when the graph would be instanciate
		// so here the purpose is to create this pointer-concept and store it
		// as refToPointer

		CGObject pointer = null;

		// create the concept
		DefaultCGObjectFactory fact = null;
		HierarchyProperty hier = null;

		// Nature 2 selects the concept factory and hierarchy, and nature 4 the relation ones; any
		// other nature leaves fact and hier null.
		switch (pointerType.getNature()) {
		case 2: // concept type
			fact = new ConceptFactory();
			hier = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
			break;
		case 4: // relation type
			fact = new RelationFactory();
			hier = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
			break;

		default:
			break;
		}

		// assign a default pos and a type for this pointer
		// (to be more comfortable for the user)
		pointer = fact.createCGObject();
		String pointerId = (String) pointer.getPropertyValue("ID");
		pointer.addProperty(new PositionProperty(50, 50));
		pointer.addProperty(new BooleanProperty("pointer", true, "Pointer"));
		// The type is resolved by looking up the ID of pointerType in the selected hierarchy, so
		// the pointer refers to that hierarchy's node.
		pointer.addProperty(new TypeProperty(hier.searchById((String)pointerType.getPropertyValue("ID")), "type"));
		pointer.addProperty(new StringProperty("DISPLAY_TEXT",pointerType.getPropertyValue("LABEL") + " : *", "displayed text"));

		// Stores the id of the pointer's first type, which isConceptProto later checks against the
		// concept type hierarchy.
		new_graph.addProperty(new StringProperty("pointerType", ((CGObject) pointer.getType().getTypes().get(0)).getId(),"Prototypic pointer type"));
		new_graph.addProperty(new StringProperty("pointer",pointerId, "Prototypic pointer"));
		SGGraphProperty gp = (SGGraphProperty) new_graph.getProperty("GRAPH_PROPERTY");
		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getProtoSet().getProperty("GRAPH_HIERARCHY");
		hp.addRoot(new_graph);

		// The pointer goes into the graph as a concept or a relation, and the graph id is
		// registered under pointerType's id in the matching registry.
		switch (pointerType.getNature()) {
		case 2:
			gp.addConcept(pointer);
			addPrototypicsConcept(pointerType.getId(), new_graph_id);
			break;
		case 4:
			gp.addRelation(pointer);
			addPrototypicsRelation(pointerType.getId(), new_graph_id);
			break;
		default:
			break;
		}

		return new_graph;
	}

}
