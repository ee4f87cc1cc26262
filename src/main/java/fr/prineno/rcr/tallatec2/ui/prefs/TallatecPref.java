package fr.prineno.rcr.tallatec2.ui.prefs;

import javax.swing.JComponent;

/**
 * A Tallatec preference is a parameter that can be modified in the application.<br>
 * 
 */
public abstract class TallatecPref {

	/**
	 * Gets the name of the parameter
	 * 
	 * @return the name ot the parameter
	 */
	public abstract String getTitle();

 	/**
 	 * Is this pref shown on a line or as a plus/minus content menu ?
 	 * @return true to show it not on a line but as in a plus as a subparemeter, false otherwise
 	 */
	public boolean expanded() { return false; }
	
  /**
   * Verifies if something is not correct. Typically used for testing a file name.
   * @return true if everything is ok, false otherwise
   */
	protected boolean verify() { return true; }
	
	/**
	 * Creates the editor component (can be the same than the renderer component
	 * or not).
	 * 
	 * @return the editor
	 */
	public abstract JComponent getEditor();

	/**
	 * Creates the renderer component (can be the same than the editor component
	 * or not). This implementation works if the editor is the same than the
	 * renderer (default case).
	 * 
	 * @return the renderer
	 */
	public JComponent createRendererComponent() {
		// The renderer is whatever getEditor returns, and getEditor is called again on every call
		// here. Subclasses that need a renderer distinct from the editor must override this
		// method.
		return getEditor();
	}
	
	/**
	 * Validates the modification on the object
	 * 
	 * @return true if everything ok (with the value of this editor), false
	 *         otherwise.
	 */
	public abstract boolean valid();

}
