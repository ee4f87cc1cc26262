/*
 * Shows one type hierarchy of the current project (concept, relation or nesting, chosen by the int
 * code 1, 2 or 3) as a tree inside a docking view, and lets the user edit it through a context
 * menu, the Delete key, double clicks and drag-and-drop. When updateView receives a different
 * project it builds a new HierarchyJTree, wires its cell editor, drop target and Delete key, then
 * createComponent wraps it in a panel with a status label and a mouse listener. When the same
 * project comes back it only refreshes the existing tree. The tree field is shared by all these
 * listeners. editorChanged, showType and showTypes use it directly, so they need a non-null
 * project loaded first. A drop either inserts an edge into the open graph edition for this type or
 * adds the edge straight to the vocabulary hierarchy, and then refreshes the tree.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec.editor.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.DeleteTypeAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.EditHierarchyAction;
import fr.prineno.rcr.tallatec2.ui.action.edit.TranslateAction;
import fr.prineno.rcr.tallatec2.ui.action.project.NewTypeAction;
import fr.prineno.rcr.tallatec2.ui.dialog.RTSignatureDialog;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.VocabularyTreeCellEditor;
import fr.prineno.rcr.tallatec2.ui.edition.factory.KindOfConnection;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.HierarchyJTree;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.TypeView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetContext;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import net.infonode.docking.View;

/**
 * the view displaying the type hierarchies
 */
public class StdaTypeView extends View implements TypeView {

    /**
     * the project currently displayed
     */
    private ITallatecProject last_pEnv;

    /**
     * the hierarchy to be displayed
     */
    private HierarchyJTree tree;

    /**
     * the type of type
     */
    protected int type;

    /**
     * constructor
     * 
     * @param type
     *            the type of type displayed by this view
     */
    public StdaTypeView(int type) {
	// titleOf must be static because it runs inside the super call, before the instance exists;
	// the placeholder label stays until updateView installs a real component.
	super(titleOf(type), IconFactory.getViewIcon(), new JLabel(
		"no type loaded"));
	last_pEnv = null;
	tree = null;
	this.type = type;
	getWindowProperties().setCloseEnabled(false);
    }

    public void editorChanged(JGraphEdition edition, boolean selection,
	    boolean move) {
	// tree stays null until updateView receives a non-null project, so calling this earlier throws
	// a NullPointerException.
	tree.editorChanged(edition, selection, move);
    }

    /**
     * returns the title of the view depending on the type of type
     * 
     * @param type
     *            the type
     * @return the title of the view
     */
    private static String titleOf(int type) {
	// These codes match the switch in drop and the type == 2 test for relation signatures; any
	// other value, such as 0, gives "Unknown types".
	switch (type) {
	case 1:
	    return "Concept types";
	case 2:
	    return "Relation types";
	case 3:
	    return "Nesting types";
	default:
	    return "Unknown types";
	}
    }

    /**
     * rebuilds the tree when the project changes, otherwise refreshes it
     */
    public void updateView(ITallatecProject pEnv) {
	// This is an identity comparison: the same project object only refreshes the tree, without
	// rebuilding its listeners or the component. If both values are null, nothing happens.
	if (pEnv == last_pEnv) {
	    if (tree != null) {
		tree.update();
	    }
	} else {
	    last_pEnv = pEnv;
	    if (pEnv == null) {
		// Without a project the tree is dropped, and createComponent then returns a plain
		// placeholder label.
		tree = null;
	    } else {
		tree = new HierarchyJTree(last_pEnv, type, false);
		tree.setCellEditor(new VocabularyTreeCellEditor(last_pEnv,
			tree, (DefaultTreeCellRenderer) tree.getCellRenderer()));
		// The TreeDropTarget constructor attaches itself as the tree's DropTarget, so the instance
		// needs no field to keep it in use.
		new TreeDropTarget(tree, pEnv.getVocabulary().getHierarchy(
			type));
		tree.addKeyListener(new KeyAdapter() {
		    public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_DELETE) {
			    TreePath selPath = tree.getSelectionPath();
			    if (selPath != null) {
				Hierarchy.HNode node = (Hierarchy.HNode) selPath
					.getLastPathComponent();
				// The delete action receives a point 20 pixels right of and below the top-left
				// corner of the selected row, in tree coordinates. For example, a row at (5, 40)
				// gives (25, 60). The action is run directly with a null event.
				Rectangle rect = tree.getPathBounds(selPath);
				DeleteTypeAction deleteTypeAction = new DeleteTypeAction(
					last_pEnv, tree, node, (int) rect.getX() + 20,
					(int) rect.getY() + 20);
				deleteTypeAction.actionPerformed(null);
			    }
			}
		    }
		});
	    }
	    // Because this runs only when the project changes, each new tree gets exactly one mouse
	    // listener from createComponent.
	    setComponent(createComponent());
	}
    }

    /**
     * create a view that contains the hierarchy, possibly with a button to
     * edit the hierarchy if it is empty
     * 
     * @return a view that contains the hierarchy, possibly with a button to edit
     */
    protected Component createComponent() {
	if (last_pEnv == null) {
	    return new JLabel("No hierarchy loaded");
	}
	final JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	final JLabel label = new JLabel();
	Hierarchy hp = last_pEnv.getVocabulary().getHierarchy(type);
	// An empty hierarchy shows only a button at first, and running its action swaps the button for
	// the scrolled tree. For a type code of 0 or below, the tree is shown even when it is empty.
	if (hp.getRoots().length == 0 && type > 0) {
	    final JButton button = new JButton();
	    button.setAction(new EditHierarchyAction(last_pEnv, type) {
		public void actionPerformed(ActionEvent event) {
		    super.actionPerformed(event);
		    panel.remove(button);
		    panel.add(new JScrollPane(tree), BorderLayout.CENTER);
		    panel.revalidate();
		    panel.repaint();
		}
	    });
	    panel.add(button, BorderLayout.NORTH);
	} else {
	    panel.add(new JScrollPane(tree), BorderLayout.CENTER);
	}
	panel.add(label, BorderLayout.SOUTH);
	label.setFont(new Font("SansSerif", Font.PLAIN, 11));
	MouseListener ml = new MouseAdapter() {
	    public void mousePressed(MouseEvent e) {
		// getRowForLocation returns -1 away from any row; in that case the label keeps its
		// previous text.
		int selRow = tree.getRowForLocation(e.getX(), e.getY());
		TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
		if (selRow != -1) {
		    TreeNode node = (TreeNode) selPath.getLastPathComponent();
		    label.setText(node + "");
		}
	    }

	    public void mouseReleased(MouseEvent e) {
		int selRow = tree.getRowForLocation(e.getX(), e.getY());
		int x = e.getX();
		int y = e.getY();
		TreePath selPath = tree.getPathForLocation(e.getX(), e.getY());
		final Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
		// There are three cases. A single right click or popup trigger on a row opens the full
		// menu for that node. A double left click opens the hierarchy editor and shows the type on
		// the graph. A click off the rows of an empty tree offers to create a first type. A click
		// off the rows of a non-empty tree does nothing.
		if (selRow != -1) {
		    if ((e.getClickCount() == 1)
			    && (SwingUtilities.isRightMouseButton(e) || e
				    .isPopupTrigger())) {
			// The clicked row is selected first, so the actions and the Rename entry work on the
			// node under the cursor.
			tree.setSelectionPath(selPath);
			final Hierarchy.HNode node = (Hierarchy.HNode) selPath
				.getLastPathComponent();
			JPopupMenu menu = new JPopupMenu();
			TallatecAction newTypeAction = new NewTypeAction(last_pEnv,
				tree, node, type);
			menu.add(newTypeAction).setFont(menuFont);
			DeleteTypeAction deleteTypeAction = new DeleteTypeAction(
				last_pEnv, tree, node, x, y);
			menu.add(deleteTypeAction).setFont(menuFont);
			menu.addSeparator();
			EditHierarchyAction editHierarchyAction = new EditHierarchyAction(
				last_pEnv, type, node.cog);
			menu.add(editHierarchyAction).setFont(menuFont);
			menu.addSeparator();
			// Only relation types, code 2, get the signature entry.
			if (type == 2) {
			    menu.add(new AbstractAction("Edit signature...") {
				public void actionPerformed(ActionEvent evt) {
				    RTSignatureDialog dialog = new RTSignatureDialog(
					    last_pEnv, node.cog);
				    // The dialog is placed at the row's left edge and 20 pixels below its top, in
				    // screen coordinates. For example, a tree at (100, 200) on screen with the row
				    // at (10, 30) gives (110, 250). The tree is refreshed once setVisible returns.
				    Rectangle rect = tree.getPathBounds(selPath);
				    Point pt = tree.getLocationOnScreen();
				    dialog.setLocation(
					    pt.x + (int) rect.getX(), pt.y
						    + (int) rect.getY() + 20);
				    dialog.setVisible(true);
				    tree.update();
				}
			    });
			}
			TranslateAction translateAction = new TranslateAction(
				last_pEnv, node.cog, type);
			menu.add(translateAction).setFont(menuFont);
			menu.add(new AbstractAction("Rename") {
			    public void actionPerformed(ActionEvent evt) {
				// Inline editing uses the VocabularyTreeCellEditor installed in updateView.
				tree.startEditingAtPath(selPath);
			    }
			}).setFont(menuFont);
			menu.addSeparator();
			menu.show(tree, e.getX(), e.getY());
		    } else if ((e.getClickCount() == 2)
			    && SwingUtilities.isLeftMouseButton(e)) {
			tree.setSelectionPath(selPath);
			final Hierarchy.HNode node = (Hierarchy.HNode) selPath
				.getLastPathComponent();
			// The hierarchy edition for this type is opened before the node's type is shown on the
			// graph.
			last_pEnv.editHierarchy(type);
			last_pEnv.showTypeOnGraph(type, node.cog);
		    }
		} else if (tree.getRowCount() == 0) {
		    JPopupMenu menu = new JPopupMenu();
		    TallatecAction newTypeAction = new NewTypeAction(last_pEnv,
			    tree, type);
		    menu.add(newTypeAction).setFont(menuFont);
		    menu.addSeparator();
		    EditHierarchyAction editHierarchyAction = new EditHierarchyAction(
			    last_pEnv, type);
		    menu.add(editHierarchyAction).setFont(menuFont);
		    menu.show(tree, e.getX(), e.getY());
		}
	    }
	};
	tree.addMouseListener(ml);
	return panel;
    }

    /**
     * @see TypeView#showType(java.lang.String)
     */
    public void showType(String id) {
	// Requires a loaded project, because tree is null otherwise.
	tree.selectAndShowNode(id);
    }

    /**
     * @see TypeView#showTypes(java.util.ArrayList)
     */
    public void showTypes(ArrayList<String> ids) {
	// Requires a loaded project, because tree is null otherwise.
	tree.selectAndShowNodes(ids);
    }

    /**
     * a private class to manage drop of type nodes into the type hierarchy
     */
    class TreeDropTarget implements DropTargetListener {

	/**
	 * our drop target
	 */
	DropTarget target;

	/**
	 * the hierarchy to drop our targeted nodes
	 */
	HierarchyJTree targetTree;

	/**
	 * the type hierarchy
	 */
	Hierarchy typeH;

	/**
	 * create a TreeDropTarget object
	 * 
	 * @param tree
	 *            the tree displaying the hierarchy
	 * @param typeH
	 *            the type hierarchy we are dropping into
	 */
	public TreeDropTarget(HierarchyJTree tree, Hierarchy typeH) {
	    targetTree = tree;
	    // The DropTarget constructor registers this listener on the tree component, which routes
	    // every drag event over the tree to this object.
	    target = new DropTarget(targetTree, this);
	    this.typeH = typeH;
	}

	/**
	 * getting the TreeNode under the cursor
	 * 
	 * @param dtde
	 *            a DropTargetDragEvent
	 * @return the TreeNode under the cursor
	 */
	private TreeNode getNodeForEvent(DropTargetDragEvent dtde) {
	    Point pt = dtde.getLocation();
	    DropTargetContext dtc = dtde.getDropTargetContext();
	    JTree tree = (JTree) dtc.getComponent();
	    // getClosestPathForLocation picks the nearest row even when the cursor is below the last
	    // one; it returns null only when the tree has no rows.
	    TreePath path = tree.getClosestPathForLocation(pt.x, pt.y);
	    if (path == null) {
		return null;
	    }
	    return (TreeNode) path.getLastPathComponent();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragEnter(DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
	    TreeNode node = getNodeForEvent(dtde);
	    // A node that is not an HNode, or data without the node flavor, falls through to
	    // rejectDrag.
	    if (node instanceof Hierarchy.HNode
		    && dtde.getTransferable().isDataFlavorSupported(
			    HierarchyTransferableTreeNode.NODE_FLAVOR)) {
		try {
		    Vector nodes = (Vector) dtde.getTransferable()
			    .getTransferData(
				    HierarchyTransferableTreeNode.NODE_FLAVOR);
		    // Accepted only when the first element is a type id and differs from the target node.
		    // Neither may already be a kind of the other, so drops onto the node itself or its
		    // ancestors or descendants are refused.
		    if (! (nodes.size() <= 0
			    || !(nodes.elementAt(0) instanceof String)
			    || nodes.elementAt(0) == ((Hierarchy.HNode) node).cog 
			    || typeH.isKindOf(((Hierarchy.HNode) node).cog,
				    (String) nodes.elementAt(0)) || typeH.isKindOf(
			    (String) nodes.elementAt(0),
			    ((Hierarchy.HNode) node).cog))) {
			dtde.acceptDrag(DnDConstants.ACTION_COPY);
			return;
		    }
		} catch (Exception e) {
		}
	    }
	    // This is also reached when reading the transfer data throws, because the catch block is
	    // empty.
	    dtde.rejectDrag();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragOver(DropTargetDragEvent)
	 */
	public void dragOver(DropTargetDragEvent dtde) {
	    // The check runs again on every move, because the node under the cursor changes as the
	    // drag moves.
	    dragEnter(dtde);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragExit(DropTargetEvent)
	 */
	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(DropTargetDragEvent)
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#drop(DropTargetDropEvent)
	 */
	public void drop(DropTargetDropEvent dtde) {
	    Point pt = dtde.getLocation();
	    DropTargetContext dtc = dtde.getDropTargetContext();
	    HierarchyJTree tree = (HierarchyJTree) dtc.getComponent();
	    // The drop goes to the row nearest the drop point, which is the same rule dragEnter used
	    // when it accepted the drag.
	    TreePath parentpath = tree.getClosestPathForLocation(pt.x, pt.y);
	    Hierarchy.HNode parent = (Hierarchy.HNode) parentpath
		    .getLastPathComponent();
	    boolean accepted = false;
	    try {
		Vector nodes = (Vector) dtde.getTransferable().getTransferData(
			HierarchyTransferableTreeNode.NODE_FLAVOR);
		// Only the first dragged element is used; any further elements in the vector are ignored.
		String droppedNode = (String) nodes.elementAt(0);
		if (droppedNode != null) {
		    dtde.acceptDrop(dtde.getDropAction());
		    // accepted tells the catch block whether to report a failed completion or a rejection.
		    accepted = true;
		    JGraphEdition edition = last_pEnv.getEditionHandler()
			    .getEdition(type);
		    if (edition != null) {
			final KindOfConnection cnxFactory = new KindOfConnection(
				last_pEnv);
			ArrayList<DisplayedEdge> edges = new ArrayList<DisplayedEdge>();
			DisplayedVertex v1 = null;
			DisplayedVertex v2 = null;
			// The switch uses the tree's own hierarchy code, which uses the same codes as titleOf.
			switch (tree.getTypeHierarchy()) {
			case 1:
			    v1 = new ConceptTypeVertex((String) nodes
				    .elementAt(0));
			    v2 = new ConceptTypeVertex(parent.cog);
			    break;
			case 2:
			    v1 = new RelationTypeVertex((String) nodes
				    .elementAt(0));
			    v2 = new RelationTypeVertex(parent.cog);
			    break;
			case 3:
			    v1 = new NestingTypeVertex((String) nodes
				    .elementAt(0));
			    v2 = new NestingTypeVertex(parent.cog);
			    break;
			default:
			    break;
			}
			// The bitwise AND of two 0/1 flags is 1 only when both vertices exist, which happens
			// for codes 1 to 3. For any other code, no edge is inserted.
			int b = (v1 != null ? 1 : 0)
				& (v2 != null ? 1 : 0);
			if (b != 0) {
			    // The edge joins the vertices the edition shows, from the parent node the type
			    // landed on (the supertype) to the dropped type.
			    edges.add(cnxFactory.createConnection(edition.getVertex(v2.getId()),
				    edition.getVertex(v1.getId())));
			    edition.insertEdges(edges, null);
			}
		    } else {
			// A kind-of edge goes from the subtype to its supertype.
			last_pEnv.getVocabulary().getHierarchy(
				tree.getTypeHierarchy()).addEdge(droppedNode,
				parent.cog);
		    }
		    // Both branches refresh the tree before the drop is reported as complete.
		    tree.update();
		    dtde.dropComplete(true);
		} else {
		    dtde.rejectDrop();
		}
	    } catch (Exception e) {
		e.printStackTrace();
		// An exception after acceptance ends the drop as failed. An earlier one, such as a
		// ClassCastException when the first element is not a String, rejects the drop.
		if (accepted) {
		    dtde.dropComplete(false);
		} else {
		    dtde.rejectDrop();
		}
	    }
	}
    }
}
