package fr.dorrinia.ana.gen.synch.pub;

import fr.dorrinia.ana.gen.common.pub.EditorData;

import java.util.EventObject;

/**
 * Event thrown by a plugin usually after a resource is loaded or saved
 * @see ISynch
 * 
 */
public class ResourceEvent extends EventObject {

	/**
	 * These codes are not stored in the event. A ResourceEvent carries only its sender and the
	 * editor data.
	 */
	public static final int LOADED = 0;
	public static final int CLOSED = 1;
	public static final int SAVED = 2;
	
	//data
	private EditorData editorData = null;
	
	/**
	 * Constructor 	
	 * @param sender Object that sends the event
	 * @param editorData Editor data attached to the event
	 */
    public ResourceEvent(Object sender, EditorData editorData) {
        super(sender);
        this.editorData = editorData;
    }

    /**
     * Returns the editor data that fired the event
     * @return EditorData associated with the event
     */
    public EditorData getEditorData() {
    	 return editorData;
    }
    
}
