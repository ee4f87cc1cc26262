package fr.prineno.rcr.tallatec.pub;

import fr.prineno.rcr.tallatec.plugin.annotation.AnnotationProject;

public class TallaTecPluginFactory {

	private static TallaTecPluginFactory singleton = null;

	/** A new project of the annotation plug-in. */
	public static ITallaTec create() { return new AnnotationProject(); }

	/**
	 * Hands out ResourceManager.instance() typed as the public ITallaTec interface, or null while
	 * the TallaTec plug-in's manager (plugin.ResourceManager) is not part of the program.
	 */
	public static ITallaTec getResourceManager() {
		try {
			return (ITallaTec) Class.forName("fr.prineno.rcr.tallatec.plugin.ResourceManager").getMethod("instance").invoke(null);
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	/**
	 * The factory of the TallaTec plug-in, or null when the plug-in is not present; its hosts then
	 * run without TallaTec annotations.
	 */
	public static TallaTecPluginFactory getSingleton() {
		if (singleton == null && getResourceManager() != null)
			singleton = new TallaTecPluginFactory();
		return singleton;
	}

	/**
	 * Writes the annotations of the TallaTec manager to its annotation file.
	 */
	public void saveTallaTecAnnotations() {
		getResourceManager().saveAuto();
	}
}
