/*
 * Holds the state of one open project behind the user interface and routes requests to four
 * helpers. It keeps the knowledge base built from a CogXML document, the display language, and the
 * dirty and closed flags. Editors go through the EditionHandler, views and the main frame through
 * the ViewHandler, actions and menus through the ActionFactory, and consistency checks through the
 * DefaultControler. Loading builds the vocabulary first and then the knowledge base, opens the
 * project and refreshes the action states. Closing may prompt to save, then closes the views,
 * drops the knowledge base and resets the id counters. The class is abstract, and editionManager
 * is not assigned by its constructor, so it must be set before any edition method runs.
 */
package fr.prineno.rcr.tallatec2.ui.project;

import fr.prineno.rcr.tallatec2.kernel.io.CogxmlReader;
import fr.prineno.rcr.tallatec2.kernel.io.CogxmlWriter;
import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.RuleSet;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.action.project.SaveProjectAction;
import fr.prineno.rcr.tallatec2.ui.dialog.LanguageSelectorPanel;
import fr.prineno.rcr.tallatec2.ui.dialog.ModuleSelectorPanel;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.ConceptTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.NestingTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.RelationTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.RuleEdition;
import fr.prineno.rcr.tallatec2.ui.edition.factory.ConceptFactory;
import fr.prineno.rcr.tallatec2.ui.edition.factory.RelationFactory;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.util.ConfigHandler;
import fr.prineno.rcr.tallatec2.ui.view.TallatecView;
import fr.prineno.rcr.tallatec2.ui.view.EditionTallatecView;
import fr.prineno.rcr.tallatec2.ui.view.GraphEditionView;
import fr.prineno.rcr.tallatec2.ui.view.ModuleEditionView;
import fr.prineno.rcr.tallatec2.ui.view.TaskView;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * This class architectures SProjectEnvironements
 */
public abstract class DefaultProjectEnvironment implements ITallatecProject {

    /**
     * Loading progress: it starts as EMPTY, and load(Document) sets VOC_LOADED once the vocabulary
     * is built, before the knowledge base is built.
     */
    enum load_state {
        NEW, EMPTY, VOC_LOADED, GRAPHSET_LOADED
    };

    /**
     * Null until a load succeeds, and set back to null by closeProject; methods that use it
     * without a null check need an open project.
     */
    protected KnowledgeBase kb;
    protected load_state state = load_state.EMPTY;
    /**
     * Set by dirtyGraphSet and cleared by save and closeProject; closeProject asks whether to save
     * only while this is true.
     */
    protected boolean dirty = false;
    /**
     * Starts true and is set false by load(Document); closeProject does its teardown only while
     * this is false.
     */
    protected boolean closed = true;
    /**
     * Filled lazily by getPrivilegedLanguage with "en" when nothing has set it.
     */
    protected String privileged_language = null;

    /**
     * May be null at construction, which the constructor checks, but updateActions and the toolbar
     * and menu factories call it without a check.
     */
    protected ActionFactory actionManager;
    /**
     * Not assigned anywhere in this class; the edition, selection and refresh methods dereference
     * it directly.
     */
    protected EditionHandler editionManager;

    /**
     * Created lazily and hidden by the create methods; the getters return null until then.
     */
    protected LanguageSelectorPanel languageSelectorPanel;
    protected ModuleSelectorPanel moduleSelectorPanel;

    /**
     * Built in the constructor around this environment; every control method delegates to it.
     */
    protected DefaultControler controler; 
    protected ViewHandler viewHandler;
    protected File currentFile = null;

    /**
     * One model per environment; reloadProjectModel fills it again in place rather than replacing
     * it.
     */
    private ProjectModel projectModel = new ProjectModel();

    /**
     * Null until setLanguage or the first getLanguage call fills it.
     */
    protected String current_language;
    
    /***********************************************************************************
     * 
     * CONSTRUCTORS, CLEARINGS AND FACTORYES
     * 
     **********************************************************************************/

    public DefaultProjectEnvironment(ActionFactory actionManager, ViewHandler viewManager) {
        // The controller is built first; shared actions are then created against this environment
        // only when an action factory is given.
        controler = new DefaultControler(this);
        this.actionManager = actionManager;
        this.viewHandler = viewManager;
        if (actionManager != null) {
            actionManager.createSharedActions(this); 
        }
    }

    /**
     * Requires a loaded knowledge base, since kb is null before load and after closeProject.
     */
    public void clear() {
        kb.clear();
    }

    @Override
    public Vocabulary getVocabulary() {
        // Returns null while no project is loaded; the label methods rely on this null to return
        // "?".
        if (kb == null) {
            return null;
        }
        return kb.getVocabulary();       
    }

    @Override
    public Component getMainComponent() {
        return viewHandler.getMainComponent();
    }

    @Override
    public Frame getFrame() {
        return viewHandler.getFrame();
    }

    /**
     * Creates the panel on the first call only and returns the same hidden instance afterwards.
     */
    protected JPanel createLanguageSelectorPanel() {
        if (languageSelectorPanel == null) {
            languageSelectorPanel = new LanguageSelectorPanel(this);
            languageSelectorPanel.setVisible(false);
        }

        return languageSelectorPanel;
    }

    protected JPanel createModuleSelectorPanel() {
        if (moduleSelectorPanel == null) {
            moduleSelectorPanel = new ModuleSelectorPanel(this);
            moduleSelectorPanel.setVisible(false);
        }
        return moduleSelectorPanel;
    }

    /***********************************************************************************
     * 
     * INPU/OUPUT METHODS
     * 
     **********************************************************************************/

    @Override
    public Document load(InputSource in) throws Exception {
        // All three public loaders parse with CogxmlReader and then share load(Document), so they
        // validate and set state the same way.
        Document doc = CogxmlReader.read(in);
        return load(doc);
    }

    @Override
    public Document load(URL url) throws Exception {
        Document doc = CogxmlReader.read(url);
        return load(doc);        
    }

    @Override
    public Document load(File file) throws Exception {
        Document doc = CogxmlReader.read(file);
        return load(doc);
    }

    /**
     * A missing support element throws before any field changes. If building the knowledge base
     * throws, state stays VOC_LOADED while kb and closed keep their earlier values.
     */
    protected Document load(Document doc) throws Exception {
        NodeList supportList = doc.getElementsByTagName("support"); 
        if (supportList.getLength() == 0) {
            throw new Exception("vocabulary is not define in document");
        }

        //the vocabulary is loaded first
        Element support_elem = (Element) supportList.item(0);
        // Only the first support element is used, and its labels are read in the current language.
        Vocabulary vocabulary = CogxmlReader.buildVocabulary(support_elem, true, getLanguage());
        state = load_state.VOC_LOADED;
        
        //the graphs are then loaded (if possible)
        Element rootElement = CogxmlReader.getRootElement(doc);
        kb = CogxmlReader.buildKB(rootElement, vocabulary, getLanguage(), true);
        
        // The project is marked open before the actions are refreshed, so the action states see it
        // as open.
        closed = false;
        updateActions();
        return doc;
    }

    protected void initGraphSets(Document doc) throws Exception {
    }
    
    /***********************************************************************************
     * 
     * LANGUAGE MANAGEMENT METHODS
     * 
     **********************************************************************************/

    @Override
    public String getLanguage() {
        // The language comes from LanguageProperty on first use. If that yields null, "en" is
        // returned but nothing is cached, so the property is read again on the next call.
        if (current_language == null) {
            current_language = new LanguageProperty().getCurrentLanguage();                 
        }

        return current_language == null ? "en" : current_language;
    }

    @Override
    public String getPrivilegedLanguage() {  
        if (privileged_language == null) {
            privileged_language="en";
        }
        return privileged_language;
    }

    @Override
    public void setLanguage(String lang) {
        // Only stores the code; updateLanguageDisplay is what relabels the open views.
        current_language = lang;
    }

    @Override
    public void updateLanguageDisplay(String lang) {
        // The language is set first so the refreshes below relabel with it. Trees 1, 2 and 3 are
        // the concept, relation and nesting hierarchies, matching updateHierarchyTree.
        setLanguage(lang);
        updateHierarchyTree(1);
        updateHierarchyTree(2);
        updateHierarchyTree(3);

        JGraphEdition ed = getConceptTypeEdition();
        if (ed != null) {
            // A hierarchy editor that is not open returns null and is skipped; an open one is
            // redrawn over all its vertices.
            ed.refresh((ArrayList) ed.getAllVertices());
        }
        ed = getRelationTypeEdition();
        if (ed != null) {
            ed.refresh((ArrayList) ed.getAllVertices());
        }
        ed = getNestingTypeEdition();
        if (ed != null) {
            ed.refresh((ArrayList) ed.getAllVertices());
        }
        // Graph editions are refreshed last, after the three hierarchy editors.
        refreshGraphs();        
    }

    /***********************************************************************************
     * 
     * GRAPH-DEPENDANT METHODS (editor, etc)
     * 
     **********************************************************************************/		

    @Override
    public void graphLabelUpdated(CGraph graph) {
        editionManager.refreshTitles();
    }   

    @Override
    public boolean selectModuleEdition(Module module) {
        // Selection is by module id; the result is whatever the edition handler reports.
        return editionManager.selectModule(module.getId());        
    } 

    @Override
    public boolean selectGraphEdition(CGraph graph) {    	
        // Succeeds when the edition handler finds and selects an edition for this graph id.
        if (editionManager.selectEdition(graph.getId()) != null) {
            return true;
        }
        return false;
    }

    @Override
    public boolean selectGraphEdition(String graph_id) {
        if (editionManager.selectEdition(graph_id) != null) {
            return true;
        }
        return false;
    }

    @Override
    public String ctLabel(String[] ids, String separator) {
        // Joins the vocabulary labels for ids, then appends the labels from the undefined-type
        // vocabulary after one more separator when those are non-empty. For example, "A" and "B"
        // with ", " give "A, B"; an empty second label gives just "A". A vocabulary must be
        // loaded.
        String s = getVocabulary().getConceptTypeTranslator().getLabel(ids, separator, getLanguage());
        String s2 = getVocabulary().getUndefined().getConceptTypeTranslator().getLabel(ids, separator, getLanguage());
        if (s2.length() > 0) {
            s += separator + s2;
        }
        return s;
    }

    @Override
    public ConceptTypeEdition getConceptTypeEdition() {
        // Hierarchy editions are fetched by number (1 concept, 2 relation, 3 nesting) and cast to
        // the matching edition type.
        return (ConceptTypeEdition) editionManager.getEdition(1);
    }

    @Override
    public RelationTypeEdition getRelationTypeEdition() {
        return (RelationTypeEdition) editionManager.getEdition(2);
    }

    @Override
    public NestingTypeEdition getNestingTypeEdition() {
        return (NestingTypeEdition) editionManager.getEdition(3);
    }

    @Override
    public CGraphEdition editIndividualGraph(CGraph graph, boolean selected) {
        // Each per-nature editor opens the graph within the matching graph set of the knowledge
        // base.
        return editionManager.editGraph(kb.getIndividualGraphSet(), graph);
    }

    @Override
    public CGraphEdition editPatternGraph(CGraph graph, boolean selected) {
        return editionManager.editGraph(kb.getPatternGraphSet(), graph);
    }

    @Override
    public CGraphEdition editProtoGraph(CGraph graph, boolean selected) {
        return editionManager.editGraph(kb.getPrototypicGraphSet(), graph);
    }

    @Override
    public CGraphEdition editFactGraph(CGraph graph, boolean selected) {
        return editionManager.editGraph(kb.getFactGraphSet(), graph);
    }

    @Override
    public CGraphEdition editGraph(CGraph graph, boolean selected) {
        // Picks the graph set from the graph's nature: "pattern", "prototypic" or "fact". A null
        // or any other nature falls through to the fact set, so the individual set is never chosen
        // here.
        String typeG = graph.getNature();
        if ((typeG != null && typeG.equals("pattern"))) {
            return editPatternGraph(graph, selected);
        }
        if ((typeG != null && typeG.equals("prototypic"))) {
            return editProtoGraph(graph, selected);
        }
        if ((typeG != null && typeG.equals("fact"))) {
            return editFactGraph(graph, selected);
        }        

        return editFactGraph(graph, selected);
    }

    @Override
    public KnowledgeBase getKnowledgeBase() {
    	return kb;
    }

    @Override
    public void editModule(Module module) {
        editionManager.editModule(module);                
    }

    @Override
    public void closeEditor(CgObject cog) {
        closeEditor(cog.getId());
    }
    
    @Override
    public void closeEditor(String graph_id) {
        // A graph id with no open view is ignored. A failure while aborting the view is printed to
        // standard output and not rethrown.
        EditionTallatecView view = viewHandler.getEditionView(graph_id);
        if (view != null) {
            try {
                view.closeWithAbort();
            } catch (Exception e) {
                System.out.println("problem when closing editor graph "+graph_id);
            }
        }
    }   
    
    @Override
    public JGraphEdition getEdition(String graph_id) {
        return editionManager.getEdition(graph_id);
    }

    @Override
    public CGraphEdition getEdition(CGraph graph) {
        return (CGraphEdition) editionManager.getEdition(graph.getId());
    }

    @Override
    public Edition getCurrentEdition() {
        return viewHandler.getFocusedEdition();        
    }
    
    @Override
    public CgObject getCurrentEditedObject() {
        try {
            // Module and graph edition views resolve their object through the edition handler by
            // view id, and a task view supplies its own object. Any other view, or an exception,
            // yields null.
            TallatecView edView = viewHandler.getFocusedEditionView(); 
            if (edView instanceof ModuleEditionView) {
                return editionManager.getEditedObject(((GraphEditionView) edView).getId());
            } else if (edView instanceof GraphEditionView) {
                return editionManager.getEditedObject(((GraphEditionView) edView).getId());
            } else if (edView instanceof TaskView) {
                return ((TaskView)edView).getEditedObject();
            }
        } catch (Exception e) {}
        return null; 
    }

    @Override
    public ModuleSelectorPanel getModuleSelectorPanel() {
        return moduleSelectorPanel;
    }

    @Override
    public int getModuleSelectorState() {
        // Returns -1 until the module selector panel has been created; otherwise it returns the
        // panel's own state.
        if (moduleSelectorPanel == null) {
            return -1;
        }
        return moduleSelectorPanel.getState();
    }

    @Override
    public void updateDisplayedTextForType(String cog) {
        refreshGraphs();
    }    

    @Override
    public void updateModuleDisplay() {    
    }

    @Override
    public boolean isInCurrentModule(String idType, int typeHierarchy) {
        // True only when the panel exists and its state is 0. The shown label must also be neither
        // null nor "no module" and must map to a module id in the current language; that module
        // then decides.
        if (moduleSelectorPanel == null) {
            return false;
        }
        if (moduleSelectorPanel.getState() != 0) {
            return false;
        }
        String module_label = moduleSelectorPanel.getCurrentModuleLabel();
        if (module_label == null || "no module".equals(module_label)) {
            return false;
        }
        String moduleId = getVocabulary().getModuleId(module_label, getLanguage());
        if (moduleId == null) {
            return false;
        }
        Module module = getVocabulary().getModule(moduleId);

        return module.contains(idType, typeHierarchy);
    }

    @Override
    public JToolBar createCGToolBar(CGraphEdition edition, boolean withLocalControl) {
        return actionManager.createCGraphEditionToolBar(this, edition, withLocalControl);
    }

    @Override
    public JToolBar createHToolBar(JGraphEdition edition) {
        return actionManager.createHToolBar(this, edition);
    }

    @Override
    public void showTypeOnGraph(int type, String id) {
        // Opens or focuses the hierarchy editor of that type, selects only this id and scrolls it
        // into view.
        JGraphEdition edition = editionManager.editHierarchy(type);                   
        edition.select(new String[]{id});
        edition.scrollVertexToVisible(id);        
    }

    @Override
    public JGraphEdition editHierarchy(int type) {
        return editionManager.editHierarchy(type);
    }

    @Override
    public RuleEdition editRule(Rule rule) {
        return editionManager.editRule(kb.getRuleSet(), rule);
    }

    @Override
    public CGraphEdition editGraph(GraphSet graphSet, CGraph graph) {
        return editionManager.editGraph(graphSet, graph);
    }    

    @Override
    public CGraphEdition editGraph(GraphSet graphSet, CGraph graph, boolean importable, boolean showNeighbors, Set<String>selection) {
        return editionManager.editGraph(graphSet, graph, importable, showNeighbors, selection);
    }  

    @Override
    public CGraphEdition editGraph(String graph_id) {
        // Finds which graph set of the knowledge base holds the id; an unknown id returns null
        // without opening anything.
        GraphSet graphset = kb.searchGraphSetOf(graph_id);
        if (graphset != null) {
            return editGraph(graphset, graphset.get(graph_id));
        }
        return null;
    }  

    /*******************************************************************************
    *
    * CLOSING PROJECT
    *
    ******************************************************************************/     

    @Override
    public boolean closeProject() {
        return closeProject(false);
    }

    @Override
    public boolean closeProject(boolean no_save) {
        // Teardown runs only on an open project; closing a project that is already closed just
        // returns true.
        if (!closed) {
            // The save prompt appears only for unsaved changes, and no_save suppresses it.
            if (isDirty() && !no_save) {
                int newfile = JOptionPane.showConfirmDialog(this
                        .getFrame(), "Current project is not saved.\nSave it before exiting ?",
                        "Save current project", JOptionPane.YES_NO_CANCEL_OPTION);
                // Yes runs the save action directly with a null event and then closes. No closes
                // without saving. Cancel, or closing the dialog, returns false and leaves the
                // project open.
                switch (newfile) {
                case JOptionPane.YES_OPTION:
                    SaveProjectAction saveAction = new SaveProjectAction(this, false);
                    saveAction.actionPerformed(null);
                    break;
                case JOptionPane.NO_OPTION:
                    break;
                default:
                    return false;
                }
            }
            // Views close before the knowledge base is cleared and dropped. The concept and
            // relation id counters are then reset, so numbering restarts for the next project.
            viewHandler.closeAll();   
            closed = true;
            dirty = false;
            kb.clear();
            kb = null;
            setCurrentFile(null);
            ConceptFactory.resetId();
            RelationFactory.resetId();        
            viewHandler.getFrame().setTitle("TallaTec 1.1b");      
            updateActions();
            ConfigHandler.instance().save();
        }

        return true;
    }   

    @Override 
    public boolean isClosed() {
        return this.closed;
    }

    @Override
    public void dirtyGraphSet() {
        dirty = true;
    }

    @Override
    public void updateHierarchyTree(int type) {
        // Numbers 1, 2 and 3 update the concept, relation and nesting type views; any other
        // number, or a view that is absent, does nothing.
        TallatecView view;
        switch (type) {
        case 1:
            view = viewHandler.getConceptTypeView();
            if (view != null) {
                view.updateView(this);
            }
            break;
        case 2:
            view = viewHandler.getRelationTypeView();
            if (view != null) {
                view.updateView(this);
            }
            break;
        case 3:
            view = viewHandler.getNestingTypeView();
            if (view != null) {
                view.updateView(this);
            }
            break;
        }
    }  


    @Override
    public EditionHandler getEditionHandler() {
        return editionManager;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    /*******************************************************************************
     * 
     * METHODS ABOUT CONTROLES AND MESSAGES
     *	
     ******************************************************************************/

    @Override
    public boolean control(boolean control_voc) {
        // All checks delegate to the controller; the flag says whether the vocabulary is checked
        // as well.
        return controler.control(control_voc);
    }

    @Override
    public boolean controlLocal(boolean control_voc) {
        return controler.controlLocal(control_voc);
    }

    @Override
    public boolean control(CGraph graph) {
        return controler.controlGraph(graph);
    }

    @Override
    public void clearMessages() {
        // Messages are stored in and shown by the error view of the view handler.
        viewHandler.getErrorView().clearMessages();        
    }

    @Override
    public void addMessage(CGraph graph, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions) {
        viewHandler.getErrorView().addMessage(graph, concerned_objs, message_type, message, actions);
    }

    @Override
    public void addMessage(CGraph graph, Set<String> concerned_objs, Set<IEdge> concerned_edges, int message_type, String message, ArrayList<Action> actions) {
        viewHandler.getErrorView().addMessage(graph, concerned_objs, message_type, message, actions);        
    }

    @Override
    public void addMessage(int num_hierarchy, Set<String> concerned_objs, int message_type, String message, ArrayList<Action> actions) {
        viewHandler.getErrorView().addMessage(num_hierarchy, concerned_objs, message_type, message, actions);          
    }

    @Override
    public void addMessage(int num_hierarchy, Set<String> concerned_objs, Set<IEdge> concerned_edges, int message_type, String message, ArrayList<Action> actions) {
        viewHandler.getErrorView().addMessage(num_hierarchy, concerned_objs, message_type, message, actions);
    }

    @Override    
    public void addMessage(int message_type, String message, ArrayList<Action> actions) {
        viewHandler.getErrorView().addMessage(message_type, message, actions);
    }

    @Override
    public void showErrors() {
        viewHandler.getErrorView().restoreFocus();
    }

    @Override
    public int getMessageCount() {
        return viewHandler.getErrorView().getMessageCount(); 
    }

    /*******************************************************************************
     * 
     * METHODS ABOUT PROJECT INPUT-OUTPUT
     * 
     ******************************************************************************/
    @Override
    public void setCurrentFile(File file) {
        currentFile = file;               
    }

    @Override
    public File getCurrentFile() {
        return currentFile;
    }

    @Override
    public void saveEditions() throws Exception {
        getEditionHandler().saveEditions();
    }

    @Override
    public void save(File file) throws Exception {                      
        // Pending edits are committed first so the written file includes them. If writing throws,
        // dirty, currentFile and the title are left as they were. Only after a successful write is
        // the project marked clean, retitled and recorded as a recent file.
        saveEditions();        
        cleanUndefTypes();
        CogxmlWriter.write(file, kb, getLanguage());
        dirty = false;
        currentFile = file;
        viewHandler.getFrame().setTitle("TallaTec 1.1b - " + file.getName());
        ConfigHandler.instance().declareRecentFile(file);
    }

    private void cleanUndefTypes() {
    }

    /*******************************************************************************
     * 
     * METHODS FOR GRAPH MANAGEMENT (generic)
     * 
     ******************************************************************************/  

    /**
     * Redraws the open graph editions, so that they show the current labels.
     */
    @Override
    public void refreshGraphs() {
        // Walks every open edition and refreshes only graph-based ones, passing all their
        // elements, not just the vertices.
        for (Iterator<Edition> it = editionManager.getEditionIterator(); it.hasNext();) {
            Edition ed = it.next();
            if (ed instanceof JGraphEdition) {
                ((JGraphEdition) ed).refresh((ArrayList) ((JGraphEdition) ed).getAll());
            }
        }
    }	

    /*******************************************************************************
     * 
     * GETTERS/SETTERS
     * 
     ******************************************************************************/

    @Override
    public ViewHandler getViewHandler() {
        return viewHandler;
    }

    
    @Override
    public void setCurrentModuleLabel(String s) {
        if (moduleSelectorPanel != null) {
            moduleSelectorPanel.setCurrentModuleLabel(s);
        }        
    }

    /*******************************************************************************
     * 
     * METHOD FOR UPDATING ACTIONS
     * 
     ******************************************************************************/

    /**
     * refresh all the types views
     */
    @Override
    public void updateTypeViews() {
        // Besides the three type hierarchies, this also refreshes the individual view; updView
        // skips views that are not present.
        updView(viewHandler.getConceptTypeView());
        updView(viewHandler.getRelationTypeView());
        updView(viewHandler.getNestingTypeView());
        updView(viewHandler.getIndividualView());
    }
    
    private void updView(TallatecView view) {
        if (view != null) {
            view.updateView(this);          
        }        
    }
    
    @Override
    public void updateProjectViews() {
        updView(viewHandler.getProjectView());
        updView(viewHandler.getErrorView());
        updView(viewHandler.getResultView());        
        updView(viewHandler.getTaskView());
        updView(viewHandler.getPropertyView());
        updView(viewHandler.getDebugView());
    }        
    
    @Override
    public void updateActions() {
        // Needs a non-null action factory; it is called after load and close so the action states
        // follow the open or closed status.
        actionManager.updateActionState();
    }
    
    @Override
    public ArrayList<Assistant> createWizards(AssistantContainer assistantContainer) {
        // The list always holds exactly one assistant, bound to this environment and the given
        // container.
        ArrayList<Assistant> wizards = new ArrayList<Assistant>();
        wizards.add(new YetAnotherQueryAssistant(this, assistantContainer));
        return wizards;
    }

    /*******************************************************************************
     * 
     * ProjectModel and Assistants
     * 
     ******************************************************************************/
    
    @Override
    public void reloadProjectModel() {
        // The model is filled from this environment before reload, so it reflects the current
        // knowledge base.
        projectModel.populate(this);
        projectModel.reload();
    }
    
    @Override
    public ProjectModel getProjectModel() {
        return getProjectModel(false);
    }
    
    @Override
    public ProjectModel getProjectModel(boolean reload) {
        // Without reload this returns the model as last populated, which may be empty if it was
        // never reloaded.
        if (reload) {
            reloadProjectModel();
        }
        return projectModel;
    }
    

    /*******************************************************************************
     * 
     * Drag-and-drop
     * 
     ******************************************************************************/    
    
    @Override
    public boolean dropResource(String id, JComponent comp) {
        //Default do nothing 
        return false;
    }

    @Override
    public ArrayList<CGraph> getPrototypics(CgObject cog) {
        // Concepts use the concept type hierarchy and relations the relation type hierarchy; any
        // other object gets an empty list. A prototypic graph is kept when hierarchy.isKindOf
        // holds for the object's types against the graph's pointer type.
        ArrayList<CGraph>protos = new ArrayList<CGraph>();
        Hierarchy hierarchy;
        if (cog instanceof Concept) {
            hierarchy = this.getVocabulary().getConceptTypeHierarchy();
        } else if (cog instanceof Relation) {
            hierarchy = this.getVocabulary().getRelationTypeHierarchy();
        } else {
            return protos;
        }
         
        String[] types = cog.getType();
        GraphSet protoGraphSet = kb.getPrototypicGraphSet();
        for (Iterator<CGraph>itg=protoGraphSet.iteratorGraphs();itg.hasNext();) {
            CGraph g = itg.next();
            if (hierarchy.isKindOf(types, g.getPointerType()))
                protos.add(g);
        }
        return protos;
    }

    @Override
    public JMenu getMenuEdition(Point pt) {
        return actionManager.createMenuEdition(this, pt); 
    }    

    @Override
    public GraphSet getGraphSet() {
        // The general graph set is the fact graph set of the knowledge base.
        return kb.getFactGraphSet();
    }

    @Override
    public GraphSet getPrototypicGraphSet() {
        return kb.getPrototypicGraphSet();
    }

    @Override
    public GraphSet getIndividualGraphSet() {
        return kb.getIndividualGraphSet();
    }

    @Override
    public GraphSet getPatternGraphSet() {
        return kb.getPatternGraphSet();
    }

    @Override
    public RuleSet getRuleSet() {
        return kb.getRuleSet();
    }  
    
    @Override
    public String ctLabel(String id) {
        // Each type label is "?" while no vocabulary is loaded; individualLabel has no such guard
        // and needs a vocabulary.
        return (getVocabulary() == null) ? "?" : getVocabulary().getConceptTypeLabel(id, getLanguage());
    }
    
    @Override
    public String rtLabel(String id) {
        return (getVocabulary() == null) ? "?" : getVocabulary().getRelationTypeLabel(id, getLanguage());
    }
    
    @Override
    public String ntLabel(String id) {
        return (getVocabulary() == null) ? "?" : getVocabulary().getNestingTypeLabel(id, getLanguage());
    }

    @Override
    public String individualLabel(String id) {
        return getVocabulary().getIndividualLabel(id, getLanguage());
    }       
}
