package fr.dorrinia.ana.gen.timeline;

import fr.dorrinia.ana.gen.common.pub.EditorData;
import fr.dorrinia.ana.gen.common.service.ITimeline;
import fr.dorrinia.ana.gen.synch.pub.CurrentTimeEvent;
import fr.dorrinia.ana.gen.synch.pub.ICurrentTimeListener;
import fr.dorrinia.ana.gen.synch.pub.IMediaLengthListener;
import fr.dorrinia.ana.gen.synch.pub.MediaLengthEvent;
import fr.dorrinia.ana.gen.timeline.controls.TimelineControl;
import fr.dorrinia.ana.gen.timeline.controls.TimelineProperties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Implementation of <code>ITimeline</code> and timeline masterclass.
 * 
 * TimelineProvider() is responsible for launching the GUI 
 * (TimelineProviderGUI()) and forwarding events to it.
 * 
 */
public class TimelineProvider implements ITimeline, 
											ICurrentTimeListener,
											IMediaLengthListener {

	// components
	private TimelineProviderGUI gui = null;
	private Composite parent = null;
	public static TimelineProvider instance = null;
	public EditorData editorData = null;

	/**
	 * Constructor
	 */
	public TimelineProvider() {
		// Each construction overwrites the static reference, so the most recently created provider
		// is the one exposed.
		instance = this;
	}
	
	// ITimeline ===============================================================

	public void setParentComposite(Composite parent) {
		this.parent = parent;
	}

	/**
	 * Creates the GUI and registers the TimelineProvider as current time
	 * and media length listener
	 * @param parent Composite of the GUI
	 * @param ed EditorData of the GUI
	 * @param domainDuration Duration of the document (domain)
	 * @see fr.dorrinia.ana.gen.common.pub.EditorData
	 */
	public Composite getGUI(Composite parent, EditorData ed, long domainDuration) {
		
		if(parent == null) {
			System.out.println("[!!] TimelineProvider().getGUI(): parent composite is null!");
			return null;
		}
		
		// A repeated call tears down the previous GUI and its registrations first, so the provider
		// is never registered twice.
		if(gui != null) {
			close();
		}
		
		// The max offset set below uses integer division. A domain duration of 1000000 gives 2,
		// and any duration under 400000 gives 0.
		editorData = ed;
		// the maximum offset is expressed in units of 400000
		TimelineProperties.getInstance().setMaxOffset((int) (domainDuration / 400000L));
		
		/** Creation of the graphical interface */
		gui = new TimelineProviderGUI(parent, SWT.BORDER, domainDuration, this);
		
		// The media length may have been announced before this listener existed, so it is read
		// from Synch. It is 0 if nothing was loaded or after init().
		gui.setMediaDuration(PluginResources.getInstance().synch.getMediaLength());
		// Replaying the last event positions the new GUI. That event survives Synch.init().
		if(PluginResources.getInstance().synch.getCurrentTimeEvent() != null) {
			// don't beget a call if the current time is null. 
			currentTimeEventFired(PluginResources.getInstance().synch.getCurrentTimeEvent());
		}
		// Registration comes last, so both handlers only run once gui is set.
		PluginResources.getInstance().synch.addCurrentTimeListener(this);
		PluginResources.getInstance().synch.addMediaLengthListener(this);
		return gui;
	}

	/**
	 * Disposes of the gui, forgets about the current time listener registration
	 */
	public void close() {
		
		if(gui != null) {
			// Line selection listeners held in TimelineControl are unregistered here, before the
			// GUI they belong to is disposed.
			for(int i=0; i<TimelineControl.allSLinesList.size(); i++) {
				PluginResources.getInstance().synch.removeSelectionListener(TimelineControl.allSLinesList.get(i));
			}
			TimelineProperties.init();
			// Unregistering before dispose() keeps later Synch events away from disposed widgets.
			PluginResources.getInstance().synch.removeCurrentTimeListener(this);
			PluginResources.getInstance().synch.removeMediaLengthListener(this);
			gui.clean();
			gui.dispose();
			// With gui null, a second close() does nothing and currentTimeEventFired() ignores
			// events.
			gui = null;
		}
	}

	// ICurrentTimeListener ====================================================

	/**
	 * Updates the timeline according to the new values of the current time 
	 * fired by the event
	 * @param ctEvent Returns an event containing current time informations
	 */
	public void currentTimeEventFired(CurrentTimeEvent ctEvent) {
		// gui is null between close() and the next getGUI(); events arriving then are dropped.
		if(gui != null) {
			TimelineProperties.getInstance().setCurrentTime(ctEvent.getCurrentTime());
			// Every update receives the flag telling whether the event was created in the SWT
			// thread.
			gui.adjustSliderWhenCursorInvisible(ctEvent.isSwtThread());
			gui.updateCursorLabel(ctEvent.isSwtThread());
			gui.updateNewButtonsStatus(ctEvent.isSwtThread());
			gui.centerCTCursorIfInvisible(ctEvent.isSwtThread());
			TimelineControl.instance.repaintAllLines(ctEvent.isSwtThread());
		}
	}

	// IMediaLengthListener ====================================================

	/**
	 * When the media resource is loaded in the player, gives the duration to the 
	 * GUI
	 * @param event Returns an event containing the result of media length calculation
	 */
	public void mediaLengthEventFired(MediaLengthEvent event) {
		// There is no null check because this is only reached while registered, which is between
		// getGUI() and close().
		gui.setMediaDuration(event.getMediaLength());
	}

}
