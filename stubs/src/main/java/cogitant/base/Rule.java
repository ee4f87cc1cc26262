/* Stand-in for a rule of the native Cogitant binding (see Environment); not the real product. */
package cogitant.base;

import cogitant.server.CGStore;

public class Rule {
	final CGStore.Rule rule;

	Rule(CGStore.Rule rule) {
		this.rule = rule;
	}
}
