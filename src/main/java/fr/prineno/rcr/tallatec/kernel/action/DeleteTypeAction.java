package fr.prineno.rcr.tallatec.kernel.action;

import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreeNode;

/**
 * This class gather functionnalities to clean hierarchy view
 * It can be accessed by this way :
 * JMenuItem menuItem = new JMenuItem(deleteAction);
 */

public class DeleteTypeAction extends ProjectAction
{
	/**
	 * Icon image associated to delete type action
	 */
	protected static final ImageIcon delHIcon = IconFactory.getImageIcon("delete2.gif");
	/**
	 * long description of delete type action
	 */
	private static final String LONG_DESCRIPTION_DEL_TYPE =
		"Delete a type or a parent link in hierarchy";

	/**
	 *type of delete action (concept, relation or nesting)
	 */
	private int type;
	/**
	 * node where suppressed item was selected
	 */
	protected HierarchyProperty.HNode node = null;
	/**
	 * hierarchy tree in which the delete operation is done
	 */
	protected HierarchyJTree tree = null;
	/**
	 *  position where delete operation is done
	 */
	private int x, y;

	/**
	 * Creates a DeleteTypeAction.
	 * It has to be specified at creation time : <BR>
	 * 1. in which (tree) the hierarchy the delete action has taken place<BR>
	 * 2. on which node (object to delete)<BR>
	 * 3. where on the tree (coordinates)
	 * @param pEnv the corresponding project environment
	 * @param tree tree in which the delete operation is done
	 * @param node which is to be deleted on the tree
	 * @param x x-coordinate of delete operation
	 * @param y y-coordinate of delete operation
	 */
	public DeleteTypeAction(ProjectEnvironment pEnv, HierarchyJTree tree, HierarchyProperty.HNode node, int x, int y)
	{
		super(pEnv);
		// The node and its cog must be non-null; the nature read here selects the hierarchy, the
		// editor and the menu texts for the whole action.
		this.type = node.cog.getNature();
		this.node = node;
		this.tree = tree;
		this.x = x;
		this.y = y;

		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_DEL_TYPE);
		putValue(SMALL_ICON, delHIcon);
		putValue(NAME, "Delete");
		putValue(MNEMONIC_KEY, new Integer(100));

		// Only natures 2, 4 and 6 set a short description and action command; any other nature
		// leaves both unset.
		switch(type)
		{
			// concept type
			case 2 :
				putValue(SHORT_DESCRIPTION, "Delete concept type or parent link");
				putValue(ACTION_COMMAND_KEY, "del-concept-type-action");
				break;

			// relation type
			case 4 :
				putValue(SHORT_DESCRIPTION, "Delete relation type or parent link");
				putValue(ACTION_COMMAND_KEY, "del-relation-type-action");
				break;

			// nesting type
			case 6 :
				putValue(SHORT_DESCRIPTION, "Delete nesting type or parent link");
				putValue(ACTION_COMMAND_KEY, "del-nesting-type-action");
				break;
		}
	}

	public void updateState()
	{
		// Deleting needs a loaded vocabulary, so the action stays disabled until one exists.
		setEnabled(pm.getVocabulary() != null);
	}

	/**
	 * Get all parent nodes in hierarchy tree for the graph tn
	 * @param tn graph to compute parents
	 */
	protected Vector<TreeNode> getParents(TreeNode tn)
	{
		TreeNode root = (TreeNode)tree.getModel().getRoot();
		Vector<TreeNode> parents = new Vector<TreeNode>();
		getParents(root, tn, parents);
		return parents;
	}

	/**
	 * Recursive method which get all parents nodes
	 * @param root current node in hierarchy tree
	 * @param tn node whose parents are searched
	 * @param v Vector containing parents
	 */
	private void getParents(TreeNode root, TreeNode tn, Vector<TreeNode> v)
	{
		for(int i=0; i<root.getChildCount(); i++)
		{
			HierarchyProperty.HNode child = (HierarchyProperty.HNode)root.getChildAt(i);
			// A matching child is not searched further. Every other child is, so a node reached
			// under the same parent by several paths still adds that parent only once.
			if((child == tn) && (!v.contains(root)))
			{
				v.addElement(root);
			}
			else
			{
				getParents(child, tn, v);
			}
		}
	}

	/**
	 * Delete a type node in a hierarchy tree (and in the editor when there is one)
	 * @param node the tree node to delete
	 * @param editor  the editor
	 * @param hp the hierarchy property of the corresponding hierarchy
	 */
	protected void deleteType(HierarchyProperty.HNode node, TallatecEditor editor, HierarchyProperty hp)
	{
		// Without an editor, the links from each parent tree node are cut here. With one, the
		// editor removes the vertex and its edges. Both paths then drop the vertex and refresh the
		// hierarchy and tree.
		if (editor == null)
		{
			Vector<TreeNode> parents = getParents(node);
			for (TreeNode parent : parents)
			{
				// The tree root may not be an HNode and is skipped.
				if (parent instanceof fr.prineno.rcr.tallatec.model.HierarchyProperty.HNode)
					((fr.prineno.rcr.tallatec.model.HierarchyProperty.HNode) parent).removeTarget(node.cog);
			}

			hp.removeVertexAlone(node.cog);
			hp.run();
			tree.update();
			return;
		}

		Vector v = new Vector();

		v.addElement(node.cog);
		editor.removeVerticesAndEdges(v);
		hp.removeVertexAlone(node.cog);
		hp.run();
		tree.update();
	}

	/**
	 * Specified behaviour when action is performed
	 * @param e Action event
	 */
	public void actionPerformed(ActionEvent e)
	{
		HierarchyProperty hp = pm.getHierarchy(type);

			// Only the concept hierarchy refuses to lose its last type; the other hierarchies may
			// become empty.
			if((hp.getVertexCount() == 1) && (type == 2))
			{
				JOptionPane.showMessageDialog(pm.getFrame(), "Model must contain at least 1 concept type" , "Delete abort", JOptionPane.ERROR_MESSAGE);
				return;
			}

		final TallatecEditor editor = pm.getEditionHandler().getEditor(type);

		// Parents are computed once, before the popup is shown; every menu entry works on this
		// snapshot.
		final Vector<TreeNode> parents = getParents(node);

		JPopupMenu menu2 = new JPopupMenu();
		menu2.add(new AbstractAction("Delete type everywhere")
		{
			public void actionPerformed(ActionEvent evt)
			{
				deleteType(node, editor, hp);
				pm.dirtyGraphSet();
			}
		});

		for(TreeNode tn : parents)
		{
			if(tn instanceof HierarchyProperty.HNode)
			{
				// Only parents with a cog of non-negative nature get an entry for removing the
				// link.
				if((((HierarchyProperty.HNode)tn).cog != null) &&
					(((HierarchyProperty.HNode)tn).cog.getNature() >= 0))
				{
					menu2.add(new AbstractAction(node+" is not a kind of "+tn)
					{
						public void actionPerformed(ActionEvent evt)
						{
							Vector<CGObjectConnection> edges = hp.getEdges();

							for(CGObjectConnection cnx : edges)
							{
								if((cnx.getTarget() == node.cog) &&
								   (cnx.getSource() == ((HierarchyProperty.HNode)tn).cog))
								{
									if(editor != null)
										editor.remove(cnx);

									((HierarchyProperty.HNode)tn).removeTarget(node.cog);
									// The break that follows is required: going on iterating after
									// removing from the same Vector throws
									// ConcurrentModificationException. Only the first matching
									// edge is removed.
									edges.remove(cnx);
									hp.run();
									tree.update();
									pm.dirtyGraphSet();
									break;
								}
							}
						}
					});
				}
			}
		}

		menu2.show(tree, x, y);
	}
}
