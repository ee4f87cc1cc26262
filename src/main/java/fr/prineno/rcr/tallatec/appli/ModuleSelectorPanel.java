/*
 * Lets the user choose the current module and whether its elements are highlighted or filtered,
 * and calls EditorManager's updateModuleDisplay whenever either choice changes. The constructor
 * builds both subpanels, so the combo box exists before addModule, refreshModuleList or
 * setCurrentModuleLabel use it. refreshModuleList refills the combo box from the vocabulary's
 * MODULES property and re-selects the radio button that matches state. The display code reads both
 * choices back through getState and getCurrentModuleLabel.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class ModuleSelectorPanel extends JPanel {
  public static final int HIGHLIGHTED = 0;
  public static final int FILTERED = 1;
  /**
   * Display mode, HIGHLIGHTED or FILTERED; it starts as HIGHLIGHTED, but no radio button is
   * selected until refreshModuleList syncs them.
   */
  protected int state = HIGHLIGHTED;

	private static final long serialVersionUID = 1L;
	private JPanel jPanel = null;
  private JPanel jPanel1 = null;

  /**
   * The group keeps at most one of the two radio buttons selected, so choosing one deselects the
   * other.
   */
  private ButtonGroup buttonGroup = new ButtonGroup();
  private JRadioButton jRadioButtonHighlight = null;
  private JRadioButton jRadioButtonFilter = null;
  private JLabel jLabel = null;
  private JComboBox jComboBox = null;
  /**
   * This is the default constructor
   */
  public ModuleSelectorPanel() {
    super();
    initialize();
  }

  /**
   * This method initializes this
   *
   */
  private void initialize() {
    this.setSize(300, 200);
    this.setLayout(new BorderLayout());
    this.add(getJPanel(), BorderLayout.EAST);
    this.add(getJPanel1(), BorderLayout.CENTER);
  }

  /**
   * This method initializes jPanel
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      VerticalFlowLayout vLayout = new VerticalFlowLayout();
      vLayout.setVgap(1);
      jPanel.setLayout(vLayout);
      jPanel.add(getJRadioButtonHighlight(), null);
      jPanel.add(getJRadioButtonFilter(), null);
    }
    return jPanel;
  }

  /**
   * This method initializes jPanel1
   *
   * @return javax.swing.JPanel
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      jLabel = new JLabel();
      jLabel.setText("Current module:");
      jLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
      jLabel.setHorizontalAlignment(SwingConstants.LEFT);
      VerticalFlowLayout vLayout = new VerticalFlowLayout();
      vLayout.setVgap(1);
      jPanel1 = new JPanel(vLayout);
      jPanel1.add(jLabel, BorderLayout.WEST);
      jPanel1.add(getJComboBox(), BorderLayout.CENTER);
    }
    return jPanel1;
  }

  /**
   * This method initializes jRadioButtonHighlight
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getJRadioButtonHighlight() {
    if (jRadioButtonHighlight == null) {
      jRadioButtonHighlight = new JRadioButton();
      jRadioButtonHighlight.setText("Highlighted");
      jRadioButtonHighlight.setFont(new Font("SansSerif", Font.PLAIN, 10));
      jRadioButtonHighlight.setToolTipText("elements of current module are higlighted");
      jRadioButtonHighlight.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            // The state check means that selecting the button that already matches state, as
            // refreshModuleList does, causes no extra display update.
            if (state == FILTERED) {
              state = HIGHLIGHTED;
              EditorManager.instance().updateModuleDisplay();
            }
          }
        }
      });
      buttonGroup.add(jRadioButtonHighlight);
    }
    return jRadioButtonHighlight;
  }

  /**
   * This method initializes jRadioButtonFilter
   *
   * @return javax.swing.JRadioButton
   */
  private JRadioButton getJRadioButtonFilter() {
    if (jRadioButtonFilter == null) {
      jRadioButtonFilter = new JRadioButton();
      jRadioButtonFilter.setToolTipText("only elements of current module appear below");
      jRadioButtonFilter.setFont(new Font("SansSerif", Font.PLAIN, 10));
      jRadioButtonFilter.setText("Filtered");
      jRadioButtonFilter.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          if (e.getStateChange() == ItemEvent.SELECTED) {
            if (state == HIGHLIGHTED) {
              state = FILTERED;
              EditorManager.instance().updateModuleDisplay();
            }
          }
        }
      });
      buttonGroup.add(jRadioButtonFilter);
    }
    return jRadioButtonFilter;
  }

  /**
   * This method initializes jComboBox
   *
   * @return javax.swing.JComboBox
   */
  private JComboBox getJComboBox() {
    if (jComboBox == null) {
      Vector module_labels = new Vector();
      // "no module" sits at index 0 and stands for having no module selected; refreshModuleList
      // adds it back first and setCurrentModuleLabel skips it.
      module_labels.addElement("no module");
      jComboBox = new JComboBox(module_labels.toArray());
      jComboBox.setSelectedIndex(0);

      jComboBox.setFont(new Font("SansSerif", Font.PLAIN, 10));
      jComboBox.addItemListener(new ItemListener() {
        // Runs on every item event, deselection as well as selection, so one change of choice can
        // update the display twice; it also runs while refreshModuleList empties and refills the
        // list.
        public void itemStateChanged(ItemEvent e) {
          EditorManager.instance().updateModuleDisplay();
        }
      });
    }
    return jComboBox;
  }

  /**
   * Appends the module's LABEL property after the existing entries and leaves the current
   * selection as it is.
   */
  public void addModule( CGObject new_module ) {
    jComboBox.addItem( new_module.getPropertyValue("LABEL") );
  }

  public void refreshModuleList() {
    jComboBox.removeAllItems();
    jComboBox.addItem( "no module" );
    // The cast expects the vocabulary's MODULES property to be a ModuleProperty; each module it
    // iterates adds its LABEL in iteration order.
    ModuleProperty moduleProp = (ModuleProperty) EditorManager.instance().getVocabulary().getProperty( "MODULES" );

    for( Iterator i = moduleProp.getIterator(); i.hasNext(); ) {
      CGObject module = (CGObject) i.next();
      jComboBox.addItem( module.getPropertyValue("LABEL") );
    }
    // Restores the radio selection to match state after a refresh; the listeners' state checks
    // keep this from triggering another display update.
    if( state == FILTERED ) jRadioButtonFilter.setSelected( true );
    if( state == HIGHLIGHTED ) jRadioButtonHighlight.setSelected( true );
  }

  public int getState() {
    return state;
  }

  public String getCurrentModuleLabel() {
    // Returns the selected label, "no module" for the first entry, or null while the list is empty
    // during a refresh.
    return (String) jComboBox.getSelectedItem();
  }

  public void setCurrentModuleLabel( String label ) {
    // Starts at 1 to skip "no module", and label must not be null because equals is called on it;
    // with items "no module", "A", "B", the label "B" selects index 2, and a label that matches
    // nothing leaves the selection unchanged.
    for( int i=1; i<jComboBox.getItemCount(); i++ ) {
      if( label.equals( jComboBox.getItemAt(i) ) ) {
        jComboBox.setSelectedIndex( i );
        return;
      }
    }
  }
}
