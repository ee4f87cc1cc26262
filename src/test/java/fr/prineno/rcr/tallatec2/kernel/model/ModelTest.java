/*
 * Exercises the model classes directly: splitting a CGraph into connected parts, walking and
 * cloning nested graphs, refusing a duplicate label in a Vocabulary, kind-of and signature checks
 * with banned types, and a KnowledgeBase filing graphs by nature. concept() and relation() are
 * small builders; relation() also joins its two concepts as arguments 1 and 2.
 */
package fr.prineno.rcr.tallatec2.kernel.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class ModelTest {

	static Concept concept(CGraph g, String id, String type) {
		Concept c = new Concept(id);
		c.addType(type);
		g.addVertex(c);
		return c;
	}

	static Relation relation(CGraph g, String id, String type, String c1, String c2) {
		Relation r = new Relation(id);
		r.setType(type);
		g.addVertex(r);
		g.addEdge(c1, id, 1);
		g.addEdge(c2, id, 2);
		return r;
	}

	@Test
	void splitGivesOneGraphPerConnectedComponentCoreferentsTogether() {
		CGraph g = new CGraph("_g", "_g", "rdf-imports", "fact");
		concept(g, "a", "T");
		concept(g, "b", "T");
		relation(g, "r1", "R", "a", "b");
		concept(g, "c", "T");
		concept(g, "d", "T");
		// r2 links c to itself and leaves d without an edge; only the shared class k puts d in the
		// same part as c.
		relation(g, "r2", "R", "c", "c");
		g.getCoreferences().add("c", "k");
		g.getCoreferences().add("d", "k");
		concept(g, "e", "T");

		// Parts take the given prefix and a count from 1 and keep the original's nature and set;
		// "_g1" holds a, b and r1 with its two edges, and e alone makes the third part.
		CGraph[] parts = g.split("_g");

		assertEquals(3, parts.length);
		assertEquals("_g1", parts[0].getId());
		assertEquals("fact", parts[0].getNature());
		assertEquals("rdf-imports", parts[0].getSet());
		assertEquals(3, parts[0].getVertexCount());
		assertEquals(2, parts[0].getEdges().size());
		assertEquals(Arrays.asList("c", "d"), new ArrayList<String>(idsOf(parts[1].getConcepts())));
		assertArrayEquals(new String[] { "d" }, parts[1].getCoreferents("c"));
		assertEquals(1, parts[2].getVertexCount());
		// Splitting a single connected part again yields a one-element array equal to {parts[0]},
		// whatever the prefix.
		assertArrayEquals(new CGraph[] { parts[0] }, parts[0].split("x"));
	}

	static List<String> idsOf(Iterable<? extends CgObject> objects) {
		List<String> ids = new ArrayList<String>();
		for (CgObject o : objects)
			ids.add(o.getId());
		return ids;
	}

	@Test
	void nestedGraphsComeDeepFirstAndKnowTheirRoot() {
		CGraph root = new CGraph("root", "root", "s", "fact");
		Concept c1 = concept(root, "c1", "T");
		Concept c2 = concept(root, "c2", "T");
		CGraph n1 = new CGraph("n1", "n1", null);
		CGraph n2 = new CGraph("n2", "n2", null);
		CGraph n11 = new CGraph("n11", "n11", null);
		c1.addNestedGraph(n1);
		c2.addNestedGraph(n2);
		Concept inner = concept(n1, "i", "T");
		inner.addNestedGraph(n11);
		concept(n11, "deep", "T");

		List<String> order = new ArrayList<String>();
		for (Iterator<CGraph> it = root.iteratorDeepFirstGraphs(); it.hasNext();)
			order.add(it.next().getId());
		// Depth first: each nested graph is followed by the graphs nested inside it before its
		// next sibling, so n11 comes between n1 and n2.
		assertEquals(Arrays.asList("root", "n1", "n11", "n2"), order);
		assertSame(root, n11.getRootGraph());
		assertSame(n11.getConcept("deep"), root.getConcept("deep", true));
		// Without the second argument, only the graph's own concepts are searched.
		assertNull(root.getConcept("deep"));

		n11.getCoreferences().add("deep", "k");
		root.getCoreferences().add("c2", "k");
		// Asked from the middle graph n1, deep in n11 and c2 in root come out coreferent because
		// both are in class k.
		assertArrayEquals(new String[] { "c2" }, n1.getCoreferents("deep"));

		CGraph copy = (CGraph) root.clone();
		Concept copied = copy.getConcept("deep", true);
		copied.setType("U");
		// Changing a concept of the copy leaves the original's nested concept alone, so clone
		// copies nested graphs as well; the coreference classes carry over too.
		assertArrayEquals(new String[] { "T" }, root.getConcept("deep", true).getType());
		assertEquals("k", copy.getCoreferences().getCorefClass("deep"));
	}

	@Test
	void vocabularyRefusesASecondTypeWithTheSameLabelInALanguage() {
		Vocabulary voc = new Vocabulary("v", true);
		assertTrue(voc.addConceptType("t1", "Person", "a person", "en"));
		// A refused type returns false and is not added, which leaves t2 free for the French label
		// next.
		assertFalse(voc.addConceptType("t2", "Person", "", "en"));
		assertFalse(voc.conceptTypeIdExist("t2"));
		assertTrue(voc.addConceptType("t2", "Person", "", "fr"));
		// Relation types keep their own ids and labels, so t1 and "Person" can be used again for a
		// relation type.
		assertTrue(voc.addRelationType("t1", "Person", "", "en"));
		assertEquals("t1", voc.getConceptTypeId("Person", "en"));
		assertEquals("t2", voc.getConceptTypeId("Person", "fr"));
		assertEquals("Person", voc.getConceptTypeLabel("t1", "def"));
		assertEquals("a person", voc.getConceptTypeDescription("t1", "en"));
	}

	@Test
	void kindOfAndSignaturesGoThroughTheHierarchies() {
		Vocabulary voc = new Vocabulary("v", false);
		voc.addConceptType("top", "Top", "", "en");
		voc.addConceptType("person", "Person", "", "en");
		voc.addConceptType("student", "Student", "", "en");
		voc.getConceptTypeHierarchy().addEdge("person", "top");
		voc.getConceptTypeHierarchy().addEdge("student", "person");
		voc.addRelationType("knows", "knows", "", "en");
		List<String[]> sign = new ArrayList<String[]>();
		sign.add(new String[] { "person" });
		sign.add(new String[] { "top" });
		voc.setConjunctiveSignature("knows", sign);
		// After the list given to setConjunctiveSignature is cleared, the arity is still 2, so the
		// vocabulary does not rely on the caller's list.
		sign.clear();

		assertEquals(2, voc.getArity("knows"));
		assertTrue(voc.getConceptTypeHierarchy().isKindOf(new String[] { "student" },
				voc.getConjunctiveSignature("knows").get(0)));
		assertFalse(voc.getConceptTypeHierarchy().isKindOf("top", "person"));
		// An unknown relation gets an empty signature, not null.
		assertEquals(0, voc.getConjunctiveSignature("unknown").size());

		voc.getBannedTypes().addBannedType(Arrays.asList("person"));
		voc.getBannedTypes().addBannedType(Arrays.asList("student"));
		assertTrue(voc.getBannedTypes().isAllBanned(Arrays.asList("student", "top")));
		assertFalse(voc.getBannedTypes().isAllBanned(Arrays.asList("top")));
		// Student being a subtype of person, the redundancy map lists [person] under the key
		// [student].
		assertEquals("[person]", voc.getBannedTypes().getRedundantBannedTypes().get("[student]").toString());
	}

	@Test
	void knowledgeBaseFilesEachGraphByItsNature() {
		KnowledgeBase kb = new KnowledgeBase(new Vocabulary("v", false));
		CGraph fact = new CGraph("f", "f", "s", "fact");
		CGraph untold = new CGraph("u", "u", "s");
		CGraph pattern = new CGraph("p", "p", "s", "pattern");
		CGraph proto = new CGraph("pr", "pr", "s", "prototypic");
		CGraph indiv = new CGraph("m1", "m1", "s", "individual");
		Rule rule = new Rule("r", "rule");
		for (CGraph g : new CGraph[] { fact, untold, pattern, proto, indiv, rule })
			kb.addGraph(g);

		// A graph with no nature is filed with the facts, after f, in the order the graphs were
		// added.
		assertEquals(Arrays.asList("f", "u"), idsOf(kb.getFactGraphSet().values()));
		assertSame(pattern, kb.getPatternGraph("p"));
		assertSame(proto, kb.getPrototypicGraph("pr"));
		assertSame(indiv, kb.getIndividualGraph("m1"));
		assertSame(rule, kb.getRule("r"));
		// searchGraphSetOf returns the set holding the id, and null once the graph has been
		// deleted.
		assertSame(kb.getPatternGraphSet(), kb.searchGraphSetOf("p"));
		kb.delete(fact);
		assertNull(kb.getFactGraph("f"));
		assertNull(kb.searchGraphSetOf("f"));
	}
}
