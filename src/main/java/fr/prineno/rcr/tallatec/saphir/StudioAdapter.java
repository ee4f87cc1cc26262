/*
 * Connects a selection source to the conceptual-graph editor: each selected element id is matched
 * to an annotation graph, one is created when none exists, and that graph is opened for editing.
 * initStorage loads the vocabulary, the annotation graphs and the editor's prototype and pattern
 * sets from fixed files under STORAGE_DIR. saveGraphSet writes the three graph sets back to those
 * same files. The fields voc, graph_set and graph_hierarchy are filled only by initStorage, so it
 * has to run before selection events or createAnnotation reach graph_hierarchy. initListeners
 * registers this object with the selection plugin singleton.
 */
package fr.prineno.rcr.tallatec.saphir;

import fr.dorrinia.ana.gen.synch.pub.ISynchSelectionListener;
import fr.dorrinia.ana.gen.synch.pub.SelectEvent;
import fr.dorrinia.ana.gen.synch.pub.SynchPluginFactory;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class StudioAdapter implements ISynchSelectionListener {
	/**
	 * Base directory for every file read or written here; file names are appended directly, so the
	 * trailing slash is required.
	 */
	protected final static String STORAGE_DIR = "C:/Storage/tallatec/";
	private CGObject voc = null;
	private CGObject graph_set = null;
	/**
	 * The "GRAPH_HIERARCHY" property of graph_set; annotation lookups and new annotation roots
	 * both go through it.
	 */
	private HierarchyProperty graph_hierarchy = null;

	protected void initListeners() throws Exception {
		SynchPluginFactory.getSingleton().addSelectionListener(this);
	}

	/**
	 * annotations.cogxml is written only when graph_set has been loaded, while the prototype and
	 * pattern sets are always written from the EditorManager's current sets.
	 */
	public void saveGraphSet() throws Exception {
		System.out.println("-> saveGraphSet() : " + graph_set);

		if (graph_set != null) {
			CoGXMLWriter.instance().writeGraphSet(new File(STORAGE_DIR + "annotations.cogxml"), graph_set);
		}
		CoGXMLWriter.instance().writeGraphSet(new File(STORAGE_DIR + "prototypics.cogxml"),
				EditorManager.instance().getProtoSet());
		CoGXMLWriter.instance().writeGraphSet(new File(STORAGE_DIR + "patterns.cogxml"),
				EditorManager.instance().getPatternSet());

	}

	protected void initStorage() throws Exception {
		EditorManager.instance().getDocManager().clear();
		File file = new File(STORAGE_DIR + "voc.cogxml");
		if (!file.exists()) {
			throw new Exception("can't find " + STORAGE_DIR + "voc.cogxml");
		}
		CoGXMLReader.instance().load(file);
		// The vocabulary is read first because the annotation, prototype and pattern sets are all
		// built against it.
		this.voc = CoGXMLReader.instance().createVocabulary();
		EditorManager.instance().setVocabulary(voc, null);

		// Unlike the prototype and pattern files, a missing annotations file is not created; it
		// aborts the whole load with an exception.
		file = new File(STORAGE_DIR + "annotations.cogxml");
		if (!file.exists()) {
			throw new Exception("can't find " + STORAGE_DIR + "annotations.cogxml");
		}

		CoGXMLReader.instance().load(file);
		this.graph_set = CoGXMLReader.instance().createGraphSet(this.voc);
		CoGXMLReader.instance().createRules(this.voc, this.graph_set);

		graph_hierarchy = (HierarchyProperty) this.graph_set.getProperty("GRAPH_HIERARCHY");

		// prototype graph set for editor
		file = new File(STORAGE_DIR + "prototypics.cogxml");
		// A missing prototype file is created holding only an empty <prototypics> root, so the
		// load below always has a file to read; an IOException is rethrown with the path in the
		// message.
		if (!file.exists()) {
			try {
				BufferedWriter out = new BufferedWriter(new FileWriter(file));
				out.write("<prototypics>");
				out.write("</prototypics>");
				out.close();
				file = new File(STORAGE_DIR + "prototypics.cogxml");
			} catch (IOException e) {
				throw new Exception("can't create " + STORAGE_DIR + "prototypics.cogxml", e);
			}
		}

		CoGXMLReader.instance().load(file);
		CGObject protoSet = CoGXMLReader.instance().createProtoSet(this.voc);
		HierarchyProperty protoprop = (HierarchyProperty) protoSet.getProperty("GRAPH_HIERARCHY");
		protoprop.run();
		EditorManager.instance().getDocManager().addProtoSet(protoSet, file);

		// pattern graph set for editor
		file = new File(STORAGE_DIR + "patterns.cogxml");
		// The same empty-file creation as for prototypes, with a <patterns> root, except that an
		// IOException from the writer propagates unchanged.
		if (!file.exists()) {
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write("<patterns>");
			out.write("</patterns>");
			out.close();
			file = new File(STORAGE_DIR + "patterns.cogxml");
		}

		CoGXMLReader.instance().load(file);
		CGObject patternSet = CoGXMLReader.instance().createPatternGraphSet(this.voc);
		HierarchyProperty patternprop = (HierarchyProperty) patternSet.getProperty("GRAPH_HIERARCHY");
		patternprop.run();
		EditorManager.instance().getDocManager().addPatternSet(patternSet, file);

		// The annotation hierarchy is built and handed to the editor only when it has at least one
		// vertex; an empty set is loaded but never passed to setGraphs. If run() leaves it
		// unavailable, initStorage fails.
		if (this.graph_set != null && graph_hierarchy.getVertexCount() > 0) {
			graph_hierarchy.run();
			if (!graph_hierarchy.available()) {
				throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
			}
			EditorManager.instance().setGraphs(this.graph_set, null);
		}
	}

	/**
	 * Builds a fact graph for a resource id that holds one concept with the same id, adds it as a
	 * root of graph_hierarchy and refreshes the editor's graph tree. Returns null when the editor
	 * has no vocabulary, and in that case nothing is registered.
	 */
	protected CGObject createAnnotation(String resourceId) {

		CGObject new_graph = new CGObject();

		new_graph.addProperty(new StringProperty("ID", resourceId, null));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", "annotations", "graph family"));
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", resourceId, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", resourceId, "graph label"));

		SGGraphProperty sgProp = new SGGraphProperty("GRAPH_PROPERTY");
		new_graph.addProperty(sgProp);
		new_graph.addProperty(new CorefProperty("COREF"));

		ConceptFactory cFactory = new ConceptFactory();
		CGObject concept = cFactory.createCGObject();
		Vocabulary voc = EditorManager.instance().getVocabulary();
		if (voc == null)
			return null;
		HierarchyProperty hp = (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");
		// FIXME how to define the type of an annotation ?
		// - a given type (domain specific)
		// - an domain independant "annotation" type
		// - a new concept type for each annotation
		// Currently, it simply must exists an _ANNOTATION concept type in
		// current vocabulary

		CGObject ct = hp.searchById("_ANNOTATION");
		// Without an _ANNOTATION type the user sees an error dialog, yet the concept is still
		// added, carrying only its ID with no type or display text.
		if (ct == null) {
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
					"Current used vocabulary doesnt contain required concept type: _ANNOTATION",
					"Problem with vocabulary", JOptionPane.ERROR_MESSAGE);
		} else {
			concept.addProperty(new TypeProperty(ct, "concept type"));
			concept.addProperty(new StringProperty("DISPLAY_TEXT", ct.getPropertyValue("LABEL") + " : *", null));
		}

		concept.addProperty(new StringProperty("ID", resourceId, null));
		sgProp.addConcept(concept);

		graph_hierarchy.addRoot(new_graph);

		EditorManager.instance().updateGraphTree();

		return new_graph;
	}

	/**
	 * An id unknown to graph_hierarchy gets a new annotation from createAnnotation; the found or
	 * new graph is then opened in the current display dimension.
	 */
	public void selectionEventFired(SelectEvent event) {
		CGObject annotation = null;

		String selectedSegmentId = event.getSelectedElementId();

		annotation = graph_hierarchy.searchById(selectedSegmentId);

		if (annotation == null) {
			annotation = createAnnotation(selectedSegmentId);
		}

		DisplayManager.instance().editGraphInCurrentDimension(annotation, 'S', Color.blue);
	}
}
