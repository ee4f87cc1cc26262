package fr.prineno.rcr.tallatec2.kernel.solver;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.prineno.rcr.tallatec2.kernel.io.CogxmlReader;
import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.DefaultProjection;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Projection;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The query wizard's searches through SolverCogitant, on the Cogitant binding stand-in. */
class SolverCogitantTest {

	/**
	 * samples/family.cogxml (John, a Man, parentOf Mary, a Woman; Mary livesIn Paris; the rule "parents
	 * visit the city of their children"), with a third fact: a Person visits Paris.
	 */
	static KnowledgeBase family() throws Exception {
		Element root = CogxmlReader.getRootElement(CogxmlReader.read(new File("samples/family.cogxml")));
		Vocabulary voc = CogxmlReader.buildVocabulary((Element) root.getElementsByTagName("support").item(0), true, "en");
		KnowledgeBase kb = CogxmlReader.buildKB(root, voc, "en", true);
		kb.addGraph(graph("_g3", "someone visits Paris", "_ct1", null, "_rt3", "_ct4", "_m3"));
		return kb;
	}

	/** [type1: marker1] -1- (relation) -2- [type2: marker2], a null marker for a generic concept. */
	static CGraph graph(String id, String label, String type1, String marker1, String relation, String type2, String marker2) {
		CGraph g = new CGraph(id, label, "default_set", "fact");
		Concept c1 = new Concept(id + "c1");
		c1.setType(type1);
		c1.setIndividual(marker1);
		g.addVertex(c1);
		Concept c2 = new Concept(id + "c2");
		c2.setType(type2);
		c2.setIndividual(marker2);
		g.addVertex(c2);
		Relation r = new Relation(id + "r");
		r.setType(relation);
		g.addVertex(r);
		g.addEdge(c1.getId(), r.getId(), 1);
		g.addEdge(c2.getId(), r.getId(), 2);
		return g;
	}

	/** As the wizard's search: a fresh connection given the project's vocabulary and facts, then the wizard's set with the query. */
	static SolverCogitant solver(KnowledgeBase kb, CGraph query) throws Exception {
		SolverCogitant solver = new SolverCogitant();
		solver.disconnect();
		solver.connect();
		solver.commitVocabulary(kb.getVocabulary());
		solver.commitGraphSet(kb.getFactGraphSet());
		GraphSet tools = new GraphSet("query_assistant");
		tools.add(query);
		solver.commitGraphSet(tools);
		return solver;
	}

	static List<String> images(Projection p) {
		return ((DefaultProjection) p).getTargetVertices().stream().map(CgObject::getId).toList();
	}

	@Test
	void aQueryProjectsWhereItsTypesAndIndividualsAreMet() throws Exception {
		KnowledgeBase kb = family();
		CGraph parentOfMary = graph("q", "#QUERY#", "_ct1", null, "_rt1", "_ct1", "_m2");
		SolverCogitant solver = solver(kb, parentOfMary);

		List<Projection> found = solver.getProjections(parentOfMary, kb.getFactGraph("_g1"));
		assertEquals(1, found.size());
		assertEquals(List.of("c1", "c2", "r1"), images(found.get(0)));
		assertEquals(0, solver.getProjections(parentOfMary, kb.getFactGraph("_g2")).size());
		// Mary is the child, not the parent
		assertEquals(0, solver.getProjections(graph("q2", "q2", "_ct1", "_m2", "_rt1", "_ct1", null), kb.getFactGraph("_g1")).size());
		// the one who visits Paris is a Person, not known to be a Man
		assertEquals(0, solver.getProjections(graph("q3", "q3", "_ct2", null, "_rt3", "_ct4", "_m3"), kb.getFactGraph("_g3")).size());
		assertEquals(1, solver.getProjections(graph("q4", "q4", "_ct1", null, "_rt3", "_ct4", "_m3"), kb.getFactGraph("_g3")).size());
	}

	@Test
	void rulesConcludeOnTheSumOfTheFacts() throws Exception {
		KnowledgeBase kb = family();
		CGraph johnVisitsParis = graph("q", "#QUERY#", "_ct2", "_m1", "_rt3", "_ct4", "_m3");
		SolverCogitant solver = solver(kb, johnVisitsParis);
		ArrayList<CGraph> facts = new ArrayList<CGraph>(List.of(kb.getFactGraph("_g1"), kb.getFactGraph("_g2")));
		ArrayList<Rule> rules = new ArrayList<Rule>(List.of(kb.getRule("_r1")));

		// neither fact alone tells where the child of a parent lives
		assertEquals(0, solver.applyRulesAndQuery(kb.getVocabulary(), johnVisitsParis, facts, rules, false).size());
		List<Projection> found = solver.applyRulesAndQuery(kb.getVocabulary(), johnVisitsParis, facts, rules, true);
		assertEquals(1, found.size());
		CGraph sum = ((DefaultProjection) found.get(0)).getTargetGraph();
		List<String> images = images(found.get(0));
		assertEquals("_m1", sum.getConcept(images.get(0)).getIndividual());
		assertEquals("_rt3", sum.getRelation(images.get(2)).getType()[0]);
		// John, Mary, Paris once each, parentOf, livesIn and the visits the rule concluded
		assertEquals(6, sum.getVertexCount());
	}
}
