/*
 * Builds one small knowledge base in memory and checks with XPath where CogxmlWriter puts each
 * part of it in the file. smallBase() is also used by the reader test, which writes it, reads it
 * back and writes it again, so any change to it affects both tests.
 */
package fr.prineno.rcr.tallatec2.kernel.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.awt.Point;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class CogxmlWriterTest {

	/**
	 * Top > Person (also in French), knows(Person, Top), a nesting type, individual m1 "Ann", a
	 * module, a fact with a nested graph and coreferents, and a rule.
	 */
	static KnowledgeBase smallBase() {
		Vocabulary voc = new Vocabulary("voc", false);
		voc.addConceptType("top", "Top", "", "en");
		voc.addConceptType("person", "Person", null, "en");
		// The edge goes from subtype to supertype; the writer emits it as an order element with
		// id1 person and id2 top.
		voc.getConceptTypeHierarchy().addEdge("person", "top");
		voc.addRelationType("knows", "knows", "", "en");
		// One array per argument, in argument order, each holding that argument's types; the
		// writer joins them with spaces as "person top".
		List<String[]> sign = new ArrayList<String[]>();
		sign.add(new String[] { "person" });
		sign.add(new String[] { "top" });
		voc.setConjunctiveSignature("knows", sign);
		voc.addNestingType("nt", "Nesting", "", "en");
		voc.addIndividual("m1", "Ann", "person", "en");
		// Adding an existing id under another language gives the same type a French label and
		// description; the reader test finds "Personne" for person.
		voc.addConceptType("person", "Personne", "un humain", "fr");
		HashMap<String, Point> positions = new HashMap<String, Point>();
		positions.put("knows", new Point(12, 34));
		// Positions reach the relation types through an update of the relation hierarchy with a
		// map keyed by type id, which puts knows at (12, 34).
		voc.updateRelationTypes(voc.getRelationTypeHierarchy(), positions);
		voc.addModule("mod", "en").add("person", 1);
		voc.getModuleTranslator().addLabel("mod", "people", "en");
		KnowledgeBase kb = new KnowledgeBase(voc);

		CGraph fact = new CGraph("g1", "first fact", "default_set", "fact");
		Concept ann = new Concept("c1");
		ann.setType("person");
		ann.setIndividual("m1");
		fact.addVertex(ann);
		Concept other = new Concept("c2");
		other.setType("top");
		other.setPosition(10, 20);
		fact.addVertex(other);
		Relation r = new Relation("r1");
		r.setType("knows");
		fact.addVertex(r);
		// The number on each edge is the argument position, written out as the edge's label, 2 for
		// c2.
		fact.addEdge("c1", "r1", 1);
		fact.addEdge("c2", "r1", 2);
		CGraph nested = new CGraph("n1", "inside", null);
		nested.setType("nt");
		Concept inner = new Concept("c3");
		inner.setType("person");
		nested.addVertex(inner);
		other.addNestedGraph(nested);
		// c1 and c3 share coreference class k although c3 lives in the graph nested in c2.
		fact.getCoreferences().add("c1", "k");
		fact.getCoreferences().add("c3", "k");
		kb.addGraph(fact);

		Rule rule = new Rule("rule1", "knowing");
		Concept h = new Concept("h");
		h.setType("person");
		rule.addVertex(h);
		Concept c = new Concept("c");
		c.setType("person");
		c.setConclusion(true);
		rule.addVertex(c);
		Concept k = new Concept("k");
		k.setType("top");
		k.setConclusion(true);
		rule.addVertex(k);
		Relation rk = new Relation("rk");
		rk.setType("knows");
		rk.setConclusion(true);
		rule.addVertex(rk);
		rule.addEdge("c", "rk", 1);
		rule.addEdge("k", "rk", 2);
		// h is not marked as a conclusion, so it is the concept written under hypt; the couple
		// joins it to c and is written under conPts.
		rule.addCouple("h", "c");
		kb.addRule(rule);
		return kb;
	}

	@Test
	void writtenBaseHoldsItsTypesGraphsAndRule(@TempDir Path dir) throws Exception {
		File file = dir.resolve("base.cogxml").toFile();
		CogxmlWriter.write(file, smallBase(), "en");

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		XPath xp = XPathFactory.newInstance().newXPath();
		assertEquals("Person", xp.evaluate("/cogxml/support/conceptTypes/ctype[@id='person']/@label", doc));
		assertEquals("top", xp.evaluate("/cogxml/support/conceptTypes/order[@id1='person']/@id2", doc));
		assertEquals("person top", xp.evaluate("//rtype[@id='knows']/@idSignature", doc));
		assertEquals("person", xp.evaluate("//conformity/marker[@id='m1']/@idType", doc));
		assertEquals("m1", xp.evaluate("/cogxml/graph[@id='g1']/concept[@id='c1']/@idMarker", doc));
		assertEquals("20", xp.evaluate("/cogxml/graph[@id='g1']/concept[@id='c2']/@y", doc));
		assertEquals("2", xp.evaluate("/cogxml/graph[@id='g1']/edge[@cid='c2']/@label", doc));
		assertEquals("knowing", xp.evaluate("/cogxml/rule[@id='rule1']/hypt/graph/@label", doc));
		assertEquals("h", xp.evaluate("/cogxml/rule/hypt/graph/concept/@id", doc));
		// Both rule edges join conclusion vertices, c and k to rk, so both land in the conclusion
		// graph.
		assertEquals("2", xp.evaluate("count(/cogxml/rule/conc/graph/edge)", doc));
		assertEquals("c", xp.evaluate("/cogxml/rule/conPts/couple[@idC1='h']/@idC2", doc));
	}
}
