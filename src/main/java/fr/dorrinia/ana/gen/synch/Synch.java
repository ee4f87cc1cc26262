package fr.dorrinia.ana.gen.synch;

import fr.dorrinia.ana.gen.common.TimeRef;
import fr.dorrinia.ana.gen.synch.pub.CurrentTimeEvent;
import fr.dorrinia.ana.gen.synch.pub.ICurrentTimeListener;
import fr.dorrinia.ana.gen.synch.pub.IMediaLengthListener;
import fr.dorrinia.ana.gen.synch.pub.IResourceListener;
import fr.dorrinia.ana.gen.synch.pub.ISynch;
import fr.dorrinia.ana.gen.synch.pub.ISynchSelectionListener;
import fr.dorrinia.ana.gen.synch.pub.MediaLengthEvent;
import fr.dorrinia.ana.gen.synch.pub.ResourceEvent;
import fr.dorrinia.ana.gen.synch.pub.SelectEvent;

import java.util.ArrayList;

/**
 * Events thrown after user interaction with GUI components via the <code>update()</code> 
 * methods are propagated to all listeners implementing its associated interface.
 * 
 */

public class Synch implements ISynch {

	// id of selected elements
	private String selectedDomainId = null;
	private String selectedStratumId = null; 
	private String selectedLineId = null;
	private String selectedSegmentId = null;

	// other data
	private long mediaLength = 0;
	private TimeRef currentTime = null;
	private CurrentTimeEvent recentCurrentTimeEvent = null;
	
	// listeners
	private ArrayList<ISynchSelectionListener> selectionListeners = null;
	private ArrayList<ICurrentTimeListener> currentTimeListeners = null;
	private ArrayList<IMediaLengthListener> mlListeners = null;
	private ArrayList<IResourceListener> resListeners = null;
	
	/** Constructor */
	public Synch() {
		selectionListeners = new ArrayList<ISynchSelectionListener>();
		currentTimeListeners = new ArrayList<ICurrentTimeListener>();
		mlListeners = new ArrayList<IMediaLengthListener>();
		resListeners = new ArrayList<IResourceListener>();
	}

	// =========================================================================
	//                           ISynch implementation 
	// =========================================================================	
	
	/**
	 * User has changed the current time (e.g. by dragging its cursor).
	 * 
	 */
	public void updateCurrentTime(CurrentTimeEvent ctEvent) {
		// The time and the event are stored before listeners are notified, so a listener that
		// reads getCurrentTime() during dispatch sees the new value. A listener registered later
		// can replay the stored event through getCurrentTimeEvent().
		currentTime = ctEvent.getCurrentTime();
		recentCurrentTimeEvent = ctEvent;
		for(int i=0; i<currentTimeListeners.size(); i++) {
			// This is an identity check, so only the exact sending object is skipped. A listener
			// added twice is called twice.
			if(currentTimeListeners.get(i) != ctEvent.getSource()) { // avoid calling the source
				currentTimeListeners.get(i).currentTimeEventFired(ctEvent);
			}
		}
	}

	/**
	 * User has selected an element (e.g. by clicking on a segment).
	 * 
	 */
	public void updateSelectedElement(SelectEvent selEvent) {
		// A type outside DOMAIN..SEGMENT leaves every stored id unchanged, but the event is still
		// forwarded to all listeners.
		switch(selEvent.getSelectedElementType()) {
			case SelectEvent.DOMAIN: selectedDomainId = selEvent.getSelectedElementId(); break;
			case SelectEvent.STRATUM: selectedStratumId = selEvent.getSelectedElementId(); break;
			case SelectEvent.LINE: selectedLineId = selEvent.getSelectedElementId(); break;
			case SelectEvent.SEGMENT: selectedSegmentId = selEvent.getSelectedElementId(); break; 
		}
		for(int i=0; i<selectionListeners.size(); i++) {
			if(selectionListeners.get(i) != selEvent.getSource()) { // avoid calling the source
				selectionListeners.get(i).selectionEventFired(selEvent);
			}
		}
	}

	/**
	 * When the media resource is just loaded in the player (so the media 
	 * length is available).
	 * 
	 */
	public void updateMediaLength(MediaLengthEvent mlEvent) {
		// The stored length is returned by getMediaLength() until the next event or init(), so
		// late listeners can read it directly.
		mediaLength = mlEvent.getMediaLength();
		for(int i=0; i<mlListeners.size(); i++) {
			if(mlListeners.get(i) != mlEvent.getSource()) { // avoid calling the source
				mlListeners.get(i).mediaLengthEventFired(mlEvent);
			}
		}
	}
	
	/**
	 * When a media resource, an ontology or an index is loaded or closed.
	 * 
	 */
	public void fireResourceEvent(ResourceEvent resEvent) {
		// Nothing is stored for resource events; they are only forwarded.
		for(int i=0; i<resListeners.size(); i++) {
			if(resListeners.get(i) != resEvent.getSource()) { // avoid calling the source
				resListeners.get(i).resourceEventFired(resEvent);
			}
		}
	}
	
	/**
	 * Only the time and the length are reset. The last time event, the selected ids and all
	 * listener registrations are kept.
	 */
	public void init() {
		currentTime = null;
		mediaLength = 0;
	}

	/**
	 * ArrayList accepts duplicates. Remove drops only the first equal entry and does nothing if
	 * the listener is absent.
	 */
	public synchronized void addSelectionListener(ISynchSelectionListener selectionExtention) {
		selectionListeners.add(selectionExtention);
	}
	
	public synchronized void removeSelectionListener(ISynchSelectionListener selectionExtention) {
		selectionListeners.remove(selectionExtention);
	}
	
	public synchronized void addCurrentTimeListener(ICurrentTimeListener currentTimeExtention) {
		currentTimeListeners.add(currentTimeExtention);
	}
	
	public synchronized void removeCurrentTimeListener(ICurrentTimeListener currentTimeExtention) {
		currentTimeListeners.remove(currentTimeExtention);
	}
	
	public void addMediaLengthListener(IMediaLengthListener mediaLengthExtension) {
		mlListeners.add(mediaLengthExtension);
	}
	
	public void removeMediaLengthListener(IMediaLengthListener mediaLengthExtension) {
		mlListeners.remove(mediaLengthExtension);
	}

	public void addResourceListener(IResourceListener resourceExtension) {
		resListeners.add(resourceExtension);
	}
	
	public void removeResourceListener(IResourceListener resourceExtension) {
		resListeners.remove(resourceExtension);
	}
	
	public long getMediaLength() {
		return mediaLength;
	}
	
	public TimeRef getCurrentTime() {
		return currentTime;
	}

	public CurrentTimeEvent getCurrentTimeEvent() {
		return recentCurrentTimeEvent;
	}
	
}
