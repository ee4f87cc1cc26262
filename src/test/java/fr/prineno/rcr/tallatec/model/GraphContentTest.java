/*
 * Checks graph contents edited through partial views. A reduction keeps a selection and its
 * neighbourhood, and its update is written back into the whole graph. Coreference classes survive
 * an edit of part of them, and splitting gathers whole connected parts up to a size limit. A rule
 * is fused from hypothesis and conclusion together with its frontier links, and a projection
 * copies images onto query objects. The helpers record each vertex they make in shared tables,
 * split by nature, which graph() wraps; a test that needs a second graph swaps in fresh tables
 * first.
 */
package fr.prineno.rcr.tallatec.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class GraphContentTest {

	/**
	 * Shared by vertex, relation and graph: each vertex made is registered here, so graph() sees
	 * all of them.
	 */
	private Hashtable concepts = new Hashtable();
	private Hashtable relations = new Hashtable();
	private Vector edges = new Vector();

	private CGObject vertex(String id, int nature) {
		CGObject cog = new CGObject();
		cog.addProperty(new StringProperty("ID", id, null));
		cog.addProperty(new NatureProperty(nature));
		(nature == 1 ? concepts : relations).put(id, cog);
		return cog;
	}

	/** a relation r with its concepts in argument order */
	private CGObject relation(String id, CGObject... args) {
		CGObject r = vertex(id, 3);
		for (int i = 0; i < args.length; i++)
			edges.addElement(edge(r, args[i], 12, "" + (i + 1)));
		return r;
	}

	private static CGObjectConnection edge(CGObject source, CGObject target, int nature, String numorder) {
		CGObjectConnection cnx = new CGObjectConnection(source, target);
		cnx.addProperty(new NatureProperty(nature));
		if (numorder != null)
			cnx.addProperty(new StringProperty("NUMORDER", numorder, "num order"));
		return cnx;
	}

	private SGGraphProperty graph() {
		// The empty table holds nested graphs; a test can add nesting afterwards.
		return new SGGraphProperty("GRAPH_PROPERTY", concepts, relations, new Hashtable(), edges);
	}

	/**
	 * Keyed by id, which is the form the graph properties take selections in.
	 */
	private static Hashtable selection(CGObject... vertices) {
		Hashtable h = new Hashtable();
		for (CGObject v : vertices)
			h.put(v.getId(), v);
		return h;
	}

	@Test
	void reductionKeepsTheNeighbourhoodAndItsEditGoesBackToTheWholeGraph() {
		CGObject c1 = vertex("c1", 1), c2 = vertex("c2", 1), c3 = vertex("c3", 1), c4 = vertex("c4", 1);
		CGObject r1 = relation("r1", c1, c2);
		CGObject r2 = relation("r2", c2, c3);
		CGObject nested = new CGObject();
		SGGraphProperty whole = graph();
		whole.addNestedGraph("c1", nested);

		// Depth 0 keeps only the selected vertex, and the reduction keeps a link back to the graph
		// it came from.
		SGGraphProperty alone = whole.reducedProperty(selection(c1), 0);
		assertEquals(1, alone.getVertexCount());
		assertSame(whole, alone.getParentProperty());

		// one level: the relations of c1 come with all their concepts, and c1 keeps its nesting
		SGGraphProperty around = whole.reducedProperty(selection(c1), 1);
		// c1, r1 and c2 are kept; r2 is a step further out and stays away, and the edges are r1's
		// two.
		assertEquals(3, around.getVertexCount());
		assertSame(c2, around.searchConceptById("c2"));
		assertNull(around.searchRelationById("r2"));
		assertEquals(2, around.getEdges().size());
		assertSame(nested, around.getNestedGraphVector(c1).elementAt(0));
		// r1's adjacents are its two argument concepts, c1 and c2.
		assertEquals(2, around.getAdjacents(r1).size());

		// a vertex flagged always displayed joins any selection
		c4.addProperty(new BooleanProperty("ALWAYS_DISPLAYED", true, ""));
		// Even at depth 0, c4 comes in because of the flag, although it has no relation.
		assertNotNull(whole.reducedProperty(selection(c1), 0).searchConceptById("c4"));

		// the editor deleted c2 and linked r1 to a new concept c5
		CGObject c5 = new CGObject();
		c5.addProperty(new StringProperty("ID", "c5", null));
		Hashtable cs = selection(c1, c5);
		Vector es = new Vector();
		es.addElement(edges.elementAt(0));
		es.addElement(edge(r1, c5, 12, "2"));
		// The arguments are concepts, relations, nested graphs, edges and removed objects. With c2
		// removed, r2's edge to c2 also goes from the whole graph, even though r2 was never shown.
		around.update(cs, selection(r1), new Hashtable(), es, selection(c2));

		assertNull(whole.searchConceptById("c2"));
		assertSame(c5, whole.searchConceptById("c5"));
		assertSame(r2, whole.searchRelationById("r2"));
		assertTrue(whole.getEdges(r2, c2).isEmpty());
		assertEquals(1, whole.getEdges(r2, c3).size());
		assertEquals(1, whole.getEdges(r1, c5).size());
		assertTrue(whole.getNestedGraphIndex().isEmpty(), "c1 was shown without nesting");
		assertTrue(whole.available());

		// an edge to an object of no graph is reported
		CGObject ghost = new CGObject();
		ghost.addProperty(new StringProperty("ID", "ghost", null));
		// run checks the graph and collects messages; the edge to ghost makes it unavailable, with
		// one message.
		whole.addEdges(new Vector(List.of(edge(r2, ghost, 12, "3"))));
		whole.run();
		assertFalse(whole.available());
		assertEquals(1, whole.getMessageCount());
	}

	@Test
	void coreferencesEditedInAReductionKeepTheClassesOutsideIt() {
		// the classes as a graph read from a file has them
		Hashtable classes = new Hashtable();
		classes.put("c1", "x1");
		classes.put("c2", "x1");
		classes.put("c3", "x2");
		classes.put("c4", "x2");
		// Classes map a concept id to a class id: c1 and c2 share x1, and c3 and c4 share x2.
		CorefProperty whole = new CorefProperty("COREF", classes);
		CGObject c1 = vertex("c1", 1), c2 = vertex("c2", 1);
		CorefProperty shown = whole.reducedProperty(selection(c1, c2));
		// The reduced view sees only c1 and c2 and relinks them with a single nature 13 edge.
		shown.update(selection(c1, c2), new Vector(List.of(edge(c1, c2, 13, null))), new Hashtable());
		whole.run();
		// Class ids are compared rather than read, since only which concepts share a class is
		// asserted.
		assertNotNull(whole.getCorefId("c3"), "a class outside the edition");
		assertEquals(whole.getCorefId("c3"), whole.getCorefId("c4"));
		assertEquals(whole.getCorefId("c1"), whole.getCorefId("c2"));
	}

	@Test
	void splitGathersWholeConnectedPartsUpToTheLimit() {
		CGObject c1 = vertex("c1", 1), c2 = vertex("c2", 1), c3 = vertex("c3", 1), c4 = vertex("c4", 1);
		// c5 is registered with no relation, which makes a component of one vertex.
		vertex("c5", 1);
		relation("r1", c1, c2);
		relation("r2", c3, c4);
		SGGraphProperty whole = graph();

		// Each part must hold the relation and the concept of every edge in it, which the loop
		// below checks.
		Vector parts = whole.splitProperty(4);
		List<Integer> sizes = new ArrayList<Integer>();
		int edgeCount = 0;
		for (Object o : parts) {
			SGGraphProperty part = (SGGraphProperty) o;
			sizes.add(part.getVertexCount());
			for (CGObjectConnection cnx : part.getEdges()) {
				assertNotNull(part.searchRelationById(cnx.getSource().getId()));
				assertNotNull(part.searchConceptById(cnx.getTarget().getId()));
				edgeCount++;
			}
		}
		Collections.sort(sizes);
		// components of 3, 3 and 1 vertices: the single concept joins one of the others
		assertEquals(List.of(3, 4), sizes);
		assertEquals(4, edgeCount);

		// A limit of 50 fits everything into one part, while a limit of 1 still keeps each
		// component whole, which gives three parts.
		assertEquals(1, whole.splitProperty(50).size());
		assertEquals(3, whole.splitProperty(1).size());
	}

	@Test
	void ruleFusesHypothesisAndConclusionAndLinksItsFrontier() {
		CGObject h1 = vertex("h1", 1), h2 = vertex("h2", 1);
		// hr takes h1 twice, as arguments 1 and 3.
		relation("hr", h1, h2, h1);
		SGGraphProperty hypothesis = graph();
		// Fresh tables, so the conclusion graph holds only k1, k2 and kr.
		concepts = new Hashtable();
		relations = new Hashtable();
		edges = new Vector();
		CGObject k1 = vertex("k1", 1), k2 = vertex("k2", 1);
		relation("kr", k1, k2);
		SGGraphProperty conclusion = graph();

		SGGraphProperty rule = hypothesis.fusion(conclusion);
		// 3 plus 3 vertices and 3 plus 2 edges, while the hypothesis still has its own 3 vertices
		// afterwards.
		assertEquals(6, rule.getVertexCount());
		assertEquals(5, rule.getEdges().size());
		// a relation taking one concept twice has two edges to it, one adjacent
		CGObject hr = rule.searchRelationById("hr");
		assertEquals(2, rule.getEdges(hr, h1).size());
		assertEquals(2, rule.getAdjacents(hr).size());
		assertEquals(3, hypothesis.getVertexCount());

		FrontierProperty frontier = new FrontierProperty("FRONTIER");
		Vector links = new Vector();
		links.addElement(edge(h1, k1, 14, null));
		// The duplicate link counts once in the adjacency, and the nature 13 link is not taken as
		// a frontier link, so h2 has none.
		links.addElement(edge(h1, k1, 14, null));
		links.addElement(edge(h2, k2, 13, null));
		frontier.update(new Hashtable(), links);
		frontier.run();
		assertTrue(frontier.available());
		assertEquals(List.of(k1), frontier.getAdjacents(h1));
		assertEquals(List.of(h1), frontier.getAdjacents(k1));
		assertTrue(frontier.getAdjacents(h2).isEmpty());
		assertNull(frontier.searchConceptById("h2"));

		// a partial editor keeps a link to a concept it does not show; the next update restores it
		frontier.removeConcept("k1");
		// Only the first link is kept aside as reserved.
		frontier.setReservedEdge(new Vector(links.subList(0, 1)));
		frontier.update(selection(k1), new Vector());
		assertEquals(List.of(k1), frontier.getAdjacents(h1));
	}

	@Test
	void projectionGivesImagesAndCoreferencesConceptsSharingOne() {
		CGObject x = vertex("x", 1), y = vertex("y", 1), z = vertex("z", 1);
		CGObject r = relation("r", x, y);
		SGGraphProperty query = graph();

		CGObject bob = new CGObject();
		bob.addProperty(new StringProperty("ID", "a", null));
		bob.addProperty(new ReferentProperty("individual"));
		bob.addProperty(new StringProperty("DISPLAY_TEXT", "Person : Bob", null));
		CGObject other = new CGObject();
		other.addProperty(new StringProperty("ID", "b", null));
		CGObject knows = new CGObject();
		knows.addProperty(new StringProperty("ID", "ra", null));
		knows.addProperty(new StringProperty("DISPLAY_TEXT", "knows", null));
		Hashtable index = new Hashtable();
		index.put("x", bob);
		index.put("y", bob);
		index.put("z", other);
		index.put("r", knows);
		// The projection's index maps each query id to its image: x and y go to bob, z to other,
		// and r to knows.
		Vector corefs = query.project(new DefaultProjection(null, null, index, new Vector(index.values())));

		// x and y share an image, so a single coreference link joins them, while z's image is its
		// own.
		assertEquals(1, corefs.size());
		CGObjectConnection link = (CGObjectConnection) corefs.elementAt(0);
		assertEquals(13, link.getNature());
		assertEquals(Set.of(x, y), Set.of(link.getSource(), link.getTarget()));
		// The image's display text and referent are copied onto the query objects.
		assertEquals("Person : Bob", y.displayText());
		assertEquals("individual", x.getPropertyValue("referent"));
		assertEquals("knows", r.displayText());

		// the links make one coreference class, as the query display fuses them
		CorefProperty coref = new CorefProperty("COREF");
		// The links alone, with no concepts given, feed the coreference classes, and z, which is
		// in no link, gets no class.
		coref.update(new Hashtable(), corefs, new Hashtable());
		coref.run();
		assertEquals(coref.getCorefId("x"), coref.getCorefId("y"));
		assertNotNull(coref.getCorefId("x"));
		assertNull(coref.getCorefId("z"));
	}
}
