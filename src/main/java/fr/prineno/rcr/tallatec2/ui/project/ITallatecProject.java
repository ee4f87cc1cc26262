package fr.prineno.rcr.tallatec2.ui.project;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.kernel.model.RuleSet;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.ui.dialog.ModuleSelectorPanel;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.ConceptTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.NestingTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.RelationTypeEdition;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * This interface is implemented by all tallatec project types. It defines a basic
 * set of functionalities expected to work in the project <b>workspace</b>.
 * Namely, to create an editor dialog and display content in it, for a specific
 * element of the current project.
 *
 */
public interface ITallatecProject {


    /**
     * The three load overloads read the same kind of content from different sources and return it
     * as a DOM Document. Any read or parse failure propagates as an Exception.
     */
    Document load(InputSource source) throws Exception;

    Document load(URL url) throws Exception;

    Document load(File file) throws Exception;

    /**
     * The addMessage overloads attach a message to a graph, or to a target type, with optional ids
     * and edges to highlight. Each message carries actions the user can trigger.
     */
    void addMessage(CGraph graph, Set<String> concerned, int type, String message, ArrayList<Action> actions);

    void addMessage(CGraph graph, Set<String> concerned, Set<IEdge> edges, int type, String message,
            ArrayList<Action> actions);

    void addMessage(int type, String message, ArrayList<Action> actions);

    void addMessage(int targetType, Set<String> concerned, int type, String message, ArrayList<Action> actions);

    void addMessage(int targetType, Set<String> concerned, Set<IEdge> edges, int type, String message,
            ArrayList<Action> actions);

    void clearMessages();

    void closeEditor(CgObject obj);

    /**
     * Close editor for CgObject with the given id.
     *
     * @param objectId the id of the edited object
     */
    void closeEditor(String objectId);

    /**
     * Close this project
     *
     * @return true if the project is really closed.
     */
    boolean closeProject();

    /**
     * Close this project
     *
     * @return true if the project is really closed.
     */
    boolean closeProject(boolean interactive);

    /**
     * The interactive flag appears on both control variants and on closeProject. It separates
     * calls that may open dialogs from silent ones.
     */
    boolean control(boolean interactive);

    boolean controlLocal(boolean interactive);

    /**
     * Check the given graph for integrity.
     *
     * @param target the graph to check.
     */
    boolean control(CGraph target);


    /**
     * Create a toolbar with standard tallatec graph edition actions.
     *
     * @param graphEdition the target edition
     * @param withModifyActions whether to include modify-type actions (add, edit, remove, etc...) (or
     * selection only)
     * @return the created toolbar
     */
    JToolBar createCGToolBar(CGraphEdition graphEdition, boolean withModifyActions);

    JToolBar createHToolBar(JGraphEdition hierarchyEdition);

    boolean dropResource(String fileName, JComponent targetComponent);

    /**
     * Builds the assistants offered by this project inside the given container.
     */
    ArrayList<Assistant> createWizards(AssistantContainer assistantContainer);

    /**
     * Marks the graph set as modified so that it is taken into account by isDirty and saving.
     */
    void dirtyGraphSet();

    /**
     * Edit a CGraph with fact colors.
     *
     * @param graph      the graph
     * @param selectTab whether editor tab must be focused during opening
     * @return the edition
     */
    CGraphEdition editFactGraph(CGraph graph, boolean selectTab);

    /**
     * Edit the given Graph in a new UI Component (that can be tiled, docked
     * or free floating depending of UI environment), and return the edition.
     *
     * @param cg the CGraph to edit
     * @param selectTab select editor tab, if available
     * @return the edition
     */
    CGraphEdition editGraph(CGraph cg, boolean selectTab);

    /**
     * Edit a graph.
     *
     * @param graphSet    the GraphSet that owns the graph
     * @param cg          the graph
     * @param readOnly    if true, forbid all modifications.
     * @param selectTab   whether editor tab must be focused during opening
     * @param llConcerned ids to select in included graphs, if any
     * @return the edition
     */
    CGraphEdition editGraph(GraphSet graphSet, CGraph cg, boolean readOnly, boolean selectTab, Set<String> llConcerned);

    /**
     * Looks the graph up by id. The (GraphSet, CGraph) overload below edits a graph inside an
     * explicit owning set.
     */
    CGraphEdition editGraph(String graphId);


    CGraphEdition editGraph(GraphSet graphSet, CGraph cg);

    /**
     * Opens the hierarchy editor for the given hierarchy id.
     */
    JGraphEdition editHierarchy(int gedid);

    /**
     * Edit an individual graph.
     *
     * @param cg        the CGraph to edit
     * @param selectTab whether editor tab must be focused during opening
     * @return the edition
     */
    CGraphEdition editIndividualGraph(CGraph cg, boolean selectTab);


    void editModule(Module module);

    CGraphEdition editPatternGraph(CGraph cg, boolean selectTab);

    CGraphEdition editProtoGraph(CGraph cg, boolean selectTab);

    CGraphEdition editRule(Rule rule);

    /**
     * The three type-edition getters return the editors for concept, nesting and relation type
     * hierarchies.
     */
    ConceptTypeEdition getConceptTypeEdition();

    CgObject getCurrentEditedObject();

    Edition getCurrentEdition();

    File getCurrentFile();

    EditionHandler getEditionHandler();

    /**
     * Keyed by graph object this returns a CGraphEdition. The String overload returns the more
     * general JGraphEdition.
     */
    CGraphEdition getEdition(CGraph graph);

    JGraphEdition getEdition(String graphId);

    Frame getFrame();

    Component getMainComponent();

    int getMessageCount();

    ModuleSelectorPanel getModuleSelectorPanel();

    /**
     * @return 1 if module selection is activated, -1 if deactivated
     */
    int getModuleSelectorState();

    NestingTypeEdition getNestingTypeEdition();

    String getPrivilegedLanguage();

    String getLanguage();

    ProjectModel getProjectModel();

    /**
     * When forceNew is true, a fresh model is requested instead of the existing one.
     */
    ProjectModel getProjectModel(boolean forceNew);

    RelationTypeEdition getRelationTypeEdition();

    /**
     * Return a link to the {@link ITallatecProject}'s handler for standard views:
     * Typically, console, results...
     *
     * @return the handler
     */
    ViewHandler getViewHandler();

    void graphLabelUpdated(CGraph cg);

    boolean isClosed();

    /**
     * Whether the project has been modified since it was opened or last saved.
     *
     * @return true if project is ready to save.
     */
    boolean isDirty();


    /**
     * Tests membership of an object, given its id and object type, in the currently selected
     * module.
     */
    boolean isInCurrentModule(String objId, int objtype);


    void refreshGraphs();


    void reloadProjectModel();


    void save(File selectedFile) throws Exception;

    /**
     * The query assistant calls this before committing graphs to the solver, so that edits still
     * open in editors are included.
     */
    void saveEditions() throws Exception;

    /**
     * Returns whether a matching edition was found and selected.
     */
    boolean selectGraphEdition(CGraph target);

    boolean selectGraphEdition(String graphId);

    boolean selectModuleEdition(Module module);

    void setCurrentFile(File file);

    void setCurrentModuleLabel(String moduleId);

    void setLanguage(String language);

    /**
     * Show the errors dialog.
     */
    void showErrors();

    /**
     * The final modifiers on these interface parameters do not bind implementations.
     */
    void showTypeOnGraph(final int type, final String graphId);

    void updateActions();

    void updateDisplayedTextForType(String typeId);

    void updateHierarchyTree(int htype);

    void updateLanguageDisplay(String language);

    void updateModuleDisplay();

    void updateProjectViews();


    void updateTypeViews();

    /**
     * Return all graphs that related to the given object. It means either a graph
     * that contains an instance of the object, or its prototype.
     *
     * @param cg the CgObject to search for
     * @return all graphs that related to the given object. It means either a graph
     * that contains an instance of the object, or its prototype..
     */
    ArrayList<CGraph> getPrototypics(CgObject cg);

    /**
     * Builds the edition context menu for the given click position.
     */
    JMenu getMenuEdition(Point clic);

    GraphSet getGraphSet();

    /**
     * Return prototypic graphs.
     */
    GraphSet getPrototypicGraphSet();

    /**
     * Return individual graphs.
     */
    GraphSet getIndividualGraphSet();

    /**
     * Return pattern graphs.
     */
    GraphSet getPatternGraphSet();

    RuleSet getRuleSet();

    KnowledgeBase getKnowledgeBase();

    Vocabulary getVocabulary();

    /**
     * Get the current label for a concept type id. Namely, if
     * vocabulary has been modified, the actual label for this type
     * may change. return nametype label for this concept type in the current
     * knowledge base. If it does not exist, return nametype
     *
     * @param nametype the type id
     * @return the displayed label.
     */
    String ctLabel(String nametype);

    /**
     * Return the displayed label of a concept type, using the given list of labels.
     *
     * @param labelList the wanted labels.
     * @param nametype  the type id
     * @return the type displayed label.
     */
    String ctLabel(String[] labelList, String nametype);

    /**
     * @param nametype the type identifier
     * @return the kernel-defined label for this relation type, or the given nametype if
     * it does not exists
     */
    String rtLabel(String nametype);

    /**
     * @param nametype the type identifier
     * @return the kernel-defined label for this nesting type, or the given nametype if
     * it does not exists
     */
    String ntLabel(String nametype);

    /**
     * Return the current label for an individual.
     *
     * @param nameIndiv the individual id
     * @return the displayed label
     */
    String individualLabel(String nameIndiv);

}
