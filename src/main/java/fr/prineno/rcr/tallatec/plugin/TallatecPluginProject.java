package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.appli.util.GraphDuplicator;
import fr.prineno.rcr.tallatec.appli.util.ReferentResolver;
import fr.prineno.rcr.tallatec.kernel.DefaultProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.RelationFactory;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.pub.ICGObject;
import fr.prineno.rcr.tallatec.pub.ITallaTec;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.StringReader;
import java.nio.file.Files;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.dom4j.io.DOMReader;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.xml.sax.InputSource;

/**
 * A project of the TallaTec plug-in: the resources annotated (IResourceItem), each with its
 * annotation graph in the project's graph set, the vocabulary the annotations are typed by and the
 * selection of the editors, which the project provides to the workbench. A concept whose label
 * names an individual yet unknown is selected with that name (a referent string, then the concept),
 * for the host to make the individual (setIndividual).
 */
public abstract class TallatecPluginProject extends DefaultProjectEnvironment implements ITallaTec, ISelectionProvider {

	/** the resources of the session, each with the annotation of the same id */
	protected Collection<IResourceItem> resources = new HashSet<IResourceItem>();

	/** the graphs deleted undoably, by id */
	protected Map<String, HierarchyProperty> deleteHistory = new HashMap<String, HierarchyProperty>();

	protected IStructuredSelection currentSelection = null;

	private List<ResourceManagerListener> listeners = new ArrayList<ResourceManagerListener>();
	private List<ISelectionChangedListener> selectionListeners = new ArrayList<ISelectionChangedListener>();

	/**
	 * @param filePath
	 *            a CoGXML document (vocabulary and annotations) to load, or null
	 * @param language
	 *            the language of the labels, or null for the language of the profile
	 */
	public TallatecPluginProject(String filePath, String language) {
		super(language);
		referentResolver = new ReferentResolver() {
			public void updateReferent(CGObject concept, String referentString) {
				concept.addProperty(new ReferentProperty("generic"));
				concept.addProperty(new StringProperty("DISPLAY_TEXT", concept.getProperty("type") + ": *", null));
				setSelection(new ObjectsSelection(new Object[] { referentString, concept }));
			}
		};
		if (filePath != null)
			try {
				load(new InputSource(new File(filePath).toURI().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/** a selection of a fixed array of objects */
	public static class ObjectsSelection implements IStructuredSelection {
		protected final Object[] objs;

		public ObjectsSelection(Object[] objs) {
			this.objs = objs;
		}

		public boolean isEmpty() {
			return objs.length == 0;
		}

		public Object getFirstElement() {
			return isEmpty() ? null : objs[0];
		}

		public Iterator iterator() {
			return Arrays.asList(objs).iterator();
		}

		public Object[] toArray() {
			return objs;
		}

		public List toList() {
			return Arrays.asList(objs);
		}

		public int size() {
			return objs.length;
		}
	}

	// *******************************************************
	// Resources and their listeners
	// *******************************************************

	/** the listeners hear of the change only when the item is new */
	public void addResource(IResourceItem item) {
		if (resources.add(item))
			fireResourcesChanged(new IResourceItem[] { item }, IResourceItem.NONE);
	}

	public void addResourcesManagerListener(ResourceManagerListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeResourcesManagerListener(ResourceManagerListener listener) {
		listeners.remove(listener);
	}

	protected void fireResourcesChanged(IResourceItem[] itemsAdded, IResourceItem[] itemsRemoved) {
		ResourceManagerEvent event = new ResourceManagerEvent(this, itemsAdded, itemsRemoved);
		for (ResourceManagerListener listener : new ArrayList<ResourceManagerListener>(listeners))
			listener.resourcesChanged(event);
	}

	/** the resource of the object, or null if it has none yet */
	public IResourceItem existingResourceFor(Object obj) {
		if (obj == null)
			return null;
		for (IResourceItem item : resources)
			if (item.isResourceFor(obj))
				return item;
		return null;
	}

	/** the resource of the object, made and registered by the first resource type that takes it */
	public IResourceItem newResourceFor(Object obj) {
		ResourceItemType[] types = ResourceItemType.getTypes();
		for (int i = 0; i < types.length; i++) {
			IResourceItem item = types[i].newResource(obj);
			if (item != null) {
				addResource(item);
				return item;
			}
		}
		return null;
	}

	/** the id of the resource of the object, dragged as text to the editors (dropResource) */
	public String dragObject(Object o) {
		IResourceItem item = existingResourceFor(o);
		if (item == null)
			item = newResourceFor(o);
		return item == null ? null : item.getId();
	}

	// *******************************************************
	// Selection
	// *******************************************************

	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	public ISelection getSelection() {
		return currentSelection;
	}

	public void setSelection(ISelection selection) {
		currentSelection = (IStructuredSelection) selection;
		for (ISelectionChangedListener listener : new ArrayList<ISelectionChangedListener>(selectionListeners))
			listener.selectionChanged(new SelectionChangedEvent(this, currentSelection));
	}

	// *******************************************************
	// Annotations
	// *******************************************************

	/** opens the annotations of the objects, each made first when it does not exist */
	public abstract void editAnnotation(Object[] objs);

	public void editAnnotation(Object o) {
		editAnnotation(new Object[] { o });
	}

	public void edit(Object o, String key) {
		editAnnotation(new Object[] { o });
	}

	public void edit(Object[] o, String key) {
		editAnnotation(o);
	}

	/**
	 * Builds the annotation graph of a resource and adds it to the graph set: one concept of the
	 * resource type's concept type, with the resource's id, and one nesting per thematic of the
	 * type, filled by a copy of the thematic's pattern where the resource completes it ("#i" in a
	 * concept becomes its i-th value), else by an empty graph.
	 */
	public CGObject createAnnotation(IResourceItem item) {
		CGObject new_graph = new CGObject();

		// add default properties : identifier, nature, graph_type
		new_graph.addProperty(new StringProperty("ID", item.getId(), null));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", "annotations", "graph family"));

		// add new properties : DISPLAY_TEXT and LABEL
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", item.getId(), "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", item.getId(), "graph label"));

		SGGraphProperty sgProp = new SGGraphProperty("GRAPH_PROPERTY");
		new_graph.addProperty(sgProp);
		new_graph.addProperty(new CorefProperty("COREF"));

		// Ajout du concept de base
		ConceptFactory cFactory = new ConceptFactory(this);
		CGObject concept = cFactory.createCGObject();

		if (voc == null)
			return null;

		// Récupération du type à partir du vocabulaire
		CGObject ct = getConceptTypeHierarchy().searchByLabel(item.getType().getConceptType());
		if (ct == null) {
			JOptionPane.showMessageDialog(getFrame(), "Current used vocabulary doesnt contain required concept type:"
					+ item.getType().getConceptType(), "Problem with vocabulary", JOptionPane.ERROR_MESSAGE);
		} else {
			concept.addProperty(new TypeProperty(ct, "concept type"));
			concept.addProperty(new StringProperty("DISPLAY_TEXT", ct.getPropertyValue("LABEL") + " : *", null));
		}

		// the concept has the id of its graph
		concept.addProperty(new StringProperty("ID", item.getId(), null));
		sgProp.addConcept(concept);

		getGraphHierarchy().addRoot(new_graph);

		HierarchyProperty hprop = getNestingTypeHierarchy();
		sgProp.run();

		Enumeration<String> e = item.getType().getThematicNames();
		while (e.hasMoreElements()) {
			String nestedTypeLabel = e.nextElement();
			// type du graphe imbriqué auto-généré à partir du vocabulaire
			CGObject nestedType = hprop.searchByLabel(nestedTypeLabel);

			// création du graphe imbriqué et configuration
			CGObject newNesting = new NestedGraphFactory(this).createCGObject();
			newNesting.addProperty(new TypeProperty(nestedType));
			newNesting.addProperty(new StringProperty("DISPLAY_TEXT", (String) nestedType.getPropertyValue("LABEL"), null));

			// le nom du patron associé au type nestedTypeLabel, complété pour la ressource
			String[] completion = null;
			String patternName = item.getType().getPatternName(nestedTypeLabel);
			if (patternName != null)
				completion = item.getType().completePattern(item, patternName);

			CGObject newGraph;
			if (completion != null && completion.length > 0) {
				CGObject pattern = getPatternGraphHierarchy().searchByLabel(patternName);
				// On clone le graphe dans le graphe imbriqué, sous un identifiant neuf comme createNestedGraph
				newGraph = GraphDuplicator.cloneGraph(pattern, null, new VMID().toString());

				// On remplace les valeurs de complétion : #1 , #2, #3 ...
				SGGraphProperty gprop = (SGGraphProperty) newGraph.getProperty("GRAPH_PROPERTY");
				Iterator<CGObject> cIterator = gprop.getConceptIterator();
				while (cIterator.hasNext()) {
					CGObject c = cIterator.next();
					for (int i = 1; i <= completion.length; i++) {
						if (c.toString().endsWith("#" + i)) {
							int idx = c.toString().lastIndexOf("#" + i);
							cFactory.editInPlace(c, c.toString().substring(0, idx) + completion[i - 1]);
						}
					}
				}
			} else {
				newGraph = createNestedGraph(new_graph);
			}

			newNesting.addProperty(newGraph.getProperty("GRAPH_PROPERTY"));
			newNesting.addProperty(new StringProperty("ID", (String) newGraph.getId(), null));

			sgProp.addNestedGraph((String) new_graph.getId(), newNesting);
			sgProp.run();
		}
		// the nested graphs join the hierarchy of the graph set, under the annotation
		try {
			editionManager.updateGraphSet(graphSet);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return new_graph;
	}

	/** the id and label of the individuals that are referents in the graphs of the set, less those of the vocabulary */
	public Map<String, String> getUsedGraphSetMarkers(CGObject graphSet) {
		Map<String, String> markers = new LinkedHashMap<String, String>();
		MarkerProperty ontoMarkers = (MarkerProperty) voc.getProperty("MARKERS");
		HierarchyProperty hprop = (HierarchyProperty) graphSet.getProperty("GRAPH_HIERARCHY");
		for (Iterator graphs = hprop.getIterator(); graphs.hasNext();) {
			SGGraphProperty gprop = (SGGraphProperty) ((CGObject) graphs.next()).getProperty("GRAPH_PROPERTY");
			for (Iterator<CGObject> it = gprop.getConceptIterator(); it.hasNext();) {
				ReferentProperty refProp = (ReferentProperty) it.next().getProperty("referent");
				if (refProp != null && refProp.getMarkerId() != null && ontoMarkers.searchById(refProp.getMarkerId()) == null)
					markers.put(refProp.getMarkerId(), refProp.getMarkerLabel());
			}
		}
		return markers;
	}

	/**
	 * Makes a new individual (a locale marker of the graph set, of the privileged type when given)
	 * the referent of the concept; its first type becomes the individual's type.
	 */
	public void setIndividual(String id, String label, ICGObject targetConcept, String idPrivilegedType) {
		CGObject target = (CGObject) targetConcept;
		CGObject marker = getIndividuals().createLocaleMarker(id, label, idPrivilegedType);
		marker.addProperty(new TypeProperty((CGObject) target.getType().getTypes().get(0)));
		target.addProperty(new ReferentProperty(marker));
		target.addProperty(new StringProperty("DISPLAY_TEXT", target.getProperty("type") + ": " + label, null));
	}

	/** adds a concept of the given types (ids) to the graph */
	public ICGObject addConcept(CGObject graph, String concept_id, String[] typeIds) {
		CGObject concept = new ConceptFactory(this).createCGObject();
		concept.addProperty(new StringProperty("ID", concept_id, "Identifier"));
		Vector<CGObject> types = new Vector<CGObject>();
		for (String typeId : typeIds)
			types.addElement(getConceptTypeHierarchy().searchById(typeId));
		concept.addProperty(new TypeProperty(types, "concept type"));
		concept.addProperty(new StringProperty("DISPLAY_TEXT", concept.getProperty("type") + " : *", "displayed text"));
		((SGGraphProperty) graph.getProperty("GRAPH_PROPERTY")).addConcept(concept);
		return concept;
	}

	/** adds a relation of the type (id) to the graph, its i-th edge going to the i-th concept */
	public ICGObject addRelation(CGObject graph, String relation_id, String typeId, String[] conceptIds) {
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		CGObject relation = new RelationFactory(this).createCGObject();
		relation.addProperty(new StringProperty("ID", relation_id, "Identifier"));
		CGObject rt = getRelationTypeHierarchy().searchById(typeId);
		relation.addProperty(new TypeProperty(rt, "relation type"));
		relation.addProperty(new StringProperty("DISPLAY_TEXT", rt.getPropertyValue("LABEL") + "", "displayed text"));
		Vector edges = new Vector();
		for (int i = 0; i < conceptIds.length; i++) {
			CGObjectConnection cnx = new CGObjectConnection(relation, gprop.searchConceptById(conceptIds[i]));
			cnx.addProperty(new StringProperty("NUMORDER", "" + (i + 1), "num order"));
			cnx.addProperty(new StringProperty("DISPLAY_TEXT", "" + (i + 1), "displayed text"));
			cnx.addProperty(new NatureProperty(12));
			edges.addElement(cnx);
		}
		gprop.addRelation(relation);
		gprop.addEdges(edges);
		return relation;
	}

	/** removes the concept of the given id, with its edges, from the graph */
	public boolean removeConcept(CGObject graph, String concept_id) {
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		return gprop.getConcepts().remove(concept_id) != null && removeEdges(gprop, concept_id);
	}

	/** removes the relation of the given id, with its edges, from the graph */
	public boolean removeRelation(CGObject graph, String relation_id) {
		SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
		return gprop.getRelations().remove(relation_id) != null && removeEdges(gprop, relation_id);
	}

	protected static boolean removeEdges(SGGraphProperty gprop, String vertex_id) {
		Vector<CGObjectConnection> edges = new Vector<CGObjectConnection>();
		for (CGObjectConnection cnx : gprop.getEdges())
			if (!vertex_id.equals(cnx.getSource().getId()) && !vertex_id.equals(cnx.getTarget().getId()))
				edges.addElement(cnx);
		gprop.setEdges(edges);
		return true;
	}

	// *******************************************************
	// Load and save
	// *******************************************************

	/** loads the vocabulary of a CoGXML document; the annotations are restored afterwards */
	public void loadVocabulary(String cogxml, String vocabulary_name) {
		try {
			org.dom4j.Document document = new DOMReader().read(AnotherTallatecReader.read(new InputSource(new StringReader(cogxml))));
			if (voc != null)
				closeProject(true);
			CoGXMLReader reader = CoGXMLReader.instance();
			reader.load(document);
			setVocabulary(reader);
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

	/**
	 * The annotations (the graph set) from a CoGXML document; no document gives no annotation.
	 */
	public void restore(String cogxml) {
		try {
			org.w3c.dom.Document doc = AnotherTallatecReader.read(new InputSource(new StringReader(cogxml == null ? "<cogxml/>" : cogxml)));
			CGObject gs = AnotherTallatecReader.buildGraphSet(doc, voc, getLanguage(), null);
			AnotherTallatecReader.buildRules(doc, voc, gs);
			setGraphSet(gs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The annotations as a CoGXML document, after the editions are written back: the individuals
	 * of the annotations in an added support, then every graph.
	 */
	public String save() {
		if (graphSet == null)
			return null;
		try {
			editionManager.saveEditions();
			editionManager.updateGraphSet(graphSet);
		} catch (Exception e) {
			e.printStackTrace();
		}

		org.dom4j.Document newdoc = org.dom4j.DocumentHelper.createDocument();
		org.dom4j.Element root = newdoc.addElement("cogxml");
		MarkerProperty markerprop = (MarkerProperty) graphSet.getProperty("LOCALE_MARKERS");
		org.dom4j.Element conformity = root.addElement("support").addAttribute("add", "true").addElement("conformity");
		for (Iterator markerIter = markerprop.getIterator(); markerIter.hasNext();) {
			CGObject marker = (CGObject) markerIter.next();
			org.dom4j.Element markerElem = conformity.addElement("marker").addAttribute("id", marker.getId())
					.addAttribute("label", (String) marker.getPropertyValue("LABEL"));
			TypeProperty tprop = (TypeProperty) marker.getProperty("type");
			ArrayList<CGObject> types = tprop == null ? new ArrayList<CGObject>() : new ArrayList<CGObject>(tprop.getTypes());
			if (types.size() == 1)
				markerElem.addAttribute("idType", types.get(0).getId());
			else
				for (CGObject type : types)
					markerElem.addElement("type").addAttribute("id", type.getId());
		}
		CoGXMLWriter.createGraphSetElements(root, graphSet);
		return newdoc.asXML();
	}

	/** the storage directory of TallaTec (preference tallatecPathPreference) */
	public File getStorageFile(String name) {
		return new File(new ConfigurationScope().getNode("fr.prineno.rcr.tallatec").get("tallatecPathPreference", "."), name);
	}

	/** saves the annotations in annotations.cogxml of the storage directory */
	public void saveAuto() {
		try {
			String cogxml = save();
			if (cogxml != null) {
				Files.write(getStorageFile("annotations.cogxml").toPath(), cogxml.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** loads voc.cogxml and, if it exists, annotations.cogxml of the storage directory */
	public void restoreAuto() {
		try {
			loadVocabulary(new String(Files.readAllBytes(getStorageFile("voc.cogxml").toPath()), "UTF-8"), "voc.cogxml");
			File annotations = getStorageFile("annotations.cogxml");
			restore(annotations.exists() ? new String(Files.readAllBytes(annotations.toPath()), "UTF-8") : null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
