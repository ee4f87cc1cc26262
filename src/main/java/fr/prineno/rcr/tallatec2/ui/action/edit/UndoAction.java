/*
 * Swing action that undoes one step of the current edition's history. The one-argument constructor
 * passes a null edition to the two-argument one, which hands it to `EditorAction`. `updateState`
 * enables the action only when the edition's undo manager can undo. `actionPerformed` re-checks
 * that, undoes one step, then asks the project to refresh its actions.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.undo.UndoManager;

/**
 * Undoes the last change of the current edition, through its undo manager.
 */
public class UndoAction extends EditorAction {

  protected static final ImageIcon undoIcon = IconFactory.getImageIcon("undo.gif"); // NOI18N

  private static final String ACTION_COMMAND_KEY_UNDO = "undo-command";

  private static final String NAME_UNDO = "Undo...";

  private static final String SHORT_DESCRIPTION_UNDO = "Undo";

  private static final String LONG_DESCRIPTION_UNDO = "Cancel the last change of the current graph.";

  private static final int MNEMONIC_KEY_UNDO = KeyEvent.VK_U;

  public UndoAction(ITallatecProject pEnv) {
    // No edition is attached here, so `getEdition` decides which edition is used.
    this(pEnv, null);
  }

  public UndoAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
    super(pEnv, attached_ed);
    putValue(NAME, NAME_UNDO);
    putValue(SMALL_ICON, undoIcon);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNDO);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_UNDO);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNDO));
    // The Ctrl+Z accelerator works in addition to the U mnemonic.
    putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNDO);
  }

  /**
   * Enabled only when an edition is open and its undo manager can undo.
   */
  @Override
  public void updateState() {
    JGraphEdition edition = getEdition();
    // Null-checked so a closed edition disables the action instead of throwing.
    UndoManager undoManager = (edition == null) ? null : edition.getUndoManager();
    setEnabled(undoManager != null && undoManager.canUndo());
  }

  @Override
  public void actionPerformed(ActionEvent event) {
    JGraphEdition edition = getEdition();
    // Re-checked because the enabled flag may be stale; `undo()` on a manager that cannot undo
    // throws `CannotUndoException`.
    if (edition == null || !edition.getUndoManager().canUndo()) {
      return;
    }
    edition.getUndoManager().undo();
    // Called only after `undo()` has changed the history, so the refreshed actions see the new
    // state.
    pEnv.updateActions();
  }
}
