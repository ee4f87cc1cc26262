package fr.dorrinia.ana.gen.synch.pub;

import java.util.EventListener;

/**
 * Implemented by GUI components that can handle <code>CurrentTimeEvent</code>
 * @see CurrentTimeEvent
 * @see ISynch
 * 
 */
public interface ICurrentTimeListener extends EventListener {
    
    /**
     * Called in the GUI to handle the event fired
     * @param event CurrentTimeEvent fired
     */
    public void currentTimeEventFired(CurrentTimeEvent event);
     
}
