/*
 * Renders pattern tree rows: a node holding a CGObject shows its label and the label of its type,
 * looked up by id in the editor vocabulary's "NESTING_TYPE_HIERARCHY" property, with the object's
 * toString as tooltip, while any other node shows its user object as text. Selected rows get white
 * text on blue, others black on white.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Shows each pattern as "label (type label)", with the type found in the nesting type hierarchy.
 */
public class PatternTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer
{
	protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);

	protected boolean selected;

	public PatternTreeCellRenderer()
	{
		setOpaque(true);
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		if (value instanceof DefaultMutableTreeNode)
		{
			if (((DefaultMutableTreeNode) value).getUserObject() instanceof CGObject)
			{
				CGObject cog = (CGObject) ((DefaultMutableTreeNode) value).getUserObject();
				// The hierarchy is fetched from the editor for every row painted, so each repaint
				// reflects the current vocabulary.
				HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
				// The "pattern" property holds the id of that type.
				CGObject type = hprop.searchById((String) cog.getPropertyValue("pattern"));
				String text = (String) cog.getPropertyValue("LABEL") + " (" + (String) type.getPropertyValue("LABEL") + ")";
				setText(text);
				setToolTipText(cog.toString());
			}
			else
			{
				// String.valueOf turns a null user object into the text "null".
				setText(String.valueOf(((DefaultMutableTreeNode) value).getUserObject()));
				setToolTipText(null);
			}

			// The same component paints every row, so colours are reset on each call.
			Color backgroundColor = Color.white;
			Color foregroundColor = Color.black;

			if (selected)
			{
				backgroundColor = new Color(0.29f, 0.349f, 0.643f);
				foregroundColor = Color.white;
			}
			this.setForeground(foregroundColor);
			this.setBackground(backgroundColor);
			this.setFont(defaultFont);
		}
		// A value that is not a DefaultMutableTreeNode keeps the text, tooltip and colours left by
		// the previous call.
		return this;
	}
}
