package fr.prineno.rcr.tallatec.plugin;

/**
 * interface to be derived to listen to ResourceManager changes.
 *
 */


public interface ResourceManagerListener {

	/**
	 * Receives the items added and removed by one change.
	 */
	void resourcesChanged(ResourceManagerEvent event);
}
