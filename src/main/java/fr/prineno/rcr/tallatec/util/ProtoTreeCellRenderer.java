/*
 * Renders a tree cell for a DefaultMutableTreeNode: when the user object is a CGObject, the text
 * is its LABEL followed, in parentheses, by the LABEL of its pointer type. The pointer type is
 * found by searching the hierarchy that Prototypics returns for the object's id for the object's
 * "pointerType" value. Other user objects show their string form. Colours and font are applied
 * identically in both cases, and one component serves every cell.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.appli.util.Prototypics;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class ProtoTreeCellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {

    protected Font defaultFont=new Font("SansSerif", Font.PLAIN, 11);
    protected boolean selected;
    
    public ProtoTreeCellRenderer() {	
        // Being opaque lets the label paint the background colour chosen below.
        setOpaque(true);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,boolean expanded, boolean leaf, int row, boolean hasFocus) {


       	if (value instanceof DefaultMutableTreeNode) {
       		if (((DefaultMutableTreeNode)value).getUserObject() instanceof CGObject) {
	       		CGObject cog = (CGObject)((DefaultMutableTreeNode)value).getUserObject();
	       		HierarchyProperty pointerHierarchy = Prototypics.getHierarchyForPointer(cog.getId());
	       		CGObject pointer = pointerHierarchy.searchById((String)(cog.getPropertyValue("pointerType")));
	       		String type = (String) pointer.getPropertyValue("LABEL");
	       		// For example, LABEL "Wheel" with a pointer labelled "Part" gives "Wheel (Part)".
	       		String text = (String) cog.getPropertyValue("LABEL")+" ("+type+")";
	       		setText(text);
	       		setToolTipText(cog.toString());
       		}
       		else {
       			// Concatenating with an empty string shows a null user object as "null".
       			setText(((DefaultMutableTreeNode)value).getUserObject()+"");
       		}
 			Color bg_color = Color.white;
     		Color fg_color = Color.black;

            // This uses the selected parameter, not the field of the same name.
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
