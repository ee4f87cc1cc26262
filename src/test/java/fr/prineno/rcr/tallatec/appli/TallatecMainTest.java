/*
 * Starts the whole program once through its main and captures what it prints, then drives the
 * shared EditorManager through its File menu, vocabulary and graph trees, popup menus from
 * EditorMenuFactory, and the dialogs those actions open. Modal dialogs block the calling thread,
 * so a test arms answer or chooseFile on a background thread before firing the action, and that
 * thread fills or clicks the dialog once it shows. The frame and the open project stay alive from
 * test to test, so a test that replaces the project first answers "No" to the save prompt when the
 * project is dirty. Each test copies the sample into its own temporary directory before opening
 * it.
 */
package fr.prineno.rcr.tallatec.appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;

/** The v1 program started by its main, driven through its menus, trees and popups. */
public class TallatecMainTest {

	/**
	 * Relative to the working directory; the labels the tests look for (Person, John, "Mary lives
	 * in Paris") come from this file's content.
	 */
	static final File SAMPLE = new File("samples/family.cogxml");
	/**
	 * Everything main wrote to standard output while starting, read by
	 * optionsHelpAndProfileAreTakenAtStart.
	 */
	static String startOutput;
	/**
	 * Set only by start; once it is non-null the program is already running.
	 */
	static EditorManager em;
	/** the free loopback port given to -cogitant_port= at start, where ServerJobsTest starts the stand-in */
	static int cogitantPort;

	/**
	 * A fresh directory for each test, needed because Files.copy in openSampleCopy refuses to
	 * overwrite an existing family.cogxml.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	public static void start(@TempDir Path home) throws Exception {
		// A second call leaves the running program as it is rather than opening another frame.
		if (em != null)
			return;
		// English texts make the menus and buttons carry the strings the helpers search for, such
		// as "File", "Open..." and "OK".
		JComponent.setDefaultLocale(Locale.ENGLISH);
		// Profile and preference files the program reads or writes under the home directory land
		// in the temporary one.
		System.setProperty("user.home", home.toString());
		// Clears the cached ProfileHandler so that the next instance() builds a new one under the
		// new user.home and the -profile option.
		Field f = ProfileHandler.class.getDeclaredField("profileHandler");
		f.setAccessible(true);
		f.set(null, null);
		// Port 0 lets the system pick a free loopback port; the socket is closed right away so
		// only its number is passed on.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			cogitantPort = free.getLocalPort();
		}
		// The real stream is kept so the finally block can restore it even when main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			// -h makes main print its options, which the first test checks.
			TallatecMain.main(new String[] { "-h", "-profile=/tallatec/Grid.xml", "-cogitant_ip=127.0.0.1", "-cogitant_port=" + cogitantPort });
		} finally {
			System.setOut(out);
		}
		startOutput = captured.toString();
		// The manager that main set up, used by every helper and test.
		em = EditorManager.instance();
	}

	// ---------------------------------------------------------------- helpers

	static JMenuItem menuItem(String... path) {
		// Finds the top menu whose text is path[0], then searches each later name among the
		// current menu's items. Every name except the last must be a JMenu. For example, ("File",
		// "Edit vocabulary", X) returns item X of the Edit vocabulary submenu.
		JMenu menu = null;
		for (int i = 0; i < frame().getJMenuBar().getMenuCount(); i++)
			if (frame().getJMenuBar().getMenu(i).getText().equals(path[0]))
				menu = frame().getJMenuBar().getMenu(i);
		for (int p = 1; p < path.length; p++)
			for (Component c : menu.getMenuComponents())
				if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(path[p])) {
					// Only the last name yields the item; an earlier match becomes the menu
					// searched for the next name.
					if (p == path.length - 1)
						return (JMenuItem) c;
					menu = (JMenu) c;
				}
		// Reached when the last name is absent from the menu that was reached.
		throw new AssertionError("no menu item " + String.join(" > ", path));
	}

	static void fire(String... path) throws Exception {
		JMenuItem item = menuItem(path);
		// invokeAndWait blocks until the action returns, so a modal dialog it opens keeps this
		// test waiting until an armed answer thread closes it. The action receives a null event.
		SwingUtilities.invokeAndWait(() -> item.getAction().actionPerformed(null));
	}

	static JFrame frame() {
		return (JFrame) em.getFrame();
	}

	/** answers, from another thread, the next dialog that has the button named (null: any) */
	static void answer(String button, Consumer<Container> fill) {
		// Polls up to 400 times, 50 ms apart (about 20 seconds), then gives up without failing.
		Thread t = new Thread(() -> {
			for (int n = 0; n < 400; n++) {
				for (Window w : Window.getWindows()) {
					// Frames and dialogs left hidden are skipped.
					if (!(w instanceof Dialog) || !w.isShowing())
						continue;
					// When a button name is given, a dialog without that button is passed over, so
					// a dialog of another kind is not answered.
					AbstractButton b = button == null ? null : find(w, AbstractButton.class, button);
					if (button != null && b == null)
						continue;
					// fill runs on this polling thread, before the click is posted.
					if (fill != null)
						fill.accept(w);
					if (b != null)
						SwingUtilities.invokeLater(b::doClick);
					return;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread does not keep the JVM alive when its dialog never appears.
		t.setDaemon(true);
		t.start();
	}

	static void chooseFile(File file) {
		// With no button name, the first showing dialog is taken. Setting the file and approving
		// on the event thread closes the chooser with that file.
		answer(null, w -> {
			JFileChooser chooser = find(w, JFileChooser.class, null);
			SwingUtilities.invokeLater(() -> {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			});
		});
	}

	/**
	 * Depth-first, returning the first match in component order. When text is given, the match is
	 * cast to AbstractButton, so text only works with button types.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	static void open(File file) throws Exception {
		// The open dialog is answered by typing the path into its first text field and clicking
		// OK.
		answer("OK", w -> find(w, JTextField.class, null).setText(file.getPath()));
		fire("File", "Open...");
		assertNotNull(em.getVocabulary(), "opened " + file);
	}

	/** what the job gives, worked out on the event thread, where the program opens its editors and popups */
	static <T> T onEdt(java.util.function.Supplier<T> job) throws Exception {
		// The synchronized Vector carries the value back from the event thread. invokeAndWait
		// returns only after the job has run, so index 0 holds its result.
		java.util.List<T> result = new Vector<T>();
		SwingUtilities.invokeAndWait(() -> result.add(job.get()));
		return result.get(0);
	}

	static void openSampleCopy(Path dir) throws Exception {
		// Opening replaces the project; "No" answers the prompt to save unsaved changes.
		if (em.isDirty())
			answer("No", null);
		File copy = dir.resolve("family.cogxml").toFile();
		// Throws if the target already exists, which the per-test directory prevents.
		Files.copy(SAMPLE.toPath(), copy.toPath());
		open(copy);
	}

	static Vector<String> rows(JTree tree) {
		Vector<String> rows = new Vector<String>();
		// Expanding row i can add rows below it, and getRowCount is reread on each pass, so the
		// loop also reaches the new rows and the tree ends fully expanded.
		for (int i = 0; i < tree.getRowCount(); i++)
			tree.expandRow(i);
		for (int i = 0; i < tree.getRowCount(); i++)
			rows.add(text(tree, i));
		return rows;
	}

	static String text(JTree tree, int row) {
		// Uses the tree's own conversion of a node to text. The flags say not selected, not
		// expanded, not a leaf and no focus.
		return tree.convertValueToText(tree.getPathForRow(row).getLastPathComponent(), false, false, false, row, false);
	}

	static TreePath pathOf(JTree tree, String text) {
		// Expanding first gives nested nodes rows; the first row with the exact text wins when
		// labels repeat.
		rows(tree);
		for (int i = 0; i < tree.getRowCount(); i++)
			if (text(tree, i).equals(text))
				return tree.getPathForRow(i);
		throw new AssertionError(text + " not in " + rows(tree));
	}

	static void popup(JPopupMenu menu, String item) throws Exception {
		for (Component c : menu.getComponents())
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
				// Runs on the event thread with a null event, as fire does.
				SwingUtilities.invokeAndWait(() -> ((JMenuItem) c).getAction().actionPerformed(null));
				return;
			}
		throw new AssertionError("no popup item " + item);
	}

	static HierarchyProperty facts() {
		// The roots of this hierarchy are the fact graphs of the open project.
		return (HierarchyProperty) em.getGraphSet().getProperty("GRAPH_HIERARCHY");
	}

	// ---------------------------------------------------------------- jobs

	@Test
	void optionsHelpAndProfileAreTakenAtStart() {
		assertTrue(startOutput.contains("-profile=<value>"), startOutput);
		// A FactGraphEditorProperty built without values has the grid off, so true here comes from
		// the Grid profile given at start.
		assertTrue(((FactGraphEditorProperty) ProfileHandler.instance().getProperty("general", "fact_graph_editor")).showGrid());
		assertTrue(frame().isVisible());
	}

	@Test
	void newGivesAnEmptyProjectInTheTrees() throws Exception {
		if (em.isDirty())
			answer("No", null);
		fire("File", "New");
		// A new project's concept tree holds a single row, Top, and one fact graph.
		assertEquals("[Top]", rows(em.h_tree[0]).toString());
		assertEquals(1, facts().getRoots().size());
		assertTrue(rows(em.graphJTree).contains("default_set"));
	}

	@Test
	void openFillsTheVocabularyAndGraphTrees() throws Exception {
		openSampleCopy(dir);
		assertTrue(rows(em.h_tree[0]).contains("Person"));
		assertTrue(rows(em.h_tree[0]).contains("Man"));
		assertTrue(rows(em.h_tree[1]).contains("link"));
		assertTrue(rows(em.graphJTree).contains("John is the father of Mary"), rows(em.graphJTree).toString());
		assertEquals(1, ((HierarchyProperty) em.getGraphSet().getProperty("RULE_HIERARCHY")).getRoots().size());
	}

	@Test
	void saveWritesTheEditedProjectThatReadsBackTheSame() throws Exception {
		openSampleCopy(dir);
		// a new fact from the popup of the set, and a new individual
		TreePath set = pathOf(em.graphJTree, "family");
		// cancelEditing closes any label editor left open on the new node, keeping the label it
		// was given.
		popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, set, false), "New graph");
		em.graphJTree.cancelEditing();
		CGObject marker = ((MarkerProperty) em.getVocabulary().getProperty("MARKERS")).createMarker("Lyon");
		// The marker was added through the model directly, so the vocabulary is marked as changed
		// here.
		em.dirtyVocabulary();
		// Save writes back to the file that was opened, the copy in dir, which is read back next.
		fire("File", "Save");
		// Read back apart from the editor: vocabulary first, then the graph set built on it, then
		// the rules on both.
		CoGXMLReader reader = CoGXMLReader.instance();
		reader.load(dir.resolve("family.cogxml").toFile());
		CGObject voc = reader.createVocabulary();
		CGObject graphSet = reader.createGraphSet(voc);
		reader.createRules(voc, graphSet);
		((HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY")).run();
		// 3 is the sample's two facts plus the new one; the id _ct1 still maps to Person after the
		// round trip.
		assertEquals(3, ((HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY")).getRoots().size());
		assertNotNull(((MarkerProperty) voc.getProperty("MARKERS")).searchByLabel("Lyon"));
		assertEquals("Person", ((HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY")).searchById("_ct1").getLabel());
		assertNotNull(marker.getId());

		// Save as: another file, read back with the same graphs
		File other = dir.resolve("copy.cogxml").toFile();
		// The chooser answer is armed before Save as... opens its dialog.
		chooseFile(other);
		fire("File", "Save as...");
		reader.load(other);
		voc = reader.createVocabulary();
		graphSet = reader.createGraphSet(voc);
		reader.createRules(voc, graphSet);
		((HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY")).run();
		assertEquals(3, ((HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY")).getRoots().size());
		assertEquals(1, ((HierarchyProperty) graphSet.getProperty("RULE_HIERARCHY")).getRoots().size());
		for (Object g : ((HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY")).getRoots())
			assertEquals("family", ((CGObject) g).getPropertyValue("set"), "the set of " + g);
		// a new fact from the popup of a graph of the set goes into that set too
		popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, pathOf(em.graphJTree, "Mary lives in Paris"), false), "New graph");
		em.graphJTree.cancelEditing();
		for (Object g : facts().getRoots())
			assertEquals("family", ((CGObject) g).getPropertyValue("set"), "the set of " + g);
	}

	@Test
	void saveAsKeepsTheMarkersOfTheGraphSet() throws Exception {
		// the individuals stand beside the graphs, in the graph set's own conformity
		String xml = Files.readString(SAMPLE.toPath());
		// from is the start of the indented conformity block; to is just past "</conformity>" and
		// the newline after it.
		int from = xml.indexOf("    <conformity>"), to = xml.indexOf("</conformity>") + "</conformity>\n".length();
		Path file = dir.resolve("locale.cogxml");
		// The block is cut out and placed again right after "</support>".
		Files.writeString(file, xml.substring(0, from) + xml.substring(to).replace("</support>", "</support>\n" + xml.substring(from, to)));
		if (em.isDirty())
			answer("No", null);
		open(file.toFile());
		File other = dir.resolve("copy.cogxml").toFile();
		chooseFile(other);
		fire("File", "Save as...");
		open(other);
		// TreeSet sorts the referent labels and drops duplicates; String.valueOf turns an absent
		// label into "null", which would show in the result.
		CGObject g = facts().searchById("_g1");
		java.util.Set<String> markers = new java.util.TreeSet<String>();
		for (Object c : ((fr.prineno.rcr.tallatec.model.SGGraphProperty) g.getProperty("GRAPH_PROPERTY")).getConcepts().values())
			markers.add(String.valueOf(((fr.prineno.rcr.tallatec.model.ReferentProperty) ((CGObject) c).getProperty("referent")).getMarkerLabel()));
		assertEquals("[John, Mary]", markers.toString());
	}

	@Test
	void closeAllAndExitAskBeforeLosingChanges() throws Exception {
		openSampleCopy(dir);
		// Marked as changed so that Exit and Close all both prompt.
		em.dirtyGraphSet();
		// Cancel on the exit prompt keeps the program and its project.
		answer("Cancel", null);
		fire("File", "Exit");
		assertNotNull(em.getVocabulary());
		// "No" discards the changes, so Close all leaves no vocabulary.
		answer("No", null);
		fire("File", "Close all");
		assertNull(em.getVocabulary());
	}

	@Test
	void editVocabularyOpensTheThreeHierarchiesInTabs() throws Exception {
		openSampleCopy(dir);
		int tabs = em.getEditorPane().getTabCount();
		// One submenu item per hierarchy, indexes 0 to 2, each opening its editor in a new tab.
		for (int i = 0; i < 3; i++) {
			fire("File", "Edit vocabulary", menuText(i));
			assertNotNull(em.getHierarchyEditor(i), "hierarchy " + i);
		}
		// Three more tabs than before the loop.
		assertEquals(tabs + 3, em.getEditorPane().getTabCount());
		assertTrue(em.getHierarchyEditor(0).getAllVertices().size() >= 5);
	}

	@Test
	void newProjectShowsTheRelationTypesAndIndividualsAddedToIt() throws Exception {
		if (em.isDirty())
			answer("No", null);
		fire("File", "New");
		fire("File", "Edit vocabulary", menuText(1));
		TallaTecEditor relations = em.getHierarchyEditor(1);
		// Wrapped in onEdt so the editor is changed on the event thread; the returned value is
		// ignored.
		onEdt(() -> relations.insertVertex(1, new java.awt.Point(50, 50)));
		onEdt(() -> {
			// Refreshes the relation tree from the editor and selects its tab.
			em.updateHierarchy(1);
			em.hierarchyTabbedPane.setSelectedIndex(em.hierarchyTabbedPane.indexOfTab("Relations"));
			return null;
		});
		// once laid out, the tab shows the tree of the new type
		assertTrue(onEdt(() -> em.h_tree[1].isShowing() && em.h_tree[1].getRowCount() == 1 && em.h_tree[1].getHeight() > 0));
		// likewise the table of the individuals, once the first one is made
		onEdt(() -> {
			em.hierarchyTabbedPane.setSelectedIndex(em.hierarchyTabbedPane.indexOfTab("Individuals"));
			return null;
		});
		onEdt(() -> {
			// Clicked on the event thread; the new individual makes the table non-empty.
			find(vocabularyTab("Individuals"), AbstractButton.class, "New individual...").doClick();
			return null;
		});
		assertTrue(onEdt(() -> find(vocabularyTab("Individuals"), javax.swing.JTable.class, null).getVisibleRect().height > 0));
	}

	static String menuText(int i) {
		// Takes the item text from the submenu so tests address hierarchies by index instead of by
		// name.
		JMenu menu = (JMenu) menuItem("File", "Edit vocabulary");
		return menu.getItem(i).getText();
	}

	@Test
	void doubleClickOnATypeShowsItOnItsHierarchyGraph() throws Exception {
		openSampleCopy(dir);
		JTree tree = em.h_tree[0];
		// rows has expanded the whole tree, so this index is also the row index used for the
		// bounds.
		int row = rows(tree).indexOf("Person");
		java.awt.Rectangle r = tree.getRowBounds(row);
		for (java.awt.event.MouseListener l : tree.getMouseListeners()) {
			// One event with a click count of 2 goes through pressed, released and clicked for
			// each listener, as a real double click would.
			MouseEvent e = new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, MouseEvent.BUTTON1_DOWN_MASK,
					r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1);
			l.mousePressed(e);
			l.mouseReleased(e);
			l.mouseClicked(e);
		}
		TallaTecEditor ed = em.getHierarchyEditor(0);
		assertNotNull(ed);
		assertEquals("Person", ed.getSelectedObject().getLabel());
	}

	@Test
	void factPopupEditsAGraphInATab() throws Exception {
		openSampleCopy(dir);
		TreePath graph = pathOf(em.graphJTree, "John is the father of Mary");
		popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, graph, false), "Edit graph");
		CGObject g = (CGObject) ((DefaultMutableTreeNode) graph.getLastPathComponent()).getUserObject();
		TallaTecEditor ed = em.getGraphEditor(g);
		assertNotNull(ed);
		// The sample graph "John is the father of Mary" shows as three vertices.
		assertEquals(3, ed.getAllVertices().size());
		assertFalse(em.getEditorPane().getTabCount() == 0);
	}

	/** the tree of a tab of the graphs panel */
	static GraphJTree graphTree(String tab) {
		// The first GraphJTree inside the named tab of the graphs panel.
		return find((Container) em.graphTabbedPane.getComponentAt(em.graphTabbedPane.indexOfTab(tab)), GraphJTree.class, null);
	}

	static Container vocabularyTab(String tab) {
		return (Container) em.hierarchyTabbedPane.getComponentAt(em.hierarchyTabbedPane.indexOfTab(tab));
	}

	static int roots(String hierarchy) {
		return ((HierarchyProperty) em.getGraphSet().getProperty(hierarchy)).getRoots().size();
	}

	@Test
	void factPopupRenamesDeletesAndEditsTheWholeGraph() throws Exception {
		openSampleCopy(dir);
		TreePath g2 = pathOf(em.graphJTree, "Mary lives in Paris");
		CGObject graph = (CGObject) ((DefaultMutableTreeNode) g2.getLastPathComponent()).getUserObject();
		popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, g2, false), "Rename");
		// Rename left an editor open on the node; typing into its field and stopping the edit
		// commits the new label.
		find(em.graphJTree, JTextField.class, null).setText("Mary in Paris");
		em.graphJTree.stopEditing();
		assertEquals("Mary in Paris", graph.getLabel());
		popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, pathOf(em.graphJTree, "Mary in Paris"), false),
				"Edit whole graph");
		assertNotNull(em.getGraphEditor(graph));
		popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, pathOf(em.graphJTree, "Mary in Paris"), false),
				"Delete graph");
		// One of the sample's two facts remains after the delete.
		assertEquals(1, roots("GRAPH_HIERARCHY"));
		assertFalse(rows(em.graphJTree).contains("Mary in Paris"));
	}

	@Test
	void rulePopupAddsARuleThatOpensInAnEditor() throws Exception {
		openSampleCopy(dir);
		GraphJTree rules = graphTree("Rules");
		popup(EditorMenuFactory.instance().createTreeNodePopupMenu(rules, pathOf(rules, "rules"), true), "New rule");
		rules.cancelEditing();
		// 2 is the sample's one rule plus the new one, which also opens in an editor tab.
		assertEquals(2, roots("RULE_HIERARCHY"));
		assertNotNull(em.getEditorPane().getEditor("_rule1"));
	}

	@Test
	void constraintPopupAddsAndDeletesANegativeConstraint() throws Exception {
		openSampleCopy(dir);
		GraphJTree constraints = graphTree("Constraints");
		popup(EditorMenuFactory.instance().createConstraintTreeNodePopupMenu(constraints, pathOf(constraints, "default_set")),
				"New Negative constraint");
		constraints.cancelEditing();
		// kept with the facts, as a graph of type negative_constraint, until the project is read again
		assertEquals(3, roots("GRAPH_HIERARCHY"));
		assertTrue(rows(constraints).contains("_negconst1"));
		popup(EditorMenuFactory.instance().createConstraintTreeNodePopupMenu(constraints, pathOf(constraints, "_negconst1")),
				"Delete");
		assertEquals(2, roots("GRAPH_HIERARCHY"));
	}

	@Test
	void patternAndPrototypePopupsAddASet() throws Exception {
		openSampleCopy(dir);
		GraphJTree patterns = graphTree("Pattern Graphs");
		// Each popup's New set adds a node labelled "new set" to its own tree.
		popup(EditorMenuFactory.instance().createPatternTreeNodePopupMenu(patterns, pathOf(patterns, "default_set")), "New set");
		patterns.cancelEditing();
		assertTrue(rows(patterns).contains("new set"), rows(patterns).toString());
		GraphJTree protos = graphTree("Prototypic Graphs");
		popup(EditorMenuFactory.instance().createProtoTreeNodePopupMenu(protos, pathOf(protos, "default_set")), "New set");
		protos.cancelEditing();
		assertTrue(rows(protos).contains("new set"), rows(protos).toString());
	}

	@Test
	void moduleListMakesAModuleTheSelectorOffers() throws Exception {
		openSampleCopy(dir);
		// Clicked directly; the new module is both in the model and in the selector.
		find(vocabularyTab("Modules"), AbstractButton.class, "New module...").doClick();
		assertTrue(((fr.prineno.rcr.tallatec.model.ModuleProperty) em.getVocabulary().getProperty("MODULES")).getIterator().hasNext());
		javax.swing.JComboBox modules = find(em.moduleSelectorPanel, javax.swing.JComboBox.class, null);
		assertEquals(2, modules.getItemCount(), "no module and the new one");
	}

	@Test
	void typeDraggedIntoAModuleIsTheVocabularysOwn() throws Exception {
		openSampleCopy(dir);
		find(vocabularyTab("Modules"), AbstractButton.class, "New module...").doClick();
		// The new module's panel is the editor tab left selected by the click.
		ModulePanel panel = (ModulePanel) em.getEditorPane().getSelectedComponent();
		em.hierarchyTabbedPane.setSelectedIndex(em.hierarchyTabbedPane.indexOfTab("Concepts"));
		JTree tree = em.h_tree[0];
		TreePath person = pathOf(tree, "Person");
		// a drag and drop with the mouse, from the tree to the module's list
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(40);
		robot.waitForIdle();
		java.awt.Rectangle r = tree.getPathBounds(person);
		java.awt.Point from = tree.getLocationOnScreen(), to = panel.getLocationOnScreen();
		robot.mouseMove(from.x + r.x + 10, from.y + r.y + r.height / 2);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 10; i++)
			robot.mouseMove(from.x + r.x + 10 + (to.x + 100 - from.x - r.x - 10) * i / 10, from.y + r.y + (to.y + 100 - from.y - r.y) * i / 10);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// Gives the drop time to finish before the list is checked.
		Thread.sleep(500);
		assertEquals(1, panel.vertices.size());
		// the dropped type is the one of the hierarchy: its descendants add it no second time
		SwingUtilities.invokeAndWait(() -> panel.addDescendants((CGObject) panel.vertices.elementAt(0)));
		assertEquals("[Person, Man, Woman]", panel.vertices.toString());
	}

	@Test
	void individualsPanelListsTheMarkersAndEditsTheirGraph() throws Exception {
		openSampleCopy(dir);
		em.resourceTPane.setSelectedIndex(em.resourceTPane.indexOfTab("Vocabulary"));
		em.hierarchyTabbedPane.setSelectedIndex(em.hierarchyTabbedPane.indexOfTab("Individuals"));
		javax.swing.JTable table = find(vocabularyTab("Individuals"), javax.swing.JTable.class, null);
		// Three markers in the sample give three rows.
		assertEquals(3, table.getRowCount());
		table.setRowSelectionInterval(0, 0);
		java.awt.Rectangle r = table.getCellRect(0, 0, true);
		// A right-button release flagged as a popup trigger, so listeners that open their menu on
		// release do so.
		MouseEvent e = new MouseEvent(table, MouseEvent.MOUSE_RELEASED, 0, MouseEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true,
				MouseEvent.BUTTON3);
		for (java.awt.event.MouseListener l : table.getMouseListeners())
			l.mouseReleased(e);
		// The popup is placed in the frame's layered pane and is found there.
		JPopupMenu menu = find(frame().getLayeredPane(), JPopupMenu.class, null);
		int tabs = em.getEditorPane().getTabCount();
		popup(menu, "Edit individual graph");
		// Hidden after use so it does not linger into later tests.
		menu.setVisible(false);
		assertEquals(tabs + 1, em.getEditorPane().getTabCount());
	}

	@Test
	void vocabularyTreeRenamesAType() throws Exception {
		openSampleCopy(dir);
		JTree tree = em.h_tree[0];
		// City is the type with id _ct4.
		tree.startEditingAtPath(pathOf(tree, "City"));
		find(tree, JTextField.class, null).setText("Town");
		tree.stopEditing();
		HierarchyProperty types = (HierarchyProperty) em.getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		assertEquals("Town", types.searchById("_ct4").getLabel());
		assertTrue(rows(tree).contains("Town"));
		// the label of another type, written with the prefix of the language, is refused
		answer("OK", null);
		tree.startEditingAtPath(pathOf(tree, "Town"));
		find(tree, JTextField.class, null).setText("en:Person");
		tree.stopEditing();
		assertEquals("Town", types.searchById("_ct4").getLabel());
	}

	@Test
	void languageSelectorTurnsTheVocabularyMultilingual() throws Exception {
		openSampleCopy(dir);
		// Two dialogs follow in turn; each thread waits for a dialog with its own button.
		answer("Yes", null);
		answer("OK", null);
		onEdt(() -> {
			// Clicked inside onEdt, so this call returns only after both dialogs have been
			// answered.
			find(em.languageSelectorPanel, AbstractButton.class, "Set multilingual mode").doClick();
			return null;
		});
		javax.swing.JComboBox languages = onEdt(() -> find(em.languageSelectorPanel, javax.swing.JComboBox.class, null));
		assertNotNull(languages);
		assertTrue(onEdt(() -> languages.isShowing()));
		assertEquals(em.getLanguage(), languages.getSelectedItem());
	}
}
