/*
 * Builds the Swing toolbars, menu bar and popup menus of the graph editor application. Each button
 * or item is wired to an action object and enabled from the permissions in the current profile. A
 * single shared instance, reached through instance(), owns one MouseHandler, one status label and
 * one copy, cut, paste and preferences action, so every toolbar and menu built here shows the same
 * state for those actions and writes hover text into the same label. The popup menus for graph,
 * constraint, prototype and pattern trees create and delete graphs by updating the graph-set
 * hierarchy, the GraphJTree and its DefaultTreeModel together, then open or close editors through
 * EditorManager. The canvas popup is assembled from the nature and type of the clicked object.
 * Insertion items are rebuilt from the current editor's factories each time they are needed.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.action.AboutAction;
import fr.prineno.rcr.tallatec.appli.action.ChangeSignatureAction;
import fr.prineno.rcr.tallatec.appli.action.ClearGraphAction;
import fr.prineno.rcr.tallatec.appli.action.CloseAllAction;
import fr.prineno.rcr.tallatec.appli.action.CogAbstractAction;
import fr.prineno.rcr.tallatec.appli.action.CogServConnectionAction;
import fr.prineno.rcr.tallatec.appli.action.CogitantConnectionAction;
import fr.prineno.rcr.tallatec.appli.action.ControlGraphAction;
import fr.prineno.rcr.tallatec.appli.action.ControlLocalHierarchy;
import fr.prineno.rcr.tallatec.appli.action.CopyAction;
import fr.prineno.rcr.tallatec.appli.action.CutAction;
import fr.prineno.rcr.tallatec.appli.action.EditHierarchyAction;
import fr.prineno.rcr.tallatec.appli.action.EditPropertiesAction;
import fr.prineno.rcr.tallatec.appli.action.EditWholeGraphAction;
import fr.prineno.rcr.tallatec.appli.action.ExitAction;
import fr.prineno.rcr.tallatec.appli.action.ExportImageAction;
import fr.prineno.rcr.tallatec.appli.action.FactoryAction;
import fr.prineno.rcr.tallatec.appli.action.GroupAction;
import fr.prineno.rcr.tallatec.appli.action.HomeWebAction;
import fr.prineno.rcr.tallatec.appli.action.InsertPatternAction;
import fr.prineno.rcr.tallatec.appli.action.InsertProtoAction2;
import fr.prineno.rcr.tallatec.appli.action.NewAction;
import fr.prineno.rcr.tallatec.appli.action.OpenAction;
import fr.prineno.rcr.tallatec.appli.action.PasteAction;
import fr.prineno.rcr.tallatec.appli.action.PinAction;
import fr.prineno.rcr.tallatec.appli.action.PreferencesAction;
import fr.prineno.rcr.tallatec.appli.action.ProposeSignatureAction;
import fr.prineno.rcr.tallatec.appli.action.QueryAction;
import fr.prineno.rcr.tallatec.appli.action.RedoAction;
import fr.prineno.rcr.tallatec.appli.action.SaveAction;
import fr.prineno.rcr.tallatec.appli.action.SearchTypeAction;
import fr.prineno.rcr.tallatec.appli.action.SelectAllAction;
import fr.prineno.rcr.tallatec.appli.action.ShowAction;
import fr.prineno.rcr.tallatec.appli.action.ShowChildrenAction;
import fr.prineno.rcr.tallatec.appli.action.ShowParentsAction;
import fr.prineno.rcr.tallatec.appli.action.ShowTypeInTreeAction;
import fr.prineno.rcr.tallatec.appli.action.SpringLayoutAction;
import fr.prineno.rcr.tallatec.appli.action.StopRequestAction;
import fr.prineno.rcr.tallatec.appli.action.SugiyamaHorizontalAction;
import fr.prineno.rcr.tallatec.appli.action.SugiyamaVerticalAction;
import fr.prineno.rcr.tallatec.appli.action.TranslateAction;
import fr.prineno.rcr.tallatec.appli.action.UndoAction;
import fr.prineno.rcr.tallatec.appli.action.UngroupAction;
import fr.prineno.rcr.tallatec.appli.action.ViewMessagePanelAction;
import fr.prineno.rcr.tallatec.appli.action.ZoomInAction;
import fr.prineno.rcr.tallatec.appli.action.ZoomOutAction;
import fr.prineno.rcr.tallatec.appli.action.ZoomResetAction;
import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.util.IdMaker;
import fr.prineno.rcr.tallatec.appli.util.Patterns;
import fr.prineno.rcr.tallatec.appli.util.Prototypics;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.util.ChooseTypeDialog;
import fr.prineno.rcr.tallatec.util.MarkerComparator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ListCellRenderer;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Every create method returns new components on each call. Only the actions held in fields, the
 * mouse handler and the status label are reused from one call to the next.
 */
public class EditorMenuFactory {

    /**
     * Set lazily by instance() and stays null until the first call. After that it is never
     * replaced, so all callers share one factory and its field actions.
     */
    private static EditorMenuFactory instance = null;

    /**
     * One listener is shared by every button and menu item built here. It writes into
     * descriptionLabel, so all hover descriptions land in the same label wherever the buttons sit.
     */
    private MouseHandler mouseHandler = new MouseHandler();

    // Edition actions
    protected CopyAction copyAction = new CopyAction();

    /**
     * Copy, cut and paste are single instances reused by the main toolbar, the Edit menu and the
     * Edition submenu of each canvas popup. Calling updateState on one of them changes its enabled
     * state in every place it appears.
     */
    protected CutAction cutAction = new CutAction();

    protected PasteAction pasteAction = new PasteAction();

    /**
     * Held as a field but added only to the Tools menu by createMainMenu.
     */
    protected PreferencesAction preferencesAction = new PreferencesAction();

    /**
     * Status label that MouseHandler rewrites on hover. It is created once in the constructor and
     * handed out by getActionDescriptionLabel so that a window can place it.
     */
    private JLabel descriptionLabel = null;

    /**
     * Private, so instances come only from instance(). The label starts as "Ready..." in a small
     * bold Dialog font inside an etched border, and MouseHandler later replaces that text.
     */
    private EditorMenuFactory() {
        descriptionLabel = new JLabel("Ready...");
        descriptionLabel.setBorder(BorderFactory.createEtchedBorder());
        descriptionLabel.setFont(new Font("Dialog", Font.BOLD, 10));

    }

    /**
     * Builds the factory on the first call and returns the same object on every later call, so the
     * field actions and the mouse handler stay shared across all toolbars and menus.
     */
    public static EditorMenuFactory instance() {
        if (instance == null) {
            instance = new EditorMenuFactory();
        }
        return instance;
    }

    /**
     * Builds the toolbar of a vocabulary hierarchy editor. It holds one insertion button per
     * accepting factory, two Sugiyama layout buttons, spring layout and pin buttons bound to the
     * editor, and a ControlLocalHierarchy button created for hierarchy number num_hierarchy.
     */
    public JToolBar createVocabularyToolBar(int num_hierarchy, HierarchyProperty hprop, TallaTecEditor editor) {
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        // The order of getFactoryAt decides the order of the buttons. A factory whose
        // acceptInsertAction returns false gets no button, and a toolbar can end up with no
        // insertion buttons at all.
        for (int i = 0; i < editor.getFactoryCount(); i++) {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action action = new FactoryAction(factory);
                toolBar.add(new SmallButton(action, mouseHandler));
            }
        }

        // The two Sugiyama actions are built without the editor, unlike the spring layout and pin
        // actions that follow, which are each bound to the editor passed in.
        toolBar.add(new SmallButton(new SugiyamaHorizontalAction(), mouseHandler));
        toolBar.add(new SmallButton(new SugiyamaVerticalAction(), mouseHandler));
        toolBar.addSeparator();

        // Spring layout actions
        SpringLayoutAction splaction = new SpringLayoutAction(editor);
        toolBar.add(new SmallButton(splaction, mouseHandler));

        toolBar.add(new SmallButton(new PinAction(editor), mouseHandler));

        toolBar.addSeparator();
        // ControlLocalHierarchy is built with the hierarchy number only, so two vocabulary
        // toolbars built with different numbers carry separate control buttons.
        toolBar.add(new SmallButton(new ControlLocalHierarchy(num_hierarchy), mouseHandler));
        return toolBar;
    }

    /**
     * Builds the query toolbar. It holds stop and run-query buttons bound to the editor, a
     * clear-graph button, and then one insertion button per accepting factory, in factory order.
     */
    public JToolBar createRequestToolBar(TallaTecEditor editor) {
        JToolBar toolbar = new JToolBar(JToolBar.HORIZONTAL);

        toolbar.add(new SmallButton(new StopRequestAction(editor), mouseHandler));
        toolbar.add(new SmallButton(new QueryAction(editor, true), mouseHandler));

        toolbar.addSeparator();
        // The clear action is bound to this editor. Separators keep the request controls apart
        // from the insertion buttons that follow.
        toolbar.add(new SmallButton(new ClearGraphAction(editor), mouseHandler));
        toolbar.addSeparator();

        Vector<CGObjectFactory> factories = new Vector<CGObjectFactory>();

        for (int i = 0; i < editor.getFactoryCount(); i++) {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action action = new FactoryAction(factory);
                toolbar.add(new SmallButton(action, mouseHandler));
            }
        }

        return toolbar;
    }

    /**
     * Builds the toolbar of a fact graph editor. When reduced is true the editor shows part of a
     * graph, and two extra buttons, show and edit whole graph, are bound to the root graph found
     * in GRAPH_HIERARCHY. Otherwise the toolbar holds only insertion, group, ungroup, spring
     * layout and pin buttons.
     */
    public JToolBar createFactGraphToolBar(CGObject graph, TallaTecEditor editor, boolean reduced) {
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        for (int i = 0; i < editor.getFactoryCount(); i++) {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action action = new FactoryAction(factory);
                toolBar.add(new SmallButton(action, mouseHandler));
            }
        }

        toolBar.addSeparator();

        toolBar.add(new SmallButton(new GroupAction(), mouseHandler));
        toolBar.add(new SmallButton(new UngroupAction(), mouseHandler));

        toolBar.addSeparator();

        // Spring layout actions
        SpringLayoutAction splaction = new SpringLayoutAction(editor);
        toolBar.add(new SmallButton(splaction, mouseHandler));

        toolBar.addSeparator();

        // parent_graph falls back to the graph passed in when no root graph is found, so
        // ShowAction and EditWholeGraphAction always receive a non-null target.
        String id = graph.getId();
        CGObject parent_graph = graph;
        if (reduced) {
            // Search root-graph
            HierarchyProperty gprop = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                    "GRAPH_HIERARCHY");
            // The root id is everything before the last "(r)" in the reduced id; for example
            // "g12(r)" gives "g12". A reduced graph id must contain "(r)", because lastIndexOf
            // then returns -1 and substring(0, -1) throws.
            CGObject rgraph = gprop.searchById(id.substring(0, id.lastIndexOf("(r)")));
            if (rgraph != null) {
                parent_graph = rgraph;
            }
            toolBar.add(new SmallButton(new ShowAction(editor, parent_graph), mouseHandler));
            toolBar.add(new SmallButton(new EditWholeGraphAction(editor, parent_graph), mouseHandler));
        }

        toolBar.add(new SmallButton(new PinAction(editor), mouseHandler));

        return toolBar;
    }

    /**
     * Returns the same label on every call. MouseHandler keeps writing into it after a window has
     * placed it.
     */
    public JLabel getActionDescriptionLabel() {
        return descriptionLabel;
    }

    /**
     * Builds the application toolbar in a fixed order: file actions, undo and redo, copy, paste
     * and cut, messages, zoom, properties, graph control, two server connections and about. Every
     * button gets the shared mouse handler.
     */
    public JToolBar createMainToolBar() {
        JToolBar toolbar = new JToolBar();
        toolbar.add(new SmallButton(new NewAction(), mouseHandler));
        toolbar.add(new SmallButton(new OpenAction(), mouseHandler));
        toolbar.add(new SmallButton(new SaveAction(false), mouseHandler));

        toolbar.addSeparator();

        // Undo and redo
        toolbar.addSeparator();
        toolbar.add(new SmallButton(new UndoAction(), mouseHandler));
        toolbar.add(new SmallButton(new RedoAction(), mouseHandler));

        // edition actions
        toolbar.addSeparator();
        // These three are the shared field actions, so their enabled state always matches the Edit
        // menu and the popup Edition submenus.
        toolbar.add(new SmallButton(copyAction, mouseHandler));
        toolbar.add(new SmallButton(pasteAction, mouseHandler));
        toolbar.add(new SmallButton(cutAction, mouseHandler));

        toolbar.addSeparator();

        // add the messages button for texts display
        toolbar.add(new SmallButton(new ViewMessagePanelAction(), mouseHandler));

        toolbar.addSeparator();

        // zoom actions
        toolbar.add(new SmallButton(new ZoomResetAction(), mouseHandler));
        toolbar.add(new SmallButton(new ZoomInAction(), mouseHandler));
        toolbar.add(new SmallButton(new ZoomOutAction(), mouseHandler));
        toolbar.addSeparator();

        toolbar.add(new SmallButton(new EditPropertiesAction(), mouseHandler));
        toolbar.addSeparator();
        toolbar.add(new SmallButton(new ControlGraphAction(), mouseHandler));

        toolbar.addSeparator();
        // Both connection actions are new instances with no arguments. The File menu creates a
        // separate CogitantConnectionAction of its own.
        toolbar.add(new SmallButton(new CogitantConnectionAction(), mouseHandler));
        toolbar.add(new SmallButton(new CogServConnectionAction(), mouseHandler));

        toolbar.addSeparator();
        toolbar.add(new SmallButton(new AboutAction(), mouseHandler));

        return toolbar;
    }

    /**
     * Create a popup menu for trees
     * 
     * @param tree
     *            the tree of graph containing the selected node, for updating after graphtree modifications.
     * @param selPath
     *            the selected node, representing in the tree whether a graph, or a graph-set.
     * @return the created popup menu.
     */

    public JPopupMenu createTreeNodePopupMenu(GraphJTree tree, final TreePath selPath, boolean rule) {
        // The user object of the selected node picks the menu. A CGObject is treated as a graph or
        // rule; anything else is treated as a set node. The rule flag selects rule wording,
        // RULE_HIERARCHY, rule permissions and a green 'R' editor, instead of the blue 'F' fact
        // editor and fact permissions.
        DefaultMutableTreeNode node = ((DefaultMutableTreeNode) selPath.getLastPathComponent());
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        JPopupMenu menu = new JPopupMenu();
        // Permissions are read from the profile once, when the menu is built. Each enabled flag is
        // fixed at that moment and does not follow later profile changes while the menu is open.
        EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler.instance().getProperty(
                "permission", "editors_permissions");

        if (node.getUserObject() instanceof CGObject) {
            // Actions for selected graph or rule

            // ///// edition
            menu.addSeparator();
            if (rule) {
                // ///// Change the edited rule in the rule editor
                AbstractAction editHierarchyAction = new AbstractAction("Edit rule", new ImageIcon(TallaTecEditor.class
                        .getResource("resources/edit.gif"))) {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        // The rule editor is selected only when editGraph returned an editor. A
                        // null result leaves the current selection alone.
                        CGObject graph = ((CGObject) node.getUserObject());

                        // open the rule in the editor
                        TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.GREEN, 'R', null);
                        if (editor != null) {
                            EditorManager.instance().selectGraphEditor(graph);
                        }
                    }
                };
                editHierarchyAction.setEnabled(permProp.allowChangeRules());
                menu.add(editHierarchyAction).setFont(menuFont);
                menu.addSeparator();
            } else {
                // ///// Change the edited graph in the graph editor
                AbstractAction editGraphAction = new AbstractAction("Edit graph", new ImageIcon(TallaTecEditor.class
                        .getResource("resources/edit.gif"))) {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        CGObject graph = ((CGObject) node.getUserObject());

                        // if the graph is already opened in an editor, just select it
                        if (EditorManager.instance().selectGraphEditor(graph)) {
                            return;
                        }

                        // Above the profile's preferred whole-graph limit, the graph opens in
                        // reduced form. For example, with a preferred limit of 200, a graph of 350
                        // vertices opens in a reduced editor around one concept, while a graph of
                        // 150 vertices opens in the full blue editor.
                        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                        FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance().getProperty(
                                "general", "fact_graph_editor");

                        if (gprop.getVertexCount() > gep.getPreferredWholeGraphEditionLimit()) {
                            // Edit only the first concept of the graph

                            Hashtable selection = new Hashtable();
                            Iterator it = gprop.getConceptIterator();
                            CGObject concept;
                            // The loop runs exactly once. It takes the first concept from the
                            // iterator and stores it under its id, so the reduced editor starts
                            // from a selection of one concept. The graph needs at least one
                            // concept for next() to succeed.
                            for (int i = 0; i < 1; i++) {
                                concept = (CGObject) it.next();
                                selection.put(concept.getId(), concept);
                            }
                            // The reduced editor is opened through editReducedGraph with true and
                            // the selection, and the action returns without calling
                            // selectGraphEditor, unlike the full-edit path below.
                            EditorManager.instance().editReducedGraph(graph, true, selection);
                            return;
                        }

                        // open the graph in the editor
                        TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.BLUE, 'F', null);
                        if (editor != null) {
                            EditorManager.instance().selectGraphEditor(graph);
                        }
                    }
                };
                editGraphAction.setEnabled(permProp.allowChangeFacts());
                menu.add(editGraphAction).setFont(menuFont);

                // edit the whole graph
                AbstractAction editWholeGraphAction = new AbstractAction("Edit whole graph", new ImageIcon(
                        TallaTecEditor.class.getResource("resources/edit_whole.gif"))) {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        CGObject graph = ((CGObject) node.getUserObject());

                        // Unlike Edit graph, this action ignores the preferred limit and checks
                        // two other limits. Above the forbid limit an error dialog ends the
                        // action; above the warn limit the user must confirm. For example, with
                        // forbid 5000 and warn 1000, a graph of 6000 vertices is refused, 1200
                        // asks first, and 800 opens directly.
                        if (EditorManager.instance().selectGraphEditor(graph)) {
                            return;
                        }
                        SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                        FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance().getProperty(
                                "general", "fact_graph_editor");
                        int vcount = gprop.getVertexCount();
                        if (vcount > gep.getForbidWholeGraphEditionLimit()) {
                            // whole graph edition is forbidden
                            JOptionPane
                                    .showMessageDialog(
                                            EditorManager.instance().getFrame(),
                                            "Graph contains too much vertices. It can't be edited entirely.\n Use reduced edition instead. Forbid limit can be changed in preferences.",
                                            "Whole graph edition is forbidden", JOptionPane.ERROR_MESSAGE);
                            return;
                        }
                        if (vcount > gep.getWarnWholeGraphEditionLimit()) {
                            // check user action
                            int resp = JOptionPane.showConfirmDialog(EditorManager.instance().getFrame(),
                                    "Graph contains " + vcount
                                            + " vertices. Whole edition of the graph could take a long time."
                                            + "\nDo you want to continue ?", "Big graph edition ",
                                    JOptionPane.YES_NO_CANCEL_OPTION);
                            // Only YES continues. NO, CANCEL, and closing the dialog, which
                            // returns CLOSED_OPTION, all fall to the default branch and return
                            // without opening anything.
                            switch (resp) {
                            case JOptionPane.YES_OPTION:
                                // do the action
                                break;
                            case JOptionPane.NO_OPTION:
                            default:
                                // do nothing
                                return;
                            }
                        }
                        // open the graph in the editor
                        TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.BLUE, 'F', null);
                        if (editor != null) {
                            EditorManager.instance().selectGraphEditor(graph);
                        }
                    }
                };
                editWholeGraphAction.setEnabled(permProp.allowChangeFacts());
                menu.add(editWholeGraphAction).setFont(menuFont);
                menu.addSeparator();
            }

        } else {
            // Actions for selected graphset
            // add a new graphset
            AbstractAction newSetAction = new AbstractAction("New set", null) {
                // Adds a node named "new set" as the last child of the tree root and puts it
                // straight into label editing. Only the tree model changes here; no graph or
                // hierarchy entry is created.
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    if (selPath != null) {
                        Object o = selPath.getLastPathComponent();
                        if (o != null) {

                            // add a new vertex in the tree
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode("new set");
                            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel())
                                    .getRoot();
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                            // The new path is built from the parent of the selected path, so it
                            // names the inserted node only when the selected set is a direct child
                            // of the root, where the node was inserted.
                            TreePath newPath = selPath.getParentPath().pathByAddingChild(newChild);
                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            tree.startEditingAtPath(newPath);
                        }
                    }
                }

                private void addNewSet() {
                }

            };
            newSetAction.setEnabled(permProp.allowChangeFacts());
            menu.add(newSetAction).setFont(menuFont);

            // delete a set
            AbstractAction delSetAction = new AbstractAction("Delete set", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                }
            };
            delSetAction.setEnabled(permProp.allowChangeFacts());
            menu.add(delSetAction).setFont(menuFont);

        }

        // add as subgraph...
        AbstractAction newAction = null;
        // A "New ..." action is added for both node kinds. On a graph node the new item goes
        // beside it under the same parent; on a set node it goes inside that set.
        if (rule) {
            newAction = new AbstractAction("New rule", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    if (selPath != null) {
                        // creates a new rule
                        // add it to the hierarchy and also to the tree.
                        HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                                "RULE_HIERARCHY");
                        Object o = selPath.getLastPathComponent();
                        if (o != null) {
                            String new_graph_id = null;
                            String setname = "default_set";
                            TreePath path = null;
                            DefaultMutableTreeNode root = null;
                            if (node.getUserObject() instanceof CGObject) {
                                CGObject cur_g = ((CGObject) node.getUserObject());
                                // For a rule node, the set name comes from the rule's own "set"
                                // property. The fact-graph branch below reads it from the parent
                                // tree node instead.
                                setname = (String) (cur_g.getPropertyValue("set"));
                                // add to parent node
                                path = selPath.getParentPath();
                                root = (DefaultMutableTreeNode) node.getParent();
                            } else if (node.getUserObject() instanceof String) {
                                setname = (String) node.getUserObject();
                                // add in the set node
                                path = selPath;
                                root = node;
                            }

                            // creates the "rule" graph

                            // search an id
                            int i = 1;
                            // Picks the first free id in RULE_HIERARCHY. Starting at "_rule1", the
                            // counter rises until searchById finds nothing. For example, if
                            // "_rule1" and "_rule2" exist, the loop ends on "_rule3".
                            new_graph_id = "_rule1";
                            while (hp.searchById(new_graph_id) != null) {
                                new_graph_id = "_rule" + (++i);
                            }

                            // A new rule gets nature 8, graph_type "rule", its set name, and its
                            // id as both label and displayed text. Like a fact graph it gets
                            // GRAPH_PROPERTY and COREF containers; unlike one it also gets a
                            // FRONTIER property.
                            CGObject new_rule = new CGObject();
                            new_rule.addProperty(new StringProperty("ID", new_graph_id, null));
                            new_rule.addProperty(new NatureProperty(8));
                            new_rule.addProperty(new StringProperty("graph_type", "rule", "nature of the graph"));
                            new_rule.addProperty(new StringProperty("set", setname, "graph family"));
                            new_rule.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id, "displayed text"));
                            new_rule.addProperty(new StringProperty("LABEL", new_graph_id, "rule label"));

                            // create sub-graph containers
                            new_rule.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));

                            // add the coreference property
                            new_rule.addProperty(new CorefProperty("COREF"));

                            // add the frontier property
                            new_rule.addProperty(new FrontierProperty("FRONTIER"));

                            // add the "rule" graph to the hierarchy
                            hp.addRoot(new_rule);

                            // Registration order is hierarchy first, then GraphJTree, then a tree
                            // model node that wraps the same CGObject. The tree node and the
                            // hierarchy therefore refer to one shared object.
                            tree.addGraph(new_rule);

                            // add a new vertex in the tree
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(new_rule);
                            // newPath is built before the insertion, and both the path and the
                            // model node hold the same newChild object. That lets the selection
                            // and label editing below find the inserted node.
                            TreePath newPath = path.pathByAddingChild(newChild);
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());

                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            // Label editing on the new node starts while the rule also opens in a
                            // green 'R' editor. The editor is selected only when editGraph
                            // returned one.
                            tree.startEditingAtPath(newPath);

                            // open the rule in the editor
                            TallaTecEditor editor = EditorManager.instance().editGraph(new_rule, true, Color.GREEN, 'R',
                                    null);
                            if (editor != null) {
                                EditorManager.instance().selectGraphEditor(new_rule);
                            }
                        }
                    }
                }
            };
            newAction.setEnabled(permProp.allowChangeRules());
        } else {
            newAction = new AbstractAction("New graph", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    if (selPath != null) {
                        // creates a new graph
                        // add it to the hierarchy and also to the tree.
                        HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                                "GRAPH_HIERARCHY");
                        Object o = selPath.getLastPathComponent();
                        if (o != null) {
                            String new_graph_id = null;
                            CGObject pattern = null;
                            CGObject new_graph = null;
                            String label = null;
                            String setname = "default_set";
                            TreePath path = null;
                            DefaultMutableTreeNode root = null;
                            if (node.getUserObject() instanceof CGObject) {
                                CGObject cur_g = ((CGObject) node.getUserObject());
                                // add in parent node
                                path = selPath.getParentPath();
                                root = (DefaultMutableTreeNode) node.getParent();
                                // For a graph node, the set name is the parent tree node's user
                                // object. It must be a String set name for this cast to succeed.
                                setname = (String) root.getUserObject();
                            } else if (node.getUserObject() instanceof String) {
                                setname = (String) node.getUserObject();
                                // add in the set node
                                path = selPath;
                                root = node;
                            }

                            if (pattern == null) {
                                // creates the "expanded" graph
                                new_graph = new CGObject();

                                // Fact graph ids come from IdMaker, not from a search of the
                                // hierarchy as rule ids do. The new graph goes into the selected
                                // set node's set, or "default_set" otherwise.
                                new_graph_id = IdMaker.getId();
                                new_graph.addProperty(new StringProperty("ID", new_graph_id, "Identifier"));
                                new_graph.addProperty(new NatureProperty(7));
                                new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
                                new_graph.addProperty(new StringProperty("set", setname, "graph family"));
                                // create sub-graph containers
                                new_graph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
                                // add the coreference property
                                new_graph.addProperty(new CorefProperty("COREF"));
                            }

                            // With no label chosen, the graph's id becomes both its LABEL and its
                            // DISPLAY_TEXT, so the tree first shows the new graph under its id.
                            if (label == null || label.length() < 1) {
                                label = new_graph.getId();
                            }

                            new_graph.addProperty(new StringProperty("DISPLAY_TEXT", label, "displayed text"));
                            new_graph.addProperty(new StringProperty("LABEL", label, "graph label"));

                            // add the graph to the hierarchy
                            hp.addRoot(new_graph);

                            // Same registration order as for rules: GRAPH_HIERARCHY first, then
                            // GraphJTree, then the tree model node. Unlike the rule action, no
                            // editor is opened for the new graph.
                            tree.addGraph(new_graph);

                            // add a new vertex in the tree
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(new_graph);
                            TreePath newPath = path.pathByAddingChild(newChild);
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());

                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            tree.startEditingAtPath(newPath);
                        }
                    }
                }
            };
            // Creating fact graphs is gated by allowChangeFacts; creating rules above is gated by
            // allowChangeRules.
            newAction.setEnabled(permProp.allowChangeFacts());
        }
        menu.add(newAction).setFont(menuFont);

        // Delete is offered only on graph or rule nodes, never on set nodes.
        if (node.getUserObject() instanceof CGObject) {
            final AbstractAction delGAction;

            if (rule) {
                // Actions for selected rule
                // delete a rule
                delGAction = new AbstractAction("Delete rule", null) {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        CGObject graph = ((CGObject) node.getUserObject());

                        // close any active editor linked to the graph
                        EditorManager.instance().getGraphEditor(graph);
                        // The editor is closed before the rule leaves the hierarchy. Then
                        // detachBranch runs only if searchById still finds the id, removeVertice
                        // drops the vertex, the graph set and graph tree are refreshed, the tree
                        // node is removed, and dirtyGraphSet is called last.
                        EditorManager.instance().closeEditor(graph);

                        // remove the graph in the rule-hierarchy
                        HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                                "RULE_HIERARCHY");
                        if (hp.searchById(graph.getId()) != null) {
                            hp.detachBranch(graph, "");
                        }
                        hp.removeVertice(graph);

                        // remove the graph in the graphset
                        EditorManager.instance().updateGraphSet2();
                        EditorManager.instance().updateGraphTree();

                        // delete the tree node
                        ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
                        EditorManager.instance().dirtyGraphSet();
                    }
                };
            } else {
                // Actions for selected graph
                // delete a graph
                delGAction = new AbstractAction("Delete graph", null) {
                    public void actionPerformed(java.awt.event.ActionEvent evt) {
                        CGObject graph = ((CGObject) node.getUserObject());

                        // close any active editor linked to the graph
                        EditorManager.instance().getGraphEditor(graph);
                        // Same removal order as for rules, but against GRAPH_HIERARCHY for fact
                        // graphs.
                        EditorManager.instance().closeEditor(graph);

                        // remove the graph in the fact-hierarchy
                        HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                                "GRAPH_HIERARCHY");
                        if (hp.searchById(graph.getId()) != null) {
                            hp.detachBranch(graph, "");
                        }
                        hp.removeVertice(graph);

                        // remove the graph in the graphset
                        EditorManager.instance().updateGraphSet2();
                        EditorManager.instance().updateGraphTree();

                        // delete the tree node
                        ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
                        EditorManager.instance().dirtyGraphSet();
                    }
                };
            }
            // Selects the permission that matches the mode: allowChangeRules when rule is true,
            // allowChangeFacts otherwise. && binds tighter than ||, so the expression needs no
            // extra grouping.
            delGAction.setEnabled((rule && permProp.allowChangeRules() || !rule && permProp.allowChangeFacts()));
            menu.add(delGAction).setFont(menuFont);
        }

        // //// rename
        AbstractAction renAction = new AbstractAction("Rename", null) {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // startEditingAtPath returns as soon as the cell editor appears. dirtyGraphSet is
                // therefore called before the user types the new name, whether the edit is later
                // committed or cancelled.
                tree.startEditingAtPath(selPath);
                // rename the object or set
                EditorManager.instance().dirtyGraphSet();
            }
        };
        renAction.setEnabled((rule && permProp.allowChangeRules() || !rule && permProp.allowChangeFacts()));
        menu.add(renAction).setFont(menuFont);

        if (node.getUserObject() instanceof CGObject) {
            // Actions for selected graph

            // //// properties
            menu.addSeparator();
            menu.add(new AbstractAction("Properties...", EditPropertiesAction.editPropertiesIcon) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    // The dialog title follows the rule flag, "Rule properties" or "Graph
                    // properties", and the dialog edits the node's CGObject directly.
                    EditPropertiesDialog dlg = new EditPropertiesDialog(((CGObject) node.getUserObject()), null, rule ? "Rule properties"
                            : "Graph properties", true);
                    dlg.show();
                    Vector v = new Vector();
                    v.addElement((CGObject) node.getUserObject());
                }
            }).setFont(menuFont);
        }

        return menu;

    }

    /**
     * Create a popup menu
     * 
     * @param editor
     *            the concerned editor
     * @param focused_object
     *            the object where the mouse point is located
     * @param nested_graph
     *            if the focused_object belongs to a nesting graph, nested_graph is the nesting graph, else it is null
     * @param pt
     *            current mouse point
     * @return the created popup menu
     */
    public JPopupMenu createPopupMenu(final TallaTecEditor editor, CGObject focused_object, CGObject nested_graph,
            CGObjectConnection cnx, final Point pt) {
        // Sections are added in a fixed order: edge order, type and marker submenus, type
        // navigation, signature, nesting, insertion items, display and pin checkboxes, prototypes,
        // Edition, nested graph and patterns, return to root graph, and properties. Which sections
        // appear depends on the natures of focused_object, cnx and nested_graph, each of which may
        // be null.
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        JPopupMenu menu = new JPopupMenu();
        // Copied into a final local so the anonymous actions below can capture it.
        final CGObject current_object = (focused_object);

        // add a sub-menu for the selection of the num-order of the concept
        if (cnx != null && cnx.getNature() == 12) {
            JMenu changeOrderMenu = new JMenu("Change edge order");
            changeOrderMenu.setFont(menuFont);
            JMenuItem[] items = createNumOrderMenuItems(editor, cnx);
            if (items != null) {
                for (int i = 0; i < items.length; i++) {
                    changeOrderMenu.add(items[i]);
                }
                menu.add(changeOrderMenu).setFont(menuFont);
            }
        }

        // Objects of nature 1, 3 or 5 get a type submenu. The switch picks the concept, relation
        // or nesting type hierarchy to match, and the menu title says which one.
        if (current_object != null
            && (current_object.getNature() == 1 ||
            current_object.getNature() == 3 || current_object.getNature() == 5)) {
                JMenu typeMenu =new JMenu();

                // Modify concept type
                final HierarchyProperty hierarchyProp;
                HierarchyProperty hprop = null;
                switch (current_object.getNature()) {
                case 1:
                    typeMenu.setText("Concept type");
                    hprop = (HierarchyProperty) EditorManager
                    .instance().getVocabulary().getProperty(
                            "CONCEPT_TYPE_HIERARCHY");
                    break;
                case 3:
                    typeMenu.setText("Relation type");
                    hprop = (HierarchyProperty) EditorManager
                    .instance().getVocabulary().getProperty(
                            "RELATION_TYPE_HIERARCHY");
                    break;
                case 5:
                    typeMenu.setText("Nesting type");
                    hprop = (HierarchyProperty) EditorManager
                    .instance().getVocabulary().getProperty(
                            "NESTING_TYPE_HIERARCHY");
                    break;
                default:
                    break;
                }
                // Copied into a final variable because the Change type actions below read the
                // hierarchy at click time.
                hierarchyProp = hprop;

                typeMenu.setFont(menuFont);
                // typeProperty is read once, when the menu is built. The add, remove and change
                // actions re-read the "type" property at click time before they modify it.
                final TypeProperty typeProperty = (TypeProperty) current_object
                .getProperty("type");
                // dialog is built without a starting type and serves Add type. The single-type
                // actions below use dialog2, which starts on the current type.
                final ChooseTypeDialog dialog = new ChooseTypeDialog(hprop);

                // show key type
                typeMenu.add(new JMenuItem(new ShowTypeInTreeAction(editor,
                        current_object))).setFont(menuFont);

                // Change by name, Specialize and Generalize appear only when the object has
                // exactly one type. All three share dialog2 and differ only by the mode set before
                // it is shown: 0, 1 and 2.
                if (typeProperty.getTypes().size() == 1) {
                    CGObject type = null;
                    type = hprop.searchById(((CGObject) typeProperty.getTypes()
                            .get(0)).getId());
                    if (type == null)
                        System.out.println("type is null");

                    final ChooseTypeDialog dialog2 = new ChooseTypeDialog(hprop,
                            type);

                    // add action for specifying the key
                    typeMenu.add(new JMenuItem(new AbstractAction("Change by name...") {
                        public void actionPerformed(ActionEvent e) {
                            dialog2.setCurrentMode(0);
                            EditorManager.instance().centerDialog(dialog2);
                            dialog2.show();
                            if (dialog2.getType_2() != null) {
                                // A non-null choice replaces the whole type property with a new
                                // single-type TypeProperty, then refreshes the displayed text and
                                // the editor view. A null choice leaves the object unchanged.
                                current_object.addProperty(new TypeProperty(
                                        dialog2.getType_2(), "type"));
                                EditorManager.updateDisplayedText(current_object);
                                editor.refresh(current_object);
                            }
                        }
                    })).setFont(menuFont);

                    // add action for specialization
                    typeMenu.add(new JMenuItem(
                            new AbstractAction("Specialize...") {
                                public void actionPerformed(ActionEvent e) {
                                    dialog2.setCurrentMode(1);
                                    EditorManager.instance().centerDialog(dialog2);
                                    dialog2.show();
                                    if (dialog2.getType_2() != null) {
                                        current_object.addProperty(new TypeProperty(
                                                dialog2.getType_2(),
                                                "type"));
                                        EditorManager
                                        .updateDisplayedText(current_object);
                                        editor.refresh(current_object);
                                    }
                                }
                            })).setFont(menuFont);

                    // add generalization action
                    typeMenu.add(new JMenuItem(new AbstractAction(
                    "Generalize...") {
                        public void actionPerformed(ActionEvent e) {
                            dialog2.setCurrentMode(2);
                            EditorManager.instance().centerDialog(dialog2);
                            dialog2.show();
                            if (dialog2.getType_2() != null) {
                                current_object.addProperty(new TypeProperty(
                                        dialog2.getType_2(), "type"));
                                EditorManager.updateDisplayedText(current_object);
                                editor.refresh(current_object);
                            }
                        }
                    })).setFont(menuFont);
                }

                // Conjunctive hierarchies let an object carry several types, so add, remove and
                // per-type change actions are offered.
                if (hprop.isConjunctive()) {
                    // add type action
                    typeMenu.add(new AbstractAction("Add type") {
                        public void actionPerformed(ActionEvent e) {
                            dialog.setCurrentMode(1);
                            EditorManager.instance().centerDialog(dialog);
                            dialog.show();
                            if (dialog.getType_2() != null) {
                                TypeProperty type = (TypeProperty) current_object
                                .getProperty("type");
                                // The chosen type is appended to the existing TypeProperty, and
                                // the same property object is added back to the object.
                                type.addType(dialog.getType_2());
                                current_object.addProperty(type);
                                EditorManager.updateDisplayedText(current_object);
                                editor.refresh(current_object);
                            }
                        }
                    }).setFont(menuFont);

                    // remove type action
                    JMenu removeTypeMenu = new JMenu("Remove type");
                    JMenu changeTypeMenu = new JMenu("Change type");
                    // One remove item and one change item per current type, each labelled by the
                    // type's LABEL property. The instance initializer stores the loop variable in
                    // a field that the action reads when clicked.
                    for (final CGObject type : typeProperty.getTypes()) {
                        removeTypeMenu.add(new AbstractAction((String) type
                                .getPropertyValue("LABEL")) {
                                    CGObject removedType;

                            {
                                removedType = type;
                            }

                            public void actionPerformed(ActionEvent e) {
                                TypeProperty type = (TypeProperty) current_object
                                .getProperty("type");
                                // Removes only this type; the other types of the conjunction stay.
                                type.removeType(removedType);
                                current_object.addProperty(type);
                                EditorManager.updateDisplayedText(current_object);
                                editor.refresh(current_object);
                            }
                        }).setFont(menuFont);

                        changeTypeMenu.add(new AbstractAction((String) type
                                .getPropertyValue("LABEL")) {
                                    CGObject changedType;

                            {
                                changedType = type;
                            }

                            public void actionPerformed(ActionEvent e) {
                                ChooseTypeDialog dialog3 = new ChooseTypeDialog(
                                        hierarchyProp, changedType);
                                dialog3.setCurrentMode(1);
                                EditorManager.instance().centerDialog(dialog3);
                                dialog3.show();
                                if (dialog3.getType_2() != null) {
                                    TypeProperty type = (TypeProperty) current_object
                                    .getProperty("type");
                                    // The swap keeps the other conjoined types: the old type is
                                    // removed and the dialog's choice is added to the same
                                    // property. dialog3 is built on click and starts on the type
                                    // being changed.
                                    type.removeType(changedType);
                                    type.addType(dialog3.getType_2());
                                    current_object.addProperty(type);
                                    EditorManager.updateDisplayedText(current_object);
                                    editor.refresh(current_object);
                                }
                            }
                        }).setFont(menuFont);
                    }
                    // The Remove type submenu is shown only when there is more than one type, so
                    // this menu cannot remove an object's last type. Change type is always added.
                    if (typeProperty.getTypes().size() > 1)
                        typeMenu.add(removeTypeMenu).setFont(menuFont);

                    // add action for changing conjunctive type
                    typeMenu.add(changeTypeMenu).setFont(menuFont);
                }

                menu.add(typeMenu);
            }

            // Marker items appear only for nature 1 objects. They list the markers that
            // MarkerProperty reports as compatible with the object's type.
            if (current_object != null
                    && (current_object.getNature() == 1)) {
                // Add marker action
                final MarkerProperty mprop = (MarkerProperty) EditorManager
                .instance().getVocabulary().getProperty("MARKERS");
                // The TreeSet sorts the markers with MarkerComparator and drops any that the
                // comparator treats as equal. An empty set means no marker submenu.
                TreeSet<CGObject> markers = new TreeSet<CGObject>(
                        new MarkerComparator());
                markers.addAll(mprop.getCompatibleMarkersForType(current_object
                        .getType()));
                if (!markers.isEmpty()) {
                    JMenu markerMenu = null;
                    ReferentProperty refProp = (ReferentProperty) current_object
                    .getProperty("referent");
                    // The submenu title depends on whether the current referent is generic. Either
                    // way, picking a marker replaces the referent property with one built from
                    // that marker.
                    if (refProp.isGeneric()) {
                        markerMenu = new JMenu("Add a marker");
                    } else {
                        markerMenu = new JMenu("Change marker");
                    }

                    for (final CGObject marker : markers) {
                        markerMenu.add(new AbstractAction((String) marker
                                .getPropertyValue("LABEL")) {
                                    public void actionPerformed(ActionEvent e) {
                                        current_object.addProperty(new ReferentProperty(marker));
                                        EditorManager
                                        .updateDisplayedText(current_object);
                                        editor.refresh(current_object);
                                    }
                                });
                    }
                    menu.add(markerMenu).setFont(menuFont);
                }
            }

            // Nature 2, 4 and 6 objects get tree navigation items (show type, parents, children)
            // and a translate action. The three navigation items get the shared mouse handler
            // here, because popup items never pass through addMouseListenerToMenu.
            if (current_object != null
                    && (current_object.getNature() == 2
                            || current_object.getNature() == 4 || current_object
                            .getNature() == 6)) {
                JMenuItem item = new JMenuItem(new ShowTypeInTreeAction(editor, current_object));
                item.addMouseListener(mouseHandler);
                menu.add(item).setFont(menuFont);
                // add parent elements of the node
                item = new JMenuItem(new ShowParentsAction(editor, current_object));
                item.addMouseListener(mouseHandler);
                menu.add(item).setFont(menuFont);
                // add children elements of the node
                item = new JMenuItem(new ShowChildrenAction(editor, current_object));
                item.addMouseListener(mouseHandler);
                menu.add(item).setFont(menuFont);
                menu.addSeparator();

                TranslateAction translateAction = new TranslateAction(
                        current_object);
                menu.add(translateAction).setFont(menuFont);
            }

            // Nature 4 objects also get signature items bound to the click point. The propose
            // action also receives the clicked object.
            if (current_object != null
                    && current_object.getNature() == 4) {
                // Change signature action
                menu.addSeparator();
                menu.add(new JMenuItem(new ChangeSignatureAction(pt))).setFont(menuFont);
                menu.add(new JMenuItem(new ProposeSignatureAction(pt, current_object)))
                .setFont(menuFont);
            }

            // Nest a graph sets the concept's container flag, inserts a vertex with
            // insertVertex(3, pt) at the click point, refreshes it, and groups it under the
            // concept, in that order, each time the item is chosen.
            if (current_object != null
                    && current_object.getNature() == 1) {
                menu.add(new AbstractAction("Nest a graph") {
                    public void actionPerformed(ActionEvent e) {
                        current_object.addProperty(new BooleanProperty(
                                "container", true, "Container"));
                        Vector v = new Vector();
                        CGObject new_nest = editor.insertVertex(3, pt);
                        v.addElement(new_nest);
                        editor.refresh(v);
                        editor.group(current_object, v);
                    }
                }).setFont(menuFont);
            }

            // ////////////// INSERTS ITEMS /////////////

            // Insert local dimensions
            menu.addSeparator();
            // Insertion items come from EditorManager's current editor, not from the editor
            // argument. When no graph is edited, or no factory accepts insertion, a single
            // disabled item is added instead.
            JMenuItem[] items = createInsertionMenuItems(pt);
            for (int i = 0; i < items.length; i++) {
                items[i].setFont(menuFont);
                menu.add(items[i]);
            }
            menu.addSeparator();

            // The always-displayed checkbox appears only for nature 1 objects inside a reduced
            // graph. A missing ALWAYS_DISPLAYED value counts as false.
            if (current_object != null
                    && current_object.getNature() == 1) {
                // ..the concept is always displayed
                Boolean displayedValue = (Boolean) current_object
                .getPropertyValue("ALWAYS_DISPLAYED");
                boolean displayed = (displayedValue != null) ? displayedValue
                        .booleanValue() : false;
                // The graph checked is EditorManager's current graph, and a REDUCED value of null
                // counts as not reduced.
                CGObject graph = EditorManager.instance().getCurrentGraph();
                String id = graph.getId();
                Boolean reduced = (Boolean) graph.getPropertyValue("REDUCED");
                if (reduced != null && reduced.booleanValue()) {
                    // Search root-graph
                    HierarchyProperty gprop = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                            "GRAPH_HIERARCHY");
                    // Same "(r)" rule as createFactGraphToolBar: the root id is the text before
                    // the last "(r)", and the reduced graph stays the target when no root is
                    // found.
                    CGObject rgraph = gprop.searchById(id.substring(0, id
                            .lastIndexOf("(r)")));
                    if (rgraph != null) {
                        graph = rgraph;
                    }

                    ShowAction showAction = new ShowAction(editor, graph);

                    // The action's state is updated before the checkbox wraps it. The box state is
                    // then set from the concept's own property, not from the action.
                    showAction.updateState();
                    JCheckBoxMenuItem showItem = new JCheckBoxMenuItem(showAction);
                    showItem.setState(displayed);

                    menu.add(showItem).setFont(menuFont);
                }
            }

            if (current_object != null
                    && current_object.getNature() == 1) {
                // ..the concept is pinned
                Boolean pinnedValue = (Boolean) current_object
                .getPropertyValue("PINNED");
                // A missing PINNED value counts as unpinned. The pin checkbox is followed by a
                // separator.
                boolean pinned = (pinnedValue != null) ? pinnedValue
                        .booleanValue() : false;
                PinAction pinAction = new PinAction(editor);
                pinAction.updateState();
                JCheckBoxMenuItem pinItem = new JCheckBoxMenuItem(pinAction);
                pinItem.setState(pinned);
                menu.add(pinItem).setFont(menuFont);
                menu.addSeparator();

            }

            // Insert prototypics of the concept type
            if (current_object != null
                    && current_object.getNature() == 1) {
                // Concept prototypes are looked up by the concept's type; a null or empty list
                // adds no submenu. Each item receives the current graph, the object, the prototype
                // found by id, the nested graph (possibly null) and the current editor.
                Vector<String> pr = Prototypics.getPrototypicsForConcept(current_object
                        .getType());
                if (pr != null && pr.size() > 0) {
                    JMenu menuPr = new JMenu("Insert prototypic graph");
                    for (Iterator iter = pr.iterator(); iter.hasNext();) {
                        String protoId = (String) iter.next();
                        CGObject proto = Prototypics.getPrototypic(protoId);
                        JMenuItem item = new JMenuItem(new InsertProtoAction2(
                                EditorManager.instance().getCurrentGraph(),
                                current_object, proto, nested_graph,
                                EditorManager.instance().getCurrentEditor()));
                        menuPr.add(item).setFont(menuFont);
                    }
                    menu.add(menuPr).setFont(menuFont);
                }
            }

            // Relation prototypes work the same way, looked up by relation type. These items and
            // their submenu keep the default font.
            if (current_object != null
                    && current_object.getNature() == 3) {
                // Insert prototypics of the relation type
                Vector<String> pr = Prototypics
                .getPrototypicsForRelation(current_object.getType());
                if (pr != null && pr.size() > 0) {
                    JMenu menuPr = new JMenu("Insert prototypic graph");
                    for (Iterator iter = pr.iterator(); iter.hasNext();) {
                        String protoId = (String) iter.next();
                        CGObject proto = Prototypics.getPrototypic(protoId);
                        JMenuItem item = new JMenuItem(new InsertProtoAction2(
                                EditorManager.instance().getCurrentGraph(),
                                current_object, proto, nested_graph,
                                EditorManager.instance().getCurrentEditor()));
                        menuPr.add(item);

                    }
                    menu.add(menuPr);
                }
            }

            // A new Edition submenu is built for each popup, which also refreshes the state of the
            // shared cut, copy and paste actions.
            menu.add(createMenuEdition());

        // Searches if a nested graph is clicked
        Vector<String> patterns = null;
        boolean zoom = false;
        // Patterns come from one of two sources. If the click lies in a nesting graph of nature 5,
        // they come from its type, and an Edit nested graph item is added. If empty space is
        // clicked in an editor with an ontologic dimension, they come from the nesting type whose
        // id equals that dimension.
        if (nested_graph != null && nested_graph.getNature() == 5) {
            menu.add(new AbstractAction("Edit nested graph") {
                public void actionPerformed(ActionEvent e) {
                    EditorManager.instance().zoomInGraph(nested_graph);
                }
            }).setFont(menuFont);
            patterns = Patterns.getPatterns(nested_graph.getType());
            zoom = true;
        } else if (current_object == null) {
            String dim = editor.getOntologic_dimension();
            if (dim != null) { //... in a nested graph editor
                HierarchyProperty h = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
                patterns = Patterns.getPatterns(new TypeProperty(h.searchById(dim)));
            }
        }
        
        // Insert pattern
        if (patterns != null && patterns.size() > 0) {
            // One item per pattern id. Each InsertPatternAction receives the current graph, the
            // nested graph (null when the patterns came from the dimension), the pattern, this
            // editor and the click point.
            JMenu menuP = new JMenu("Insert pattern");
            for (Iterator iter = patterns.iterator(); iter.hasNext();) {
                String patternId = (String) iter.next();
                CGObject pattern = Patterns.getPattern(patternId);
                JMenuItem patternItem = new JMenuItem(new InsertPatternAction(
                        EditorManager.instance().getCurrentGraph(),
                        nested_graph, pattern, editor, pt));
                menuP.add(patternItem).setFont(menuFont);
            }
            menu.add(menuP).setFont(menuFont);
        }
        
        // If not in root graph, can return to root graph...
        if (editor.isPartial()) {
            // Partial editors get a way back: zoomOutGraph is called on the current graph with
            // true.
            menu.add(new AbstractAction("Edit root graph") {
                public void actionPerformed(ActionEvent e) {
                    EditorManager.instance().zoomOutGraph(
                            EditorManager.instance().getCurrentGraph(), true);
                }
            }).setFont(menuFont);
        }

        // Properties appears only when an object was clicked. The action gets null and the point
        // pt, and its state is updated before it is added.
        if (current_object != null) {

            menu.addSeparator();

            // //// properties
            final EditPropertiesAction editPropertiesAction = new EditPropertiesAction(null, pt);
            editPropertiesAction.updateState();
            menu.add(editPropertiesAction).setFont(menuFont);
        }
        return menu;
    }

    /**
     * Creates the application main menu.
     * 
     * @return the application main menu.
     */
    public JMenuBar createMainMenu() {
        // Main menu
        JMenuBar menuBar = new JMenuBar();

        // File menu
        JMenu fileMenu = new JMenu("File");
        // Builds six menus in this order: File, Edit, View, Graph, Tools and Help. It then
        // attaches the shared mouse handler to every item by walking each top menu. menuItem is
        // reassigned by each add, but its value is only used to disable the edge priority entry.
        fileMenu.setMnemonic('F');
        JMenuItem menuItem = fileMenu.add(new NewAction());
        menuItem = fileMenu.add(new OpenAction());
        fileMenu.addSeparator();

        menuItem = fileMenu.add(new SaveAction(false));
        menuItem = fileMenu.add(new SaveAction(true));
        menuItem = fileMenu.add(new CloseAllAction());
        fileMenu.addSeparator();
        JMenu editHierarchyMenu = new JMenu("Edit vocabulary");
        // Three vocabulary hierarchies are editable by default. When the profile's application
        // info disallows nesting, the count drops to two, so EditHierarchyAction is built for
        // indexes 0 and 1 only. A missing application_info property keeps three.
        int nb_hierarchies = 3;
        AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler
        .instance().getProperty("general", "application_info");
        if (appliInfoProp != null && appliInfoProp.nestingAllowed() == false) {
            nb_hierarchies = 2;
        }
        for (int i = 0; i < nb_hierarchies; i++) {
            JMenuItem item = new JMenuItem(new EditHierarchyAction(i));
            editHierarchyMenu.add(item);
            item.addMouseListener(mouseHandler);
        }
        fileMenu.add(editHierarchyMenu);

        // The File menu gets its own CogitantConnectionAction, separate from the toolbar's. Exit
        // follows after a separator.
        menuItem = fileMenu.add(new CogitantConnectionAction());
        fileMenu.addSeparator();
        menuItem = fileMenu.add(new ExitAction());

        // Edit menu
        JMenu editMenu = new JMenu("Edit");
        editMenu.setMnemonic('E');

        // Undo and redo
        menuItem = editMenu.add(new UndoAction());
        menuItem = editMenu.add(new RedoAction());
        editMenu.addSeparator();

        // edition actions
        editMenu.add(copyAction);
        editMenu.add(cutAction);
        editMenu.add(pasteAction);

        editMenu.addSeparator();
        // SelectAllAction is new for this menu; only copy, cut and paste are the shared field
        // actions.
        editMenu.add(new SelectAllAction());

        // Search menu
        editMenu.addSeparator();

        JMenu searchTypeMenu = new JMenu("Search type...");
        // Three SearchTypeAction items, indexes 0 to 2, in the same order as
        // createSearchMenuItems.
        for (int i = 0; i < 3; i++) {
            JMenuItem searchItem = new JMenuItem(new SearchTypeAction(i));
            searchTypeMenu.add(searchItem);
            searchItem.addMouseListener(mouseHandler);
        }

        editMenu.add(searchTypeMenu);

        // View menu
        JMenu viewMenu = new JMenu("View");
        viewMenu.setMnemonic('V');

        menuItem = viewMenu.add(new ViewMessagePanelAction());
        viewMenu.addSeparator();
        // action zoom
        menuItem = viewMenu.add(new ZoomResetAction());
        menuItem = viewMenu.add(new ZoomInAction());
        menuItem = viewMenu.add(new ZoomOutAction());

        viewMenu.addSeparator();
        // The layout entries are new instances, separate from those on the vocabulary toolbars.
        menuItem = viewMenu.add(new SugiyamaHorizontalAction());

        menuItem = viewMenu.add(new SugiyamaVerticalAction());

        // Graph menu
        JMenu graphMenu = new JMenu("Graph");
        graphMenu.setMnemonic('G');

        // The Insert vertex submenu starts empty and fills itself each time it is opened, so the
        // listener walk below finds none of its items. createInsertionMenuItems attaches the
        // handler to those items itself.
        JMenu insertVertexMenu = instance().createFactoryMenu();
        graphMenu.add(insertVertexMenu);

        // JMenu is a JMenuItem, so add returns the submenu itself. It is disabled here and stays
        // empty.
        menuItem = graphMenu.add(new JMenu("Change edge priority"));
        menuItem.setEnabled(false);

        graphMenu.addSeparator();
        graphMenu.add(new GroupAction());
        graphMenu.addSeparator();
        graphMenu.add(new EditPropertiesAction());

        // Tool menu
        JMenu toolsMenu = new JMenu("Tools");
        toolsMenu.setMnemonic('T');

        // Export and graph control are new action instances; preferences is the shared field
        // action.
        toolsMenu.add(new ExportImageAction());
        toolsMenu.addSeparator();
        menuItem = toolsMenu.add(new ControlGraphAction());

        toolsMenu.addSeparator();

        menuItem = toolsMenu.add(preferencesAction);

        // Help menu
        JMenu helpMenu = new JMenu("Help");
        helpMenu.setMnemonic('H');
        menuItem = helpMenu.add(new HomeWebAction());
        helpMenu.addSeparator();
        menuItem = helpMenu.add(new AboutAction());

        // Add all sub menu

        menuBar.add(fileMenu);
        menuBar.add(editMenu);
        menuBar.add(viewMenu);
        menuBar.add(graphMenu);
        menuBar.add(toolsMenu);
        menuBar.add(helpMenu);

        // Runs after all menus are filled, because addMouseListenerToMenu only sees the items
        // present at this moment.
        for (int i = 0; i < menuBar.getMenuCount(); i++) {
            JMenu topMenu = menuBar.getMenu(i);
            addMouseListenerToMenu(topMenu);
        }

        return menuBar;
    }

    /**
     * Creates the edition menu.
     * 
     * @return the edition menu.
     */
    public JMenu createMenuEdition() {
        // updateState is called on the shared actions before they are added, so the submenu shows
        // their state as of build time. Every other place holding the same actions sees that
        // refreshed state too.
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        JMenu m_edition = new JMenu("Edition");
        m_edition.setFont(menuFont);
        m_edition.setMnemonic('E');

        // edition actions

        cutAction.updateState();
        copyAction.updateState();
        pasteAction.updateState();

        m_edition.add(cutAction).setFont(menuFont);
        m_edition.add(copyAction).setFont(menuFont);
        m_edition.add(pasteAction).setFont(menuFont);

        // The handler is attached after the three items exist; the mnemonic 'E' matches the main
        // Edit menu.
        addMouseListenerToMenu(m_edition);

        return m_edition;
    }

    /**
     * Creates the graph "insert vertex" menu.
     * 
     * @return the graph "insert vertex" menu.
     */
    public JMenu createFactoryMenu() {
        final JMenu menu = new JMenu("Insert vertex");
        menu.setMnemonic('I');

        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                // Items are dropped and rebuilt each time the menu opens, so the list follows
                // whichever editor is current. They insert at the fixed point (30, 30), since a
                // menu bar opening has no click point.
                menu.removeAll();
                JMenuItem[] items = createInsertionMenuItems(new Point(30, 30));
                for (int i = 0; i < items.length; i++) {
                    menu.add(items[i]);
                }
            }

            public void menuCanceled(MenuEvent e) {
            }

            public void menuDeselected(MenuEvent e) {
            }
        });

        // At this point the menu is still empty, so this call adds the handler to no items; the
        // rebuilt items carry it from createInsertionMenuItems.
        addMouseListenerToMenu(menu);
        return menu;
    }

    /**
     * Creates the graph "search" menu.
     * 
     * @return the graph "search" menu.
     */
    protected JMenuItem[] createSearchMenuItems() {
        // Returns a new array of three items built on SearchTypeAction 0, 1 and 2, with new action
        // instances on each call.
        JMenuItem[] items = new JMenuItem[3];
        items[0] = new JMenuItem(new SearchTypeAction(0));
        items[1] = new JMenuItem(new SearchTypeAction(1));
        items[2] = new JMenuItem(new SearchTypeAction(2));
        return items;
    }

    /**
     * This method creates the array containing the menu items that allows the user to choose the numerical order of a
     * connection.
     */
    protected JMenuItem[] createNumOrderMenuItems(final TallaTecEditor editor, final CGObjectConnection cnx) {
        // Returns one item per parameter of the relation type's signature, numbered from 1. It
        // returns null when the connection does not join a nature 3 object to a nature 1 object,
        // when the relation hierarchy is conjunctive, or when the relation's first type is not
        // found in it.
        Font menuFont = new Font("SansSerif", Font.BOLD, 12);
        Font menuFontItalic = new Font("SansSerif", Font.ITALIC, 12);
        CGObject relation;
        // Either end may be the relation; the source is tested first, then the target. The concept
        // is found the same way below.
        if (cnx.getSource().getNature() == 3) {
            relation = (CGObject) cnx.getSource();
        } else if (cnx.getTarget().getNature() == 3) {
            relation = (CGObject) cnx.getTarget();
        } else {
            return null;
        }

        CGObject concept;
        if (cnx.getSource().getNature() == 1) {
            concept = (CGObject) cnx.getSource();
        } else if (cnx.getTarget().getNature() == 1) {
            concept = (CGObject) cnx.getTarget();
        } else {
            return null;
        }

        HierarchyProperty rtprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty(
                "RELATION_TYPE_HIERARCHY");

        TypeProperty rprop = (TypeProperty) relation.getProperty("type");
        CGObject rt = null;

        // A conjunctive relation hierarchy leaves rt null, so no order items are built and the
        // caller shows no submenu.
        if (!rtprop.isConjunctive()) {
            rt = rtprop.searchById(((CGObject) rprop.getTypes().get(0)).getId());
        }

        if (rt == null) {
            return null;
        }

        HierarchyProperty ct_hierarchy = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty(
                "CONCEPT_TYPE_HIERARCHY");

        TypeProperty cprop = (TypeProperty) concept.getProperty("type");

        // The signature value is a Vector of parameter types. Its size sets the number of items,
        // and element i is the parameter for order i + 1.
        SignatureProperty signature_prop = (SignatureProperty) rt.getProperty("signature");
        Vector signature = (Vector) signature_prop.getValue();

        // create menu items
        JMenuItem[] items = new JMenuItem[signature.size()];

        for (int i = 0; i < signature.size(); i++) {
            // numorder is fixed per item. For example, a three-parameter signature yields items
            // "1", "2" and "3", and choosing "2" sets both NUMORDER and DISPLAY_TEXT of the
            // connection to "2".
            final int numorder = i + 1;

            // create new menu item as a "new NumOrder action"
            items[i] = new JMenuItem(new AbstractAction("" + numorder) {
                public void actionPerformed(ActionEvent e) {
                    cnx.addProperty(new StringProperty("NUMORDER", "" + numorder, "num order"));
                    cnx.addProperty(new StringProperty("DISPLAY_TEXT", "" + numorder, "num order"));
                    // refresh the graph
                    Vector to_refresh = new Vector();
                    to_refresh.add(cnx);
                    // Only the connection itself is refreshed; the concept and relation at its
                    // ends are not passed.
                    editor.refresh(to_refresh);
                }

            });

            // bold if the concept type is compatible with the parameter, italic otherwise
            CGObject parameter = (CGObject) signature.elementAt(i);

            TypeProperty parameterType = new TypeProperty(parameter);
            // Bold marks a fit: the concept's type is a kind of the parameter type in the concept
            // hierarchy. Otherwise the item is italic. Every order stays selectable either way.
            if (ct_hierarchy.isKindOf(cprop, parameterType)) {

                items[i].setFont(menuFont);

            } else {

                items[i].setFont(menuFontItalic);

            }

        }

        return items;
    }

    /**
     * Creates the graph "insert" menu items.
     * 
     * @param pt
     *            is the insert point
     * @return the graph "insert" menu items.
     */
    protected JMenuItem[] createInsertionMenuItems(Point pt) {
        JMenuItem[] items = (JMenuItem[]) null;
        // Uses EditorManager's current editor rather than one supplied by the caller. The result
        // is never empty: when there is nothing to insert, a disabled "no graph edited" or "no
        // insertion available" item is returned alone.
        TallaTecEditor editor = EditorManager.instance().getCurrentEditor();
        if (editor == null) {
            JMenuItem item = new JMenuItem("no graph edited");
            item.setEnabled(false);
            items = new JMenuItem[1];
            items[0] = item;
            return items;
        }
        Vector v = new Vector();
        for (int i = 0; i < editor.getFactoryCount(); i++) {
            CGObjectFactory factory = editor.getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                // Each FactoryAction here carries the insert point, unlike the toolbar ones, which
                // are built without a point.
                Action action = new FactoryAction(factory, pt);
                v.addElement(action);
            }
        }
        if (v.size() == 0) {
            JMenuItem item = new JMenuItem("no insertion available");
            item.setEnabled(false);
            items = new JMenuItem[1];
            items[0] = item;
            return items;
        }

        items = new JMenuItem[v.size()];
        for (int i = 0; i < v.size(); i++) {
            JMenuItem item = new JMenuItem((Action) v.elementAt(i));
            items[i] = item;
            // Items get the shared handler here because the popup and the Insert vertex menu add
            // them after any listener walk has already run.
            item.addMouseListener(mouseHandler);
        }
        return items;
    }

    /**
     * This class handles mouse actions for showing description
     */
    public class MouseHandler extends MouseAdapter {
        /**
         * Mouse exit should set default infomation.
         */
        public void mouseExited(MouseEvent evt) {
            // Only buttons and menu items change the label. Leaving one resets it to "TallaTec", not
            // to "Ready...".
            if (evt.getSource() instanceof AbstractButton) {
                if (descriptionLabel != null) {
                    descriptionLabel.setText("TallaTec");
                }
            }
        }

        /**
         * Mouse enter shows the long description of the button's action.
         */
        public void mouseEntered(MouseEvent evt) {
            if (evt.getSource() instanceof AbstractButton) {
                if (descriptionLabel != null) {
                    // with toolbar
                    AbstractButton button = (AbstractButton) evt.getSource();
                    // The text comes from the button's Action at hover time, so it follows
                    // whatever action the button currently holds. A button with no action shows
                    // "TallaTec".
                    Action action = button.getAction();
                    String message = "TallaTec";
                    // Actions that are not CogAbstractAction show the plain "TallaTec" text instead
                    // of a long description.
                    if (action != null && action instanceof CogAbstractAction) {
                        message = ((CogAbstractAction) action).getLongDescription();
                    }
                    descriptionLabel.setText(message);
                }
            }
        }
        // end mouseEntered

    }

    /**
     * This method add the MouseListener to all component of specified menu.
     * 
     * @param menu
     *            the specified menu.
     */
    private void addMouseListenerToMenu(JMenu menu) {
        // Walks the menu's popup components recursively. A nested JMenu also passes the JMenuItem
        // test, so the submenu itself gets the handler before its children do. Separators are
        // neither and are skipped.
        for (int j = 0; j < menu.getMenuComponentCount(); j++) {
            Component c = menu.getMenuComponent(j);

            if (c instanceof JMenuItem) {
                ((JMenuItem) c).addMouseListener(mouseHandler);
            }

            if (c instanceof JMenu) {
                addMouseListenerToMenu((JMenu) c);
            }

        }
    }

    /**
     * List cell renderer that shows a CGObject by its LABEL property and reuses one label for all
     * cells. The list values must be CGObjects for the cast to succeed.
     */
    protected class ModuleRenderer extends JLabel implements ListCellRenderer {

        protected boolean selected;

        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            CGObject module = (CGObject) value;

            setText(((String) module.getPropertyValue("LABEL")));
            setFont(new Font("Dialog", Font.PLAIN, 12));
            // Text is white on a selected cell and black otherwise; the matching background is
            // painted in paint.
            if (isSelected) {
                setForeground(Color.white);
            } else {
                setForeground(Color.black);
            }
            // paint reads this flag, so it must be set here on each render call before the cell is
            // drawn.
            selected = isSelected;

            return this;
        }

        public void paint(Graphics g) {
            Icon currentI = getIcon();
            Color bColor;
            if (selected) {
                bColor = Color.DARK_GRAY;
            } else {
                bColor = Color.white;
            }
            g.setColor(bColor);
            // With both an icon and text, the fill starts after the icon and the gap, so the icon
            // area is not filled. For example, a 16-pixel icon with a 4-pixel gap leaves x = 0 to
            // 19 unfilled and fills from x = 20.
            if (currentI != null && getText() != null) {
                int offset = currentI.getIconWidth() + getIconTextGap();
                g.fillRect(offset, 0, (getWidth() - 1 - offset), (getHeight() - 1));
            } else {
                g.fillRect(0, 0, (getWidth() - 1), (getHeight() - 1));
            }

            // super.paint draws the text and icon over the fill, so the fill has to come first.
            super.paint(g);
        }
    }

    /**
     * Create a popup menu for trees
     * 
     * @param tree
     *            the tree of graph containing the selected node, for updating after graphtree modifications.
     * @param selPath
     *            the selected node, representing in the tree whether a graph, or a graph-set.
     * @return the created popup menu.
     */
    public JPopupMenu createConstraintTreeNodePopupMenu(final GraphJTree tree, final TreePath selPath) {
        // Menu for negative constraint trees. Constraint nodes get edit, edit whole, rename,
        // delete and properties items; set nodes get New set; both get New Negative constraint.
        // Constraints open in red 'C' editors and live in GRAPH_HIERARCHY, the same hierarchy fact
        // graphs use.
        DefaultMutableTreeNode node = ((DefaultMutableTreeNode) selPath.getLastPathComponent());
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        JPopupMenu menu = new JPopupMenu();
        EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler.instance().getProperty(
                "permission", "editors_permissions");

        if (node.getUserObject() instanceof CGObject) {
            // Actions for selected graph (or constraint)

            // ///// edition
            menu.addSeparator();
            // ///// Change the edited constraint in the editor
            AbstractAction editHierarchyAction = new AbstractAction("Edit Negative constraint", new ImageIcon(
                    TallaTecEditor.class.getResource("resources/edit.gif"))) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CGObject graph = ((CGObject) node.getUserObject());

                    // open the graph in the editor
                    TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.RED, 'C', null);
                    if (editor != null) {
                        EditorManager.instance().selectGraphEditor(graph);
                    }
                }
            };
            editHierarchyAction.setEnabled(permProp.allowChangeRules());
            menu.add(editHierarchyAction).setFont(menuFont);
            menu.addSeparator();

            // edit the whole graph
            AbstractAction editWholeGraphAction = new AbstractAction("Edit whole graph", new ImageIcon(TallaTecEditor.class
                    .getResource("resources/edit_whole.gif"))) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CGObject graph = ((CGObject) node.getUserObject());

                    // Same forbid and warn checks as the fact whole-graph action: an already open
                    // editor is selected, too many vertices are refused, and a large count asks
                    // first. It then opens a red constraint editor.
                    if (EditorManager.instance().selectGraphEditor(graph)) {
                        return;
                    }
                    SGGraphProperty gprop = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
                    FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance().getProperty("general",
                            "fact_graph_editor");
                    int vcount = gprop.getVertexCount();
                    if (vcount > gep.getForbidWholeGraphEditionLimit()) {
                        // whole graph edition is forbidden
                        JOptionPane
                                .showMessageDialog(
                                        EditorManager.instance().getFrame(),
                                        "Graph contains too much vertices. It can't be edited entirely.\n Use reduced edition instead. Forbid limit can be changed in preferences.",
                                        "Whole graph edition is forbidden", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if (vcount > gep.getWarnWholeGraphEditionLimit()) {
                        // check user action
                        int resp = JOptionPane.showConfirmDialog(EditorManager.instance().getFrame(),
                                "Graph contains " + vcount
                                        + " vertices. Whole edition of the graph could take a long time."
                                        + "\nDo you want to continue ?", "Big graph edition ",
                                JOptionPane.YES_NO_CANCEL_OPTION);
                        switch (resp) {
                        case JOptionPane.YES_OPTION:
                            // do the action
                            break;
                        case JOptionPane.NO_OPTION:
                        default:
                            // do nothing
                            return;
                        }
                    }
                    // open the whole graph in the editor
                    TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.RED, 'C', null);
                    if (editor != null) {
                        EditorManager.instance().selectGraphEditor(graph);
                    }
                }
            };
            editWholeGraphAction.setEnabled(permProp.allowChangeFacts());
            menu.add(editWholeGraphAction).setFont(menuFont);
            // //// rename
            AbstractAction renAction = new AbstractAction("Rename", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    tree.startEditingAtPath(selPath);
                    // rename the object or set
                    EditorManager.instance().dirtyGraphSet();
                }
            };
            // Rename and delete here depend on allowChangeRules, while whole-graph editing and New
            // set depend on allowChangeFacts.
            renAction.setEnabled(permProp.allowChangeRules());
            menu.add(renAction).setFont(menuFont);

            // delete a graph
            AbstractAction deleteAction = new AbstractAction("Delete", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CGObject graph = ((CGObject) node.getUserObject());

                    // close any active editor linked to the graph
                    EditorManager.instance().getGraphEditor(graph);
                    // Removal follows the same steps as graph deletion, except that dirtyGraphSet
                    // runs before the tree node is removed.
                    EditorManager.instance().closeEditor(graph);

                    // remove the graph in the fact-hierarchy
                    HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                            "GRAPH_HIERARCHY");
                    if (hp.searchById(graph.getId()) != null) {
                        hp.detachBranch(graph, "");
                    }
                    hp.removeVertice(graph);

                    // remove the graph in the graphset
                    EditorManager.instance().updateGraphSet2();
                    EditorManager.instance().updateGraphTree();
                    EditorManager.instance().dirtyGraphSet();

                    // delete the tree node
                    ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
                }
            };
            deleteAction.setEnabled(permProp.allowChangeRules());
            menu.add(deleteAction).setFont(menuFont);

            // properties
            menu.addSeparator();
            menu.add(new AbstractAction("Properties...", EditPropertiesAction.editPropertiesIcon) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    EditPropertiesDialog dlg = new EditPropertiesDialog(((CGObject) node.getUserObject()), null,
                            "Constraint properties", true);
                    dlg.show();
                    Vector v = new Vector();
                    v.addElement((CGObject) node.getUserObject());
                }
            }).setFont(menuFont);

        } else {
            // Actions for selected graphset

            // add a new graphset
            AbstractAction newSetAction = new AbstractAction("New set", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    if (selPath != null) {
                        Object o = selPath.getLastPathComponent();
                        if (o != null) {

                            // add a new vertex in the tree
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode("new set");
                            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel())
                                    .getRoot();
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                            TreePath newPath = selPath.getParentPath().pathByAddingChild(newChild);
                            // "expand" newparent
                            tree.setSelectionPath(newPath);

                            tree.startEditingAtPath(newPath);
                        }
                    }
                }

                private void addNewSet() {
                }

            };
            newSetAction.setEnabled(permProp.allowChangeFacts());
            menu.add(newSetAction).setFont(menuFont);

        }
        menu.addSeparator();
        // add as subgraph...
        AbstractAction newAction = new AbstractAction("New Negative constraint", null) {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (selPath != null) {
                    // creates a new constraint
                    // add it to the hierarchy and also to the tree.
                    HierarchyProperty hp = (HierarchyProperty) EditorManager.instance().getGraphSet().getProperty(
                            "GRAPH_HIERARCHY");
                    Object o = selPath.getLastPathComponent();
                    if (o != null) {
                        String new_graph_id = null;
                        String setname = "default_set";
                        TreePath path = null;
                        DefaultMutableTreeNode root = null;
                        // Same rule as for new rules: the set name comes from the selected
                        // constraint's "set" property, or from the selected set node's name.
                        if (node.getUserObject() instanceof CGObject) {
                            CGObject cur_g = ((CGObject) node.getUserObject());
                            setname = (String) (cur_g.getPropertyValue("set"));
                            // add in parent node
                            path = selPath.getParentPath();
                            root = (DefaultMutableTreeNode) node.getParent();
                        } else if (node.getUserObject() instanceof String) {
                            setname = (String) node.getUserObject();
                            // add in the set node
                            path = selPath;
                            root = node;
                        }

                        // creates the constraint graph

                        // search an id
                        int i = 1;
                        // Free id search as for rules, with the prefix "_negconst", checked
                        // against GRAPH_HIERARCHY. If "_negconst1" is taken the loop tries
                        // "_negconst2", and so on.
                        new_graph_id = "_negconst1";
                        while (hp.searchById(new_graph_id) != null) {
                            new_graph_id = "_negconst" + (++i);
                        }

                        // A constraint carries nature 7 like a fact graph and is told apart by
                        // graph_type "negative_constraint". Unlike a rule, it gets no FRONTIER
                        // property.
                        CGObject new_const = new CGObject();
                        new_const.addProperty(new StringProperty("ID", new_graph_id, null));
                        new_const.addProperty(new NatureProperty(7));
                        new_const.addProperty(new StringProperty("graph_type", "negative_constraint",
                                "nature of the graph"));
                        new_const.addProperty(new StringProperty("set", setname, "graph family"));
                        new_const.addProperty(new StringProperty("DISPLAY_TEXT", new_graph_id, "displayed text"));
                        new_const.addProperty(new StringProperty("LABEL", new_graph_id, "constraint label"));
                        // create sub-graph containers
                        new_const.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
                        // add the coreference property
                        new_const.addProperty(new CorefProperty("COREF"));

                        // add the constraint graph to the hierarchy
                        hp.addRoot(new_const);
                        // The new constraint is registered in the hierarchy and the tree but not
                        // opened in an editor. The user only gets label editing on its tree node.
                        tree.addGraph(new_const);
                        // add a new vertex in the tree
                        DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(new_const);
                        TreePath newPath = path.pathByAddingChild(newChild);
                        ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                        // "expand" newparent
                        tree.setSelectionPath(newPath);
                        tree.startEditingAtPath(newPath);
                    }
                }
            }
        };
        newAction.setEnabled(permProp.allowChangeRules());
        menu.add(newAction).setFont(menuFont);
        return menu;

    }

    /**
     * Create a popup menu for trees of prototypics
     * 
     * @param tree
     *            the tree of graph containing the selected node, for updating after graphtree modifications.
     * @param selPath
     *            the selected node, representing in the tree whether a graph, or a graph-set.
     * @return the created popup menu.
     */
    public JPopupMenu createProtoTreeNodePopupMenu(final GraphJTree tree, final TreePath selPath) {
        // Menu for prototype trees. Both node kinds get New Prototype for concept and New
        // Prototype for relation. Prototype nodes add edit, rename, properties and delete; set
        // nodes add New set and rename.
        final DefaultMutableTreeNode node = ((DefaultMutableTreeNode) selPath.getLastPathComponent());
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        JPopupMenu menu = new JPopupMenu();
        EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler.instance().getProperty(
                "permission", "editors_permissions");

        // add as subgraph...
        AbstractAction newConceptAction = new AbstractAction("New Prototype for concept", null) {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (selPath != null) {
                    Object o = selPath.getLastPathComponent();
                    if (o != null) {
                        String setname = "default_set";
                        TreePath path = null;
                        DefaultMutableTreeNode root = null;
                        if (node.getUserObject() instanceof CGObject) {
                            CGObject cur_g = ((CGObject) node.getUserObject());
                            setname = (String) (cur_g.getPropertyValue("set"));
                            // add in parent node
                            path = selPath.getParentPath();
                            root = (DefaultMutableTreeNode) node.getParent();
                        } else if (node.getUserObject() instanceof String) {
                            setname = (String) node.getUserObject();
                            // add in the set node
                            path = selPath;
                            root = node;
                        }

                        HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty(
                                "CONCEPT_TYPE_HIERARCHY");
                        // The dialog opens in mode 1 on the concept type hierarchy. When getType_2
                        // returns null afterwards, nothing is created.
                        ChooseTypeDialog dialog = new ChooseTypeDialog(hprop);
                        dialog.setCurrentMode(1);
                        EditorManager.instance().centerDialog(dialog);
                        dialog.setVisible(true);
                        if (dialog.getType_2() != null) {
                            // Prototypics builds the prototype for the chosen type and set. It is
                            // then added to the GraphJTree and the tree model and opened in a
                            // green 'P' editor, without the selectGraphEditor call that the edit
                            // action makes.
                            CGObject new_proto = Prototypics.createPrototypeForType(dialog.getType_2(), setname);
                            tree.addGraph(new_proto);
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(new_proto);
                            TreePath newPath = path.pathByAddingChild(newChild);
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            tree.startEditingAtPath(newPath);
                            // open the graph in the editor
                            EditorManager.instance().editGraph(new_proto, true, Color.GREEN, 'P', null);
                        }
                    }
                }
            }
        };
        newConceptAction.setEnabled(permProp.allowChangeRules());
        menu.add(newConceptAction).setFont(menuFont);
        AbstractAction newRelationAction = new AbstractAction("New Prototype for relation", null) {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (selPath != null) {
                    Object o = selPath.getLastPathComponent();
                    if (o != null) {
                        String setname = "default_set";
                        TreePath path = null;
                        DefaultMutableTreeNode root = null;
                        if (node.getUserObject() instanceof CGObject) {
                            CGObject cur_g = ((CGObject) node.getUserObject());
                            setname = (String) (cur_g.getPropertyValue("set"));
                            // add in parent node
                            path = selPath.getParentPath();
                            root = (DefaultMutableTreeNode) node.getParent();
                        } else if (node.getUserObject() instanceof String) {
                            setname = (String) node.getUserObject();
                            // add in the set node
                            path = selPath;
                            root = node;
                        }
                        HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty(
                                "RELATION_TYPE_HIERARCHY");
                        ChooseTypeDialog dialog = new ChooseTypeDialog(hprop);
                        dialog.setCurrentMode(1);
                        EditorManager.instance().centerDialog(dialog);
                        dialog.setVisible(true);
                        if (dialog.getType_2() != null) {
                            // Same steps as the concept prototype, on the relation type hierarchy.
                            // The result opens through the two-argument editGraph overload instead
                            // of the green 'P' call.
                            CGObject new_proto = Prototypics.createPrototypeForType(dialog.getType_2(), setname);
                            tree.addGraph(new_proto);
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(new_proto);
                            TreePath newPath = path.pathByAddingChild(newChild);
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            tree.startEditingAtPath(newPath);
                            // open the graph in the editor
                            EditorManager.instance().editGraph(new_proto, true);
                        }
                    }
                }
            }
        };
        newRelationAction.setEnabled(permProp.allowChangeRules());
        menu.add(newRelationAction).setFont(menuFont);
        if (node.getUserObject() instanceof CGObject) {

            menu.addSeparator();
            // Actions for selected prototype
            final CGObject graph = ((CGObject) node.getUserObject());

            // ///// edition
            AbstractAction editHierarchyAction = new AbstractAction("Edit prototype", new ImageIcon(
                    TallaTecEditor.class.getResource("resources/edit.gif"))) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CGObject graph = ((CGObject) node.getUserObject());

                    // open the graph in the editor
                    TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.GREEN, 'P', null);
                    if (editor != null) {
                        EditorManager.instance().selectGraphEditor(graph);
                    }
                }
            };
            // Editing, renaming and deleting a prototype all depend on allowChangeRules.
            editHierarchyAction.setEnabled(permProp.allowChangeRules());
            menu.add(editHierarchyAction).setFont(menuFont);
            // //// rename
            AbstractAction renAction = new AbstractAction("Rename", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    tree.startEditingAtPath(selPath);
                    EditorManager.instance().dirtyGraphSet();
                }
            };
            renAction.setEnabled(permProp.allowChangeRules());
            menu.add(renAction).setFont(menuFont);

            AbstractAction propAction = new AbstractAction("Properties...", EditPropertiesAction.editPropertiesIcon) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    EditPropertiesDialog dlg = new EditPropertiesDialog(((CGObject) node.getUserObject()), null,
                            "Constraint properties", true);
                    dlg.show();
                    Vector v = new Vector();
                    v.addElement((CGObject) node.getUserObject());

                }
            };
            menu.add(propAction).setFont(menuFont);

            // delete a prototype
            AbstractAction deleteAction = new AbstractAction("Delete", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CGObject graph = ((CGObject) node.getUserObject());
                    // Deletion goes through Prototypics by id first, then closes the editor. No
                    // graph-set hierarchy is changed, unlike graph deletion.
                    Prototypics.deleteProto(graph.getId());

                    // close any active editor linked to the graph
                    EditorManager.instance().closeEditor(graph);

                    EditorManager.instance().dirtyGraphSet();

                    // delete the tree node
                    ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
                }
            };
            deleteAction.setEnabled(permProp.allowChangeRules());
            menu.add(deleteAction).setFont(menuFont);

        } else {
            // Actions for selected graphset

            // add a new graphset
            AbstractAction newSetAction = new AbstractAction("New set", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    if (selPath != null) {
                        Object o = selPath.getLastPathComponent();
                        if (o != null) {

                            // add a new vertex in the tree
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode("new set");
                            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel())
                                    .getRoot();
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                            TreePath newPath = selPath.getParentPath().pathByAddingChild(newChild);
                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            tree.startEditingAtPath(newPath);
                        }
                    }
                }

            };
            // New set at set level depends on allowChangeFacts, as in the other tree menus.
            newSetAction.setEnabled(permProp.allowChangeFacts());
            menu.add(newSetAction).setFont(menuFont);

            menu.addSeparator();

            // ///// rename
            AbstractAction renAction = new AbstractAction("Rename", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    tree.startEditingAtPath(selPath);
                    EditorManager.instance().dirtyGraphSet();
                }
            };
            // This set-level rename is added without a setEnabled call, so it keeps the action's
            // default enabled state.
            menu.add(renAction).setFont(menuFont);
        }
        return menu;

    }

    /**
     * Create a popup menu for trees of patterns
     * 
     * @param tree
     *            the tree of graph containing the selected node, for updating after graphtree modifications.
     * @param selPath
     *            the selected node, representing in the tree whether a graph, or a graph-set.
     * @return the created popup menu.
     */
    public JPopupMenu createPatternTreeNodePopupMenu(final GraphJTree tree, final TreePath selPath) {
        // Same layout as the prototype tree menu, with a single New pattern action on the nesting
        // type hierarchy. Patterns are created and removed through Patterns and edited in pink 'P'
        // editors.
        final DefaultMutableTreeNode node = ((DefaultMutableTreeNode) selPath.getLastPathComponent());
        Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        JPopupMenu menu = new JPopupMenu();
        EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler.instance().getProperty(
                "permission", "editors_permissions");

        // add as subgraph...
        AbstractAction newRelationAction = new AbstractAction("New pattern", null) {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (selPath != null) {
                    Object o = selPath.getLastPathComponent();
                    if (o != null) {
                        String setname = "default_set";
                        TreePath path = null;
                        DefaultMutableTreeNode root = null;
                        if (node.getUserObject() instanceof CGObject) {
                            CGObject cur_g = ((CGObject) node.getUserObject());
                            setname = (String) (cur_g.getPropertyValue("set"));
                            // add in parent node
                            path = selPath.getParentPath();
                            root = (DefaultMutableTreeNode) node.getParent();
                        } else if (node.getUserObject() instanceof String) {
                            setname = (String) node.getUserObject();
                            // add in the set node
                            path = selPath;
                            root = node;
                        }
                        HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty(
                                "NESTING_TYPE_HIERARCHY");
                        ChooseTypeDialog dialog = new ChooseTypeDialog(hprop);
                        dialog.setCurrentMode(1);
                        EditorManager.instance().centerDialog(dialog);
                        dialog.setVisible(true);
                        if (dialog.getType_2() != null) {
                            // Patterns builds the pattern for the chosen nesting type and set. It
                            // is then added to the tree and opened with the two-argument
                            // editGraph, while Edit pattern below uses a pink 'P' editor.
                            CGObject new_pattern = Patterns.createPattern(dialog.getType_2(), setname);
                            tree.addGraph(new_pattern);
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(new_pattern);
                            TreePath newPath = path.pathByAddingChild(newChild);
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            tree.startEditingAtPath(newPath);
                            // open the graph in the editor
                            EditorManager.instance().editGraph(new_pattern, true);
                        }
                    }
                }
            }
        };
        newRelationAction.setEnabled(permProp.allowChangeRules());
        menu.add(newRelationAction).setFont(menuFont);
        if (node.getUserObject() instanceof CGObject) {

            menu.addSeparator();
            // Actions for selected pattern
            final CGObject graph = ((CGObject) node.getUserObject());

            // ///// edition
            AbstractAction editHierarchyAction = new AbstractAction("Edit pattern", new ImageIcon(
                    TallaTecEditor.class.getResource("resources/edit.gif"))) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CGObject graph = ((CGObject) node.getUserObject());

                    // open the graph in the editor
                    TallaTecEditor editor = EditorManager.instance().editGraph(graph, true, Color.PINK, 'P', null);
                    if (editor != null) {
                        EditorManager.instance().selectGraphEditor(graph);
                    }
                }
            };
            editHierarchyAction.setEnabled(permProp.allowChangeRules());
            menu.add(editHierarchyAction).setFont(menuFont);
            // //// rename
            AbstractAction renAction = new AbstractAction("Rename", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    tree.startEditingAtPath(selPath);
                    EditorManager.instance().dirtyGraphSet();
                }
            };
            renAction.setEnabled(permProp.allowChangeRules());
            menu.add(renAction).setFont(menuFont);

            AbstractAction propAction = new AbstractAction("Properties...", EditPropertiesAction.editPropertiesIcon) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    EditPropertiesDialog dlg = new EditPropertiesDialog(((CGObject) node.getUserObject()), null,
                            "Constraint properties", true);
                    dlg.show();
                    Vector v = new Vector();
                    v.addElement((CGObject) node.getUserObject());

                }
            };
            menu.add(propAction).setFont(menuFont);

            // delete a pattern
            AbstractAction deleteAction = new AbstractAction("Delete", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    CGObject graph = ((CGObject) node.getUserObject());
                    // Patterns removes the pattern by id before its editor is closed,
                    // dirtyGraphSet is called and the tree node is dropped.
                    Patterns.deletePattern(graph.getId());

                    // close any active editor linked to the graph
                    EditorManager.instance().closeEditor(graph);

                    EditorManager.instance().dirtyGraphSet();

                    // delete the tree node
                    ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
                }
            };
            // Deleting a pattern depends on allowChangeRules, like editing and renaming it.
            deleteAction.setEnabled(permProp.allowChangeRules());
            menu.add(deleteAction).setFont(menuFont);

        } else {
            // Actions for selected graphset

            // add a new graphset
            AbstractAction newSetAction = new AbstractAction("New set", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    if (selPath != null) {
                        Object o = selPath.getLastPathComponent();
                        if (o != null) {

                            // add a new vertex in the tree
                            DefaultMutableTreeNode newChild = new DefaultMutableTreeNode("new set");
                            DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel())
                                    .getRoot();
                            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newChild, root, root.getChildCount());
                            TreePath newPath = selPath.getParentPath().pathByAddingChild(newChild);
                            // "expand" newparent
                            tree.setSelectionPath(newPath);
                            tree.startEditingAtPath(newPath);
                        }
                    }
                }

            };
            newSetAction.setEnabled(permProp.allowChangeFacts());
            menu.add(newSetAction).setFont(menuFont);

            menu.addSeparator();

            // ///// rename
            AbstractAction renAction = new AbstractAction("Rename", null) {
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    tree.startEditingAtPath(selPath);
                    EditorManager.instance().dirtyGraphSet();
                }
            };
            menu.add(renAction).setFont(menuFont);

        }
        return menu;

    }

    /**
     * Returns the shared handler so other components can report hover descriptions into the same
     * status label.
     */
    public MouseHandler getMouseHandler() {
        return mouseHandler;
    }
}
