package fr.prineno.rcr.tallatec2.kernel.model;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A rule: one graph whose concepts and relations stand either in the hypothesis or in the
 * conclusion (their conclusion flag). The couples join a hypothesis concept to the conclusion
 * concept that stands for the same entity (the frontier).
 */
public class Rule extends CGraph {

	/** hypothesis concept id to conclusion concept id */
	protected LinkedHashMap<String, String> couples = new LinkedHashMap<String, String>();

	public Rule(String id, String name) {
		super(id, name, null, "rule");
	}

	public void addCouple(String hypothesisId, String conclusionId) {
		couples.put(hypothesisId, conclusionId);
	}

	public void clearCouples() {
		couples.clear();
	}

	public String getConclusionOf(String hypothesisId) {
		return couples.get(hypothesisId);
	}

	public String getHypothesisOf(String conclusionId) {
		for (Map.Entry<String, String> couple : couples.entrySet())
			if (couple.getValue().equals(conclusionId))
				return couple.getKey();
		return null;
	}

	/**
	 * @return the hypothesis concepts that have a couple
	 */
	public Iterator<String> iteratorHypothesisFrontier() {
		return couples.keySet().iterator();
	}

	@Override
	public Object clone() {
		Rule r = (Rule) super.clone();
		r.couples = new LinkedHashMap<String, String>(couples);
		return r;
	}
}
