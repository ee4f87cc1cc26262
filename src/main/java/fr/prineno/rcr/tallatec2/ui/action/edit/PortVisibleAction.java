/*
 * Toggles whether connection ports are visible on the JGraph component of the attached edition,
 * and swaps the action's name, icon and descriptions to match. The constructor starts with the
 * "OFF" set of values without reading the graph. Each click flips the graph's port visibility,
 * then calls off() if ports are now visible or on() if they are hidden. The action is enabled
 * whenever an edition is attached, whatever its component type.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

import org.jgraph.JGraph;

public class PortVisibleAction extends EditorAction {

  protected static final ImageIcon portIconOn = IconFactory.getImageIcon("port_on.png");  // NOI18N

  protected static final ImageIcon portIconOff = IconFactory.getImageIcon("port_off.png");  // NOI18N

  private static final String ACTION_COMMAND_KEY_SPRING = "port-visible-command";

  private static final String NAME_PORT_ON = "Connect mode ON";

  private static final String SHORT_DESCRIPTION_PORT_ON = "Start connection mode";

  private static final String LONG_DESCRIPTION_PORT_ON = "Ports are made visible to allow connections";

  private static final String NAME_PORT_OFF = "Connect mode OFF";

  private static final String SHORT_DESCRIPTION_PORT_OFF = "Stop connection mode";

  private static final String LONG_DESCRIPTION_PORT_OFF = "Ports are made invisible to prohibit connections";

  private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_P;

  public PortVisibleAction(ITallatecProject pEnv, JGraphEdition attached_ed) {
    super(pEnv, attached_ed);

    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);
    // The initial label comes from off() regardless of the graph's current port state, so it can
    // disagree with the graph until the first click.
    off();
  }

  @Override
public void updateState() {
    JGraphEdition edition = getEdition();
    setEnabled((edition != null));
  }

  @Override
public void actionPerformed(ActionEvent event) {
    if (getEdition() == null) {
      return;
    }

    // Editions whose component is not a JGraph are ignored, leaving both the graph and the
    // action's label unchanged.
    if (getEdition().getComponent() instanceof JGraph) {
      JGraph graph = (JGraph) getEdition().getComponent();
      // The state is read back after the flip, so the if below branches on the new visibility
      // rather than the old one.
      graph.setPortsVisible(!graph.isPortsVisible());
      // the action's label describes what the next click will do
      if (graph.isPortsVisible()) {
        off();
      }
      else {
        on();
      }
    }
  }

  /**
   * Writes all four display properties together so the name, icon and both descriptions always
   * describe the same mode; off() is the mirror image.
   */
  public void on() {
    putValue(NAME, NAME_PORT_ON);
    putValue(SMALL_ICON, portIconOn);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PORT_ON);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PORT_ON);
  }

  public void off() {
    putValue(NAME, NAME_PORT_OFF);
    putValue(SMALL_ICON, portIconOff);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PORT_OFF);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PORT_OFF);
  }
}
