package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectFactory;
import fr.prineno.rcr.tallatec.model.ConceptTypeFactory;
import fr.prineno.rcr.tallatec.model.HierarchyProperty.HNode;
import fr.prineno.rcr.tallatec.model.NestedGraphTypeFactory;
import fr.prineno.rcr.tallatec.model.RelationTypeFactory;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renames the types in the vocabulary trees. The new label goes through the in-place edition of
 * the factory of the type's nature, which refuses homonyms, reads an "xx:" language prefix and
 * updates the vocabulary and the editors. The tree model itself ignores the edited value.
 */
public class VocabularyTreeCellEditor extends DefaultTreeCellEditor {

	protected static final ImageIcon editing_icon = new ImageIcon(TallaTecEditor.class.getResource("resources/edit.gif"));

	/** the node being edited, or null */
	protected HNode item;

	public VocabularyTreeCellEditor(JTree tree, DefaultTreeCellRenderer renderer) {
		super(tree, renderer);
	}

	/** the factory renaming the types of this nature, or null */
	protected CGObjectFactory getFactory(int nature) {
		switch (nature) {
		case 2:
			return new ConceptTypeFactory();
		case 4:
			return new RelationTypeFactory();
		case 6:
			return new NestedGraphTypeFactory();
		default:
			return null;
		}
	}

	/** edition starts from the label of the type */
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		item = (value instanceof HNode) ? (HNode) value : null;
		if (item != null)
			value = item.cog.getPropertyValue("LABEL");
		return super.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
	}

	/** renames the type of the edited node and gives the node back */
	public Object getCellEditorValue() {
		Object value = super.getCellEditorValue();
		if (item == null)
			return value;
		CGObject type = item.cog;
		CGObjectFactory factory = getFactory(type.getNature());
		if (factory != null && factory.acceptEditInPlace(type, (String) value)) {
			factory.editInPlace(type, (String) value);
			EditorManager.instance().dirtyVocabulary();
		}
		return item;
	}

	protected void determineOffset(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		editingIcon = editing_icon;
		offset = renderer.getIconTextGap() + editing_icon.getIconWidth();
	}
}
