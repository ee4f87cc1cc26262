/*
 * Shows a HierarchyProperty in a Swing tree. update(hprop) builds a "patterns" hierarchy in which
 * each pattern listed in Patterns.patterns under a key is connected to hprop's vertex with that
 * key. It fuses this with hprop, runs it and displays its root. Expansions and collapses of HNodes
 * are recorded by ID in h_expanded, so update() can rebuild the model and expandTree() can open
 * those nodes again. The TreeNode constructors neither set hprop nor register the expansion
 * listener, and selectAndShowNode needs hprop.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.appli.util.Patterns;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty.HNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class OldPatternGraphJTree extends JTree implements TallatecEditorListener, TreeWillExpandListener{

	/**
	 * Decides whether the root row is displayed; the root handles are shown in every case.
	 */
	boolean showRoot=false;
    /**
     * Keys are the ID values of expanded HNodes; the stored value is an empty string, and only the
     * key's presence is checked.
     */
    protected Hashtable h_expanded=new Hashtable();
    /**
     * Holds the fused hierarchy shown by the tree. It stays null when the tree is built from a
     * TreeNode.
     */
    protected HierarchyProperty hprop;
    
    public OldPatternGraphJTree(HierarchyProperty hprop, boolean showRoot) {
    	this.showRoot=showRoot;
    	this.update(hprop);
    }

	public void update(HierarchyProperty hprop) {
		// A fresh, empty hierarchy collects the pattern vertices and their connections before
		// being fused with hprop.
		HierarchyProperty newprop = new HierarchyProperty("patterns", new HashMap<String,CGObject>(), new Vector<CGObjectConnection>(), false);
		Map<String,CGObject> vertices = newprop.getVertices();
		Vector<CGObjectConnection> edges = newprop.getEdges();
	     HashMap<String,Vector<String>> patterns = Patterns.patterns;
    	 Set keys=patterns.keySet();
		 for(Iterator iter=keys.iterator();iter.hasNext(); ) {
			String k=(String) iter.next();
			// Null keys are skipped, since they cannot name a vertex of hprop.
			if (k==null) continue;
			Vector<String> p = patterns.get(k);
			for (Iterator<String> iterator = p.iterator(); iterator.hasNext();) {
				String patternId = (String) iterator.next();
				CGObject pattern = Patterns.getPattern(patternId);
				// For example, key "K1" listing ["P1","P2"] adds vertices P1 and P2 and two
				// connections from hprop's vertex K1, one to each pattern. A pattern id listed
				// twice keeps one vertex but gets two connections.
				CGObjectConnection cnx = new CGObjectConnection( hprop.getVertices().get(k), pattern);
				vertices.put(patternId, pattern);
				edges.add(cnx);
			}
		 }
		 // The model's root is read only after fusion() and run() have been called on the new
		 // hierarchy.
		 newprop = newprop.fusion(hprop);
		 newprop.run();
		 this.hprop = newprop;
		 this.setEditable(true);
		 this.showRoot=showRoot;
		 // The hierarchy's root must be a TreeNode for DefaultTreeModel.
		 TreeModel mymodel = new DefaultTreeModel((TreeNode) this.hprop.getRoot());
		 this.setModel(mymodel);
		 this.setRootVisible(showRoot);
		 this.setShowsRootHandles(true);
		 this.setDragEnabled(true);
	     this.setCellRenderer(new HierarchyTreeCellRenderer());
	     this.setTransferHandler(new HierarchyTreeTransferHandler());
	     // Registers this tree so treeWillExpand and treeWillCollapse keep h_expanded current.
	     this.addTreeWillExpandListener(this);
	     this.setExpandsSelectedPaths(true);
	}   
    
    public OldPatternGraphJTree(TreeNode treeNode) {
    	this(treeNode, false);
     }

    /**
     * The anonymous model always returns the captured node from getRoot, even if the model's root
     * is replaced later.
     */
    public OldPatternGraphJTree(final TreeNode treeNode, boolean showRoot) {
     super();
     this.setEditable(true);

     this.showRoot=showRoot;

      TreeModel mymodel = new DefaultTreeModel((TreeNode) treeNode)
      {
        public Object getRoot() {
          return treeNode;
        }
      };
      this.setModel(mymodel);
      this.setRootVisible(showRoot);
      this.setShowsRootHandles(true);
      this.setDragEnabled(true);
      this.setCellRenderer(new HierarchyTreeCellRenderer());
      this.setTransferHandler(new HierarchyTreeTransferHandler());
    }
    
    /**
     * Draws HNode cells with their object's LABEL as text and its toString as tooltip. Values of
     * other types are returned without being restyled.
     */
    public class HierarchyTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

        protected Font defaultFont=new Font("SansSerif", Font.PLAIN, 11);

        protected boolean selected;

        public HierarchyTreeCellRenderer() {	
            setOpaque(true);
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,boolean expanded, boolean leaf, int row, boolean hasFocus) {

        	Color bg_color = Color.white;
     		// A null foreground makes the label use its parent's foreground colour when the row is
     		// not selected.
     		Color fg_color = null;

        	if (value instanceof HNode) {
        		CGObject cog = ((HNode)value).cog;
 
 				String txt = (String) cog.getPropertyValue("LABEL");
 				
 				// Objects whose nature is 7 get a pale background, but only when the row is not
 				// selected, because the selection branch overwrites it.
 				if (cog.getNature()==7) {
 					bg_color = new Color(0.933f,0.933f,0.933f);
 				}

                setText(txt);
                setToolTipText(cog.toString());
	
	            if (selected) {
	                bg_color = new Color(0.290f,0.349f,0.643f);
	                fg_color = Color.white;
	            }
	
	            setForeground(fg_color);
	            setBackground(bg_color);
	            setFont(defaultFont);
        	}
 
            return this;
        }
    }

	/**
	 * Editor changes are ignored; the tree is refreshed only through update().
	 */
	public void editorChanged(boolean selection) {
	}

	/**
	 * Swaps in a model built from hprop's current root when hprop is set, reloads it, and then
	 * reopens the nodes recorded in h_expanded.
	 */
	public void update() {
		if (hprop!=null) {
			DefaultTreeModel mymodel = new DefaultTreeModel((TreeNode) hprop.getRoot());
			this.setModel(mymodel);
		}
		((DefaultTreeModel)this.getModel()).reload();
		this.expandTree();
	}
	
	/**
	 * Records the node's ID before it opens. It never vetoes, and nodes without an ID property are
	 * not tracked.
	 */
	public void treeWillExpand(TreeExpansionEvent e)
	        throws ExpandVetoException {
	    if (e.getPath().getLastPathComponent() instanceof HNode)
	     {
	        HNode node = (HNode) e.getPath().
	                              getLastPathComponent();
    		 if (node.cog.getProperty("ID")!=null)
	         h_expanded.put(node.cog.getPropertyValue("ID"), "");
	     }    
   }
	/**
	 * Forgets the node's ID, so a later expandTree leaves it closed.
	 */
	public void treeWillCollapse(TreeExpansionEvent e)
    {
      if (e.getPath().getLastPathComponent() instanceof HNode)
      {
        HNode node = (HNode) e.getPath().
                              getLastPathComponent();
        if (node.cog.getProperty("ID")!=null)
        h_expanded.remove(node.cog.getPropertyValue("ID"));  
    }
    }
	
	   /**
	   * 
	   * Re-expands the paths that were previously expanded
	   */
	private void expandAPath(TreePath p)
	{
	   // getPathForRow returns null for a row with no path.
	   if (p==null) return;
	   TreeNode currNode = (TreeNode) p.getLastPathComponent();
	   if (currNode instanceof HNode)
	   {
	       HNode node = (HNode) p.getLastPathComponent();
	       // Expands only nodes that have an ID whose value is recorded in h_expanded.
	       if (node.cog.getProperty("ID")!=null && h_expanded.get(node.cog.getPropertyValue("ID"))!=null)
	       {
	          this.expandPath(p);
	       }
               
	   }
	   // Every child is visited whether or not this node was expanded, so recorded nodes deeper in
	   // the tree are still reached.
	   int numChildren = currNode.getChildCount();
	   for(int i = 0; i < numChildren;i++)
	   {
	       Object child = currNode.getChildAt(i);
	       if (child!=null)
	       {
	           TreePath newPath = p.pathByAddingChild(child);
	           expandAPath(newPath);		       
	       }
	   }
	}
	   public void expandTree()
	   {
	       // Walks every displayed row, from the last one upward, so that with the root hidden each
	       // top-level subtree is visited; expanding a row inserts rows below it only. An empty tree
	       // has no row.
	       for (int i = this.getRowCount() - 1; i >= 0; i--)
	           this.expandAPath(this.getPathForRow(i));
	   }
	
	
	/**
	 * Selects every path the hierarchy finds for the id and scrolls the first into view. With
	 * setExpandsSelectedPaths(true), the selected nodes' parents are opened. An empty result
	 * selects nothing and skips scrolling.
	 */
	public void selectAndShowNode(String id) {
		
		TreePath[] paths = hprop.getPaths(this, id);
		this.setSelectionPaths(paths);
		
		if (paths.length>0) 
			this.scrollPathToVisible(paths[0]);	
	}
}
