/*
 * Edits the label of a type node in a type hierarchy tree in place. getTreeCellEditorComponent
 * remembers the edited Hierarchy.HNode in item and shows the node's label in the project language
 * instead of the node object. getCellEditorValue then checks the trimmed text against the labels
 * of the same hierarchy (1 concept, 2 relation, 3 nesting types). If another type already uses the
 * label, it shows an error; otherwise it stores the label under the node's id and refreshes the
 * type editors and displayed texts. For a node edit it returns the node id (cog), not the typed
 * label, so getTreeCellEditorComponent must run before getCellEditorValue.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.HierarchyJTree;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.LabelUtils;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A TreeCellEditor for a type hierarchy JTree (cf {@link fr.prineno.rcr.tallatec2.ui.util.HierarchyJTree HierarchyJTree}).
 */
public class VocabularyTreeCellEditor extends DefaultTreeCellEditor {

	/**
	 * Icon used by determineOffset in place of the renderer's icon while a cell is being edited.
	 */
	protected ImageIcon editing_icon = IconFactory.getImageIcon("edit.gif");
	/**
	 * Set only when getTreeCellEditorComponent receives an HNode and never cleared, so
	 * getCellEditorValue works on the last node passed there.
	 */
	private Object item; // edited value
	private ITallatecProject pEnv;
	
	/**
	 * Create a TreeCellEditor for a Vocabulary JTree
	 * @param env associated project
	 * @param tree the Tree associated to this editor
	 * @param renderer the renderer to use in this editor
	 */
	public VocabularyTreeCellEditor(ITallatecProject env, javax.swing.JTree tree,DefaultTreeCellRenderer renderer) {
		super(tree,renderer);
		pEnv = env;
	}
	
	@Override
	public Object getCellEditorValue() {
		// Text typed in the editor component; it is cast to String below, which relies on the
		// default text field editor.
		Object value = super.getCellEditorValue();
		// Values other than an HNode skip every vocabulary step and are returned unchanged.
		if(item != null && item instanceof Hierarchy.HNode){
			Hierarchy.HNode item_t = (Hierarchy.HNode) item;
			String cog = item_t.cog;
			String newValue = (String) value;
			// 1: concept types
			if(((HierarchyJTree)tree).getTypeHierarchy() == 1 && newValue.trim().length()>0)
			{
				// check homonyms
				Vocabulary voc = pEnv.getVocabulary();
				// The homonym search looks first in the vocabulary for the current language, then
				// among concept types known only to an open concept type editor.
				String found_ct = voc.getConceptTypeId(newValue.trim(),pEnv.getLanguage());
				if(found_ct == null && pEnv.getConceptTypeEdition() != null)
				{
					found_ct = LabelUtils.findInEditor(pEnv,1,newValue.trim());
				}
				if(found_ct != null)
				{
					// A label found on the same type (cog) is accepted silently; on another type
					// an error dialog is shown. Example: renaming t1 to a label held by t2 reports
					// "Type t2 already exists".
					if(!found_ct.equals(cog))
					{
						JOptionPane.showMessageDialog(pEnv.getFrame(),"Type "+found_ct +" already exists. Homonymous concepts are not allowed.\nUse existing type or define new label.","Edition abort",JOptionPane.ERROR_MESSAGE);
					}
					// Both cases return cog without touching the vocabulary, so the node keeps its
					// former label.
					return cog;
				}
				// The type id is kept and only its label in the current language is replaced by
				// the trimmed text.
				pEnv.getVocabulary().addConceptType(cog,newValue.trim(),null,pEnv.getLanguage());
				ConceptTypeEdition ed = pEnv.getConceptTypeEdition();
				if(ed != null)
				{
					// type is displayed in type edition
					DisplayedObject dobj = ed.getVertex(cog);
					// The vertex for this type in the open concept type editor is refreshed so
					// that its label follows the new one.
					ed.refresh(dobj);
				}
				// Texts that show this type are updated and the graph set is marked dirty, so the
				// change appears on screen and is seen as unsaved.
				pEnv.updateDisplayedTextForType(cog);
				pEnv.dirtyGraphSet();
			}
			// 2: relation types
			else if(((HierarchyJTree)tree).getTypeHierarchy() == 2 && newValue.trim().length()>0)
			{
				// check homonyms
				Vocabulary voc = pEnv.getVocabulary();
				String found_rt = voc.getRelationTypeId(newValue.trim(),pEnv.getLanguage());
				if(found_rt == null && pEnv.getRelationTypeEdition() != null)
				{
					found_rt = LabelUtils.findInEditor(pEnv,2,newValue.trim());
				}
				if(found_rt != null)
				{
					if(!found_rt.equals(cog))
					{
						JOptionPane.showMessageDialog(pEnv.getFrame(),"Type "+found_rt +" already exists. Homonymous relations are not allowed.\nUse existing type or define new label.","Edition abort",JOptionPane.ERROR_MESSAGE);
					}
					return cog;
				}
				pEnv.getVocabulary().addRelationType(cog,newValue.trim(),null,pEnv.getLanguage());
				RelationTypeEdition ed = pEnv.getRelationTypeEdition();
				if(ed != null)
				{
					// type is displayed in type edition
					DisplayedObject dobj = ed.getVertex(cog);
					ed.refresh(dobj);
				}
				pEnv.updateDisplayedTextForType(cog);
				pEnv.dirtyGraphSet();
			}
			// 3: nesting types
			else if(((HierarchyJTree)tree).getTypeHierarchy() == 3 && newValue.trim().length()>0)
			{
				// check homonyms
				Vocabulary voc = pEnv.getVocabulary();
				String found_nt = voc.getNestingTypeId(newValue.trim(),pEnv.getLanguage());
				if(found_nt == null && pEnv.getNestingTypeEdition() != null)
				{
					found_nt = LabelUtils.findInEditor(pEnv,3,newValue.trim());
				}
				if(found_nt != null)
				{
					if(!found_nt.equals(cog))
					{
						JOptionPane.showMessageDialog(pEnv.getFrame(),"Type "+found_nt +" already exists. Homonymous nesting types are not allowed.\nUse existing type or define new label.","Edition abort",JOptionPane.ERROR_MESSAGE);
					}
					return cog;
				}
				pEnv.getVocabulary().addNestingType(cog,newValue.trim(),null,pEnv.getLanguage());
				NestingTypeEdition ed = pEnv.getNestingTypeEdition();
				if(ed != null)
				{
					// type is displayed in type edition
					DisplayedObject dobj = ed.getVertex(cog);
					ed.refresh(dobj);
				}
				pEnv.updateDisplayedTextForType(cog);
				pEnv.dirtyGraphSet();
			}
			// Blank text or another hierarchy number leaves the vocabulary untouched and still
			// returns the node id.
			return cog;
		}
		else
			return value;
	}
	

	@Override
	protected void determineOffset(JTree tree, Object value,
			boolean isSelected, boolean expanded, boolean leaf, int row) {
		// Ignores the renderer's icon: the editing icon is always shown, and the text field starts
		// after its width plus the renderer's icon gap.
		editingIcon = editing_icon;
		offset = (renderer.getIconTextGap() + editing_icon.getIconWidth());
				
	}
	
	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
		Object newValue = value;
		if(value instanceof Hierarchy.HNode)
		{
			Hierarchy.HNode item_t = (Hierarchy.HNode) value;
			item = item_t;
			// The label comes from the translator chosen by the tree's hierarchy number, so the
			// user edits a readable label and not the id.
			newValue = pEnv.getVocabulary().getTranslator(((HierarchyJTree)tree).getTypeHierarchy()).getLabel(item_t.cog,pEnv.getLanguage());
		}
		return super.getTreeCellEditorComponent(tree,newValue,isSelected,expanded,leaf,row);
	}
	



}
