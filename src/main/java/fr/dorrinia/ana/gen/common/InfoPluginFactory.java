package fr.dorrinia.ana.gen.common;

import fr.dorrinia.ana.gen.common.pub.IInfo;

/**
 * Interface to the static instance of the info plug-in
 */
public class InfoPluginFactory {

	private static IInfo instance = null;

	/**
	 * Every InfoView writes to the one line that the open view shows, so any instance serves.
	 */
	public static IInfo getSingleton() {
		if (instance == null) {
			instance = new InfoView();
		}
		return instance;
	}
}
