/*
 * Drives the running editor through its main menu, toolbar buttons and dialogs on copies of a
 * sample project, and checks each job's effect on the editor model, the files it writes or the
 * error table. All tests share the one program that TallatecMainTest starts, so most tests first
 * reopen a fresh sample copy in their own temporary directory. Actions are looked up by class,
 * either in the menu bar or in a toolbar, and run on the event thread with invokeAndWait, so the
 * asserts that follow see the finished job. Dialogs are prepared for by calling
 * TallatecMainTest.answer or chooseFile before the action that opens them runs.
 */
package fr.prineno.rcr.tallatec.appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.action.ControlGraphAction;
import fr.prineno.rcr.tallatec.appli.action.CopyAction;
import fr.prineno.rcr.tallatec.appli.action.CutAction;
import fr.prineno.rcr.tallatec.appli.action.ExportImageAction;
import fr.prineno.rcr.tallatec.appli.action.FactoryAction;
import fr.prineno.rcr.tallatec.appli.action.GroupAction;
import fr.prineno.rcr.tallatec.appli.action.PasteAction;
import fr.prineno.rcr.tallatec.appli.action.RedoAction;
import fr.prineno.rcr.tallatec.appli.action.SelectAllAction;
import fr.prineno.rcr.tallatec.appli.action.UndoAction;
import fr.prineno.rcr.tallatec.appli.action.UngroupAction;
import fr.prineno.rcr.tallatec.appli.action.ViewMessagePanelAction;
import fr.prineno.rcr.tallatec.model.CGObject;

/** The jobs of the main menu and of the toolbars, run on the sample project in the started program. */
class MenuJobsTest {

	/**
	 * The EditorManager of the shared program, copied from TallatecMainTest once in start.
	 */
	static EditorManager em;

	/**
	 * A new temporary directory for each test, holding its sample copy and any exported or saved
	 * files, so tests do not read each other's output.
	 */
	@TempDir
	Path dir;

	/**
	 * Launches the program only when no other test class has done so yet, then points em at the
	 * shared manager.
	 */
	@BeforeAll
	static void start(@TempDir Path home) throws Exception {
		if (TallatecMainTest.em == null)
			TallatecMainTest.start(home);
		em = TallatecMainTest.em;
	}

	/** the action of the main menu item of that class (the first one) */
	static Action action(Class<?> type) {
		// Searches the menu bar only; actions that exist only on a toolbar are looked up with find
		// on that toolbar.
		Action a = find(TallatecMainTest.frame().getJMenuBar(), type);
		assertNotNull(a, "no menu item " + type.getSimpleName());
		return a;
	}

	static Action find(Container c, Class<?> type) {
		// A JMenu keeps its items in its popup menu, not among its own components, so
		// getMenuComponents is needed for the search to reach menu items.
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			// Depth-first search where the first match in component order wins; because isInstance
			// is used, an action of a subclass of type also matches.
			if (child instanceof AbstractButton && type.isInstance(((AbstractButton) child).getAction()))
				return ((AbstractButton) child).getAction();
			// Any container is searched, including buttons that did not match.
			if (child instanceof Container) {
				Action a = find((Container) child, type);
				if (a != null)
					return a;
			}
		}
		// Null when nothing in this subtree carries such an action; action turns that into a
		// failed assert.
		return null;
	}

	/** the action run on the event thread, as a click runs it */
	static void run(Action a) throws Exception {
		// Calling actionPerformed directly would run even a disabled action, so this assert stands
		// in for the check a real click makes.
		assertTrue(a.isEnabled(), a.getValue(Action.NAME) + " enabled");
		// invokeAndWait blocks until the job is done; the event passed is null, so an action that
		// reads its event would throw here.
		javax.swing.SwingUtilities.invokeAndWait(() -> a.actionPerformed(null));
	}

	/** the sample's fact "John is the father of Mary" in its editor */
	TallaTecEditor editFact() throws Exception {
		// A fresh copy, so edits made by earlier tests are not carried over.
		TallatecMainTest.openSampleCopy(dir);
		CGObject g = TallatecMainTest.facts().searchById("_g1");
		// The editor must be the current one, because menu actions work on the current editor.
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editGraph(g, true));
		assertSame(ed, em.getCurrentEditor());
		return ed;
	}

	@Test
	void insertVertexThenUndoAndRedo() throws Exception {
		TallaTecEditor ed = editFact();
		// Undo must be disabled right after opening, so the single undo below can only undo the
		// insertion.
		assertFalse(action(UndoAction.class).isEnabled(), "the loading of the graph is not undone");
		JMenu insert = (JMenu) TallatecMainTest.menuItem("Graph", "Insert vertex");
		insert.setSelected(true);
		// The submenu must hold at least two items; the first is run as the factory of a new
		// vertex.
		assertTrue(insert.getItemCount() >= 2, "one item a factory");
		run(insert.getItem(0).getAction());
		// The sample fact starts with three vertices: insert gives 4, undo 3, redo 4 again.
		assertEquals(4, ed.getAllVertices().size());
		run(action(UndoAction.class));
		assertEquals(3, ed.getAllVertices().size());
		run(action(RedoAction.class));
		assertEquals(4, ed.getAllVertices().size());
	}

	@Test
	void selectAllThenCopyAndPasteGiveNewVertices() throws Exception {
		TallaTecEditor ed = editFact();
		run(action(SelectAllAction.class));
		// Select All takes every object of the editor, edges included, not only the vertices.
		assertEquals(ed.getAll().size(), ed.getSelectionCount());
		// The selection is narrowed to one vertex, so the paste adds one vertex and the count goes
		// from 3 to 4.
		ed.select(ed.getAllVertices().elementAt(0));
		run(action(CopyAction.class));
		run(action(PasteAction.class));
		Vector<CGObject> vertices = ed.getAllVertices();
		assertEquals(4, vertices.size());
		// If the paste reused the copied object, the set would hold 3 objects, not 4.
		assertEquals(4, new java.util.HashSet<CGObject>(vertices).size(), "the pasted vertex is an object of its own");
		// vertices was read before the cut, so index 3 still names the fourth vertex, which the
		// test takes to be the pasted one.
		ed.select(vertices.elementAt(3));
		run(action(CutAction.class));
		assertEquals(3, ed.getAllVertices().size());
		// John cut: his edge goes with him, Undo brings both back, and he can be cut again
		for (int i = 0; i < 2; i++) {
			ed.select(vertices.elementAt(0));
			run(action(CutAction.class));
			// The sample fact has two edges; cutting the first vertex takes one of them away.
			assertEquals(1, ed.getAllEdges().size(), "the edge of the cut vertex is left");
			run(action(UndoAction.class));
			assertEquals(2, ed.getAllEdges().size());
		}
	}

	@Test
	void messagePanelShowsAndHides() throws Exception {
		// The panel is toggled twice, so it ends in the state in which the test found it.
		boolean shown = em.isMessagePanelExpanded();
		run(action(ViewMessagePanelAction.class));
		assertEquals(!shown, em.isMessagePanelExpanded());
		run(action(ViewMessagePanelAction.class));
		assertEquals(shown, em.isMessagePanelExpanded());
	}

	@Test
	void searchTypeShowsTheFoundTypeInItsTree() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		// The handler types a prefix into the search dialog's first text field before OK; the
		// found type must be the one that starts with it.
		TallatecMainTest.answer("OK", w -> TallatecMainTest.find(w, javax.swing.JTextField.class, null).setText("Wom"));
		TallatecMainTest.fire("Edit", "Search type...", "Concept type...");
		// The first selected row of the first type tree must show the full name of the found type.
		assertEquals("Woman", TallatecMainTest.text(em.h_tree[0], em.h_tree[0].getSelectionRows()[0]));
	}

	@Test
	void zoomAndArrangeChangeTheView() throws Exception {
		TallaTecEditor ed = editFact();
		run(action(fr.prineno.rcr.tallatec.appli.action.ZoomInAction.class));
		assertTrue(ed.getScale() > 1);
		run(action(fr.prineno.rcr.tallatec.appli.action.ZoomResetAction.class));
		assertEquals(1.0, ed.getScale());
		run(action(fr.prineno.rcr.tallatec.appli.action.ZoomOutAction.class));
		assertTrue(ed.getScale() < 1);
		// the sample's vertices stand on one line; a vertical arrangement puts the relation between them
		run(action(fr.prineno.rcr.tallatec.appli.action.SugiyamaVerticalAction.class));
		// After the loop this holds the last vertex whose nature is 3.
		CGObject relation = null;
		for (CGObject v : ed.getAllVertices())
			if (v.getNature() == 3)
				relation = v;
		// Every other vertex must lie at a different height than that vertex, i.e. on another
		// layer.
		double y = ed.getVertexPosition(relation).getY();
		for (CGObject v : ed.getAllVertices())
			if (v != relation)
				assertTrue(ed.getVertexPosition(v).getY() != y, "layers");
		// zoomed in past 10, zoom out still reduces the view, down to 30% and no further
		while (ed.getScale() < 10)
			run(action(fr.prineno.rcr.tallatec.appli.action.ZoomInAction.class));
		// The scale is now at least 10, so this checks that zoom out still works at a large scale.
		double in = ed.getScale();
		run(action(fr.prineno.rcr.tallatec.appli.action.ZoomOutAction.class));
		assertTrue(ed.getScale() < in, "zoom out from " + in);
		// Twenty steps are enough to reach the lower limit from here; the limit is compared with a
		// tolerance because the scale is a floating-point value.
		for (int i = 0; i < 20; i++)
			run(action(fr.prineno.rcr.tallatec.appli.action.ZoomOutAction.class));
		assertEquals(0.3, ed.getScale(), 1e-9);
		run(action(fr.prineno.rcr.tallatec.appli.action.ZoomResetAction.class));
	}

	@Test
	void groupUngroupAndProperties() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		// Opens the fact just as editFact does, without checking which editor is current.
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editGraph(TallatecMainTest.facts().searchById("_g1"), true));
		ed.select(ed.getAllVertices());
		run(action(GroupAction.class));
		// The three selected vertices become 5 after grouping: two new vertices are added.
		assertEquals(5, ed.getAllVertices().size(), "a nesting vertex holds the three, a new concept holds it");
		Vector<CGObject> containers = new Vector<CGObject>();
		for (CGObject v : ed.getAllVertices())
			if (Boolean.TRUE.equals(v.getPropertyValue("container")))
				containers.add(v);
		assertEquals(2, containers.size());
		ed.select(containers);
		JToolBar bar = em.getCurrentToolBar();
		// Ungroup is looked up on the current editor's toolbar rather than in the main menu.
		Action ungroup = find(bar, UngroupAction.class);
		run(ungroup);
		// Ungrouping both containers brings the count back to the original 3.
		assertEquals(3, ed.getAllVertices().size());

		// Properties...: the label typed in the table is the object's once OK is pressed
		CGObject concept = ed.getAllVertices().elementAt(0);
		ed.select(concept);
		// The reference carries the table model out of the dialog handler so that it can be
		// checked after the dialog closes.
		java.util.concurrent.atomic.AtomicReference<PropertyTableModel> shown = new java.util.concurrent.atomic.AtomicReference<>();
		TallatecMainTest.answer("OK", w -> shown.set((PropertyTableModel) TallatecMainTest.find(w, javax.swing.JTable.class, null).getModel()));
		run(action(fr.prineno.rcr.tallatec.appli.action.EditPropertiesAction.class));
		// The table shows one row for each property of the selected object.
		assertEquals(concept.getProperties().length, shown.get().getRowCount());
		// OK gives the object the edited copies of its editable properties
		for (Object p : shown.get().getProperties()) {
			fr.prineno.rcr.tallatec.model.CGObjectProperty prop = (fr.prineno.rcr.tallatec.model.CGObjectProperty) p;
			// DISPLAY_TEXT and properties that cannot be edited are skipped; every other property
			// must be the very instance held by the table model.
			if (prop.isEditable() && !prop.getKey().equals("DISPLAY_TEXT"))
				assertSame(prop, concept.getProperty(prop.getKey()), prop.getKey());
		}
	}

	@Test
	void groupedConceptsAreSavedInTheirNestedGraph() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		// The second fact of the sample is opened here instead of the first.
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editGraph(TallatecMainTest.facts().searchById("_g2"), true));
		Vector<CGObject> concepts = new Vector<CGObject>();
		// Only vertices of nature 1 are collected, and all of them are grouped together.
		for (CGObject v : ed.getAllVertices())
			if (v.getNature() == 1)
				concepts.add(v);
		ed.select(concepts);
		run(action(GroupAction.class));
		File file = dir.resolve("grouped.cogxml").toFile();
		// The file is chosen before Save as runs, so the file dialog gets this name.
		TallatecMainTest.chooseFile(file);
		TallatecMainTest.fire("File", "Save as...");
		// Reopening the project from disk checks the grouping as it was written to the file, not
		// as it is held in memory.
		TallatecMainTest.open(file);
		CGObject g2 = TallatecMainTest.facts().searchById("_g2");
		assertNotNull(g2, "the fact is saved");
		// the two concepts stand in a nested graph, which a new concept holds
		fr.prineno.rcr.tallatec.model.SGGraphProperty gprop = (fr.prineno.rcr.tallatec.model.SGGraphProperty) g2.getProperty("GRAPH_PROPERTY");
		CGObject nested = null;
		// nested ends up as the last nested graph found among all concepts of the fact.
		for (java.util.Iterator<CGObject> i = gprop.getConceptIterator(); i.hasNext();)
			for (java.util.Iterator n = gprop.getNestedGraphIterator(i.next()); n.hasNext();)
				nested = (CGObject) n.next();
		assertEquals(2, ((fr.prineno.rcr.tallatec.model.SGGraphProperty) nested.getProperty("GRAPH_PROPERTY")).getConcepts().size());
	}

	@Test
	void exportWritesEveryFormat() throws Exception {
		TallaTecEditor ed = editFact();
		// Each format is written to its own file; a file of length 0 fails the check for its name.
		for (String name : new String[] { "g.png", "g.jpg", "g.fig", "g.dot" }) {
			File file = dir.resolve(name).toFile();
			TallatecMainTest.chooseFile(file);
			run(action(ExportImageAction.class));
			assertTrue(file.length() > 0, name);
		}
		// a name without extension takes that of the chosen type, png first
		TallatecMainTest.chooseFile(dir.resolve("h").toFile());
		run(action(ExportImageAction.class));
		// ImageIO returns null for data it cannot decode, so a non-null result shows that a
		// readable image was written.
		assertNotNull(javax.imageio.ImageIO.read(dir.resolve("h.png").toFile()));
		assertNotNull(javax.imageio.ImageIO.read(dir.resolve("g.png").toFile()));
		assertNotNull(javax.imageio.ImageIO.read(dir.resolve("g.jpg").toFile()));
		String fig = Files.readString(dir.resolve("g.fig"));
		String dot = Files.readString(dir.resolve("g.dot"));
		for (Object o : ed.getAllVertices()) {
			assertTrue(fig.contains(o.toString()), o + " in " + fig);
			// In the dot text a vertex is found either by its label or by its toString.
			assertTrue(dot.contains(((CGObject) o).getLabel() == null ? o.toString() : ((CGObject) o).getLabel()) || dot.contains(o.toString()), o + " in " + dot);
		}
		// Splitting on the prefix of an edge line gives one more piece than there are matches: for
		// example "a\n2 1 x\n2 1 y" gives 3 pieces, so 2 edges.
		assertEquals(2, fig.split("\n2 1 ").length - 1, "two edge lines");
		// The pieces are counted the same way, matching either the directed or the undirected edge
		// operator of the DOT format.
		assertEquals(2, dot.split("->|--").length - 1, "two edges: " + dot);
		// a name chosen, then Cancel: nothing is written
		File cancelled = dir.resolve("cancelled.png").toFile();
		// With no button name given, the handler itself queues the choice of a file and then
		// Cancel on the event thread, so both run after the handler returns.
		TallatecMainTest.answer(null, w -> {
			JFileChooser chooser = TallatecMainTest.find(w, JFileChooser.class, null);
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(cancelled);
				chooser.cancelSelection();
			});
		});
		run(action(ExportImageAction.class));
		// Cancel must leave the file unwritten even though a name was already chosen.
		assertFalse(cancelled.exists());
	}

	/** the sample, with its text changed as asked, opened */
	void openEdited(String from, String to) throws Exception {
		File copy = dir.resolve("edited.cogxml").toFile();
		String text = Files.readString(TallatecMainTest.SAMPLE.toPath());
		// If the searched text were missing, replace would change nothing and the test would run
		// on the unchanged sample.
		assertTrue(text.contains(from));
		Files.writeString(copy.toPath(), text.replace(from, to));
		// When the open project has unsaved changes, the next dialog is answered with No before
		// the new file is opened.
		if (em.isDirty())
			TallatecMainTest.answer("No", null);
		TallatecMainTest.open(copy);
	}

	@Test
	void controlFindsACycleInTheConceptTypes() throws Exception {
		// Adding the reverse order puts each of the two concept types above the other, which forms
		// a cycle.
		openEdited("<order id1=\"_ct2\" id2=\"_ct1\"/>", "<order id1=\"_ct2\" id2=\"_ct1\"/><order id1=\"_ct1\" id2=\"_ct2\"/>");
		run(action(ControlGraphAction.class));
		// The first message in the error table must name the cycle.
		MessageTablePanel.ErrorMessage m = (MessageTablePanel.ErrorMessage) em.getErrorTablePane().messages.elementAt(0);
		assertTrue(m.getMessage().toLowerCase().contains("cycle"), m.getMessage());
	}

	@Test
	void controlFindsARelationBreakingItsSignatureAndAClickShowsIt() throws Exception {
		// Mary lives in Paris becomes Paris lives in Mary: livesIn(Person, City) is broken
		openEdited("<edge cid=\"c1\" rid=\"r1\" label=\"1\"/>\n    <edge cid=\"c2\" rid=\"r1\" label=\"2\"/>\n  </graph>\n  <rule",
				"<edge cid=\"c1\" rid=\"r1\" label=\"2\"/>\n    <edge cid=\"c2\" rid=\"r1\" label=\"1\"/>\n  </graph>\n  <rule");
		// The fact is opened in an editor before the check, so that selecting an error can
		// highlight it there.
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editGraph(TallatecMainTest.facts().searchById("_g2"), true));
		run(action(ControlGraphAction.class));
		MessageTablePanel errors = em.getErrorTablePane();
		StringBuilder texts = new StringBuilder();
		for (Object m : errors.messages)
			texts.append(((MessageTablePanel.ErrorMessage) m).getMessage()).append('|');
		// Exactly two messages are expected; the joined texts are shown if the count is wrong.
		assertEquals(2, errors.messages.size(), texts.toString());
		assertTrue(texts.toString().contains("City is not a kind of Person"), texts.toString());
		// Selecting the first error row must highlight the faulty vertex while the same editor
		// stays current.
		errors.jTable.setRowSelectionInterval(0, 0);
		assertSame(ed, em.getCurrentEditor());
		CGObject relation = null;
		for (CGObject v : ed.getAllVertices())
			if (v.getNature() == 3)
				relation = v;
		org.jgraph.graph.DefaultGraphCell cell = ((fr.prineno.rcr.tallatec.editor.TallatecJGraph) ed.getComponent()).getGraphCell(relation);
		// A line width of 3 marks the highlighted cell.
		assertEquals(3f, org.jgraph.graph.GraphConstants.getLineWidth(cell.getAttributes()), "highlighted");
		assertFalse(action(UndoAction.class).isEnabled(), "a highlight is not undone");
	}

	@Test
	void controlCountsAnErrorInARule() throws Exception {
		// in the rule, the parent lives in the city becomes the city lives in the parent
		openEdited("<edge cid=\"h2\" rid=\"hr2\" label=\"1\"/>\n        <edge cid=\"h3\" rid=\"hr2\" label=\"2\"/>",
				"<edge cid=\"h2\" rid=\"hr2\" label=\"2\"/>\n        <edge cid=\"h3\" rid=\"hr2\" label=\"1\"/>");
		run(action(ControlGraphAction.class));
		StringBuilder texts = new StringBuilder();
		for (Object m : em.getErrorTablePane().messages)
			texts.append(((MessageTablePanel.ErrorMessage) m).getMessage()).append('|');
		assertTrue(texts.toString().contains("signature"), texts.toString());
		// The summary must not report the check as free of critical errors.
		assertFalse(texts.toString().contains("no critical error"), texts.toString());
	}

	@Test
	void preferencesEditTheOptionsAndSaveThem() throws Exception {
		java.util.concurrent.atomic.AtomicReference<javax.swing.JCheckBox> box = new java.util.concurrent.atomic.AtomicReference<>();
		// The handler clicks the first check box of the preferences dialog, if there is one,
		// before OK.
		TallatecMainTest.answer("OK", w -> {
			box.set(TallatecMainTest.find(w, javax.swing.JCheckBox.class, null));
			if (box.get() != null)
				box.get().doClick();
		});
		run(action(fr.prineno.rcr.tallatec.appli.action.PreferencesAction.class));
		// The options are expected in an ini file in the user's home directory.
		File ini = new File(System.getProperty("user.home"), "tallatec6.ini");
		assertTrue(ini.exists());
		assertTrue(Files.readString(ini.toPath()).contains("section=\"general\""));
	}

	@Test
	void reducedFactToolbarPinsShowsNeighboursAndEditsTheWholeGraph() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		CGObject g = TallatecMainTest.facts().searchById("_g1");
		CGObject john = null;
		for (java.util.Iterator<CGObject> i = ((fr.prineno.rcr.tallatec.model.SGGraphProperty) g.getProperty("GRAPH_PROPERTY")).getConceptIterator(); i.hasNext();) {
			CGObject c = i.next();
			if (c.getId().equals("c1"))
				john = c;
		}
		// The reduced graph is given only the concept with id c1, keyed by its id.
		java.util.Hashtable selection = new java.util.Hashtable();
		selection.put(john.getId(), john);
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editReducedGraph(g, false, selection));
		// The reduced editor shows only that one vertex.
		assertEquals(1, ed.getAllVertices().size());
		JToolBar bar = em.getCurrentToolBar();
		ed.select(ed.getAllVertices());
		run(find(bar, fr.prineno.rcr.tallatec.appli.action.PinAction.class));
		// Pin sets the PINNED property on the model object itself.
		assertEquals(Boolean.TRUE, john.getPropertyValue("PINNED"));
		run(find(bar, fr.prineno.rcr.tallatec.appli.action.ShowAction.class));
		// Show opens the neighbours in the editor named "_g1(r)", with the relation and the other
		// concept around the pinned one.
		assertEquals(3, em.getEditorPane().getEditor("_g1(r)").getAllVertices().size(), "John with his relation and Mary");
		// Selecting that editor makes its toolbar the current one before the next action is looked
		// up.
		em.getEditorPane().selectEditor("_g1(r)");
		run(find(em.getCurrentToolBar(), fr.prineno.rcr.tallatec.appli.action.EditWholeGraphAction.class));
		assertEquals(3, em.getCurrentEditor().getAllVertices().size());
		// Edit whole graph opens the full fact, with all three of its vertices.
		assertEquals("_g1", em.getCurrentGraph().getId());
	}

	@Test
	void vocabularyToolbarControlsItsHierarchy() throws Exception {
		// The reverse order between the two relation types forms a cycle.
		openEdited("<order id1=\"_rt1\" id2=\"_rt0\"/>", "<order id1=\"_rt1\" id2=\"_rt0\"/><order id1=\"_rt0\" id2=\"_rt1\"/>");
		// Opens the hierarchy editor with index 1, whose toolbar holds the local check.
		TallatecMainTest.onEdt(() -> em.editHierarchy(1, true, null));
		run(find(em.getCurrentToolBar(), fr.prineno.rcr.tallatec.appli.action.ControlLocalHierarchy.class));
		MessageTablePanel.ErrorMessage m = (MessageTablePanel.ErrorMessage) em.getErrorTablePane().messages.elementAt(0);
		assertTrue(m.getMessage().toLowerCase().contains("cycle"), m.getMessage());
	}

	@Test
	void openReadsAnOwlOntologyWithItsIndividuals() throws Exception {
		// Closing a project with unsaved changes asks first; the answer is set to No.
		if (em.isDirty())
			TallatecMainTest.answer("No", null);
		TallatecMainTest.fire("File", "Close all");
		// A path relative to the working directory, typed into the open dialog along with the OWL
		// choice.
		File owl = new File("src/test/resources/tallatec/family.owl");
		TallatecMainTest.answer("OK", w -> {
			TallatecMainTest.find(w, javax.swing.JRadioButton.class, "OWL").setSelected(true);
			TallatecMainTest.find(w, javax.swing.JTextField.class, null).setText(owl.getPath());
		});
		TallatecMainTest.fire("File", "Open...");
		fr.prineno.rcr.tallatec.model.HierarchyProperty ctypes = (fr.prineno.rcr.tallatec.model.HierarchyProperty) em
				.getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		// After import, the type Man must be a primitive kind of Person.
		assertTrue(ctypes.isPrimitiveKindOf(ctypes.searchById("Man"), ctypes.searchById("Person")));
		CGObject kb = TallatecMainTest.facts().searchById("kb");
		fr.prineno.rcr.tallatec.model.SGGraphProperty gprop = (fr.prineno.rcr.tallatec.model.SGGraphProperty) kb.getProperty("GRAPH_PROPERTY");
		// The individual kb must hold exactly three vertices.
		assertEquals(3, gprop.getVertexCount(), "John, Paris and livesIn");
		assertTrue(em.getGraphPane().indexOfTab("Prototypic Graphs") >= 0, "the graph panels are all built");
	}

	@Test
	void vocabularyToolbarPinsATypeThatTheSpringLayoutLeavesInPlace() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		// Opens the hierarchy editor with index 0.
		TallaTecEditor ed = TallatecMainTest.onEdt(() -> em.editHierarchy(0, true, null));
		JToolBar bar = em.getCurrentToolBar();
		CGObject man = null;
		for (CGObject v : ed.getAllVertices())
			if ("Man".equals(v.getLabel()))
				man = v;
		ed.select(man);
		run(find(bar, fr.prineno.rcr.tallatec.appli.action.PinAction.class));
		assertEquals(Boolean.TRUE, man.getPropertyValue("PINNED"));
		// Positions are recorded after pinning, so the layout's moves can be compared against
		// them.
		java.util.Map<CGObject, java.awt.geom.Rectangle2D> before = new java.util.HashMap<>();
		for (CGObject v : ed.getAllVertices())
			before.put(v, ed.getVertexPosition(v));
		Action spring = find(bar, fr.prineno.rcr.tallatec.appli.action.SpringLayoutAction.class);
		// The spring action runs, the test waits 400 ms, and it runs again; the pinned type must
		// end where it was while at least one other type has moved.
		run(spring);
		Thread.sleep(400);
		run(spring);
		assertEquals(before.get(man), ed.getVertexPosition(man));
		int moved = 0;
		for (CGObject v : ed.getAllVertices())
			if (!before.get(v).equals(ed.getVertexPosition(v)))
				moved++;
		assertTrue(moved > 0, "the other types moved");
	}

	@Test
	void mainToolbarButtonsRunTheirJobs() throws Exception {
		TallaTecEditor ed = editFact();
		JToolBar main = null;
		// main ends up as the last toolbar placed directly in the content pane.
		for (Component c : TallatecMainTest.frame().getContentPane().getComponents())
			if (c instanceof JToolBar)
				main = (JToolBar) c;
		// Every Zoom In button on that toolbar is clicked on the event thread, as a user click
		// would be.
		for (Component c : main.getComponents())
			if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof fr.prineno.rcr.tallatec.appli.action.ZoomInAction)
				javax.swing.SwingUtilities.invokeAndWait(((AbstractButton) c)::doClick);
		assertTrue(ed.getScale() > 1);
	}

	@Test
	void aboutReportsTheBoundPortsAsWritten() throws Exception {
		editFact();
		java.io.PrintStream out = System.out;
		java.io.ByteArrayOutputStream captured = new java.io.ByteArrayOutputStream();
		// Port 4299 is held by this socket while About runs; the output of About must report the
		// port as taken.
		try (java.net.ServerSocket taken = new java.net.ServerSocket(4299)) {
			// System.out is swapped to collect the output and restored in finally, even if the
			// action fails.
			System.setOut(new java.io.PrintStream(captured, true));
			run(action(fr.prineno.rcr.tallatec.appli.action.AboutAction.class));
		} finally {
			System.setOut(out);
		}
		assertTrue(captured.toString().contains("a server is attached to port 4299"));
	}
}
