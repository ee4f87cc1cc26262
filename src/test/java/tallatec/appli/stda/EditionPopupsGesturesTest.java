/*
 * Drives the editions of a live TallaTec frame by sending made-up mouse and key events straight to
 * their graph component and by clicking items in the popups that right clicks open, then checks
 * the vocabulary, the graphs, the rule and the displayed cells. The frame is built once for the
 * whole class, and each test reopens popups.cogxml, so no test sees what another one changed. The
 * helpers build on each other: mouse makes one event, drag and rightClick chain such events, and
 * popupAt finds the popup, walks down its items by their text and clicks the last one. A dialog
 * that an item opens is handled by a callback set up with answer, which each test calls before the
 * popup that opens the dialog.
 */
package tallatec.appli.stda;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tallatec.appli.stda.TallatecStdaMainTest.buttons;
import static tallatec.appli.stda.TallatecStdaMainTest.find;
import static tallatec.appli.stda.TallatecStdaMainTest.onEdt;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jidesoft.swing.SearchableBar;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.ui.action.edit.OpenEditorAction;
import fr.prineno.rcr.tallatec2.ui.action.project.OpenProjectAction;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEdgeGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptEditorComponent;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.project.ProjectManager;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

/**
 * The popups and the mouse and key gestures of the editions of TallaTec 1.1b, started by its
 * start class, on popups.cogxml: a fact with a nested graph, a fact with links to draw, a
 * pattern, a prototypic graph, an individual graph and a rule.
 */
class EditionPopupsGesturesTest {

	/**
	 * Built and shown once, on the event thread, before any test runs; the search bar test looks
	 * for its bar inside it.
	 */
	static JFrame frame;

	/**
	 * The project environment, read again before each test and used by every test and helper that
	 * reaches the model.
	 */
	ITallatecProject p;

	@BeforeAll
	static void start(@TempDir Path home) throws Exception {
		// The tests find menu items and buttons by their English text, such as "Show parents" or
		// "OK", so the labels must come out in English.
		JComponent.setDefaultLocale(Locale.ENGLISH);
		// Points the home directory at a temporary folder, so whatever the program reads or writes
		// under home stays out of the real one.
		System.setProperty("user.home", home.toString());
		// invokeAndWait returns only once the frame is built and visible, so the first test
		// already has a frame.
		SwingUtilities.invokeAndWait(() -> {
			frame = TallatecStdaMain.createFrame();
			frame.setVisible(true);
		});
	}

	/** the project reopened, the one before closed without saving */
	@BeforeEach
	void open() throws Exception {
		// Read again for each test, so every test works with the environment that is current at
		// that moment.
		p = ProjectManager.instance().getCurrentEnvironment();
		File file = new File(getClass().getResource("/tallatec2/popups.cogxml").toURI());
		// Closing the old project and opening the file again happen in one event-thread task, so
		// nothing can run while no project is open.
		SwingUtilities.invokeAndWait(() -> {
			p.closeProject(true);
			new OpenProjectAction(p, file).actionPerformed(null);
		});
	}

	CGraphEdition edit(String graphId) throws Exception {
		return onEdt(() -> p.editGraph(p.getKnowledgeBase().getFactGraph(graphId), true));
	}

	static TallatecJGraph jgraph(JGraphEdition edition) {
		// The component of these editions is a TallatecJGraph, and every synthetic mouse event
		// goes to it.
		return (TallatecJGraph) edition.getComponent();
	}

	static Point center(JGraphEdition edition, String id) {
		Rectangle2D r = edition.getVertexPosition(id);
		// The centre is cut down to whole pixels: a box at x 10.5 that is 40 wide has its centre
		// at 30.5, which becomes 30.
		return new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	static void mouse(JComponent c, int id, int x, int y, int button, int clicks) {
		// A button-down mask is set only for presses and drags, because no button is held once it
		// is released; a right press carries BUTTON3_DOWN_MASK, a release carries 0.
		int mask = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED
				? (button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK) : 0;
		// The event is marked as a popup trigger only on a right press, so the popup opens on the
		// press and the release that follows does not trigger it again. The event is handled at
		// once, so callers must already be on the event thread.
		c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, clicks,
				id == MouseEvent.MOUSE_PRESSED && button == MouseEvent.BUTTON3, button));
	}

	/** a press on from, a drag in ten steps, and a release on to */
	static void drag(JComponent c, Point from, Point to) throws Exception {
		// The whole gesture runs as one event-thread task, so no other queued event can come
		// between the press and the release.
		SwingUtilities.invokeAndWait(() -> {
			mouse(c, MouseEvent.MOUSE_PRESSED, from.x, from.y, MouseEvent.BUTTON1, 1);
			// Integer steps: going from (0, 0) to (150, 150), step 3 lands on (45, 45) and step 10
			// lands exactly on the release point.
			for (int i = 1; i <= 10; i++)
				mouse(c, MouseEvent.MOUSE_DRAGGED, from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10,
						MouseEvent.BUTTON1, 0);
			mouse(c, MouseEvent.MOUSE_RELEASED, to.x, to.y, MouseEvent.BUTTON1, 1);
		});
	}

	/** the popup that a right click at (x, y) shows */
	static JPopupMenu rightClick(JGraphEdition edition, int x, int y) throws Exception {
		TallatecJGraph graph = jgraph(edition);
		return onEdt(() -> {
			mouse(graph, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, 1);
			mouse(graph, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3, 1);
			// Every showing window is searched, and the first popup in it that is showing is
			// taken; if none shows, null comes back and popupAt's assertion fails.
			for (Window w : Window.getWindows()) {
				JPopupMenu menu = w.isShowing() ? find(w, JPopupMenu.class) : null;
				if (menu != null && menu.isShowing())
					return menu;
			}
			return null;
		});
	}

	/**
	 * A depth-first search for the first item whose text is exactly the one asked for; it returns
	 * null when nothing matches.
	 */
	static JMenuItem item(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			// Every element is searched further even when its own text does not match, so items
			// inside submenus are found too.
			JMenuItem found = item(e, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** right click on the vertex, then a click on the item of its popup (which may show a dialog) */
	static void popup(JGraphEdition edition, String vertexId, String... path) throws Exception {
		Point pt = center(edition, vertexId);
		popupAt(edition, pt.x, pt.y, path);
	}

	static void popupAt(JGraphEdition edition, int x, int y, String... path) throws Exception {
		// Each text in the path is looked up under the element found for the text before it, so
		// ("Type", "Change by name...") finds the second item under the first.
		JPopupMenu menu = rightClick(edition, x, y);
		assertNotNull(menu);
		MenuElement element = menu;
		for (String text : path) {
			element = item(element, text);
			assertNotNull(element, "no item " + text);
		}
		JMenuItem chosen = (JMenuItem) element;
		SwingUtilities.invokeAndWait(() -> {
			// The popup is hidden first, as a real click would close it. A modal dialog opened by
			// the item keeps this call waiting until the callback set up with answer closes the
			// dialog.
			menu.setVisible(false);
			chosen.doClick();
		});
	}

	/**
	 * Fills, on the event thread, the next dialog that shows a component of that type, then
	 * presses one of its buttons.
	 */
	static <T extends java.awt.Component> void answer(Class<T> type, java.util.function.Consumer<T> fill, String button) {
		// The work is only posted with invokeLater, so it runs once the dialog's own event loop is
		// running. The fields are filled first; then only the first button with that text is
		// clicked, and the return stops the loop there. If no button has that text, nothing is
		// clicked.
		TallatecStdaMainTest.answer(type, found -> SwingUtilities.invokeLater(() -> {
			fill.accept(found);
			for (JButton b : buttons(SwingUtilities.getWindowAncestor(found)))
				if (b.getText().equals(button)) {
					b.doClick();
					return;
				}
		}));
	}

	static void save(JGraphEdition edition) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			try {
				// The edition's save can throw a checked exception, which a Runnable cannot;
				// wrapped as a RuntimeException, invokeAndWait reports it as an
				// InvocationTargetException and the test fails.
				edition.save();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	static TreeSet<String> selection(JGraphEdition edition) {
		// Only vertex ids are kept, in a sorted set, so comparisons ignore both the order and any
		// selected edges.
		TreeSet<String> ids = new TreeSet<String>();
		for (DisplayedObject o : edition.getSelected())
			if (o instanceof DisplayedVertex)
				ids.add(((DisplayedVertex) o).getId());
		return ids;
	}

	@Test
	void aTypeVertexShowsItsParentsItsChildrenAndItselfInTheTree() throws Exception {
		// The same number, 1, also picks the type view whose tree is checked at the end of this
		// test.
		JGraphEdition edition = onEdt(() -> p.editHierarchy(1));
		popup(edition, "_ct2", "Show parents");
		// In popups.cogxml, the only parent of _ct2 is _ct1, and the children of _ct0 are _ct1 and
		// _ct3.
		assertEquals(new TreeSet<String>(List.of("_ct1")), selection(edition));
		popup(edition, "_ct0", "Show children");
		assertEquals(new TreeSet<String>(List.of("_ct1", "_ct3")), selection(edition));
		popup(edition, "_ct3", "Show element in tree");
		JTree tree = find((Container) p.getViewHandler().getTypeView(1), JTree.class);
		assertEquals("_ct3", tree.getSelectionPath().getLastPathComponent().toString());
	}

	@Test
	void aTypeTranslatedFromItsVertexShowsItsNewLabel() throws Exception {
		JGraphEdition edition = onEdt(() -> p.editHierarchy(2));
		// The callback is set up before the popup, so it is already waiting when the Translate
		// dialog opens.
		answer(JTextField.class, field -> field.setText("residesIn"), "OK");
		popup(edition, "_rt1", "Translate...");
		assertEquals("residesIn", p.getVocabulary().getRelationTypeLabel("_rt1", "en"));
		// The label of the type is the user object of its cell, so the vertex shows the new label
		// without any further call.
		assertEquals("residesIn", jgraph(edition).getGraphCell("_rt1").getUserObject());
	}

	@Test
	void aSignatureIsEditedOrProposedFromTheFacts() throws Exception {
		JGraphEdition edition = onEdt(() -> p.editHierarchy(2));
		answer(JTextField.class, label -> {
			// The text field at index 1, in component order, is set to 3, and Apply is pressed
			// here, before the handler presses OK.
			JTextField arity = textField(SwingUtilities.getWindowAncestor(label), 1);
			arity.setText("3");
			for (JButton b : buttons(SwingUtilities.getWindowAncestor(label)))
				if (b.getText().equals("Apply"))
					b.doClick();
		}, "OK");
		popup(edition, "_rt0", "Edit signature...");
		assertEquals(3, p.getVocabulary().getArity("_rt0"));

		// livesIn links a man (John) to a city in the facts
		answer(JButton.class, button -> {
		}, "Yes");
		popup(edition, "_rt1", "Propose signature...");
		List<String[]> signature = p.getVocabulary().getConjunctiveSignature("_rt1");
		// Each entry of the signature lists the types for one argument: _ct2 for the first and
		// _ct3 for the second.
		assertArrayEquals(new String[] { "_ct2" }, signature.get(0));
		assertArrayEquals(new String[] { "_ct3" }, signature.get(1));
	}

	/** the index-th text field of the container, in the order of its components */
	static JTextField textField(Container c, int index) {
		List<JTextField> fields = new ArrayList<JTextField>();
		collect(c, fields);
		// Throws IndexOutOfBoundsException when the container holds fewer fields than the index
		// asks for.
		return fields.get(index);
	}

	static void collect(Container c, List<JTextField> fields) {
		// A depth-first walk in component order; a JTextField is itself a Container, so its own
		// children are searched too.
		for (java.awt.Component child : c.getComponents()) {
			if (child instanceof JTextField)
				fields.add((JTextField) child);
			if (child instanceof Container)
				collect((Container) child, fields);
		}
	}

	@Test
	void theTypeOfAConceptOrARelationIsChangedByNameAndAConceptGetsAnIndividualAndIsPinned() throws Exception {
		CGraphEdition edition = edit("_g1");
		Concept c2 = ((ConceptVertex) edition.getVertex("c2")).getConcept();
		// A part of a name, "Pers", is typed, and the type picked is _ct1.
		answer(JTextField.class, field -> field.setText("Pers"), "OK");
		popup(edition, "c2", "Type", "Change by name...");
		assertArrayEquals(new String[] { "_ct1" }, c2.getType());
		// The cell shows the type label and the individual, separated by ": ".
		assertEquals("Person: Paris", jgraph(edition).getGraphCell("c2").getUserObject());

		// the type menu of a relation has no label
		answer(JTextField.class, field -> field.setText("link"), "OK");
		// The empty text matches the type menu of the relation, which has no label.
		popup(edition, "r1", "", "Change by name...");
		assertArrayEquals(new String[] { "_rt0" },
				((RelationVertex) edition.getVertex("r1")).getRelation().getType());

		// the individuals whose type is a kind of Person: John
		answer(JList.class, list -> {
			assertEquals(2, list.getModel().getSize());
			list.setSelectedValue("_m1", false);
		}, "OK");
		popup(edition, "c2", "Select individual...");
		assertEquals("_m1", c2.getIndividual());

		// a new individual named in its in-place editor
		TallatecJGraph graph = jgraph(edition);
		// Editing starts in one task, and the editor is looked up in a later task, once the
		// component it shows is in place.
		SwingUtilities.invokeAndWait(() -> graph.startEditingAtCell(graph.getGraphCell("c2")));
		SwingUtilities.invokeAndWait(() -> {
			ConceptEditorComponent editor = find(graph, ConceptEditorComponent.class);
			List<JTextField> fields = new ArrayList<JTextField>();
			collect(editor, fields);
			// The last text field of the editor takes the new individual's name.
			fields.get(fields.size() - 1).setText("Rex");
			for (JButton b : buttons(editor))
				if (b.getText().equals("OK"))
					b.doClick();
		});
		assertEquals("Person: Rex", graph.getGraphCell("c2").getUserObject());
		assertEquals("Rex", p.getVocabulary().getIndividualLabel(c2.getIndividual(), "en"));

		// Each "Pin" flips the pinned state, so two in a row bring it back to unpinned.
		popup(edition, "c2", "Pin");
		assertTrue(edition.getVertex("c2").pinned());
		popup(edition, "c2", "Pin");
		assertFalse(edition.getVertex("c2").pinned());
	}

	@Test
	void aBigGraphOpensReducedThenShowsNeighboursAndTheWholeGraph() throws Exception {
		CGraph graph = p.getKnowledgeBase().getFactGraph("_g1");
		// With the limit set to 2, _g1 is too big to open whole and opens reduced; the finally
		// block restores 100 even when opening fails, so the tests that follow get whole graphs.
		Preferences.put("preferredWholeGraphEditionLimit", "2");
		CGraphEdition reduced;
		try {
			reduced = onEdt(() -> {
				new OpenEditorAction(p, graph).actionPerformed(null);
				return (CGraphEdition) p.getCurrentEdition();
			});
		} finally {
			Preferences.put("preferredWholeGraphEditionLimit", "100");
		}
		// the first concept and its neighbour
		assertTrue(reduced.isReduced());
		assertTrue(ids(reduced.getAllVertices()).containsAll(List.of("c1", "r1")));
		assertFalse(ids(reduced.getAllVertices()).contains("c2"));

		// the neighbours of a concept two steps away
		Rectangle2D c1 = reduced.getVertexPosition("c1");
		// The right click goes 8 and 6 pixels in from the top-left corner of c1's box, not at its
		// centre.
		popupAt(reduced, (int) c1.getX() + 8, (int) c1.getY() + 6, "Show neighbors");
		assertTrue(reduced.getVertex("c1").alwaysDisplayed());
		assertTrue(ids(reduced.getAllVertices()).contains("c2"));

		popup(reduced, "r1", "Edit whole graph");
		CGraphEdition whole = (CGraphEdition) p.getCurrentEdition();
		// "Edit whole graph" opens an edition of its own rather than enlarging the reduced one.
		assertNotSame(reduced, whole);
		assertFalse(whole.isReduced());
		assertTrue(ids(whole.getAllVertices()).contains("c2"));
	}

	@Test
	void aPatternIsInsertedAsACopyInANestedGraphEditedAlone() throws Exception {
		CGraphEdition root = edit("_g1");
		// The first nested graph of concept c1 in fact _g1.
		CGraph nested = p.getKnowledgeBase().getFactGraph("_g1").getConcept("c1").iteratorNestedGraphs().next();
		CGraph pattern = p.getKnowledgeBase().getPatternGraph("_pattern1");
		Rectangle2D box = root.getVertexPosition("_g2");
		// The click goes 5 pixels inside the bottom-right corner of _g2's box.
		popupAt(root, (int) box.getMaxX() - 5, (int) box.getMaxY() - 5, "Edit nested graph");
		CGraphEdition alone = (CGraphEdition) p.getCurrentEdition();
		assertEquals(nested, alone.getGraph());

		// The pattern is inserted at the point clicked, and the copy of p1 ends up at (300, 300),
		// as checked below.
		popupAt(alone, 300, 300, "Insert pattern", "a person lives in a city");
		popupAt(alone, 300, 300, "Edit root graph");
		assertEquals(p.getKnowledgeBase().getFactGraph("_g1"), ((CGraphEdition) p.getCurrentEdition()).getGraph());
		// written into the nested graph when its edition closed
		assertNotNull(nested.getConcept("p1"));
		assertNotSame(pattern.getConcept("p1"), nested.getConcept("p1"));
		assertEquals(new Point(300, 300), nested.getConcept("p1").getPosition());
		// The pattern itself keeps its own position, (20, 20): the insertion moved only the copy.
		assertEquals(new Point(20, 20), pattern.getConcept("p1").getPosition());
		assertTrue(nested.getEdges().contains(new CREdge("p2", "pr", 2)));
	}

	@Test
	void aPrototypicGraphIsInsertedAroundItsConceptAndTheIndividualGraphOpens() throws Exception {
		CGraphEdition edition = edit("_g1");
		Rectangle2D c1 = edition.getVertexPosition("c1");
		int before = edition.getAllVertices().size();
		popupAt(edition, (int) c1.getX() + 8, (int) c1.getY() + 6, "Insert prototypic graph", "a person lives somewhere");
		// a copy of the relation and of the city, the concept standing for the person
		assertEquals(before + 2, edition.getAllVertices().size());
		DisplayedCREdge link = null;
		for (DisplayedEdge e : edition.getAllEdges())
			if (e instanceof DisplayedCREdge && e.getSource().getId().equals("c1") && !e.getTarget().getId().equals("r1"))
				link = (DisplayedCREdge) e;
		assertNotNull(link);
		// Number 1 makes c1 the first argument of the inserted relation.
		assertEquals(1, link.getNumorder());
		assertEquals("livesIn", link.getTarget().displayText(p));

		popupAt(edition, (int) c1.getX() + 8, (int) c1.getY() + 6, "Edit individual graph");
		assertEquals("_i1", p.getCurrentEditedObject().getId());
	}

	@Test
	void aDoubleClickOnAnEdgeGivesItTheNextNumberTheSignatureAllows() throws Exception {
		CGraphEdition edition = edit("_g1");
		TallatecJGraph graph = jgraph(edition);
		// in the nested graph, c4 (a person) is first of link (top, top), and may be second
		Point a = center(edition, "c4"), b = center(edition, "r2");
		// The midpoint between the two centres lies on the arc, and integer division rounds it
		// down.
		Point mid = new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
		DisplayedCREdge edge = (DisplayedCREdge) ((TallatecEdgeGraphCell) graph.getLastEdgeForLocation(mid.x, mid.y))
				.getEdge();
		assertEquals(1, edge.getNumorder());
		Runnable doubleClick = () -> {
			// The second press carries a click count of 2, which turns the pair into a double
			// click.
			for (int clicks = 1; clicks <= 2; clicks++) {
				mouse(graph, MouseEvent.MOUSE_PRESSED, mid.x, mid.y, MouseEvent.BUTTON1, clicks);
				mouse(graph, MouseEvent.MOUSE_RELEASED, mid.x, mid.y, MouseEvent.BUTTON1, clicks);
			}
		};
		SwingUtilities.invokeAndWait(doubleClick);
		// One double click takes the number from 1 to 2, and the next one takes it back to 1.
		assertEquals(2, edge.getNumorder());
		SwingUtilities.invokeAndWait(doubleClick);
		assertEquals(1, edge.getNumorder());
	}

	@Test
	void aDragLinksTwoVerticesAndADropOnNothingCreatesANeighbour() throws Exception {
		CGraphEdition edition = edit("_g3");
		CGraph graph = edition.getGraph();
		// a city goes second in livesIn
		drag(jgraph(edition), center(edition, "c6"), center(edition, "r3"));
		// the first free place of r4 is a person's
		Point r4 = center(edition, "r4");
		// The release lands 150 pixels right of and below r4, on empty space, where the edition
		// creates a new concept for r4.
		drag(jgraph(edition), r4, new Point(r4.x + 150, r4.y + 150));
		// The edition's changes are written into the graph only when it is saved, so the checks
		// below need this call.
		save(edition);
		assertTrue(graph.getEdges().contains(new CREdge("c6", "r3", 2)));
		Concept added = null;
		for (Concept c : graph.getConcepts())
			if (graph.getEdges().contains(new CREdge(c.getId(), "r4", 1)))
				added = c;
		assertNotNull(added);
		assertArrayEquals(new String[] { "_ct1" }, added.getType());
		assertTrue(added.isGeneric());
	}

	@Test
	void theSplitBarOfARuleIsDraggedAcrossAndSplitsTheOtherWay() throws Exception {
		Rule rule = p.getKnowledgeBase().getRule("_r1");
		CGraphEdition edition = onEdt(() -> p.editRule(rule));
		TallatecJGraph graph = jgraph(edition);
		assertEquals(JSplitPane.HORIZONTAL_SPLIT, graph.getSplitOrientation());
		int coord = graph.getSplitCoord();
		// dragged down by more than it moved across: the bar lies across at y = 100
		drag(graph, new Point(coord, 60), new Point(coord + 5, 100));
		assertEquals(JSplitPane.VERTICAL_SPLIT, graph.getSplitOrientation());
		// The bar lies at the y of the release point.
		assertEquals(100, graph.getSplitCoord());
		save(edition);
		// above the bar the hypothesis, below it the conclusion
		assertFalse(rule.getConcept("h1").isConclusion());
		assertFalse(rule.getConcept("k1").isConclusion());
		assertTrue(rule.getConcept("h2").isConclusion());
		assertTrue(rule.getConcept("k2").isConclusion());
	}

	@Test
	void ctrlFOpensTheSearchBarThatSelectsTheVertexFound() throws Exception {
		CGraphEdition edition = edit("_g3");
		TallatecJGraph graph = jgraph(edition);
		// Ctrl+F is sent straight to the graph, as if it had the keyboard focus.
		SwingUtilities.invokeAndWait(() -> graph.dispatchEvent(new KeyEvent(graph, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED)));
		SearchableBar bar = onEdt(() -> find(frame, SearchableBar.class));
		assertNotNull(bar);
		SwingUtilities.invokeAndWait(() -> find(bar, JTextField.class).setText("City"));
		// The search runs later, so this waits for a selection to appear: at most 50 times 50 ms,
		// which is 2.5 seconds.
		for (int i = 0; i < 50 && selection(edition).isEmpty(); i++)
			Thread.sleep(50);
		assertEquals(new TreeSet<String>(List.of("c6")), selection(edition));
	}

	static TreeSet<String> ids(List<DisplayedVertex> vertices) {
		// The ids go into a sorted set, so containment checks ignore the order of the vertices.
		TreeSet<String> ids = new TreeSet<String>();
		for (DisplayedVertex v : vertices)
			ids.add(v.getId());
		return ids;
	}
}
