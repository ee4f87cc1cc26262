package fr.dorrinia.ana.gen.studio;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {
	private static IPageLayout layout = null;
	private static boolean startup = true;
	
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	public void createInitialLayout(IPageLayout myLayout) {
		layout = myLayout;
		layout.getEditorArea();
	}
	
	/**
	 * Acts on the layout from the most recent createInitialLayout call. Before that call the field
	 * is null.
	 */
	public static void refresh() {
		layout.setEditorAreaVisible(false);
	}
}
