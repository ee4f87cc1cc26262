/*
 * Lazily creates one PlayerProvider and returns that same object as the IPlayer on every later
 * call.
 */
package fr.dorrinia.player.pub;

import fr.dorrinia.ana.gen.common.service.IPlayer;
import fr.dorrinia.player.PlayerProvider;

public class PlayerPluginFactory {

	private static IPlayer instance = null;
	
	public static IPlayer getSingleton(){
		if(instance == null)
			instance = new PlayerProvider();
		return instance;
	}
}
