package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.appli.EditorManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
  This action asks the user whether he must exit the system
  and if he wants save the current project in case that it has changed.
 */
public class ExitAction
    extends EditorAction
{
  /** Exit action command string key. */
  private static final String ACTION_COMMAND_KEY_EXIT = "exit-command";
  /** Exit action name. */
  private static final String NAME_EXIT = "Exit";
  /** Short description of Exit Action. */
  private static final String SHORT_DESCRIPTION_EXIT = "Quit application";
  /** Long description of Exit Action. */
  private static final String LONG_DESCRIPTION_EXIT = "Terminate with TallaTec ?";
  /** Exit Action Mnemonic key to display menu item. */
  private static final int MNEMONIC_KEY_EXIT = KeyEvent.VK_X;

  /**
   * Constructor.
   */
  public ExitAction()
  {
    super();

    putValue(Action.NAME,NAME_EXIT);
    putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_EXIT);
    putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_EXIT);
    putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_EXIT));
    putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_EXIT);
  }

  /**
   * answer to the action.
   * - if current project has changed, ask the user if he wants to save something.
   * @param e event that contains extra informations.
   */
  public void actionPerformed(ActionEvent e)
  {
    // 1. Ask user if he want to save his 
    //    ongoing work, if something has changed.
    if(EditorManager.instance().isDirty())
      {
        //
        // Ask confirmation to save.
        //
        int reply = JOptionPane.showConfirmDialog(EditorManager.instance().getFrame(),
                                                  "Current project is not saved.\nSave it before exiting ?",
                                                  "Save current project",
                                                  JOptionPane.YES_NO_CANCEL_OPTION);
        // NO falls through to closing and exiting without saving.
        if( reply == JOptionPane.NO_OPTION )
          {
            // continue, don't save and exit at the end of this if.
          }
        // yes: save the project.
        // exit after saving the project.
        else if( reply == JOptionPane.YES_OPTION )
          {
            // The save runs with a null event, and the exit below follows whatever the save's
            // outcome.
            SaveAction save_act = new SaveAction(false);
            save_act.actionPerformed(null);
          }
        // cancel: do nothing.
        else
          {
            // Cancel, or closing the dialog, returns here without exiting.
            return;
          }
      }

    // Editors are closed before System.exit(0), which ends the JVM; nothing after this call runs.
    EditorManager.instance().closeAll();
    System.exit(0);
  }

  /**
   * This action is always enabled.
   */
  public void updateState()
  {
    setEnabled(true);
  }

} // EOC
