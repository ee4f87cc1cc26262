package pellavik.annotator;

/**
 * Shared identifiers. EXPLORER_VIEW_ID must stay equal to ExplorerView.ID.
 */
public class IAnnotatorConstants
{
	
	public	static	final	String	PLUGIN_ID = "pellavik";

	/**
	 * Resolves to "pellavik.annotatorPerspective".
	 */
	public	static	final	String	BROWSER_PERSPECTIVE_ID = PLUGIN_ID+".annotatorPerspective";

	public	static	final	String	EXPLORER_VIEW_ID = "ExplorerView";
	
	public	static	final	String	COMMAND_PREFIX = PLUGIN_ID + ".commands.";
	
	public	static	final	String	PREF_HOME_PAGE = "homePage";
	
	/**
	 * Memento key for the URL of the location editor input.
	 */
	public	static	final	String	MEMENTO_URL	 ="url";

}
