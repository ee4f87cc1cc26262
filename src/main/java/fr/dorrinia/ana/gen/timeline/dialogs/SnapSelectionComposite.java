/*
 * Lets the user pick which collection of the timeline's description segments should snap to, or no
 * snap at all, and hands the chosen collection's id, or null, to the owning dialog.
 */
package fr.dorrinia.ana.gen.timeline.dialogs;

import fr.dorrinia.ana.gen.timeline.controls.TimelineControl;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import torrevel.Collection;
import torrevel.helper.ModelHelper;

/**
 * GUI of the 'snap' selection dialog
 */
public class SnapSelectionComposite extends Composite {
	SnapSelectionDialog dialog = null;

	private Combo combo = null;

	public SnapSelectionComposite(Composite parent, int style,
			SnapSelectionDialog dialog) {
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
		Collection[] shots = ModelHelper.getAllCollections(TimelineControl.instance.description);
  	if (shots != null)
  		for (int i = 0; i < shots.length; i++)
  	    combo.add(shots[i].getAnnotation("title"));

		// The no-snap entry is added after every collection, so a combo index below the collection
		// count maps directly into shots; with two collections the items are t0, t1, No Snap, and
		// index 2 gives null.
		combo.add("No Snap");
		// Index 0 is the first collection, or the no-snap entry when there are none; this
		// preselection does not notify the dialog.
		combo.select(0);
		combo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

			if (combo.getItem(combo.getSelectionIndex()).equals("No Snap"))
				dialog.setStratumSnap(null);
			else
    		dialog.setStratumSnap(shots[combo.getSelectionIndex()].getId());
			}
		});
	}
}
