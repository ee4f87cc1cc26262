package fr.prineno.rcr.tallatec.plugin;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

/**
 * This class represents a preference page that
 * is contributed to the Preferences dialog. By 
 * subclassing <samp>FieldEditorPreferencePage</samp>, we
 * can use the field support built into JFace that allows
 * us to create a page that is small and knows how to 
 * save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They 
 * are stored in a configuration-scoped preference store.
 */

public class TallaTecPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage {
	
	/**
	 * Stored in the configuration scope under the node "fr.prineno.rcr.tallatec", which is shared by
	 * every workspace of the installation.
	 */
	private ScopedPreferenceStore preferences=
			new ScopedPreferenceStore(new ConfigurationScope(), "fr.prineno.rcr.tallatec");
	public TallaTecPreferencePage() {
		// GRID lays the field editors out in aligned columns.
		super(FieldEditorPreferencePage.GRID);
		System.out.println("store="+preferences);
		setPreferenceStore(preferences);
	}

	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */
	public void createFieldEditors() {
		// The preference keys must match the exact spelling used wherever they are read, or stored
		// values are lost.
		addField(new DirectoryFieldEditor("tallatecPathPreference", 
			"&Directory :", getFieldEditorParent()));
		addField(
			new BooleanFieldEditor(
				"tallatecSynchonizationPreference",
				"S&ynchronized with selection events",
				getFieldEditorParent()));
		addField(
			new BooleanFieldEditor(
				"tallatecAutomaticSavePreference",
				"&Save annotations automatically",
				getFieldEditorParent()));
	}
	
	/**
	 * Nothing to initialize, because the store is set in the constructor.
	 */
	public void init(IWorkbench workbench) {
	}
}
