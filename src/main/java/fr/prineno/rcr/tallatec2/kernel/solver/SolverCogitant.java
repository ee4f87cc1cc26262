package fr.prineno.rcr.tallatec2.kernel.solver;

import cogitant.base.Graph;
import cogitant.base.GraphEdge;
import cogitant.base.GraphObject;
import cogitant.base.IOHandler;
import cogitant.base.SupportObject;

import fr.prineno.rcr.tallatec2.kernel.io.CogxmlWriter;
import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.DefaultProjection;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.Projection;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Bridge to the native cogitant engine. Most operations do nothing and return 0 or null while not
 * connected. The environment is kept as Object and cast to cogitant.base.Environment at each use.
 */
public class SolverCogitant  {

	private boolean connected = false;
	private Object environment = null;
	private int counter = 0;

	public SolverCogitant() {
	}

	/**
	 * This methods tries to connect to the cogitant library, i.e. it tries to
	 * load the cogitant native library and to start the package
	 * 
	 * This method returns true if the connection succeeds, and throws an
	 * exception otherwise
	 * 
	 * 
	 * @see cogitant.base.Environment;
	 */
	public boolean connect() throws Exception {
		// Throwable is caught because a failing native library load raises an Error, not an
		// Exception. Any failure is rethrown wrapped and leaves connected false.
		try {
			// Keeping graph object identifiers on load is what lets getProjections and
			// createGraphFromCogitant match cogitant objects to Tallatec objects by id.
			environment = new cogitant.jni.Environment();
			((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.AUTOCREATEINDIVIDUALS,
					true);
			((cogitant.base.Environment) environment).setIOConfig(IOHandler.ConfigPropertyBool.KEEPGRAPHOBJECTIDENTIFIERS,
					true);
			connected = true;
		} catch (Throwable t) {
			connected = false;
			System.out.println("native cogitant library can't be used");
			throw new Exception(t);
		}
		return connected;
	}
	
	/**
	 * look if the Class is connected to Cogitant Dynamic Library
	 * @return true if connected, false else
	 */
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * disconnect from cogitant java layer.
	 */
	public void disconnect() {
		// Only the reference is dropped. Nothing committed to the environment is deleted here.
		environment = null;
		connected = false;
	}

	/**
	 * Commit the vocabulary into cogitant memory.
	 * 
	 */
	public void commitVocabulary(Vocabulary vocabulary) throws Exception {
		if (connected) {
			StringWriter stringWriter = new StringWriter();
			CogxmlWriter.writeVocabulary(stringWriter, vocabulary, true, "en", false);
			((cogitant.base.Environment) environment).loadSupport(
					new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
		}
	}

	/**
	 * commit the graph set into cogitant memory
	 * 
	 * @param graphSet
	 * @throws Exception
	 */
	public void commitGraphSet(GraphSet graphSet) throws Exception {
		if (connected) {
			StringWriter stringWriter = new StringWriter();
			CogxmlWriter.writeGraphSet(stringWriter, graphSet, true, "en", false);
			try {
				((cogitant.base.Environment) environment).loadObjects(
						new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
			} catch (Exception e) {
				System.out.println("can't load graph set ");
				throw e;
			}
		}
	}

	/**
	 * consider graph as a query and count the number of time it can be
	 * projected in the other committed graphs
	 * 
	 * @param graph
	 * @return the number of possible projections
	 * @throws Exception
	 */
	public int nbProjection(CGraph graph) throws Exception {
		int nb_proj = 0;
		if (connected) {
			Graph q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			if (q == null) {
				commitGraph(graph);
			}
			// Looked up again after a possible commit. If the graph is still missing, the result
			// is 0.
			q = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			if (q != null) {
				for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
					// The query is skipped by name, not id, so any other committed graph with the
					// same name is not counted either.
					if (!q.name().equals(g.name())) {
						int n = ((cogitant.base.Environment) environment).projectionNum(q, g);
						nb_proj += n;
					}
				}
				return nb_proj;
			}
		}
		return nb_proj;
	}

	/**
	 * commit graph into cogitant memory (replace older graph if it exists).
	 * 
	 * @param graph
	 * @throws Exception
	 */
	public void commitGraph(CGraph graph) throws Exception {
		if (connected) {
			Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			// The old graph is deleted before loading, so committing the same id twice replaces it
			// instead of adding a second copy.
			if (g != null) {
				((cogitant.base.Environment) environment).deleteGraph(g);
			}
			StringWriter stringWriter = new StringWriter();
			CogxmlWriter.writeGraphForCogitant(stringWriter, graph);
			((cogitant.base.Environment) environment).loadObjects(
					new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
		}
	}

	/**
	 * delete graph if it exists in cogitant memory
	 * 
	 * @param graph
	 * @throws Exception
	 */
	public void removeGraph(CGraph graph) throws Exception {
		if (connected) {
			Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
			if (g != null) {
				((cogitant.base.Environment) environment).deleteGraph(g);
			}
		}
	}

	/**
	 * 
	 * remove all commited graphs
	 * 
	 */
	public void resetCommitedGraphs() throws Exception {
		// Not guarded by connected. It needs a connected environment.
		for (Graph g : ((cogitant.base.Environment) environment).graphs()) {
			((cogitant.base.Environment) environment).deleteGraph(g);
		}
	}

	/**
	 * 
	 * remove all commited rules
	 * 
	 */
	public void resetCommitedRules() throws Exception {
		for (cogitant.base.Rule r : ((cogitant.base.Environment) environment).rules()) {
			((cogitant.base.Environment) environment).deleteRule(r);
		}
	}

	
	/**
	 * Returns one DefaultProjection per cogitant projection of g1 into g2, or null when not
	 * connected. Graphs not yet in cogitant are committed first.
	 */
	public ArrayList<Projection> getProjections(CGraph g1, CGraph g2) throws Exception {
		if (connected) {
			ArrayList<Projection> result = new ArrayList<Projection>();
			Graph cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
			if (cogitant_g1 == null) {
				commitGraph(g1);
				cogitant_g1 = ((cogitant.base.Environment) environment).findGraph(g1.getId());
			}
			Graph cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
			if (cogitant_g2 == null) {
				commitGraph(g2);
				cogitant_g2 = ((cogitant.base.Environment) environment).findGraph(g2.getId());
			}
			Collection<cogitant.base.Projection> projs = ((cogitant.base.Environment) environment).projectionFind(cogitant_g1,
					cogitant_g2);
			for (cogitant.base.Projection proj : projs) {
				ArrayList<CgObject> targets = new ArrayList<CgObject>();
				HashMap<String, CgObject> sourceIndex = new HashMap<String, CgObject>();
				// Concepts are visited before relations, so targets lists concept images first,
				// then relation images. Objects with no image are left out. sourceIndex is keyed
				// by the source object identifier.
				Iterator<Concept> ic1 = g1.iteratorConcept(true);
				while (ic1.hasNext()) {
					Concept concept = ic1.next();
					// Relies on cogitant identifiers being the Tallatec ids.
					GraphObject o1 = cogitant_g1.findByIdentifier(concept.getId());
					if (o1 == null) {
						System.out.println("can't find " + concept.getId() + " graph MUST be reloaded in cogitant");
					} else {
						GraphObject o2 = proj.imageOf(o1);
						if (o2 != null) {
							Concept targetConcept = g2.getConcept(o2.identifier(), true);
							sourceIndex.put(o1.identifier(), targetConcept);
							targets.add(targetConcept);
						}
					}
				}
				Iterator<Relation> ir1 = g1.iteratorRelation(true);
				while (ir1.hasNext()) {
					Relation relation = ir1.next();
					GraphObject o1 = cogitant_g1.findByIdentifier(relation.getId());
					if (o1 == null) {
						System.out.println("can't find " + relation.getId() + " graph MUST be reloaded in cogitant");
					} else {
						GraphObject o2 = proj.imageOf(o1);
						if (o2 != null) {
							Relation targetRelation = g2.getRelation(o2.identifier(), true);
							sourceIndex.put(o1.identifier(), targetRelation);
							targets.add(targetRelation);
						}
					}
				}
				result.add(new DefaultProjection(g1, g2, sourceIndex, targets));
			}
			return result;
		}
		return null;
	}

	/**
	 * commit rule into cogitant memory (replace older rule if it exists).
	 * 
	 * @param rule
	 * @throws Exception
	 */
	public void commitRule(Rule rule) throws Exception {
		if (connected) {
			cogitant.base.Rule r = ((cogitant.base.Environment) environment).findRule(rule.getId());
			if (r != null) {
				((cogitant.base.Environment) environment).deleteRule(r);
			}
			StringWriter stringWriter = new StringWriter();
			CogxmlWriter.writeRule(stringWriter, rule);
			((cogitant.base.Environment) environment).loadObjects(
					new ByteArrayInputStream(stringWriter.toString().getBytes("UTF-8")), IOHandler.Format.COGXML);
		}
	}

	/**
	 * Builds a new Tallatec graph with a fresh id from a cogitant graph. Returns null if the object
	 * is not a cogitant Graph.
	 */
	protected CGraph createGraphFromCogitant(Vocabulary voc, Object cogitant_graph, String graphName) {
		if (!(cogitant_graph instanceof Graph))
			return null;

		Graph g = (Graph) cogitant_graph;

		// create graph
		CGraph tallatec_graph = createGraph(graphName);

		// initialisation
		Hashtable<GraphObject, Concept> map_concepts = new Hashtable<GraphObject, Concept>();
		Vector<GraphObject> cogitant_rels = new Vector<GraphObject>();
		Vector<Relation> tallatec_rels = new Vector<Relation>();
		// cogitant_rels, tallatec_rels and neighbours are parallel. Index i refers to the same
		// relation in all three. Edges are added only after every node exists as a vertex.
		Vector<Collection<GraphEdge>> neighbours = new Vector<Collection<GraphEdge>>();

		// add nodes
		for (GraphObject node : g.nodes()) {
			if (node.objectType() == GraphObject.Type.CONCEPT) {
				//TODO button for including non existing concept/relation/type created via rule in the base or not 
				Concept concept;
				// A node whose identifier is not already in tallatec_graph gets a fresh VMID id
				// instead of its cogitant identifier.
				if (tallatec_graph.getConcept(node.identifier())==null) {
					System.out.println("concept created by rule");
					concept = new Concept(new VMID().toString());
				}
				else concept = new Concept(node.identifier());
				// concept -> add types
				Collection<SupportObject> types = node.conjunctiveType();
				for (SupportObject so : types) {
					concept.addType(so.identifier());
				}				
				if (node.referentType() == GraphObject.ReferentType.INDIVIDUAL) {
					SupportObject indiv = node.individual();
					// concept -> set individual

					// TODO create individual in voc ???
					
					// The support is sent with each individual's id as its label (CogxmlWriter, for_cogitant).
					String indivId = indiv.identifier();
					concept.setIndividual(indivId);
				}
				// concept -> add it to tallatec graph
				tallatec_graph.addVertex(concept);
				// concept -> save information for adding relation to tallatec graph
				map_concepts.put(node, concept);
			} // end if
			else if (node.objectType() == GraphObject.Type.RELATION) {
				Relation relation;
				if (tallatec_graph.getRelation(node.identifier())==null) {
					System.out.println("relation created by rule");
					relation = new Relation(new VMID().toString());
				}
				else relation = new Relation(node.identifier());
				// relation -> set descriptor
				SupportObject atype = node.type();
				relation.addType(atype.identifier());
				// relation -> add it to tallatec graph
				tallatec_graph.addVertex(relation);
				// relation -> save information for adding its edges in tallatec graph
				cogitant_rels.add(node);
				tallatec_rels.add(relation);
				neighbours.add(node.neighbourhood());
			} // end of the relations creation
		} // end for
			// add edges
		for (int i = 0; i < cogitant_rels.size(); i++) { // for each relation
			// extract cogitant and tallatec objects related to the relation
			GraphObject r = cogitant_rels.elementAt(i);
			Relation relation = tallatec_rels.elementAt(i);
			Collection<GraphEdge> edges = neighbours.elementAt(i);
			Vector<Concept> abs_relationneighbours = new Vector<Concept>();
			// read the edges of the relation
			for (GraphEdge edge : edges) {
				GraphObject c = edge.end();
				if (c == null)
					System.out.println("edge.end() returns null");
				if (c != null && c.objectType() == GraphObject.Type.CONCEPT) {
					Concept concept=null;
					// edge-> get its target
					for (GraphObject go : map_concepts.keySet()) {
						if (go.equals(c)) concept = map_concepts.get(go);
					}
					// edge -> add it to tallatec cg graph
					tallatec_graph.addEdge(concept.getId(), relation.getId(), edge.label());
				}
			} // end for :adding edges concerning a relation
		} // for each relation - edges addition
		return tallatec_graph;
	}

	/**
	 * 
	 * create a new graph
	 * 
	 * @return the created graph
	 */
	protected CGraph createGraph(String label) {
		// VMID gives an id unique across virtual machines. A null or empty label falls back to
		// this id.
		String idg = new VMID().toString();
		if (label == null || label.length() < 1)
			label = idg;
		CGraph new_graph = new CGraph(idg, label, "default_set", "fact");
		return new_graph;
	}
	
	/**
	 * With bigGraph, all graphs are merged into one new graph by disjoint sum and normalized.
	 * Rules are saturated on that graph, and the query is projected into its Tallatec conversion.
	 * Otherwise each graph is saturated separately and the projections are concatenated. Returns
	 * null when not connected.
	 */
	public ArrayList<Projection> applyRulesAndQuery(Vocabulary voc , CGraph query, ArrayList<CGraph> graphs, ArrayList<Rule> rules, boolean bigGraph) throws Exception {
		if (connected) {
			Graph sum_graph = null;
			if (bigGraph) {
				sum_graph = ((cogitant.base.Environment) environment).newGraph();
				for (CGraph graph : graphs) {
					Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
					if (g == null) {
						commitGraph(graph);
						g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
					}
					((cogitant.base.Environment) environment).graphDisjointSum(sum_graph, g);
				}
				((cogitant.base.Environment) environment).graphNormalize(sum_graph);
			}
			ArrayList<cogitant.base.Rule> ruleList = new ArrayList<>();
			for (Rule rule :rules) {
				cogitant.base.Rule r = ((cogitant.base.Environment) environment).findRule(rule.getId());
				if (r == null) {
					commitRule(rule);
					r = ((cogitant.base.Environment) environment).findRule(rule.getId());
				}
				ruleList.add(r);
			}
			// The query is always recommitted, so the stored version matches the current CGraph.
			commitGraph(query);
			Graph query2 = ((cogitant.base.Environment) environment).findGraph(query.getId());
			
			final int STEP_RULE_APPLY = 100;
			
			
			if (bigGraph) {
				int rule_applications = 0, new_applications = 0;
				// apply the rules by steps until a step applies fewer rules than allowed
				do {
					new_applications = ((cogitant.base.Environment) environment).rulesClosure(sum_graph, ruleList, STEP_RULE_APPLY);
					rule_applications += new_applications;
				} while (new_applications >= STEP_RULE_APPLY);
					
				//convert sumGraph in Tallatec and using projection find between query and tallatec sum graph
				CGraph sum_graph_tallatec = createGraphFromCogitant(voc, sum_graph, "sum graph ("+ (++counter) +")");
				ArrayList<Projection> sum_projections = getProjections(query, sum_graph_tallatec);
				removeGraph(sum_graph_tallatec);
				((cogitant.base.Environment) environment).deleteGraph(sum_graph);
				return sum_projections;
			}
			else {
				ArrayList<Projection> results = new ArrayList<>();
				int rule_applications = 0;
				for (CGraph graph : graphs) {
					Graph g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
					if (g == null) {
						commitGraph(graph);
						g = ((cogitant.base.Environment) environment).findGraph(graph.getId());
					}
				
					// rulesClosure runs on a copy of the graph held in the environment, with
					// a limit argument of 0.
					Graph g_copy = ((cogitant.base.Environment) environment).newGraph();
					((cogitant.base.Environment) environment).graphDisjointSum(g_copy, g);
					rule_applications += ((cogitant.base.Environment) environment).rulesClosure(g_copy, ruleList, 0);
					//convert the modified graph in Tallatec and using projection find between query and it
					CGraph g_tallatec = createGraphFromCogitant(voc, g_copy, "modified graph " + graph.getName());
					((cogitant.base.Environment) environment).deleteGraph(g_copy);
					results.addAll(getProjections(query,  g_tallatec));
					removeGraph(g_tallatec);
				}
				return results;
			}
		}
		else return null;
	}


}
