/*
 * Tests the annotation views on their Swing side: the annotation editor with its toolbar and
 * popup, saving through the view's toolbar, drops into the editor, the general graph, a separately
 * saved publication graph, and the error view of the control. Open loads the project, attaches the
 * views, and then loads the author and general graphs on the event thread. Most steps that touch
 * Swing go through onEdt, so they run on the event thread while the test waits. The project and
 * views are instance fields, so each test method gets fresh ones.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec.editor.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;
import fr.prineno.rcr.tallatec.kernel.action.ControlLocalAction;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProjectTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.jgraph.graph.GraphConstants;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The views of the File Annotator on their Swing side (their workbench comes with the annotator's
 * start): the annotation editor, the general graph and the errors of the control.
 */
class AnnotationViewsTest {

	/**
	 * This path is the id of an annotation in annotations.cogxml, and the one to which the shared
	 * project opener gives the title "Memo".
	 */
	static final File MEMO = new File("/data/memo.txt");

	AnnotationProject project;
	AnnotationView annotations = new AnnotationView();
	BigGraphView general = new BigGraphView();

	/**
	 * Installs the resource type for files, whose pattern fills the description of a new
	 * annotation such as report.txt.
	 */
	@BeforeAll
	static void fileType() {
		TallatecPluginProjectTest.fileType();
	}

	/**
	 * Runs the job on the Swing event thread and waits for it. The Vector carries the result out
	 * of the lambda, and it still holds a null result, so get(0) works for jobs that return null.
	 * A checked exception from the job is kept and rethrown on the test thread.
	 */
	static <T> T onEdt(Callable<T> job) throws Exception {
		Vector<T> result = new Vector<T>();
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(job.call());
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null)
			throw failure[0];
		return result.get(0);
	}

	/** the project, its views and the author and general graphs, as the annotator's window opens them */
	void open() throws Exception {
		project = TallatecPluginProjectTest.open(TallatecPluginProjectTest.read("annotations.cogxml"));
		// The views are attached with updateView before the author and general graphs are loaded.
		onEdt(() -> {
			annotations.updateView(project);
			general.updateView(project);
			new AnnotationConceptTypeView().updateView(project);
			Hashtable<String, String> titles = new Hashtable<String, String>();
			project.loadAuthorGraph(TallatecPluginProjectTest.read("author.cogxml"));
			project.loadGeneralGraph(TallatecPluginProjectTest.read("gg.cogxml"), titles, null);
			return null;
		});
	}

	/** the memo opened from the explorer, its Description tab to the front */
	TallatecEditor editMemo() throws Exception {
		return onEdt(() -> {
			project.editAnnotation(MEMO);
			// Brings the Description tab to the front, so getEditor returns the editor of that
			// tab.
			annotations.annotPanel.selectTab(1);
			return annotations.getEditor();
		});
	}

	/**
	 * Searches depth-first and returns the first component of the type.
	 */
	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Reads the NAME of each button's action; components that are not buttons, such as separators,
	 * are skipped.
	 */
	static Vector<String> names(Component[] items) {
		Vector<String> names = new Vector<String>();
		for (Component c : items)
			if (c instanceof AbstractButton)
				names.add((String) ((AbstractButton) c).getAction().getValue(javax.swing.Action.NAME));
		return names;
	}

	static TreeSet<String> ids(Vector objects) {
		TreeSet<String> ids = new TreeSet<String>();
		for (Object o : objects)
			ids.add(((CGObject) o).getId());
		return ids;
	}

	@Test
	void annotationEditorOpensWithItsToolbarAndPopup() throws Exception {
		open();
		TallatecEditor editor = editMemo();
		assertSame(project.getGraphHierarchy().searchById("/data/memo.txt"), annotations.getCurrentAnnotation());
		assertEquals("Memo", annotations.getCurrentAnnotation().getPropertyValue("TITLE"));
		// The memo's description holds 2 concepts when it opens.
		assertEquals(2, editor.getAllVertices().size());

		JToolBar bar = find(annotations.annotPanel.tabbedPane.getSelectedComponent(), JToolBar.class);
		assertEquals(Arrays.asList("Insert concept", "Insert relation", "Control", "Arrange graph"), names(bar.getComponents()));

		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		CGObject name = ((SGGraphProperty) editor.getEditedObject().getProperty("GRAPH_PROPERTY")).searchConceptById("c1");
		// The popup on the concept c1 offers two entries. The popup on an empty point offers, as
		// its first entry, the insertion of a concept.
		JPopupMenu onConcept = onEdt(() -> graph.createPopupMenu(new Point(50, 50), null, null, graph.getGraphCell(name)));
		assertEquals(Arrays.asList("Show element in tree", "Properties..."), names(onConcept.getComponents()));
		JPopupMenu elsewhere = onEdt(() -> graph.createPopupMenu(new Point(300, 300), null, null, null));
		onEdt(() -> {
			((AbstractButton) elsewhere.getComponent(0)).doClick();
			return null;
		});
		// The click inserted one concept, so 2 vertices become 3.
		assertEquals(3, editor.getAllVertices().size(), "a concept inserted from the popup");
		assertTrue(find(bar, AbstractButton.class).getAction() instanceof DefaultActionFactory.InsertVertexAction);
		assertTrue(names(bar.getComponents()).contains(new ControlLocalAction(project, editor).getValue(javax.swing.Action.NAME)));
	}

	@Test
	void saveButtonWritesTheEditedAnnotationsInTheStorageDirectory(@TempDir Path dir) throws Exception {
		open();
		TallatecEditor editor = editMemo();
		// The storage directory comes from this preference, so it must be set before the save
		// runs.
		new ConfigurationScope().getNode("fr.prineno.rcr.tallatec").put("tallatecPathPreference", dir.toString());
		ToolBarManager bar = new ToolBarManager();
		annotations.addTallatecActions(bar);
		// The save action is the second item of the view's toolbar.
		ActionContributionItem save = (ActionContributionItem) bar.getItems()[1];
		save.getAction().run();
		// Splitting with limit -1 gives one more piece than occurrences, so a file with 4 concepts
		// gives 5. Running the read on the event thread orders it after any work the action queued
		// there.
		int before = onEdt(() -> Files.readString(dir.resolve("annot.cogxml")).split("<concept ", -1).length);
		// a concept inserted from the popup, not yet saved in the annotation
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		onEdt(() -> {
			((AbstractButton) graph.createPopupMenu(new Point(300, 300), null, null, null).getComponent(0)).doClick();
			return null;
		});
		save.getAction().run();
		// The count grows by exactly one, for the concept inserted from the popup.
		assertEquals(before + 1, (int) onEdt(() -> Files.readString(dir.resolve("annot.cogxml")).split("<concept ", -1).length));
	}

	@Test
	void conceptDroppedInTheEditorIsSavedInTheAnnotation() throws Exception {
		open();
		// a new annotation, its description completed from the pattern
		TallatecEditor editor = onEdt(() -> {
			project.editAnnotation(new File("/data/report.txt"));
			annotations.annotPanel.selectTab(1);
			return annotations.getEditor();
		});
		// The new annotation starts with the 3 concepts that the pattern completed.
		assertEquals(3, editor.getAllVertices().size());
		TallatecJGraph graph = (TallatecJGraph) editor.getComponent();
		// The text handed to a drag from the explorer for the memo file.
		String dragged = project.dragObject(MEMO);
		onEdt(() -> {
			// a concept type from the type view, then a file from the explorer (its id, as text)
			graph.getUI().setInsertionLocation(new Point(100, 150));
			graph.getTransferHandler().importData(graph,
					new HierarchyTransferableTreeNode(new Vector(Arrays.asList(project.getConceptTypeHierarchy().searchById("_ct5")))));
			graph.getUI().setInsertionLocation(new Point(200, 150));
			return graph.getTransferHandler().importData(graph, new StringSelection(dragged));
		});
		assertEquals(5, editor.getAllVertices().size());
		onEdt(() -> {
			// Writes the editor's graph back into the current annotation before its nested graphs
			// are read.
			annotations.saveAnnotation();
			return null;
		});
		TreeSet<String> texts = TallatecPluginProjectTest.described(annotations.getCurrentAnnotation());
		assertTrue(texts.containsAll(Arrays.asList("Name: report.txt", "Person: *", "Document: /data/memo.txt")), texts.toString());
		assertTrue(project.save().contains("idMarker=\"/data/memo.txt\""), "saved with the annotations");
	}

	@Test
	void generalGraphShowsTheOpenedAnnotationWithItsNeighbours() throws Exception {
		open();
		editMemo();
		TallatecEditor editor = general.getEditor();
		assertNotNull(editor);
		// Opening the memo shows it in the general graph together with its neighbours ann and r1.
		assertEquals(new TreeSet<String>(Arrays.asList("/data/memo.txt", "ann", "r1")), ids(editor.getAllVertices()));
		onEdt(() -> {
			project.editGeneralGraph(new String[] { "/data/plan.txt" }, true, true);
			return null;
		});
		// another annotation of the explorer, with its neighbours, beside those that stay shown
		assertTrue(ids(editor.getAllVertices()).containsAll(Arrays.asList("/data/plan.txt", "ann", "r2")));

		// an author relation on a generic person, which no relation of the general graph matches, is added to it
		AnnotationProject other = TallatecPluginProjectTest.open(TallatecPluginProjectTest.read("annotations.cogxml"));
		BigGraphView otherGeneral = new BigGraphView();
		// Dropping the individual referent turns the author graph's person into a generic one.
		String author = TallatecPluginProjectTest.read("author.cogxml").replace(" referent=\"individual\" idMarker=\"_m4\"", "");
		onEdt(() -> {
			otherGeneral.updateView(other);
			other.loadAuthorGraph(author);
			other.loadGeneralGraph(TallatecPluginProjectTest.read("gg.cogxml"), new Hashtable<String, String>(), null);
			return null;
		});
		onEdt(() -> {
			other.editGeneralGraph(new String[] { "/data/memo.txt" }, true, true);
			return null;
		});
		assertTrue(ids(otherGeneral.getEditor().getAllVertices()).contains("/data/memo.txt"));
	}

	@Test
	void publicationGraphIsSavedWithItsOwnMarkerBeforeTheGeneralGraphIsLoaded() throws Exception {
		project = TallatecPluginProjectTest.open(TallatecPluginProjectTest.read("annotations.cogxml"));
		// The support part declares the marker doc-report, which the graph's report concept uses.
		// No general graph is loaded in this test.
		String publication = "<cogxml><support add=\"true\"><conformity><marker id=\"doc-report\" label=\"report\" idType=\"_ct1\"/></conformity></support>"
				+ "<graph id=\"publication\" nature=\"fact\"><concept id=\"report\" idType=\"_ct1\" referent=\"individual\" idMarker=\"doc-report\"/>"
				+ "<concept id=\"ann\" idType=\"_ct5\" referent=\"individual\" idMarker=\"_m4\"/><relation id=\"p1\" idType=\"_rt1\"/>"
				+ "<edge cid=\"report\" rid=\"p1\" label=\"1\"/><edge cid=\"ann\" rid=\"p1\" label=\"2\"/></graph></cogxml>";
		String saved = onEdt(() -> {
			new SeparatedGraphView().updateView(project);
			project.loadSeparatedGraph(publication);
			project.editSeparatedGraph();
			return project.saveSeparatedGraph();
		});
		assertTrue(saved != null && saved.contains("<marker id=\"doc-report\""), saved);
	}

	@Test
	void controlMessageInTheErrorViewHighlightsItsObject() throws Exception {
		open();
		CGObject memo = project.getGraphHierarchy().searchById("/data/memo.txt");
		CGObject description = (CGObject) ((SGGraphProperty) memo.getProperty("GRAPH_PROPERTY")).getAllNestedGraphVector().elementAt(0);
		project.addConcept(description, "d1", new String[] { "_ct1" });
		// The relation links the new concept d1 and c1. Its arguments break the relation's
		// signature, so the control returns false and reports it.
		CGObject author = (CGObject) project.addRelation(description, "r1", "_rt1", new String[] { "d1", "c1" });
		assertFalse(onEdt(() -> project.control(true)));

		JTable table = find(project.getViewHandler().getErrorView().getComponent(), JTable.class);
		int row = 0;
		// Scans the error rows for the signature message among the other messages.
		while (!String.valueOf(table.getValueAt(row, 2)).contains("signature"))
			row++;
		final int message = row;
		onEdt(() -> {
			// Selecting the message's row opens its annotation and draws the relation with a line
			// width of 3.
			table.setRowSelectionInterval(message, message);
			return null;
		});
		assertSame(memo, annotations.getCurrentAnnotation(), "the annotation of the message opened");
		TallatecJGraph graph = (TallatecJGraph) annotations.getEditor().getComponent();
		assertEquals(3f, GraphConstants.getLineWidth(graph.getGraphCell(author).getAttributes()), "highlighted");
	}
}
