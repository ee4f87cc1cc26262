/*
 * Contract for opening, finding, focusing and saving the editors of graphs, rules, modules and
 * type hierarchies. DefaultProjectEnvironment calls it to open editors and fetch editions by graph
 * id or hierarchy number. It also uses it to commit edits before writing a file and to redraw
 * titles when a graph label changes.
 */
package fr.prineno.rcr.tallatec2.ui.project;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.RuleEdition;

import java.util.Iterator;
import java.util.Set;

import javax.swing.JMenu;

/**
 * This interface is responsible of the management of graph edition. It implies:
 * - dealing with the possible different views, either from the same editor or
 * from different ones
 * - dealing with focus and modifications (dirty)
 * 
 */

public interface EditionHandler {
    public RuleEdition editRule(GraphSet graphSet, Rule rule);
    public void editModule(Module cog);
    public CGraphEdition editGraph(GraphSet graphSet, CGraph graph);
    /**
     * Same as the two-argument form, but also sets importability, whether neighbours are shown and
     * which element ids start out selected.
     */
    public CGraphEdition editGraph(GraphSet graphSet, CGraph graph,
            boolean importable, boolean showNeighbors, Set<String> selection);
    /**
     * Hierarchy numbers follow DefaultProjectEnvironment: 1 concept, 2 relation, 3 nesting.
     */
    public JGraphEdition editHierarchy(int type);
    public JMenu createFocusEditorMenu();
    public void editorChanged(JGraphEdition editor, boolean close, boolean focus);
    public JGraphEdition selectEdition(int type);
    /**
     * DefaultProjectEnvironment treats a non-null result as a successful selection.
     */
    public JGraphEdition selectEdition(String graph_id);
    public boolean selectModule(String module_id);
    public JGraphEdition getEdition(String graph_id);
    public JGraphEdition getEdition(int type);
    public CgObject getEditedObject(String graph_id);
    public Iterator<Edition> getEditionIterator();
    public Iterator<CgObject> getEditedObjectIterator();
    /**
     * Called by the project save before writing, so pending edits reach the knowledge base.
     */
    public void saveEditions() throws Exception;
    public void closeEditors(boolean dontSave);
    void zoomOutGraph(CGraph selectedCG, boolean reinit);
    boolean zoomInGraph(CGraph selectedCG);
    void refreshTitles();
}
