package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.DocManager;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.action.EditHierarchyAction;
import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.util.TallatecTabbedPane;
import fr.prineno.rcr.tallatec.appli.util.EditorTabbedPane;
import fr.prineno.rcr.tallatec.appli.util.Individuals;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.util.PatternTreeCellRenderer;
import fr.prineno.rcr.tallatec.util.ProtoTreeCellRenderer;
import fr.prineno.rcr.tallatec.xml.CogServClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Builds and keeps the vocabulary, module, individual and graph tabs, and opens editors for the
 * graphs shown in them. Graph editors are tracked in edited_graphs.
 */
public class EditorManager implements TallatecEditorListener {

	protected DocManager docManager = new DocManager();

	/* edited graphs through this editor manager */
	protected Hashtable edited_graphs = new Hashtable();

	protected Frame mainFrame = null;

	protected TallatecTabbedPane hierarchyTabbedPane = null;

	protected TallatecTabbedPane graphTabbedPane = null;

	protected EditorTabbedPane editorTabbedPane = null;

	protected TallatecTabbedPane resourceTPane;

	protected LanguageSelectorPanel languageSelectorPanel;

	protected ModuleSelectorPanel moduleSelectorPanel;

	protected CGObject qgraph = null;

	protected TallaTecEditor qeditor = null;

	/* hierarchy tree's */
	protected HierarchyJTree[] h_tree = new HierarchyJTree[3];

	/* graph tree's */
	protected GraphJTree protoGraphJTree = null;

	protected GraphJTree patternGraphJTree = null;

	/**
	 * Index order here must match h_names, h_tooltips, h_tree and every num_hierarchy value: 0 is
	 * concepts, 1 is relations, 2 is nesting.
	 */
	protected final String h_prop_codes[] = { "CONCEPT_TYPE_HIERARCHY",
			"RELATION_TYPE_HIERARCHY", "NESTING_TYPE_HIERARCHY" };

	protected final String h_names[] = { "Concepts", "Relations", "Nesting" };

	protected final String h_tooltips[] = { "Concept type hierarchy",
			"Relation type hierarchy", "Nesting type hierarchy" };

	private static EditorManager instance = null;

	public void setGraphs(CGObject graphSet, File file) throws Exception {
		// removing existing panels
		graphTabbedPane.removeAll();
		// adding the graphSet
		docManager.addGraphSet(graphSet, file);
		// set dirty flag if not saved
		if (file == null) {
			docManager.dirtyGraphSet();
		}
		// set mainFrame title
		setTitle(getTitle());
		// create a tab for the graph set edition
		AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler
 .instance()
				.getProperty("general", "application_info");
		// check if the application allows graph edition
		if (appliInfoProp == null || appliInfoProp.graphEditionAllowed()) {
			JPanel graphSetPanel = createGraphSetPanel();
			graphTabbedPane.addTab("Facts", graphSetPanel, "The facts graphs");
		}
		// create a tab for the rule set edition
		JPanel rulePanel = createRulePanel();
		graphTabbedPane.addTab("Rules", rulePanel, "Implicit knowledge");

		// create a tab for constraint control
		graphTabbedPane.addTab("Constraints", createConstraintPanel(),
				"Validation");

		// setting selected tab on the graph set editor
		graphTabbedPane.setSelectedIndex(0);

		EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler
 .instance()
				.getProperty("permission", "editors_permissions");
		// The request graph and the pattern and prototypic tabs are created only when a permission
		// property allows changing facts or rules and a graph set is loaded.
		if (permProp != null
				&& (permProp.allowChangeFacts() || permProp.allowChangeRules())
				&& docManager.getGraphSet() != null) {
			qgraph = new CGObject();
			qgraph.addProperty(new NatureProperty(7));
			qgraph.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
			qgraph.addProperty(new BooleanProperty("REQUEST_GRAPH", true,
					"Request graph"));
			qgraph.addProperty(new StringProperty("ID",
					"$TALLATEC_REQUEST$", null));

			// The request toolbar is built for the decorated editor. qeditor is then replaced by
			// whatever editGraph returns.
			qeditor = decorateEd(qgraph, "?");
			qeditor = editGraph(qgraph, false, Color.orange, '?', EditorMenuFactory
 .instance()
					.createRequestToolBar(qeditor));

			JPanel patternPanel = createPatternPanel();
			graphTabbedPane.addTab("Pattern Graphs", patternPanel,
					"Pattern graphs");

			JPanel protoPanel = createPrototypicPanel();
			graphTabbedPane.addTab("Prototypic Graphs", protoPanel,
					"Prototypic graphs");
		}
	}

	private JPanel createPatternPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		HierarchyProperty hp = (HierarchyProperty) getPatternSet().getProperty(
				"GRAPH_HIERARCHY");
		patternGraphJTree = new GraphJTree(hp.getRoots());
		patternGraphJTree.setCellRenderer(new PatternTreeCellRenderer());

		panel.add(new JScrollPane(patternGraphJTree), BorderLayout.CENTER);

		MouseListener ml = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int selRow = patternGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = patternGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					TreeNode lastPathComponent = (TreeNode) selPath
							.getLastPathComponent();
				}
			}

			public void mouseReleased(MouseEvent e) {
				int selRow = patternGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = patternGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					// The clicked row is selected before the popup is shown, so the menu acts on
					// the node under the mouse.
					if (e.getClickCount() == 1
							&& (SwingUtilities.isRightMouseButton(e) || e
									.isPopupTrigger())) {
						patternGraphJTree.setSelectionPath(selPath);
						JPopupMenu menu = EditorMenuFactory.instance()
								.createPatternTreeNodePopupMenu(
										patternGraphJTree, selPath);
						menu.show(patternGraphJTree, e.getX(), e.getY());
					} else if (e.getClickCount() == 2
							&& SwingUtilities.isLeftMouseButton(e)) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
								.getLastPathComponent();
						if (node.getUserObject() != null
								&& node.getUserObject() instanceof CGObject) {
							CGObject graph = (CGObject) node.getUserObject();
							// If an editor is already open for this graph, it is only brought
							// forward.
							if (instance().selectGraphEditor(graph)) {
								return;
							}
							SGGraphProperty gprop = (SGGraphProperty) graph
									.getProperty("GRAPH_PROPERTY");
							FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
 .instance()
									.getProperty("general", "fact_graph_editor");
							// Above the preferred whole-graph limit only a reduced view is opened,
							// seeded with exactly one concept (the loop runs once). The graph must
							// therefore hold at least one concept, since next() is called without
							// a hasNext() check.
							if (gprop.getVertexCount() > gep
									.getPreferredWholeGraphEditionLimit()) {
								Hashtable selection = new Hashtable();
								Iterator it = gprop.getConceptIterator();

								for (int i = 0; i < 1; i++) {
									CGObject concept = (CGObject) it
											.next();
									selection
											.put(concept.getId(), concept);
								}
								instance().editReducedGraph(graph, true,
										selection);
								return;
							}
							TallaTecEditor editor = instance().editGraph(
									graph, true, Color.pink, 'P', null);
							if (editor != null) {
								instance().selectGraphEditor(graph);
							}
						}
					}
				}
			}
		};
		patternGraphJTree.addMouseListener(ml);

		return panel;
	}

	private JPanel createPrototypicPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		HierarchyProperty hp = (HierarchyProperty) getProtoSet().getProperty(
				"GRAPH_HIERARCHY");
		protoGraphJTree = new GraphJTree(hp.getRoots(),
				new ProtoTreeCellRenderer());
		panel.add(new JScrollPane(protoGraphJTree), BorderLayout.CENTER);

		MouseListener ml = new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int selRow = protoGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = protoGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					TreeNode lastPathComponent = (TreeNode) selPath
							.getLastPathComponent();
				}
			}

			public void mouseReleased(MouseEvent e) {
				int selRow = protoGraphJTree.getRowForLocation(e.getX(), e
						.getY());
				TreePath selPath = protoGraphJTree.getPathForLocation(e
						.getX(), e.getY());

				if (selRow != -1) {
					// The clicked row is selected before the popup is shown, so the menu acts on
					// the node under the mouse.
					if (e.getClickCount() == 1
							&& (SwingUtilities.isRightMouseButton(e) || e
									.isPopupTrigger())) {
						protoGraphJTree.setSelectionPath(selPath);
						JPopupMenu menu = EditorMenuFactory.instance()
								.createProtoTreeNodePopupMenu(protoGraphJTree,
										selPath);
						menu.show(protoGraphJTree, e.getX(), e.getY());
					} else if (e.getClickCount() == 2
							&& SwingUtilities.isLeftMouseButton(e)) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
								.getLastPathComponent();
						if (node.getUserObject() != null
								&& node.getUserObject() instanceof CGObject) {
							CGObject graph = (CGObject) node.getUserObject();
							// If an editor is already open for this graph, it is only brought
							// forward.
							if (instance().selectGraphEditor(graph)) {
								return;
							}
							SGGraphProperty gprop = (SGGraphProperty) graph
									.getProperty("GRAPH_PROPERTY");
							FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler
 .instance()
									.getProperty("general", "fact_graph_editor");
							// Above the preferred whole-graph limit only a reduced view is opened,
							// seeded with exactly one concept. The graph must hold at least one
							// concept, because next() is called unchecked.
							if (gprop.getVertexCount() > gep
									.getPreferredWholeGraphEditionLimit()) {
								Hashtable selection = new Hashtable();
								Iterator it = gprop.getConceptIterator();

								for (int i = 0; i < 1; i++) {
									CGObject concept = (CGObject) it
											.next();
									selection
											.put(concept.getId(), concept);
								}
								instance().editReducedGraph(graph, true,
										selection);
								return;
							}
							TallaTecEditor editor = instance().editGraph(
									graph, true, Color.green, 'P', null);
							if (editor != null)
							 {
								instance().selectGraphEditor(graph);
							}
						}
					}
				}
			}
		};
		protoGraphJTree.addMouseListener(ml);

		return panel;
	}

	public void setTitle(String title) {
		if (mainFrame != null) {
			mainFrame.setTitle(title);
		}
	}

	/**
	 * A vocabulary with no file is flagged through dirtyGraphSet.
	 */
	public void setVocabularyFile(CGObject voc, File file) throws Exception {
		// removing existing panels
		hierarchyTabbedPane.removeAll();
		// adding the vocabulary
		docManager.addVocabulary(voc, file);
		// set dirty flag if not saved
		if (file == null) {
			docManager.dirtyGraphSet();
		}
		// creating panels
		setVocabulary(voc);
	}

	public void setVocabulary(CGObject voc, String voc_name) throws Exception {
		// removing existing panels
		hierarchyTabbedPane.removeAll();
		// Unlike setVocabularyFile, this clears the document manager before adding the vocabulary.
		docManager.clear();
		// adding the vocabulary
		docManager.addVocabulary(voc, voc_name);
		// creating panels
		setVocabulary(voc);
	}

	private void setVocabulary(final CGObject voc) {
		// set mainFrame title
		setTitle(getTitle());
		// The title is updated even for a null vocabulary. The callers have already emptied the
		// hierarchy pane, so with null it stays empty.
		if (voc == null) {
			return;
		}
		HierarchyProperty h_props[] = new HierarchyProperty[3];
		h_props[0] = (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");
		h_props[1] = (HierarchyProperty) voc.getProperty("RELATION_TYPE_HIERARCHY");
		h_props[2] = (HierarchyProperty) voc.getProperty("NESTING_TYPE_HIERARCHY");

		AppliInformationProperty appliInfoProp = (AppliInformationProperty) ProfileHandler
 .instance()
				.getProperty("general", "application_info");

		// Index 2 is skipped when the application info forbids nesting, and any absent hierarchy
		// is skipped too. A skipped hierarchy gets no tab, so later tab indices shift.
		for (int i = 0; i < h_props.length; i++) {
			// check if the application allows nesting edition
			if (appliInfoProp != null && i == 2
					&& !appliInfoProp.nestingAllowed()) {
				continue;
			}
			if (h_props[i] != null) {
				h_props[i].run();

				// A final copy is needed because the anonymous action and listener capture the
				// loop index.
				final int num_hierarchy = i;

				final JPanel panel = new JPanel();
				panel.setLayout(new BorderLayout());

				final HierarchyJTree tree = new HierarchyJTree(h_props[i],
						false);
				tree
						.setCellEditor(new VocabularyTreeCellEditor(
								tree,
								(DefaultTreeCellRenderer) tree
										.getCellRenderer()));
				h_tree[i] = tree;

				// With an empty hierarchy the tree is still built and stored in h_tree, but a
				// button is shown in its place. The tree is added to the panel only once that
				// action has run.
				if (h_props[i].getRoot().getChildCount() == 0) {
					// the vocabulary is empty, then we proposes the user to
					// begin the
					// edition of the hierarchy by pressing a new button
					final JButton button = new JButton();
					button.setAction(new EditHierarchyAction(
							num_hierarchy) {
						public void actionPerformed(ActionEvent event) {
							super.actionPerformed(event);
							// replace the button by the tree
							panel.remove(button);
							panel.add(new JScrollPane(tree),
									BorderLayout.CENTER);
						}
					});
					panel.add(button, BorderLayout.NORTH);
				} else {
					panel.add(new JScrollPane(tree), BorderLayout.CENTER);
				}

				final JLabel label = new JLabel();
				panel.add(label, BorderLayout.SOUTH);
				label.setFont(new Font("SansSerif", Font.PLAIN, 11));

				MouseListener ml = new MouseAdapter() {

					public void mouseClicked(MouseEvent e) {
						TreePath selPath = tree.getPathForLocation(e.getX(),
								e.getY());
						if (selPath != null) {
							DefaultMutableTreeNode node = (DefaultMutableTreeNode) selPath
									.getLastPathComponent();
							// The label is cleared when nothing is shown. It reads n/a for nodes
							// whose user object is not a CGObject.
							String text = "";
							if (node != null) {
								if (node.getUserObject() != null
										&& node.getUserObject() instanceof CGObject) {
									CGObject cgObj = (CGObject) node
											.getUserObject();
									if (cgObj.getLabel() != null) {
										text = "<html>&nbsp;Selected: <b>"
												+ cgObj.getLabel()
												+ "</b><br>";
									}
									if (cgObj.getId() != null) {
										text = text + "&nbsp;Id: <b>"
												+ cgObj.getId() + "</b></html>";
									}
									// A double click opens the graphical hierarchy editor on the
									// clicked type, in addition to updating the label.
									if (e.getClickCount() == 2) {
										instance()
												.showTypeOnGraph(
														num_hierarchy,
														cgObj.getId());
									}
								} else {
									text = "n/a";
								}
							}

							label.setText(text);
						}
					}
				};
				tree.addMouseListener(ml);

				hierarchyTabbedPane.addTab(h_names[i], panel,
						h_tooltips[i]);
			}
		}
		JPanel panelModule = new JPanel();
		panelModule.setLayout(new BorderLayout());
		
		final JList listModule = createModuleList();
		// With no modules a button is shown instead. Its action creates the first module, swaps in
		// the list and opens the module editor.
		if (listModule.getModel().getSize() == 0) {
			// no module yet, then we propose the user to
			// create a first one by pressing a new button
			
			final JButton button = new JButton();
			button.setAction(new AbstractAction("New module...") {
				public void actionPerformed(ActionEvent event) {
					// create module
					ModuleProperty moduleProp = (ModuleProperty) voc
							.getProperty("MODULES");
					// calculate unused module name
					int num = 0;
					// The counter is pre-incremented, so naming starts at new_module1 and takes
					// the first free label. For example, if new_module1 and new_module2 exist, the
					// module is named new_module3.
					while (moduleProp
							.searchByLabel("new_module" + ++num) != null)
						;
					CGObject new_module = moduleProp
							.createModule("new_module" + num);
					// replace button by module list
					((DefaultListModel)listModule.getModel()).addElement(new_module);
					panelModule.remove(button);
					panelModule.add(new JScrollPane(listModule),
							BorderLayout.CENTER);
					moduleSelectorPanel.addModule(new_module);
					// open edition pane for the new module
					editModule(new_module);
				}
			});
			panelModule.add(button, BorderLayout.NORTH);
		} else {
			panelModule.add(new JScrollPane(listModule),
					BorderLayout.CENTER);
		}
		hierarchyTabbedPane.addTab("Modules", panelModule,
				"modules - subsets of vocabulary");

		// ADDING AN "INDIVIDUALS" TAB
		JPanel panelIndividual = new JPanel();
		panelIndividual.setLayout(new BorderLayout());
		final Individuals indivManager = new Individuals(getVocabulary(),
				getGraphSet());
		final JPanel indivPanel = indivManager.getPanel();
		// With no individuals a button is shown instead. Its action creates one marker and then
		// swaps in the panel.
		if (indivManager.isEmpty()) {
			final JButton button = new JButton();
			button.setAction(new AbstractAction("New individual...") {
				public void actionPerformed(ActionEvent event) {
					MarkerProperty markerProp = (MarkerProperty) voc
							.getProperty("MARKERS");
					CGObject marker = markerProp.createMarker("New individual");
					indivManager.addElement(marker);
					panelIndividual.remove(button);
					panelIndividual.add(indivPanel, BorderLayout.CENTER);
				}
			});
			panelIndividual.add(button, BorderLayout.NORTH);
		} else {
			panelIndividual.add(indivPanel, BorderLayout.CENTER);
		}

		hierarchyTabbedPane.addTab("Individuals", panelIndividual,
				"individuals - ontologic or user-defined");

		this.languageSelectorPanel.refresh();
		this.languageSelectorPanel.setVisible(true);

		this.moduleSelectorPanel.refreshModuleList();
		this.moduleSelectorPanel.setVisible(true);

		if (this.hierarchyTabbedPane.getTabCount() > 0) {
			this.hierarchyTabbedPane.setSelectedIndex(0);
		}

		// control vocabulary
		controlVocabulary();

		// The new vocabulary is pushed to the server only when a connection is already open.
		if (CogServClient.getInstance().isConnected()) {
			CogServClient.getInstance().setNewVocabulary(voc);
		}
	}

	protected void showErrorListPane() {
		expandMessagePanel();
		getExecPane().setSelectedComponent(getErrorTablePane());
	}

	public void showTypeChildren(TallaTecEditor ed, CGObject current_obj) {

		int num_hierarchy = -1;
		// Natures 2, 4 and 6 map to hierarchies 0, 1 and 2. Any other nature leaves num_hierarchy
		// at -1, and nothing is selected.
		switch (current_obj.getNature()) {
		case 2:
			num_hierarchy = 0;
			break;
		case 4:
			num_hierarchy = 1;
			break;
		case 6:
			num_hierarchy = 2;
			break;
		}
		if (num_hierarchy >= 0) {
			HierarchyProperty hprop = (HierarchyProperty) instance()
					.getVocabulary().getProperty(h_prop_codes[num_hierarchy]);
			// get vertex type
			Vector v = hprop.getAdjacents(current_obj);
			// Only non-empty adjacency selects anything, and the view scrolls to the first
			// adjacent vertex.
			if (v.size() > 0) {
				ed.select(v);
				CGObject c_obj = (CGObject) v.elementAt(0);
				ed.scrollObjectToVisible(c_obj);
			}
		}
	}

	public void showTypeOnGraph(int num_hierarchy, String id) {

		TallaTecEditor editor = instance().editHierarchy(num_hierarchy, true, null);
		HierarchyProperty hprop = (HierarchyProperty) instance().getVocabulary()
				.getProperty(h_prop_codes[num_hierarchy]);
		// get vertex type
		CGObject vertex_type = hprop.searchById(id);
		if (vertex_type != null) {
			editor.select(vertex_type);
			editor.scrollObjectToVisible(vertex_type);
		}
	}

	public void showTypesOnTree(int num_hierarchy, ArrayList<String> ids) {
		// This does nothing if that hierarchy never got a tree.
		if (this.h_tree[num_hierarchy] != null) {
			h_tree[num_hierarchy].selectAndShowNodes(ids);
			this.resourceTPane.setSelectedIndex(0);
			// The tab index is taken equal to num_hierarchy. That holds only while every
			// lower-numbered hierarchy has its own tab.
			this.hierarchyTabbedPane.setSelectedIndex(num_hierarchy);
		}
	}
	
	public void showTypeOnTree(int num_hierarchy, String id) {
		// This does nothing if that hierarchy never got a tree.
		if (this.h_tree[num_hierarchy] != null) {
			h_tree[num_hierarchy].selectAndShowNode(id);
			this.resourceTPane.setSelectedIndex(0);
			this.hierarchyTabbedPane.setSelectedIndex(num_hierarchy);
		}
	}

	public void updateDisplayedText() {
		// Graphs without an open editor are skipped. Each editor is refreshed once, after all its
		// vertices have been updated.
		Enumeration e = edited_graphs.elements(), e2;
		CGObject edited_cog, vertex;
		TallaTecEditor ed;
		while (e.hasMoreElements()) {
			edited_cog = (CGObject) e.nextElement();
			ed = getGraphEditor(edited_cog);
			if (ed != null) {
				Vector v = ed.getAllVertices();
				e2 = v.elements();
				while (e2.hasMoreElements()) {
					vertex = (CGObject) e2.nextElement();
					updateDisplayedText(vertex);
				}
				ed.refresh(v);
			}
		}
	}

	public void updateDisplayedTextForType(CGObject cg_type) {
		Enumeration e = edited_graphs.elements(), e2;
		CGObject edited_cog, vertex;
		TallaTecEditor ed;
		while (e.hasMoreElements()) {
			edited_cog = (CGObject) e.nextElement();
			ed = getGraphEditor(edited_cog);
			if (ed != null) {
				e2 = ed.getAllVertices().elements();
				while (e2.hasMoreElements()) {
					vertex = (CGObject) e2.nextElement();
					// A type of nature 2, 4 or 6 only affects vertices of nature 1, 3 or 5
					// respectively. Other vertices are not refreshed.
					switch (cg_type.getNature()) {
					case 2:
						if (vertex.getNature() == 1) {
							updateDisplayedText(vertex);
							ed.refresh(vertex);
						}
						break;
					case 4:
						if (vertex.getNature() == 3) {
							updateDisplayedText(vertex);
							ed.refresh(vertex);
						}
						break;
					case 6:
						if (vertex.getNature() == 5) {
							updateDisplayedText(vertex);
							ed.refresh(vertex);
						}
						break;
					}
				}
			}
		}
	}

	 /**
	  * Returns graph_dep with the given graph always first. For a graph listed in edited_graphs,
	  * its editor tab must exist or this throws. Other graphs go through buildGraph2 instead.
	  */
	 public Vector updateGraph(CGObject graph) throws Exception {
			Vector otherEdges = new Vector();
			Vector graph_dep = new Vector();
			graph_dep.addElement(graph);

			if (edited_graphs.get(graph.getId()) != null) {
				// it's a graph
				TallaTecEditor ed = editorTabbedPane.getEditor(graph.getId());
				if (ed == null) {
					throw new Exception(
							"not currently edited=" + graph.getId());
				}
				MutableTreeNode[] roots = ed.getTreeNodes();
				Hashtable edited_vertices = new Hashtable();
				buildGraph(roots, graph, graph_dep, new Vector(), otherEdges,
						edited_vertices, ed.getRemovedHistory());

				// update correference
				CorefProperty corefprop = (CorefProperty) graph
						.getProperty("COREF");
				// The coref update takes the same edited_vertices, otherEdges and removed history
				// that were passed to buildGraph, so it must run after buildGraph.
				corefprop.update(edited_vertices, otherEdges, ed
						.getRemovedHistory());
				corefprop.run();
				// update frontier
				FrontierProperty becomeprop = (FrontierProperty) graph
						.getProperty("FRONTIER");
				if (becomeprop != null) {
					// CONCLUSION flags must be set on top and bottom vertices before
					// becomeprop.update reads them. Top vertices get false and bottom vertices get
					// true.
					Vector hypothesis_vertices = ed.getAllTopVertices();
					Enumeration e = hypothesis_vertices.elements();
					while (e.hasMoreElements()) {
						CGObject cog = (CGObject) e.nextElement();
						cog.addProperty(new BooleanProperty("CONCLUSION",
								false, null));
					}
					Vector conclusion_vertices = ed.getAllBottomVertices();
					Enumeration e1 = conclusion_vertices.elements();
					while (e1.hasMoreElements()) {
						CGObject cog = (CGObject) e1.nextElement();
						cog.addProperty(new BooleanProperty("CONCLUSION", true,
								null));
					}

					becomeprop.update(edited_vertices, otherEdges);
					becomeprop.run();
					return graph_dep;
				}
			} else {
				buildGraph2(graph, graph_dep);
			}
			return graph_dep;
		}
}
