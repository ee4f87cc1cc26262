package fr.prineno.rcr.tallatec.editor;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * The CGObjects of the nodes dragged from a hierarchy tree, as a Vector.
 */
public class HierarchyTransferableTreeNode implements Transferable {

	/** a drag between trees and editors of this program: the objects themselves, not serialized copies */
	public static final DataFlavor NODE_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=java.util.Vector",
			"Hierarchy tree nodes");

	protected Vector nodes;

	public HierarchyTransferableTreeNode(Vector nodes) {
		this.nodes = nodes;
	}

	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { NODE_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return NODE_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!NODE_FLAVOR.equals(flavor))
			throw new UnsupportedFlavorException(flavor);
		return nodes;
	}
}
