/*
 * Keeps a lazily loaded set of resource items, stored as resources.xml in a configurable
 * directory, and links them to a conceptual-graph editor. Editing an object finds or creates its
 * item, then looks up the annotation graph with the item's id or builds one, with a typed concept
 * and one nested graph per thematic name, filled from vocabulary patterns where possible.
 * Vocabulary and annotation graph sets are loaded from files (restoreAuto runs loadVocabulary and
 * then loadAnnotations) or from XML strings (loadVocabulary(String,String) and then restore), and
 * are written back by saveAuto or save. The singleton also pushes structured selections to its
 * listeners and answers type queries against the vocabulary hierarchies. The graph_set and
 * graph_hierarchy fields are shared by these paths, so editing and annotation creation need both
 * loaded first.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.util.GraphDuplicator;
import fr.prineno.rcr.tallatec.appli.util.ReferentResolver;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.pub.ICGObject;
import fr.prineno.rcr.tallatec.pub.ITallaTec;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Singleton that holds the resource registry, the current annotation graph set and the current
 * selection; it is reached only through instance() because the constructor is private.
 */
public class ResourceManager implements ITallaTec, ISelectionProvider {

    private static final String ELEM_RESOURCES = "resources";
    private static final String ELEM_RESOURCE = "resource";
    /**
     * The name attribute is written by saveResources but never read back; loadResources rebuilds
     * each item from typeId and id alone.
     */
    private static final String ATTR_NAME = "name";
    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPEID = "typeId";

    /**
     * Created on the first instance() call and kept for the life of the class.
     */
    private static ResourceManager manager;
    /**
     * Static cache filled once by getTallatecPath, so all file paths below share the directory
     * resolved on first use.
     */
    private static String STORAGE_DIR = null;

    /**
     * Stays null until the first call that needs it runs loadResources; as a HashSet it ignores
     * items equal to ones already held, which keeps add and remove from firing events when nothing
     * changed.
     */
    private Collection<IResourceItem> resources;
    /**
     * Hierarchy of graph_set, set by loadAnnotations and restore and cleared by closeAll; edit and
     * createAnnotation use it to find and register annotation graphs.
     */
    private HierarchyProperty graph_hierarchy = null;
    /**
     * A non-null value means a vocabulary is loaded, so the next vocabulary load first calls
     * closeAll.
     */
    private CGObject voc = null;
    /**
     * Set to true only after a string vocabulary load succeeds; restore then calls setGraphs once
     * and uses changeGraphSet on later calls.
     */
    private boolean first_graphset;

    /**
     * Last selection given to setSelection; null until the first call.
     */
    protected IStructuredSelection currentSelection = null;

    /**
     * Current annotation graph set; save and saveAuto do nothing when it is null.
     */
    private CGObject graph_set = null;
    /**
     * Graph labelled "$MAIN_GRAPH$" in the loaded annotation hierarchy, or null if none was found.
     */
    private CGObject main_graph = null;

    public static ResourceManager instance() {
	if (manager == null)
	    manager = new ResourceManager();
	return manager;
    }

    /**
     * Resource listeners, kept free of duplicates by addResourcesManagerListener.
     */
    private List listeners = new ArrayList();
    /**
     * Selection listeners; unlike the resource listeners, the same listener can be added twice and
     * would then be notified twice.
     */
    private List selectionListeners = new ArrayList();

    private ResourceManager() {
    }

    /**
     * Loads the registry on demand, then fires (and so persists) only when the set actually grew;
     * adding an item equal to one already held does nothing.
     */
    public void addResource(IResourceItem item) {
	if (resources == null)
	    loadResources();

	if (resources.add(item))
	    fireResourcesChanged(new IResourceItem[] { item }, IResourceItem.NONE);
    }

    /**
     * Fires with the whole array as added whenever at least one element was new, so listeners may
     * also receive items that were already present.
     */
    public void addResources(IResourceItem[] items) {
	if (resources == null)
	    loadResources();

	if (resources.addAll(Arrays.asList(items)))
	    fireResourcesChanged(items, IResourceItem.NONE);
    }

    public void addResourcesManagerListener(ResourceManagerListener listener) {
	if (!listeners.contains(listener))
	    listeners.add(listener);
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener) {
	selectionListeners.add(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
	selectionListeners.remove(listener);
    }

    /**
     * The selection must be an IStructuredSelection, or the cast throws before any listener is
     * called; each listener gets its own event built from the stored selection.
     */
    public void setSelection(ISelection selection) {
	currentSelection = (IStructuredSelection) selection;
	for (int i = 0; i < selectionListeners.size(); i++) {
	    ISelectionChangedListener list = (ISelectionChangedListener) selectionListeners.get(i);
	    list.selectionChanged(new SelectionChangedEvent(this, currentSelection));
	}
    }

    public ISelection getSelection() {
	return currentSelection;
    }

    /**
     * Returns the first item whose isResourceFor accepts the object, in HashSet order, so the
     * winner is unspecified when several match; it never triggers loading and gives null while the
     * registry is unloaded.
     */
    public IResourceItem existingResourceFor(Object obj) {
	if (obj == null)
	    return null;
	if (resources == null)
	    return null;

	Iterator iter = resources.iterator();
	IResourceItem item;
	while (iter.hasNext()) {
	    item = (IResourceItem) iter.next();
	    if (item.isResourceFor(obj)) {
		return item;
	    }
	}
	return null;
    }

    /**
     * Objects without a matching item are skipped; two objects that map to one item put it in the
     * result twice, since an ArrayList is used.
     */
    public IResourceItem[] existingResourcesFor(Iterator iter) {
	List result = new ArrayList(10);
	while (iter.hasNext()) {
	    IResourceItem item = existingResourceFor(iter.next());
	    if (item != null)
		result.add(item);
	}
	return (IResourceItem[]) result.toArray(new IResourceItem[result.size()]);
    }

    /**
     * Saving runs before listeners are notified, so they are called after resources.xml has been
     * rewritten.
     */
    private void fireResourcesChanged(IResourceItem[] itemsAdded, IResourceItem[] itemsRemoved) {
	saveResources();
	ResourceManagerEvent event = new ResourceManagerEvent(this, itemsAdded, itemsRemoved);
	Iterator iter = listeners.iterator();
	while (iter.hasNext()) {
	    ((ResourceManagerListener) iter.next()).resourcesChanged(event);
	}
    }

    /**
     * Triggers the lazy load, so the count reflects resources.xml on first call.
     */
    public int getResourceCount() {
	if (resources == null)
	    loadResources();
	return resources.size();
    }

    /**
     * Returns a snapshot array; changing it does not touch the registry.
     */
    public IResourceItem[] getResourceItems() {
	if (resources == null)
	    loadResources();
	return (IResourceItem[]) resources.toArray(new IResourceItem[resources.size()]);
    }

    private String getTallatecPath() {
	if (STORAGE_DIR == null) {
	    // The storage directory is read once from the configuration preferences and cached in a
	    // static, defaulting to the plug-in's default (PreferenceInitializer, the preference page's
	    // default too), else ".". Later preference changes are not seen.
	    IEclipsePreferences prefs = (IEclipsePreferences) new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");
	    STORAGE_DIR = prefs.get("tallatecPathPreference",
		    new DefaultScope().getNode("fr.prineno.rcr.tallatec").get("tallatecPathPreference", "."));
	}
	return STORAGE_DIR;
    }

    /**
     * All three data files live directly in the storage directory from getTallatecPath.
     */
    private File getResourceFile() {
	return new File(getTallatecPath() + "/" + "resources.xml");
    }

    private File getVocabularyFile() {
	System.out.println(getTallatecPath() + "/" + "voc.cogxml");
	return new File(getTallatecPath() + "/" + "voc.cogxml");
    }

    private File getAnnotationFile() {
	return new File(getTallatecPath() + "/" + "annotations.cogxml");
    }

    /**
     * The set is created before reading, so a missing or unreadable file leaves an empty registry
     * rather than null, and the file is not read again on later calls.
     */
    private void loadResources() {
	resources = new HashSet();
	FileReader reader = null;
	try {
	    reader = new FileReader(getResourceFile());
	    loadResources(reader);
	} catch (FileNotFoundException e) {
	    // Le fichier des resources n'a pas encore été crée
	} catch (Exception e) {
	    // Erreur lors de la lecture du fichier
	    e.printStackTrace();
	} finally {
	    if (reader != null)
		try {
		    reader.close();
		} catch (Exception e) {
		}
	}
    }

    /**
     * Each resource element is rebuilt through its type id; elements whose type is unknown or
     * whose type returns no item are dropped.
     */
    private void loadResources(FileReader reader) throws WorkbenchException {
	XMLMemento memento = XMLMemento.createReadRoot(reader);
	IMemento[] children = memento.getChildren(ELEM_RESOURCE);

	for (IMemento elm : children) {
	    IResourceItem item = newResourceFor(elm.getString(ATTR_TYPEID), elm.getString(ATTR_ID));
	    if (item != null)
		resources.add(item);
	}
    }

    /**
     * Asks each registered type in getTypes order to wrap the object, and the first non-null item
     * wins; that item is registered at once, which saves the file and notifies listeners.
     */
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

    /**
     * A null array gives the shared empty array; otherwise each element goes through
     * newResourceFor(Object).
     */
    public IResourceItem[] newResourceFor(Object[] objects) {
	if (objects == null)
	    return IResourceItem.NONE;
	return newResourcesFor(Arrays.asList(objects).iterator());
    }

    /**
     * Used only when loading; a type id that matches no registered type, including a null one,
     * gives null.
     */
    private IResourceItem newResourceFor(String type, String id) {
	ResourceItemType[] types = ResourceItemType.getTypes();
	for (int i = 0; i < types.length; i++) {
	    if (types[i].getId().equals(type))
		return types[i].loadResource(id);
	}
	return null;
    }

    /**
     * Each created item is already registered by newResourceFor(Object); the HashSet here only
     * removes duplicates from the returned array.
     */
    public IResourceItem[] newResourcesFor(Iterator iter) {
	if (iter == null)
	    return IResourceItem.NONE;
	Collection items = new HashSet(20);
	while (iter.hasNext()) {
	    IResourceItem item = newResourceFor(iter.next());
	    if (item != null)
		items.add(item);
	}
	return (IResourceItem[]) items.toArray(new IResourceItem[items.size()]);
    }

    /**
     * Fires with the whole requested array as removed when at least one item was present, even if
     * others were not.
     */
    public void removeResources(IResourceItem[] items) {
	if (resources == null)
	    loadResources();

	if (resources.removeAll(Arrays.asList(items)))
	    fireResourcesChanged(IResourceItem.NONE, items);
    }

    public void removeResourcesManagerListener(ResourceManagerListener listener) {
	listeners.remove(listener);
    }

    /**
     * Rewrites the whole file from memory with one resource element per item; a write failure is
     * printed and the in-memory registry is kept as is.
     */
    private void saveResources() {
	if (resources == null) // Les ressources ne sont pas chargées
	    return;
	XMLMemento memento = XMLMemento.createWriteRoot(ELEM_RESOURCES);
	Iterator<IResourceItem> i = resources.iterator();
	while (i.hasNext()) {
	    IResourceItem item = i.next();
	    IMemento child = memento.createChild(ELEM_RESOURCE);
	    child.putString(ATTR_NAME, item.getName());
	    child.putString(ATTR_ID, item.getId());
	    child.putString(ATTR_TYPEID, item.getType().getId());
	}
	FileWriter writer = null;
	try {
	    writer = new FileWriter(getResourceFile());
	    memento.save(writer);
	} catch (Exception e) {
	    // Erreur lors de l'écriture du fichier
	    e.printStackTrace();
	} finally {
	    if (writer != null)
		try {
		    writer.close();
		} catch (Exception e) {
		}
	}
    }

    /**
     * Sauvegarde automatique de l'état des graphes annotations, dans un
     * fichier spécifique (annotations.cogxml) du répertoire de travail.
     */
    public void saveAuto() {
	// updateGraphSet2 runs first so the editors' current state is pushed into graph_set before it
	// is written to annotations.cogxml.
	try {
	    if (graph_set != null) {
			EditorManager.instance().updateGraphSet2();
			CoGXMLWriter.instance().writeGraphSet(getAnnotationFile(), graph_set);
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Chargement du vocabulaire (obligatoire) depuis le fichier voc.cogxml
     * du répertoire de travail, ainsi que des ensembles de graphes qu'il
     * définit (prototypes, patrons, individus).
     */
    protected void loadVocabulary() throws Exception {

	// Reloading closes all editors and clears the vocabulary and graph-set fields before anything
	// is read.
	if (voc != null)
	    closeAll();

	/** construction du vocabulaire
	 *
	 * Ce chargement est obligatoire
	 */
	File voc_file = getVocabularyFile();
	// closeAll has already run, so a missing file leaves no vocabulary or graph set loaded.
	if (!voc_file.exists()) {
	    throw new Exception("can't find " + voc_file.getName());
	}
	CoGXMLReader cogXmlReader = CoGXMLReader.instance();
	cogXmlReader.load(voc_file);
	// When the file yields no vocabulary, loading goes on only if the editor already holds one,
	// and the graph sets below are then built with the null voc.
	voc = cogXmlReader.createVocabulary();
	if (voc != null) {
	    EditorManager.instance().setVocabularyFile(voc, voc_file);
	    // The resolver marks the concept generic, sets its display text to "<type>: *", and
	    // publishes a two-element selection whose first element is the referent string and whose
	    // second is the concept.
	    EditorManager.instance().getIndividuals().setReferentResolver(
		    new ReferentResolver() {
			public void updateReferent(CGObject concept, String referentString) {
			    // Ajout de la propriété ReferentProperty au concept
			    ReferentProperty refProp = new ReferentProperty("generic");
			    concept.addProperty(refProp);
			    String display = concept.getProperty("type") + ": *";
			    concept.addProperty(new StringProperty("DISPLAY_TEXT", display, null));

			    final Object[] objs = new Object[]{referentString, concept};
			    setSelection(
				    new IStructuredSelection() {
					public boolean isEmpty() {
					    return false;
					};

					public Object getFirstElement() {
					    return objs[0];
					};

					public Iterator iterator() {
					    return Arrays.asList(objs).iterator();
					};

					public Object[] toArray() {
					    return objs;
					};

					public List toList() {
					    return Arrays.asList(objs);
					};

					public int size() {
					    return objs.length;
					};
				    }
			    );

			}
		    });

	}
	else if (EditorManager.instance().getVocabulary() == null) {
	    throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
	}

	CGObject graphSet;
	graphSet = cogXmlReader.createGraphSet(voc);
	cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);

	CGObject protoSet;
	protoSet = cogXmlReader.createProtoSet(voc);
	// Each of the three sets has its hierarchy run before it is handed to the document manager, in
	// the order prototypes, patterns, individuals.
	HierarchyProperty protoprop = (HierarchyProperty) protoSet.getProperty ("GRAPH_HIERARCHY");
	protoprop.run();
	EditorManager.instance().getDocManager().addProtoSet(protoSet, null);

	CGObject patternSet;
	patternSet = cogXmlReader.createPatternGraphSet(voc);
	HierarchyProperty patternprop = (HierarchyProperty) patternSet.getProperty ("GRAPH_HIERARCHY");
	patternprop.run();
	EditorManager.instance().getDocManager().addPatternSet(patternSet, null);

	CGObject individualGraphSet;
	individualGraphSet = cogXmlReader.createIndividualGraphSet(voc);
	HierarchyProperty hprop = (HierarchyProperty) individualGraphSet.getProperty ("GRAPH_HIERARCHY");
	hprop.run();
	EditorManager.instance().getDocManager().addIndividualGraphSet(individualGraphSet, null);

    }

    /**
     * Chargement de la liste des graphes générés dans une session TALLATEC
     * antérieure, dans un fichier spécifique (annotations.cogxml) se trouvant
     * dans le répertoire de travail.
     *
     * Si ce fichier n'est pas trouvé, on créé un ensemble de graphes vide.
     */
    protected void loadAnnotations() throws Exception {

	CoGXMLReader cogXmlReader = CoGXMLReader.instance();
	File annot_file;

	//graphSet
	annot_file = getAnnotationFile();
	// An existing annotations file is read with the current vocabulary; otherwise a new empty
	// graph set is created.
	if ( annot_file.exists() ) {
	    // annotations
	    cogXmlReader.load(annot_file);
	    graph_set = cogXmlReader.createGraphSet(voc);
	}
	else {
	    graph_set = CoGXMLReader.createNewGraphSet(true);
	}

	// Test if hierarchy structure must be built
	HierarchyProperty property = (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");
	cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graph_set);
	graph_hierarchy =
		(HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");
	// Only a hierarchy with vertices is run and registered with the editor, so an empty new graph
	// set is kept in graph_set without a setGraphs call.
	if (graph_set != null && graph_hierarchy.getVertexCount() > 0) {
	    graph_hierarchy.run();
	    if (graph_hierarchy.available()) {
			EditorManager.instance().setGraphs(graph_set, null);
			// positionnement de la recherche par défaut
			EditorManager.instance().getQueryEditor().setPinned(true);
			// Looked up by label after registration; stays null when the set has no such graph.
			main_graph = graph_hierarchy.searchByLabel("$MAIN_GRAPH$");
	    }
	    else {
			// Propagates to restoreAuto, which prints it; graph_set and graph_hierarchy keep the
			// values assigned above.
			throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
	    }
	}

    }

    /**
     * Charge le vocabulaire et les annotations (si elles sont disponibles)
     *
     * Cette méthode appelle à son tour :
     * @see ResourceManager#loadVocabulary()
     * @see ResourceManager#loadAnnotations()
     */
    public void restoreAuto() {
	// If loadVocabulary throws, loadAnnotations is skipped; the same message is printed whichever
	// step failed.
	try {
	    loadVocabulary();
	    loadAnnotations();
	} catch (Exception e) {
	    System.out.println("annotation file is corrupted");
	    e.printStackTrace();
	}
    }

    public void editMainGraph(Object[] objs)
    {
    }

    /**
     * For each object it finds or creates the resource item, then reuses the annotation graph
     * whose id equals the item id or builds a new one. The item name then replaces the display
     * text and label, and the graph opens in the display manager. Objects with no item, or for
     * which createAnnotation returns null because no vocabulary is loaded, are skipped, but they
     * still appear in the final selection.
     */
    public void edit(final Object[] objs, String thematic) {
	System.out.println("edit in ResourceManager");
	IResourceItem item;
	CGObject annotation = null;

	AnotherDisplayManager.instance().clearGraphs();

	for (Object obj : objs) {
	    String id;
	    item = instance().existingResourceFor(obj);
	    if (item == null)
		item = instance().newResourceFor(obj);
	    if (item != null) {
		id = item.getId();
		// graph_hierarchy must already be set by loadAnnotations or restore; the item id is the
		// key that links a resource to its annotation graph.
		annotation = graph_hierarchy.searchById(id);
		if (annotation ==null)
			annotation = createAnnotation(item);
		if (annotation == null)
			continue;
		String title = item.getName();
		annotation.addProperty(new StringProperty("DISPLAY_TEXT", title, "displayed text"));
		annotation.addProperty(new StringProperty("LABEL", title, "graph label"));
		EditorManager.instance().updateGraphTree();
		AnotherDisplayManager.instance().editAnnotation(annotation, item);
	    }

	}
	// The selection covers every object passed in, in order, and reports empty only for a
	// zero-length array.
	setSelection(
		new IStructuredSelection() {
		    public boolean isEmpty() {
			if (objs.length == 0) return true;
			return false;
		    };

		    public Object getFirstElement() {
			if (isEmpty())
			    return null;
			return objs[0];
		    };

		    public Iterator iterator() {
			return Arrays.asList(objs).iterator();
		    };

		    public Object[] toArray() {
			return objs;
		    };

		    public List toList() {
			return Arrays.asList(objs);
		    };

		    public int size() {
			return objs.length;
		    };
		}
	);
    }

    /**
     * Wraps the single object in a one-element array, so the resulting selection has size one.
     */
    public void edit(Object obj, String thematic) {
	edit(new Object[] {obj}, thematic);
    }

    /**
     * Builds an annotation graph whose ID is the item id and which holds one concept of the item's
     * concept type with the same ID, then adds the graph as a new root of graph_hierarchy. Then,
     * for each thematic name of the item's type, it adds a nested graph: a clone of the named
     * pattern with its placeholders filled when the type gives a completion, else a blank graph
     * from createNestedGraph. It returns null, before changing the hierarchy, when no vocabulary
     * is loaded.
     */
    protected CGObject createAnnotation(IResourceItem item) {
	CGObject new_graph = new CGObject();

	// add default properties : identifier, nature, graph_type
	new_graph.addProperty(new StringProperty("ID", item.getId(), null));
	new_graph.addProperty(new NatureProperty(7));
	new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
	new_graph.addProperty(new StringProperty("set", "annotations", "graph family"));

	// add new properties : DISPLAY_TEXT and LABEL
	new_graph.addProperty(new StringProperty("DISPLAY_TEXT", item.getId(), "displayed text"));
	new_graph.addProperty(new StringProperty("LABEL", item.getId(), "graph label"));

	// set of graphs property
	SGGraphProperty sgProp = new SGGraphProperty("GRAPH_PROPERTY");
	new_graph.addProperty(sgProp);

	// coref property
	new_graph
		.addProperty(new CorefProperty("COREF"));

	// Ajout du concept de base
	ConceptFactory cFactory = new ConceptFactory();
	CGObject concept = cFactory.createCGObject();

	Vocabulary voc = EditorManager.instance().getVocabulary();
	if (voc == null)
	    return null;

	// Récupération du type à partir du vocabulaire
	HierarchyProperty hp = (HierarchyProperty) voc
		.getProperty("CONCEPT_TYPE_HIERARCHY");
	// A missing concept type only shows an error dialog; the concept is still added without a type
	// or display text.
	CGObject ct = hp.searchByLabel(item.getType().getConceptType());
	if (ct == null) {
	    JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
		    "Current used vocabulary doesnt contain required concept type:"
		    + item.getType().getConceptType(),
		    "Problem with vocabulary", JOptionPane.ERROR_MESSAGE);
	}
	else {
	    // On ajoute la propriété "type"
	    concept.addProperty(new TypeProperty(ct,
		    "concept type"));

	    concept.addProperty(new StringProperty("DISPLAY_TEXT", ct
		    .getPropertyValue("LABEL")
		    + " : *", null));
	}

	// Ajout de l'id (l'identifiant est le même pour le concept
	// et le parent)
	concept.addProperty(new StringProperty("ID", item.getId(), null));
	sgProp.addConcept(concept);

	// The graph becomes a root before its nestings are built, so it is already in the hierarchy
	// when updateGraphSet2 runs in the loop.
	graph_hierarchy.addRoot(new_graph);

	HierarchyProperty hprop =
		(HierarchyProperty) EditorManager.instance().getVocabulary()
		.getProperty("NESTING_TYPE_HIERARCHY");

    // Runs the graph property once after the base concept is added, and again after each nesting.
    sgProp.run();

	Enumeration<String> e = item.getType().getThematicNames();
	while (e.hasMoreElements()) {
	    String nestedTypeLabel = e.nextElement();
	    // type du graphe imbriqué auto-généré à partir du vocabulaire
	    CGObject nestedType = hprop.searchByLabel(nestedTypeLabel);

	    // création du graphe imbriqué et configuration
	    NestedGraphFactory ngFactory = new NestedGraphFactory();
	    CGObject newNesting = ngFactory.createCGObject();

	    // Ajout de la propriété de type
	    TypeProperty typeProp = new TypeProperty(nestedType);
	    newNesting.addProperty(typeProp);

	    // Ajout du display text
	    newNesting.addProperty(new StringProperty("DISPLAY_TEXT",
		    (String) nestedType.getPropertyValue("LABEL"), null));

	    // Par défaut on utilise le createNestedGraph()

	    // Processus : on récupère, pour l'item donné
	    // le nom du patron associé au type nestedTypeLabel
	    // puis on le complète
	    String[] completion = null;
	    CGObject newGraph;

	    String patternName = null;
	    // Checks a fresh enumeration of thematic names; the pattern name is then looked up for the
	    // current label.
	    if (item.getType().getThematicNames().hasMoreElements()) {
		patternName = item.getType().getPatternName(nestedTypeLabel);
	    }

	    if (patternName != null) {
		completion = item.getType().completePattern(item, patternName);
	    }


	    // Pattern filling is used only when the type returns at least one completion value; a null
	    // or empty result falls back to a blank nested graph.
	    if (completion != null && completion.length > 0) {

		// On récupère le pattern qui s'appelle de cette façon
		HierarchyProperty hpat = (HierarchyProperty) EditorManager
			.instance().getPatternSet().getProperty(
				"GRAPH_HIERARCHY");

		CGObject pattern = hpat.searchByLabel(patternName);

		// On clone le graphe dans le graphe imbriqué
		newGraph = GraphDuplicator.cloneGraph(pattern, null);

		// On remplace les valeurs de complétion : #1 , #2, #3 ...
		SGGraphProperty gprop = (SGGraphProperty) newGraph
			.getProperty("GRAPH_PROPERTY");
		Iterator<CGObject> cIterator = gprop.getConceptIterator();
		while (cIterator.hasNext()) {
		    CGObject c = cIterator.next();
		    // Each concept whose string form ends with "#i" has that suffix replaced by the i-th
		    // value (1-based); with completion {"Paris", "Lyon"}, a concept reading "City: #2" is
		    // edited in place to "City: Lyon", and only the last occurrence of the marker is
		    // replaced.
		    for (int i = 1; i <= completion.length; i++) {
			if (c.toString().endsWith("#" + i)) {
			    int idx = c.toString().lastIndexOf("#" + i);
			    cFactory.editInPlace(c, c.toString().substring(
				    0, idx)
				    + completion[i - 1]);
			}
		    }

		}

	    } else {
		newGraph = createNestedGraph(new_graph);
	    }

	    // The nesting shares the new graph's GRAPH_PROPERTY and takes its ID, and is then attached
	    // under the annotation graph's id.
	    newNesting.addProperty(newGraph
		    .getProperty("GRAPH_PROPERTY"));
	    newNesting.addProperty(new StringProperty("ID", (String) newGraph
		    .getId(), null));

	    sgProp.addNestedGraph((String) new_graph.getId(), newNesting);
	    sgProp.run();

	    // Mise à jour de la fenêtre de visu.
	    EditorManager.instance().updateGraphSet2();

	}
	return new_graph;
    }

    /**
     * Builds a detached fact graph with a new VMID as its id; because label is still null at the
     * check, the display text and label both equal that id. The graph is not added to any
     * hierarchy here.
     */
    protected CGObject createNestedGraph(CGObject parent_graph) {

		System.out.println("createNestedGraph for parent id="+parent_graph.getId());
		CGObject new_graph = null;
		String new_graph_id = null;
		String label = null;

		// retreive set of graphs root
		HierarchyProperty property = (HierarchyProperty) EditorManager
				.instance().getGraphSet().getProperty("GRAPH_HIERARCHY");

		// prepare the new graph identifier and label
		new_graph = new CGObject();
		// VMID strings are meant to be unique across virtual machines, so repeated calls give
		// distinct ids.
		new_graph_id = new VMID().toString();

		// add default properties : id, nature, graph_type, set
		new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
		new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
		new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		// coref property
		new_graph.addProperty(new CorefProperty("COREF"));
		if (label == null || label.length() < 1)
			label = new_graph.getId();
		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

		return new_graph;
    }

    /**
     * Save query data : 1) save display graph 2) build return xml document with a
     * cogxml element as root
     *
     * @return xml document
     */
    public String saveQuery() {

	// Pushes the query editor's state into the query graph first, then writes that one graph with
	// itself as its root under a cogxml element.
	EditorManager.instance().updateQueryGraph();

	// create xml document
	org.dom4j.Document newdoc = org.dom4j.DocumentHelper.createDocument();
	org.dom4j.Element root = newdoc.addElement("cogxml");
	CGObject qgraph = EditorManager.instance().getQueryGraph();
	org.dom4j.Element graph_elem = CoGXMLWriter.createGraphElement(qgraph,
		qgraph);
	root.add(graph_elem);
	return newdoc.asXML();
    }

    /**
     * Save graph set state to string format (xml document) : 1) save display
     * graphs 2) build return xml document with a cogxml element as root
     *
     * @return xml document
     */
    public String save() {
    	return save(null);
    }

    /**
     * Returns null when no graph set is loaded. Otherwise it writes the locale markers as a
     * support element with add="true", followed by the graphs in depth-first order, either from
     * every root or only from the root whose id is given.
     */
    public String save(String graph_root) {

	if (graph_set == null)
	    return null;

	// update graphSet nestings and initial positions
	EditorManager.instance().updateGraphSet2();

	// create xml document
	org.dom4j.Document newdoc = org.dom4j.DocumentHelper.createDocument();
	org.dom4j.Element root = newdoc.addElement("cogxml");
	// register locale markers in root
	MarkerProperty markerprop = (MarkerProperty) graph_set.getProperty("LOCALE_MARKERS");
	if (markerprop != null) {
	    org.dom4j.Element support = root.addElement("support");
	    support.addAttribute("add", "true");
	    org.dom4j.Element conformity = support.addElement("conformity");
	    Iterator markerIter = markerprop.getIterator();
	    while (markerIter.hasNext()) {
		CGObject marker = (CGObject) markerIter.next();
		org.dom4j.Element markerElem = conformity.addElement("marker")
			.addAttribute("id", marker.getId())
			.addAttribute("label", (String) marker.getPropertyValue("LABEL"));
		TypeProperty tprop = (TypeProperty) marker.getProperty("type");
		ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
		// A marker with one type gets an idType attribute; a marker with two types gets two nested
		// type elements instead and no idType.
		if (types.size() == 1) {
		    markerElem.addAttribute("idType",types.get(0).getId());
		}
		else {
		    for (CGObject type : tprop.getTypes()) {
			markerElem.addElement("type").addAttribute("id",type.getId());
		    }
		}
	    }
	}

	// recursivly register graphs in root
	HierarchyProperty hprop = (HierarchyProperty) graph_set .getProperty("GRAPH_HIERARCHY");
	// Each graph is written with the root of its own branch as context, roots taken in the order
	// getRoots returns them.
	if ( graph_root == null ) {
		Enumeration e = hprop.getRoots().elements();
		while (e.hasMoreElements()) {
			CGObject rootGraph = (CGObject) e.nextElement();
			Iterator i = hprop.getDepthFirstIterator(rootGraph);
			while (i.hasNext()) {
				CGObject graph = (CGObject) i.next();
				org.dom4j.Element graph_elem = CoGXMLWriter.createGraphElement(graph, rootGraph);
				root.add(graph_elem);
			}
		}
	}
	else {
		// The given id is used both to find the root object and to start the depth-first walk.
		CGObject rootGraph = hprop.searchById(graph_root);
		Iterator i = hprop.getDepthFirstIterator(graph_root);
		while (i.hasNext()) {
			CGObject graph = (CGObject) i.next();
			org.dom4j.Element graph_elem = CoGXMLWriter.createGraphElement(graph, rootGraph);
			root.add(graph_elem);
		}
	}

	return newdoc.asXML();
    }

    /**
     * Restore graph set state from string format (xml document). If no
     * document is given, an empty graph set is created.
     *
     * @param cogxml
     *            xml document used to restore graph set
     */
    public void restore(String cogxml) {
	try {
	    CoGXMLReader cogXmlReader = CoGXMLReader.instance();
	    if (cogxml != null) {
		// annotations
		cogXmlReader.load(new ByteArrayInputStream(cogxml.getBytes("UTF-8")));
		graph_set = cogXmlReader.createGraphSet(voc);
	    }
	    else {
		graph_set = CoGXMLReader.createNewGraphSet(true);
	    }

	    // Test if hierarchy structure must be built
	    HierarchyProperty property = (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");
	    cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graph_set);
	    graph_hierarchy =
		    (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");
	    if (graph_set != null && graph_hierarchy.getVertexCount() >= 0) {
		graph_hierarchy.run();
		if (graph_hierarchy.available()) {
		    // first_graphset is set only by the string vocabulary load, so the first restore after
		    // it uses setGraphs and later ones use changeGraphSet.
		    if (first_graphset) {
			EditorManager.instance().setGraphs(graph_set, null);
			first_graphset = false;
		    }
		    else {
			EditorManager.instance().changeGraphSet(graph_set, null);
		    }
		    // positionnement de la recherche par défaut
		    EditorManager.instance().getQueryEditor().setPinned(true);
		}
		else {
		    throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Charge un fichier .cogxml contenant un vocabulaire.
     *
     * @param vocabulary_name, nom du fichier associé.
     * @param cogxml, contenu du fichier en version XML.
     */
    public void loadVocabulary(String cogxml, String vocabulary_name) {

	if (voc != null)
	    closeAll();

	try {
	    CoGXMLReader cogXmlReader = CoGXMLReader.instance();
	    cogXmlReader.load(new ByteArrayInputStream(cogxml.getBytes("UTF-8")));
	    voc = cogXmlReader.createVocabulary();
	    if (voc != null) {
		EditorManager.instance().setVocabulary(voc, vocabulary_name);
		EditorManager.instance().getIndividuals().setReferentResolver(
			new ReferentResolver() {
			    public void updateReferent(CGObject concept, String referentString) {
				// Ajout de la propriété ReferentProperty au concept
				ReferentProperty refProp = new ReferentProperty("generic");
				concept.addProperty(refProp);
				String display = concept.getProperty("type") + ": *";
				concept.addProperty(new StringProperty("DISPLAY_TEXT", display, null));

				final Object[] objs = new Object[]{referentString, concept};
				setSelection(
					new IStructuredSelection() {
					    public boolean isEmpty() {
						return false;
					    };

					    public Object getFirstElement() {
						return objs[0];
					    };

					    public Iterator iterator() {
						return Arrays.asList(objs).iterator();
					    };

					    public Object[] toArray() {
						return objs;
					    };

					    public List toList() {
						return Arrays.asList(objs);
					    };

					    public int size() {
						return objs.length;
					    };
					}
				);

			    }
			});

	    }
	    else if (EditorManager.instance().getVocabulary() == null) {
		throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
	    }

	    CGObject graphSet;
	    graphSet = cogXmlReader.createGraphSet(voc);
	    cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);

	    CGObject protoSet;
	    protoSet = cogXmlReader.createProtoSet(voc);
	    HierarchyProperty protoprop = (HierarchyProperty) protoSet.getProperty ("GRAPH_HIERARCHY");
	    protoprop.run();
	    EditorManager.instance().getDocManager().addProtoSet(protoSet, null);

	    CGObject patternSet;
	    patternSet = cogXmlReader.createPatternGraphSet(voc);
	    HierarchyProperty patternprop = (HierarchyProperty) patternSet.getProperty ("GRAPH_HIERARCHY");
	    patternprop.run();
	    EditorManager.instance().getDocManager().addPatternSet(patternSet, null);

	    CGObject individualGraphSet;
	    individualGraphSet = cogXmlReader.createIndividualGraphSet(voc);
	    HierarchyProperty hprop = (HierarchyProperty) individualGraphSet.getProperty ("GRAPH_HIERARCHY");
	    hprop.run();
	    EditorManager.instance().getDocManager().addIndividualGraphSet(individualGraphSet, null);

	    // Reached only if every set was built and registered, so a failed load leaves the previous
	    // first_graphset value.
	    first_graphset = true;

	} catch (Exception exp) {
	    exp.printStackTrace();
	}
    }

    /**
     * Clears the vocabulary and graph-set state together with the editors; the resource registry
     * and selection are left unchanged.
     */
    public void closeAll() {
	EditorManager.instance().closeAll();
	voc = null;
	graph_set = null;
	graph_hierarchy = null;
    }

    /**
     * Met à jour les données de l'annotation. Ajoute l'individu dans le contexte d'indivuls et
     * associe l'annotation à l'individu (référent).
     * @param id : id du marker
     * @param label : coréférant de l'individu (terme de départ 'search for individual')
     * @param targetConcept : concept cible de l'individu
     * @param idPrivilegedType : type primitif privilégié pour le marker
     */
    public void setIndividual(String id, String label, ICGObject targetConcept, String idPrivilegedType)
    {
	CGObject target = (CGObject) targetConcept;

	// Construction du marker
	CGObject marker = EditorManager.instance().getIndividuals().createLocaleMarker(id, label, idPrivilegedType);

	// Ajout du type primitif
	TypeProperty primitiveType = new TypeProperty((CGObject) target.getType().getTypes().get(0));
	marker.addProperty(primitiveType);

	// Positionnement du coréférant
	ReferentProperty refProp = new ReferentProperty(marker);
	target.addProperty(refProp);
	String display = target.getProperty("type") + ": " + label;
	target.addProperty(new StringProperty("DISPLAY_TEXT", display, null));
	EditorManager.instance().updateDisplayedTextForMarker(marker);

    }

    /**
     * Detached branches kept for undo, keyed by graph id; deleting the same id again replaces the
     * earlier entry, and restoreGraph removes the entry, so each deletion can be undone only once.
     */
    private HashMap<String, HierarchyProperty> deleteHistory = new HashMap<String, HierarchyProperty>();

    /**
     * Supprime un graphe
     * @param graph_id
     * @param undoable, défini si l'opération est réversible ou pas.
     * @return true/false en fonction du résultat de l'opération
     */
    public boolean deleteGraph(String graph_id, boolean undoable) {

	// Hiérarchie des graphes courante
	HierarchyProperty hp;
	hp = (HierarchyProperty) EditorManager.instance().getGraphSet()
	.getProperty("GRAPH_HIERARCHY");

	CGObject graph = hp.searchById(graph_id);
	if (graph == null) {
	    return false;
	}

	/* Ferme l'éditeur associé */
	EditorManager.instance().getGraphEditor(graph);
	EditorManager.instance().closeEditor(graph);


	/* Procède à la suppression */
	HierarchyProperty deletedH = hp.detachBranch(graph,"");
	hp.removeVertice(graph);
	EditorManager.instance().updateGraphSet2();
	EditorManager.instance().updateGraphTree();

	// Without undo, the detached branch is not kept and cannot be restored through restoreGraph.
	if (undoable)
	    deleteHistory.put(graph_id, deletedH);

	return true;

    }

    /**
     * Annulation de la suppresion du graphe ciblé
     * @param graph_id
     * @return l'objet restauré dans TALLATEC si l'opération est annulée, null sinon
     */
    public ICGObject restoreGraph(String graph_id) {
	final HierarchyProperty hp;
	hp = (HierarchyProperty) EditorManager.instance().getGraphSet()
	.getProperty("GRAPH_HIERARCHY");

	final HierarchyProperty deletedH = deleteHistory.remove(graph_id);
	if (deletedH == null)
	    return null;

	hp.addRoot(deletedH);

	return (ICGObject) deletedH.getRoots().elementAt(0);

    }

    /**
     * Resolves the object in the hierarchy chosen by its nature and returns the label of that
     * entry, or null when its id is not found there.
     */
    public String getTypeLabel(ICGObject o) {
	HierarchyProperty hprop = getHierarchy(o.getNature());
	CGObject found = hprop.searchById(o.getId());
	if (found == null) return null;
	return found.getLabel();
    }

    /**
     * A nature with no hierarchy gives false without checking any types.
     */
    public boolean isKindOf(int nature, String[] subTypes, String[] types) {
	HierarchyProperty hprop = getHierarchy(nature);
	if (hprop == null) return false;
	return hprop.isKindOf(subTypes, types);
    }

    /**
     * Natures 1 and 2 map to the concept type hierarchy, 3 and 4 to relation types, and 5 and 6 to
     * nesting types; any other value gives null, which callers treat as their own default.
     */
    private HierarchyProperty getHierarchy(int nature) {
	HierarchyProperty hprop = null;
	switch (nature) {
	case 1:
	case 2:
	    hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
	    break;
	case 3:
	case 4:
	    hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
	    break;
	case 5:
	case 6:
	    hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
	    break;
	default:
	    break;
	}

	return hprop;
    }

    /**
     * A nature with no hierarchy counts as banned. Each id is resolved in order and an id that is
     * not found adds a null entry, so the vector keeps the same length and order as typeIds.
     */
    public boolean isBanned (int nature, String[] typeIds) {
	HierarchyProperty hprop = getHierarchy(nature);
	if (hprop == null) return true;

	Vector v = new Vector();
	for (int i=0; i<typeIds.length; i++) {
	    v.addElement(hprop.searchById(typeIds[i]));
	}

	return hprop.getBannedTypes().isBanned(v);
    }

    /**
     * Returns the ids of the vertices that getAdjacents gives for the type, in that order; a
     * nature with no hierarchy gives an empty array.
     */
    public String[] subTypesOf(int nature, String idType) {
	HierarchyProperty hprop = getHierarchy(nature);
	if (hprop == null) return new String[0];

	CGObject type = hprop.searchById(idType);
	Vector<CGObject> adjs = hprop.getAdjacents(type);

	String[] s = new String[adjs.size()];
	for (int i=0; i<s.length; i++) {
	    s[i] = adjs.elementAt(i).getId();
	}

	return s;
    }

}
