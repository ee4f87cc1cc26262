package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.RelationFactory;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;

import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 
 * This class aims at duplicating a graph, so that any node id is different in
 * the original and the cloned graph. It is particularly used for clone or
 * prototypes.
 * 
 */
public class GraphDuplicator {
  /**
   * Replace in the hierarchy graph the older nested graph by the new one.
   * 
   * @param map
   *            an hash map listing all nested graph for each concept.
   * @param oldNested
   *            the nested graph to be cloned.
   * @param newNested
   *            the clone of the older nested graph.
   * @return an HashMap which corresponds to map in which the clone of the nested
   *         graph is added and the older nested graph is removed.
   */
  private static HashMap replaceNestedGraph(HashMap map, CGObject oldNested,
      CGObject newNested) {
    // putAll copies only the references, so each Vector edited below is the same object still held
    // by map; the caller's map sees the swap too.
    HashMap newMap = new HashMap();
    newMap.putAll(map);
    // We look if the graph map countains the nested graph oldNested
    Set keys = newMap.keySet();
    Iterator iter = keys.iterator();
    // for each concept of graph map, we look into its nested graph one if is
    // oldNested
    while (iter.hasNext()) {
      String conceptId = (String) iter.next();
      Vector nesteds = (Vector) newMap.get(conceptId);
      // if oldNested is a nested graph of this concept, we replace it by
      // newNested
      if (nesteds.contains(oldNested)) {
        nesteds.remove(oldNested);
        nesteds.add(newNested);
        // Re-putting an existing key does not change the key set, so the iteration over keys stays
        // valid.
        newMap.put(conceptId, nesteds);
      }
    }
    return newMap;
  }

  /**
   * This method creates the hierarchy graph which includes the father graph as
   * root and all nested graph.
   * 
   * @param graph
   *            the graph which is the father.
   * @return the created hierarchy graph.
   */
  public static HierarchyProperty createHierarchyGraph(CGObject graph) {
    // We add the father in the vertices' hash map
    HashMap graphs = new HashMap();
    // Graphs are keyed by their ID, so a nested graph sharing an ID with another replaces it in
    // this map.
    graphs.put((String) graph.getPropertyValue("ID"), graph);
    Vector edges = new Vector();
    // from the SGGraphProperty, we get the nested graph map
    SGGraphProperty gp = (SGGraphProperty) graph
        .getProperty("GRAPH_PROPERTY");
    Map nestedIndex = gp.getNestedGraphIndex();
    if (nestedIndex != null) {
      Vector<CGObject> nesteds = new Vector<CGObject>();
      nesteds.addAll(nestedIndex.values());
      Iterator iter = nesteds.iterator();
      while (iter.hasNext()) {
        Vector nestedGraphs = (Vector) iter.next();
        if (nestedGraphs != null) {
          Iterator iterator = nestedGraphs.iterator();
          while (iterator.hasNext()) {
            CGObject nested = (CGObject) iterator.next();
            //We put the nested graph in the map and create a edges between the father and it
            graphs.put((String) nested.getPropertyValue("ID"), nested);
            // This first pass links the father only to its direct nested graphs; deeper levels
            // come from the recursive fusion below.
            CGObjectConnection cnx = new CGObjectConnection(graph, nested);
            edges.add(cnx);
          }
        }
      }
    }
    //The HierarchyProperty is created.
    HierarchyProperty hp = new HierarchyProperty("GRAPH_HIERARCHY", graphs,
        edges, false);
    // We add nested graph hierarchy which is itself a HierarchyProperty 
    if (nestedIndex != null) {
      Vector<CGObject> nesteds = new Vector<CGObject>();
      nesteds.addAll(nestedIndex.values());
      Iterator iter = nesteds.iterator();
      while (iter.hasNext()) {
        Vector nestedGraphs = (Vector) iter.next();
        if (nestedGraphs != null) {
          Iterator iterator = nestedGraphs.iterator();
          while (iterator.hasNext()) {
            CGObject nested = (CGObject) iterator.next();
            // Recursion stops at graphs whose nested index is null, so each level fuses in the
            // hierarchy rooted at its own nested graph.
            hp = hp.fusion(createHierarchyGraph(nested));
          }
        }
      }
    }
    //sort the Hierarchy
    hp.run();
    return hp;
  }

  /**
   * Clone a graph.
   * 
   * @param graph
   *            the graph to be cloned.
   * @return the clone of the graph.
   */
  public static CGObject cloneGraph(CGObject graph, CGObject parent_graph) {
    return cloneGraph(graph, parent_graph, IdMaker.getId());
  }

  /**
   * Clone a graph under the given identifier (one that the graph sets of the program's editor do
   * not hold, for a graph of another project).
   */
  public static CGObject cloneGraph(CGObject graph, CGObject parent_graph, String new_id) {
    // Create the CO
    CGObject newgraph = new CGObject();
    newgraph.addProperty(new NatureProperty(graph.getNature()));
    // The copied properties include the source ID and "pointer"; both are set again further down.
    newgraph.setProperties(graph.cloneProperties());
    // Added after the copied properties so that the clone ends up with a fresh identifier rather
    // than the source's.
    newgraph.addProperty(new StringProperty("ID", new_id,
        "Identifier"));

    // Clone the SGGRpahProp
    SGGraphProperty gp = (SGGraphProperty) graph
        .getProperty("GRAPH_PROPERTY");
    SGGraphProperty ngp = new SGGraphProperty(gp.getKey());

    // Clone each concept, create a new id, store it in an hash map
    Iterator conceptsIt = gp.getConceptIterator();
    HashMap concepts = new HashMap();
    // Maps old concept IDs to new ones; the nested-graph and edge steps below depend on it, so
    // concepts must be cloned first.
    HashMap<String, String> conceptTranslation = new HashMap<String, String>();
    while (conceptsIt.hasNext()) {
      CGObject oldconcept = (CGObject) conceptsIt.next();
      String oldId = (String) oldconcept.getPropertyValue("ID");
      CGObject newconcept = cloneVertex(oldconcept);
      String newId = (String) newconcept.getPropertyValue("ID");
      conceptTranslation.put(oldId, newId);
      concepts.put(newId, newconcept);
    }
    ngp.setConcepts(concepts);

    // Clone each relation
    Iterator relationsIt = gp.getRelationIterator();
    HashMap<String, String> relationTranslation = new HashMap<String, String>();
    HashMap relations = new HashMap();
    while (relationsIt.hasNext()) {
      CGObject oldrelation = (CGObject) relationsIt.next();
      String oldId = (String) oldrelation.getPropertyValue("ID");
      CGObject newrelation = cloneVertex(oldrelation);
      String newId = (String) newrelation.getPropertyValue("ID");
      relationTranslation.put(oldId, newId);
      relations.put(newId, newrelation);
    }
    ngp.setRelations(relations);

    // Clone nested graphs
    Map nesteds = gp.getNestedGraphIndex();
    if (nesteds != null) {
      Set keys = nesteds.keySet();
      HashMap nestedMap = new HashMap();
      Iterator iter = keys.iterator();
      while (iter.hasNext()) {
        String conceptId = (String) iter.next();
        Vector nested = (Vector) nesteds.get(conceptId);
        // Create a new vector of nested for each concept using cloneGraph
        Vector newngraph = new Vector();
        Iterator iterator = nested.iterator();
        while (iterator.hasNext()) {
          CGObject ngraph = (CGObject) iterator.next();

          // Each nested graph is cloned recursively, so every level below also gets fresh IDs.
          newngraph.add(cloneGraph(ngraph, graph));
        }
        // Use the translation concept (old id to new id) to set the new nested
        // vector in the hash map
        nestedMap.put(conceptTranslation.get(conceptId), newngraph);
      }
      ngp.setNestedGraphs(nestedMap);
    }
    // Clone all edges using the translation between new and old id for the
    // source
    // and the target
    Vector<CGObjectConnection> edges = gp.getEdges();
    Vector<CGObjectConnection> newedges = new Vector<CGObjectConnection>();
    Iterator iter = edges.iterator();
    while (iter.hasNext()) {
      CGObjectConnection cnx = (CGObjectConnection) iter.next();
      CGObject source = null;
      // Nature 1 is a concept; any other nature is looked up among relations.
      if (cnx.getSource().getNature() == 1) {
        // The lookup works because ngp already holds the cloned concepts and relations set above.
        source = ngp.searchConceptById(conceptTranslation.get(cnx.getSource()
            .getPropertyValue("ID")));
      } else {
        source = ngp.searchRelationById(relationTranslation.get(cnx.getSource()
            .getPropertyValue("ID")));
      }
      CGObject target = null;
      if (cnx.getTarget().getNature() == 1) {
        target = ngp.searchConceptById(conceptTranslation.get(cnx.getTarget()
            .getPropertyValue("ID")));
      } else {
        target = ngp.searchRelationById(relationTranslation.get(cnx.getTarget()
            .getPropertyValue("ID")));
      }
      // A missing endpoint is only reported on standard output; the connection is still built with
      // it.
      if (source == null) {
        System.out.println(" probleme source");
        System.out.println(cnx.getSource().getPropertyValue("ID") + " "
            + cnx.getSource().getNature());
      }
      if (target == null) {
        System.out.println("probleme target ");
        System.out.println(cnx.getTarget().getPropertyValue("ID") + " "
            + cnx.getTarget().getNature());
      }
      CGObjectConnection newConnection = new CGObjectConnection(source, target);
      newConnection.addProperty(new StringProperty("NUMORDER", (String) cnx
          .getPropertyValue("NUMORDER"), "num order"));
      // The label is filled from NUMORDER, so a copied edge shows its order number.
      newConnection.addProperty(new StringProperty("DISPLAY_TEXT",
          (String) cnx.getPropertyValue("NUMORDER"), "DISPLAY_TEXT"));
      // Every copied edge gets nature 12, whatever nature the source edge had.
      newConnection.addProperty(new NatureProperty(12));
      newedges.add(newConnection);
    }

    // Initiate the graph property
    String protoprop = (String) newgraph.getPropertyValue("pointer");
    if (protoprop != null) {
      if (conceptTranslation.containsKey(protoprop)) {
        newgraph.addProperty(new StringProperty("pointer", conceptTranslation
            .get(protoprop), "Prototypic pointer"));
      } else if (relationTranslation.containsKey(protoprop)) {
        newgraph.addProperty(new StringProperty("pointer", relationTranslation
            .get(protoprop), "Prototypic pointer"));
      }
    }
    ngp.setEdges(newedges);
    // Called only once concepts, relations, nested graphs and edges are all in place.
    ngp.initGraph();
    newgraph.addProperty(ngp);

    return newgraph;
  }

  /**
   * Clone a vertex (Concept or Relation).
   * 
   * @param vertex
   *            the vertex to be cloned.
   * @return the cloned vertex (with a new id).
   */
  private static CGObject cloneVertex(CGObject vertex) {
    int nature = vertex.getNature();
    CGObject newvertex = null;
    DefaultCGObjectFactory fact = null;
    VertexAppearanceProperty vprop = null;
    HierarchyProperty hprop = null;
    // Only natures 1 (concept) and 3 (relation) are handled; any other nature leaves fact and
    // vprop null.
    switch (nature) {
    case 1:
      fact = new ConceptFactory();
      vprop = (VertexAppearanceProperty) ProfileHandler.instance()
          .getProperty("display", "display_concept");
      break;
    case 3:
      fact = new RelationFactory();
      vprop = (VertexAppearanceProperty) ProfileHandler.instance()
          .getProperty("display", "display_relation");
      break;
    }
    newvertex = fact.createCGObject();
    // The factory's fresh ID is kept aside because setProperties below brings in the source's ID.
    StringProperty newvertexId = (StringProperty) newvertex
        .getProperty("ID");
    newvertex.setProperties(vertex.cloneProperties());
    // Profile display properties go on top of the copied ones.
    vprop.addPropertiesToVertex(newvertex);
    // Restoring the factory ID last makes it the one the clone keeps.
    newvertex.addProperty(newvertexId);
    newvertex.addProperty(new NatureProperty(nature));
    // Only the graph keeps a prototypic pointer; a cloned vertex carries none.
    newvertex.removeProperty("pointer");
    return newvertex;
  }

  /**
   * Generate a new ID for a vertex
   * 
   * @param v
   *            the vertex to update.
   * @return the new id of the vertex.
   */
  private static String generateVertexId(CGObject v) {
    int nature = v.getNature();
    switch (nature) {
    case 1:
      ConceptFactory f = new ConceptFactory();
      return "_c" + f.getId();
    case 3:
      RelationFactory r = new RelationFactory();
      return "_r" + r.getId();
    default:
      return null;
    }
  }

  public static void printgraphhierarchy(HierarchyProperty hp) {
    Iterator iter = hp.getDepthFirstIterator();
    while (iter.hasNext()) {
      CGObject object = (CGObject) iter.next();
      System.out.println(object + " (" + object.getPropertyValue("ID") + ")");
    }
    Vector edges = hp.getEdges();
    Iterator edgeIter = edges.iterator();
    while (edgeIter.hasNext()) {
      CGObjectConnection e = (CGObjectConnection) edgeIter.next();
      System.out.println(e.getSource() + " ("
          + e.getSource().getPropertyValue("ID") + ") -> " + e.getTarget()
          + " (" + e.getTarget().getPropertyValue("ID") + ")");
    }
  }

  /**
   * Each nesting level is printed two spaces further in than its parent.
   */
  public static void printgraph(CGObject graph, int level) {
    printspaces(level);
    System.out.println(graph + " (" + graph.getPropertyValue("ID") + ")");
    SGGraphProperty gp = (SGGraphProperty) graph
        .getProperty("GRAPH_PROPERTY");
    Map nestedIndex = gp.getNestedGraphIndex();
    printspaces(level);
    Iterator iter = gp.getConceptIterator();
    while (iter.hasNext()) {
      CGObject element = (CGObject) iter.next();
      System.out.print(element.displayText() + " ("
          + element.getPropertyValue("ID") + ");");
    }
    System.out.println("");
    Iterator edgeIter = gp.getEdges().iterator();
    while (edgeIter.hasNext()) {
      CGObjectConnection element = (CGObjectConnection) edgeIter.next();
      System.out.println(element.getSource() + " ("
          + element.getSource().getPropertyValue("ID") + ") -> "
          + element.getTarget() + " ("
          + element.getTarget().getPropertyValue("ID") + ")");
    }
    if (nestedIndex != null) {
      Iterator nestedIter = nestedIndex.values().iterator();
      while (nestedIter.hasNext()) {
        Vector nestedsforconcept = (Vector) nestedIter.next();
        if (nestedsforconcept != null) {
          Iterator iterator = nestedsforconcept.iterator();
          while (iterator.hasNext()) {
            CGObject g = (CGObject) iterator.next();
            printgraph(g, level + 2);
          }
        }
      }
    }
  }

  private static void printspaces(int nb) {
    for (int i = 0; i < nb; i++)
      System.out.print(" ");
  }
  
  /**
   * Shifts every vertex of this graph by coordinate, in place, clamping each axis at 0. For
   * example, x = 10 with coordinate.x = -30 gives 0. Only the vertices of this graph move; nested
   * graphs are not visited.
   */
  public static void changeCoordinates (CGObject graph, Point coordinate) {
    SGGraphProperty gp = (SGGraphProperty) graph
    .getProperty("GRAPH_PROPERTY");
    // Translate each concept in the hierarchy
    Iterator<CGObject> conceptsIt = gp.getConceptIterator();
    while (conceptsIt.hasNext()) {
      CGObject concept = conceptsIt.next();
      PositionProperty oldPosition = (PositionProperty) concept.getProperty("position");
      PositionProperty newPosition = new PositionProperty(Math.max(0.0, oldPosition.getX() + coordinate.getX()), Math.max(0.0, oldPosition.getY() + coordinate.getY()));
      concept.addProperty(newPosition);
    }
    // Translate each relation in the hierarchy
    Iterator<CGObject> relationsIt = gp.getRelationIterator();
    while (relationsIt.hasNext()) {
      CGObject relation = relationsIt.next();
      PositionProperty oldPosition = (PositionProperty) relation.getProperty("position");
      PositionProperty newPosition = new PositionProperty(Math.max(0.0, oldPosition.getX() + coordinate.getX()), Math.max(0.0, oldPosition.getY() + coordinate.getY()));
      relation.addProperty(newPosition);
    }
  }
}
