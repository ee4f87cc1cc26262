package fr.dorrinia.ana.gen.storage;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.WorkbenchException;

import torrevel.Annotation;
import torrevel.Description;

/**
 * This class allows to activate the appropriate GEN-X perspective according to the media type being loaded.
 * This allows to have a perspective per media type.
 * Currently there are the following defined perspective: video and image indexing, and publication
 * <BR><BR>Usage example:
 *
 *  PerspectiveResolver.getInstance().activateAppropriatePerspective(wb.getActiveWorkbenchWindow().getActivePage(), desc);
 *
 */
public class PerspectiveResolver {

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static PerspectiveResolver instance = null;

	private PerspectiveResolver() {}

	public static PerspectiveResolver getInstance() {
        if(instance == null) {
            instance = new PerspectiveResolver();
        }
        return instance;
    }

	/**
	 * Switches the window of wbPage to the perspective for the description's "mediaType"
	 * annotation. If the annotation is missing, or its value is not video, image or publication,
	 * the current perspective stays. A failure to show a perspective is printed and not rethrown.
	 */
	public void activateAppropriatePerspective(IWorkbenchPage wbPage, Description description)
	{
		try {
            Annotation typeAnn = description.getAnnotationObject("mediaType");
			if(typeAnn == null)
				return;

			String mediaType = typeAnn.getValue();
        	IWorkbench wb = wbPage.getWorkbenchWindow().getWorkbench();
			// The match is exact and case-sensitive, and the annotation value must not be null.
			if(mediaType.equals("video"))
				wb.showPerspective("fr.dorrinia.ana.gen.studio.VideoIndexingPerspective", wbPage.getWorkbenchWindow());
			else if(mediaType.equals("image"))
				wb.showPerspective("fr.dorrinia.ana.gen.studio.ImageIndexingPerspective", wbPage.getWorkbenchWindow());
			else if(mediaType.equals("publication"))
				wb.showPerspective("fr.dorrinia.ana.gen.studio.PublicationPerspective", wbPage.getWorkbenchWindow());

		} catch (WorkbenchException e) {
			e.printStackTrace();
		}
	}

}
