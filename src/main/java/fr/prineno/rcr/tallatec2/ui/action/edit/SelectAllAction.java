/*
 * Selects every displayed object in the current edition, vertices and arcs alike, by calling its
 * selectAll. updateState enables the action exactly when an edition is available, and
 * actionPerformed returns without effect when there is none.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class SelectAllAction extends EditorAction {

  private static final String ACTION_COMMAND_KEY_SELECT_ALL = "select-all-command";

  private static final String NAME_SELECT_ALL = "Select all";

  private static final String SHORT_DESCRIPTION_SELECT_ALL = "Select all objects";

  private static final String LONG_DESCRIPTION_SELECT_ALL = "Select all displayed objects (vertices and arcs)";

  private static final int MNEMONIC_KEY_SELECT_ALL = KeyEvent.VK_S;

  public SelectAllAction(ITallatecProject pEnv) {
    // No edition is passed to the superclass here, so the edition acted on is whatever getEdition
    // returns at the time of the click.
    super(pEnv);
    putValue(NAME, NAME_SELECT_ALL);

    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SELECT_ALL);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SELECT_ALL);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SELECT_ALL));

    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SELECT_ALL);
  }

  @Override
public void updateState() {
    JGraphEdition edition = getEdition();
    boolean avail = (edition != null);
    setEnabled(avail);
  }

  @Override
public void actionPerformed(ActionEvent event) {
    JGraphEdition edition = getEdition();
    if (edition == null) {
      return;
    }
    // Selection is delegated entirely to the edition; this action holds no selection state of its
    // own.
    edition.selectAll();
  }

}
