/*
 * Drives the editor popups inside the running application shared with `TallatecMainTest`. Each
 * test opens a copy of the sample base and builds a popup as the graph's mouse handler would at an
 * object's cell. It then finds an item by its menu path and runs that item's action on the Swing
 * event thread. Dialogs an action opens are answered beforehand through `answer`, which names a
 * button and an optional fill step. An error inside a fill is stored in `failed` and rethrown by
 * `fire` on the test thread. Tests reopen the sample each time so that the shared static state
 * left by earlier tests does not matter.
 */
package fr.prineno.rcr.tallatec.appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TranslationProperty;

/** The popup of the graph editors, built as the editor's mouse handler builds it, and its jobs. */
class EditorPopupsTest {

	/**
	 * The application's editor manager, copied once from `TallatecMainTest` and shared by all
	 * tests.
	 */
	static EditorManager em;

	@TempDir
	Path dir;

	/**
	 * Starts the application only if `TallatecMainTest` or an earlier class has not already done
	 * so.
	 */
	@BeforeAll
	static void start() throws Exception {
		// the home of the program lasts as long as the program, after this class too
		if (TallatecMainTest.em == null)
			TallatecMainTest.start(Files.createTempDirectory("home"));
		em = TallatecMainTest.em;
	}

	/** the sample opened, and the fact of that label in an editor */
	TallaTecEditor editFact(String label) throws Exception {
		// A fresh copy in this test's folder, so edits made by earlier tests are gone.
		TallatecMainTest.openSampleCopy(dir);
		TreePath graph = TallatecMainTest.pathOf(em.graphJTree, label);
		// Runs "Edit graph" from the node's tree popup, then looks the editor up by the graph
		// object stored in that node.
		TallatecMainTest.popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, graph, false), "Edit graph");
		return em.getGraphEditor((CGObject) ((DefaultMutableTreeNode) graph.getLastPathComponent()).getUserObject());
	}

	/**
	 * Matches on the text of `toString`, for example "Man : John". The first match is returned,
	 * and a failure lists all vertices.
	 */
	static CGObject vertex(TallaTecEditor ed, String text) {
		for (CGObject v : ed.getAllVertices())
			if (v.toString().equals(text))
				return v;
		throw new AssertionError(text + " not in " + ed.getAllVertices());
	}

	/** the popup at the center of the object's cell, as TallatecMouseHandler builds it on a right click */
	static JPopupMenu popupAt(TallaTecEditor ed, CGObject cog) throws Exception {
		TallatecJGraph jg = (TallatecJGraph) ed.getComponent();
		return TallatecMainTest.onEdt(() -> {
			// Works on a copy of the cell bounds.
			Rectangle2D r = jg.toScreen((Rectangle2D) jg.getCellBounds(jg.getGraphCell(cog)).clone());
			// The centre of the cell in screen coordinates is the point that all three lookups
			// below use.
			Point pt = new Point((int) r.getCenterX(), (int) r.getCenterY());
			return jg.createPopupMenu(pt, jg.getLastEdgeForLocation(pt.x, pt.y), jg.getLastNestedGraphCellForLocation(pt.x, pt.y),
					jg.getLastCellForLocation(pt.x, pt.y));
		});
	}

	/**
	 * Walks the path one level at a time. At the last step the matching item is returned; at
	 * earlier steps it must be a `JMenu`, whose components are searched next, for example "Concept
	 * type" then "Change by name...".
	 */
	static JMenuItem item(JPopupMenu menu, String... path) {
		Component[] items = menu.getComponents();
		for (int p = 0; p < path.length; p++)
			for (Component c : items)
				if (c instanceof JMenuItem && path[p].equals(((JMenuItem) c).getText())) {
					if (p == path.length - 1)
						return (JMenuItem) c;
					items = ((JMenu) c).getMenuComponents();
					break;
				}
		throw new AssertionError("no popup item " + String.join(" > ", path));
	}

	/** the item's action run on the event thread, as a click runs it */
	static void fire(JPopupMenu menu, String... path) throws Exception {
		// Cleared so that an error from an earlier call is not reported again.
		failed = null;
		JMenuItem item = item(menu, path);
		// `invokeAndWait` returns only after the action ends, including any modal dialog it opens
		// and `answer` closes. The action gets a null event.
		SwingUtilities.invokeAndWait(() -> item.getAction().actionPerformed(null));
		// Rethrown here because the fill ran on another thread than the test.
		if (failed != null)
			throw new AssertionError(failed);
	}

	/**
	 * Set by the fill wrapper in `answer` and read by `fire` after the action returns.
	 */
	static Throwable failed;

	/** answers the next dialog by its button, after fill; a failing fill closes the dialog */
	static void answer(String button, Consumer<Container> fill) {
		// A null fill stays null, so the dialog is answered by its button alone.
		TallatecMainTest.answer(button, fill == null ? null : w -> {
			try {
				fill.accept(w);
			} catch (Throwable t) {
				failed = t;
				((Window) w).dispose();
			}
		});
	}

	/** in a type dialog, the type chosen in the tree of the tab shown */
	static void chooseInTree(String type, String rows) {
		answer("OK", w -> {
			JTabbedPane tabs = TallatecMainTest.find(w, JTabbedPane.class, null);
			// The tab shown must hold a scroll pane whose view is the tree.
			JTree tree = (JTree) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
			String shown = TallatecMainTest.rows(tree).toString();
			// The rows are compared as a list string, such as "[Person, Man, Woman]", and a null
			// skips the check.
			if (rows != null)
				assertEquals(rows, shown);
			tree.setSelectionPath(TallatecMainTest.pathOf(tree, type));
		});
	}

	// ---------------------------------------------------------------- fact editor

	@Test
	void edgeOrderIsChosenFromThePopupAndCycledByDoubleClick() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		CGObjectConnection cnx = null;
		// The edge is picked by John being at either end.
		for (Object o : ed.getAllEdges())
			if (((CGObjectConnection) o).getSource().toString().equals("Man : John")
					|| ((CGObjectConnection) o).getTarget().toString().equals("Man : John"))
				cnx = (CGObjectConnection) o;
		assertEquals("1", cnx.getPropertyValue("NUMORDER"));
		fire(popupAt(ed, cnx), "Change edge order", "2");
		assertEquals("2", cnx.getPropertyValue("NUMORDER"));
		// a double click on the edge takes the next order its concept fits (Man fits both Person arguments)
		TallatecJGraph jg = (TallatecJGraph) ed.getComponent();
		Rectangle2D r = jg.toScreen((Rectangle2D) jg.getCellBounds(jg.getGraphCell(cnx)).clone());
		// Built as a press of the left button with a click count of 2, at the centre of the edge.
		MouseEvent click = new MouseEvent(jg, MouseEvent.MOUSE_PRESSED, 0, MouseEvent.BUTTON1_DOWN_MASK, (int) r.getCenterX(),
				(int) r.getCenterY(), 2, false, MouseEvent.BUTTON1);
		// Calls the marquee handler directly, which runs the double-click handling; its boolean
		// result is not used. The order goes from 2 back to 1.
		jg.getMarqueeHandler().isForceMarqueeEvent(click);
		assertEquals("1", cnx.getPropertyValue("NUMORDER"));
	}

	@Test
	void escapeInAnEditorCancelsTheGesture() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		TallatecJGraph jg = (TallatecJGraph) ed.getComponent();
		// Escape in the focused editor: jgraph's key handler cancels the gesture with a release of no mouse event
		SwingUtilities.invokeAndWait(() -> jg.getMarqueeHandler().mouseReleased(null));
		// The sample fact keeps its three vertices, so the cancelled gesture added or removed
		// none.
		assertEquals(3, ed.getAllVertices().size());
	}

	@Test
	void typeSubmenuChangesTheConceptType() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		CGObject mary = vertex(ed, "Woman : Mary");
		// change by name: the dialog is filled and accepted
		answer("OK", w -> TallatecMainTest.find(w, JTextField.class, null).setText("Pers"));
		fire(popupAt(ed, mary), "Concept type", "Change by name...");
		assertEquals("Person", mary.getType().getTypes().get(0).getLabel());
		// specialize offers the subtypes only
		chooseInTree("Woman", "[Person, Man, Woman]");
		fire(popupAt(ed, mary), "Concept type", "Specialize...");
		assertEquals("Woman", mary.getType().getTypes().get(0).getLabel());
		// a conjunctive type: one added, one changed for a subtype of it, one removed
		answer("OK", w -> TallatecMainTest.find(w, JTextField.class, null).setText("Pers"));
		fire(popupAt(ed, mary), "Concept type", "Change by name...");
		chooseInTree("City", null);
		fire(popupAt(ed, mary), "Concept type", "Add type");
		assertEquals("[Person, City]", mary.getType().getTypes().toString());
		chooseInTree("Man", "[Person, Man, Woman]");
		// The last path step names the type to replace, and the dialog answered above supplies Man
		// in its place.
		fire(popupAt(ed, mary), "Concept type", "Change type", "Person");
		fire(popupAt(ed, mary), "Concept type", "Remove type", "City");
		assertEquals("[Man]", mary.getType().getTypes().toString());
	}

	@Test
	void markerSubmenuSetsTheReferent() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		CGObject john = vertex(ed, "Man : John");
		// John is widened from Man to Person before the marker is chosen.
		answer("OK", w -> TallatecMainTest.find(w, JTextField.class, null).setText("Pers"));
		fire(popupAt(ed, john), "Concept type", "Change by name...");
		// a person may be any of the individuals of its subtypes
		fire(popupAt(ed, john), "Change marker", "Mary");
		assertEquals("Mary", ((ReferentProperty) john.getProperty("referent")).getMarkerLabel());
		assertEquals("Person:Mary", john.toString());
	}

	// ---------------------------------------------------------------- hierarchy editors

	TallaTecEditor editHierarchy(int i) throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		// Opened on the event thread. Index 0 is the hierarchy holding Man, Person and City, and
		// index 1 the one holding `parentOf` and `livesIn`.
		return TallatecMainTest.onEdt(() -> em.editHierarchy(i, true, null));
	}

	@Test
	void typeIsShownInTreeWithItsParentsAndChildren() throws Exception {
		TallaTecEditor ed = editHierarchy(0);
		CGObject man = vertex(ed, "Man"), person = vertex(ed, "Person");
		fire(popupAt(ed, man), "Show element in tree");
		// The row selected in the tree of hierarchy 0 is Man's.
		assertEquals("Man", TallatecMainTest.text(em.h_tree[0], em.h_tree[0].getSelectionRows()[0]));
		fire(popupAt(ed, man), "Show parents");
		assertEquals("[Person]", ed.getSelectedObjects().toString());
		fire(popupAt(ed, person), "Show children");
		// Person's two children, Man and Woman, are selected.
		assertEquals(2, ed.getSelectionCount());
		assertTrue(ed.getSelectedObjects().contains(man));
	}

	@Test
	void translateEditsTheLabelOfTheUserLanguage() throws Exception {
		TallaTecEditor ed = editHierarchy(0);
		CGObject city = vertex(ed, "City");
		answer("OK", w -> {
			JTable table = TallatecMainTest.find(w, JTable.class, null);
			// Column 1 of row 0 is edited, and its value is then read back under
			// `em.getLanguage()`.
			table.editCellAt(0, 1);
			TallatecMainTest.find((Container) table.getEditorComponent(), JTextField.class, null).setText("Ville");
		});
		fire(popupAt(ed, city), "Translate...");
		TranslationProperty tr = (TranslationProperty) city.getProperty("TRANSLATION");
		assertEquals("Ville", tr.getLabel(em.getLanguage()));
	}

	@Test
	void signatureChangeIsWrittenAndAnArityChangeIsReportedByTheControl() throws Exception {
		TallaTecEditor ed = editHierarchy(1);
		CGObject parentOf = vertex(ed, "parentOf");
		// `parentOf` is selected first, as a right click on it would select it.
		ed.select(parentOf);
		// One click on "Add argument" raises the arity from 2 to 3, as checked below.
		answer("OK", w -> ((AbstractButton) TallatecMainTest.find(w, AbstractButton.class, "Add argument")).doClick());
		fire(popupAt(ed, parentOf), "Edit signature...");
		assertEquals(3, ((SignatureProperty) parentOf.getProperty("signature")).getArity());
		// Cleared so that only the messages of this control are read.
		em.errorListPanel.clearMessages();
		em.control();
		String messages = "";
		// The messages are joined, so a failure shows all of them.
		for (Object m : em.errorListPanel.messages)
			messages += ((MessageTablePanel.ErrorMessage) m).getMessage() + "\n";
		assertTrue(messages.contains("same arity"), messages);
	}

	@Test
	void proposedSignatureIsTheMostSpecificTypesOfTheFacts() throws Exception {
		TallaTecEditor ed = editHierarchy(1);
		CGObject livesIn = vertex(ed, "livesIn");
		// "Yes" accepts the signature the program proposes.
		answer("Yes", null);
		fire(popupAt(ed, livesIn), "Propose signature...");
		// the facts link a Woman and a City
		assertEquals("Woman,City", ((SignatureProperty) livesIn.getProperty("signature")).getSignatureString(","));
	}

	// ---------------------------------------------------------------- nesting, insertions, prototypes, patterns

	/** the sample with a prototypic graph (a person lives in a city) and a pattern of the nesting type */
	TallaTecEditor editFactWithProtoAndPattern() throws Exception {
		// Appends a prototypic graph pointing at its concept `p1` in set `protos`, and a pattern
		// of nesting type `_nt0` with one concept in set `patterns`, both before the closing tag.
		String xml = new String(Files.readAllBytes(TallatecMainTest.SAMPLE.toPath()), "UTF-8").replace("</cogxml>",
				"<graph id=\"_p1\" label=\"lives somewhere\" nature=\"prototypic\" set=\"protos\" pointer=\"p1\" pointerType=\"_ct1\">"
						+ "<concept id=\"p1\" idType=\"_ct1\" x=\"40\" y=\"40\"/><concept id=\"p2\" idType=\"_ct4\" x=\"340\" y=\"40\"/>"
						+ "<relation id=\"pr\" idType=\"_rt2\" x=\"200\" y=\"40\"/><edge cid=\"p1\" rid=\"pr\" label=\"1\"/><edge cid=\"p2\" rid=\"pr\" label=\"2\"/></graph>"
						+ "<graph id=\"_pt1\" label=\"a city\" nature=\"pattern\" set=\"patterns\" pattern=\"_nt0\">"
						+ "<concept id=\"q1\" idType=\"_ct4\" x=\"10\" y=\"10\"/></graph></cogxml>");
		Path file = dir.resolve("protos.cogxml");
		Files.write(file, xml.getBytes("UTF-8"));
		// An unsaved base prompts before another is opened, and "No" is queued to discard it.
		if (em.isDirty())
			TallatecMainTest.answer("No", null);
		TallatecMainTest.open(file.toFile());
		TreePath graph = TallatecMainTest.pathOf(em.graphJTree, "John is the father of Mary");
		TallatecMainTest.popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, graph, false), "Edit graph");
		return em.getCurrentEditor();
	}

	/**
	 * Vertices whose nature code equals the one given; the tests use 1 for concepts and 5 for
	 * nested graphs.
	 */
	static Vector<CGObject> ofNature(TallaTecEditor ed, int nature) {
		Vector<CGObject> v = new Vector<CGObject>();
		for (CGObject cog : ed.getAllVertices())
			if (cog.getNature() == nature)
				v.addElement(cog);
		return v;
	}

	@Test
	void nestedGraphIsMadeFilledWithAPatternEditedAndLeftForTheRootGraph() throws Exception {
		TallaTecEditor ed = editFactWithProtoAndPattern();
		CGObject john = vertex(ed, "Man : John");
		fire(popupAt(ed, john), "Nest a graph");
		assertEquals(Boolean.TRUE, john.getPropertyValue("container"));
		// `firstElement` throws if no nested graph was made.
		CGObject nested = ofNature(ed, 5).firstElement();
		TallatecJGraph jg = (TallatecJGraph) ed.getComponent();
		// The nested graph's cell is a child of John's cell in the model.
		assertEquals(jg.getGraphCell(john), jg.getModel().getParent(jg.getGraphCell(nested)));

		fire(popupAt(ed, nested), "Insert pattern", "a city");
		// The last concept is taken as the one just inserted from the pattern.
		CGObject city = ofNature(ed, 1).lastElement();
		assertEquals("City", city.getType().getTypes().get(0).getLabel());
		assertEquals(jg.getGraphCell(nested), jg.getModel().getParent(jg.getGraphCell(city)));

		fire(popupAt(ed, nested), "Edit nested graph");
		TallaTecEditor inner = em.getCurrentEditor();
		// The nested graph opens in a separate, partial editor.
		assertTrue(inner != ed && inner.isPartial());
		assertEquals(1, inner.getAllVertices().size());
		// on the empty space of the nested graph's editor, the patterns of its nesting type
		JPopupMenu empty = ((TallatecJGraph) inner.getComponent()).createPopupMenu(new Point(300, 300), null, null, null);
		fire(empty, "Insert pattern", "a city");
		assertEquals(2, inner.getAllVertices().size());
		fire(empty, "Edit root graph");
		assertFalse(em.getCurrentEditor().isPartial());
		// the root graph shows the pattern's concept inside the nested graph, inside John
		TallatecJGraph root = (TallatecJGraph) em.getCurrentEditor().getComponent();
		CGObject shownCity = ofNature(em.getCurrentEditor(), 1).lastElement();
		assertEquals("City : *", shownCity.toString());
		// The cell holding the city is a nested graph, nature 5.
		assertEquals(5, root.getCGObject(root.getModel().getParent(root.getGraphCell(shownCity))).getNature());
	}

	@Test
	void nestingConceptAndNestedGraphKeepTheirLabels() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		CGObject john = vertex(ed, "Man : John");
		fire(popupAt(ed, john), "Nest a graph");
		TallatecJGraph jg = (TallatecJGraph) ed.getComponent();
		assertEquals("Man : John", jg.convertValueToString(jg.getGraphCell(john)));
		// The nested graph shows the label of its type, Nesting.
		assertEquals("Nesting", jg.convertValueToString(jg.getGraphCell(ofNature(ed, 5).firstElement())));
	}

	@Test
	void nestedGraphTakesTheFirstOfSeveralRootNestingTypes() throws Exception {
		Path file = dir.resolve("nestings.cogxml");
		// Adds a second root nesting type, Belief, next to Nesting.
		Files.writeString(file, Files.readString(TallatecMainTest.SAMPLE.toPath()).replace("<ntype id=\"_nt0\" label=\"Nesting\"/>",
				"<ntype id=\"_nt0\" label=\"Nesting\"/><ntype id=\"_nt1\" label=\"Belief\"/>"));
		if (em.isDirty())
			TallatecMainTest.answer("No", null);
		TallatecMainTest.open(file.toFile());
		TreePath graph = TallatecMainTest.pathOf(em.graphJTree, "John is the father of Mary");
		TallatecMainTest.popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, graph, false), "Edit graph");
		TallaTecEditor ed = em.getCurrentEditor();
		fire(popupAt(ed, vertex(ed, "Man : John")), "Nest a graph");
		CGObject nested = ofNature(ed, 5).firstElement();
		// The item is only looked up, not fired; the check below reads the type preset when the
		// graph was nested.
		item(popupAt(ed, nested), "Nesting type", "Change by name...");
		assertEquals(1, nested.getType().getTypes().size(), "a root nesting type is preset");
	}

	@Test
	void insertItemsAndPrototypicGraphsAddToTheGraph() throws Exception {
		TallaTecEditor ed = editFactWithProtoAndPattern();
		int concepts = ofNature(ed, 1).size();
		CGObject mary = vertex(ed, "Woman : Mary");
		fire(popupAt(ed, mary), "Insert concept");
		assertEquals(concepts + 1, ofNature(ed, 1).size());
		// Mary is a person: the prototype adds a city linked to her by livesIn
		int edges = ed.getAllEdges().size();
		fire(popupAt(ed, mary), "Insert prototypic graph", "lives somewhere");
		assertEquals(concepts + 2, ofNature(ed, 1).size());
		// Two new edges: the prototype's relation joins Mary to the new city.
		assertEquals(edges + 2, ed.getAllEdges().size());
		CGObjectConnection link = null;
		for (Object o : ed.getAllEdges())
			if (((CGObjectConnection) o).getSource() == mary || ((CGObjectConnection) o).getTarget() == mary)
				link = (CGObjectConnection) o;
		assertNotNull(link);
	}

	@Test
	void prototypeDrawnInItsEditorIsInsertedAsDrawn() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		GraphJTree protos = TallatecMainTest.graphTree("Prototypic Graphs");
		// Answers, with Person, the type dialog that "New Prototype for concept" opens.
		chooseInTree("Person", null);
		TallatecMainTest.popup(EditorMenuFactory.instance().createProtoTreeNodePopupMenu(protos, TallatecMainTest.pathOf(protos, "default_set")),
				"New Prototype for concept");
		// Any in-place editing of the new tree node is cancelled.
		protos.cancelEditing();
		// a city drawn beside the person of the prototype, whose editor stays open
		TallaTecEditor proto = em.getCurrentEditor();
		TallatecMainTest.onEdt(() -> proto.insertVertex(1, new Point(300, 100)));
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editGraph(TallatecMainTest.facts().searchById("_g1"), true));
		int concepts = ofNature(ed, 1).size();
		// The first entry of the submenu is the prototype just drawn.
		JMenuItem insert = (JMenuItem) ((JMenu) item(popupAt(ed, vertex(ed, "Woman : Mary")), "Insert prototypic graph")).getMenuComponent(0);
		SwingUtilities.invokeAndWait(() -> insert.getAction().actionPerformed(null));
		// Only the city is added, the prototype's person being Mary herself.
		assertEquals(concepts + 1, ofNature(ed, 1).size());
	}

	@Test
	void pinTogglesTheSelectedConceptAndPropertiesAreWrittenBack() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		CGObject john = vertex(ed, "Man : John");
		ed.select(john);
		JPopupMenu menu = popupAt(ed, john);
		// The checkbox starts unchecked, and after firing it the property and the state are both
		// true.
		assertFalse(((JCheckBoxMenuItem) item(menu, "Pin")).getState());
		fire(menu, "Pin");
		assertEquals(Boolean.TRUE, john.getPropertyValue("PINNED"));
		assertTrue(((JCheckBoxMenuItem) item(popupAt(ed, john), "Pin")).getState());

		// Properties: the referent edited in the dialog
		answer("OK", w -> {
			JTable table = TallatecMainTest.find(w, JTable.class, null);
			for (int r = 0; r < table.getRowCount(); r++)
				if (((CGObjectProperty) table.getValueAt(r, 1)).getKey().equals("referent")) {
					table.editCellAt(r, 1);
					((JComboBox) table.getEditorComponent()).setSelectedItem("generic");
				}
		});
		fire(popupAt(ed, john), "Properties...");
		assertTrue(((ReferentProperty) john.getProperty("referent")).isGeneric());
	}

	@Test
	void showNeighborsPullsThemIntoTheReducedGraph() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		CGObject g = (CGObject) ((DefaultMutableTreeNode) TallatecMainTest.pathOf(em.graphJTree, "John is the father of Mary")
				.getLastPathComponent()).getUserObject();
		CGObject john = null;
		// John is the concept with id `c1` in the graph property.
		for (Object c : ((SGGraphProperty) g.getProperty("GRAPH_PROPERTY")).getConcepts().values())
			if (((CGObject) c).getId().equals("c1"))
				john = (CGObject) c;
		Hashtable selection = new Hashtable();
		selection.put(john.getId(), john);
		// A reduced view of the graph, showing only the selected concept.
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editReducedGraph(g, false, selection));
		assertEquals(1, ed.getAllVertices().size());
		CGObject shown = ed.getAllVertices().firstElement();
		ed.select(shown);
		JPopupMenu menu = popupAt(ed, shown);
		assertFalse(((JCheckBoxMenuItem) item(menu, "Show neighbors")).getState());
		fire(menu, "Show neighbors");
		// the view is rebuilt with the relation and the concept beside it
		assertEquals(3, em.getEditorPane().getEditor(g.getId() + "(r)").getAllVertices().size());
	}

	@Test
	void editionSubmenuCopiesAndPastesTheSelection() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		CGObject john = vertex(ed, "Man : John");
		ed.select(john);
		fire(popupAt(ed, john), "Edition", "Copy...");
		JMenuItem paste = item(popupAt(ed, john), "Edition", "Paste");
		assertTrue(paste.isEnabled());
		int n = ed.getAllVertices().size();
		// Unlike the other actions, paste is given an event whose source is the graph component.
		SwingUtilities.invokeAndWait(() -> paste.getAction().actionPerformed(new java.awt.event.ActionEvent(ed.getComponent(), 0, "paste")));
		assertEquals(n + 1, ed.getAllVertices().size());
	}

	// ---------------------------------------------------------------- type trees

	/** the popup that a right click on the row of the type opens in the tree of hierarchy 0 */
	static JPopupMenu treePopup(String type) throws Exception {
		// The type tree of hierarchy 0.
		JTree tree = em.h_tree[0];
		Rectangle r = tree.getPathBounds(TallatecMainTest.pathOf(tree, type));
		// A right-button release flagged as a popup trigger, 5 pixels inside Woman's row.
		MouseEvent e = new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + 5, 1, true,
				MouseEvent.BUTTON3);
		SwingUtilities.invokeAndWait(() -> {
			// Each listener of the tree is called directly with the event.
			for (MouseListener l : tree.getMouseListeners())
				l.mouseReleased(e);
		});
		// The popup shown is expected as the only element of the selected path. It is hidden
		// before it is returned.
		MenuElement[] shown = MenuSelectionManager.defaultManager().getSelectedPath();
		assertEquals(1, shown.length);
		JPopupMenu menu = (JPopupMenu) shown[0];
		menu.setVisible(false);
		return menu;
	}

	@Test
	void typeTreePopupEditsTheHierarchyGraphRenamesAndEditsProperties() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		TallatecMainTest.rows(em.h_tree[0]);
		JPopupMenu menu = treePopup("Woman");
		// Only checks that the item exists.
		item(menu, "Translate...");
		fire(menu, "Edit hierarchy graph");
		assertEquals("Woman", em.getHierarchyEditor(0).getSelectedObject().getLabel());

		// "Rename" starts in-place editing of the row, which is cancelled so it does not stay
		// open.
		fire(treePopup("Woman"), "Rename");
		assertTrue(em.h_tree[0].isEditing());
		em.h_tree[0].cancelEditing();

		// After "Edit hierarchy graph", Woman is the object selected in the hierarchy editor.
		CGObject woman = em.getHierarchyEditor(0).getSelectedObject();
		answer("OK", w -> {
			JTable table = TallatecMainTest.find(w, JTable.class, null);
			for (int r = 0; r < table.getRowCount(); r++)
				if (((CGObjectProperty) table.getValueAt(r, 1)).getKey().equals("background_color")) {
					table.editCellAt(r, 1);
					// The colour is set on the cell editor and written to the property when OK is
					// pressed.
					table.getEditorComponent().setBackground(Color.green);
				}
		});
		fire(treePopup("Woman"), "Properties...");
		assertEquals(Color.green, woman.getPropertyValue("background_color"));
	}
}
