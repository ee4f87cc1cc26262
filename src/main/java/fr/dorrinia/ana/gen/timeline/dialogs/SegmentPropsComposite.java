/*
 * Builds the segment property form: a title field, a multi-line description and a read-only type
 * list, each filled from the owning dialog's current values. Every edit is written straight back
 * to the dialog through its setters, so the dialog holds the latest values while the form is still
 * open.
 */
package fr.dorrinia.ana.gen.timeline.dialogs;

import fr.dorrinia.ana.gen.common.pub.SessionData;

import java.util.Enumeration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SegmentPropsComposite extends Composite {

	private Label label1 = null;
	private Text text = null;
	private Label label11 = null;
	private Text textArea = null;

	SegmentPropsDialog dialog = null;
	private Label label3 = null;
	private Combo combo = null;

	public SegmentPropsComposite(Composite parent, int style, SegmentPropsDialog dialog) {
		super(parent, style);

		this.dialog = dialog;

		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		label1 = new Label(this, SWT.NONE);
		label1.setBounds(new Rectangle(33, 18, 49, 17));
		label1.setText("Title");
		text = new Text(this, SWT.BORDER);
		text.setBounds(new Rectangle(102, 16, 296, 18));
		// SWT rejects a null string here and for the description below, so the dialog must be
		// built with a non-null title and description. Filling the field before the listener is
		// attached keeps the initial value from echoing back to the dialog.
		text.setText(dialog.getSegTitle());
		text.selectAll();
		text.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				dialog.setSegTitle(text.getText());
			}

		});
		label11 = new Label(this, SWT.NONE);
		label11.setBounds(new Rectangle(34, 55, 63, 17));
		label11.setText("Description");
		textArea = new Text(this,  SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.WRAP);
		textArea.setBounds(new Rectangle(102, 47, 296, 33));
		textArea.setText(dialog.getSegDescription());
		label3 = new Label(this, SWT.NONE);
		label3.setBounds(new Rectangle(36, 97, 53, 17));
		label3.setText("Type");
		createCombo();
		textArea.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialog.setSegDescription(textArea.getText());
			}

		});
		this.setSize(new Point(405, 126));
		this.setLayout(null);
	}

	/**
	 * This method initializes combo
	 * 
	 */
	private void createCombo() {
		combo = new Combo(this, SWT.READ_ONLY );
		combo.setBounds(new Rectangle(103, 94, 297, 21));

		Enumeration enu = SessionData.getInstance().getAllSegTypes();
		int index = -1;
		int count = 0;
		while (enu.hasMoreElements()) {
      // Each element is cast to String, so the enumeration must yield strings only.
      String elem = (String) enu.nextElement();
      combo.add(elem);
      // Keeps the position of the entry equal to the dialog's type; with types A, B, C and current
      // type B, index ends at 1. A null or unknown type matches nothing, and a repeated name keeps
      // the last match.
      if (elem.equals(dialog.getSegType()))
        index = count;
      count++;
    }

		// With no match the combo shows no item, and the dialog's type stays as it was until the
		// user picks one.
		if (index != -1)
			combo.select(index);

		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				dialog.setSegType(combo.getItem(combo.getSelectionIndex()));
			}
		});
	}

}
