/*
 * Renders a tree cell for a DefaultMutableTreeNode: when its user object is a CGObject, the text
 * is its LABEL followed, in parentheses, by the LABEL of the entry in the vocabulary's
 * NESTING_TYPE_HIERARCHY whose id is the object's "pattern" value. Any other user object is shown
 * by its string form. Colours and font are set the same way in both cases, and the same component
 * is returned for every cell.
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

public class PatternTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

    protected Font defaultFont=new Font("SansSerif", Font.PLAIN, 11);
    protected boolean selected;
    
    public PatternTreeCellRenderer() {	
        // An opaque label paints its own background, so the colours chosen below actually show.
        setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,boolean expanded, boolean leaf, int row, boolean hasFocus) {


       	if (value instanceof DefaultMutableTreeNode) {
       		if (((DefaultMutableTreeNode)value).getUserObject() instanceof CGObject) {
	       		CGObject cog = (CGObject)((DefaultMutableTreeNode)value).getUserObject();
	       		// The hierarchy is fetched through the editor singleton each time a cell is
	       		// painted.
	       		HierarchyProperty hprop = (HierarchyProperty) EditorManager.instance().getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");
	       		CGObject type = hprop.searchById((String)cog.getPropertyValue("pattern"));
				System.out.println("type="+type);
	       		// For example, LABEL "Door" with a pattern entry labelled "Part" gives "Door
	       		// (Part)".
	       		String text = (String) cog.getPropertyValue("LABEL")+" ("+(String) type.getPropertyValue("LABEL")+")";
	       		setText(text);
	       		setToolTipText(cog.toString());
       		}
       		else {
       			setText(((DefaultMutableTreeNode)value).getUserObject()+"");
       			// The tooltip is cleared because this one component is reused for every row.
       			setToolTipText(null);
       		}
 			Color bg_color = Color.white;
     		Color fg_color = Color.black;

            // This reads the selected parameter, not the field of the same name.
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
