package fr.dorrinia.ana.gen.synch.pub;

import fr.dorrinia.ana.gen.synch.Synch;

/**
 * Plugin initialization and interface client.
 * 
 */

public class SynchPluginFactory {

	private static ISynch instance = null;

	/**
	 * Returns a reference to Synch and creates it if necessary.
	 */
	public static ISynch getSingleton() {
		// Created on the first call. Every later caller gets the same object, so all plugins share
		// one set of listener lists.
		if(instance == null) {
			instance = new Synch();
		}
		return instance;
	}

}
