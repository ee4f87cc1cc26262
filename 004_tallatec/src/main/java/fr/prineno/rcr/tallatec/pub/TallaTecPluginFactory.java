package fr.prineno.rcr.tallatec.pub;

import fr.prineno.rcr.tallatec.plugin.ResourceManager;

public class TallaTecPluginFactory {

	/**
	 * Hands out ResourceManager.instance() typed as the public ITallaTec interface.
	 */
	public static ITallaTec getResourceManager() {
		return ResourceManager.instance();
	}
}
