/*
 * A JFace title-area dialog whose content is a NewEntityComposite built with a reference to the
 * dialog itself, so the composite can record the user's choice through setEntityType and
 * setCollType. The dialog only holds those two values, and after it closes callers read them
 * through the getters.
 */
package fr.dorrinia.ana.gen.timeline.dialogs2;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks which entity to add to the timeline: a temporal structure, or a collection of a stratum
 * type. The values are those the composite shows first until the user picks others.
 */
public class NewEntityDialog extends TitleAreaDialog {

	/**
	 * Assigned in createDialogArea, so it stays null until the dialog's contents are created.
	 */
	private NewEntityComposite composite = null;
	private String entityType = "Temporal Structure";
	private int collType = 0;

	public NewEntityDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		composite = new NewEntityComposite(container, SWT.NONE, this);
		setTitle("New Entity");
		setMessage("Select the kind of entity to create.");
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is created as the default button, so pressing Enter confirms the choice.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// A fixed size in pixels, used instead of the size computed from the content.
		return new Point(400, 260);
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public int getCollType() {
		return collType;
	}

	public void setCollType(int collType) {
		this.collType = collType;
	}
}
