package fr.dorrinia.ana.gen.common.pub;

import fr.dorrinia.ana.gen.common.TimeRef;

import java.util.EventObject;

/**
 * A segment as announced to the timeline: its begin time.
 */
public class SegmentEvent extends EventObject {
	private TimeRef beginTime = null;

	public SegmentEvent(Object sender, TimeRef beginTime) {
		super(sender);
		this.beginTime = beginTime;
	}

	public TimeRef getBeginTime() {
		return beginTime;
	}
}
