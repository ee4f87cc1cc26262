package fr.dorrinia.ana.gen.imageindexer;

import fr.dorrinia.ana.gen.common.pub.EditorData;
import fr.dorrinia.ana.gen.common.service.IImageIndexer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import torrevel.Annotation;
import torrevel.Description;

/**
 * This class handle the instanciation of an image indexer instance
 *
 */

public class ImageIndexerProvider implements IImageIndexer{
	
	private ImageIndexerProviderGUI gui = null;
	private Composite parent = null;
	public EditorData editorData = null;
	/**
	 * Holds the most recently constructed provider; each new instance replaces it.
	 */
	public static ImageIndexerProvider instance	= null;
	
	public ImageIndexerProvider(){
		instance = this;
	}
	
	public void setParentComposite(Composite parent){
		this.parent = parent;
	}
	
	/**
	 * Instanciation of an image indexer GUI
	 * @param parent : parent composite, where to create the GUI
	 * @param ed : editor data 
	 */
	public Composite getGUI(Composite parent, EditorData ed){ // ouverture d'un nouvel editeur de media
		if(parent == null){
			System.out.println("[!!] ImageIndexerProvider().getGUI(): parent composite is null!");
			return null;
		}
		// If there is an instance, close it
		if(gui != null){
			// Disposes the previous GUI first, so each call leaves only one indexer composite in
			// its parent.
			close();
		}
		// Unique image indexer instance
		editorData  = ed;
		gui = new ImageIndexerProviderGUI(parent, SWT.BORDER);
		
		// display the file 
		Description desc = (Description) ed.description;
		// ed and its description must be non-null. Without a "mediaUri" annotation, or for a medium
		// that is not an image (a video), the GUI is returned with no image loaded.
		Annotation ann = desc.getAnnotationObject("mediaUri");
		if(ann != null && "image".equals(desc.getAnnotation("mediaType"))){
			String mediaUri = ann.getValue();
			String mediaUrl = mediaUri;
			gui.getImageViewer().loadImage(mediaUrl);
		}
		return gui;
	}
	
	public void close(){
		if(gui != null){
			gui.dispose();
			// Cleared so close() can be called again and getGUI() builds a fresh GUI.
			gui = null;
		}
	}


}
