/*
 * Repaint command for the current edition, bound to F5 and the R mnemonic. When an edition is
 * present it passes every object from getAll to refresh; with no edition it does nothing.
 * updateState enables it exactly when an edition exists.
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

public class RefreshAction extends EditorAction {

  protected static final ImageIcon refreshIcon = IconFactory.getImageIcon("tofront.gif"); // NOI18N

  private static final String nameAction = "Refresh";

  private static final String shortDescAction = "Refresh graph";

  private static final String longDescAction = "Repaint all graph";

  private static final int mnemonicAction = KeyEvent.VK_R;

  private static final int keyAction = KeyEvent.VK_F5;

  /**
   * A modifier mask of 0 means the accelerator fires on F5 alone, with no Ctrl, Shift or Alt held.
   */
  private static final int keyModifier = 0;

  public RefreshAction(ITallatecProject pEnv) {
    this(pEnv, null);
  }

  public RefreshAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
    super(pEnv, attached_ed);
    putValue(NAME, nameAction);

    putValue(SMALL_ICON, refreshIcon);
    putValue(SHORT_DESCRIPTION, shortDescAction);
    putValue(LONG_DESCRIPTION, longDescAction);
    putValue(MNEMONIC_KEY, new Integer(mnemonicAction));
    KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
    // Registering the accelerator lets menus show F5 and trigger the action from the keyboard.
    putValue(ACCELERATOR_KEY, keyStroke);
  }

  @Override
public void updateState() {
    setEnabled(getEdition() != null);
  }

  @Override
public void actionPerformed(ActionEvent evt) {

    JGraphEdition edition = getEdition();
    if (edition != null) {
      // Refreshes the complete set rather than the selection, so every vertex and edge is redrawn
      // even if only part of the graph changed.
      edition.refresh(edition.getAll());
    }
  }
}
