/*
 * A titled modal dialog that carries a segment's title, description and type as plain fields,
 * shows them through the form component, and lets the caller read the edited values back with the
 * getters. The form writes each change into these fields as the user types, so they hold edited
 * values whichever button closes the dialog; the caller must check the return code of open to tell
 * OK from Cancel.
 */
package fr.dorrinia.ana.gen.timeline.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SegmentPropsDialog extends TitleAreaDialog {

	private SegmentPropsComposite composite = null;
	private String segTitle = null;
	private String segDescription = null;
	private String segType = null;

	public SegmentPropsDialog(Shell parentShell, String title, String description, String type) {
		super(parentShell);
		segTitle = title;
		segDescription = description;
		segType = type;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The form goes into its own container with fill-both grid data, so it takes the space
		// that the superclass area lays out.
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite = new SegmentPropsComposite(container, SWT.NONE, this);
		setTitle("Segment Properties");
		setMessage("Set the selected segment properties.");
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(430, 290);
	}

	public String getSegDescription() {
		return segDescription;
	}

	public String getSegTitle() {
		return segTitle;
	}

	public void setSegDescription(String description) {
		this.segDescription = description;
	}

	public void setSegTitle(String title) {
		this.segTitle = title;
	}

	public String getSegType() {
		return segType;
	}

	public void setSegType(String segType) {
		this.segType = segType;
	}

}
