package fr.dorrinia.ana.gen.timeline;

import fr.dorrinia.ana.gen.common.InfoPluginFactory;
import fr.dorrinia.ana.gen.common.pub.IInfo;
import fr.dorrinia.ana.gen.common.service.IPlayer;
import fr.dorrinia.ana.gen.synch.pub.ISynch;
import fr.dorrinia.ana.gen.synch.pub.SynchPluginFactory;
import fr.dorrinia.player.pub.PlayerPluginFactory;

/**
 * Plugin initialization and interface client of architecture plugins.
 *
 */
public class PluginResources {

	// components
	private static PluginResources instance = null;
	
	/** Synch plugin */
	public ISynch synch = null;
	/** Player plugin */
	public IPlayer player = null;
	/** Info plugin */
	public IInfo info = null;
	
	/**
	 * Constructor
	 */
	private PluginResources() {
		// Plugins are looked up only once, here. The public fields are never refreshed, so a
		// plugin found null stays null.
		initPluginResources();
	}
	
	/**
	 * Singleton
	 * Returns the instance of PluginResource, creating it if necessary
	 * @return PluginResources instance
	 */
	public static PluginResources getInstance() {
		if(instance == null) {
			instance = new PluginResources();
		}
		return instance;
	}
	
	/**
	 * Connects interfaces to plugins
	 */
	private void initPluginResources() {
		// Each lookup is checked on its own, so one missing plugin does not stop the remaining
		// lookups.
		synch = SynchPluginFactory.getSingleton();
		checkPluginReference(synch, "synch");
		
		player = PlayerPluginFactory.getSingleton();
		checkPluginReference(player, "player");
		
		info = InfoPluginFactory.getSingleton();
		checkPluginReference(info, "info");
	}
	
	/**
	 * Checks that a plugin is found and print an error message if it is not 
	 * @param pluginRef Plugin reference
	 * @param name Name of the plugin
	 */
	private void checkPluginReference(Object pluginRef, String name) {
		
		// A missing plugin is only reported on standard output. No exception is thrown and the
		// field keeps its null.
		if(pluginRef == null) {
			System.out.println("[!] Fatal error in PluginResources.checkPluginReference()");
			System.out.println("\t -> Plugin '" + name + "' is null");
		}
	}
}
