package fr.prineno.rcr.tallatec.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.TallatecMainTest;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.pub.TallaTecPluginFactory;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.util.HierarchyTreeTransferHandler;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.Clipboard;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The TallaTec view of the Indexing Studio on its Swing side (its workbench comes with the studio's
 * start): the manager of the annotated resources as the view joins it, on the editor's main
 * component, with its storage directory taken from the preferences, and the files annotated by
 * the resource type that the "annotatables" extension point gives.
 */
class ResourceManagerTest {

	static Path storage;
	static EditorManager em;

	/**
	 * The editor's main component is made once in a program: the view makes it in the studio, here
	 * the v1 program's start that the other tests share (emptied of their projects) stands for it.
	 */
	@BeforeAll
	static void open(@TempDir Path dir) throws Exception {
		TallatecPluginProjectTest.fileType();
		// the home of the program lasts as long as the program, after this class too
		TallatecMainTest.start(Files.createTempDirectory("home"));
		storage = dir;
		Files.copy(new File(TallatecPluginProjectTest.DATA, "voc.cogxml").toPath(), dir.resolve("voc.cogxml"));
		new ConfigurationScope().getNode("fr.prineno.rcr.tallatec").put("tallatecPathPreference", dir.toString());
		em = EditorManager.instance();
		onEdt(() -> {
			em.closeAll();
			ResourceManager.instance().restoreAuto();
			return null;
		});
	}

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

	/** the object selected in the studio: its annotation opens in the current editor */
	static TallaTecEditor select(Object o) throws Exception {
		return onEdt(() -> {
			ResourceManager.instance().edit(new Object[] { o }, null);
			return em.getCurrentEditor();
		});
	}

	/** drags the concept type of that label from the vocabulary tree into the editor */
	static void dropType(TallaTecEditor editor, String label) throws Exception {
		onEdt(() -> {
			HierarchyJTree tree = find(em.getHierarchyPane(), HierarchyJTree.class);
			HierarchyProperty types = (HierarchyProperty) em.getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
			tree.setSelectionPaths(types.getPaths(tree, types.searchByLabel(label).getId()));
			Clipboard clipboard = new Clipboard("drag");
			new HierarchyTreeTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
			JComponent graph = (JComponent) editor.getComponent();
			return graph.getTransferHandler().importData(graph, clipboard.getContents(null));
		});
	}

	static TreeSet<String> texts(TallaTecEditor editor) {
		TreeSet<String> texts = new TreeSet<String>();
		for (Object vertex : editor.getAllVertices())
			texts.add(vertex.toString().replace(" : ", ": "));
		return texts;
	}

	static <T> T find(Component c, Class<T> type) {
		if (type.isInstance(c))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child, type) != null)
					return find(child, type);
		return null;
	}

	@Test
	void selectedFileOpensItsAnnotationFromThePatternAndItsEditIsSavedAndRestored() throws Exception {
		File report = storage.resolve("report.txt").toFile();
		Files.write(report.toPath(), new byte[3000]);
		TallaTecEditor editor = select(report);
		assertEquals("[, Date: *, Document: *, Name: *, Size: *]", texts(editor).toString());
		CGObject annotation = ((HierarchyProperty) em.getGraphSet().getProperty("GRAPH_HIERARCHY")).searchById(report.getAbsolutePath());
		assertEquals("report.txt", annotation.getLabel());

		dropType(editor, "Person");
		TallaTecPluginFactory.getSingleton().saveTallaTecAnnotations();

		// the studio started again: a new object for the file, the annotation read back
		onEdt(() -> {
			ResourceManager.instance().restoreAuto();
			return null;
		});
		File again = new File(report.getPath());
		TallaTecEditor restored = select(again);
		assertNotSame(editor, restored, "the former editor closed");
		assertEquals("[, Date: *, Document: *, Name: *, Person: *, Size: *]", texts(restored).toString());
	}

	@Test
	void viewToolBarRunsTheEditorActions() throws Exception {
		ToolBarManager bar = new ToolBarManager();
		onEdt(() -> {
			new AnotherTallatecView().addTallatecActions(bar);
			return null;
		});
		Vector<String> names = new Vector<String>();
		Map<String, IAction> actions = new HashMap<String, IAction>();
		for (IContributionItem item : bar.getItems())
			if (item instanceof ActionContributionItem) {
				IAction action = ((ActionContributionItem) item).getAction();
				names.add(action.getText());
				actions.put(action.getText(), action);
			}
		assertEquals("[Undo, Redo, Copy..., Paste, Cut..., Message panel, Resource panel, Scale 1:1, Zoom in, Zoom out, Control]",
				names.toString());

		File memo = storage.resolve("memo.txt").toFile();
		Files.write(memo.toPath(), new byte[10]);
		TallaTecEditor editor = select(memo);
		dropType(editor, "Person");
		assertTrue(actions.get("Undo").isEnabled());
		run(actions.get("Undo"));
		assertFalse(texts(editor).contains("Person: *"), texts(editor).toString());
		run(actions.get("Redo"));
		assertTrue(texts(editor).contains("Person: *"), texts(editor).toString());

		boolean expanded = em.isResourcePanelExpanded();
		run(actions.get("Resource panel"));
		assertEquals(!expanded, em.isResourcePanelExpanded());
	}

	/** the view's button pressed: the Swing action runs on the event thread */
	static void run(IAction action) throws Exception {
		action.run();
		SwingUtilities.invokeAndWait(() -> {
		});
	}
}
