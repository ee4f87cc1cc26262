package fr.dorrinia.ana.gen.synch.pub;

import java.util.EventListener;

/**
 * Implemented by GUI components that can handle <code>MediaLengthEvent</code>
 * @see MediaLengthEvent
 * @see ISynch
 * 
 */
public interface IMediaLengthListener extends EventListener {
    
    /**
     * Called in the GUI to handle the fired event
     * @param event MediaLengthEvent fired
     */
    public void mediaLengthEventFired(MediaLengthEvent event);
     
}
