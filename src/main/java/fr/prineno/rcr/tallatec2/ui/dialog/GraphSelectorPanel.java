/*
 * Lets the user tick graphs in a check-box tree and lists the ticked nodes below it. A listener on
 * the tree's check-box selection model rebuilds the list after every change, and getGraphList
 * turns the ticked paths into the CgObjects found at or under each of them. The panel also listens
 * to its own tree's expansion events and records in h_expanded the String-labelled nodes that are
 * open. This lets updateTree reload the model and then reopen those same nodes through expandTree.
 * The Select All and Clear All buttons act on the check-box selection model alone.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.CheckBoxTree;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;
import com.jidesoft.swing.SearchableUtils;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Panel for selecting graph(s)
 */
public class GraphSelectorPanel extends JPanel implements TreeWillExpandListener{
	/**
	 * The check-box tree; its root is hidden and only the root's descendants show.
	 */
	private CheckBoxTree _tree;
	private JButton button = new JButton("Select All");
	private JButton button2 = new JButton("Clear All");
	/**
	 * Holds tree nodes, so each entry shows its node's text.
	 */
	final JList selectedList = new JList();
	JPanel selectedPanel = new JPanel(new BorderLayout());
	JideTitledBorder titleTree;
	JideTitledBorder titleList;
	/**
	 * Keys are the String user objects of expanded nodes and the values are only markers; nodes
	 * that share a label share one entry.
	 */
	protected Hashtable h_expanded = new Hashtable();
	
	/**
	 * Build the graph selection panel.
	 * 
	 * @param root         root node of the tree
	 * @param treeTitle    title of the tree
	 * @param listTitle    title of the list
	 */
	public GraphSelectorPanel(TreeNode root, String treeTitle, String listTitle) {
		super();
		setLayout(new BorderLayout(2,2));
		
		titleTree=new JideTitledBorder(new PartialGradientLineBorder(
                new Color[]{
                	new Color(0, 0, 128), UIDefaultsLookup.getColor("control")
                }, 2, 1), treeTitle,
                  TitledBorder.LEADING, TitledBorder.TOP);
		// The compound border puts 2 pixels of space between the title line and the content.
		setBorder(BorderFactory.createCompoundBorder(titleTree,BorderFactory.createEmptyBorder(2, 0, 0, 0)));
		
		// The scrollable viewport always asks for 400x400, whatever the tree holds.
		_tree=new CheckBoxTree(root) {
			@Override
			public Dimension getPreferredScrollableViewportSize() {
				return new Dimension(400,400);
			}
		};
		_tree.setRootVisible(false);
		// With the root hidden, the handles let the top-level nodes be opened.
		_tree.setShowsRootHandles(true);
		// The panel itself records which nodes get opened and closed.
		_tree.addTreeWillExpandListener(this);
		
		// The check-box tree wraps the actual renderer, and the icons are set on that inner
		// renderer.
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) _tree.getActualCellRenderer();
		renderer.setLeafIcon(IconFactory.getFactIcon(false));
		renderer.setClosedIcon(IconFactory.getFactIcon(true));
		renderer.setOpenIcon(IconFactory.getFactIcon(false));
		
		SearchableUtils.installSearchable(_tree);

		_tree.getCheckBoxTreeSelectionModel().addTreeSelectionListener(
				new TreeSelectionListener() {
					// The list is rebuilt from scratch from the ticked paths; each path adds its
					// last node, which can be a folder rather than the graphs inside it.
					public void valueChanged(TreeSelectionEvent e) {
										TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
										DefaultListModel selectedModel=new DefaultListModel();
										if (treePaths != null) {
										        for (int i = 0; i < treePaths.length; i++) {
										            TreePath path = treePaths[i];
										            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
													selectedModel.addElement(node);		
												}
										}
										selectedList.setModel(selectedModel);
					}		
					});
        
        selectedList.setVisibleRowCount(4);
       
        titleList=new JideTitledBorder(new PartialGradientLineBorder(
                new Color[]{
                	new Color(0, 0, 128), UIDefaultsLookup.getColor("control")
                }, 2, 1), listTitle,
                TitledBorder.LEADING, TitledBorder.TOP);
        selectedPanel.add(new JScrollPane(selectedList));
        selectedPanel.setBorder(
						BorderFactory.createCompoundBorder(
								titleList,
							BorderFactory.createEmptyBorder(2, 0, 0, 0)));
        
        
		// The list goes at the bottom, the tree fills the centre and the buttons sit on the east
		// side.
		add(selectedPanel,BorderLayout.PAGE_END);
		add(new JScrollPane(_tree));
		
		button.setHorizontalAlignment(SwingConstants.LEFT);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Replaces the selection with the single root path.
				_tree.getCheckBoxTreeSelectionModel().setSelectionPath(new TreePath(_tree.getModel().getRoot()));
			}
		});
		
		button2.setHorizontalAlignment(SwingConstants.LEFT);
		button2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_tree.getCheckBoxTreeSelectionModel().clearSelection();				
			}
		});
		
		JPanel actionPanel = new JPanel(new VerticalFlowLayout());
		actionPanel.add(button);
		actionPanel.add(button2);
		add(actionPanel,BorderLayout.EAST);	
	}

	/**
	 * build recursively the list of facts present in a node
	 * @param node the node
	 * @param list list created recursively
	 */
	private void addGraphToList(DefaultMutableTreeNode node, ArrayList list) {
		// A node holding a CgObject is taken as it is and not descended into; any other node is
		// walked, so a folder holding g1 and g2 yields [g1, g2].
		if (!(node.getUserObject() instanceof CgObject)) {
			Enumeration e = node.children();
			while (e.hasMoreElements()) {
				addGraphToList((DefaultMutableTreeNode) e.nextElement(), list);
			}
		} else {
			CgObject g = (CgObject) node.getUserObject();
			list.add(g);
		}
	}

	/**
	 * get the list of graphs according to the user selections in the whole tree 
	 * @return list of graphs
	 */
	public ArrayList<CgObject> getGraphList() {
		ArrayList<CgObject> list = new ArrayList<CgObject>();
		// This is null when nothing is ticked, and the method then returns an empty list.
		TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
		if(treePaths!= null){
		for (TreePath path : treePaths){
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			addGraphToList(node, list);
		}
		}
		return list;
	}
	
	/**
	 * enable/disable the panel
	 * @param bln enable if true
	 */
	@Override
	public void setEnabled(boolean bln){
		// Enabling the panel does not reach its children, so each child control is switched as
		// well.
		super.setEnabled(bln);
		_tree.setEnabled(bln);
		selectedList.setEnabled(bln);
		button.setEnabled(bln);
		button2.setEnabled(bln);
		selectedPanel.setEnabled(bln);
		// the borders are made without a font, and draw with the look and feel's one
		titleList.setTitleFont((titleList.getTitleFont() != null ? titleList.getTitleFont() : UIDefaultsLookup.getFont("TitledBorder.font")).deriveFont(bln
				?Font.PLAIN:Font.ITALIC));
		// Reuses the list title's font, which was just set, so both titles change style together:
		// plain when enabled and italic when disabled.
		titleTree.setTitleFont(titleList.getTitleFont().deriveFont(bln
				?Font.PLAIN:Font.ITALIC));
		
	}
	
	/**
	 * reupload the graphs from a node
	 * @param new_root starting node
	 */
	public void updateTree(DefaultMutableTreeNode new_root){
		((DefaultTreeModel)_tree.getModel()).reload();
		// After the reload, only ticked nodes at or under new_root are listed; isNodeAncestor also
		// counts a node as its own ancestor.
		TreePath[] treePaths = _tree.getCheckBoxTreeSelectionModel().getSelectionPaths();
		DefaultListModel selectedModel=new DefaultListModel();
		if (treePaths != null) {
		        for (int i = 0; i < treePaths.length; i++) {
		            TreePath path = treePaths[i];
		            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			
					if (node.isNodeAncestor(new_root)) {
						selectedModel.addElement(node);		
					}
				}
		}
		selectedList.setModel(selectedModel);	
		// Reopens the nodes recorded as expanded, since the reload collapses the tree.
		expandTree();			
	}
	
	/**
	 * expand the tree panel
	 */
	public void expandTree(){
		// Goes from the last row upward, because opening a row adds rows below it and leaves the
		// indexes of the rows above unchanged.
		for (int i = _tree.getRowCount() - 1; i >= 0; i--){
			 TreePath p = _tree.getPathForRow(i);
			 expandAPath(p);
		}
	}
		
	 private void expandAPath(TreePath p) {
		 // getPathForRow can give null.
		 if(p==null) return;

		 DefaultMutableTreeNode currNode = (DefaultMutableTreeNode) p.getLastPathComponent();
		 // Only String-labelled nodes whose label is recorded are opened.
		 if(currNode.getUserObject() instanceof String){	 
		 if(h_expanded.get(currNode.getUserObject())!=null)
			 	_tree.expandPath(p);
		 }		
	
		int numChildren = currNode.getChildCount();

		// Every child in the model is visited, including those under collapsed nodes, so recorded
		// nodes deep in the tree are reached.
		for (int i = 0; i < numChildren; i++) {
			Object child = currNode.getChildAt(i);
			if (child != null){
				TreePath newPath = p.pathByAddingChild(child); 
			  	expandAPath(newPath);
			}
		}			
	}
     
     /**
      * Never vetoes; it only records the opened node's label, and this also happens during
      * expandTree's own expansions.
      */
     public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
     	if(e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode){
     		DefaultMutableTreeNode node= (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
     		if(node.getUserObject() instanceof String){
     			h_expanded.put(node.getUserObject(),"");
     		}		
     		}		
     }
     /**
      * Closing a node forgets its label, so updateTree leaves that node closed.
      */
     public void treeWillCollapse(TreeExpansionEvent e) {
     	if(e.getPath().getLastPathComponent() instanceof DefaultMutableTreeNode){
     		DefaultMutableTreeNode node= (DefaultMutableTreeNode)e.getPath().getLastPathComponent();
     		if(node.getUserObject() instanceof String){
     			h_expanded.remove(node.getUserObject());
     		}
     	}	
     }   
     
}
