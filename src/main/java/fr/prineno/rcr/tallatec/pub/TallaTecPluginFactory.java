package fr.prineno.rcr.tallatec.pub;

import fr.prineno.rcr.tallatec.plugin.ResourceManager;
import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;

public class TallaTecPluginFactory {

	private static TallaTecPluginFactory singleton = null;

	/**
	 * Hands out ResourceManager.instance() typed as the public ITallaTec interface.
	 */
	public static ITallaTec getResourceManager() {
		return ResourceManager.instance();
	}

	/**
	 * A new project of the annotation plug-in.
	 */
	public static ITallaTec create() {
		return new AnnotationProject();
	}

	public static TallaTecPluginFactory getSingleton() {
		if (singleton == null)
			singleton = new TallaTecPluginFactory();
		return singleton;
	}

	/**
	 * Saves the annotations of the resource manager in its storage directory.
	 */
	public void saveTallaTecAnnotations() {
		getResourceManager().saveAuto();
	}
}
