/*
 * Draws a ruler strip for the timeline and lets the user set the current time by clicking or
 * dragging on it. The strip shows a red current-time line with a small triangle, tick marks every
 * 20 px and a dashed mouse-position line. All positions and times go through the shared
 * TimelineProperties singleton, and every change is pushed out through
 * TimelineControl.instance.notifyCursorPositionUpdated. Dragging past the visible left or right
 * margin starts a SliderMovingThread, which keeps shifting the view on the display thread until
 * the button is released or the offset limit is reached. The control also listens for current-time
 * events, so it repaints when another component moves the time.
 */
package fr.dorrinia.ana.gen.timeline.controls;

import fr.dorrinia.ana.gen.common.TimeRef;
import fr.dorrinia.ana.gen.common.pub.SessionData;
import fr.dorrinia.ana.gen.synch.pub.CurrentTimeEvent;
import fr.dorrinia.ana.gen.synch.pub.ICurrentTimeListener;
import fr.dorrinia.ana.gen.timeline.PluginResources;
import fr.dorrinia.ana.gen.timeline.TimelineProviderGUI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class RuleControl extends Canvas implements ICurrentTimeListener  {
	
	private boolean mouseDown = false;
	private Cursor defaultCursor = null;
	private Cursor ctCursor = null;
	private TimelineProperties tlProps = null;
	/**
	 * Passed as the second argument of every position/time conversion here; TimelineControl uses
	 * the same literal 25.
	 */
	private static final int MFR = 25;
	/**
	 * Latest x seen while dragging; a SliderMovingThread reads it once, when it starts.
	 */
	private int temporarlyCursorPosition = 0;
	/**
	 * At most one auto-scroll thread is kept here: a thread is created only when this field is
	 * null, and the field is nulled when the thread is stopped or finishes.
	 */
	SliderMovingThread sliderMovingThread = null;
	private static final int NONE = 0;
	private static final int CURRENT_TIME = 1;
	/**
	 * Set to CURRENT_TIME by a press near the cursor; a drag only moves the current time while it
	 * holds that value.
	 */
	private int selectedBorder = NONE;
	/**
	 * Half width of the grab zone around the cursor; see isCurrentTimeCursor.
	 */
	private int clickableZoneMargin = 3;
	private Image image = null;
	private int mouseOldPosition = 0;
	private int cursorOldPosition = 0;
	private int cursorCurrentPosition = 0;


	public RuleControl(Composite parent, int style) {
		// NO_BACKGROUND and DOUBLE_BUFFERED are added to the caller's style, and paint fills the
		// whole buffer image itself.
		super(parent, style + SWT.NO_BACKGROUND + SWT.DOUBLE_BUFFERED);
		tlProps = TimelineProperties.getInstance();
		// Registers for current-time events so that currentTimeEventFired can repaint this ruler.
		PluginResources.getInstance().synch.addCurrentTimeListener(this);
		defaultCursor  = new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW);
		ctCursor  = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		initialize();
		
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent ev)	{
				paint(ev);
			}
		});

		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The last usable pixel column becomes the right visible margin; for example, a
				// width of 500 gives 499.
				tlProps.setTimelineRightVisibleMargin(getBounds().width - 1);
			}
		});

		addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent ev) {
				int x = ev.x;
				// Resets the stored mouse position to 0 on every move over the ruler.
				tlProps.setMousePosition(NONE);
				if (isCurrentTimeCursor(x)) {
					setCursor(ctCursor);
				} else {
					setCursor(defaultCursor);
				}
				if (mouseDown) {
					temporarlyCursorPosition = x;
					if (x < tlProps.getTimelineLeftVisibleMargin()) {
						// The step grows with the distance past the margin: a margin of 10 and x =
						// 4 give (10 - 4) * 5 = 30.
						int step = (tlProps.getTimelineLeftVisibleMargin() - x) * 5;
						tlProps.setSliderAutomaticShiftStep(step);
						// A thread that is already running is kept; only the step it reads from
						// tlProps changes.
						if (sliderMovingThread == null) {
							sliderMovingThread = new SliderMovingThread("LEFT");
							sliderMovingThread.start();
						}
						return;
					} else if (x > tlProps.getTimelineRightVisibleMargin()){
						int step = (x - tlProps.getTimelineRightVisibleMargin()) * 5;
						tlProps.setSliderAutomaticShiftStep(step);
						if (sliderMovingThread == null) {
							sliderMovingThread = new SliderMovingThread("RIGHT");
							sliderMovingThread.start();
						}
						return;
					} else {
						// Back inside the margins, any auto-scroll is stopped before the time
						// follows the mouse.
						if (sliderMovingThread != null) {
							sliderMovingThread.safeStop();
							sliderMovingThread = null;
						}
						TimeRef newTime = tlProps.convertShiftedPositionToTimeRef(x, MFR);
						if (selectedBorder == CURRENT_TIME) {
							tlProps.setCurrentTime(newTime);
							TimelineControl.instance.notifyCursorPositionUpdated(true);
						}
					}
				}
			}

		});

		addMouseListener(new MouseListener() {

			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				mouseDown = true;
				if (e.button == 1)	{
					int cpShifted = e.x;
					// Clamps the click to the visible margins so the time always lands on a
					// visible position; for example, margins 0 and 499 turn x = 600 into 499.
					if (cpShifted < tlProps.getTimelineLeftVisibleMargin()) {
						cpShifted = tlProps.getTimelineLeftVisibleMargin();
					} else
						if (cpShifted > tlProps.getTimelineRightVisibleMargin()){
							cpShifted = tlProps.getTimelineRightVisibleMargin();
						}
					tlProps.setCurrentTime(tlProps.convertShiftedPositionToTimeRef(cpShifted, MFR));
					TimelineControl.instance.notifyCursorPositionUpdated(true);
					redraw();

					// A press inside the grab zone arms cursor dragging for the following mouse
					// moves.
					if (isCurrentTimeCursor(e.x)) {
						selectedBorder = CURRENT_TIME;
					}
				}
			}

			public void mouseUp(MouseEvent e) {
				// Only the pressed flag is cleared, which also ends any SliderMovingThread loop at
				// its next check.
				mouseDown = false;
			}
		});
	}

	private void initialize() {
		setBackground(new Color(Display.getCurrent(), 0xd1, 0xcf, 0xdb));
	}

	/**
	 * Runs on its own thread and does not touch widgets directly: each iteration posts a Runnable
	 * to the session display, then sleeps 100 ms.
	 */
	class SliderMovingThread extends Thread {
		private boolean stopped = false;
		private String direction = null;
		
		SliderMovingThread(String direction){
			this.direction = direction;
		}

		/**
		 * Only sets a flag; the loop sees it at its next check, up to about 100 ms later.
		 */
		public void safeStop(){
			stopped = true;
		}
		
		public void run(){
			// The position is captured once, so adjustSliderPosition sees the same x for the whole
			// life of the thread.
			final int threadAssociatedPosition = temporarlyCursorPosition;
			String name = "LoopThread-" + threadAssociatedPosition;
			this.setName(name);
			long sleepTime = 100;
			// Keeps going while the button is held, the thread is not stopped, and the offset can
			// still move in its direction: above 0 for LEFT, or below getMaxOffset for RIGHT.
			while(mouseDown && !stopped && ((tlProps.getOffset() > 0 && direction.equals("LEFT")) || (tlProps.getOffset() < tlProps.getMaxOffset() && direction.equals("RIGHT")))){
				synchronized(SessionData.getInstance().getCurrentDisplay()) {
					SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable(){
						public void run(){
							adjustSliderPosition(threadAssociatedPosition);
							int newPosition = 0;
							// After the slider moves, the current time is pinned to the visible
							// edge in the scroll direction, converted from widget to timeline
							// coordinates.
							if  (direction.equals("LEFT")) {
								newPosition = convertPositionToShiftedPosition(tlProps.getTimelineLeftVisibleMargin());
							} else {
								newPosition = convertPositionToShiftedPosition(tlProps.getTimelineRightVisibleMargin());
							}
							tlProps.setCurrentTime(tlProps.convertPositionToTimeRef(newPosition, MFR));
							TimelineControl.instance.notifyCursorPositionUpdated(false);
						}
					});
				} 
				try{
					Thread.sleep(sleepTime);
				}catch(InterruptedException e){e.printStackTrace();}
			}
			this.interrupt();
			// Clearing the field lets the next drag past a margin start a new thread. Both redraws
			// are requested with false, so they are posted to the display thread.
			sliderMovingThread = null;
			TimelineControl.instance.redrawAll(false);
			refresh(false);
		}
	}

	/**
	 * Compares in timeline coordinates. With offset 0 and current position 100, only x = 98 to 102
	 * match, because both bounds are strict.
	 */
	private boolean isCurrentTimeCursor(int x) {
		int realPosition = convertPositionToShiftedPosition(x);
		if (realPosition > (tlProps.getCurrentPosition() - clickableZoneMargin) && realPosition < (tlProps.getCurrentPosition() + clickableZoneMargin)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Left scrolling starts below x = 20 rather than at the left margin; right scrolling starts
	 * past the right visible margin.
	 */
	private void adjustSliderPosition(int x) {
		if (x < 20) {
			TimelineProviderGUI.instance.moveSliderBack();
		}
		else if(x > tlProps.getTimelineRightVisibleMargin()){
			TimelineProviderGUI.instance.moveSliderForeward();
		}
	}

	private void paint(PaintEvent ev){
				// The buffer image is kept in the widget data and rebuilt only when its size
				// differs from the control; the old image is disposed first.
				image = (Image) getData("double-buffer-image");
				if (image == null ||
						image.getBounds().width != getSize().x ||
						image.getBounds().height != getSize().y)
				{
					if (image != null) image.dispose();
					image = new Image(getDisplay(), getSize().x,getSize().y);
					setData("double-buffer-image", image);
				}
				GC gc = new GC(image);
				gc.setBackground(ev.gc.getBackground());
				gc.fillRectangle(image.getBounds());

				// Draw focus zone
				if (isFocusControl()){
					gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
					gc.drawFocus(0, 0, getBounds().width, getBounds().height);
				}

				// Draw current time cursor
				int pos = tlProps.convertTimeRefToShiftedPosition(tlProps.getCurrentTime(), MFR);
				gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
				gc.drawLine(pos,  0, pos, getSize().y);
				// Draw the triangle of the current time
				int w = 4;
				// Unset entries stay 0, so the points are (pos-4, 0), (pos, 4) and (pos+4, 0): a
				// triangle pointing down from the top edge.
				int [] polygonPoints = new int [6];
				polygonPoints[0] = pos - w;
				polygonPoints[2] = pos;
				polygonPoints[3] = w;
				polygonPoints[4] = pos + w;
				gc.fillPolygon(polygonPoints);

				// Drawing of ascending segments below the XAxis
				gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
				int i = 0;
				// i is raised before drawing, so ticks fall at 20, 40 and so on, up to the first
				// multiple of 20 not below the width. Each tick is 6 px tall at the bottom edge.
				while (i < getSize().x) {
					i += 20;
					gc.drawLine(i, getSize().y - 6, i, getSize().y);
				}
				// Display mouse position
				gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY));
				gc.setLineStyle(SWT.LINE_DASH);
				gc.drawLine(tlProps.getMousePosition(), 0, tlProps.getMousePosition(), getSize().y);
				
				// Copies the finished buffer to the screen in one step; the image GC is released
				// afterwards.
				ev.gc.drawImage(image, getClientArea().x, getClientArea().y);
				gc.dispose();
	}

	/**
	 * Turns a widget x into a timeline position; for example, offset 200 turns x = 50 into 250.
	 */
	private int convertPositionToShiftedPosition(int pos) {
		return pos + tlProps.getOffset();
	}

	@Override
	public void currentTimeEventFired(CurrentTimeEvent event) {
		refresh(event.isSwtThread());
	}

	public void refresh(final boolean isSwtThread) {
		// On the UI thread the repaint happens at once. Otherwise, or when the control is
		// disposed, it is posted and the disposal test is repeated when it runs.
		if ( isSwtThread && !isDisposed()) {
			redraw();
			update();
		} else {
			SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					if ( !isDisposed()) {
						redraw();
						update();
					}
				};
			});
		}
	}
	
	public void refreshMousePosition(final boolean isSwtThread) {
		if (  isSwtThread && !isDisposed()) {
			// Invalidates 20 px strips centred on the previous and the new mouse positions; for
			// example, a position of 100 gives columns 90 to 110.
			redraw(mouseOldPosition - 10, getBounds().y, 20, getBounds().height, true);
			redraw(tlProps.getMousePosition() - 10, getBounds().y, 20, getBounds().height, true);
			update();
		} else {
			SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					if ( !isDisposed()) {
						redraw(mouseOldPosition - 10, getBounds().y, 20, getBounds().height, true);
						redraw(tlProps.getMousePosition() - 10, getBounds().y, 20, getBounds().height, true);
						update();
					}
				}
			});
		}
		// Recorded after scheduling, so the next call clears the strip at this position.
		mouseOldPosition = tlProps.getMousePosition();
	}
}
