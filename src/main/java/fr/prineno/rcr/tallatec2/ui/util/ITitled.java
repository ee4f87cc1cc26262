package fr.prineno.rcr.tallatec2.ui.util;

/**
 * interface used for UI component with a title
 */
public interface ITitled {

	/**
	 * Text shown as the component's title.
	 */
	public String getText();
	
}
