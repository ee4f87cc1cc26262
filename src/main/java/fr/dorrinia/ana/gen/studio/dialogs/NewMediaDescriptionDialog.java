package fr.dorrinia.ana.gen.studio.dialogs;

import fr.dorrinia.utils.data.repository.MediaList;
import fr.dorrinia.utils.data.repository.PatternList;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Lets the user pick a media entry of descType and a pattern. The chosen indexes are read after
 * open() returns.
 */
public class NewMediaDescriptionDialog extends TitleAreaDialog {
	private NewComposite newComposite = null;
	private MediaList mediaList = null;
	private PatternList patternList = null;
	private String descType = null;

	/**
	 * Creates the dialog.
	 *
	 * @param parentShell
	 */
	public NewMediaDescriptionDialog(Shell parentShell, MediaList mediaList, PatternList patternList, String descType) {
		super(parentShell);
		this.mediaList = mediaList;
		this.patternList = patternList;
		this.descType = descType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse
	 * .swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The lists are set only after the composite exists, because they fill its combos and
		// preselect the first entries.
		newComposite = new NewComposite(container, SWT.NONE, descType);
		newComposite.setMediaList(mediaList);
		newComposite.setPatternList(patternList);

		setTitle("New Media Description");
		setMessage("Select the media URI in the first combo. Select then the pattern that the description must follow.");
		return area;
	}

	/**
	 * Create contents of the button bar.
	 *
	 * @param parent
	 */
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Return the initial size of the dialog.
	 */
	protected Point getInitialSize() {
		return new Point(480, 385);
	}

	/**
	 * Get the selected index of media
	 * @return selected index of media
	 */
	public int getSelectedMediaIndex() {
		// This is an index into the full media list, not the filtered combo, and is -1 when no
		// media of this type exists. It requires createDialogArea to have run.
		return newComposite.getSelectedMediaIndex();
	}

	/**
	 * Get the selected index of pattern
	 * @return selected index of pattern
	 */
	public int getSelectedPatternIndex() {
		return newComposite.getSelectedPatternIndex();
	}
}
