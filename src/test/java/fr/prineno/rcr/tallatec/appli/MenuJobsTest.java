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
import javax.swing.JMenuItem;
import javax.swing.JToolBar;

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

	static EditorManager em;

	@TempDir
	Path dir;

	@BeforeAll
	static void start(@TempDir Path home) throws Exception {
		if (TallatecMainTest.em == null)
			TallatecMainTest.start(home);
		em = TallatecMainTest.em;
	}

	/** the action of the main menu item of that class (the first one) */
	static Action action(Class<?> type) {
		Action a = find(TallatecMainTest.frame().getJMenuBar(), type);
		assertNotNull(a, "no menu item " + type.getSimpleName());
		return a;
	}

	static Action find(Container c, Class<?> type) {
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (child instanceof AbstractButton && type.isInstance(((AbstractButton) child).getAction()))
				return ((AbstractButton) child).getAction();
			if (child instanceof Container) {
				Action a = find((Container) child, type);
				if (a != null)
					return a;
			}
		}
		return null;
	}

	static void run(Action a) {
		assertTrue(a.isEnabled(), a.getValue(Action.NAME) + " enabled");
		a.actionPerformed(null);
	}

	/** the sample's fact "John is the father of Mary" in its editor */
	TallaTecEditor editFact() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		CGObject g = TallatecMainTest.facts().searchById("_g1");
		TallaTecEditor ed = em.editGraph(g, true);
		assertSame(ed, em.getCurrentEditor());
		return ed;
	}

	@Test
	void insertVertexThenUndoAndRedo() throws Exception {
		TallaTecEditor ed = editFact();
		JMenu insert = (JMenu) TallatecMainTest.menuItem("Graph", "Insert vertex");
		insert.setSelected(true);
		assertTrue(insert.getItemCount() >= 2, "one item a factory");
		insert.getItem(0).getAction().actionPerformed(null);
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
		assertEquals(ed.getAll().size(), ed.getSelectionCount());
		ed.select(ed.getAllVertices().elementAt(0));
		run(action(CopyAction.class));
		run(action(PasteAction.class));
		Vector<CGObject> vertices = ed.getAllVertices();
		assertEquals(4, vertices.size());
		assertEquals(4, new java.util.HashSet<CGObject>(vertices).size(), "the pasted vertex is an object of its own");
		ed.select(vertices.elementAt(3));
		run(action(CutAction.class));
		assertEquals(3, ed.getAllVertices().size());
	}

	@Test
	void messagePanelShowsAndHides() {
		boolean shown = em.isMessagePanelExpanded();
		run(action(ViewMessagePanelAction.class));
		assertEquals(!shown, em.isMessagePanelExpanded());
		run(action(ViewMessagePanelAction.class));
		assertEquals(shown, em.isMessagePanelExpanded());
	}
}
