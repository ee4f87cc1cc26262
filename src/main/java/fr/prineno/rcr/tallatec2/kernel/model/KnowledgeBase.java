package fr.prineno.rcr.tallatec2.kernel.model;

import java.util.Iterator;

/**
 * A vocabulary and the graphs written with it, filed by nature in five sets: facts, patterns,
 * prototypic graphs, individual graphs and rules.
 */
public class KnowledgeBase {

	protected Vocabulary vocabulary;
	protected GraphSet facts = new GraphSet("facts");
	protected GraphSet patterns = new GraphSet("patterns");
	protected GraphSet prototypics = new GraphSet("prototypics");
	protected GraphSet individuals = new GraphSet("individuals");
	protected RuleSet rules = new RuleSet("rules");

	public KnowledgeBase(Vocabulary vocabulary) {
		this.vocabulary = vocabulary;
	}

	public Vocabulary getVocabulary() {
		return vocabulary;
	}

	/**
	 * Empties the five sets; the vocabulary stays.
	 */
	public void clear() {
		for (GraphSet set : sets())
			set.clear();
	}

	/**
	 * Files a graph by its nature; a rule goes to the rules, a null or unknown nature to the
	 * facts.
	 */
	public void addGraph(CGraph graph) {
		getSetFor(graph).add(graph);
	}

	public void addRule(Rule rule) {
		rules.add(rule);
	}

	/**
	 * Removes a graph or a rule from the set holding it.
	 */
	public void delete(CgObject object) {
		GraphSet set = searchGraphSetOf(object.getId());
		if (set != null && set.get(object.getId()) == object)
			set.remove(object.getId());
	}

	public CGraph getFactGraph(String id) {
		return facts.get(id);
	}

	/**
	 * @return the individual graph describing a marker
	 */
	public CGraph getIndividualGraph(String marker) {
		for (CGraph g : individuals.values())
			if (marker.equals(g.getPointerMarker()))
				return g;
		return null;
	}

	public CGraph getPatternGraph(String id) {
		return patterns.get(id);
	}

	public CGraph getPrototypicGraph(String id) {
		return prototypics.get(id);
	}

	public Rule getRule(String id) {
		return (Rule) rules.get(id);
	}

	public GraphSet getFactGraphSet() {
		return facts;
	}

	public GraphSet getIndividualGraphSet() {
		return individuals;
	}

	public GraphSet getPatternGraphSet() {
		return patterns;
	}

	public GraphSet getPrototypicGraphSet() {
		return prototypics;
	}

	public RuleSet getRuleSet() {
		return rules;
	}

	/**
	 * @return the set a graph is filed in, by its nature
	 */
	public GraphSet getGraphSetOf(CGraph graph) {
		return getSetFor(graph);
	}

	/**
	 * @return the set holding a graph of this id, or null
	 */
	public GraphSet searchGraphSetOf(String id) {
		for (GraphSet set : sets())
			if (set.idExist(id))
				return set;
		return null;
	}

	public Iterator<CGraph> iteratorFacts() {
		return facts.iteratorGraphs();
	}

	public Iterator<CGraph> iteratorPatterns() {
		return patterns.iteratorGraphs();
	}

	public Iterator<CGraph> IteratorRules() {
		return rules.iteratorGraphs();
	}

	protected GraphSet getSetFor(CGraph graph) {
		String nature = graph.getNature();
		if (graph instanceof Rule)
			return rules;
		if ("pattern".equals(nature))
			return patterns;
		if ("prototypic".equals(nature))
			return prototypics;
		if ("individual".equals(nature))
			return individuals;
		return facts;
	}

	protected GraphSet[] sets() {
		return new GraphSet[] { facts, patterns, prototypics, individuals, rules };
	}
}
