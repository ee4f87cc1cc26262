package fr.prineno.rcr.tallatec.plugin;

import java.io.File;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.core.runtime.preferences.DefaultScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.PlatformUI;

/**
 * Class used to initialize default preference values.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer {

	/**  
	* {@inheritDoc}   
	*/
	public void initializeDefaultPreferences() {   
		// Defaults go in the DefaultScope node of the plugin. They apply only where no value has
		// been set by the user.
		IEclipsePreferences defaults = new DefaultScope().getNode("fr.prineno.rcr.tallatec");   
		// The storage of the studio, relative to the working directory; a program without it (the
		// annotator) keeps its files in the working directory.
		defaults.put("tallatecPathPreference", new File("C:/Storage/tallatec").isDirectory() ? "C:/Storage/tallatec" : ".");
		defaults.putBoolean("tallatecAutomaticSavePreference", true);   
		defaults.putBoolean("tallatecSynchonizationPreference", true);
	}  
	
	protected IPreferenceStore getPreferenceStore()
	{
		// Returns the workbench preference store, not a store of this plugin.
		return PlatformUI.getPreferenceStore();
	}
}
