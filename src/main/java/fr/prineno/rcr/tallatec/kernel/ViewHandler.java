package fr.prineno.rcr.tallatec.kernel;

import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.kernel.view.ProjectView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.kernel.view.ResultsView;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.TypeView;

import java.awt.Frame;

import javax.swing.JLabel;

/**
 * The views of a project. A getter returns null when the program shows no such view.
 */
public interface ViewHandler
{
    public Frame getFrame();

    public TypeView getConceptTypeView();

    public TypeView getRelationTypeView();

    public TypeView getNestingTypeView();

    public PropertyView getPropertyView();

    public DebugView getDebugView();

    public ErrorsView getErrorView();

    public ResultsView getResultView();

    public ProjectView getProjectView();

    /** the edition view with this id */
    public EditionTallatecView getEditionView(String id);

    /** brings the editor of the graph with this id to the front */
    public TallatecEditor selectEditor(String id);

    /** true when the module could be selected */
    public boolean selectModule(String moduleId);

    public TallatecEditor getFocusedEditor();

    public TallatecView getFocusedEditorView();

    /** the label that shows the description of the actions */
    public JLabel getDescriptionLabel();

    /**
     * Fixed ids of the standard views, numbered 1 to 15.
     */
    public enum STATIC_VIEW {
        RESULTS(1), ERRORS(2), CONSOLE(3), MODULES(4), CONCEPTTYPES(5), RELATIONTYPES(6), GRAPHTYPES(7), PROJECT(8), TAB_EDITORS(
         9), TASK(10), PROPERTY(11), DEBUG(12), INDIVIDUALS(13), ANNOTATION(14), GRAPH(15);

        private int id = -1;

        private STATIC_VIEW(int pId) {
            id = pId;
        }

        public int getId() {
            return id;
        }
    }
}
