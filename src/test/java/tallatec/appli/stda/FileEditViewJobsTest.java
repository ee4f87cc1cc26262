/*
 * Checks the jobs of the File, Edit and View menus and the buttons of the Tasks view on the frame
 * that TallatecStdaMainTest.start builds, most of them on a copy of samples/family.cogxml made in
 * each test's own temporary folder. A dialog is answered by a handler set up with answer,
 * chooseFile or answerOption before the menu item that opens it is fired. Keys reach the program
 * in two ways: press goes through the frame's key bindings, where menu accelerators live, while
 * pressIn calls the graph's key listeners directly. flush waits until the events already queued
 * have run, so the checks see their effects. The frame and the home folder, where tallatec.config
 * and tallatec.prefs are written, are shared by all tests.
 */
package tallatec.appli.stda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static tallatec.appli.stda.TallatecStdaMainTest.answer;
import static tallatec.appli.stda.TallatecStdaMainTest.buttons;
import static tallatec.appli.stda.TallatecStdaMainTest.find;
import static tallatec.appli.stda.TallatecStdaMainTest.fire;
import static tallatec.appli.stda.TallatecStdaMainTest.menuItem;
import static tallatec.appli.stda.TallatecStdaMainTest.onEdt;
import static tallatec.appli.stda.TallatecStdaMainTest.project;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.action.edit.FactoryInsertAction;
import fr.prineno.rcr.tallatec2.ui.dialog.ZoomSlider;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.ConfigHandler;
import net.infonode.docking.View;
import tallatec.appli.stda.view.StdaGraphEditionView;

/**
 * The jobs of the File, Edit and View menus of TallaTec 1.1b, and the Tasks view's buttons, run
 * on the program built by its start class.
 */
class FileEditViewJobsTest {

	/**
	 * Taken from TallatecStdaMainTest after its start, and shared by every test.
	 */
	static JFrame frame;

	/**
	 * The temporary home given to start; the tests read tallatec.config and tallatec.prefs from
	 * it.
	 */
	static Path home;

	/**
	 * A new folder for each test, since JUnit makes a new test instance for each test method.
	 */
	@TempDir
	Path dir;

	@BeforeAll
	static void start(@TempDir Path home) throws Exception {
		FileEditViewJobsTest.home = home;
		TallatecStdaMainTest.start(home);
		frame = TallatecStdaMainTest.frame;
	}

	/** a copy of the family sample, opened through File > Open project... */
	ITallatecProject openFamily() throws Exception {
		File copy = dir.resolve("family.cogxml").toFile();
		// The copy is made only the first time in a test, so a second call reopens the same file
		// with whatever was saved into it in between.
		if (!copy.exists())
			Files.copy(Paths.get("samples/family.cogxml"), copy.toPath());
		// The project is closed first, and the file dialog's answer is set up before "Open
		// project..." is fired.
		SwingUtilities.invokeAndWait(() -> project().closeProject(true));
		chooseFile(copy);
		fire("File", "Open project...");
		assertEquals(copy, project().getCurrentFile());
		return project();
	}

	/** the edition of the fact, opened as the project view opens it */
	static CGraphEdition edit(String id) throws Exception {
		CGraphEdition edition = onEdt(() -> project().editGraph(id));
		// the search bar of the edition searches its first text once, 200 ms after it is made,
		// and clears the selection then
		Thread.sleep(400);
		flush();
		return edition;
	}

	/** presses the key in the focused window, as its key bindings take it */
	static void press(int key, int modifiers) throws Exception {
		// The event comes from the content pane and goes through the key bindings, so the menu
		// accelerators, such as Ctrl+S, take it.
		SwingUtilities.invokeAndWait(() -> SwingUtilities.processKeyBindings(new KeyEvent(frame.getContentPane(),
				KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED)));
	}

	/** presses the key in the graph of an edition, as its key listeners take it */
	static void pressIn(JGraphEdition edition, int key) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Component graph = edition.getComponent();
			// Ctrl is always held, so VK_V means Ctrl+V; the listeners are called directly,
			// whatever component has the focus.
			KeyEvent e = new KeyEvent(graph, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
					KeyEvent.CTRL_DOWN_MASK, key, KeyEvent.CHAR_UNDEFINED);
			for (KeyListener l : graph.getKeyListeners())
				l.keyPressed(e);
		});
	}

	/** chooses the file in the next file dialog, on the event thread */
	static void chooseFile(File file) {
		// The choice is posted with invokeLater, so it runs once the modal chooser is up.
		answer(JFileChooser.class, chooser -> SwingUtilities.invokeLater(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		}));
	}

	/** answers the next option dialog by its button */
	static void answerOption(String button) {
		// Every button with that text gets a click, each posted with invokeLater.
		answer(JOptionPane.class, pane -> {
			for (JButton b : buttons(pane))
				if (b.getText().equals(button))
					SwingUtilities.invokeLater(b::doClick);
		});
	}

	/** clicks the menu item, as a user does */
	static void click(String... path) throws Exception {
		JMenuItem item = menuItem(path);
		// The click runs on the event thread, and flush then lets the events it queued run too.
		SwingUtilities.invokeAndWait(item::doClick);
		flush();
	}

	static void flush() throws Exception {
		// The empty task runs only after everything queued before it, so returning from it means
		// that earlier work is done.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	// ============================== File ==============================

	@Test
	void theTasksViewsButtonsStartANewProjectAndOpenOne() throws Exception {
		SwingUtilities.invokeAndWait(() -> project().closeProject(true));
		View tasks = (View) project().getViewHandler().getTaskView();
		onEdt(() -> {
			// The lambda returns null because onEdt takes a lambda that gives back a value.
			for (JButton b : buttons(tasks))
				if (b.getText().equals("New project"))
					b.doClick();
			return null;
		});
		assertFalse(project().isClosed());
		assertNotNull(project().getVocabulary().getConceptTypeHierarchy().getRoot(true));
		// A new project has a concept type hierarchy with a root but no file yet.
		assertNull(project().getCurrentFile());

		SwingUtilities.invokeAndWait(() -> project().closeProject(true));
		// The path is made absolute, since it is compared with the project's current file.
		File family = new File("samples/family.cogxml").getAbsoluteFile();
		chooseFile(family);
		onEdt(() -> {
			for (JButton b : buttons(tasks))
				if (b.getText().equals("Open project..."))
					b.doClick();
			return null;
		});
		assertEquals(family, project().getCurrentFile());
		assertEquals("Person", project().getVocabulary().getConceptTypeLabel("_ct1", "en"));
	}

	@Test
	void theRecentProjectsMenuListsTheFilesOpenedAndOpensThem() throws Exception {
		ITallatecProject p = openFamily();
		File family = p.getCurrentFile();
		fire("File", "New project");
		assertNull(p.getCurrentFile());
		JMenu recent = (JMenu) menuItem("File", "Open recent project");
		// The menu is selected, as opening it would, before its first item is read.
		SwingUtilities.invokeAndWait(() -> recent.setSelected(true));
		JMenuItem first = (JMenuItem) recent.getMenuComponent(0);
		assertEquals("family.cogxml", first.getText());
		SwingUtilities.invokeAndWait(() -> first.getAction().actionPerformed(null));
		assertEquals(family, p.getCurrentFile());
		assertEquals(1, java.util.Collections.frequency(ConfigHandler.instance().getRecentFiles(), family),
				"a file opened again stays once, first");
		// closing keeps the list in ~/tallatec.config
		SwingUtilities.invokeAndWait(() -> p.closeProject(true));
		String config = Files.readString(home.resolve("tallatec.config"));
		assertTrue(config.contains(family.getAbsolutePath()), config);
		assertEquals(family, ConfigHandler.instance().getRecentFiles().get(0));
	}

	@Test
	void saveWritesTheProjectBackInItsFileWithCtrlS() throws Exception {
		ITallatecProject p = openFamily();
		SwingUtilities.invokeAndWait(() -> {
			// Cat is added under _ct0 and the project is marked as changed, so saving has
			// something to write.
			p.getVocabulary().addConceptType("_ct9", "Cat", "", "en");
			p.getVocabulary().getConceptTypeHierarchy().addEdge("_ct9", "_ct0");
			p.dirtyGraphSet();
		});
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK),
				menuItem("File", "Save project").getAccelerator());
		// Ctrl+S is pressed through the frame's key bindings, after checking that it is the
		// accelerator of "Save project".
		press(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
		assertFalse(p.isDirty());
		// The saved file holds the new label.
		assertTrue(Files.readString(p.getCurrentFile().toPath()).contains("label=\"Cat\""));
	}

	@Test
	void closeOffersToSaveAChangedProject() throws Exception {
		ITallatecProject p = openFamily();
		File file = p.getCurrentFile();
		String before = Files.readString(file.toPath());
		p.dirtyGraphSet();
		// Cancel, No and Yes are tried in turn, and each answer is set up just before the close it
		// answers.
		answerOption("Cancel");
		fire("File", "Close project");
		assertFalse(p.isClosed(), "cancelled, the project stays");

		answerOption("No");
		fire("File", "Close project");
		assertTrue(p.isClosed());
		// Once the project is closed, saving is no longer enabled.
		assertFalse(menuItem("File", "Save project").isEnabled());
		assertEquals(before, Files.readString(file.toPath()), "not saved");

		openFamily();
		SwingUtilities.invokeAndWait(() -> {
			p.getVocabulary().addConceptType("_ct9", "Cat", "", "en");
			p.dirtyGraphSet();
		});
		answerOption("Yes");
		fire("File", "Close project");
		assertTrue(p.isClosed());
		assertTrue(Files.readString(file.toPath()).contains("label=\"Cat\""), "saved");
	}

	@Test
	void exitIsCtrlQAndOffersToSaveFirst() throws Exception {
		ITallatecProject p = openFamily();
		p.dirtyGraphSet();
		assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK), menuItem("File", "Exit").getAccelerator());
		answerOption("Cancel");
		// Ctrl+Q goes through the key bindings; cancelling the save question keeps both the
		// project and the frame.
		press(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK);
		assertFalse(p.isClosed(), "cancelled, the program goes on with its project");
		assertTrue(frame.isDisplayable());
	}

	// ============================== Edit ==============================

	@Test
	void undoThenRedoAConceptInsertedFromTheEditionsToolbar() throws Exception {
		openFamily();
		CGraphEdition edition = edit("_g1");
		int before = edition.getAllVertices().size();
		// Only the first button whose action is a FactoryInsertAction is clicked, so exactly one
		// concept is added.
		for (JButton b : buttons((View) project().getViewHandler().getEditionView("_g1")))
			if (b.getAction() instanceof FactoryInsertAction) {
				SwingUtilities.invokeAndWait(b::doClick);
				break;
			}
		assertEquals(before + 1, edition.getAllVertices().size());
		assertTrue(menuItem("Edit", "Undo...").isEnabled());
		// Undo takes the count back to before, and Redo brings the inserted concept back.
		fire("Edit", "Undo...");
		assertEquals(before, edition.getAllVertices().size());
		assertTrue(menuItem("Edit", "Redo...").isEnabled());
		fire("Edit", "Redo...");
		assertEquals(before + 1, edition.getAllVertices().size());
		assertTrue(menuItem("Edit", "Undo...").isEnabled());
	}

	@Test
	void copyCutAndPasteFromTheMenuAndWithTheirKeys() throws Exception {
		ITallatecProject p = openFamily();
		CGraphEdition edition = edit("_g1");
		TallatecJGraph graph = (TallatecJGraph) edition.getComponent();
		// c1 is selected by id, copied and pasted, and the edition is saved so the fact graph
		// holds the copy.
		SwingUtilities.invokeAndWait(() -> graph.select(new String[] { "c1" }));
		fire("Edit", "Copy");
		assertTrue(menuItem("Edit", "Paste").isEnabled());
		fire("Edit", "Paste");
		SwingUtilities.invokeAndWait(() -> {
			try {
				edition.save();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		CGraph fact = p.getKnowledgeBase().getFactGraph("_g1");
		assertEquals(3, fact.getConcepts().size(), "the copy is a concept of its own");

		// cut with its edge, undone, then cut again
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeAndWait(() -> graph.select(new String[] { "c2" }));
			fire("Edit", "Cut");
			assertNull(graph.getGraphCell("c2"));
			assertEquals(1, edition.getAllEdges().size(), "the edge of the cut concept is left");
			if (i == 0)
				fire("Edit", "Undo...");
		}
		int count = edition.getAllVertices().size();
		// Ctrl+V pastes the cut c2 back, one vertex more.
		pressIn(edition, KeyEvent.VK_V);
		assertEquals(count + 1, edition.getAllVertices().size());

		SwingUtilities.invokeAndWait(() -> graph.select(new String[] { "c1" }));
		pressIn(edition, KeyEvent.VK_X);
		// Ctrl+X removes c1; the Ctrl+V after Ctrl+C adds one vertex, so the count is count + 1
		// again.
		assertNull(graph.getGraphCell("c1"));
		pressIn(edition, KeyEvent.VK_C);
		pressIn(edition, KeyEvent.VK_V);
		assertEquals(count + 1, edition.getAllVertices().size());
	}

	@Test
	void selectAllSelectsEveryVertexAndArc() throws Exception {
		openFamily();
		CGraphEdition edition = edit("_g1");
		fire("Edit", "Select all");
		// two concepts, a relation and its two arcs
		assertEquals(5, edition.getSelectionCount());
	}

	@Test
	void searchTypeShowsTheTypeFoundInItsTree() throws Exception {
		ITallatecProject p = openFamily();
		// Each row holds the submenu, the text typed and the id expected to be selected.
		String[][] searched = { { "Concept type...", "Wom", "_ct3" }, { "Relation type...", "lives", "_rt2" },
				{ "Nesting type...", "Nest", "_nt0" } };
		// Row h is checked in type view h + 1: concept types in 1, relation types in 2 and nesting
		// types in 3.
		for (int h = 0; h < 3; h++) {
			String[] s = searched[h];
			answer(JTextField.class, field -> SwingUtilities.invokeLater(() -> {
				field.setText(s[1]);
				for (JButton b : buttons(SwingUtilities.getWindowAncestor(field)))
					if (b.getText().equals("OK"))
						b.doClick();
			}));
			fire("Edit", "Search type...", s[0]);
			JTree tree = find((View) p.getViewHandler().getTypeView(h + 1), JTree.class);
			assertNotNull(tree.getSelectionPath(), s[0]);
			// The cog field of the selected node holds the id of the type.
			assertEquals(s[2], ((Hierarchy.HNode) tree.getSelectionPath().getLastPathComponent()).cog);
		}
	}

	// ============================== View ==============================

	@Test
	void showViewBringsEachDockedViewBack() throws Exception {
		JMenu views = (JMenu) menuItem("View", "Show view");
		// Each item of "Show view" is clicked in turn; the Tasks view comes from the view handler,
		// and any other view is searched in the content pane by its title.
		for (Component c : views.getMenuComponents()) {
			JMenuItem item = (JMenuItem) c;
			click("View", "Show view", item.getText());
			View view = item.getText().equals("Tasks") ? (View) project().getViewHandler().getTaskView()
					: views(frame.getContentPane(), item.getText());
			assertTrue(view != null && view.isShowing(), item.getText());
		}
	}

	/** the docked view of this title that the component holds, or null */
	static View views(java.awt.Container c, String title) {
		// Depth first: the first view with this title wins.
		for (Component child : c.getComponents()) {
			if (child instanceof View && ((View) child).getTitle().equals(title))
				return (View) child;
			View found = child instanceof java.awt.Container ? views((java.awt.Container) child, title) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void theLayoutSavedIsTheOneTheNextStartShowsAndTheDefaultComesBack() throws Exception {
		ITallatecProject p = openFamily();
		Component graph = edit("_g1").getComponent();
		// the user works in the edition: its view is the one the editors' tab window last focused
		SwingUtilities.invokeAndWait(() -> {
			frame.toFront();
			graph.requestFocus();
		});
		// The wait gives the focus request time to take effect before the layout is changed.
		Thread.sleep(300);
		click("View", "Show view", "Console");
		assertNotNull(views(frame.getContentPane(), "Console"));
		click("View", "Save current layout");
		assertTrue(Files.isRegularFile(home.resolve("tallatec.prefs")));
		// A new ViewManager is built on the event thread, reading the saved layout as the next
		// start of the program would.
		ViewManager next = onEdt(ViewManager::new);
		flush();
		assertNotNull(views(next.getRootWindow(), "Console"), "the next start shows the console");
		// the edition open then is not read back, and the next ones open beside the Tasks view
		CGraphEdition edition = onEdt(() -> {
			// The edition for _g2 is made and started by hand, without going through the project.
			CGraphEdition e = new CGraphEdition(p, p.getGraphSet(), p.getKnowledgeBase().getFactGraph("_g2"));
			e.edit();
			return e;
		});
		View opened = onEdt(() -> (View) next.insertView(new StdaGraphEditionView("_g2", edition)));
		// The new view goes in the same window as the Tasks view.
		assertEquals(((View) next.getTaskView()).getWindowParent(), opened.getWindowParent());

		click("View", "Restore default layout");
		// After restoring the default layout, the Console is gone both from the frame and from a
		// newly built ViewManager.
		assertNull(views(frame.getContentPane(), "Console"));
		ViewManager after = onEdt(ViewManager::new);
		flush();
		assertNull(views(after.getRootWindow(), "Console"));
		assertNotNull(views(after.getRootWindow(), "Project"));
	}

	@Test
	void zoomInOutOneToOneAndTheSliderSetTheScaleOfTheEdition() throws Exception {
		openFamily();
		CGraphEdition edition = edit("_g1");
		ZoomSlider slider = find((View) project().getViewHandler().getEditionView("_g1"), ZoomSlider.class);
		fire("View", "Zoom in");
		// One zoom in gives 1.3, and the slider shows the scale as a percentage: 1.3 gives 130.
		assertEquals(1.3, edition.getScale(), 1e-6);
		assertEquals(130, slider.getValue(), "the slider follows");
		fire("View", "Zoom out");
		assertEquals(1.0, edition.getScale(), 1e-6);
		fire("View", "Zoom in");
		fire("View", "Scale 1:1");
		assertEquals(1.0, edition.getScale(), 1e-6);
		assertEquals(100, slider.getValue());
		// A slider value of 250 gives a scale of 2.5.
		SwingUtilities.invokeAndWait(() -> slider.setValue(250));
		assertEquals(2.5, edition.getScale(), 1e-6);
		// zoomed in past 10, zoom out still reduces the view, down to 30% and no further
		while (edition.getScale() < 10)
			fire("View", "Zoom in");
		// The scale reached after the first zoom in that took it to 10 or more.
		double in = edition.getScale();
		fire("View", "Zoom out");
		assertTrue(edition.getScale() < in, "zoom out from " + in);
		// Twenty zoom outs are enough to reach the floor of 0.3 from there.
		for (int i = 0; i < 20; i++)
			fire("View", "Zoom out");
		assertEquals(0.3, edition.getScale(), 1e-6);
	}

	@Test
	void refreshWithF5RedrawsTheLabelsOfTheEdition() throws Exception {
		ITallatecProject p = openFamily();
		CGraphEdition edition = edit("_g1");
		TallatecJGraph graph = (TallatecJGraph) edition.getComponent();
		// The new label is added to the vocabulary without updating the edition, so the cell keeps
		// its old text until F5.
		p.getVocabulary().getConceptTypeTranslator().addLabel("_ct2", "Male", "en");
		assertFalse(graph.getGraphCell("c1").toString().contains("Male"));
		press(KeyEvent.VK_F5, 0);
		assertTrue(graph.getGraphCell("c1").toString().contains("Male"), graph.getGraphCell("c1").toString());
	}

	@Test
	void sugiyamaArrangementsLayTheHierarchyOutAcrossOrDown() throws Exception {
		openFamily();
		JGraphEdition edition = onEdt(() -> project().editHierarchy(1));
		fire("View", "Horizontal arrangement");
		// Man and Woman under Person under Top
		double[] x = { edition.getVertexPosition("_ct0").getX(), edition.getVertexPosition("_ct1").getX(),
				edition.getVertexPosition("_ct2").getX() };
		assertTrue(x[0] < x[1] && x[1] < x[2], java.util.Arrays.toString(x));
		fire("View", "Vertical arrangement");
		double[] y = { edition.getVertexPosition("_ct0").getY(), edition.getVertexPosition("_ct1").getY(),
				edition.getVertexPosition("_ct2").getY() };
		assertTrue(y[0] < y[1] && y[1] < y[2], java.util.Arrays.toString(y));
	}

	@Test
	void springLayoutStartsAndStopsFromTheEditionsToolbar() throws Exception {
		openFamily();
		CGraphEdition edition = edit("_g1");
		// c2 is moved far away to (2000, 2000), so the spring layout has a long way to pull it
		// back.
		SwingUtilities.invokeAndWait(() -> edition.refresh(((TallatecJGraph) edition.getComponent()).getGraphCell("c2"), 2000, 2000));
		double far = edition.getVertexPosition("c2").getX();
		AbstractButton spring = null;
		for (JButton b : buttons((View) project().getViewHandler().getEditionView("_g1")))
			if ("Arrange graph".equals(b.getAction() == null ? null : b.getAction().getValue(javax.swing.Action.NAME)))
				spring = b;
		AbstractButton button = spring;
		SwingUtilities.invokeAndWait(button::doClick);
		assertEquals("Stop arrangement", button.getAction().getValue(javax.swing.Action.NAME));
		// The layout runs for 1.5 seconds before the second click stops it.
		Thread.sleep(1500);
		SwingUtilities.invokeAndWait(button::doClick);
		assertEquals("Arrange graph", button.getAction().getValue(javax.swing.Action.NAME));
		assertTrue(edition.getVertexPosition("c2").getX() < far, far + " -> " + edition.getVertexPosition("c2").getX());
	}
}
