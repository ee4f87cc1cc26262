/*
 * Tests the hierarchy model on a small concept-type lattice that conceptTypes builds from the
 * vertex and kindOf helpers. The tests cover kind-of checks, roots, depth-first order, tree paths,
 * redundant edges, labels, removals, branches, banned conjunctions, markers, coreference classes
 * and signatures. Each test builds its own hierarchy, so edits made in one test never reach
 * another. Where a test edits the edge vector directly, it calls run() before asserting, so the
 * derived state is recomputed.
 */
package fr.prineno.rcr.tallatec.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec.util.MarkerComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JTree;

import org.junit.jupiter.api.Test;

class HierarchyTest {

	/**
	 * Builds a vertex with an ID, a LABEL and a nature. The tests pass 2 for concept types and 7
	 * for graphs.
	 */
	private static CGObject vertex(String id, String label, int nature) {
		CGObject cog = new CGObject();
		cog.addProperty(new StringProperty("ID", id, null));
		cog.addProperty(new StringProperty("LABEL", label, "label"));
		cog.addProperty(new NatureProperty(nature));
		return cog;
	}

	/**
	 * Builds a parent-to-child edge carrying nature 11, the nature of every edge in conceptTypes.
	 */
	private static CGObjectConnection kindOf(CGObject parent, CGObject child) {
		CGObjectConnection cnx = new CGObjectConnection(parent, child);
		cnx.addProperty(new NatureProperty(11));
		return cnx;
	}

	/**
	 * entity > person, agent; person > student, man, woman; agent > student; man > father;
	 * woman > mother
	 */
	private static HierarchyProperty conceptTypes() {
		String[] ids = { "entity", "person", "agent", "student", "man", "woman", "father", "mother" };
		// The LinkedHashMap keeps the vertices in the order of ids, which getAdjacents follows
		// later. Each label is the id with its first letter upper-cased, so "student" gets the
		// label "Student".
		Map<String, CGObject> v = new LinkedHashMap<String, CGObject>();
		for (String id : ids)
			v.put(id, vertex(id, id.substring(0, 1).toUpperCase() + id.substring(1), 2));
		// Person's children are listed as woman, man, student, out of label order. The depth-first
		// assertions therefore show that children are sorted by label, not by edge order.
		String[][] order = { { "entity", "person" }, { "entity", "agent" }, { "person", "woman" },
				{ "person", "man" }, { "person", "student" }, { "agent", "student" }, { "man", "father" },
				{ "woman", "mother" } };
		Vector<CGObjectConnection> e = new Vector<CGObjectConnection>();
		for (String[] o : order)
			e.add(kindOf(v.get(o[0]), v.get(o[1])));
		return new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", v, e, true);
	}

	/**
	 * Several ids give a conjunctive type, for example type(h, "father", "mother").
	 */
	private static TypeProperty type(HierarchyProperty h, String... ids) {
		ArrayList<CGObject> types = new ArrayList<CGObject>();
		for (String id : ids)
			types.add(h.searchById(id));
		return new TypeProperty(types);
	}

	/**
	 * Keeps the iteration order, so the assertions also check the order in which vertices are
	 * visited.
	 */
	private static List<String> ids(Iterator i) {
		List<String> ids = new ArrayList<String>();
		while (i.hasNext())
			ids.add(((CGObject) i.next()).getId());
		return ids;
	}

	@Test
	void kindOfFollowsEveryParentAndConjunctions() {
		HierarchyProperty h = conceptTypes();
		// Student reaches agent through its second parent, and father reaches entity through man
		// and person; a type is also a kind of itself.
		assertTrue(h.isPrimitiveKindOf("student", "agent"));
		assertTrue(h.isPrimitiveKindOf("father", "entity"));
		assertTrue(h.isPrimitiveKindOf("man", "man"));
		assertFalse(h.isPrimitiveKindOf("agent", "student"));
		assertFalse(h.isPrimitiveKindOf("father", "woman"));

		// A conjunction is a kind of another when it covers each of the other's types. {father,
		// mother} covers {man, woman} and {man}, but {man} does not cover woman.
		assertTrue(h.isKindOf(type(h, "father", "mother"), type(h, "man", "woman")));
		assertTrue(h.isKindOf(type(h, "father", "mother"), type(h, "man")));
		assertFalse(h.isKindOf(type(h, "man"), type(h, "man", "woman")));
		// The same check takes plain id arrays: student sits under both person and agent, while
		// man sits under person only.
		assertTrue(h.isKindOf(new String[] { "student" }, new String[] { "person", "agent" }));
		assertFalse(h.isKindOf(new String[] { "man" }, new String[] { "person", "agent" }));

		// a cycle makes the hierarchy unavailable; kind-of tests still end
		h.getEdges().add(kindOf(h.searchById("father"), h.searchById("person")));
		// The added edge closes the loop person > man > father > person. Run records one message
		// and makes the hierarchy unavailable, yet isPrimitiveKindOf still returns.
		h.run();
		assertFalse(h.available());
		assertEquals(1, h.getMessageCount());
		assertFalse(h.isPrimitiveKindOf("person", "woman"));
	}

	@Test
	void rootsDepthFirstOrderTreeAndRedundantEdges() {
		HierarchyProperty h = conceptTypes();
		// A parentless vertex added as a root is listed after entity.
		h.addRoot(vertex("thing", "Thing", 2));
		assertEquals(Arrays.asList("entity", "thing"), ids(h.getRoots().iterator()));
		assertTrue(h.isRoot(h.searchById("thing")));
		// children by label, a vertex of several parents once
		assertEquals(Arrays.asList("entity", "agent", "student", "person", "man", "father", "woman", "mother", "thing"),
				ids(h.getDepthFirstIterator()));
		// Starting from person, student is not reached earlier, so it appears between man and
		// woman in label order.
		assertEquals(Arrays.asList("person", "man", "father", "student", "woman", "mother"),
				ids(h.getDepthFirstIterator("person")));
		// An unknown id gives an empty iterator rather than failing.
		assertFalse(h.getDepthFirstIterator("unknown").hasNext());

		// the tree shows student under both its parents, with the same node
		JTree tree = new JTree(h.getRoot());
		// Student has two parents, so it has two tree paths, and both end at the same node.
		assertEquals(2, h.getPaths(tree, "student").length);
		assertSame(h.getPaths(tree, "student")[0].getLastPathComponent(),
				h.getPaths(tree, "student")[1].getLastPathComponent());
		// The node from getRoot sits above the roots. Its first child is entity, whose first child
		// is Agent in label order.
		assertEquals("Agent", h.getRoot().getChildAt(0).getChildAt(0).toString());
		Vector labels = new Vector();
		// The prefix "m" matches "Man" and "Mother", so the match ignores case.
		h.getLabelsBeginingWith("m", labels);
		assertEquals("[Man, Mother]", labels.toString());

		assertTrue(h.getTransitiveEdges().isEmpty());
		// Entity already reaches father through person and man. After run, this shortcut is the
		// only transitive edge reported.
		CGObjectConnection shortcut = kindOf(h.searchById("entity"), h.searchById("father"));
		h.getEdges().add(shortcut);
		h.run();
		assertEquals(Arrays.asList(shortcut), h.getTransitiveEdges());

		// labels follow a translation and a rename
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		t.addTranslation("fr", "Homme", "");
		h.searchById("man").addProperty(t);
		// German has no translation here, so that call leaves "Homme" in place.
		h.translateLabels("fr");
		h.translateLabels("de");
		assertSame(h.searchById("man"), h.searchByLabel("Homme"));
		h.searchById("man").addProperty(new StringProperty("LABEL", "Male", "label"));
		// LabelChanged gets the old label so that the label lookup drops "Homme" and finds the
		// vertex under "Male".
		h.labelChanged("Homme", h.searchById("man"));
		assertNull(h.searchByLabel("Homme"));
		assertSame(h.searchById("man"), h.searchByLabel("Male"));
	}

	@Test
	void removingDetachingAndSubHierarchies() {
		HierarchyProperty h = conceptTypes();
		// Only person goes. Student keeps agent as its parent, while man and woman, with no other
		// parent, become roots after entity.
		h.removeVertexAlone(h.searchById("person"));
		// student keeps its other parent, man and woman become roots
		assertEquals(Arrays.asList("entity", "man", "woman"), ids(h.getRoots().iterator()));
		assertTrue(h.isPrimitiveKindOf("student", "entity"));
		// RemoveVertice takes man together with father below it: 8 vertices, less person, man and
		// father, leaves 5.
		h.removeVertice(h.searchById("man"));
		assertNull(h.searchById("father"));
		assertEquals(5, h.getVertexCount());

		// graphs: g1 holds g2, which holds g3
		CGObject g1 = vertex("g1", "G1", 7), g2 = vertex("g2", "G2", 7), g3 = vertex("g3", "G3", 7);
		Map<String, CGObject> v = new LinkedHashMap<String, CGObject>();
		v.put("g1", g1);
		v.put("g2", g2);
		v.put("g3", g3);
		Vector<CGObjectConnection> e = new Vector<CGObjectConnection>(
				Arrays.asList(new CGObjectConnection(g1, g2), new CGObjectConnection(g2, g3)));
		// These graph edges are plain connections with no nature property.
		HierarchyProperty graphs = new HierarchyProperty("GRAPH_HIERARCHY", v, e, false);
		// G2 and g3 move into a new hierarchy named TMP. G1 stays behind with no edges.
		HierarchyProperty branch = graphs.detachBranch(g2, "TMP");
		assertEquals(Arrays.asList("g1"), ids(graphs.getIterator()));
		assertTrue(graphs.getEdges().isEmpty());
		assertEquals(Arrays.asList("g2", "g3"), ids(branch.getDepthFirstIterator()));
		CGObject rule = vertex("r1", "R1", 8);
		// R1 takes g2's place and keeps its edge, so g3 ends up under r1.
		branch.changeVertex(rule, g2);
		assertTrue(branch.isPrimitiveKindOf(g3, rule));
		// Adding the branch hierarchy as a root brings r1 in after g1.
		graphs.addRoot(branch);
		assertEquals(Arrays.asList("g1", "r1"), ids(graphs.getRoots().iterator()));

		// an editor of g1 gives it g4 below; g1 stays under r1
		graphs.getEdges().add(new CGObjectConnection(rule, g1));
		CGObject g4 = vertex("g4", "G4", 7);
		// The vector holds g1's new vertices and edges. R1 has children G1 and G3 in label order,
		// so g4 comes under g1 before g3.
		graphs.updateBranch(g1, new Vector(Arrays.asList(g1, g4, new CGObjectConnection(g1, g4))));
		assertEquals(Arrays.asList("r1", "g1", "g4", "g3"), ids(graphs.getDepthFirstIterator()));

		// a sub-hierarchy keeps the order through the vertices left out
		HierarchyProperty sub = conceptTypes().createSubHierarchy(
				new Hashtable(Map.of("entity", "", "student", "", "father", "")), "SUB");
		// Without person and man in the sub-hierarchy, father and student hang directly under
		// entity, sorted Father before Student, under a single root.
		assertEquals(Arrays.asList("entity", "father", "student"), ids(sub.getDepthFirstIterator()));
		assertEquals(1, sub.getRoots().size());
	}

	@Test
	void bannedConjunctionsAndRedundantBans() {
		HierarchyProperty h = conceptTypes();
		BannedTypesProperty bans = h.getBannedTypes();
		// Bans the conjunction man and woman.
		bans.addBannedType(new ArrayList<CGObject>(Arrays.asList(h.searchById("man"), h.searchById("woman"))));
		// The empty conjunction is not counted, so the size stays 1.
		bans.addBannedType(new ArrayList<CGObject>());
		assertEquals(1, bans.bannedTypeSize());
		// Father is below man and mother below woman, so the conjunction falls under the ban even
		// with student added.
		assertTrue(bans.isBanned(type(h, "father", "mother", "student")));
		assertFalse(bans.isBanned(type(h, "father", "student")));
		assertTrue(bans.isBanned(new Vector<CGObject>(Arrays.asList(h.searchById("mother"), h.searchById("man")))));
		assertTrue(bans.getRedundantBannedTypes().isEmpty());

		// Father and mother are each below one member of the man-woman ban. This second ban is
		// therefore reported as redundant, keyed by its ids sorted and joined by spaces, with the
		// types of the ban that covers it.
		bans.addBannedType(new ArrayList<CGObject>(Arrays.asList(h.searchById("mother"), h.searchById("father"))));
		Map<String, TreeSet<CGObject>> redundant = bans.getRedundantBannedTypes();
		assertEquals("[father mother]", redundant.keySet().toString());
		assertEquals(Arrays.asList("man", "woman"), Arrays.asList(HierarchyProperty.ids(redundant.get("father mother"))));

		// the editor's ban vertices and ban edges become the bans
		CGObject ban = vertex("_b1", "", 19);
		CGObjectConnection edge = new CGObjectConnection(ban, h.searchById("agent"));
		edge.addProperty(new NatureProperty(20));
		Vector all = new Vector(h.getVertices().values());
		all.addAll(h.getEdges());
		all.add(ban);
		all.add(edge);
		h.update(all);
		assertNull(h.searchById("_b1"));
		assertEquals(8, h.getEdges().size());
		// The new ban on agent alone covers student through its parent agent. The earlier
		// man-woman ban is no longer in force.
		assertTrue(h.getBannedTypes().isBanned(type(h, "student")));
		assertFalse(h.getBannedTypes().isBanned(type(h, "father", "mother")));
	}

	@Test
	void markersFittingAConceptType() {
		HierarchyProperty h = conceptTypes();
		Vocabulary voc = new Vocabulary();
		voc.addProperty(h);
		MarkerProperty markers = new MarkerProperty("MARKERS", new LinkedHashMap(), new Hashtable());
		voc.addProperty(markers);
		// CreateMarker returns the existing marker when the label is already taken, as the
		// assertion below shows.
		CGObject bob = markers.createMarker("bob");
		bob.addProperty(type(h, "student"));
		markers.createMarker("Ann").addProperty(type(h, "woman"));
		CGObject any = markers.createMarker("Someone");
		assertSame(bob, markers.createMarker("bob"));
		// The third marker created gets the id _m3.
		assertEquals("_m3", any.getId());

		TreeSet<CGObject> fit = new TreeSet<CGObject>(new MarkerComparator());
		fit.addAll(markers.getCompatibleMarkersForType(type(h, "person")));
		// Ann is a woman, bob a student, and Someone has no type and fits any type. The expected
		// order shows MarkerComparator sorting labels regardless of case.
		assertEquals("[Ann, bob, Someone]", labels(fit));
		fit.clear();
		fit.addAll(markers.getCompatibleMarkersForType(type(h, "agent")));
		// Ann is a woman, not an agent, so she is left out.
		assertEquals("[bob, Someone]", labels(fit));

		// A rename to a label another marker already holds is refused.
		assertFalse(markers.renameMarker(bob.getId(), "Ann"));
		assertTrue(markers.renameMarker(bob.getId(), "Bob"));
		assertSame(bob, markers.searchByLabel("Bob"));
		assertNull(markers.searchByLabel("bob"));
	}

	private static String labels(TreeSet<CGObject> markers) {
		List<String> l = new ArrayList<String>();
		for (CGObject m : markers)
			l.add(m.getLabel());
		return l.toString();
	}

	@Test
	void adjacentsFollowEdgesAndComponentsGiveCoreferenceClasses() {
		HierarchyProperty h = conceptTypes();
		// a hierarchy is followed from parent to child only, in the order of its vertices
		assertEquals(Arrays.asList("student", "man", "woman"), ids(h.getAdjacents(h.searchById("person")).iterator()));
		assertTrue(h.getAdjacents(h.searchById("father")).isEmpty());

		// Maps concept ids to class names: c1, c2 and c3 share one class, and c4 is alone.
		Hashtable classes = new Hashtable(Map.of("c1", "k", "c2", "k", "c3", "k", "c4", "j"));
		CorefProperty coref = new CorefProperty("COREF", classes);
		CGObject c1 = coref.searchConceptById("c1");
		// C1 is linked to the two other concepts of its class.
		assertEquals(2, coref.getAdjacents(c1).size());
		coref.run();
		assertEquals(coref.getCorefId("c1"), coref.getCorefId("c3"));
		assertFalse(coref.getCorefId("c1").equals(coref.getCorefId("c4")));
		// once c2 leaves the graph, c1 and c3 are still linked, by their own edge
		coref.removeConcept("c2");
		coref.run();
		assertNull(coref.getCorefId("c2"));
		assertEquals(coref.getCorefId("c1"), coref.getCorefId("c3"));
	}

	@Test
	void signatureArityAndIdString() {
		HierarchyProperty h = conceptTypes();
		SignatureProperty s = new SignatureProperty(
				new Vector<CGObject>(Arrays.asList(h.searchById("person"), h.searchById("agent"), h.searchById("person"))));
		assertEquals(3, s.getArity());
		// Positions start at 1, so position 2 of person, agent, person is agent.
		assertEquals("agent", s.getTypeIdAt(2));
		assertEquals("person agent person", s.getSignatureIdString(" "));
		assertEquals("Person,Agent,Person", s.getSignatureString(","));
	}
}
