/*
 * Builds graph sets in memory and checks how `DocManager` files them and finds the set that holds
 * a graph. `graph` makes a minimal object with only an ID and a nature, and `set` wraps graphs and
 * rules in two hierarchy properties keyed by id. The single test fixes an order of calls: a
 * vocabulary must come before any graph set. It also shows that after `changeGraphSet`, lookups
 * fall through to the next set holding the id.
 */
package fr.prineno.rcr.tallatec;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class DocManagerTest {

	/**
	 * The test gives nature 7 to fact graphs and 8 to the graph it calls a rule.
	 */
	private static CGObject graph(String id, int nature) {
		CGObject g = new CGObject();
		g.addProperty(new StringProperty("ID", id, null));
		g.addProperty(new NatureProperty(nature));
		return g;
	}

	/** a set holding these graphs in GRAPH_HIERARCHY and these rules in RULE_HIERARCHY */
	private static CGObject set(CGObject[] graphs, CGObject... rules) {
		CGObject set = new CGObject();
		String[] keys = { "GRAPH_HIERARCHY", "RULE_HIERARCHY" };
		CGObject[][] members = { graphs, rules };
		for (int k = 0; k < 2; k++) {
			// Keys are `getId()` values, so of two members with the same id only the last is kept.
			Hashtable byId = new Hashtable();
			for (CGObject g : members[k])
				byId.put(g.getId(), g);
			set.addProperty(new HierarchyProperty(keys[k], byId, new Vector(), false));
		}
		return set;
	}

	@Test
	void setsAreFiledAfterTheVocabularyAndAGraphIsFoundInTheFirstSetHoldingIt() throws Exception {
		DocManager doc = new DocManager();
		CGObject g1 = graph("g1", 7), rule = graph("r1", 8), ind = graph("i1", 7);
		CGObject facts = set(new CGObject[] { g1, graph("shared", 7) }, rule);
		// Adding a graph set before any vocabulary throws.
		assertThrows(Exception.class, () -> doc.addGraphSet(facts, null));

		doc.addVocabulary(new CGObject(), new File("voc.cogxml"));
		doc.addGraphSet(facts, null);
		// With a facts set already filed, adding another one, here empty, throws.
		assertThrows(Exception.class, () -> doc.addGraphSet(set(new CGObject[0]), null));
		CGObject protos = set(new CGObject[] { graph("shared", 7) });
		doc.addProtoSet(protos, null);
		CGObject individuals = set(new CGObject[] { ind });
		doc.addIndividualGraphSet(individuals, null);

		assertSame(facts, doc.getGraphSetOf(g1));
		// A new object with the id `shared` is found in facts, not in protos, so lookup goes by id
		// and the first set holding it wins.
		assertSame(facts, doc.getGraphSetOf(graph("shared", 7)));
		assertSame(individuals, doc.getGraphSetOf(ind));
		// a rule is looked up among the rules only
		assertSame(facts, doc.getGraphSetOf(rule));
		// With nature 8 the id `g1` is searched among rules only, and no rule has it, so the
		// result is null.
		assertNull(doc.getGraphSetOf(graph("g1", 8)));

		CGObject other = set(new CGObject[] { graph("g2", 7) });
		doc.changeGraphSet(other, null);
		assertSame(other, doc.getGraphSet());
		// Once facts is replaced by `other`, the id `shared` now resolves to protos.
		assertSame(protos, doc.getGraphSetOf(graph("shared", 7)));
	}
}
