package fr.prineno.rcr.tallatec2.kernel.model;

/**
 * The rules of a knowledge base.
 */
public class RuleSet extends GraphSet {

	public RuleSet(String id) {
		super(id);
	}
}
