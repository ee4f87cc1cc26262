package fr.dorrinia.ana.gen.synch.pub;

import java.util.EventListener;

/**
 * Implemented by GUI components that can handle <code>ResourceEvent</code>
 * @see ResourceEvent
 * @see ISynch
 * 
 */
public interface IResourceListener extends EventListener {
    
    /**
     * Called in the GUI to handle the fired event
     * @param event ResourceEvent fired
     */
    public void resourceEventFired(ResourceEvent event);
     
}
