package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.editor.HierarchyTransferableTreeNode;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty.HNode;

import java.awt.datatransfer.Transferable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Drags the objects of the selected nodes of a tree (type hierarchy nodes, or tree nodes holding
 * a CGObject such as markers; the type ids of the TallaTec2 hierarchy nodes) towards the editors, the module lists and the individuals.
 */
public class HierarchyTreeTransferHandler extends TransferHandler {

    public int getSourceActions(JComponent c) {
        return COPY;
    }

    /** the objects of the selected nodes, or nothing when none holds an object */
    protected Transferable createTransferable(JComponent c) {
        TreePath[] paths = ((JTree) c).getSelectionPaths();
        Vector nodes = new Vector();
        for (int i = 0; paths != null && i < paths.length; i++) {
            Object node = paths[i].getLastPathComponent();
            if (node instanceof HNode && ((HNode) node).cog.getId() != null)
                nodes.addElement(((HNode) node).cog);
            else if (node instanceof fr.prineno.rcr.tallatec2.kernel.util.Hierarchy.HNode)
                nodes.addElement(((fr.prineno.rcr.tallatec2.kernel.util.Hierarchy.HNode) node).cog);
            else if (node instanceof DefaultMutableTreeNode && ((DefaultMutableTreeNode) node).getUserObject() instanceof CGObject)
                nodes.addElement(((DefaultMutableTreeNode) node).getUserObject());
        }
        return nodes.size() == 0 ? null : new HierarchyTransferableTreeNode(nodes);
    }
}
