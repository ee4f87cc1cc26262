/*
 * Defines an Eclipse perspective whose factory keeps the layout it receives, and a static refresh
 * that hides the editor area when the active page shows the perspective with this id.
 */
package fr.dorrinia.ana.gen.studio;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class Perspective implements IPerspectiveFactory {
	/**
	 * Static, so the latest layout is shared by every instance and the static methods.
	 */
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
	 * Applies to the active page when it shows this perspective.
	 */
	public static void refresh() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// With no active window, page stays null and refresh does nothing.
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page != null && page.getPerspective() != null
				&& "fr.dorrinia.ana.gen.studio.perspective".equals(page.getPerspective().getId())) {
			page.setEditorAreaVisible(false);
		}
	}
}
