package torrevel;

import fr.dorrinia.ana.gen.common.TimeRef;

/**
 * Represents a temporal location (Segment, Src, etc.).
 */
public interface TemporalInterval extends Descriptor {
	/**
	 * Returns the begin time represented as a string in following format hh:mm:ss.s where
	 * hh gives the number of hours represented by two digits;
	 * mm gives the number of minutes represented by two digits;
	 * ss gives the number of seconds represented by two digits;
	 * s gives the tenth of the current second (only one digit).
	 *
	 * @return the begin time represented as a string in following format hh:mm:ss.s.
	 */
	String getBeginTime();
	
	/**
	 * Sets the value of the '{@link torrevel.TemporalInterval#getBeginTime <em>Begin Time</em>}' attribute as a string in following format hh:mm:ss.s.
	 *
	 * @param value the new value of the '<em>Begin Time</em>' attribute.
	 * @see #getBeginTime()
	 */
	void setBeginTime(String value);

	/**
	 * Returns the end time represented as a string in following format hh:mm:ss.s where
	 * hh gives the number of hours represented by two digits;
	 * mm gives the number of minutes represented by two digits;
	 * ss gives the number of seconds represented by two digits;
	 * s gives the tenth of the current second (only one digit).
	 *
	 * @return the end time represented as a string in following format hh:mm:ss.s.
	 */
	String getEndTime();
	
	/**
	 * Sets the value of the '{@link torrevel.TemporalInterval#getEndTime <em>End Time</em>}' attribute as a string in following format hh:mm:ss.s.
	 *
	 * @param value the new value of the '<em>End Time</em>' attribute.
	 * @see #getEndTime()
	 */
	void setEndTime(String value);

	/**
	 * Returns the duration represented as a string in following format hh:mm:ss.s where
	 * hh gives the number of hours represented by two digits;
	 * mm gives the number of minutes represented by two digits;
	 * ss gives the number of seconds represented by two digits;
	 * s gives the tenth of the current second (only one digit).
	 *
	 * @return the duration represented as a string in following format hh:mm:ss.s.
	 */
	String getDuration();
	
	/**
	 * Sets the value of the '{@link torrevel.TemporalInterval#getDuration <em>Duration</em>}' attribute as a string in following format hh:mm:ss.s.
	 *
	 * @param value the new value of the '<em>Duration</em>' attribute.
	 * @see #getDuration()
	 */
	void setDuration(String value);

	/**
	 * Returns the temporal structure that contains this temporal location.
	 *
	 * @return the temporal structure that contains this temporal location.
	 */
	TemporalStructure getTS();
	
	/**
	 * Sets the temporal structure that contains this temporal location.
	 *
	 * @param value the temporal structure.
	 */
	void setTS(TemporalStructure value);
	
	/**
	 * Begin time, duration and end time as time references.
	 */
	TimeRef getBeginTimeAsTimeRef();
	/**
	 * Duration is exposed both as an hh:mm:ss.s string and as a TimeRef; in that string form
	 * 00:01:30.5 means one minute, thirty seconds and five tenths.
	 */
	TimeRef getDurationAsTimeRef();
	TimeRef getEndTimeAsTimeRef();
	
	/**
	 * Set the begin or end time as strings.
	 */
	void setBeginTimeConst(String value);
	/**
	 * The containing TemporalStructure keys one map by begin time, so a begin time change has to
	 * reach it through updateSegmentBeginTime, and an end time change through
	 * updateSegmentEndTime, or its lookups work on stale times.
	 */
	void setEndTimeConst(String value);
}
