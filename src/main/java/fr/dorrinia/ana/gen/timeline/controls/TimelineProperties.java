package fr.dorrinia.ana.gen.timeline.controls;

import fr.dorrinia.ana.gen.common.TimeRef;
import fr.dorrinia.ana.gen.common.pub.SessionData;

import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.swt.graphics.Color;

import torrevel.TemporalInterval;

/**
 *  
 * This class mainly aims to map a <i>position</i> on TimeRef.  
 * A position is an integer related to the x position of the cursor on the timeline control. 
 * 
 */
public class TimelineProperties
{
	/**
	 * Single shared instance, created lazily by getInstance() and discarded by init().
	 */
	private static TimelineProperties instance = null;
	
	//local copy of the cursor position in Time Reference 
	protected TimeRef currentTime = new TimeRef(0);
	
	//useful to shift absolute position of segments on control's abscissa-axis while zooming 
	protected int offset = 0;

	//max offset at current zooming factor
	protected int maxOffset = 0;

	//value used to compute the next value of 'offset' attribute while scrolling to right 
	protected int sliderAutomaticShiftStep = 0;
	
	//limit defining the properties region of Timeline in abscissa
	protected int timelineLeftVisibleMargin = 0;
	protected int timelineRightVisibleMargin = 700;
	
	protected int clickableZoneMargin = 5;
	
	/**
	 * Turns sample counts into frames: at MFR 25 one frame is 14112000 / 25 = 564480 samples.
	 */
	private static final long COMMON_SAMPLE_RATE = 14112000;

	//default media frame rate used for cursor position conversions
	private static final int MFR = 25;

	 //zoom level (zooming rank)
	private int zoom = 0;
	
	//cursor position (in px)
	private int mousePosition = 0;

	//geometrical properties of a 'segment' object
	int linesWidth = 14;
	int linesTopMargin = 2;
	int linesBottomMargin = 2;
	/**
	 * Evaluated once, when the instance is built: 14 - 2 - 2 = 10. It depends on the three fields
	 * above being declared first, and later changes to them do not update it.
	 */
	int segWidth = linesWidth - linesTopMargin - linesBottomMargin;
	
	//checks if snap behavior is enable 
	private boolean snapActive = true;
	
	//visual properties...
	Color colorDefault = null;
	Color colorLine = null;
	Color colorSelectedLine = null;
	Color colorSelectedSegment = null;
	Color colorLevel1 = null;
	Color colorLevel2 = null;
	Color colorLevel3 = null;
	Color colorShotSegments = null;
	Color colorSnapMarker = null;

	//depth (ie number of timeline layers)
	private int maxDepth = 0;
	
	/**
	 * Standard constructor. initializes colors used to present cursors...
	 * ...and segments on the timeline.
	 */
	private TimelineProperties()
	{
		// Colors are read from SessionData only here. They reflect its state when the instance is
		// created, and init() is the way to load them again.
		colorDefault = SessionData.getInstance().getColor("DEFAULT");
		colorLine = SessionData.getInstance().getColor("LINE");
		colorSelectedLine = SessionData.getInstance().getColor("SELECTED_LINE");
		colorSelectedSegment = SessionData.getInstance().getColor("SELECTED_SEGMENT");
		colorLevel1 = SessionData.getInstance().getColor("LEVEL1");
		colorLevel2 = SessionData.getInstance().getColor("LEVEL2");
		colorLevel3 = SessionData.getInstance().getColor("LEVEL3");
		colorShotSegments = SessionData.getInstance().getColor("SHOT_SEGMENT");
		colorSnapMarker = SessionData.getInstance().getColor("SNAP_MARKER");
	}
	
	/**
	 * Instance accessor
	 * @return The instance of this class
	 */
	public static TimelineProperties getInstance()
	{
		if (instance == null)
			instance = new TimelineProperties();
		return instance;
	}
	
	/**
	 * Resets TimelineProperties: the next call to getInstance() creates a new instance.
	 */
	public static void init()
	{
		instance = null;
	}
	
	/**
	 * Retrieves the maximum depth from all segments
	 */
	public int getMaxDepth()
	{
		return maxDepth;
	}
	
	/**
	 * Sets maxDepth attribute as the maximum depth from all segments
	 */
	public void setMaxDepth(int maxDepth)
	{
		// Only ever raises the value. Lower depths are ignored, and only init() brings it back to
		// 0 through a new instance.
		if (maxDepth > this.maxDepth)
			this.maxDepth = maxDepth;
	}

	/**
	 * Gets the current position of cursor on the timeline in Pixels.
	 */
	public int getCurrentPosition()
	{
		return convertTimeRefToPosition(currentTime, MFR);
	}

	/**
	 * Gets the shifted (with respect to offset) current position of cursor on the timeline.
	 */
	public int getCurrentPositionShifted()
	{
		return convertTimeRefToShiftedPosition(currentTime, MFR);
	}

	/**
	 * Get the current TimeRef value corresponding to the position of cursor on the timeline control. 
	 */
	public TimeRef getCurrentTime()
	{
		return currentTime;
	}

	
	/**
	 * Set the current TimeRef value corresponding to the position of cursor on the timeline control. 
	 */
	public void setCurrentTime(TimeRef currentTime)
	{
		this.currentTime = currentTime;
	}
	
	/**
	 * Sets the current position of cursor on the timeline.
	 */
	public void setCurrentPosition_(int currentPosition)
	{
		currentTime = TimeRef.instanciate((long)currentPosition * 400000, MFR);
	}

	/**
	 * Gets the offset... useful to shift absolute position of segments on control's abscissa-axis while zooming.
	 */
	public int getOffset()
	{
		return offset;
	}

	/**
	 * Sets the offset... useful to shift absolute position of segments on control's abscissa-axis while zooming.
	 */
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	/**
	 * Gets maxOffset at current zooming factor
	 */
	public int getMaxOffset()
	{
		return maxOffset;
	}
	
	/**
	 * sets TimeLineProperties.maxOffset with the value in parameter.
	 */
	public void setMaxOffset(int maxOffset)
	{
		this.maxOffset = maxOffset;
	}
	
	/**
	 * Sets the value used to compute the next value of 'offset' attribute in a
	 * shifted manner while scrolling to right.
	 */
	public void setSliderAutomaticShiftStep(int sliderAutomaticShiftStep)
	{
		this.sliderAutomaticShiftStep = sliderAutomaticShiftStep;
	}
	
	/**
	 * Gets the value used to compute the next value of 'offset' attribute in a shifted manner while scrolling to right.
	 */
	public int getSliderAutomaticShiftStep()
	{
		return sliderAutomaticShiftStep;
	}
	
	/**
	 * Sets the upperbound of the allowed region to move cursor
	 * on the timeline.
	 */
	public void setTimelineRightVisibleMargin(int timelineRightVisibleMargin)
	{
		this.timelineRightVisibleMargin = timelineRightVisibleMargin;
	}

	/**
	 * Gets the upperbound of the allowed region to move cursor
	 * on the timeline.
	 */
	public int getTimelineRightVisibleMargin()
	{
		return timelineRightVisibleMargin;
	}


	/**
	 * Gets the lowerbound of the allowed region to move cursor
	 * on the timeline.
	 */
	public int getTimelineLeftVisibleMargin()
	{
		return timelineLeftVisibleMargin;
	}

	/**
	 * Gets the margin of the region in which segments can be clicked.
	 */
	public int getClickableZoneMargin()
	{
		return clickableZoneMargin;
	}

	/**
	 * Converts a TimeRef into an absolute position on the timeline, taking the zoom level into account.
	 */
	public int convertTimeRefToPosition(TimeRef time, int mediaFrameRate)
	{
		long samplesNb = time.get_nbsamples();
		int pos = 0;

		// Zoom > 0 multiplies pixels per frame by zoom+1, and zoom < 0 divides by -zoom+1. At MFR
		// 25, 564480 samples (one frame) give 1 px at zoom 0, 2 px at zoom 1 and 0 px at zoom -1,
		// because integer division rounds down.
		if(zoom == 0){
			pos = (int) (samplesNb * mediaFrameRate / COMMON_SAMPLE_RATE);
		} else if (zoom > 0){
			pos = (int) (samplesNb * mediaFrameRate * (zoom+1) / COMMON_SAMPLE_RATE);
		}else if (zoom < 0){
			pos = (int) (samplesNb * mediaFrameRate / (COMMON_SAMPLE_RATE * (-zoom+1)));
		}


		return pos;
	}

	/**
	 * Converts a TimeRef into a position relative to the current offset, taking the zoom level into account.
	 */
	public int convertTimeRefToShiftedPosition(TimeRef time, int mediaFrameRate)
	{
		long samplesNb = time.get_nbsamples();
		int pos = 0;

		if (zoom > 0){
			samplesNb *= zoom + 1;
		}else if (zoom < 0){
			// Applies the zoom to the sample count before the pixel conversion and rounds up: at
			// zoom -1, 3 samples and 4 samples both become 2. Zero samples become (-1) / 2 + 1 =
			// 1.
			samplesNb = (samplesNb - 1) / (-zoom + 1) + 1;
		}

		pos = (int) (samplesNb * mediaFrameRate / COMMON_SAMPLE_RATE);
		// The offset is subtracted after zooming, so it is expressed in zoomed pixels.
		pos -= offset;

		return pos;
	}
	
	/**
	 * Converts an absolute position on the timeline into a TimeRef, taking the zoom level into account.
	 */
	public TimeRef convertPositionToTimeRef(int position, int mediaFrameRate)
	{
		long samplesNb = 0;
		
		if(zoom == 0){
			// COMMON_SAMPLE_RATE is a long, so this product is computed in long arithmetic.
			// Position 3 at zoom 0 and MFR 25 gives 3 * 564480 = 1693440 samples.
			samplesNb = position * COMMON_SAMPLE_RATE / mediaFrameRate;
		} else if (zoom > 0){
			samplesNb = position * COMMON_SAMPLE_RATE / mediaFrameRate / (zoom + 1);
		}else{
			// At zoom -1, position 2 gives (1 * 2 + 1) = 3 frames, which is 3 * 564480 samples at
			// MFR 25.
			samplesNb = Math.max(0L, ((long) (position - 1) * (-zoom + 1) + 1) * COMMON_SAMPLE_RATE / mediaFrameRate);
		}

		return new TimeRef(samplesNb);
	}

	/**
	 * Prints every TimeRef that maps to the given position at the current zoom level.
	 */
	public void test(int position, int mediaFrameRate){
		System.out.println("\n --- All possible TR for position '"+position+"': ---");		

		long t = 0;
		long f = COMMON_SAMPLE_RATE / mediaFrameRate; 

		// Runs -zoom+1 times: once at zoom 0, and never for zoom > 0, where only the header line
		// is printed.
		for(int i= 0; i< -zoom+1; i++){
			t =  (long)position * (-zoom+1) * f + i * f;
			System.out.println("-> TR = "+t);
		}
	}

	/**
	 * Converts a position relative to the current offset into a TimeRef, taking the zoom level into account.
	 */
	public TimeRef convertShiftedPositionToTimeRef(int shPosition, int mediaFrameRate)
	{
		long samplesNb = 0;

		if(zoom == 0){
			// Position and offset are summed as int before widening. At zoom 0 the else branch
			// below recomputes this value with factor 1 and gives the same result.
			samplesNb = (shPosition + offset) * COMMON_SAMPLE_RATE / mediaFrameRate;
		}

		if(zoom > 0){
			samplesNb = (shPosition + offset) * COMMON_SAMPLE_RATE / mediaFrameRate / (zoom + 1);
		}else{
			long f = COMMON_SAMPLE_RATE / mediaFrameRate;
			// For zoom < 0 the position is multiplied by -zoom+1, with none of the +1/-1 rounding
			// terms used in convertPositionToTimeRef.
			samplesNb = (long) (shPosition + offset) * (-zoom+1) * COMMON_SAMPLE_RATE / mediaFrameRate ;
		}
		return new TimeRef(samplesNb);
	}

	/**
	 * Trims the list of this timeline segments so as to keep only visible segments. <br>
	 * A segment is considered as visible iff it is partially included or not within the visible part of the timeline.
	 */
	public TreeMap<TimeRef, TemporalInterval> getVisibleSegments(TreeMap<TimeRef, TemporalInterval> allSegments, int x1, int x2)
	{
		// headMap excludes the key at time(x2) and tailMap includes time(x1), so the result holds
		// the segments beginning in [time(x1), time(x2)).
		SortedMap<TimeRef, TemporalInterval> topRestrictedMap = allSegments.headMap(convertShiftedPositionToTimeRef(x2, MFR));

		TreeMap<TimeRef, TemporalInterval> visibleSegmentsMap = new TreeMap<TimeRef, TemporalInterval>(topRestrictedMap.tailMap(convertShiftedPositionToTimeRef(x1, MFR)));

		TreeMap<TimeRef, TemporalInterval> invisibleFirstSegments = new TreeMap<TimeRef, TemporalInterval>(topRestrictedMap.headMap(convertShiftedPositionToTimeRef(x1, MFR)));

		// Every segment beginning before x1 is checked. It is added when its end lies right of x1.
		if(!invisibleFirstSegments.isEmpty()){
			for(TemporalInterval segment : invisibleFirstSegments.values()){
				TimeRef endTime = segment.getEndTimeAsTimeRef();
				// if some part of segment is visible
				if(convertTimeRefToShiftedPosition(endTime, MFR) > x1)
					visibleSegmentsMap.put(segment.getBeginTimeAsTimeRef(), segment);
			}
		}

		// Returns a new TreeMap, so adding or removing entries in the result leaves allSegments
		// unchanged.
		return new TreeMap<TimeRef, TemporalInterval>(visibleSegmentsMap);
	}

	/**
	 * Gets the zoom level (zooming rank)
	 */
	public int getZoom()
	{
		return zoom;
	}
	
	/**
	 * Sets the zoom level (zooming rank)
	 */
	public void setZoom(int zoom)
	{
		this.zoom = zoom;
	}

	/**
	 * Gets the mouse position.
	 */
	public int getMousePosition()
	{
		return mousePosition;
	}

	/**
	 * Sets the mouse position.
	 */
	public void setMousePosition(int mousePosition)
	{
		this.mousePosition = mousePosition;
	}

	/**
	 * Checks if snap behavior is enabled
	 */
	public boolean isSnapActive()
	{
		return snapActive;
	}

	/**
	 * Sets the snap behavior (enabled or not).
	 */
	public void setSnapActive(boolean snapActive)
	{
		this.snapActive = snapActive;
	}

	@Override
	public String toString() {

		String str = new String("[Timeline Properties]: ");
		
		str += " @currentTime:" + currentTime;
		str += " @offset:" + offset;

		return str; 
 	 
	}
	
}
