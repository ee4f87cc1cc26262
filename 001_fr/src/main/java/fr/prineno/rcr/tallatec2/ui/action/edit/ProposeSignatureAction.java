package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * Action tied to one relation type. It stays disabled while no edition is open or no relation type
 * was given.
 */
public class ProposeSignatureAction extends EditorAction {

  private static final String ACTION_COMMAND_KEY_PROPOSE_SIGNATURE = "propose-signature";

  private static final String NAME_PROPOSE_SIGNATURE = "Propose signature...";

  private static final String SHORT_DESCRIPTION_PROPOSE_SIGNATURE = "Propose signature";

  private static final String LONG_DESCRIPTION_PROPOSE_SIGNATURE = "Propose maximal compatible signature";

  private static final int MNEMONIC_KEY_PROPOSE_SIGNATURE = KeyEvent.VK_P;

  private String relation_type;

  /**
   * relation_type may be null; updateState then keeps the action disabled.
   */
  public ProposeSignatureAction(ITallatecProject pEnv, String relation_type) {
    super(pEnv);
    this.relation_type = relation_type;
    putValue(NAME, NAME_PROPOSE_SIGNATURE);

    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PROPOSE_SIGNATURE);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PROPOSE_SIGNATURE);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PROPOSE_SIGNATURE));

    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROPOSE_SIGNATURE);
  }

  @Override
public void updateState() {
    JGraphEdition edition = getEdition();

    setEnabled(edition != null && relation_type != null);

  }

  @Override
public void actionPerformed(ActionEvent e) {

    JGraphEdition edition = getEdition();
    // Returns at once when no edition is open.
    if (edition == null) {
      return;
    }

  }
}
