package fr.dorrinia.ana.gen.synch.pub;

import java.util.EventListener;

/**
 * Implemented by GUI components that can handle <code>SelectEvent</code>
 * @see SelectEvent
 * @see ISynch
 * 
 */
public interface ISynchSelectionListener extends EventListener {
    
    /**
     * Called in the GUI to handle the fired event
     * @param event SelectEvent fired
     */
    public void selectionEventFired(SelectEvent event);
     
}
