package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.EditorPermissionsProperty;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Class Action to edit hierarchies vocabularies (concept types, relation types, ...).
 */
public class EditHierarchyAction
    extends EditorAction
{
  /** Small Icons used to represent the hierarchy edition actions in the tool bar. */
  protected static final ImageIcon editHIcon[] =
    {
      new ImageIcon(TallaTecEditor.class.getResource("resources/concept_type.png")),
      new ImageIcon(TallaTecEditor.class.getResource("resources/relation_type.png")),
      new ImageIcon(TallaTecEditor.class.getResource("resources/nesting_type.png")),
    };


  /** Parameter given to actionPerformed method. */
  private int num_hierarchy;

  /**
   * Constructor.
   * @param num_hierarchy number of hierarchy to edit ( 0 = concept types , 1 = relation types, 2 = nesting types)
   */
  public EditHierarchyAction(int num_hierarchy)
  {
    super();
        
    this.num_hierarchy = num_hierarchy;
    // num_hierarchy must be 0, 1 or 2. It indexes editHIcon directly, so any other value throws
    // ArrayIndexOutOfBoundsException before the switch is reached.
    putValue(Action.SMALL_ICON,editHIcon[num_hierarchy]);

    // The cases follow the icon order: 0 concept types, 1 relation types, 2 nesting types.
    switch( num_hierarchy )
      {
      case 0 : 
        putValue(Action.NAME,"Edit concept types");
        putValue(Action.SHORT_DESCRIPTION,"Edit concept types hierarchy");
        putValue(Action.LONG_DESCRIPTION,"Edit concept types hierarchy graph");
        putValue(Action.MNEMONIC_KEY,new Integer('o'));
        putValue(Action.ACTION_COMMAND_KEY,"edit-concept-types-action");
        break;

      case 1 : 
        putValue(Action.NAME,"Edit relation types");
        putValue(Action.SHORT_DESCRIPTION,"Edit relation types hierarchy");
        putValue(Action.LONG_DESCRIPTION,"Edit relation types hierarchy graph");
        putValue(Action.MNEMONIC_KEY,new Integer('r'));
        putValue(Action.ACTION_COMMAND_KEY,"edit-relation-types-action");
        break;

      case 2 : 
        putValue(Action.NAME,"Edit nesting types");
        putValue(Action.SHORT_DESCRIPTION,"Edit nesting types hierarchy");
        putValue(Action.LONG_DESCRIPTION,"Edit nesting types hierarchy graph");
        putValue(Action.MNEMONIC_KEY,new Integer('n'));
        putValue(Action.ACTION_COMMAND_KEY,"edit-nesting-types-action");
        break;
      }

    // Update button state after creation.
    updateState();
  }

  /**
   * Switch to the hierarchy editor where Desktop Pane is used to store Hierarchy Editors.
   */
  public void actionPerformed(ActionEvent e){
    // The result of selectHierarchyEditor does not change the flow; editHierarchy is called either
    // way.
    if(!EditorManager.instance().selectHierarchyEditor(num_hierarchy)){
      // nothing more to do when the hierarchy editor could not be selected
    }
    EditorManager.instance().editHierarchy(num_hierarchy,true,null);
  }
    
  /**
   * Enable this tool if the vocabulary exists and vocabulary changes are allowed.
   */
  public void updateState()
  {
    // The cast assumes the profile holds an EditorPermissionsProperty under
    // "permission"/"editors_permissions". The constructor calls updateState, so this lookup
    // already runs when the action is built.
    EditorPermissionsProperty pprop = (EditorPermissionsProperty)ProfileHandler.instance().getProperty("permission","editors_permissions");
    // this action is enabled when vocabulary exists 
    setEnabled(EditorManager.instance().getVocabulary() !=  null && pprop.allowChangeVocabulary());
  }

}// EOC
