/*
 * Keeps a set of resource items that is loaded lazily from resources.xml in a directory taken from
 * Eclipse configuration preferences, rewritten to disk on every add or remove, and reported to
 * registered listeners. It also builds CoGXML graph data through EditorManager: the vocabulary
 * plus its proto-graph and pattern sets, and an annotation graph set read from annotations.cogxml
 * or from a string. The fields voc, graph_set and graph_hierarchy hold that state between calls,
 * so a vocabulary loader should run before loadAnnotations or restore, and one of those must run
 * before edit or createAnnotation, which look up graphs in graph_hierarchy. edit creates a graph
 * for each resource that has none, fills its nested graphs from patterns, and publishes the edited
 * objects as the JFace selection. save turns the annotation graph set back into a CoGXML string.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.util.GraphDuplicator;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.pub.ITallaTec;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.ByteArrayInputStream;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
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
 * @brief This class is a Singleton. It manages the (meta-)resources that are
 *        available to the application.
 * 
 * 
 */
public class ResourceManager implements ITallaTec, ISelectionProvider {
    /**
     * Element and attribute names of resources.xml; loadResources reads only the typeId and id
     * attributes, while saveResources also writes name.
     */
    private static final String ELEM_RESOURCES = "resources";
    private static final String ELEM_RESOURCE = "resource";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_ID = "id";
    private static final String ATTR_TYPEID = "typeId";

    /**
     * Created on the first call to instance() and reused after that; the constructor is private,
     * so instance() is the only way to get one.
     */
    private static ResourceManager manager;
    /**
     * Stays null until getTallatecPath first reads the preference, and then keeps that value for
     * the rest of the run.
     */
    private static String STORAGE_DIR = null;

    public static ResourceManager instance() {
        if (manager == null) {
            manager = new ResourceManager();
        }
        return manager;
    };

    /**
     * ResourceManagerListener objects notified by fireResourcesChanged;
     * addResourcesManagerListener keeps out duplicates, but addSelectionChangedListener does not,
     * so a listener added twice to selectionListeners is called twice.
     */
    private List listeners = new ArrayList();
    private List selectionListeners = new ArrayList();
    /**
     * Stays null until a method that needs it calls loadResources; being a HashSet, it holds no
     * two items that are equal by equals().
     */
    private Collection<IResourceItem> resources;

    /**
     * GRAPH_HIERARCHY property of graph_set, set by loadAnnotations or restore; edit and
     * createAnnotation dereference it, so one of those must have run first.
     */
    private HierarchyProperty graph_hierarchy = null;
    /**
     * Vocabulary read by the last vocabulary load; it stays null when the source defines none, in
     * which case the rules are built against the vocabulary EditorManager already holds.
     */
    private CGObject voc = null;
    protected IStructuredSelection currentSelection = null;
    /**
     * Annotation graph set; saveAuto writes it only when it is non-null, and save() reads its
     * markers and hierarchy.
     */
    private CGObject graph_set = null;

    private ResourceManager() {
    };

    /**
     * If the given resource item is not the same as an existing one (in regard
     * to the equal() method), add the resource item to this resource manager.
     * 
     * @param item
     *            the resource to add
     */
    public void addResource(IResourceItem item) {
        // Load first so that the new item is compared with the persisted ones and is not saved
        // over them.
        if (resources == null) {
            loadResources();
        }
        // Set.add returns false for an item equal to one already held; then nothing is saved and
        // no event is sent.
        if (resources.add(item)) {
            fireResourcesChanged(new IResourceItem[] { item }, IResourceItem.NONE);
        }
    }

    /**
     * @see addResource
     * @param items
     */
    public void addResources(IResourceItem[] items) {
        if (resources == null) {
            loadResources();
        }
        // addAll is true as soon as one item is new, and the event then carries the whole array,
        // including items that were already present.
        if (resources.addAll(Arrays.asList(items)) == true) {
            fireResourcesChanged(items, IResourceItem.NONE);
        }
    }

    /**
     * Adds the specified listener to the list of listeners.
     * 
     * @param listener
     */
    public void addResourcesManagerListener(ResourceManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * @see ISelectionChangedListener
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.add(listener);
    }

    /**
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        selectionListeners.remove(listener);
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#setSelection(org.eclipse.jface.viewers.ISelection)
     */
    public void setSelection(ISelection selection) {
        // A selection that is not an IStructuredSelection makes this cast throw
        // ClassCastException. Each listener receives its own SelectionChangedEvent for the same
        // selection.
        currentSelection = (IStructuredSelection) selection;
        for (int i = 0; i < selectionListeners.size(); i++) {
            ISelectionChangedListener selectionListener = (ISelectionChangedListener) selectionListeners.get(i);
            selectionListener.selectionChanged(new SelectionChangedEvent(this, currentSelection));
        }
    }

    /**
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        return currentSelection;
    }

    /**
     * If current resource manager contains a resource item for the given
     * object, return it. null otherwise
     * 
     * @param obj
     * @return the corresponding resource item.
     */
    public IResourceItem existingResourceFor(Object obj) {
        if (obj == null) {
            return null;
        }
        // Unlike the other accessors, this does not trigger loadResources, so before the first
        // load every lookup returns null.
        if (resources == null) {
            return null;
        }
        IResourceItem item;
        // Linear scan: the first item whose isResourceFor accepts obj wins, and the loop returns
        // null once the iterator is exhausted.
        for (Iterator iter = resources.iterator();;) {
            if (!iter.hasNext()) {
                return null;
            }
            item = (IResourceItem) iter.next();
            if (item.isResourceFor(obj)) {
                return item;
            }
        }
    }

    /**
     * Objects that have no resource are skipped, so the array can be shorter than the input; since
     * a List collects the results, two objects that share one item yield it twice.
     */
    public IResourceItem[] existingResourcesFor(Iterator iter) {
        List result = new ArrayList(10);
        while (iter.hasNext()) {
            IResourceItem item = existingResourceFor(iter.next());
            if (item != null) {
                result.add(item);
            }
        }
        return (IResourceItem[]) result.toArray(new IResourceItem[result.size()]);
    }

    /**
     * Saves to disk before notifying, so listeners run after the file already reflects the change;
     * all of them get the same event object.
     */
    private void fireResourcesChanged(IResourceItem[] itemsAdded, IResourceItem[] itemsRemoved) {
        saveResources();
        ResourceManagerEvent event = new ResourceManagerEvent(this, itemsAdded, itemsRemoved);
        for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            ((ResourceManagerListener) iter.next()).resourcesChanged(event);
        }

    }

    /**
     * Counting triggers the lazy load, so the result includes the persisted items.
     */
    public int getResourceCount() {
        if (resources == null) {
            loadResources();
        }
        return resources.size();
    }

    /**
     * @return all the resource items of this manager.
     */
    public IResourceItem[] getResourceItems() {
        if (resources == null) {
            loadResources();
        }
        return (IResourceItem[]) resources.toArray(new IResourceItem[resources.size()]);
    }

    private String getTallatecPath() {
        if (STORAGE_DIR == null) {
            // Reads the key from the configuration scope of the plug-in node; with no value set,
            // files are resolved against "." (the process working directory).
            IEclipsePreferences prefs = new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");
            STORAGE_DIR = prefs.get("tallatecPathPreference", ".");
        }
        return STORAGE_DIR;
    }

    private File getResourceFile() {
        // Each storage file is the directory joined with a fixed file name by "/".
        return new File(getTallatecPath() + "/resources.xml");
    }

    private File getVocabularyFile() {
        // Prints the vocabulary path to standard output on each call.
        System.out.println(getTallatecPath() + "/voc.cogxml");
        return new File(getTallatecPath() + "/voc.cogxml");
    }

    private File getAnnotationFile() {
        return new File(getTallatecPath() + "/annotations.cogxml");
    }

    private void loadResources() {
        // The set is created before the file is read, so a missing or unreadable file leaves an
        // empty set rather than null and later calls do not retry the load.
        resources = new HashSet();
        FileReader reader = null;
        try {
            reader = new FileReader(getResourceFile());
            loadResources(reader);
        } catch (FileNotFoundException e) {
            // no resource file yet: start with an empty set
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null)
                try {
                    reader.close();
                } catch (Exception e) {
                }
        }
    }

    private void loadResources(FileReader reader) throws WorkbenchException {
        // Each resource element is rebuilt from its typeId and id; elements whose type is unknown
        // or whose loadResource returns null are dropped. Items are put straight into the set, so
        // loading neither saves nor notifies listeners.
        XMLMemento memento = XMLMemento.createReadRoot(reader);
        IMemento[] children = memento.getChildren(ELEM_RESOURCE);
        for (IMemento elm : children) {
            IResourceItem item = newResourceFor(elm.getString(ATTR_TYPEID), elm.getString(ATTR_ID));
            if (item != null) {
                resources.add(item);
            }

        }
    }

    /**
     * Asks each registered ResourceItemType in turn; the first non-null item goes through
     * addResource (save and event) and is returned, and null means no type accepts obj.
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
     * A null array gives the shared empty array IResourceItem.NONE instead of null.
     */
    public IResourceItem[] newResourceFor(Object[] objects) {
        if (objects == null) {
            return IResourceItem.NONE;
        }
        return newResourcesFor(Arrays.asList(objects).iterator());
    }

    /**
     * Picks the first type whose id equals the stored typeId and lets it rebuild the item from its
     * id; with no match, or a null typeId, the result is null.
     */
    private IResourceItem newResourceFor(String type, String id) {
        ResourceItemType[] types = ResourceItemType.getTypes();
        for (int i = 0; i < types.length; i++) {
            if (types[i].getId().equals(type)) {
                return types[i].loadResource(id);
            }
        }
        return null;
    }

    /**
     * Items are gathered in a HashSet, so objects mapping to equal items give one entry, and the
     * array order does not follow the iterator.
     */
    public IResourceItem[] newResourcesFor(Iterator iter) {
        if (iter == null) {
            return IResourceItem.NONE;
        }
        Collection items = new HashSet(20);
        while (iter.hasNext()) {
            IResourceItem item = newResourceFor(iter.next());
            if (item != null) {
                items.add(item);
            }
        }
        return (IResourceItem[]) items.toArray(new IResourceItem[items.size()]);
    }

    /**
     * Remove the given items from this manager.
     * 
     * @param items
     */
    public void removeResources(IResourceItem[] items) {
        if (resources == null) {
            loadResources();
        }
        // removeAll is true if at least one item was removed; the event lists every item passed
        // in, removed or not.
        if (resources.removeAll(Arrays.asList(items))) {
            fireResourcesChanged(IResourceItem.NONE, items);
        }
    }

    /**
     * Remove the definitive specified listener from the list of listeners.
     * 
     * @param listener
     *            The listener to be removed.
     */
    public void removeResourcesManagerListener(ResourceManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * Save the resources for the next session of tallaTec
     */
    private void saveResources() {
        if (resources == null) {
            return; // never loaded --> nothing to be saved...
        }
        // The whole set is written each time, replacing the previous file content, with name, id
        // and type id per item.
        XMLMemento memento = XMLMemento.createWriteRoot(ELEM_RESOURCES);
        for (Iterator iter = resources.iterator(); iter.hasNext();) {
            IResourceItem item = (IResourceItem) iter.next();
            IMemento child = memento.createChild(ELEM_RESOURCE);
            child.putString(ATTR_NAME, item.getName());
            child.putString(ATTR_ID, item.getId());
            child.putString(ATTR_TYPEID, item.getType().getId());
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(getResourceFile());
            memento.save(writer);
        } catch (FileNotFoundException e) {
            // resource file cannot be written: nothing saved
        } catch (Exception e) {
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
     * EditorManager is asked to refresh the graph set before it is written; any failure is printed
     * and not passed to the caller.
     */
    public void saveAuto() {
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
     * Loads from voc.cogxml in this order: vocabulary, graph set with its rules, proto-graph set,
     * pattern set; the proto and pattern hierarchies are built with run() before they are
     * registered.
     */
    protected void loadVocabulary() throws Exception {
        CGObject protoSet, patternSet, graphSet;
        // The document manager is cleared before the file is even checked, so a missing file
        // leaves it empty and the method then throws.
        EditorManager.instance().getDocManager().clear();
        File voc_file = getVocabularyFile();
        if (voc_file.exists() == false) {
            throw new Exception("can't find " + voc_file.getName());
        }
        CoGXMLReader cogXmlReader = CoGXMLReader.instance();
        cogXmlReader.load(voc_file);
        voc = cogXmlReader.createVocabulary();

        // A file without a vocabulary is accepted only if EditorManager already has one; voc
        // itself stays null in that case.
        if (voc != null) {
            EditorManager.instance().setVocabularyFile(voc, voc_file);
        } else {
            if (EditorManager.instance().getVocabulary() == null) {
                throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
            }
        }
        // This graph set only carries the rules from the vocabulary file; it is a local and is not
        // referenced here after createRules.
        graphSet = cogXmlReader.createGraphSet(voc);
        cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);
        // Creation of the set of proto-graphs

        protoSet = cogXmlReader.createProtoSet(voc);

        // construction of proto-graphs hierarchy; BinaryHierarchyProperty
        HierarchyProperty protoprop = ((HierarchyProperty) protoSet.getProperty("GRAPH_HIERARCHY"));
        // The hierarchy must be computed before addProtoSet registers the set.
        protoprop.run();
        EditorManager.instance().getDocManager().addProtoSet(protoSet, null);

        // creation of patterns of graphs

        patternSet = cogXmlReader.createPatternGraphSet(voc);

        // construction of patterns of graphs hierarchy; BinaryHierarchyProperty
        HierarchyProperty patternprop = ((HierarchyProperty) patternSet.getProperty("GRAPH_HIERARCHY"));
        patternprop.run();
        EditorManager.instance().getDocManager().addPatternSet(patternSet, null);

    }

    /**
     * Reads the annotation graph set against voc, so loadVocabulary should have run first; with no
     * annotations.cogxml a new empty graph set is used instead.
     */
    protected void loadAnnotations() throws Exception {
        CoGXMLReader cogXmlReader = CoGXMLReader.instance();
        File annot_file = getAnnotationFile();
        if (annot_file.exists()) {
            cogXmlReader.load(annot_file);
            graph_set = cogXmlReader.createGraphSet(voc);
        } else {
            graph_set = CoGXMLReader.createNewGraphSet(true);
        }

        HierarchyProperty hprop = (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");

        cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graph_set);

        graph_hierarchy = (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");

        // The hierarchy is computed and handed to EditorManager only when it has vertices; an
        // empty set stays local to this manager, and a hierarchy that cannot be built raises an
        // exception.
        if (graph_set != null && graph_hierarchy.getVertexCount() > 0) {
            graph_hierarchy.run();
            if (!graph_hierarchy.available()) {
                throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
            }
            EditorManager.instance().setGraphs(graph_set, null);
        }
    }

    /**
     * Vocabulary comes first because the annotation graphs are built against it; a failure in the
     * vocabulary step skips the annotations, and all exceptions are only printed.
     */
    public void restoreAuto() {
        try {
            loadVocabulary();
            loadAnnotations();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For each object: find or create its resource, look up the graph whose id is the resource id,
     * create an annotation graph if none exists, relabel it and open it; finally the objects are
     * published as the selection.
     */
    public void edit(final Object objs[], String thematic) {
        CGObject g = null;
        AnotherDisplayManager.instance().clearGraphs();
        for (Object obj : objs) {
            IResourceItem item = instance().existingResourceFor(obj);
            System.out.println("ResourceManager.instance().existingResourceFor(" + obj + ")=" + item);
            if (item == null) {
                item = instance().newResourceFor(obj);
            }
            String id = item.getId();
            // createAnnotation gives the graph the resource id as its ID, which is what makes this
            // lookup find it on the next edit.
            g = graph_hierarchy.searchById(id);
            if (g == null) {
                g = createAnnotation(item);                
            }            
            // createAnnotation returns null when no vocabulary is loaded; that object is then
            // skipped and not opened.
            if (g == null) {
                continue;
            }
            String title = item.getName();
            // DISPLAY_TEXT and LABEL are replaced by the resource name, overriding the id-based
            // values set by createAnnotation.
            g.addProperty(new StringProperty("DISPLAY_TEXT", title, "displayed text"));
            g.addProperty(new StringProperty("LABEL", title, "graph label"));
            EditorManager.instance().updateGraphTree();
            AnotherDisplayManager.instance().editAnnotation(g, item);

        }

        // The selection is backed directly by objs: toArray returns that same array, and isEmpty,
        // getFirstElement and size read it at call time.
        instance().setSelection(new IStructuredSelection() {
            public boolean isEmpty() {
                if (objs.length == 0) {
                    return true;
                }
                return false;
            }

            public Object getFirstElement() {
                if (isEmpty()) {
                    return null;
                }
                return objs[0];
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
        });
    }

    public void edit(Object obj, String thematic)
    {
        // Wraps a single object into a one-element array for the array version.
        edit(new Object[] { obj }, thematic);
    }

    /**
     * Builds a fact graph whose ID is the resource id, with one root concept typed by the resource
     * type's concept type, adds it as a root of graph_hierarchy, then adds one nested graph for
     * each thematic name of the type.
     */
    protected CGObject createAnnotation(IResourceItem item) {
        System.out.println("createAnnotation(" + item.getId());
        String graph_type = "fact";
        CGObject new_graph = null, concept;
        SGGraphProperty sgProp;
        new_graph = new CGObject();
        new_graph.addProperty(new StringProperty("ID", item.getId(), null));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", graph_type, "nature of the graph"));
        new_graph.addProperty(new StringProperty("set", "annotations", "graph family"));
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", item.getId(), "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL",item.getId(), "graph label"));
        sgProp = new SGGraphProperty("GRAPH_PROPERTY");
        new_graph.addProperty(sgProp);
        new_graph.addProperty(new CorefProperty("COREF"));
        //Création du concept racine
        ConceptFactory cFactory = new ConceptFactory();
        concept = cFactory.createCGObject();
        Vocabulary voc = EditorManager.instance().getVocabulary();
        // Without a vocabulary the graph built so far is dropped and never added to the hierarchy.
        if (voc == null) {
            return null;
        }
        HierarchyProperty hp = ((HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY"));
        CGObject ct = hp.searchByLabel(item.getType().getConceptType());
        // A missing concept type shows an error dialog but does not stop creation; the concept
        // then keeps only its ID and no type.
        if (ct == null) {
            JOptionPane.showMessageDialog(EditorManager.instance().getFrame(), "Current used vocabulary doesnt contain required concept type:" + item.getType().getConceptType(),
                    "Problem with vocabulary", JOptionPane.ERROR_MESSAGE);
        } else {
            concept.addProperty(new TypeProperty(ct, "concept type"));
            concept.addProperty(new StringProperty("DISPLAY_TEXT", ct.getPropertyValue("LABEL") + " : *", null));
        }
        concept.addProperty(new StringProperty("ID", item.getId(), null));

        //ajout du concept racine au graphe
        sgProp.addConcept(concept);

        //ajout du graphe au set de graphes
        graph_hierarchy.addRoot(new_graph);

        // Thematic names are resolved as labels in the vocabulary's nesting type hierarchy.
        HierarchyProperty hprop = ((HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY"));

        // The graph property is recomputed once after the root concept is added, and again after
        // each nesting.
        sgProp.run();

        Enumeration<String> e = item.getType().getThematicNames();
        while (e.hasMoreElements())
        {
            String nestedTypeLabel = (String) e.nextElement();
            CGObject nestedType = hprop.searchByLabel(nestedTypeLabel);
            NestedGraphFactory ngFactory = new NestedGraphFactory();
            CGObject newNesting = ngFactory.createCGObject();
            TypeProperty typeProp = new TypeProperty(nestedType);
            newNesting.addProperty(typeProp);
            newNesting.addProperty(new StringProperty("DISPLAY_TEXT", (String) nestedType.getPropertyValue("LABEL"), null));
            // if a pattern for this nesting can be completed, clone it and fill in
            // its "#n" markers; otherwise create an empty nested graph
            CGObject newGraph;
            String[] completion = null;
            // A thematic name with a pattern and a non-empty completion gets a filled copy of that
            // pattern; any other case gets an empty nested graph from createNestedGraph.
            String patternName = item.getType().getPatternName(nestedTypeLabel);
            if (patternName != null) {
                completion = item.getType().completePattern(item, patternName);
            }
            if (completion != null && completion.length > 0) {
                // The pattern is looked up by name as a label in the hierarchy of EditorManager's
                // pattern set.
                HierarchyProperty hpat = ((HierarchyProperty) EditorManager.instance().getPatternSet().getProperty("GRAPH_HIERARCHY"));
                CGObject pattern = hpat.searchByLabel(patternName);
                // The pattern is cloned so that filling in markers does not change the shared
                // pattern.
                newGraph = GraphDuplicator.cloneGraph(pattern, null);
                SGGraphProperty gprop = (SGGraphProperty) newGraph.getProperty("GRAPH_PROPERTY");
                Iterator<CGObject> cIterator = gprop.getConceptIterator();
                while (cIterator.hasNext()) {
                    CGObject c = cIterator.next();
                    // Markers are 1-based: with completion {"A","B"}, a concept printed as "Town
                    // #2" gives idx 5 and becomes "Town B", while a concept with no "#n" ending is
                    // left as it is.
                    for (int i = 1; i <= completion.length; i++) {
                        if (c.toString().endsWith("#" + i)) {
                            int idx = c.toString().lastIndexOf("#" + i);
                            // replace the "#i" suffix with the i-th completion value
                            cFactory.editInPlace(c, c.toString().substring(0, idx) + completion[i - 1]);
                        }
                    }
                }
            } 
        
            
            else {
                newGraph = createNestedGraph(new_graph);
            }
            // The nesting receives the nested graph's GRAPH_PROPERTY and ID, not the graph object
            // itself.
            newNesting.addProperty(newGraph.getProperty("GRAPH_PROPERTY"));
            newNesting.addProperty(new StringProperty("ID", newGraph.getId(), null));
            // The nesting is attached under the id of new_graph, and the graph set in
            // EditorManager is refreshed after each one.
            sgProp.addNestedGraph(new_graph.getId(), newNesting);
            sgProp.run();
            EditorManager.instance().updateGraphSet2();
        }
        return new_graph;

    }

    /**
     * Builds an empty fact graph in "default_set" whose ID is a new VMID string, unique to this
     * graph.
     */
    protected CGObject createNestedGraph(CGObject parent_graph) {
        System.out.println("createNestedGraph id=" + parent_graph.getId());
        CGObject new_graph = null;
        String new_graph_id = null;
        SGGraphProperty sgprop;
        String label = null;
        HierarchyProperty hp = ((HierarchyProperty) EditorManager.instance().getGraphSet().getProperty("GRAPH_HIERARCHY"));
        new_graph = new CGObject();
        new_graph_id = new VMID().toString();
        new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
        new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
        sgprop = new SGGraphProperty("GRAPH_PROPERTY");
        new_graph.addProperty(sgprop);
        new_graph.addProperty(new CorefProperty("COREF"));

        // label is still null here, so DISPLAY_TEXT and LABEL both receive the generated id.
        if (label == null || label.length() < 1) {
            label = new_graph.getId();
        }
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));
        return new_graph;
    }
    
    /**
     * Create a XML representation of the resources linked with this object
     * 
     * @return XML representation of the ressources in focus
     */
    public String save()
    {
        // Builds a cogxml document: an optional conformity section of markers, then one element
        // per graph of graph_set.
        Document newdoc = DocumentHelper.createDocument();
        Element root = newdoc.addElement("cogxml");

        // The conformity section is written only when graph_set has a LOCALE_MARKERS property.
        MarkerProperty markerprop = ((MarkerProperty) graph_set.getProperty("LOCALE_MARKERS"));
        if (markerprop != null)
        {
            Element conformity = root.addElement("conformity");
            Iterator markerIter = markerprop.getIterator();
            while (markerIter.hasNext())
            {
                CGObject marker = (CGObject) markerIter.next();
                Element markerElem = conformity.addElement("marker").addAttribute("id", marker.getId())
                        .addAttribute("label", (String) marker.getPropertyValue("LABEL"));
                TypeProperty tprop = (TypeProperty) marker.getProperty("type");
                ArrayList<CGObject> types = new ArrayList<CGObject>(tprop.getTypes());
                // A marker with exactly one type gets an idType attribute; otherwise each type
                // becomes a type child element, so a marker with no type gets neither.
                if (types.size() == 1)
                {
                    markerElem.addAttribute("idType", types.get(0).getId());
                }
                else
                {
                    for (CGObject type : tprop.getTypes())
                        markerElem.addElement("type").addAttribute("id", type.getId());
                }
            }
        }
        HierarchyProperty hprop = (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");
        CGObject rootGraph;

        // Graphs are walked depth-first from each root, and each element is created with its root
        // graph passed to CoGXMLWriter.
        for (Enumeration e = hprop.getRoots().elements(); e.hasMoreElements();)
        {
            rootGraph = (CGObject) e.nextElement();
            Iterator graphIter = hprop.getDepthFirstIterator(rootGraph);
            while (graphIter.hasNext())
            {
                CGObject graph = (CGObject) graphIter.next();
                Element graph_elem = CoGXMLWriter.createGraphElement(graph, rootGraph);
                root.add(graph_elem);
            }
        }
        // The document is returned as an XML string and not written to a file.
        return newdoc.asXML();
    }

    /**
     * Same steps as loadAnnotations, but the graph set is parsed from a string read as UTF-8
     * bytes; a null string gives a new empty graph set, and errors are only printed.
     */
    public void restore(String cogxml)
    {
        try {

            CoGXMLReader cogXmlReader = CoGXMLReader.instance();
            if (cogxml != null) {
                cogXmlReader.load(new ByteArrayInputStream(cogxml.getBytes("UTF-8")));
                graph_set = cogXmlReader.createGraphSet(voc);
            } else {
                graph_set = CoGXMLReader.createNewGraphSet(true);
            }

            HierarchyProperty hprop = (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");

            cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graph_set);

            graph_hierarchy = (HierarchyProperty) graph_set.getProperty("GRAPH_HIERARCHY");

            // As in loadAnnotations, an empty hierarchy is not computed and not passed to
            // EditorManager.
            if (graph_set != null && graph_hierarchy.getVertexCount() > 0) {
                graph_hierarchy.run();
                if (!graph_hierarchy.available()) {
                    throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
                }
                EditorManager.instance().setGraphs(graph_set, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as the file-based loader but parsing the string as UTF-8, registering the
     * vocabulary under vocabulary_name, and not clearing the document manager first; every
     * exception is printed and swallowed.
     */
    public void loadVocabulary(String cogxml, String vocabulary_name) {
        CGObject protoSet, patternSet, graphSet;

        try {
            CoGXMLReader cogXmlReader = CoGXMLReader.instance();
            cogXmlReader.load(new ByteArrayInputStream(cogxml.getBytes("UTF-8")));
            voc = cogXmlReader.createVocabulary();
            
            if (voc != null) {
                EditorManager.instance().setVocabulary(voc, vocabulary_name);
            } else {
                if (EditorManager.instance().getVocabulary() == null) {
                    throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
                }
            }

            graphSet = cogXmlReader.createGraphSet(voc);
            cogXmlReader.createRules(EditorManager.instance().getVocabulary(), graphSet);

            // Creation of the set of proto-graphs
            
            protoSet = cogXmlReader.createProtoSet(voc);

            // construction of proto-graphs hierarchy; BinaryHierarchyProperty
            HierarchyProperty protoprop = ((HierarchyProperty) protoSet.getProperty("GRAPH_HIERARCHY"));
            protoprop.run();
            EditorManager.instance().getDocManager().addProtoSet(protoSet, null);

            // creation of patterns of graphs

            patternSet = cogXmlReader.createPatternGraphSet(voc);

            // construction of patterns of graphs hierarchy; BinaryHierarchyProperty
            HierarchyProperty patternprop = ((HierarchyProperty) patternSet.getProperty("GRAPH_HIERARCHY"));
            patternprop.run();
            EditorManager.instance().getDocManager().addPatternSet(patternSet, null);


        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

}
