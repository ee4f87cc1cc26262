/*
 * Graph property that records which concepts corefer. classByConceptId maps a concept id to a
 * class key, and the concepts map plus the edges vector form the graph that GraphProperty's
 * searchCircuits works on. verify turns the resulting circuits back into class keys. A property
 * built by reducedProperty keeps this one as its parent. Calling update on that child rebuilds its
 * own edges from a nested edit's vertices, edges and deletions, then merges them into the parent's
 * edges and concepts and rebuilds the parent's graph.
 */
package fr.prineno.rcr.tallatec.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

public class CorefProperty extends GraphProperty {

    protected String key;

    /**
     * Maps id to concept. buildEdges fills it with objects carrying only an ID, and update adds
     * real edge ends; neither method replaces an entry that already exists.
     */
    protected Map concepts = new Hashtable();

    protected CorefProperty parent_prop = null;
    /**
     * Two concepts corefer when they share a class key. verify rewrites the table with keys x1, x2
     * and so on.
     */
    protected Hashtable classByConceptId = new Hashtable();
    protected Vector edges = new Vector();

    /**
     * Holds edges set aside by setReservedEdge. update re-adds those whose ends still exist and
     * then empties it, and initGraph indexes them as well.
     */
    protected Vector reserved_edges = new Vector();

    public CorefProperty(String key) {
        this(key, new Hashtable());
    }

    public CorefProperty(String key, Hashtable classByConceptId, CorefProperty parent_prop) {
        this(key, classByConceptId);
        this.parent_prop = parent_prop;
    }

    public CorefProperty(String key, Hashtable classByConceptId) {
        this.key = key;
        this.classByConceptId = classByConceptId;
        // Edges are built once from the table given here; later changes to classByConceptId, as
        // made by verify, do not rebuild them.
        buildEdges();
    }

    /**
     * Expects exactly this layout: vertices map, new edges vector, remove-history map. Any other
     * shape fails with a cast or index exception.
     */
    public void update(Vector v) {
        update((Map) v.elementAt(0), (Vector) v.elementAt(1), (Map) v.elementAt(2));
    }

    /**
     * For an id present in both tables, addedProp's class key wins. Equal keys from both tables,
     * such as x1 in each, merge into one class. The result has no parent.
     */
    public CorefProperty fusion(CorefProperty addedProp) {
        Hashtable h = (Hashtable) classByConceptId.clone();
        h.putAll(addedProp.classByConceptId);
        return new CorefProperty(key, h);
    }

    public void update(Map vertices, Vector new_edges, Map removeHistory) {
        // edges is rebuilt from scratch each time, while concepts only grows here.
        edges.clear();
        Hashtable mem_cnx = new Hashtable();
        Enumeration e = new_edges.elements();
        while (e.hasMoreElements()) {
            CGObjectConnection cnx = (CGObjectConnection) e.nextElement();
            // Duplicates are detected by the key "sourceId-targetId". The reverse direction counts
            // as a different pair, and non-coref edges are dropped next.
            if (mem_cnx.get(cnx.getSource().getId() + "-" + cnx.getTarget().getId()) != null) {
                continue;
            }
            if (cnx.getNature() != 13) {
                continue;
            }
            if (concepts.get(cnx.getSource().getId()) == null) {
                concepts.put(cnx.getSource().getId(), cnx.getSource());
            }
            if (concepts.get(cnx.getTarget().getId()) == null) {
                concepts.put(cnx.getTarget().getId(), cnx.getTarget());
            }
            edges.addElement(cnx);
            mem_cnx.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), "");
        }
        Enumeration e2 = reserved_edges.elements();
        while (e2.hasMoreElements()) {
            CGObjectConnection cnx = (CGObjectConnection) e2.nextElement();
            // A reserved edge is kept only if each end is either among the edit's vertices or
            // already a known concept. An end deleted in the nested edit and unknown here drops
            // the edge.
            if (vertices.get(cnx.getSource().getId()) == null && concepts.get(cnx.getSource().getId()) == null
                || vertices.get(cnx.getTarget().getId()) == null
                && concepts.get(cnx.getTarget().getId()) == null) {
                System.out.println("edge not available: vertice has been deleted in nested edition");
            } else {
                edges.addElement(cnx);
                if (concepts.get(cnx.getSource().getId()) == null) {
                    concepts.put(cnx.getSource().getId(), cnx.getSource());
                }
                if (concepts.get(cnx.getTarget().getId()) == null) {
                    concepts.put(cnx.getTarget().getId(), cnx.getTarget());
                }
                System.out.println("reserved edge added:" + cnx.getSource() + "->" + cnx.getTarget());
            }
        }

        // Reserved edges are used once; the vector was stored by reference in setReservedEdge, so
        // the caller's vector is emptied too.
        reserved_edges.clear();

        dirty();

        // The parent keeps its own edges except those that touch a removed object or lie wholly
        // inside the edited vertex set. The edit's new_edges then stand in for the latter.
        if (parent_prop != null) {
            Vector parent_edges = new Vector();
            Enumeration e1 = parent_prop.edges.elements();
            while (e1.hasMoreElements()) {
                CGObjectConnection cnx = (CGObjectConnection) e1.nextElement();
                // The links that buildEdges made from the classes carry no nature; they are kept too.
                if (cnx.getNature() != 13 && cnx.getNature() != TallatecConstants.UNKNOWN) {
                    continue;
                }
                boolean take_it = true;
                if (removeHistory.get(cnx.getSource().getId()) != null
                    || removeHistory.get(cnx.getTarget().getId()) != null) {
                    take_it = false;
                }
                else if (vertices.get(cnx.getSource().getId()) != null
                    && vertices.get(cnx.getTarget().getId()) != null) {
                    take_it = false;
                }

                if (take_it) {
                    parent_edges.addElement(cnx);
                }

            }
            // All of new_edges is appended, without the nature and duplicate filtering applied to
            // this property's own edges.
            parent_edges.addAll(new_edges);
            System.out.println("new_edges count=" + new_edges.size());
            parent_prop.edges = parent_edges;
            // Objects deleted in the edit leave the parent's concepts, then every concept known
            // here is added where the parent lacks its id.
            Iterator i = removeHistory.values().iterator();
            while (i.hasNext()) {
                CGObject deleted_cog = (CGObject) i.next();
                if (parent_prop.concepts.get(deleted_cog.getId()) != null) {
                    parent_prop.concepts.remove(deleted_cog.getId());
                }
            }
            Iterator it = concepts.values().iterator();
            while (it.hasNext()) {
                CGObject cog = (CGObject) it.next();
                if (parent_prop.concepts.get(cog.getId()) == null) {
                    parent_prop.concepts.put(cog.getId(), cog);
                }
            }

            // The parent's index and adjacency are rebuilt from the merged edges.
            parent_prop.initGraph();
            parent_prop.dirty();
            for (int idx = 0; idx < parent_prop.edges.size(); idx++) {
                CGObjectConnection cnx = (CGObjectConnection) parent_prop.edges.elementAt(idx);
                System.out.println(cnx.getSource().getPropertyValue("DISPLAY_TEXT") + "-"
                    + cnx.getTarget().getPropertyValue("DISPLAY_TEXT"));
            }

        }
    }

    /**
     * Links each concept to every earlier concept with the same class key, so a class of n
     * concepts yields n(n-1)/2 connections. For ids a, b, c in class x1 visited in that order, the
     * connections are b-a, c-a and c-b. The order follows the Hashtable enumeration.
     */
    protected void buildEdges() {
        Hashtable h = new Hashtable();
        Enumeration e = classByConceptId.keys();
        while (e.hasMoreElements()) {
            String concept_id = (String) e.nextElement();
            CGObject concept1 = (CGObject) concepts.get(concept_id);
            if (concept1 == null) {
                concept1 = new CGObject();
                concept1.addProperty(new StringProperty("ID", concept_id, null));
                concepts.put(concept_id, concept1);
            }
            String coref_id = (String) classByConceptId.get(concept_id);
            Vector v = (Vector) h.get(coref_id);
            if (v != null) {
                for (int i = 0; i < v.size(); i++) {
                    // This lookup always succeeds, because every id in v was put into concepts in
                    // an earlier pass.
                    CGObject concept2 = (CGObject) concepts.get(v.elementAt(i));
                    CGObjectConnection cnx = new CGObjectConnection(concept1, concept2);
                    edges.addElement(cnx);
                }
            } else {
                v = new Vector();
                h.put(coref_id, v);
            }
            v.addElement(concept_id);
        }
    }

    /**
     * The vector is kept by reference, not copied.
     */
    public void setReservedEdge(Vector reserved_edges) {
        this.reserved_edges = reserved_edges;
    }

    public void clearReservedEdge() {
        this.reserved_edges.clear();
    }

    public Object getValue() {
        return "graph with " + concepts.size() + " coreferenced concepts";
    }

    public String getKey() {
        return key;
    }

    /**
     * The old classes are discarded. Each circuit from searchCircuits becomes class x1, x2 and so
     * on in circuit order, and concepts in no circuit lose their class. The result is always true.
     */
    protected boolean verify() {
        boolean avail = true;
        searchCircuits();
        int count = 0;
        classByConceptId.clear();
        Enumeration e = circuits.elements();
        while (e.hasMoreElements()) {
            Vector v = (Vector) e.nextElement();
            String classKey = "x" + (++count);
            for (int i = 0; i < v.size(); i++) {
                CGObject cgo = (CGObject) v.elementAt(i);
                classByConceptId.put(cgo.getId(), classKey);
            }

        }
        return true;
    }

    public boolean isEditable() {
        return false;
    }

    public JComponent createRendererComponent() {
        return new JLabel(concepts.size() + " concept(s) coreferenced");
    }

    public String getEditString() {
        return "coreference property";
    }

    public TreeNode getRoot() {
        return null;
    }

    public Iterator getConceptIterator() {
        return concepts.values().iterator();
    }

    public Iterator getEdgeIterator() {
        return edges.iterator();
    }

    public CGObject searchConceptById(String id) {
        return (CGObject) concepts.get(id);
    }

    /**
     * c gets the concepts, and adj_idx maps each id to its position plus one, so the first concept
     * maps to 1. edge_index stores each edge under both "sourceId-targetId" and
     * "targetId-sourceId", so lookups ignore direction.
     */
    protected void initGraph() {
        adj_idx.clear();
        edge_index.clear();
        int S = concepts.size();
        c = new Object[S];

        int count = 0;
        Iterator it_c = getConceptIterator();
        while (it_c.hasNext()) {
            CGObject cog = (CGObject) it_c.next();
            c[count++] = cog;
            adj_idx.put(cog.getId(), new Integer(count));
        }
        if (reserved_edges.size() > 0) {
            for (int k = 0; k < reserved_edges.size(); k++) {
                CGObjectConnection cnx = (CGObjectConnection) reserved_edges.elementAt(k);
                edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
                edge_index.put(cnx.getTarget().getId() + "-" + cnx.getSource().getId(), cnx);
            }
        }
        // Regular edges are indexed after reserved ones, so on the same pair the regular edge
        // replaces the reserved one.
        for (int k = 0; k < edges.size(); k++) {
            CGObjectConnection cnx = (CGObjectConnection) edges.elementAt(k);
            edge_index.put(cnx.getSource().getId() + "-" + cnx.getTarget().getId(), cnx);
            edge_index.put(cnx.getTarget().getId() + "-" + cnx.getSource().getId(), cnx);
        }
        buildAdjList();
    }

    public int getVertexCount() {
        return concepts.size();
    }

    public String getCorefId(String concept_id) {
        // Returns null for a concept with no class.
        return (String) classByConceptId.get(concept_id);
    }

    public void removeConcept(String concept_id) {
        // Edges touching the removed concept stay in edges.
        concepts.remove(concept_id);
        dirty();
    }

    /**
     * Copies class keys only for selected vertices that have one, and sets this property as the
     * parent so that update on the copy merges back here. The copy is always keyed COREF, whatever
     * this property's key is.
     */
    public CorefProperty reducedProperty(Hashtable selected_vertices) {
        Hashtable newClassByConceptId = new Hashtable();
        Enumeration e = selected_vertices.elements();
        while (e.hasMoreElements()) {
            CGObject cog = (CGObject) e.nextElement();
            String id = cog.getId();
            if (classByConceptId.get(id) != null) {
                newClassByConceptId.put(id, classByConceptId.get(id));
            }
        }
        return new CorefProperty("COREF", newClassByConceptId, this);
    }

    public CorefProperty getParentProperty() {
        return parent_prop;
    }

    /** the coreference classes as they stand now, each a Vector of its concepts */
    public Vector<Vector<CGObject>> getCircuits() {
        // The search reruns on every call, and the cast assumes circuits holds Vectors of
        // CGObject.
        searchCircuits();
        return (Vector<Vector<CGObject>>) circuits;
    }

    /**
     * Concepts without a type are printed and skipped. Types are gathered from every other
     * concept, so the list may hold the same type more than once.
     */
    public static TypeProperty getCorefClassTypes(Collection<CGObject> concepts) {
        ArrayList<CGObject> types = new ArrayList<CGObject>(concepts.size());
        for (CGObject object : concepts) {
            if (object.getType() == null) {
                System.out.println("untyped=" + object + " id=" + object.getId());
                continue;
            }
            types.addAll(object.getType().getTypes());
        }
        return new TypeProperty(types);
    }

    public boolean isSingle(CGObject concept) {
        // True when this property holds no concept with that id.
        return !concepts.containsKey(concept.getId());
    }
}
