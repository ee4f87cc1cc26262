package fr.dorrinia.ana.gen.synch.pub;

import java.util.EventObject;

/**
 * Event thrown by the GUI right after the media resource is loaded in the player 
 * (so the media length is available)
 * @see ISynch
 * 
 */
public class MediaLengthEvent extends EventObject {

	// data
	private long mediaLength = 0;
	
	/**
	 * Constructor
	 * @param sender Object that sends the event
	 * @param mediaLength Duration of the media resource loaded
	 */
    public MediaLengthEvent(Object sender, long mediaLength) {
        // A null sender is rejected by EventObject. The length is stored unchecked, and Synch
        // keeps it as the current media length.
        super(sender);
        this.mediaLength = mediaLength;
    }

    /**
     * Returns the duration of the media resource loaded
     * @return Duration of the media resource 
     */
    public long getMediaLength() {
    	 return mediaLength;
    }
    
}
