package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action class which groups the selection of current graph.
 */
public class GroupAction
    extends EditorAction
{
  /** Icon that represents Group Action. */
  protected static final ImageIcon groupIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/group.gif"));
  /** Group action command string key. */
  private static final String ACTION_COMMAND_KEY_GROUP = "group-command";
  /** Group action name. */
  private static final String NAME_GROUP = "Group";
  /** Short description of Group Action. */
  private static final String SHORT_DESCRIPTION_GROUP = "Group";
  /** Long description of Group Action. */
  private static final String LONG_DESCRIPTION_GROUP = "Create a nested graph or insert nested graphs into vertex dependending on selection.";
  /** Group Action Mnemonic key to display menu item. */
  private static final int MNEMONIC_KEY_GROUP = KeyEvent.VK_G;

  /**
   * Constructor without parameter. Used to map the action without editor keymap.
   */
  public GroupAction()
  {
    // No editor is attached; the action always works on the current editor.
    super();
    putValue(Action.NAME,NAME_GROUP);
    putValue(Action.SMALL_ICON,groupIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_GROUP);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_GROUP);
    putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_GROUP));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_GROUP);
  }

  /**
   * Updates the enable state of this action.
   * This action is enabled if current graph exists, accepts grouping and if selection size is greater than zero.
   */
  public void updateState()
  {
    TallaTecEditor ed = getEditor();
    boolean avail = (ed != null);
    // The editor is tested first, so acceptGroupingAction and the selection count are queried only
    // when an editor exists.
    setEnabled(avail && ed.acceptGroupingAction() && ed.getSelectionCount() > 0);
  }

  /**
   * group the selected objects of the current editor.
   */
  public void actionPerformed(ActionEvent e)
  {
    TallaTecEditor ed = getEditor();
    if( ed  == null )
      return;

    // The enabled conditions are not checked again here; only a missing editor stops the call.
    ed.group();
  }

} // EOC
