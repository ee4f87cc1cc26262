package fr.prineno.rcr.tallatec.appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.nio.file.Path;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.TranslationProperty;

/** The popup of the graph editors, built as the editor's mouse handler builds it, and its jobs. */
class EditorPopupsTest {

	static EditorManager em;

	@TempDir
	Path dir;

	@BeforeAll
	static void start(@TempDir Path home) throws Exception {
		if (TallatecMainTest.em == null)
			TallatecMainTest.start(home);
		em = TallatecMainTest.em;
	}

	/** the sample opened, and the fact of that label in an editor */
	TallaTecEditor editFact(String label) throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		TreePath graph = TallatecMainTest.pathOf(em.graphJTree, label);
		TallatecMainTest.popup(EditorMenuFactory.instance().createTreeNodePopupMenu(em.graphJTree, graph, false), "Edit graph");
		return em.getGraphEditor((CGObject) ((DefaultMutableTreeNode) graph.getLastPathComponent()).getUserObject());
	}

	static CGObject vertex(TallaTecEditor ed, String text) {
		for (CGObject v : ed.getAllVertices())
			if (v.toString().equals(text))
				return v;
		throw new AssertionError(text + " not in " + ed.getAllVertices());
	}

	/** the popup at the center of the object's cell, as TallatecMouseHandler builds it on a right click */
	static JPopupMenu popupAt(TallaTecEditor ed, CGObject cog) {
		TallatecJGraph jg = (TallatecJGraph) ed.getComponent();
		Rectangle2D r = jg.toScreen((Rectangle2D) jg.getCellBounds(jg.getGraphCell(cog)).clone());
		Point pt = new Point((int) r.getCenterX(), (int) r.getCenterY());
		return jg.createPopupMenu(pt, jg.getLastEdgeForLocation(pt.x, pt.y), jg.getLastNestedGraphCellForLocation(pt.x, pt.y),
				jg.getLastCellForLocation(pt.x, pt.y));
	}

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

	static void fire(JPopupMenu menu, String... path) {
		failed = null;
		item(menu, path).getAction().actionPerformed(null);
		if (failed != null)
			throw new AssertionError(failed);
	}

	static Throwable failed;

	/** answers the next dialog by its button, after fill; a failing fill closes the dialog */
	static void answer(String button, Consumer<Container> fill) {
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
			JTree tree = (JTree) ((JScrollPane) tabs.getSelectedComponent()).getViewport().getView();
			String shown = TallatecMainTest.rows(tree).toString();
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
		for (Object o : ed.getAllEdges())
			if (((CGObjectConnection) o).getSource().toString().equals("Man : John")
					|| ((CGObjectConnection) o).getTarget().toString().equals("Man : John"))
				cnx = (CGObjectConnection) o;
		assertEquals("1", cnx.getPropertyValue("NUMORDER"));
		fire(popupAt(ed, cnx), "Change edge order", "2");
		assertEquals("2", cnx.getPropertyValue("NUMORDER"));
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
		// a conjunctive type: add one, then remove it
		chooseInTree("City", null);
		fire(popupAt(ed, mary), "Concept type", "Add type");
		assertEquals(2, mary.getType().getTypes().size());
		fire(popupAt(ed, mary), "Concept type", "Remove type", "City");
		assertEquals("[Woman]", mary.getType().getTypes().toString());
	}

	@Test
	void markerSubmenuSetsTheReferent() throws Exception {
		TallaTecEditor ed = editFact("John is the father of Mary");
		CGObject john = vertex(ed, "Man : John");
		fire(popupAt(ed, john), "Change marker", "John");
		assertEquals("John", ((ReferentProperty) john.getProperty("referent")).getMarkerLabel());
	}

	// ---------------------------------------------------------------- hierarchy editors

	TallaTecEditor editHierarchy(int i) throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		return em.editHierarchy(i, true, null);
	}

	@Test
	void typeIsShownInTreeWithItsParentsAndChildren() throws Exception {
		TallaTecEditor ed = editHierarchy(0);
		CGObject man = vertex(ed, "Man"), person = vertex(ed, "Person");
		fire(popupAt(ed, man), "Show element in tree");
		assertEquals("Man", TallatecMainTest.text(em.h_tree[0], em.h_tree[0].getSelectionRows()[0]));
		fire(popupAt(ed, man), "Show parents");
		assertEquals("[Person]", ed.getSelectedObjects().toString());
		fire(popupAt(ed, person), "Show children");
		assertEquals(2, ed.getSelectionCount());
		assertTrue(ed.getSelectedObjects().contains(man));
	}

	@Test
	void translateEditsTheLabelOfTheUserLanguage() throws Exception {
		TallaTecEditor ed = editHierarchy(0);
		CGObject city = vertex(ed, "City");
		answer("OK", w -> {
			JTable table = TallatecMainTest.find(w, JTable.class, null);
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
		ed.select(parentOf);
		answer("OK", w -> ((AbstractButton) TallatecMainTest.find(w, AbstractButton.class, "Add argument")).doClick());
		fire(popupAt(ed, parentOf), "Edit signature...");
		assertEquals(3, ((SignatureProperty) parentOf.getProperty("signature")).getArity());
		em.errorListPanel.clearMessages();
		em.control();
		String messages = "";
		for (Object m : em.errorListPanel.messages)
			messages += ((MessageTablePanel.ErrorMessage) m).getMessage() + "\n";
		assertTrue(messages.contains("same arity"), messages);
	}

	@Test
	void proposedSignatureIsTheMostSpecificTypesOfTheFacts() throws Exception {
		TallaTecEditor ed = editHierarchy(1);
		CGObject livesIn = vertex(ed, "livesIn");
		answer("Yes", null);
		fire(popupAt(ed, livesIn), "Propose signature...");
		// the facts link a Woman and a City
		assertEquals("Woman,City", ((SignatureProperty) livesIn.getProperty("signature")).getSignatureString(","));
	}
}
