package fr.dorrinia.ana.gen.synch.pub;

import fr.dorrinia.ana.gen.common.TimeRef;

import java.util.EventObject;

/**
 * Event thrown by the GUI after user has changed the current time (e.g. by 
 * dragging its cursor).
 * @see ISynch
 * 
 */
public class CurrentTimeEvent extends EventObject {

	// data
    private boolean swtThread = false;
	private TimeRef currentTime = null;
	
	/**
	 * Constructor
	 * @param sender Object that sends the event
	 * @param currentTime Current time used to create the event 
	 * @param swtThread <code>true</code> if create the event in the SWT thread
	 */
    public CurrentTimeEvent(Object sender, TimeRef currentTime, boolean swtThread) {
        // EventObject rejects a null sender with IllegalArgumentException. The sender is the
        // listener that Synch skips on dispatch.
        super(sender);
        this.currentTime = currentTime;
        // The flag is only carried here; listeners pass it on to each GUI update call.
        this.swtThread = swtThread;
    }

    /**
     * Returns the current time attached to the event
     * @return TimeRef associated to the event
     */
    public TimeRef getCurrentTime() {
    	 return currentTime;
    }
    
    /**
     * Returns <code>true</code> if the event was created in the SWT thread
     * @return boolean that tells if the event is created in the SWT thread or not
     */
    public boolean isSwtThread() {
    	return swtThread;
    }
    
}
