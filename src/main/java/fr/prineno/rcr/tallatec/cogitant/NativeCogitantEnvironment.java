/*
 * Keeps one lazily created handle to the native Cogitant JNI environment and mirrors project
 * vocabularies, graphs and rules into it. Each object is written to CogXML with
 * AnotherTallatecWriter, encoded as UTF-8 and loaded from memory. connect must run first: the
 * commit, remove and query methods check the connected flag and do nothing, or return 0 or null,
 * while it is false. Stored graphs and rules are then found again by the CGObject's own id. The
 * query methods run projections, in some cases after saturating with rules, and map each Cogitant
 * projection back onto the project's concept and relation objects as Projection results.
 */
package fr.prineno.rcr.tallatec.cogitant;

import cogitant.base.Graph;
import cogitant.base.GraphObject;
import cogitant.base.IOHandler;
import cogitant.base.Rule;
import cogitant.base.SupportObject;
import cogitant.jni.Environment;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.model.Projection;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecWriter;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class NativeCogitantEnvironment {

    /**
     * Set to true only after the environment has been created and configured in connect.
     */
    private boolean connected = false;

    /**
     * Declared as Object and cast to cogitant.base.Environment at every use; null before connect
     * and after disconnect.
     */
    private Object environment;

    /**
     * Incremented for each label that buildResultGraphs creates; it is shared across all calls and
     * nothing here resets it.
     */
    private int compteur = 0;

    private static NativeCogitantEnvironment instance = null;

    /**
     * Creates the instance on the first call and returns the same object afterwards, so every
     * caller shares one connection state.
     */
    public static NativeCogitantEnvironment instance() {
        if (instance == null) {
            instance = new NativeCogitantEnvironment();
        }
        return instance;
    }

    private NativeCogitantEnvironment() {
    }

    /**
     * Catching Throwable also catches Errors, such as a failure to link the native library, and
     * rethrows them wrapped in an Exception. The method therefore returns true or throws; it never
     * returns false. Each call builds a fresh environment, which drops anything loaded before.
     */
    public boolean connect() throws Exception {
        try {
            // Keeping the identifiers from the loaded CogXML is what lets the later lookups find
            // graphs, rules and nodes by the project's own ids.
            environment = new Environment();
            ((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS, true);
            ((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.KEEPGRAPHOBJECTIDENTIFIERS, true);
            connected = true;
        } catch (Throwable t) {
            connected = false;
            System.out.println("native cogitant library can't be used");
            throw new Exception(t);
        }
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Only drops the reference and clears the flag; no call is made into the native environment.
     */
    public void disconnect() {
        environment = null;
        connected = false;
    }

    public void commitVocabulary(CGObject vocabulary) throws Exception {
        if (connected) {
            StringWriter stringWriter = new StringWriter();
            // The vocabulary is serialised to a string and then re-read as UTF-8 bytes, because
            // loadSupport takes an input stream.
            AnotherTallatecWriter.writeVocabulary(stringWriter, vocabulary, true, "en");
            ((cogitant.base.Environment) environment).loadSupport(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
        }
    }

    public void commitGraphSet(CGObject graphSet) throws Exception {
        if (connected) {
            StringWriter stringWriter = new StringWriter();
            AnotherTallatecWriter.writeGraphSet(stringWriter, graphSet, true, "en");
            // A failed load is logged and rethrown, so the connection action sees the error and
            // rolls back.
            try {
                ((cogitant.base.Environment) environment).loadObjects(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
            } catch (Exception e) {
                System.out.println("can't load graph ");
                throw e;
            }
        }
    }

    /**
     * Commits the graph if it is not stored yet, then adds up the projection counts of that graph
     * into every other stored graph. Graphs with the same name as the query are skipped, which
     * excludes the query itself. For example, 2 projections into A and 0 into B give 2. The result
     * is 0 when not connected, or when the graph still cannot be found after committing.
     */
    public int nbProjection(CGObject graph) throws Exception {
        int nb_proj = 0;
        if (connected) {
            Graph q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (q == null) {
                commitGraph(graph);
            }
            q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (q != null) {
                for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
                    if (!q.name().equals(g.name())) {
                        int n = ((cogitant.base.Environment) environment).projectionNum(q, g);
                        nb_proj += n;
                        if (n > 0) {
                            System.out.println("proj " + q + " in " + g + " " + n + " times");
                            System.out.println("query size=" + q.size() + " graph size=" + g.size());
                        }
                    }
                }
            }
        }
        return nb_proj;
    }

    /**
     * Deletes any graph already stored under this id before loading, so a lookup by id returns the
     * graph as it is now.
     */
    public void commitGraph(CGObject graph) throws Exception {
        if (connected) {
            Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (g != null) {
                ((cogitant.base.Environment) environment).deleteGraph(g);
            }
            StringWriter stringWriter = new StringWriter();
            AnotherTallatecWriter.writeGraph(stringWriter, graph, true);
            ((cogitant.base.Environment) environment).loadObjects(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
        }
    }

    /**
     * Replaces a stored rule with the same id in the same way that commitGraph replaces graphs.
     */
    public void commitRule(CGObject rule) throws Exception {
        if (connected) {
            Rule r = ((cogitant.base.Environment) environment).findRule(rule.getId());
            if (r != null) {
                ((cogitant.base.Environment) environment).deleteRule(r);
            }
            StringWriter stringWriter = new StringWriter();
            AnotherTallatecWriter.writeRule(stringWriter, rule);
            ((cogitant.base.Environment) environment).loadObjects(new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
        }
    }

    /**
     * Does nothing when no graph is stored under this id.
     */
    public void removeGraph(CGObject graph) {
        if (connected) {
            Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
            if (g != null) {
                ((cogitant.base.Environment) environment).deleteGraph(g);
            }
        }
    }

    /**
     * Debug dump to standard output: concepts print their type and referent, relations print only
     * their type, and every node prints its string form.
     */
    public void test() {
        for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
            System.out.println("***********" + g + "*******************");
            for (GraphObject v : g.nodes()) {
                if (v.objectType() == GraphObject.Type.CONCEPT) {
                    System.out.println(v.typeAsString() + " : " + v.referentAsString());
                } else if (v.objectType() == GraphObject.Type.RELATION) {
                    System.out.println(v.typeAsString());
                }
                System.out.println("name=" + v.toString());
            }
        }
    }

    /**
     * Errors are printed and swallowed, so whoever reports the change is never interrupted by a
     * failed reload.
     */
    public void graphChanged(CGObject graph) {
        try {
            removeGraph(graph);
            commitGraph(graph);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void resetCommitedGraphs() {
        for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
            ((cogitant.base.Environment) environment).deleteGraph(g);
        }
    }

    public void resetCommitedRules() {
        for (Rule r : ((cogitant.base.Environment) environment).rules()) {
            ((cogitant.base.Environment) environment).deleteRule(r);
        }
    }

    /**
     * Has two modes. With bigGraph, all graphs are merged into one temporary sum graph,
     * normalised, saturated with the rules and queried once; the results carry no source graph.
     * Otherwise each graph is copied, the copy is saturated and queried, and its results are
     * tagged with that source graph. Graphs and rules missing from the environment are committed
     * on demand. The method returns null when not connected.
     */
    public Vector<Projection> applyRulesAndQuery(ProjectEnvironment pEnv, CGObject query, ArrayList<CGObject> graphs, ArrayList<CGObject> rules, Collection resultGraphs, boolean bigGraph) throws Exception {
        if (connected) {
            Graph sum_graph = null;
            if (bigGraph) {
                // build a single graph for graph storage that can be used for rules and queries
                sum_graph = ((cogitant.base.Environment) environment).newGraph();
                // Each graph is added as a disjoint part of the sum graph, so nodes of different
                // graphs stay separate until graphNormalize runs.
                for (CGObject graph : graphs) {
                    Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    if (g == null) {
                        commitGraph(graph);
                        g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    }
                    ((cogitant.base.Environment) environment).graphDisjointSum(sum_graph, g);
                }
                // Normalisation may merge nodes across the summed graphs; the returned count is
                // only logged.
                int nb_merge = ((cogitant.base.Environment) environment).graphNormalize(sum_graph);
                System.out.println("merge=" + nb_merge);
            }
            // search all rules
            ArrayList<Rule> ruleList = new ArrayList<Rule>();
            for (CGObject rule : rules) {
                Rule r = ((cogitant.base.Environment) environment).findRule(rule.getId());
                if (r == null) {
                    commitRule(rule);
                    r = ((cogitant.base.Environment) environment).findRule(rule.getId());
                }
                ruleList.add(r);
            }
            int rule_applications = 0;
            // The query is always recommitted, so the search uses its current content even when an
            // older copy is stored.
            commitGraph(query);
            Graph cogitant_query = ((cogitant.base.Environment) environment).findGraph(query.getId());
            if (bigGraph) {
                // apply rule (saturate)
                rule_applications = ((cogitant.base.Environment) environment).rulesClosure(sum_graph, ruleList, 0);
                System.out.println("rule applications=" + rule_applications);
                Collection<cogitant.base.Projection> projs = ((cogitant.base.Environment) environment).projectionFind(cogitant_query, sum_graph);
                Vector<Projection> sum_results = buildResultGraphs(pEnv, query, projs, resultGraphs, null);
                ((cogitant.base.Environment) environment).deleteGraph(sum_graph);
                return sum_results;
            } else {
                Vector<Projection> results = new Vector<Projection>();
                // One collection is reused for all graphs and cleared on each pass, because
                // buildResultGraphs reads the whole collection it is given.
                Collection<cogitant.base.Projection> projs = new Vector<cogitant.base.Projection>();
                for (CGObject graph : graphs) {
                    Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    if (g == null) {
                        commitGraph(graph);
                        g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
                    }
                    // apply rule (saturate) on a copy, so the stored graph stays as committed
                    Graph g_copy = ((cogitant.base.Environment) environment).newGraph();
                    ((cogitant.base.Environment) environment).graphDisjointSum(g_copy, g);
                    rule_applications += ((cogitant.base.Environment) environment).rulesClosure(g_copy, ruleList, 0);
                    projs.clear();
                    projs.addAll(((cogitant.base.Environment) environment).projectionFind(cogitant_query, g_copy));
                    results.addAll(buildResultGraphs(pEnv, query, projs, resultGraphs, graph));
                    ((cogitant.base.Environment) environment).deleteGraph(g_copy);
                }
                return results;
            }
        }
        return null;
    }

    /**
     * For each projection, builds a new result graph from the query's properties with a fresh VMID
     * id. Each query concept or relation that has an image is retyped from that image and recorded
     * both in sourceIndex, keyed by its id, and in targets. Every result graph is also added to
     * the caller's resultGraphs collection.
     */
    protected Vector<Projection> buildResultGraphs(ProjectEnvironment pEnv, CGObject query, Collection projs, Collection<CGObject> resultGraphs, CGObject source_graph) {
        Graph cogitant_query = ((cogitant.base.Environment) environment).findGraph(query.getId());
        Vector<Projection> result = new Vector<Projection>();
        for (cogitant.base.Projection proj : (Collection<cogitant.base.Projection>) projs) {
            Vector targets = new Vector();
            Hashtable sourceIndex = new Hashtable();
            CGObject resultGraph = new CGObject();
            resultGraph.addProperty(new NatureProperty(query.getNature()));
            // The GRAPH_PROPERTY read below comes from these properties taken from the query.
            resultGraph.setProperties(query.cloneProperties());
            resultGraph.addProperty(new StringProperty("ID", new VMID().toString(), "Identifier"));
            // The label carries the running counter; for example, on a fresh instance with a
            // source graph labelled G1, this line gives "from: unique_graph_1" and the next gives
            // "from: G1_2".
            resultGraph.addProperty(new StringProperty("LABEL", "from: unique_graph_" + (++compteur), "Identifier"));
            if (source_graph != null) {
                resultGraph.addProperty(new StringProperty("LABEL", "from: " + source_graph.getPropertyValue("LABEL") + "_" + (++compteur), "Identifier"));
            }
            SGGraphProperty gp = (SGGraphProperty) resultGraph.getProperty("GRAPH_PROPERTY");
            Iterator<CGObject> ic2 = gp.getConceptIterator();
            while (ic2.hasNext()) {
                CGObject concept = ic2.next();
                // Finds the query node stored under the same id, then its image under this
                // projection; when there is no image the element is logged and left out of
                // sourceIndex and targets.
                GraphObject o2 = proj.imageOf(cogitant_query.findByIdentifier(concept.getId()));
                if (o2 != null) {
                    // get concept type
                    Collection<SupportObject> types = o2.conjunctiveType();
                    ArrayList<CGObject> typeList = new ArrayList<CGObject>();
                    for (SupportObject so : types) {
                        // Maps each part of the image's conjunctive type back to the project's
                        // concept type hierarchy by identifier.
                        typeList.add(pEnv.getConceptTypeHierarchy().searchById(so.identifier()));
                    }
                    TypeProperty tprop = new TypeProperty(typeList);
                    concept.addProperty(tprop);
                    if (o2.referentType() == GraphObject.ReferentType.INDIVIDUAL) {
                        SupportObject indiv = o2.individual();
                        pEnv.getIndividuals().updateReferent(concept, indiv.label());
                        // Individuals show as "type : label" and also update the project's
                        // referent, while generic concepts show as "type : *".
                        concept.addProperty(new StringProperty("DISPLAY_TEXT", tprop + " : " + indiv.label(), ""));
                    } else {
                        concept.addProperty(new StringProperty("DISPLAY_TEXT", tprop + " : *", ""));
                    }
                    sourceIndex.put(concept.getId(), concept);
                    targets.addElement(concept);
                } else {
                    System.out.println("can't find " + concept.getId() + " graph MUST be reloaded in cogitant");
                }
            }
            Iterator<CGObject> ir2 = gp.getRelationIterator();
            while (ir2.hasNext()) {
                CGObject relation = ir2.next();
                GraphObject o2 = proj.imageOf(cogitant_query.findByIdentifier(relation.getId()));
                if (o2 != null) {
                    SupportObject atype = o2.type();
                    // Relations take a single type, looked up by identifier in the relation type
                    // hierarchy.
                    CGObject rtype = pEnv.getRelationTypeHierarchy().searchById(atype.identifier());
                    TypeProperty tprop = new TypeProperty(rtype);
                    relation.addProperty(tprop);
                    sourceIndex.put(relation.getId(), relation);
                    targets.addElement(relation);
                } else {
                    System.out.println("can't find " + relation.getId() + " graph MUST be reloaded in cogitant");
                }
            }
            result.add(new DefaultProjection(query, resultGraph, sourceIndex, targets));
            resultGraphs.add(resultGraph);
        }
        return result;
    }

    // apply query to g2
    public Vector<Projection> getProjections(CGObject g1, CGObject g2, boolean force_commit) throws Exception {
        if (connected) {
            Vector<Projection> result = new Vector<Projection>();
            Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            if (cogitant_g1 == null || force_commit) {
                commitGraph(g1);
                cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
            }
            Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            if (cogitant_g2 == null || (force_commit && !g2.getId().equals(g1.getId()))) {
                commitGraph(g2);
                cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
            }
            HashMap<String, CGObject> query_index = new HashMap<String, CGObject>();
            SGGraphProperty gp = (SGGraphProperty) g1.getProperty("GRAPH_PROPERTY");
            Iterator<CGObject> ic = gp.getConceptIterator();
            while (ic.hasNext()) {
                CGObject concept = ic.next();
                GraphObject o1 = cogitant_g1.findByIdentifier(concept.getId());
                if (o1 != null) {
                    // Indexes g1's project objects by the string form of their Cogitant nodes,
                    // because antecedentOf returns a Cogitant node that is mapped back below
                    // through the same toString key.
                    query_index.put("" + o1, concept);
                }
            }
            Iterator<CGObject> ir = gp.getRelationIterator();
            while (ir.hasNext()) {
                CGObject relation = ir.next();
                GraphObject o1 = cogitant_g1.findByIdentifier(relation.getId());
                if (o1 != null) {
                    query_index.put("" + o1, relation);
                }
            }
            Collection<cogitant.base.Projection> projs = ((cogitant.base.Environment) environment).projectionFind(cogitant_g1, cogitant_g2);
            SGGraphProperty gp2 = (SGGraphProperty) g2.getProperty("GRAPH_PROPERTY");
            for (cogitant.base.Projection proj : projs) {
                Vector targets = new Vector();
                Hashtable sourceIndex = new Hashtable();
                Iterator<CGObject> ic2 = gp2.getConceptIterator();
                while (ic2.hasNext()) {
                    CGObject concept = ic2.next();
                    // Walks g2's own concepts and keeps those that are the image of some query
                    // node; the others have no antecedent and are skipped.
                    GraphObject o2 = cogitant_g2.findByIdentifier(concept.getId());
                    if (o2 != null) {
                        GraphObject o1 = proj.antecedentOf(o2);
                        if (o1 != null) {
                            String id = query_index.get(o1.toString()).getId();
                            // sourceIndex maps the query element's id to the matched g2 object,
                            // which DefaultProjection receives along with both graphs.
                            sourceIndex.put(id, concept);
                            targets.addElement(concept);
                        }
                    } else {
                        System.out.println("can't find " + concept.getId() + " graph MUST be reloaded in cogitant");
                    }
                }
                Iterator<CGObject> ir2 = gp2.getRelationIterator();
                while (ir2.hasNext()) {
                    CGObject relation = ir2.next();
                    GraphObject o2 = cogitant_g2.findByIdentifier(relation.getId());
                    if (o2 != null) {
                        GraphObject o1 = proj.antecedentOf(o2);
                        if (o1 != null) {
                            String id = query_index.get(o1.toString()).getId();
                            sourceIndex.put(id, relation);
                            targets.addElement(relation);
                        }
                    } else {
                        System.out.println("can't find " + relation.getId() + " graph MUST be reloaded in cogitant");
                    }
                }
                result.add(new DefaultProjection(g1, g2, sourceIndex, targets));
            }
            return result;
        }
        return null;
    }

    /**
     * Builds an empty fact graph with a VMID id, an empty graph property and an empty coref
     * property.
     */
    protected CGObject createGraph(String label) {
        CGObject new_graph = new CGObject();
        String new_graph_id = new VMID().toString();
        new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type",
                "fact",
                "nature of the graph" ));
        new_graph.addProperty(new StringProperty("set",
                "default_set",
                "graph family" ));
        new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
        new_graph.addProperty(new CorefProperty("COREF"));
        // A null or empty label falls back to the generated id; for example, createGraph("") gives
        // a graph whose DISPLAY_TEXT and LABEL equal its ID.
        if (label == null || label.length() < 1) {
            label = new_graph.getId();
        }
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

        return new_graph;
    }
}
