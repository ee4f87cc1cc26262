package fr.dorrinia.ana.gen.studio.exceptions;

public class PluginNotFoundException extends Exception {

	public PluginNotFoundException() {
		new PluginNotFoundException("?");
	}

	public PluginNotFoundException(String pluginId) {

		// The missing plugin id is reported on standard output at construction.
		System.out.println("[!] PluginNotFoundException : Plugin '" + pluginId
				+ "' not found!");
	}
}
