package fr.prineno.rcr.tallatec.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;
import fr.prineno.rcr.tallatec.plugin.annotation.ErrorView;
import fr.prineno.rcr.tallatec.pub.ICGObject;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JTable;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pellavik.annotator.FileItemFactory;

/**
 * The annotation project of the File Annotator without its workbench: the vocabulary and the
 * annotations it loads, the annotation of a file through the annotator's file factory, the CoGXML
 * it saves and restores, its control.
 */
public class TallatecPluginProjectTest {

	public static final File DATA = new File("src/test/resources/annotator");

	/**
	 * The "annotatables" resource type of the annotator for files: a Document described by the
	 * pattern myPattern (name, size and date of the file).
	 */
	@BeforeAll
	public static void fileType() {
		Map<String, String> thematic = new HashMap<String, String>();
		thematic.put("nestingType", "Description");
		thematic.put("patternName", "myPattern");
		Map<String, String> type = new HashMap<String, String>();
		type.put("id", "file");
		type.put("targetClass", "java.io.File");
		type.put("factoryClass", FileItemFactory.class.getName());
		type.put("conceptType", "Document");
		ResourceItemType.cachedTypes = new ResourceItemType[] { ResourceItemType.UNKNOWN_RESOURCE,
				new ResourceItemType(element(type, element(thematic)), 1) };
	}

	/** a configuration element of the extension registry with these attributes and children */
	static IConfigurationElement element(Map<String, String> attributes, IConfigurationElement... children) {
		FileItemFactory factory = new FileItemFactory();
		return (IConfigurationElement) Proxy.newProxyInstance(TallatecPluginProjectTest.class.getClassLoader(),
				new Class[] { IConfigurationElement.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getAttribute":
						return attributes.get(args[0]);
					case "getChildren":
						return children;
					case "getName":
						return "resourceType";
					case "createExecutableExtension":
						return factory;
					default:
						return null;
					}
				});
	}

	public static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
	}

	/**
	 * The project as the annotator's window opens it: vocabulary, annotations with their titles, the
	 * errors view, and the window's listener that makes an individual of a referent typed in a
	 * concept.
	 */
	public static AnnotationProject open(String annotations) throws Exception {
		AnnotationProject project = new AnnotationProject();
		new ErrorView().updateView(project);
		project.loadVocabulary(read("voc.cogxml"), "voc");
		Hashtable<String, String> titles = new Hashtable<String, String>();
		titles.put("/data/memo.txt", "Memo");
		project.restore(annotations, titles);
		project.addSelectionChangedListener(event -> {
			List sel = ((IStructuredSelection) event.getSelection()).toList();
			if (sel.size() == 2 && sel.get(0) instanceof String)
				project.setIndividual((String) sel.get(0), (String) sel.get(0), (ICGObject) sel.get(1), null);
		});
		return project;
	}

	/** the texts ("type: referent") of the concepts of the graphs nested in the annotation */
	public static TreeSet<String> described(CGObject annotation) {
		SGGraphProperty gprop = (SGGraphProperty) annotation.getProperty("GRAPH_PROPERTY");
		TreeSet<String> texts = new TreeSet<String>();
		for (Object nesting : gprop.getAllNestedGraphVector())
			for (Iterator<CGObject> it = ((SGGraphProperty) ((CGObject) nesting).getProperty("GRAPH_PROPERTY")).getConceptIterator(); it.hasNext();)
				texts.add(it.next().toString().replace(" : ", ": "));
		return texts;
	}

	@Test
	void fileAnnotatedWithItsCompletedPatternIsSavedAndRestoredUnchanged(@TempDir Path dir) throws Exception {
		AnnotationProject project = open(read("annotations.cogxml"));
		CGObject memo = project.getGraphHierarchy().searchById("/data/memo.txt");
		assertNotNull(memo, "annotation loaded");
		assertEquals("[Name: memo.txt, Person: Ann]", described(memo).toString());

		File report = dir.resolve("report.txt").toFile();
		Files.write(report.toPath(), new byte[2048]);
		IResourceItem item = project.newResourceFor(report);
		assertEquals(report.getAbsolutePath(), item.getId());
		CGObject annotation = project.createAnnotation(item);
		TreeSet<String> texts = described(annotation);
		assertEquals(3, texts.size());
		assertTrue(texts.contains("Name: report.txt"), texts.toString());
		assertTrue(texts.contains("Size: 2 Ko"), texts.toString());
		assertFalse(texts.toString().contains("#"), "every value of the pattern completed: " + texts);

		// restored, the annotation is the same; saved again (its nested graph now labelled by its
		// id, as the reader labels a graph without label), it is read back to the same document
		AnnotationProject restored = open(project.save());
		assertEquals(texts, described(restored.getGraphHierarchy().searchById(report.getAbsolutePath())));
		assertEquals(described(memo), described(restored.getGraphHierarchy().searchById("/data/memo.txt")));
		String saved = restored.save();
		assertEquals(saved, open(saved).save());
	}

	@Test
	void controlReportsABrokenSignature() throws Exception {
		AnnotationProject project = open(read("annotations.cogxml"));
		assertTrue(project.control(true));

		// author links a Document to a Person: here its second argument is a Name
		CGObject memo = project.getGraphHierarchy().searchById("/data/memo.txt");
		CGObject description = (CGObject) ((SGGraphProperty) memo.getProperty("GRAPH_PROPERTY")).getAllNestedGraphVector().elementAt(0);
		project.addConcept(description, "d1", new String[] { "_ct1" });
		project.addRelation(description, "r1", "_rt1", new String[] { "d1", "c1" });
		assertFalse(project.control(true));
		JTable table = find(project.getViewHandler().getErrorView().getComponent());
		String messages = "";
		for (int row = 0; row < table.getRowCount(); row++)
			messages += table.getValueAt(row, 2) + "\n";
		assertTrue(messages.contains("signature of relation type author is not respected: Name is not a kind of Person"), messages);
	}

	static JTable find(Component c) {
		if (c instanceof JTable)
			return (JTable) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				if (find(child) != null)
					return find(child);
		return null;
	}
}
