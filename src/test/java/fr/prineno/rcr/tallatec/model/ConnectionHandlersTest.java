/*
 * Decorates editors with the same factories and connection handlers the program uses, then checks
 * what each handler accepts and builds. The cases are kind-of links between types, ban vertices
 * and ban links, concept-relation edges numbered in argument order, rule edges coloured by side,
 * frontier links and binary relation edges. The editor's createConnection and acceptConnection
 * consult the registered handlers, so a pair one handler refuses can still be taken by another, as
 * when two concepts reach the coreference handler.
 */
package fr.prineno.rcr.tallatec.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The factories and connection handlers as the editors of the program are decorated with them.
 */
class ConnectionHandlersTest {

	/**
	 * Id, label and display text all equal the given id, and the nature is attached after them.
	 */
	private static CGObject vertex(String id, int nature) {
		CGObject cog = new CGObject();
		cog.addProperty(new StringProperty("ID", id, null));
		cog.addProperty(new StringProperty("LABEL", id, "label"));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", id, null));
		cog.addProperty(new NatureProperty(nature));
		return cog;
	}

	/**
	 * Marks a vertex as part of a rule's conclusion.
	 */
	private static CGObject conclusion(CGObject cog) {
		cog.addProperty(new BooleanProperty("CONCLUSION", true, null));
		return cog;
	}

	/**
	 * A relation type is a nature 4 vertex whose signature lists its argument types, and this list
	 * is what kind-of compares.
	 */
	private static CGObject relationType(String id, CGObject... signature) {
		CGObject rt = vertex(id, 4);
		rt.addProperty(new SignatureProperty(new Vector<CGObject>(Arrays.asList(signature))));
		return rt;
	}

	@Test
	void conceptTypeEditorMakesKindOfLinksAndBannedConjunctions() {
		// the concept type hierarchy editor, as decorateEd builds it (the type factory aside)
		TallaTecEditor editor = new TallaTecEditor("concept type hierarchy");
		BannedTypeFactory banFactory = new BannedTypeFactory();
		editor.addFactory(banFactory);
		editor.addConnectionHandler(new KindOfConnection());
		editor.addConnectionHandler(new BanConnection());
		// Builds the component for the editor; it is not used afterwards.
		new TallatecJGraph(editor);
		CGObject top = vertex("top", 2), man = vertex("man", 2), woman = vertex("woman", 2);
		editor.insertVertices(new Vector(Arrays.asList(top, man, woman)));

		CGObjectConnection kindOf = editor.createConnection(top, man);
		assertEquals(11, kindOf.getNature());
		assertSame(top, kindOf.getSource());
		assertEquals(TallatecConstants.EDGE_END_STYLE_SIMPLE2, kindOf.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE"));
		// A type cannot be a kind of itself.
		assertFalse(editor.acceptConnection(top, top));

		// Each object the factory makes takes the next number: this insert makes _ban1, and the
		// next createCGObject makes _ban2.
		CGObject ban = editor.insertVertex(banFactory, new Point(60, 60));
		assertEquals(19, ban.getNature());
		assertEquals("_ban1", ban.getId());
		assertEquals("ban", ban.toString());
		assertEquals(Color.red, ban.getPropertyValue("border_color"));
		assertEquals("oval", ban.getPropertyValue("vertex_shape"));
		assertEquals("_ban2", banFactory.createCGObject().getId());
		// Two ban vertices cannot be linked, and kind-of refuses a ban vertex outright.
		assertFalse(editor.acceptConnection(ban, banFactory.createCGObject()));
		assertFalse(new KindOfConnection().acceptConnection(ban, man));

		// a ban link runs from the ban vertex, whichever end the user starts from
		CGObjectConnection ban1 = editor.createConnection(man, ban);
		// Nature 20 marks the ban link; man was the first end picked but ends up as the target.
		assertEquals(20, ban1.getNature());
		assertSame(ban, ban1.getSource());
		assertSame(man, ban1.getTarget());
		CGObjectConnection kindOf2 = editor.createConnection(top, woman);
		// Four edges: two kind-of links from top, and two ban links from the ban vertex to man and
		// to woman.
		editor.insertEdges(new Vector(Arrays.asList(kindOf, kindOf2, ban1, editor.createConnection(ban, woman))));
		assertEquals(4, editor.getAllEdges().size());

		// the hierarchy written back from the editor holds the banned conjunction
		Map<String, CGObject> v = new LinkedHashMap<String, CGObject>();
		v.put("top", top);
		HierarchyProperty h = new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", v, new Vector<CGObjectConnection>(), true);
		// update rebuilds the hierarchy from everything in the editor. The three types become its
		// vertices and the ban vertex is not kept as one. Only the two kind-of links remain as
		// edges, and the two ban links become the banned pair of man and woman.
		h.update(editor.getAll());
		assertEquals(3, h.getVertexCount());
		assertNull(h.searchById("_ban1"));
		assertEquals(2, h.getEdges().size());
		assertTrue(h.getBannedTypes().isBanned(new TypeProperty(new ArrayList<CGObject>(Arrays.asList(man, woman)))));
		// A single type is not banned; only the conjunction of both is.
		assertFalse(h.getBannedTypes().isBanned(new TypeProperty(man)));

		// a kind-of link read from a file gets its look when shown
		CGObjectConnection loaded = new CGObjectConnection(man, woman);
		loaded.addProperty(new NatureProperty(11));
		// Filling in the display properties of a nature 11 link that arrived without them.
		editor.updateCGObjectConnection(loaded);
		assertEquals(TallatecConstants.EDGE_END_STYLE_SIMPLE2, loaded.getPropertyValue("DISPLAY_EDGE_BEGIN_STYLE"));
	}

	@Test
	void kindOfJoinsTypesOfOneHierarchyAndRelationTypesOfOneArity() {
		KindOfConnection handler = new KindOfConnection();
		CGObject thing = vertex("thing", 2), person = vertex("person", 2);
		assertTrue(handler.acceptConnection(thing, person));
		// Nature 6 vertices may be joined to each other but not to a nature 2 type, and two
		// concepts are refused.
		assertTrue(handler.acceptConnection(vertex("n1", 6), vertex("n2", 6)));
		assertFalse(handler.acceptConnection(thing, vertex("n1", 6)));
		assertFalse(handler.acceptConnection(vertex("c1", 1), vertex("c2", 1)));
		CGObject link = relationType("link", thing, thing);
		// Relation types match on arity: link and owns both take two arguments, while sleeps takes
		// one.
		assertTrue(handler.acceptConnection(link, relationType("owns", person, thing)));
		assertFalse(handler.acceptConnection(link, relationType("sleeps", person)));
		assertFalse(handler.acceptConnection(link, thing));
	}

	@Test
	void factGraphEdgesJoinAConceptAndARelationInArgumentOrder() {
		// a fact graph editor's handlers, in decorateEd's order
		TallaTecEditor editor = new TallaTecEditor("g");
		editor.addConnectionHandler(new ConceptRelationConnection());
		editor.addConnectionHandler(new CorefConnection());
		CGObject person = vertex("_c1", 1), car = vertex("_c2", 1), owns = vertex("_r1", 3);

		// NUMORDER counts up across the connections made to owns, first 1 and then 2, and the edge
		// shows that number as its text; the source stays the first end picked in both cases.
		CGObjectConnection first = editor.createConnection(person, owns);
		assertEquals(12, first.getNature());
		assertSame(person, first.getSource());
		assertEquals("1", first.getPropertyValue("NUMORDER"));
		assertEquals("1", first.toString());
		CGObjectConnection second = editor.createConnection(owns, car);
		assertSame(owns, second.getSource());
		assertEquals("2", second.getPropertyValue("NUMORDER"));

		ConceptRelationConnection handler = new ConceptRelationConnection();
		// Concept to concept, relation to relation and concept to type are all refused.
		assertFalse(handler.acceptConnection(person, car));
		assertFalse(handler.acceptConnection(owns, vertex("_r2", 3)));
		assertFalse(handler.acceptConnection(person, vertex("t", 2)));
		// two concepts are left to the coreference handler
		assertEquals(13, editor.createConnection(person, car).getNature());
	}

	@Test
	void ruleEdgesStayOnOneSideAndFrontierLinksCrossIt() {
		// a rule editor's handlers, in decorateEd's order
		TallaTecEditor editor = new TallaTecEditor("rule");
		editor.addConnectionHandler(new ConceptRelationRuleConnection());
		editor.addConnectionHandler(new CorefConnection());
		editor.addConnectionHandler(new FrontierConnection());
		CGObject h1 = vertex("_c1", 1), h2 = vertex("_c2", 1), hr = vertex("_r1", 3);
		CGObject c1 = conclusion(vertex("_c3", 1)), cr = conclusion(vertex("_r2", 3));

		// Hypothesis edges are drawn black and conclusion edges green, the side coming from the
		// CONCLUSION flag of the ends.
		CGObjectConnection hypEdge = editor.createConnection(hr, h1);
		assertEquals(12, hypEdge.getNature());
		assertEquals(Color.black, hypEdge.getPropertyValue("DISPLAY_LINE_COLOR"));
		CGObjectConnection concEdge = editor.createConnection(c1, cr);
		assertEquals(12, concEdge.getNature());
		assertEquals(Color.green, concEdge.getPropertyValue("DISPLAY_LINE_COLOR"));
		// No edge may join a hypothesis vertex to a conclusion vertex, in either direction.
		assertFalse(editor.acceptConnection(hr, c1));
		assertFalse(editor.acceptConnection(cr, h1));

		// a frontier link runs from the hypothesis concept to the conclusion concept
		CGObjectConnection frontier = editor.createConnection(c1, h1);
		assertEquals(14, frontier.getNature());
		assertSame(h1, frontier.getSource());
		assertSame(c1, frontier.getTarget());
		FrontierConnection handler = new FrontierConnection();
		// A frontier link needs one hypothesis concept and one conclusion concept, so two
		// hypothesis concepts, a concept to itself and a relation are refused.
		assertFalse(handler.acceptConnection(h1, h2));
		assertFalse(handler.acceptConnection(h1, h1));
		assertFalse(handler.acceptConnection(hr, c1));
		// Two hypothesis concepts fall through to the coreference handler.
		assertEquals(13, editor.createConnection(h1, h2).getNature());
	}

	@Test
	void binaryRelationEdgesJoinTwoConcepts() {
		BinaryRelationConnection handler = new BinaryRelationConnection();
		CGObject person = vertex("_c1", 1), car = vertex("_c2", 1);
		assertTrue(handler.acceptConnection(person, car));
		assertFalse(handler.acceptConnection(person, person));
		assertFalse(handler.acceptConnection(person, vertex("_r1", 3)));
		// Nature 16, with the concept picked first as source and the SIMPLE1 style at its end.
		CGObjectConnection cnx = handler.createCGObjectConnection(person, car);
		assertEquals(16, cnx.getNature());
		assertSame(person, cnx.getSource());
		assertEquals(TallatecConstants.EDGE_END_STYLE_SIMPLE1, cnx.getPropertyValue("DISPLAY_EDGE_END_STYLE"));
	}
}
