/*
 * Lazily created singleton that fetches the player and timeline plugin singletons once, on the
 * first getInstance call, and exposes them as public fields for other classes to read.
 */
package fr.dorrinia.ana.gen.storage;

import fr.dorrinia.ana.gen.common.service.IPlayer;
import fr.dorrinia.ana.gen.common.service.ITimeline;
import fr.dorrinia.ana.gen.timeline.pub.TimelinePluginFactory;
import fr.dorrinia.player.pub.PlayerPluginFactory;

public class PluginResources {

	private static PluginResources instance = null;

    public IPlayer player = null;
    public ITimeline timeline = null;

    private PluginResources() {
        initPluginResources();
    }

    public static PluginResources getInstance() {
        if(instance == null) {
            instance = new PluginResources();
        }
        return instance;
    }

    private void initPluginResources() {
        player = PlayerPluginFactory.getSingleton();
		checkPluginReference(player, "player");

        timeline = TimelinePluginFactory.getSingleton();
		checkPluginReference(timeline, "timeline");
    }

    /**
     * A null reference is only reported on standard output; the field stays null and construction
     * goes on, so readers of the fields must handle null.
     */
    private void checkPluginReference(Object pluginRef, String name) {
    	if(pluginRef == null)
    	{
    		System.out.println("[!] Fatal error in PluginResources.checkPluginReference()");
    		System.out.println("\t -> Plugin '" + name + "' is null");
    	}
    }

}
