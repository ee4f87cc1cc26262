package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.MessageTablePanel;
import fr.prineno.rcr.tallatec.appli.util.Individuals;
import fr.prineno.rcr.tallatec.appli.util.ReferentResolver;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.io.AnotherTallatecReader;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.kernel.view.GraphEditionView;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;

import java.awt.Frame;
import java.awt.Point;
import java.rmi.dgc.VMID;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.dom4j.io.DOMReader;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The base of the projects: a vocabulary with its pattern graphs and a graph set, the individuals
 * of both, and their control into the errors view of the view handler. A subclass gives the view
 * handler, the action factory (tool bars and popups of the editors) and the edition handler.
 */
public abstract class DefaultProjectEnvironment implements ProjectEnvironment
{
    /** the type hierarchies of a vocabulary, numbered 0 (concepts), 1 (relations), 2 (nestings) */
    protected static final String[] TYPE_HIERARCHIES = {"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY",
            "NESTING_TYPE_HIERARCHY"};

    protected CGObject voc = null;
    protected CGObject graphSet = null;
    /** the pattern graphs of the vocabulary document */
    protected CGObject patternSet = null;

    protected ViewHandler viewHandler = null;
    protected ActionFactory actionManager = null;
    protected EditionHandler editionManager = null;

    protected Individuals individuals = null;
    /** decides the referent of a concept whose label names no known individual, or null */
    protected ReferentResolver referentResolver = null;

    /** the language of the labels, or null for the language of the profile */
    protected String language;
    protected boolean closed = true;
    protected boolean dirty = false;

    public DefaultProjectEnvironment(String language)
    {
        this.language = language;
    }

    // ------------------------------- hierarchies -------------------------------

    protected static HierarchyProperty hierarchy(CGObject set, String name)
    {
        return set == null ? null : (HierarchyProperty) set.getProperty(name);
    }

    public HierarchyProperty getConceptTypeHierarchy()
    {
        return hierarchy(voc, TYPE_HIERARCHIES[0]);
    }

    public HierarchyProperty getRelationTypeHierarchy()
    {
        return hierarchy(voc, TYPE_HIERARCHIES[1]);
    }

    public HierarchyProperty getNestingTypeHierarchy()
    {
        return hierarchy(voc, TYPE_HIERARCHIES[2]);
    }

    public HierarchyProperty getGraphHierarchy()
    {
        return hierarchy(graphSet, "GRAPH_HIERARCHY");
    }

    public HierarchyProperty getPatternGraphHierarchy()
    {
        return hierarchy(patternSet, "GRAPH_HIERARCHY");
    }

    public HierarchyProperty getHierarchy(int nature)
    {
        switch (nature) {
        case 1:
        case 2:
            return getConceptTypeHierarchy();
        case 3:
        case 4:
            return getRelationTypeHierarchy();
        case 5:
        case 6:
            return getNestingTypeHierarchy();
        default:
            return null;
        }
    }

    // ------------------------------- documents -------------------------------

    public CGObject getVocabulary()
    {
        return voc;
    }

    public CGObject getGraphSet()
    {
        return graphSet;
    }

    /**
     * The individuals of the vocabulary and of the graph set, made on first use. Their table is
     * built at once: adding a marker updates it.
     */
    public Individuals getIndividuals()
    {
        if (individuals == null && voc != null) {
            individuals = new Individuals(voc, graphSet);
            individuals.getPanel();
            individuals.setReferentResolver(referentResolver);
        }
        return individuals;
    }

    public ModuleProperty getModules()
    {
        return voc == null ? null : (ModuleProperty) voc.getProperty("MODULES");
    }

    public String getLanguage()
    {
        return language != null ? language : EditorManager.instance().getLanguage();
    }

    /** reads the vocabulary, its patterns and the graphs of a CoGXML document */
    public Document load(InputSource in) throws Exception
    {
        Document doc = AnotherTallatecReader.read(in);
        CoGXMLReader reader = CoGXMLReader.instance();
        reader.load(new DOMReader().read(doc));
        setVocabulary(reader);
        CGObject gs = AnotherTallatecReader.buildGraphSet(doc, voc, getLanguage(), null);
        AnotherTallatecReader.buildRules(doc, voc, gs);
        setGraphSet(gs);
        return doc;
    }

    /** the vocabulary and the pattern graphs of the document loaded by the reader */
    protected void setVocabulary(CoGXMLReader reader) throws Exception
    {
        voc = reader.createVocabulary();
        if (voc == null)
            throw new Exception("No vocabulary defined.\nA vocabulary must previously be loaded");
        patternSet = reader.createPatternGraphSet(voc);
        getPatternGraphHierarchy().run();
        individuals = null;
        closed = false;
    }

    /**
     * Makes the graph set the project's: its hierarchy is built and its locale individuals are
     * those of the project.
     */
    protected void setGraphSet(CGObject gs) throws Exception
    {
        HierarchyProperty hprop = hierarchy(gs, "GRAPH_HIERARCHY");
        hprop.run();
        if (!hprop.available())
            throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
        // the individuals met while annotating become locale markers of the graph set
        if (gs.getProperty("LOCALE_MARKERS") == null)
            gs.addProperty(new MarkerProperty("LOCALE_MARKERS", new Hashtable(), new Hashtable()));
        graphSet = gs;
        if (individuals != null)
            individuals.setLocaleIndividuals(gs);
        dirty = false;
    }

    // ------------------------------- user interface -------------------------------

    public Frame getFrame()
    {
        return viewHandler.getFrame();
    }

    public ViewHandler getViewHandler()
    {
        return viewHandler;
    }

    public EditionHandler getEditionHandler()
    {
        return editionManager;
    }

    public JToolBar createCGToolBar(TallatecEditor editor, boolean horizontal)
    {
        return actionManager.createCGraphEditionToolBar(this, editor, horizontal);
    }

    public JPopupMenu createPopupMenu(TallatecEditor editor, CGObject sourceObject, CGObject targetObject,
            CGObjectConnection connection, Point mousePoint)
    {
        return actionManager.createPopupMenu(this, editor, sourceObject, targetObject, connection, mousePoint);
    }

    public CGObject getCurrentEditedObject()
    {
        TallatecView view = viewHandler.getFocusedEditorView();
        return view instanceof GraphEditionView ? ((GraphEditionView) view).getCurrentEditedObject() : null;
    }

    protected void updateView(TallatecView view)
    {
        if (view != null)
            view.updateView(this);
    }

    public void updateProjectViews()
    {
        updateView(viewHandler.getProjectView());
        updateView(viewHandler.getErrorView());
        updateView(viewHandler.getResultView());
        updateView(viewHandler.getPropertyView());
        updateView(viewHandler.getDebugView());
    }

    public void updateTypeViews()
    {
        updateView(viewHandler.getConceptTypeView());
        updateView(viewHandler.getRelationTypeView());
        updateView(viewHandler.getNestingTypeView());
    }

    /** the project shows no module selector */
    public void setCurrentModuleLabel(String label)
    {
    }

    public void graphLabelUpdated(CGObject graph)
    {
        updateView(viewHandler.getProjectView());
    }

    // ------------------------------- control and messages -------------------------------

    /**
     * Writes the editions back into the graph set, then controls the vocabulary (when asked) and
     * each fact graph with its nested graphs.
     */
    public boolean control(boolean control_vocabulary)
    {
        ErrorsView errors = viewHandler.getErrorView();
        errors.clearMessages();
        if (voc == null || (control_vocabulary && !controlVocabulary(errors)))
            return false;
        if (graphSet == null)
            return report(errors, true, "Vocabulary");
        if (!saveEditions(errors))
            return false;
        boolean ok = true;
        Object[] properties = graphSet.getProperties();
        for (int j = 0; j < properties.length; j++) {
            CGObjectProperty property = (CGObjectProperty) properties[j];
            property.run();
            if (!property.available()) {
                ok = false;
                errors.addMessage((CGObject) null, null, property, null);
            }
        }
        if (!ok)
            return false;
        for (Object root : getGraphHierarchy().getRoots())
            if (!controlGraph(errors, (CGObject) root))
                ok = false;
        return report(errors, ok, "Document");
    }

    /** controls the graph of the focused editor, and the vocabulary when asked */
    public boolean controlLocal(boolean control_vocabulary)
    {
        ErrorsView errors = viewHandler.getErrorView();
        errors.clearMessages();
        if (voc == null || (control_vocabulary && !controlVocabulary(errors)) || !saveEditions(errors))
            return false;
        CGObject graph = getCurrentEditedObject();
        return report(errors, graph == null || controlGraph(errors, graph), "Graph");
    }

    public boolean control(CGObject graph)
    {
        ErrorsView errors = viewHandler.getErrorView();
        errors.clearMessages();
        if (voc == null || !saveEditions(errors))
            return false;
        return report(errors, controlGraph(errors, graph), "Graph");
    }

    public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions)
    {
        viewHandler.getErrorView().addMessage(graph, concerned_objs, property, actions);
    }

    /** ends a control that found no critical error with a message saying so */
    protected boolean report(ErrorsView errors, boolean ok, String what)
    {
        if (ok)
            errors.addMessage(MessageTablePanel.INFO, what + (errors.getMessageCount() == 0 ? " is correct"
                    : " contains no critical error"), null);
        return ok;
    }

    /** writes the editions back into the graph set; false (with the error listed) when one fails */
    protected boolean saveEditions(ErrorsView errors)
    {
        try {
            editionManager.saveEditions();
            if (graphSet != null)
                editionManager.updateGraphSet(graphSet);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            errors.addMessage(MessageTablePanel.ERROR, "unable to read the editors: " + e, null);
            return false;
        }
    }

    /**
     * Runs the properties of each type, then of each type hierarchy; the messages of the
     * properties are listed. False as soon as a hierarchy has a critical error.
     */
    protected boolean controlVocabulary(ErrorsView errors)
    {
        for (int i = 0; i < TYPE_HIERARCHIES.length; i++) {
            HierarchyProperty h_prop = hierarchy(voc, TYPE_HIERARCHIES[i]);
            if (h_prop == null) {
                errors.addMessage(i, null, MessageTablePanel.ERROR, "main property " + TYPE_HIERARCHIES[i] + " missing in vocabulary", null);
                return false;
            }
            boolean ok = true;
            for (Iterator k = h_prop.getIterator(); k.hasNext();) {
                CGObject type = (CGObject) k.next();
                Object[] properties = type.getProperties();
                for (int j = 0; j < properties.length; j++) {
                    CGObjectProperty property = (CGObjectProperty) properties[j];
                    property.run();
                    if (!property.available())
                        ok = false;
                    errors.addMessage(i, concerned(type), property, null);
                }
            }
            if (!ok)
                return false;
            h_prop.run();
            if (!h_prop.available()) {
                errors.addMessage(i, null, h_prop, null);
                return false;
            }
        }
        return true;
    }

    /** controls a graph and the graphs nested in it; the messages are about the graph */
    protected boolean controlGraph(ErrorsView errors, CGObject graph)
    {
        HierarchyProperty hprop = getGraphHierarchy();
        Iterator it = hprop == null ? null : hprop.getDepthFirstIterator(graph);
        if (it == null || !it.hasNext())
            return controlGraph(errors, graph, graph);
        boolean ok = true;
        while (it.hasNext())
            if (!controlGraph(errors, (CGObject) it.next(), graph))
                ok = false;
        return ok;
    }

    /**
     * Controls one graph against the vocabulary: its properties, those of its coreferences and of
     * each of its objects, the banned types of its concepts, and the arity and signature of its
     * relations. The messages are about to_level_graph. False when a critical error is found.
     */
    protected boolean controlGraph(ErrorsView errors, CGObject graph, CGObject to_level_graph)
    {
        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        if (gprop == null) {
            errors.addMessage(to_level_graph, null, MessageTablePanel.ERROR, "main property GRAPH_PROPERTY missing in graph " + graph.getId(), null);
            return false;
        }
        gprop.run();
        if (!gprop.available()) {
            errors.addMessage(to_level_graph, null, gprop, null);
            return false;
        }
        boolean ok = true;
        CorefProperty corefProp = (CorefProperty) graph.getProperty("COREF");
        if (corefProp != null) {
            corefProp.run();
            if (!corefProp.available())
                errors.addMessage(to_level_graph, null, corefProp, null);
        }
        Iterator[] objects = {gprop.getConceptIterator(), gprop.getRelationIterator(), gprop.getEdgeIterator()};
        for (Iterator k : objects)
            while (k.hasNext()) {
                CGObject c = (CGObject) k.next();
                Object[] properties = c.getProperties();
                for (int j = 0; j < properties.length; j++) {
                    CGObjectProperty property = (CGObjectProperty) properties[j];
                    property.run();
                    if (!property.available()) {
                        ok = false;
                        errors.addMessage(to_level_graph, concerned(c), property, null);
                    }
                }
            }

        HierarchyProperty hprop = getConceptTypeHierarchy();
        if (hprop.isConjunctive())
            for (Iterator iter = gprop.getConceptIterator(); iter.hasNext();) {
                CGObject concept = (CGObject) iter.next();
                TypeProperty type = concept.getType();
                if (hprop.getBannedTypes().isBanned(type)) {
                    errors.addMessage(to_level_graph, concerned(concept), MessageTablePanel.ERROR, type + " is a banned type", null);
                    ok = false;
                }
            }

        HierarchyProperty rprop = getRelationTypeHierarchy();
        if (rprop.isConjunctive())
            return ok;
        for (Iterator it_rel = gprop.getRelationIterator(); it_rel.hasNext();)
            if (!controlSignature(errors, gprop, (CGObject) it_rel.next(), to_level_graph))
                ok = false;
        return ok;
    }

    /**
     * The relation has one edge per argument of the signature of its type, labelled by the number
     * of the argument (from 1), to a concept whose type is a kind of the type of that argument.
     */
    protected boolean controlSignature(ErrorsView errors, SGGraphProperty gprop, CGObject r, CGObject to_level_graph)
    {
        TypeProperty tprop = (TypeProperty) r.getProperty("type");
        CGObject rt = getRelationTypeHierarchy().searchById(((CGObject) tprop.getTypes().get(0)).getId());
        SignatureProperty signature_prop = (SignatureProperty) rt.getProperty("signature");
        Vector signature = (Vector) signature_prop.getValue();
        Vector adjacents = gprop.getAdjacents(r);
        int nb_edge = 0;
        for (int i = 0; i < adjacents.size(); i++)
            nb_edge += gprop.getEdges(r, (CGObject) adjacents.elementAt(i)).size();
        int diff = signature.size() - nb_edge;
        if (diff != 0) {
            errors.addMessage(to_level_graph, concerned(r), MessageTablePanel.ERROR, "The arity of the relation type " + rt + " is "
                    + signature.size() + " : " + (diff < 0 ? "suppress " + (-diff) + " edge(s)" : "complete relation neighbourhood"), null);
            return false;
        }
        boolean ok = true;
        Hashtable numorders = new Hashtable();
        for (Object o : adjacents) {
            CGObject concept = (CGObject) o;
            for (Object e : gprop.getEdges(r, concept)) {
                CGObjectConnection cnx = (CGObjectConnection) e;
                Vector v = concerned(r);
                v.addElement(concept);
                v.addElement(cnx);
                String snumorder = (String) cnx.getPropertyValue("NUMORDER");
                if (numorders.put(String.valueOf(snumorder), "") != null) {
                    errors.addMessage(to_level_graph, v, MessageTablePanel.ERROR, "contains duplicated edge labels", null);
                    ok = false;
                }
                int num_order;
                try {
                    num_order = Integer.parseInt(snumorder);
                } catch (Exception ex) {
                    errors.addMessage(to_level_graph, v, MessageTablePanel.ERROR, "precise edge order: edge label is not correct beetween "
                            + concept + " and " + r, null);
                    ok = false;
                    continue;
                }
                if (num_order < 1 || num_order > signature_prop.getArity()) {
                    errors.addMessage(to_level_graph, v, MessageTablePanel.ERROR, "precise edge order: edge label is out of limits beetween "
                            + concept + " and " + r, null);
                    ok = false;
                    continue;
                }
                TypeProperty conceptTypeProp = (TypeProperty) concept.getProperty("type");
                if (!getConceptTypeHierarchy().isKindOf(conceptTypeProp, new TypeProperty((CGObject) signature.elementAt(num_order - 1)))) {
                    errors.addMessage(to_level_graph, v, MessageTablePanel.ERROR, "signature of relation type " + rt + " is not respected: "
                            + conceptTypeProp + " is not a kind of " + signature.elementAt(num_order - 1), null);
                    ok = false;
                }
            }
        }
        return ok;
    }

    protected static Vector concerned(CGObject cog)
    {
        Vector v = new Vector();
        v.addElement(cog);
        return v;
    }

    // ------------------------------- life cycle -------------------------------

    public void dirtyGraphSet()
    {
        dirty = true;
    }

    public boolean isDirty()
    {
        return dirty;
    }

    /** closes the edition view of this id */
    public void closeEditor(String id)
    {
        EditionTallatecView view = viewHandler.getEditionView(id);
        if (view == null)
            return;
        try {
            view.closeWithAbort();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean closeProject()
    {
        return closeProject(false);
    }

    /** closes the editors and drops the documents; the project keeps no file to save them in */
    public boolean closeProject(boolean no_save)
    {
        if (!closed) {
            editionManager.closeEditors(true);
            voc = null;
            graphSet = null;
            patternSet = null;
            individuals = null;
            closed = true;
        }
        return true;
    }

    public boolean isClosed()
    {
        return closed;
    }

    // ------------------------------- graphs -------------------------------

    /**
     * A new empty fact graph with a fresh identifier, not yet in any hierarchy; the parent only
     * names the graph it will be nested in.
     */
    public CGObject createNestedGraph(CGObject parent_graph)
    {
        String new_graph_id = new VMID().toString();
        CGObject new_graph = new CGObject();
        new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
        new_graph.addProperty(new StringProperty("set", "default_set", "graph family"));
        new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
        new_graph.addProperty(new CorefProperty("COREF"));
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id, "displayed text"));
        new_graph.addProperty(new StringProperty("LABEL", new_graph_id, "graph label"));
        return new_graph;
    }

    /** the project takes no dropped resource */
    public boolean dropResource(String id, JComponent comp)
    {
        return false;
    }
}
