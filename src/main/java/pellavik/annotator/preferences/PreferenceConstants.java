/*
 * Defines the string keys that name the plug-in's preferences, shared as public static constants.
 */
package pellavik.annotator.preferences;

/**
 * Constant definitions for plug-in preferences
 */
public class PreferenceConstants {

	public static final String P_PATH = "pathPreference";

	public static final String P_BOOLEAN = "booleanPreference";

	public static final String ANNOTATE_DIRECTORIES = "annotateDirectoriesPreference";

}
