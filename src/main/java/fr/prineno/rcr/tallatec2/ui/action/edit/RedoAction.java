/*
 * Redo command that re-applies the last undone edit through the attached edition's UndoManager.
 * updateState enables the action only when an edition exists and its manager reports canRedo.
 * undoableEditHappened simply reruns that check, so whoever learns of a new edit can call it to
 * refresh the button.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.undo.UndoManager;

public class RedoAction extends EditorAction {

  protected static final ImageIcon redoIcon = IconFactory.getImageIcon("redo.gif"); // NOI18N

  private static final String ACTION_COMMAND_KEY_REDO = "redo-command";

  private static final String NAME_REDO = "Redo...";

  private static final String SHORT_DESCRIPTION_REDO = "Redo";

  private static final String LONG_DESCRIPTION_REDO = "Cancel previous undo action.";

  private static final int MNEMONIC_KEY_REDO = KeyEvent.VK_R;

  public RedoAction(ITallatecProject pEnv) {
    // Delegates with a null attached edition, so the edition the action works on is whatever
    // getEdition returns when it is called.
    this(pEnv, null);
  }

  public RedoAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
    super(pEnv, attached_ed);
    putValue(NAME, NAME_REDO);

    putValue(SMALL_ICON, redoIcon);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_REDO);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_REDO);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REDO));

    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REDO);
  }

  @Override
public void updateState() {
    JGraphEdition edition = getEdition();
    boolean avail = (edition != null);
    if (avail) {
    	// A present edition is assumed to always supply a non-null undo manager; a null one would
    	// throw here.
    	UndoManager undoManager = edition.getUndoManager();
      setEnabled(undoManager.canRedo());
    }
    else {
      setEnabled(false);
      // The name is reset only when no edition is present; with an edition, only the enabled flag
      // changes.
      putValue(NAME, NAME_REDO);
    }
  }

  @Override
public void actionPerformed(ActionEvent event) {

    JGraphEdition edition = getEdition();
    if (edition == null) {
      return;
    }

    // UndoManager.redo throws CannotRedoException when nothing can be redone; no canRedo check is
    // made here, so this call depends on updateState having disabled the action in that case.
    edition.getUndoManager().redo();
  }

  public void undoableEditHappened() {
    updateState();
  }
}
