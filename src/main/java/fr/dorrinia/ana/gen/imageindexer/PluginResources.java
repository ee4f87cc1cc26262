package fr.dorrinia.ana.gen.imageindexer;

import fr.dorrinia.ana.gen.common.InfoPluginFactory;
import fr.dorrinia.ana.gen.common.pub.IInfo;
import fr.dorrinia.ana.gen.synch.pub.ISynch;
import fr.dorrinia.ana.gen.synch.pub.SynchPluginFactory;

/**
 * This class is a referer for other plugin resources like 'info service', 'synch service', etc
 *
 */

public class PluginResources {
	private static PluginResources instance = null;
	public ISynch synch = null;
	public IInfo info = null;
	
	private PluginResources(){
		initPluginResources();
	}
	
	/** To get a single instance of this class
	 * @return one instance of a PluginResources
	 */
	public static PluginResources getInstance(){
		// Created lazily on first call; every later call returns the same object.
		if(instance==null){
			instance = new PluginResources();
		}
		return instance;
	}
	
	/** Init all plugin needed for this plugin (reference it)
	 * 
	 */
	private void initPluginResources(){
		/* Init synch plugin */  
		synch = SynchPluginFactory.getSingleton(); // sync service
		checkPluginReference(synch, "synch");
		/* Init info plugin */
		info = InfoPluginFactory.getSingleton();
		checkPluginReference(info, "info");
	}
	
	private void checkPluginReference(Object pluginRef, String name){
		// A missing plugin is only logged. The field stays null, so users of synch or info must
		// check it before use.
		if(pluginRef==null){
			System.out.println("[!] Fatal error in PluginResources.checkPluginReference()");
			System.out.println("\t -> Plugin '"+name+"' is null");
		}
	}

}
