/*
 * Shows the markers of a MarkerProperty as a flat tree: a root with one leaf per marker, sorted by
 * MarkerComparator. update rebuilds the root, then installs a new model, the inner renderer and a
 * drag transfer handler. The no-argument update fetches the "MARKERS" property from the editor
 * vocabulary first.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.MarkerProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.TreeSet;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;

public class MarkersJTree extends JTree
{
	// attribute

	private DefaultMutableTreeNode root;

	// constructor
	public MarkersJTree(MarkerProperty prop)
	{
		root = new DefaultMutableTreeNode();

		setEditable(false);
		update(prop);
	}

	// renderer

	public class MarkerTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
	{
		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);
		protected boolean selected;

		public MarkerTreeCellRenderer()
		{
			setOpaque(true);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			String txt = "";
			Color backgroundColor = Color.white;
			Color foregroundColor = null;
			Object uo;

			// The one renderer component is reused for every row, so text, tooltip, colours and
			// font are reset before each row.
			setText(txt);
			setToolTipText(null);
			this.setForeground(foregroundColor);
			this.setBackground(backgroundColor);
			this.setFont(defaultFont);

			if (value instanceof DefaultMutableTreeNode)
			{
				uo = ((DefaultMutableTreeNode) value).getUserObject();

				if (uo instanceof CGObject)
				{
					CGObject cog = (CGObject) uo;
					// Only objects of nature 17 get text, shaped as "LABEL (type)"; any other
					// CGObject row has empty text but still gets a tooltip.
					if (cog.getNature() == 17)
						txt = (String) cog.getPropertyValue("LABEL") + " (" + cog.getType() + ")";

					setText(txt);
					setToolTipText(cog.toString());

					// Selected rows get a blue background with white text; other rows stay white
					// with a null foreground.
					if (selected)
					{
						backgroundColor = new Color(0.29f, 0.349f, 0.643f);
						foregroundColor = Color.white;
					}
					this.setForeground(foregroundColor);
					this.setBackground(backgroundColor);
					this.setFont(defaultFont);
				}
			}
			return this;
		}
	}

	// methods
	public void update(MarkerProperty prop)
	{
		// The TreeSet keeps one marker per group the comparator ranks equal, so such duplicates
		// appear once.
		TreeSet<CGObject> markers = new TreeSet<CGObject>(new MarkerComparator());
		markers.addAll(prop.getAllMarkers());
		root = new DefaultMutableTreeNode();

		DefaultMutableTreeNode node;
		for (CGObject object : markers)
		{
			// Passing false forbids children, so each marker stays a leaf under the root.
			node = new DefaultMutableTreeNode(object, false);
			root.add(node);
		}

		@SuppressWarnings("serial")
		DefaultTreeModel model = new DefaultTreeModel(root)
		{
			public Object getRoot()
			{
				return root;
			}
		};

		setModel(new DefaultTreeModel(root));
		setRootVisible(true);
		setShowsRootHandles(true);

		setDragEnabled(true);
		setCellRenderer(new MarkerTreeCellRenderer());
		setTransferHandler(new HierarchyTreeTransferHandler());

		repaint();
		treeDidChange();
	}

	public void update()
	{
		update((MarkerProperty) EditorManager.instance().getVocabulary().getProperty("MARKERS"));
	}

}
