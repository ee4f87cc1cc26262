/*
 * Mouse listener for one hierarchy tree: a press shows the node under the pointer in a label, and
 * a release opens either a context menu or the hierarchy graph editor. Each instance is tied to
 * one tree, one label and one hierarchy index. It passes the index to the EditorManager calls that
 * open or reuse a graph editor and highlight the clicked type. The editor field links the menu
 * actions: the edit action stores the editor it opened or found, and the properties action later
 * uses it.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.action.EditPropertiesAction;
import fr.prineno.rcr.tallatec.appli.action.TranslateAction;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Classe définissant le listener associé à chaque arbre représentant les hiérarchies à gauche de la fenêtre.
 */
final 
class HierarchyMouseListener extends MouseAdapter {
	/**
	 * Editor stored by the popup's edit action; it stays null until that action runs.
	 */
	TallaTecEditor editor = null;
	final EditorManager manager;
	
	/**
	 * num_hierarchy is used as an index into manager.h_editors_id, so it must be within that
	 * array's range.
	 */
	HierarchyMouseListener(EditorManager manager, HierarchyJTree tree, JLabel label, int num_hierarchy) {
		this.manager = manager;
		this.tree = tree;
		this.label = label;
		this.num_hierarchy = num_hierarchy;
	}

	public void mousePressed(MouseEvent e) {
		int selRow = tree.getRowForLocation(e.getX(), e.getY());
		TreePath selPath = tree
			.getPathForLocation(e.getX(), e.getY());
		// getRowForLocation returns -1 when no row is under the pointer, and getPathForLocation
		// then returns null, so this row check also guards selPath.
		if (selRow != -1) {
			TreeNode node= ((TreeNode)selPath.getLastPathComponent());
			// Concatenating with an empty string puts the node's toString text in the label.
			label.setText("" + node);
		}
	}
	
	
	public void mouseReleased(MouseEvent e) {
		int selRow = tree.getRowForLocation(e.getX(), e.getY());
		TreePath selPath = tree
		.getPathForLocation(e.getX(), e.getY());
		if (selRow != -1) {
			// The popup trigger is tested as well as the right button because platforms differ on
			// which mouse event reports it.
			if(e.getClickCount() == 1 && (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger() ) ) {
				tree.setSelectionPath(selPath);
				// Nodes of this tree must be HierarchyProperty.HNode, or this cast throws
				// ClassCastException.
				HierarchyProperty.HNode node= ((HierarchyProperty.HNode)selPath.getLastPathComponent());
				// Style 0 is plain; the same 11-point font is applied to each menu entry.
				Font menuFont = new Font("SansSerif", 0, 11);
				JPopupMenu menu = new JPopupMenu();
				AbstractAction editHierarchyAction = new AbstractAction("Edit hierarchy graph", new ImageIcon(TallaTecEditor.class.getResource("resources/edit.gif"))) {
						public void actionPerformed(ActionEvent evt) {
							// reuse the already opened hierarchy editor if there is one
							if (manager.h_editors_id[num_hierarchy] != null) {
								editor = manager.editorTabbedPane.getEditor(manager.h_editors_id[num_hierarchy]);
							}
							else {
							editor = manager.editHierarchy(num_hierarchy, true, null);
							}
							manager.showTypeOnGraph(num_hierarchy, node.cog.getId());
						}
					};
				// The edit entry is greyed out unless the profile's editor permissions allow
				// changing the vocabulary; the other entries stay enabled.
				EditorPermissionsProperty permProp = (EditorPermissionsProperty) ProfileHandler.instance()
						.getProperty("permission", "editors_permissions");
				editHierarchyAction.setEnabled(permProp.allowChangeVocabulary());
				menu.add(editHierarchyAction).setFont(menuFont);
				menu.addSeparator();
				
				TranslateAction translateAction = new TranslateAction(node.cog);
				menu.add(translateAction).setFont(menuFont);
				menu.add(
						new AbstractAction("Rename") {
							public void actionPerformed(ActionEvent evt) {
								// Starts in-place editing of the clicked node's text in the tree.
								tree.startEditingAtPath(selPath);
							}
						}
					).setFont(menuFont);
				menu.addSeparator();
				menu.add(
						new AbstractAction("Properties...", EditPropertiesAction.editPropertiesIcon) {
							public void actionPerformed(ActionEvent evt) {
								EditPropertiesDialog dlg = new EditPropertiesDialog(node.cog, editor,
							"Object properties", true);
						dlg.show();
								// The edited object goes to refresh in a one-element Vector; if
								// the edit action never ran, the editor is null and no refresh
								// happens.
								Vector v = new Vector();
						v.addElement(node.cog);
								if( editor != null ) editor.refresh(v);
							}
						}
					).setFont(menuFont);
				// The menu opens at the release point, in the tree's coordinates.
				menu.show(tree, e.getX(),e.getY());
			}
			else if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				tree.setSelectionPath(selPath);
				HierarchyProperty.HNode node= ((HierarchyProperty.HNode)selPath.getLastPathComponent());
				
				// This calls editHierarchy directly and keeps the result in a local variable, so
				// the editor field is left unchanged.
				TallaTecEditor editor = manager.editHierarchy(num_hierarchy, true, null);
				manager.showTypeOnGraph(num_hierarchy, node.cog.getId());
				// Registers the tree with the returned editor after the clicked type is shown on
				// the graph.
				editor.addListener(tree);
		
				
			}
		}
	}
	
	
	private final HierarchyJTree tree;
	private final JLabel label;
	private final int num_hierarchy;
}
