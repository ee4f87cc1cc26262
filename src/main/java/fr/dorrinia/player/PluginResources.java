/*
 * Lazily builds one shared holder whose constructor fetches the synch plugin singleton into the
 * public synch field and prints a message to standard output when that reference is null.
 */
package fr.dorrinia.player;

import fr.dorrinia.ana.gen.synch.pub.ISynch;
import fr.dorrinia.ana.gen.synch.pub.SynchPluginFactory;

public class PluginResources {

	private static PluginResources instance = null;

	public ISynch synch = null;

	private PluginResources(){
		initPluginResources();
	}

	public static PluginResources getInstance(){
		if(instance == null)
			instance = new PluginResources();
		return instance;
	}

	private void initPluginResources(){
		synch = SynchPluginFactory.getSingleton();
		checkPluginReference(synch, "synch");
	}

	/**
	 * Only prints; nothing is thrown, so synch can stay null and callers must check it.
	 */
	private void checkPluginReference(Object pluginRef, String name){
		if(pluginRef == null){
			System.out.println("[!] Fatal error in PluginResources.checkPluginReference()");
			System.out.println("\t -> Plugin '"+name+"' is null");
		}
	}


}
