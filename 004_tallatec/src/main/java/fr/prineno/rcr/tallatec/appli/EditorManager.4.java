package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.DocManager;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.appli.pref.ToolsPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.util.TallatecTabbedPane;
import fr.prineno.rcr.tallatec.appli.util.EditorTabbedPane;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.BanConnection;
import fr.prineno.rcr.tallatec.model.BannedTypeFactory;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.ConceptRelationConnection;
import fr.prineno.rcr.tallatec.model.ConceptRelationRuleConnection;
import fr.prineno.rcr.tallatec.model.ConceptRuleFactory;
import fr.prineno.rcr.tallatec.model.ConceptTypeFactory;
import fr.prineno.rcr.tallatec.model.CorefConnection;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierConnection;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.KindOfConnection;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.NestedGraphFactory;
import fr.prineno.rcr.tallatec.model.NestedGraphTypeFactory;
import fr.prineno.rcr.tallatec.model.RelationFactory;
import fr.prineno.rcr.tallatec.model.RelationRuleFactory;
import fr.prineno.rcr.tallatec.model.RelationTypeFactory;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeListProperty;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class EditorManager implements TallatecEditorListener {

  // the document manager
  protected DocManager docManager = new DocManager();

  // some useful instances
  protected Frame mainFrame = null;

  // main window components
  protected TallatecTabbedPane execTabbedPane = null;
  protected TallatecTabbedPane hierarchyTabbedPane = null;
  protected TallatecTabbedPane graphTabbedPane = null;
  protected EditorTabbedPane editorTabbedPane = null;
  protected TallatecTabbedPane resourceTPane;
  protected LanguageSelectorPanel languageSelectorPanel;
  protected ModuleSelectorPanel moduleSelectorPanel;
  protected MessageTablePanel errorListPanel = null;
  protected MessageTablePanel resultListPanel = null;
  protected JSplitPane jSplitPane2 = null;
  protected JSplitPane jSplitPane = null;

  /**
   * create instance of Singleton manager
   */
  private static EditorManager instance = null;

  /**
   * Builds the main window: resource tabs on the left, editor tabs on the right, and the result
   * and error tabs below both.
   */
  public Component createMainUIComponent(Frame mainFrame)
  {
    this.mainFrame = mainFrame;
    hierarchyTabbedPane = new TallatecTabbedPane(
        SwingConstants.LEFT, "no vocabulary loaded");
    graphTabbedPane = new TallatecTabbedPane(SwingConstants.LEFT, "no graph loaded");
    editorTabbedPane = new EditorTabbedPane();
    editorTabbedPane.addMouseListener(
      new MouseAdapter()
      {
        public void mousePressed(MouseEvent e) {
          if (SwingUtilities.isRightMouseButton(e)) {
            JPopupMenu menu = new JPopupMenu();
            menu.add(
                new AbstractAction("Close this tab") {
                  public void actionPerformed(ActionEvent e) {
                    // This closes the selected tab, which is not necessarily the tab under the
                    // right-click.
                    editorTabbedPane.remove(editorTabbedPane.getSelectedIndex());
                  }
                }
                );
            menu.show(editorTabbedPane, e.getX(), e.getY());
          }
        }
      }
      );
    execTabbedPane = new TallatecTabbedPane(SwingConstants.BOTTOM, "coucou");

    errorListPanel = new MessageTablePanel(Color.red);
    resultListPanel = new MessageTablePanel(Color.darkGray);

    ToolsPermissionsProperty toolsPermProp = (ToolsPermissionsProperty)ProfileHandler.instance()
        .getProperty("permission", "tools_permissions");

    execTabbedPane.addTab("Results", instance().getResultListPane());
    execTabbedPane.addTab("Errors", instance().getErrorTablePane());

    resourceTPane = new TallatecTabbedPane(
        SwingConstants.TOP, "no resource loaded");

    //ajout de languageSelectorPanel et moduleSelectorPanel


    JPanel p = new JPanel(new BorderLayout());
    p.add(hierarchyTabbedPane, BorderLayout.CENTER);
    JPanel selectorPanel = new JPanel(new VerticalFlowLayout());
    p.add(selectorPanel, BorderLayout.NORTH);
    selectorPanel.add(createLanguageSelectorPanel());
    selectorPanel.add(createModuleSelectorPanel());
    resourceTPane.addTab("Vocabulary", p, "contains types hierarchies");


    EditorPermissionsProperty permProp = (EditorPermissionsProperty)
    ProfileHandler.instance().getProperty("permission", "editors_permissions");

    // The Graphs tab exists only when the profile allows changing facts or rules; the Vocabulary
    // tab is always added.
    if (permProp.allowChangeFacts() || permProp.allowChangeRules()) {
      resourceTPane.addTab("Graphs", graphTabbedPane, "contains graphs");
    }
    resourceTPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);

    jSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Weight 0.25 gives the resource tabs a quarter of any extra width; the divider itself starts
    // 250 pixels from the left.
    jSplitPane.setResizeWeight(0.25);
    jSplitPane.setOneTouchExpandable(true);
    // In a horizontal split the "top" and "bottom" constraints place components left and right.
    jSplitPane.add(resourceTPane, "top");
    jSplitPane.add(editorTabbedPane, "bottom");
    jSplitPane.setDividerLocation(250);

    jSplitPane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    // Weight 1.0 sends all extra height to the top split, so the exec tabs keep their height when
    // the window grows.
    jSplitPane2.setResizeWeight(1.0);
    jSplitPane2.setOneTouchExpandable(true);
    jSplitPane2.add(jSplitPane, "top");
    execTabbedPane.setPreferredSize(new Dimension(600, 100));
    jSplitPane2.add(execTabbedPane, "bottom");
    // A negative divider location makes the split pane fall back to the children's preferred
    // sizes, so the 100-pixel preferred height set just above decides how tall the exec tabs
    // start.
    jSplitPane2.setDividerLocation(-1);

    return jSplitPane2;
  }

  /**
   * create a graph that is the reduction of <i>graph</i> according to a given
   * selection (graph coreferences are updated).
   *
   */
  protected CGObject createReducedGraph
  (CGObject graph, boolean show_neighbors, Hashtable selection) {
    // reduce the graph properties
    SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
    // Neighbour level is 1 when show_neighbors is set and 0 otherwise.
    SGGraphProperty reduced_gprop = gprop.reducedProperty(
        selection, show_neighbors?1:0);
    // create the new graph
    CGObject new_graph = new CGObject();
    // create ID
    new_graph.addProperty(new StringProperty("ID", graph.getId()+"(r)", null));
    // nature
    new_graph.addProperty(new NatureProperty(7));
    // nature
    new_graph.addProperty(
        new StringProperty("graph_type", "fact", "nature of the graph"));
    // set
    CGObjectProperty setprop = graph.getProperty("set");
    // The set property is added only when the source has one; the same property object is passed
    // on.
    if (setprop != null)
      new_graph.addProperty(setprop);
    // update displayed text
    new_graph.addProperty(
        new StringProperty(
            "DISPLAY_TEXT", graph.getId()+"(r)", "displayed text"));
    // update the label
    new_graph.addProperty(
        new StringProperty(
            "LABEL", graph.getId()+"(r)", "graph label"));
    // update the corefs
    CorefProperty corefProp = (CorefProperty)graph.getProperty("COREF");
    Hashtable selection_extended = new Hashtable();
    for (Iterator i = corefProp.getConceptIterator(); i.hasNext();) {
      CGObject cog = (CGObject)i.next();
      // A coreferent concept is kept only if its id still exists in the reduced graph, so the
      // reduced coref property names only concepts that survived the reduction.
      if (reduced_gprop.searchConceptById(cog.getId()) != null)
        selection_extended.put(cog.getId(), cog);
    }
    new_graph.addProperty(corefProp.reducedProperty(selection_extended));
    // add flag
    new_graph.addProperty(new BooleanProperty("REDUCED", true, ""));
    // add the reduced graph property
    new_graph.addProperty(reduced_gprop);
    // return the reduced graph
    return new_graph;
  }

  /**
   * Built once and hidden at first; later calls return the same panel.
   */
  protected JPanel createLanguageSelectorPanel()
  {
    if (languageSelectorPanel == null) {
      languageSelectorPanel = new LanguageSelectorPanel();
      languageSelectorPanel.setVisible(false);
    }
    return languageSelectorPanel;
  }

  /**
   * Built once and hidden at first; later calls return the same panel.
   */
  protected JPanel createModuleSelectorPanel()
  {
    if (moduleSelectorPanel == null) {
      moduleSelectorPanel = new ModuleSelectorPanel();
      moduleSelectorPanel.setVisible(false);
    }
    return moduleSelectorPanel;
  }

  /**
   * The list has one entry per module of the vocabulary's MODULES property and allows a single
   * selection.
   */
  protected JList createModuleList() {
    ModuleProperty moduleProp =
        (ModuleProperty)getVocabulary().getProperty("MODULES");
    DefaultListModel listModel = new DefaultListModel();
    for (Iterator i = moduleProp.getIterator(); i.hasNext();) {
      listModel.addElement(i.next());
    }
    final JList jList = new JList(listModel);
    jList.setCellRenderer(new ModuleRenderer() {
    });
    jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jList.addListSelectionListener(
        new ListSelectionListener() {
          public void valueChanged(ListSelectionEvent e) {
            CGObject module = (CGObject)jList.getSelectedValue();
            if (module == null)
              return;
          }
        }
    );
    jList.addMouseListener(
        new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            if (jList.getSelectedIndex()>=0 && !SwingUtilities.isRightMouseButton(e))
            if (e.isPopupTrigger()) {}
          }

          public void mouseReleased(MouseEvent e) {
            Font menuFont =          new Font("SansSerif",Font.PLAIN,11);
            // The popup opens only on a single right-click or popup trigger while a row is
            // selected.
            if (jList.getSelectedIndex()>=0 &&
                e.getClickCount() == 1 &&
                (SwingUtilities.isRightMouseButton(e) ||
                    (e.isPopupTrigger()))) {
              JPopupMenu menu = new JPopupMenu();
              menu.add(
                  new AbstractAction("Edit module...", null) {
                    public void actionPerformed(ActionEvent evt) {
                      CGObject module = (CGObject)jList.getSelectedValue();
                      editModule(module);
                    }
                  }).setFont(menuFont);
              menu.addSeparator();
              menu.add(
                  new AbstractAction("New module", null) {
                    public void actionPerformed(ActionEvent evt) {
                      ModuleProperty moduleProp =
                          (ModuleProperty)getVocabulary().getProperty("MODULES");
                      int num = 0;
                      // Pre-increment makes the first candidate "new_module1". If new_module1 and
                      // new_module2 exist, the loop ends with num 3 and the module is named
                      // "new_module3".
                      while (moduleProp.searchByLabel(
                          "new_module"+(++num))!=null);
                      CGObject new_module =
                          moduleProp.createModule("new_module"+num);
                      // A new module starts with empty concept, relation and nesting type lists.
                      new_module.addProperty(
                          new TypeListProperty("CONCEPT_TYPE", new Hashtable()));
                      new_module.addProperty(
                          new TypeListProperty("RELATION_TYPE", new Hashtable()));
                      new_module.addProperty(
                          new TypeListProperty("NESTING_TYPE", new Hashtable()));
                      // The module is added to both the list and the selector panel so the two
                      // stay in step.
                      listModel.addElement(
                          new_module);
                      moduleSelectorPanel.addModule(new_module);
                      editModule(new_module);
                    }
                  }).setFont(menuFont);
              menu.show(jList, e.getX(), e.getY());
            }
          }
        }
    );
    return jList;
  }

  protected JTable createIndividualTable() {
    return new JTable();
  }

  protected JPanel createRulePanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    // get the root of the rule graph hierarchy
    HierarchyProperty hp = (HierarchyProperty)
    getGraphSet().getProperty("RULE_HIERARCHY");
    // get a vector of the roots
    Vector roots = hp.getRoots();
    // construction du JTree
    final GraphJTree tree = new GraphJTree(roots);
    // on place le JTree dans un JScrollPane
    JScrollPane scrollpane = new JScrollPane(tree);
    // on ajoute le JScrollPane
    panel.add(scrollpane, BorderLayout.CENTER);

    // a label in which we display the path name of the selected rule
    // (used to help selecting a node...)
    final JLabel label = new JLabel();
    panel.add(label, BorderLayout.SOUTH);
    label.setFont(new Font("SansSerif",Font.PLAIN,11));

    // gestion des evenement souris sur le JTree
    MouseListener ml = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        // Outside any row the row is -1 and the path is null, so the path is used only after the
        // row check.
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        // display the path in the label
        if (selRow != -1) {
          TreeNode node = (TreeNode)selPath.getLastPathComponent();
          label.setText(node+"");
        }
      }
      public void mouseReleased(MouseEvent e) {
        // retrouver l'item selectionne
        int selRow = tree.getRowForLocation(e.getX(), e.getY());
        TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
        if(selRow != -1) {
          // The row is selected before the popup is built so the menu acts on the clicked node.
          if(e.getClickCount() == 1 &&
              (SwingUtilities.isRightMouseButton(e) || (e.isPopupTrigger()))) {
            // selection
            tree.setSelectionPath(selPath);
            // build popup
            JPopupMenu menu =
                EditorMenuFactory.instance().createTreeNodePopupMenu(
                    tree, selPath, true);
            menu.show(tree, e.getX(), e.getY());
          }  else if(e.getClickCount() == 2 &&
              SwingUtilities.isLeftMouseButton(e)) {
            DefaultMutableTreeNode node =
                (DefaultMutableTreeNode)selPath.getLastPathComponent();
            if ((node.getUserObject() != null) &&
                (node.getUserObject() instanceof CGObject)) {
              CGObject graph = (CGObject)node.getUserObject();
              TallaTecEditor editor =
                  editGraph(graph, true, Color.green, 'R', null);

              if (editor != null)
                instance().selectGraphEditor(graph);
            }
          }
        }
      }
    };

    // add listener to tree and to panel
    // (because mouse clicks on blanks do not go to tree)
    tree.addMouseListener(ml);
    panel.addMouseListener(ml);

    // retour du panel
    return panel;
  }

  /**
   * Builds an editor whose factories and connection handlers depend on the graph nature. Natures 5
   * and 7 share one setup and the fact_graph_editor grid and selection settings. Nature 8 uses the
   * rule factories plus a frontier connection and reads no profile settings. Nature 9 chooses a
   * hierarchy editor from propertyName.
   */
  public TallaTecEditor decorateEd(CGObject graph, String propertyName) {
  TallaTecEditor editor = null;
    switch(graph.getNature()) {
    case 5:
    case 7:
        // get profile
        FactGraphEditorProperty gep = (FactGraphEditorProperty)
        ProfileHandler.instance().getProperty("general", "fact_graph_editor");
        editor = new TallaTecEditor((String)graph.getPropertyValue("LABEL"));
        editor.addFactory(new ConceptFactory());
        editor.addFactory(new RelationFactory());
        editor.addFactory(new NestedGraphFactory());
        editor.addConnectionHandler(new ConceptRelationConnection());
        editor.addConnectionHandler(new CorefConnection());
        editor.setGrid(gep.showGrid());
        editor.setSelectable(gep.selectable());
        break;

    case 8:
        editor = new TallaTecEditor((String)graph.getPropertyValue("LABEL"));
        editor.addFactory(new ConceptRuleFactory());
        editor.addFactory(new RelationRuleFactory());
        editor.addFactory(new NestedGraphFactory());
        editor.addConnectionHandler(new ConceptRelationRuleConnection());
        editor.addConnectionHandler(new CorefConnection());
        editor.addConnectionHandler(new FrontierConnection());
        break;
    case 9:
      HierarchyEditorProperty hep = (HierarchyEditorProperty)
      ProfileHandler.instance().getProperty("general", "vocabulary_editors");
      // propertyName is read only for nature 9 and must be non-null there; the other natures
      // ignore it.
      if (propertyName.equals("CONCEPT_TYPE_HIERARCHY")) {
        editor = new TallaTecEditor("concept type hierarchy");
        editor.addFactory(new ConceptTypeFactory());
        editor.addFactory(new BannedTypeFactory());
        editor.addConnectionHandler(new KindOfConnection());
        editor.addConnectionHandler(new BanConnection());
        // Profile index 0 holds the concept hierarchy settings, 1 the relation and 2 the nesting
        // settings.
        editor.setGrid(hep.showGrid(0));
        editor.setSelectable(hep.selectable(0));
      } else if (propertyName.equals("RELATION_TYPE_HIERARCHY")) {
        editor = new TallaTecEditor("relation type hierarchy");
        editor.addFactory(new RelationTypeFactory());
        editor.addConnectionHandler(new KindOfConnection());
        editor.setGrid(hep.showGrid(1));
        editor.setSelectable(hep.selectable(1));
      } else if (propertyName.equals("NESTING_TYPE_HIERARCHY")) {
        editor = new TallaTecEditor("nesting type hierarchy");
        editor.addFactory(new NestedGraphTypeFactory());
        editor.addConnectionHandler(new KindOfConnection());
        editor.setGrid(hep.showGrid(2));
        editor.setSelectable(hep.selectable(2));
      }
    }
    // create the JGraph object
    new TallatecJGraph(editor);
    return editor;
  }

  /**
   * Both dirty notifications are passed straight to the document manager.
   */
  public void dirtyGraphSet() { docManager.dirtyGraphSet(); }
  public void dirtyVocabulary() { docManager.dirtyVocabulary(); }

}
