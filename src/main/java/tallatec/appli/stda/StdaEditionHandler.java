package tallatec.appli.stda;

import tallatec.appli.stda.view.StdaEditionTallatecView;
import tallatec.appli.stda.view.StdaGraphEditionView;
import tallatec.appli.stda.view.StdaModuleEditionView;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.kernel.model.Rule;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.ConceptTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.ModuleEdition;
import fr.prineno.rcr.tallatec2.ui.edition.NestingTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.RelationTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.RuleEdition;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecEditionListener;
import fr.prineno.rcr.tallatec2.ui.project.EditionHandler;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.view.DebugView;
import fr.prineno.rcr.tallatec2.ui.view.EditionTallatecView;
import fr.prineno.rcr.tallatec2.ui.view.PropertyView;
import fr.prineno.rcr.tallatec2.ui.view.TypeView;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;

/**
 * Opens each edition of the project in its own docked view (a graph, a rule, a hierarchy, a
 * module), one edition an object, and keeps them until their view is closed: the edition is then
 * written into its object.
 */
public class StdaEditionHandler implements EditionHandler, TallatecEditionListener {

    /** the view id of the edition of a hierarchy (1, 2 or 3) */
    private static final String HIERARCHY_ID = "$hierarchy";

    /** the view id of a partial edition of a graph is the graph id with this suffix */
    private static final String REDUCED = "(r)";

    protected ITallatecProject pEnv;

    /** the open editions, by the id of their view */
    protected LinkedHashMap<String, Edition> editions = new LinkedHashMap<String, Edition>();

    /** true while the views are closed without writing their editions */
    private boolean discard = false;

    public StdaEditionHandler(ITallatecProject pEnv) {
        this.pEnv = pEnv;
    }

    /**
     * Registers the edition, puts its view among the editor tabs and shows it.
     */
    protected void open(final String id, final Edition edition, StdaEditionTallatecView view) {
        editions.put(id, edition);
        view.addListener(new DockingWindowAdapter() {
            @Override
            public void windowClosed(DockingWindow window) {
                closed(id, edition);
            }
        });
        pEnv.getViewHandler().insertView(view);
        view.restoreFocus();
        pEnv.updateActions();
    }

    protected JGraphEdition openGraph(String id, JGraphEdition edition, Component toolBar) {
        edition.addListener(this);
        open(id, edition, new StdaGraphEditionView(id, edition, toolBar));
        return edition;
    }

    /** the edition of the view just closed is written into its object and forgotten */
    protected void closed(String id, Edition edition) {
        if (editions.get(id) != edition) {
            return;
        }
        editions.remove(id);
        if (!discard) {
            try {
                edition.save();
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "The edition " + edition.getName() + " could not be saved: "
                        + e.getMessage(), "Editors", JOptionPane.ERROR_MESSAGE);
            }
        }
        edition.close();
        pEnv.updateActions();
    }

    public CGraphEdition editGraph(GraphSet graphSet, CGraph graph) {
        Edition open = editions.get(graph.getId());
        if (open instanceof CGraphEdition) {
            selectEdition(graph.getId());
            return (CGraphEdition) open;
        }
        CGraphEdition edition = new CGraphEdition(pEnv, graphSet, graph);
        edition.edit();
        return (CGraphEdition) openGraph(graph.getId(), edition, pEnv.createCGToolBar(edition, true));
    }

    /**
     * A partial edition around the selected vertices, unless the whole graph is open already. An
     * earlier partial edition of the graph is replaced.
     */
    public CGraphEdition editGraph(GraphSet graphSet, CGraph graph, boolean importable, boolean showNeighbors,
            Set<String> selection) {
        Edition open = editions.get(graph.getId());
        if (open instanceof CGraphEdition) {
            selectEdition(graph.getId());
            return (CGraphEdition) open;
        }
        String id = graph.getId() + REDUCED;
        pEnv.closeEditor(id);
        CGraphEdition edition = new CGraphEdition(pEnv, graphSet, graph, true);
        edition.edit(selection, showNeighbors);
        return (CGraphEdition) openGraph(id, edition, pEnv.createCGToolBar(edition, true));
    }

    public RuleEdition editRule(GraphSet graphSet, Rule rule) {
        Edition open = editions.get(rule.getId());
        if (open instanceof RuleEdition) {
            selectEdition(rule.getId());
            return (RuleEdition) open;
        }
        RuleEdition edition = new RuleEdition(pEnv, graphSet, rule);
        edition.edit();
        return (RuleEdition) openGraph(rule.getId(), edition, pEnv.createCGToolBar(edition, true));
    }

    /**
     * The tree view of the hierarchy follows the changes made in its edition.
     */
    public JGraphEdition editHierarchy(int type) {
        JGraphEdition edition = getEdition(type);
        if (edition != null) {
            selectEdition(type);
            return edition;
        }
        switch (type) {
        case 1:
            edition = new ConceptTypeEdition(pEnv);
            break;
        case 2:
            edition = new RelationTypeEdition(pEnv);
            break;
        default:
            edition = new NestingTypeEdition(pEnv);
        }
        edition.edit();
        TypeView typeView = pEnv.getViewHandler().getTypeView(type);
        if (typeView != null) {
            edition.addListener(typeView);
        }
        return openGraph(HIERARCHY_ID + type, edition, pEnv.createHToolBar(edition));
    }

    public void editModule(Module module) {
        if (editions.containsKey(module.getId())) {
            selectModule(module.getId());
            return;
        }
        ModuleEdition edition = new ModuleEdition(pEnv, pEnv.getVocabulary(), module);
        open(module.getId(), edition, new StdaModuleEditionView(edition.getName(),
                pEnv.getVocabulary(), (JComponent) edition.getComponent(), module));
    }

    /** a menu of the open editions, each item bringing its view forward */
    public JMenu createFocusEditorMenu() {
        JMenu menu = new JMenu("Editors");
        for (final String id : editions.keySet()) {
            menu.add(new AbstractAction(editions.get(id).getName()) {
                public void actionPerformed(ActionEvent e) {
                    EditionTallatecView view = pEnv.getViewHandler().getEditionView(id);
                    if (view != null) {
                        view.restoreFocus();
                    }
                }
            });
        }
        return menu;
    }

    /**
     * Told by the editions: the property and debug views follow the selection, a change makes the
     * project dirty, and the actions are updated.
     */
    public void editorChanged(JGraphEdition editor, boolean selection, boolean move) {
        PropertyView propertyView = pEnv.getViewHandler().getPropertyView();
        if (propertyView != null) {
            propertyView.editorChanged(editor, selection, move);
        }
        DebugView debugView = pEnv.getViewHandler().getDebugView();
        if (debugView != null) {
            debugView.editorChanged(editor, selection, move);
        }
        if (!selection) {
            pEnv.dirtyGraphSet();
        }
        pEnv.updateActions();
    }

    public JGraphEdition selectEdition(int type) {
        return pEnv.getViewHandler().selectEdition(HIERARCHY_ID + type);
    }

    public JGraphEdition selectEdition(String graph_id) {
        return pEnv.getViewHandler().selectEdition(graph_id);
    }

    public boolean selectModule(String module_id) {
        return pEnv.getViewHandler().selectModule(module_id);
    }

    public JGraphEdition getEdition(String graph_id) {
        Edition edition = editions.get(graph_id);
        return (edition instanceof JGraphEdition) ? (JGraphEdition) edition : null;
    }

    public JGraphEdition getEdition(int type) {
        return getEdition(HIERARCHY_ID + type);
    }

    public CgObject getEditedObject(String graph_id) {
        Edition edition = editions.get(graph_id);
        return (edition == null) ? null : edition.getEditedObject();
    }

    public Iterator<Edition> getEditionIterator() {
        return new ArrayList<Edition>(editions.values()).iterator();
    }

    public Iterator<CgObject> getEditedObjectIterator() {
        ArrayList<CgObject> objects = new ArrayList<CgObject>();
        for (Edition edition : editions.values()) {
            objects.add(edition.getEditedObject());
        }
        return objects.iterator();
    }

    public void saveEditions() throws Exception {
        for (Edition edition : new ArrayList<Edition>(editions.values())) {
            edition.save();
        }
    }

    public void closeEditors(boolean dontSave) {
        discard = dontSave;
        try {
            for (String id : new ArrayList<String>(editions.keySet())) {
                pEnv.closeEditor(id);
            }
        } finally {
            discard = false;
        }
    }

    /**
     * Closes the partial edition of the graph, or the edition of a nested graph, and shows the
     * whole graph (the one holding the nested graph) if reinit.
     */
    public void zoomOutGraph(CGraph selectedCG, boolean reinit) {
        pEnv.closeEditor(selectedCG.getId() + REDUCED);
        CGraph root = selectedCG.getRootGraph();
        if (root != selectedCG) {
            pEnv.closeEditor(selectedCG.getId());
        }
        if (reinit) {
            pEnv.editGraph(root, true);
        }
    }

    /**
     * Edits a nested graph alone, in place of the current edition (the one holding it), which is
     * written and closed.
     */
    public boolean zoomInGraph(CGraph selectedCG) {
        Edition current = pEnv.getCurrentEdition();
        for (String id : new ArrayList<String>(editions.keySet())) {
            if (editions.get(id) == current) {
                pEnv.closeEditor(id);
            }
        }
        return editGraph(pEnv.getKnowledgeBase().getGraphSetOf(selectedCG.getRootGraph()), selectedCG) != null;
    }

    /** the titles of the views follow the names of their editions */
    public void refreshTitles() {
        for (String id : editions.keySet()) {
            EditionTallatecView view = pEnv.getViewHandler().getEditionView(id);
            if (view instanceof StdaEditionTallatecView) {
                ((StdaEditionTallatecView) view).getViewProperties().setTitle(editions.get(id).getName());
            }
        }
    }
}
