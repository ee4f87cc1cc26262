/*
 * Shows the stratum type names in a read-only drop-down and reports the chosen position to the
 * owning dialog whenever the user changes it, with the combo placed at fixed pixel bounds.
 */
package fr.dorrinia.ana.gen.timeline.dialogs;

import fr.dorrinia.ana.gen.timeline.StratumTypes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

/**
 *  GUI of the 'stratum type' choice dialog
 */
public class CollTypeSelectionComposite extends Composite {
  CollTypeSelectionDialog dialog = null;

  private Combo combo = null;

  public CollTypeSelectionComposite(Composite parent, int style, CollTypeSelectionDialog dialog) {
    super(parent, style);
    this.dialog = dialog;
    initialize();
  }

  /**
   * This method initializes this
   */
  private void initialize() {
    createCombo();
    this.setSize(new Point(349, 77));
    this.setLayout(null);
  }

  /**
   * This method initializes combo
   * 
   */
  private void createCombo() {
    combo = new Combo(this, SWT.READ_ONLY);
    combo.setBounds(new Rectangle(28, 15, 288, 21));
    // Items are added in array order, so a combo index equals the index into the types array that
    // the dialog receives.
    for(int i=0; i<StratumTypes.getInstance().types.length; i++)
      combo.add(StratumTypes.getInstance().types[i].name);
    // A programmatic select does not fire widgetSelected, so the dialog hears of no choice until
    // the user picks one.
    combo.select(0);
    combo.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {

        dialog.setStratumType(combo.getSelectionIndex());
      }
    });
  }
}
