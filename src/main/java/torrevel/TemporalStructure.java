package torrevel;

import fr.dorrinia.ana.gen.common.TimeRef;

import java.util.TreeMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;

/**
 * Represents a collection of temporal locations (Segment, Src, etc.).
 */
public interface TemporalStructure extends Structure {
	/**
	 * Returns the list of temporal locations.
	 *
	 * @return the list of temporal locations.
	 */
	EList getIntervals();

	/**
	 * Adds a segment to the map of segments.
	 * @param s the segment to add.
	 */
	void addSegmentToMap(TemporalInterval s);

	/**
	 * Removes a segment from the map of segments.
	 * @param s the segment to remove.
	 */
	void removeSegmentFromMap(TemporalInterval s);

	/**
	 * Updates, if necessary, the map when a segment begin time has been modified.
	 * @param newTime the new begin time. 
	 * @param s the segment which begin time has been modified. 
	 * @param n the notification.
	 */
	void updateSegmentBeginTime(TimeRef newTime, TemporalInterval s, Notification n);

	/**
	 * Updates, if necessary, the map when a segment end time has been modified.
	 * @param newTime the new end time. 
	 * @param s the segment which end time has been modified. 
	 * @param n the notification.
	 */
	void updateSegmentEndTime(TimeRef newTime, TemporalInterval s, Notification n);	
	/**
	 * Maps of the intervals keyed by identifier and by begin time.
	 */
	TreeMap<String, TemporalInterval> getSegIdList();
	/**
	 * A TreeMap holds one value per key, so two intervals with the same begin time cannot both be
	 * held; the later put replaces the earlier. A begin time change must move the entry to its new
	 * key.
	 */
	TreeMap<TimeRef, TemporalInterval> getSegBtList();
	/**
	 * Neighbouring intervals of the given one.
	 */
	TemporalInterval getPrevious(TemporalInterval tl);
	TemporalInterval getNext(TemporalInterval tl);
	/**
	 * Interval border lookups for the given time.
	 */
	TimeRef getNearerBorder(TimeRef time);
	TemporalInterval getCrossedInterval(TimeRef time);
	TimeRef getCrossedIntervalBeginTime(TimeRef time);
}
