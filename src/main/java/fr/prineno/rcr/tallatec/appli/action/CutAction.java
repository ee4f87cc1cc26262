package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.TransferHandler;

/**
 * Action class that cut from current graph elements.
 *
 * <p>Cut is delegated to built-in transfert handler.</p>
 */
public class CutAction
    extends EditorAction
{
  /** Small Icon that represents Cut Action. */
  protected static final ImageIcon cutSmallIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/cut.gif"));
  /** Cut action command string key. */
  private static final String ACTION_COMMAND_KEY_CUT = "cut-command";
  /** Cut Action name. */
  private static final String NAME_CUT = "Cut...";
  /** Short description of Cut Action. */
  private static final String SHORT_DESCRIPTION_CUT = "Cut";
  /** Long description of Cut Action. */
  private static final String LONG_DESCRIPTION_CUT = "Remove the selected objects from current graph. It is now available to be pasted elsewhere.";
  /** Cut Action Mnemonic key to display menu item. */
  private static final int MNEMONIC_KEY_CUT = KeyEvent.VK_T;

  /**
   * Constructor without parameter. Used to map the action without editor keymap.
   */
  public CutAction()
  {
    // Null means no attached editor; the action still works on whatever editor EditorManager
    // reports as current.
    this(null);
  }

  /**
   * Constructor.
   * @param attached_ed editor for this Action is valid.
   */
  public CutAction(TallaTecEditor attached_ed)
  {
    super(attached_ed);
    putValue(Action.NAME,NAME_CUT);
    putValue(Action.SMALL_ICON,cutSmallIcon);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_CUT);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_CUT);
    putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_CUT));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_CUT);
  }

  /**
   * This action enabled if current graph exists and if selection size is greater than zero.
   */
  public void updateState()
  {
    TallaTecEditor ed = getEditor();
    boolean avail = (ed != null);
    // The null test comes first so that && short-circuits and getSelectionCount is never called on
    // a missing editor.
    setEnabled(avail && ed.getSelectionCount() > 0);
  }

  /**
   * Delegates the CUT action to editor's transfert handler.
   */
  public void actionPerformed(ActionEvent e)
  {
    // The cut event is built with the editor's component as its source, because Swing's
    // TransferHandler cut action acts on the handler of the event's source component. The paste
    // flag is raised only after the cut has been delegated.
    TallaTecEditor ed = getEditor();
    if( ed  == null )
      return;

    /** Delegate the "Cut" action to the editor's transfert handler */
    TransferHandler.getCutAction().actionPerformed(new ActionEvent(ed.getComponent(),
                                                                   ActionEvent.ACTION_PERFORMED,
                                                                   ACTION_COMMAND_KEY_CUT));

    // Set the paste to true to inform that Paste action can execute.
    PasteAction.setPaste(true);
  }

}
