package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.appli.util.Individuals;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;

import java.awt.Frame;
import java.awt.Point;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * A project: a vocabulary and a set of graphs, with the views that show them (through its
 * ViewHandler), the editions of its graphs (through its EditionHandler) and the control of both.
 * The actions, editions and views of the kernel know the project through this interface alone.
 */
public interface ProjectEnvironment
{
    // ------------------------------- hierarchies -------------------------------

    public HierarchyProperty getConceptTypeHierarchy();

    public HierarchyProperty getRelationTypeHierarchy();

    public HierarchyProperty getNestingTypeHierarchy();

    /** the hierarchy of the graphs of the project's graph set */
    public HierarchyProperty getGraphHierarchy();

    /** the hierarchy of the pattern graphs of the vocabulary */
    public HierarchyProperty getPatternGraphHierarchy();

    /** the type hierarchy of an object nature: 1 and 2 concepts, 3 and 4 relations, 5 and 6 nestings, else null */
    public HierarchyProperty getHierarchy(int nature);

    // ------------------------------- documents -------------------------------

    public CGObject getVocabulary();

    public CGObject getGraphSet();

    /** the individuals (markers) of the vocabulary and of the graph set */
    public Individuals getIndividuals();

    public ModuleProperty getModules();

    /** the language of the labels */
    public String getLanguage();

    /** reads a project document (vocabulary and graphs) and makes it the project's */
    public Document load(InputSource in) throws Exception;

    // ------------------------------- user interface -------------------------------

    public Frame getFrame();

    public ViewHandler getViewHandler();

    public EditionHandler getEditionHandler();

    /** the tool bar of a graph editor of the project */
    public JToolBar createCGToolBar(TallatecEditor editor, boolean horizontal);

    /** the popup menu of a graph editor of the project, for the objects under the mouse */
    public JPopupMenu createPopupMenu(TallatecEditor editor, CGObject sourceObject, CGObject targetObject, CGObjectConnection connection, Point mousePoint);

    /** the graph of the focused editor, or null */
    public CGObject getCurrentEditedObject();

    public void updateProjectViews();

    public void updateTypeViews();

    public void setCurrentModuleLabel(String label);

    // ------------------------------- control and messages -------------------------------

    /** controls the vocabulary (when asked) and every graph; false when a critical error is found */
    public boolean control(boolean control_vocabulary);

    /** controls the graph of the focused editor, and the vocabulary when asked */
    public boolean controlLocal(boolean control_vocabulary);

    /** controls one graph with its nested graphs */
    public boolean control(CGObject graph);

    /** lists the messages of a property about a graph in the errors view */
    public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions);

    // ------------------------------- life cycle -------------------------------

    public void dirtyGraphSet();

    public void closeEditor(String id);

    public boolean closeProject();

    public boolean closeProject(boolean no_save);

    public boolean isClosed();

    // ------------------------------- graphs -------------------------------

    /** a new empty graph to nest in parent_graph */
    public CGObject createNestedGraph(CGObject parent_graph);

    /** a resource, known by its id, dropped on an editor of the project; true when accepted */
    public boolean dropResource(String id, JComponent comp);

    /** the label of the graph changed: the views showing it follow */
    public void graphLabelUpdated(CGObject graph);
}
