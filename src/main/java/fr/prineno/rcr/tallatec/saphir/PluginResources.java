/*
 * Lazily created singleton that looks up the studio's model and synch plugins once, in its
 * constructor, and exposes them as public fields. A lookup that returns null only prints a
 * message, so callers such as StudioAdapter.initListeners must check the fields themselves.
 */
package fr.prineno.rcr.tallatec.saphir;

import fr.dorrinia.segmodel.pub.IModel;
import fr.dorrinia.synch.pub.ISynch;
import fr.dorrinia.utils.lookup.PluginExtensionFactory;

/**
 * Singleton that holds the references to the studio plugins.
 *
 */
public class PluginResources
{
	private static PluginResources instance = null;
	
	public IModel model = null;
	public ISynch synch = null;
	
	private PluginResources()
	{
		initPluginResources();
	}
	
	public static PluginResources getInstance()
	{
		// The instance is stored even when a lookup failed, so later calls return the same null
		// field rather than retrying.
		if (instance == null)
			instance  = new PluginResources();
		return instance;
	}
	
	private void initPluginResources()
	{
		// load model plugin
		model = (IModel) PluginExtensionFactory.getFactory().getExtension( "fr.dorrinia.indexing.studio_id", "model");
		checkPluginReference(model, "model");
		
		// load synch plugin
		synch = (ISynch) PluginExtensionFactory.getFactory().getExtension( "fr.dorrinia.indexing.studio_id", "synch");
		checkPluginReference(synch, "synch");
	}
	
	private void checkPluginReference(Object pluginRef, String name)
	{
		if (pluginRef == null)
		{
			System.out.println("[!] Fatal error in PluginResources.checkPluginReference()");
			System.out.println("\t -> Plugin '" + name + "' is null");
		}
	}
}
