package fr.dorrinia.ana.gen.synch.pub;

import fr.dorrinia.ana.gen.common.TimeRef;

/**
 * This interface central to the significant events of the platform. All 
 * significant events are thrown through the <code>updateX</code> methods, and 
 * all significant users interactions are exposed through the <code>addXListener</code> 
 * and <code>removeXListener</code> methods.
 * 
 */
public interface ISynch {
	
	/**
	 * User has changed the current time (e.g. by dragging its cursor).
	 * @param ctEvent CurrentTimeEvent fired
	 */
	public void updateCurrentTime(CurrentTimeEvent ctEvent);

	/**
	 * User has selected an element (e.g. by clicking on a segment).
	 * @param selEvent SelectEvent fired
	 */
	public void updateSelectedElement(SelectEvent selEvent);

	/**
	 * When the media resource is just loaded in the player (so the media 
	 * length is available).
	 * @param mlEvent MediaLengthEvent fired
	 */
	public void updateMediaLength(MediaLengthEvent mlEvent);
	
	/**
	 * When a media resource, an ontology or an index is loaded or closed.
	 * @param resEvent ResourceEvent fired
	 */
	public void fireResourceEvent(ResourceEvent resEvent);
	
	/**
	 * Initializes the Synch component to an empty state.
	 */
	public void init();

	/**
	 * User selection listener management.
	 * @param selectionExtension Selection listener
	 */
	public void addSelectionListener(ISynchSelectionListener selectionExtension);

	/**
	 * User selection listener management.
	 * @param selectionExtension Selection listener
	 */
	public void removeSelectionListener(ISynchSelectionListener selectionExtension);

	/**
	 * Current time listener management for the constructor.
	 * @param currentTimeExtension Current time listener
	 */
	public void addCurrentTimeListener(ICurrentTimeListener currentTimeExtension);

	/**
	 * Current time listener management for the destructor.
	 * @param currentTimeExtension Current time listener
	 */
	public void removeCurrentTimeListener(ICurrentTimeListener currentTimeExtension);
	
	/**
	 * Media length listener management for the constructor.
	 * @param mediaLengthExtension Media length listener
	 */
	public void addMediaLengthListener(IMediaLengthListener mediaLengthExtension);

	/**
	 * Media length listener management for the destructor.
	 * @param mediaLengthExtension Media length listener
	 */
	public void removeMediaLengthListener(IMediaLengthListener mediaLengthExtension);

	/**
	 * Resource listener management for the constructor.
	 * @param resourceExtension Resource listener
	 */
	public void addResourceListener(IResourceListener resourceExtension);

	/**
	 * Resource listener management for the destructor.
	 * @param resourceExtension Resource listener
	 */
	public void removeResourceListener(IResourceListener resourceExtension);
	
	/**
	 * Returns the current time of the application.
	 * @return the current time of the application
	 */
	public TimeRef getCurrentTime();

	/**
	 * Returns the recently fired CurrentTimeEvent 
	 * @return the recently fired CurrentTimeEvent
	 */
	public CurrentTimeEvent getCurrentTimeEvent();
	
	/**
	 * Returns the duration of the loaded media resource.
	 * @return the duration of the loaded media resource
	 */
	public long getMediaLength();

}
