/*
 * Shows one line of a timeline as an SWT control: it paints the intervals of a temporal structure
 * as coloured bars, highlights the selected line and segment, and lets the user move segment
 * borders with the mouse and create, cut, edit or remove segments from keys and a popup menu.
 * Model changes are made through the shared EMF editing domain, so they can be undone. Drags are
 * the exception: they write the model directly while the mouse moves, and on release they are
 * turned into one undoable command. The static selectedLine is shared by every instance and
 * decides which line takes border drags and keyboard actions. Selection is kept in step with the
 * outline view and with the synch service in both directions. setParentInfo must run before any
 * editing action, because those read the parent collection control without a null check.
 */
package fr.dorrinia.ana.gen.timeline.controls;

import fr.dorrinia.ana.gen.common.TimeRef;
import fr.dorrinia.ana.gen.common.pub.SegmentEvent;
import fr.dorrinia.ana.gen.common.pub.SessionData;
import fr.dorrinia.ana.gen.synch.pub.CurrentTimeEvent;
import fr.dorrinia.ana.gen.synch.pub.ISynchSelectionListener;
import fr.dorrinia.ana.gen.synch.pub.SelectEvent;
import fr.dorrinia.ana.gen.timeline.PluginResources;
import fr.dorrinia.ana.gen.timeline.TimelineProvider;
import fr.dorrinia.ana.gen.timeline.TimelineProviderGUI;
import fr.dorrinia.ana.gen.timeline.dialogs.EntityAnnotationsDialog;
import fr.dorrinia.ana.gen.timeline.dialogs.SegmentPropsDialog;
import fr.dorrinia.ana.gen.timeline.pub.ui.TimelineView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.emf.common.command.CompoundCommand;
import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;

import torrevel.Annotation;
import torrevel.Collection;
import torrevel.Segment;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;
import torrevel.TemporalInterval;
import torrevel.TemporalStructure;
import torrevel.helper.ModelHelper;

/**
 * Registered as a listener both for the synch service's selection events and for the workbench
 * selection service, so that the outline view and other views can select this line or one of its
 * segments.
 */
public class TSControl extends CleanableComposite implements ISynchSelectionListener, ISelectionListener {

	private static final int REALTIME = 0;
	private static final int MOUSEUP = 1;
	/**
	 * Border codes given to updateSegmentBorderAfterCheck and updateSegmentBorder. Value 3 (STORE,
	 * equal to END_BORDER) changes the begin time and value 4 (STORE + 1, END_BORDER + 1) changes
	 * the end time. These numbers overlap with the hit codes below, so the meaning of a 3 depends
	 * on which method receives it.
	 */
	private static final int STORE = 3;
	/**
	 * Begin time of the selected interval. It is used as the key into segBtList(). It is null when
	 * nothing on this line is selected.
	 */
	private TimeRef selectedSegment = null;
	
	/**
	 * Shared by all instances, so at most one line at a time counts as selected. Border hit tests,
	 * the selected-segment colour and the snap markers look only at the line stored here.
	 */
	public static TSControl selectedLine = null;
	public static TSControl previousSelectedLine = null;
	
	private String segmentsLineId = "?";
	private String parentId = "?";
	
	/**
	 * Hit codes kept in selectedBorder. They record what the mouse pressed on, so that later moves
	 * know whether to move the current time, the begin border or the end border.
	 */
	private static final int NONE = 0;
	private static final int CURRENT_TIME = 1;
	private static final int BEGIN_BORDER = 2;
	private static final int END_BORDER = 3;
	private boolean mouseDown = false;
	private int selectedBorder = NONE;
	private Cursor defaultCursor = null;
	private Cursor resizeCursor = null;
	private Cursor ctCursor = null;
	private boolean virtual = false;
	private boolean isDomain = false;
	/**
	 * Written by the drag code and read by SliderMovingThread when it starts, which uses it to
	 * name the thread and to pass to adjustSliderPosition.
	 */
	private SegmentEvent temporarlyUpdatedSegValues = null;
	private int temporarlyCursorPosition = 0;
	/**
	 * At most one auto-scroll thread runs at a time. The field goes back to null when the pointer
	 * returns inside the margins or when the thread finishes.
	 */
	SliderMovingThread sliderMovingThread = null;
	private TimelineProperties tlProps = null;
	private Menu menu = null;
	/**
	 * Pending new-segment borders as timeline positions, where -1 means not yet set. A first 'd'
	 * press fills newSegFirstPos, and the second press creates the segment and resets both to -1.
	 */
	private int newSegFirstPos = -1;
	private int newSegLastPos = -1;
	/**
	 * Parent interval in the previous line, cached on the first border press so that the second
	 * press is checked against the same parent.
	 */
	private TemporalInterval newSegParent = null;
	private static final int MFR = 25;
	/**
	 * Both fields are set by setParentInfo. orderInParent 0 marks the first line of its
	 * collection, which has no parent line to respect.
	 */
	private CollControl collControl = null;
	private int orderInParent = 0;
	/**
	 * Time whose nearest snap border is looked up on mouse up. While dragging a begin border it is
	 * the selected begin time; while dragging an end border it is the selected segment's end time.
	 */
	private TimeRef snappedSegment = null;
	/**
	 * Off-screen buffer that paint reuses between calls. It is also stored as widget data under
	 * "double-buffer-image".
	 */
	private Image screenImage = null;
	private Shell tip = null;
	private TemporalStructure tempStrObj = null;
	private Collection collObj = null;
	private EditingDomain editingDomain = null;
	private ModelListener modelListener = null;
	
	/**
	 * Value of the dragged border before the drag began, together with which border it was.
	 * mouseUp uses them to rebuild the change as a single SetCommand.
	 */
	private TimeRef resizedSegmentOriginalBorderValue = null;
	private int resizedSegmentOriginalBorder = -1;

	public TSControl(Composite parent, int style, TemporalStructure tempStr, Collection collection, boolean virtual, boolean isDomain) {
		// The control paints its whole area itself from an off-screen image, which is why the
		// native background is turned off and double buffering is turned on.
		super(parent, style + SWT.NO_BACKGROUND + SWT.DOUBLE_BUFFERED);
		this.tempStrObj = tempStr;
		// Without a structure, the line keeps the id "?" and the segment accessors return empty
		// maps, so it shows no bars and hit tests find nothing.
		if (tempStr != null) {
			this.segmentsLineId = tempStr.getId();
		}
		this.collObj = collection;
		this.virtual = virtual;
		this.isDomain = isDomain;
		this.editingDomain = TimelineProvider.instance.editorData.editingDomain;
		// Listens only to selections coming from the outline view. clean() removes this listener
		// and the model adapter again.
		TimelineView.instance.getSite().getPage().addSelectionListener("org.eclipse.ui.views.ContentOutline", this);
		if (tempStr != null) {
			modelListener = new ModelListener();
			tempStr.eAdapters().add(modelListener);
		}
		// Joining the shared list lets other lines reset this line's background when they become
		// selected.
		TimelineControl.allSLinesList.add(this);
		tlProps = TimelineProperties.getInstance();
		defaultCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW);
		resizeCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZEWE);
		ctCursor = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);
		initialize();
		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent ev) {
				paint(ev);
			}
		});
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Keeps the right visible margin on the last pixel column. For example, a width of
				// 800 gives a margin of 799.
				tlProps.setTimelineRightVisibleMargin(getBounds().width - 1);
			}
		});
		addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent ev) {
				int x = ev.x;
				tlProps.setMousePosition(x);
				TimelineProviderGUI.instance.refreshRuleMousePosition();
				
				// Pointer x, taken as a shifted on-screen position, converted to a timeline time.
				// It is used both for the hover text and as the new border value during a drag.
				TimeRef newTime = tlProps.convertShiftedPositionToTimeRef(x, MFR);
				TimeRef selSeg = getSelectedSegment(newTime);
				// The description is shown only when the pointer is inside the bar band and over a
				// segment. For example, with linesTopMargin 5 and segWidth 20, y values 5 to 24
				// qualify and y = 25 clears the info area.
				if (ev.y < tlProps.linesTopMargin || ev.y >= tlProps.linesTopMargin + tlProps.segWidth || selSeg == null) {
					PluginResources.getInstance().info.clear();
				}
				else {
					PluginResources.getInstance().info.displayMessage(segBtList().get(selSeg).getAnnotation("description"));
				}
				// Tests run in order and the first match picks the cursor. Border tests succeed
				// only on the selected line and near the selected segment.
				if (isCurrentTimeCursor(x)) {
					setCursor(ctCursor);
				}
				else if (isSegmentBeginBorder(x)) {
					setCursor(resizeCursor);
				}
				else if (isSegmentEndBorder(x)) {
					setCursor(resizeCursor);
				}
				else {
					setCursor(defaultCursor);
				}
				if (mouseDown) {
					temporarlyCursorPosition = x;
					// Past the left margin, the auto-scroll speed grows with the distance. For
					// example, with the margin at 10 and x = 4, the step is (10 - 4) * 5 = 30. The
					// early return stops border updates while the view is scrolling.
					if (x < tlProps.getTimelineLeftVisibleMargin()) {
						int step = (tlProps.getTimelineLeftVisibleMargin() - x) * 5;
						tlProps.setSliderAutomaticShiftStep(step);
						if (sliderMovingThread == null) {
							sliderMovingThread = new SliderMovingThread("LEFT");
							sliderMovingThread.start();
						}
						return;
					}
					else if (x > tlProps.getTimelineRightVisibleMargin()) {
						int step = (x - tlProps.getTimelineRightVisibleMargin()) * 5;
						tlProps.setSliderAutomaticShiftStep(step);
						if (sliderMovingThread == null) {
							sliderMovingThread = new SliderMovingThread("RIGHT");
							sliderMovingThread.start();
						}
						return;					
					}
					else {
						// Back inside the visible area, any scroll thread is stopped and dropped
						// so a later excursion can start a new one.
						if (sliderMovingThread != null) {
							sliderMovingThread.safeStop();
							sliderMovingThread = null;
						}
					}

					if (selectedBorder == CURRENT_TIME) {
						tlProps.setCurrentTime(newTime);
						TimelineControl.instance.notifyCursorPositionUpdated(true);
					}
					else if (selectedBorder == BEGIN_BORDER) {
						TemporalInterval seg = segBtList().get(selectedSegment);
						if (resizedSegmentOriginalBorderValue == null) {
							System.out.println("--> SAVING for BEGIN");
							resizedSegmentOriginalBorderValue = seg.getBeginTimeAsTimeRef();
							resizedSegmentOriginalBorder = STORE;
						}
						updateSegmentBorderAfterCheck(seg, newTime, STORE);
					}
					else if (selectedBorder == END_BORDER) {
						// Same as for the begin border, but it saves the end time and uses code 4.
						TemporalInterval seg = segBtList().get(selectedSegment);
						if (resizedSegmentOriginalBorderValue == null) {
							System.out.println("--> SAVING for END");
							resizedSegmentOriginalBorderValue = seg.getEndTimeAsTimeRef();
							resizedSegmentOriginalBorder = STORE + 1;
						}
						updateSegmentBorderAfterCheck(seg, newTime, STORE + 1);
					}

				}
			}
		});
		addMouseListener(new MouseListener() {
			// A left double click moves the current time to the clicked x, clamped to the visible
			// margins. For example, a click past the right margin of 799 lands on 799.
			public void mouseDoubleClick(MouseEvent e) {
				int x = e.x;
				if (e.button == 1) {
					int cpShifted = x;
					if (cpShifted < tlProps.getTimelineLeftVisibleMargin()) {
						cpShifted = tlProps.getTimelineLeftVisibleMargin();
					}
					else if (cpShifted > tlProps.getTimelineRightVisibleMargin()) {
						cpShifted = tlProps.getTimelineRightVisibleMargin();
					}
					tlProps.setCurrentTime(tlProps.convertShiftedPositionToTimeRef(cpShifted, MFR));
					TimelineControl.instance.notifyCursorPositionUpdated(true);
				}
			}
			public void mouseDown(MouseEvent e) {
				mouseDown = true;
				// The popup menu is built only if a segment was already selected. Its items read
				// selectedSegment when they are chosen, so they act on whatever the reselection
				// below leaves selected.
				if (e.button == 3 && selectedSegment != null) {
					createSegmentPopupMenu();
				}
				else {
					setMenu(null);
				}
				int x = e.x;
				// A press on a border of the selected segment starts a drag of that border. Any
				// other press selects this line and the segment under the pointer, and no drag
				// starts.
				if (isCurrentTimeCursor(x)) {
					selectedBorder = CURRENT_TIME;
				}
				else if (isSegmentBeginBorder(x)) {
					selectedBorder = BEGIN_BORDER;
				}
				else if (isSegmentEndBorder(x)) {
					selectedBorder = END_BORDER;
				}
				else {
					lineSelected();
					segmentSelected(tlProps.convertShiftedPositionToTimeRef(e.x, MFR), false);
					selectedBorder = NONE;
					// A click beside the segments clears the selection, so no menu acts on it.
					if (selectedSegment == null) {
						setMenu(null);
					}
				}
			}
			public void mouseUp(MouseEvent e) {
				mouseDown = false;
				// Snapping on release overrides the dragged value with the nearest border of the
				// snap collection. Codes 3 and 4 move the begin and end border respectively.
				if (tlProps.isSnapActive() && snappedSegment != null) {
					TimeRef snapTime = getSnapTimeForResize();
					if (snapTime != null) {
						System.out.println("-> Snap Applied... on : " + selectedBorder);
						if (selectedBorder == BEGIN_BORDER) {
							updateSegmentBorderAfterCheck(segBtList().get(selectedSegment), snapTime, END_BORDER);
						}
						else if (selectedBorder == END_BORDER) {
							updateSegmentBorderAfterCheck(segBtList().get(selectedSegment), snapTime, END_BORDER + 1);
						}
						snappedSegment = null;
					}
				}
				else {
					snappedSegment = null;	 
				}

				// The original value is put back first, and then a SetCommand with the dragged
				// value runs. That way the command records the pre-drag value as the old value, so
				// one undo restores the border as it was before the drag.
				if (resizedSegmentOriginalBorderValue != null && selectedSegment != null) {
					TemporalInterval segment = segBtList().get(selectedSegment);
					if (resizedSegmentOriginalBorder == END_BORDER) {
						System.out.println("--> Update BT by EditingDomain");
						String newBegBor = segment.getBeginTime();
						segment.setBeginTime(resizedSegmentOriginalBorderValue.toAEDIString());
						SetCommand sc = new SetCommand(editingDomain, segment, TorrevelPackage.eINSTANCE.getTemporalInterval_BeginTime(), newBegBor);
						sc.setLabel("Update segment BeginTime");
						editingDomain.getCommandStack().execute(sc);
					}
					else if (resizedSegmentOriginalBorder == END_BORDER + 1) {
						System.out.println("--> Update ET by EditingDomain");
						String newEndBor = segment.getEndTime();
						segment.setEndTime(resizedSegmentOriginalBorderValue.toAEDIString());
						SetCommand sc = new SetCommand(editingDomain, segment, TorrevelPackage.eINSTANCE.getTemporalInterval_EndTime(), newEndBor);
						sc.setLabel("Update segment EndTime");
						editingDomain.getCommandStack().execute(sc);
					}
					else {
						System.out.println("[ERROR]-TSControl: unknown border!");
					}
					resizedSegmentOriginalBorderValue = null;
					resizedSegmentOriginalBorder = -1;
				}
			}
		});
		addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
			}
			public void focusLost(FocusEvent e) {
				// Focus is handed back to the selected line so that key commands keep reaching it.
				if (selectedLine != null) {
					selectedLine.setFocus();
				}
			}
		});
		addKeyListener(new KeyActionsHandler());
		
	}
	@Override
	public void clean() {
		// Undoes the two registrations made in the constructor; the entry in
		// TimelineControl.allSLinesList stays.
		TimelineView.instance.getSite().getPage().removeSelectionListener("org.eclipse.ui.views.ContentOutline", this);
		if (tempStrObj != null) {
			tempStrObj.eAdapters().remove(modelListener);
		}
	}
	
	/**
	 * Adapter attached to the temporal structure. It keeps selectedSegment consistent with model
	 * changes and repaints after every notification.
	 */
	class ModelListener implements Adapter {
		public Notifier getTarget() {
			return null;
		}
		public boolean isAdapterForType(Object type) {
			return false;
		}
		public void notifyChanged(Notification notif) {
			if (notif.getEventType() == 350) {
				// For event type 350, if the old value equals the selected begin time as a string,
				// the selection follows the notifier's current begin time, because the begin time
				// is the key into segBtList().
				if (selectedSegment != null && selectedSegment.toAEDIString().equals(notif.getOldValue())) {
					selectedSegment = ((TemporalInterval) notif.getNotifier()).getBeginTimeAsTimeRef();
				}
			}
			else if (notif.getEventType() == Notification.REMOVE) {
				// Removing an interval from the structure clears the selection, since its
				// begin-time key may no longer exist.
				if (notif.getFeature() == TorrevelPackage.eINSTANCE.getTemporalStructure_Intervals()) {
					selectedSegment = null;
				}
			}
			redraw();
		}
		public void setTarget(Notifier newTarget) {
		}
		
	}
	
	/**
	 * Builds one compound command, which is a single undo step. Annotations that already exist get
	 * a SetCommand, and missing ones are created and added. The type is skipped when it is null,
	 * empty or "?", so an unset type never overwrites a stored one.
	 */
	private void updateSegmentProperties(TemporalInterval seg, String title, String desc, String type) {
		Annotation annTitle = seg.getAnnotationObject("title");
		Annotation annDesc = seg.getAnnotationObject("description");
		Annotation annType = seg.getAnnotationObject("type");
		CompoundCommand cc = new CompoundCommand();
		if (annTitle != null) {
			cc.append(new SetCommand(editingDomain, annTitle, TorrevelPackage.eINSTANCE.getAnnotation_Value(), title));	
		}
		else {
			annTitle = TorrevelFactory.eINSTANCE.createAnnotation();
			annTitle.setName("title");
			annTitle.setValue(title);
			cc.append(new AddCommand(editingDomain, seg.getAnnotations(), annTitle));						
		}
		if (annDesc != null) {
			cc.append(new SetCommand(editingDomain, annDesc, TorrevelPackage.eINSTANCE.getAnnotation_Value(), desc));	
		}
		else {
			annDesc = TorrevelFactory.eINSTANCE.createAnnotation();
			annDesc.setName("description");
			annDesc.setValue(desc);
			cc.append(new AddCommand(editingDomain, seg.getAnnotations(), annDesc));						
		}
		if (type != null && !type.equals("") && !type.equals("?")) {
			if (annType != null) {
				cc.append(new SetCommand(editingDomain, annType, TorrevelPackage.eINSTANCE.getAnnotation_Value(), type));	
			}
			else {
				annType = TorrevelFactory.eINSTANCE.createAnnotation();
				annType.setName("type");
				annType.setValue(type);
				cc.append(new AddCommand(editingDomain, seg.getAnnotations(), annType));						
			}
		}
		cc.setLabel("Update Segment Properties");
		editingDomain.getCommandStack().execute(cc);
	}
	
	/**
	 * Returned when the line has no structure, so that callers can look up or iterate without null
	 * checks.
	 */
	private TreeMap<String, TemporalInterval> segIdEmptyList = new TreeMap<String, TemporalInterval>();
	private TreeMap<TimeRef, TemporalInterval> segBtEmptyList = new TreeMap<TimeRef, TemporalInterval>();
	
	private TreeMap<String, TemporalInterval> segIdList() {
		if (tempStrObj == null) {
			return segIdEmptyList;
		}
		return tempStrObj.getSegIdList();
	}
	
	/**
	 * Intervals keyed by begin time. selectedSegment and the results of getSelectedSegment are
	 * keys into this map.
	 */
	private TreeMap<TimeRef, TemporalInterval> segBtList() {
		if (tempStrObj == null) {
			return segBtEmptyList;
		}
		return tempStrObj.getSegBtList();
	}
	
	private TimeRef getSnapTimeForResize() {
		// Returns null unless snapping is on, the collection control has a snap id, and a drag has
		// set snappedSegment.
		if (!tlProps.isSnapActive() || collControl == null || collControl.snapId == null) {
			return null;
		}
		if (snappedSegment == null) {
			return null;
		}
		return getSnapTime(snappedSegment);
	}
	
	
	private TimeRef getSnapTimeForCreation() {
		if (!tlProps.isSnapActive() || collControl == null || collControl.snapId == null) {
			return null;
		}
		// When creating segments, the snap is computed around the current time rather than a
		// dragged border.
		return getSnapTime(tlProps.getCurrentTime());
	}

	private TimeRef getSnapTime(TimeRef snappedTime) {
		// Reads the collection's "snap" annotation, looks that collection up, and asks its first
		// element, taken as a temporal structure, for the border nearest to the given time. It
		// returns null when the annotation is missing or "?" or the collection is not found.
		String snapCollId = collObj.getAnnotation("snap");
		if (snapCollId != null && !snapCollId.equals("?")) {
			Collection coll = ModelHelper.getCollection(snapCollId, 2);
			if (coll == null) {
				System.out.println("[!!] Fatal error in TSControl.getSnapTime(): snap collection not found!");
				return null; // should not happen!
			}
			TemporalStructure line = (TemporalStructure) coll.getElements().get(0);
			return line.getNearerBorder(snappedTime);
		}
		else {
			System.out.println("[!!] Fatal error in TSControl.getSnapTime(): snap collection 'Id' not found!");
			return null; // should not happen!
		}
	}

	/**
	 * Must be called before editing: updateSegmentBorderAfterCheck, setNewSegBorder, the create
	 * methods and the immediate-left and immediate-right lookups all call collControl directly.
	 */
	void setParentInfo(CollControl stratumControl, int orderInParent) {
		this.collControl = stratumControl;
		this.orderInParent = orderInParent;
	}
	
	// can change the actual seg selection...
	private void updateSegmentBorderAfterCheck(TemporalInterval segment, TimeRef newBorderValue, int border) {
		// Only code 3 changes the begin border and only code 4 changes the end border. The
		// selected begin time is copied first because changing the begin time can change the
		// selection key. For collection types 0 and 2 the border is set without checks. Type 1
		// keeps parent and child lines nested.
		TimeRef currentSS = selectedSegment;
		if (border == END_BORDER) {
			snappedSegment = selectedSegment;
		}
		else {
			snappedSegment = segBtList().get(currentSS).getEndTimeAsTimeRef();
		}
		// Collection type 0 applies the change without checks.
		if (collControl.getCollType() == 0) {
			updateSegmentBorder(segment, newBorderValue, border);
		}
		else if (collControl.getCollType() == 1) {
			if (orderInParent > 0) {
				// The new border must stay inside the parent interval that crosses the selected
				// begin time. For example, with a parent of 10 to 50, dragging the begin to 8 or
				// the end to 55 returns without any change.
				TSControl prevLine = collControl.getPreviousLine(orderInParent);
				TemporalInterval parentSeg = prevLine.segBtList().get(prevLine.getSelectedSegment(currentSS));
				if (border == END_BORDER && newBorderValue.less(parentSeg.getBeginTimeAsTimeRef()) || border == END_BORDER + 1 && newBorderValue.greater(parentSeg.getEndTimeAsTimeRef())) {
					return;
				}
			}
			// Child intervals may not be crossed. A new begin is refused if the child crossing the
			// old begin ends at or before it; for example, a child of 10 to 20 refuses a new begin
			// of 20. A new end is refused if the child crossing the old end begins at or after it.
			ArrayList<TSControl> nextLines = collControl.getNextLines(orderInParent);
			if (nextLines != null) {
				for (int i = 0; i < nextLines.size(); i++) {
					if (border == END_BORDER) { // on begin, check end of the child segment
						TimeRef segBT = nextLines.get(i).getSelectedSegment(currentSS);
						TemporalInterval childSeg  = null;
						if (segBT != null) {
							childSeg = nextLines.get(i).segBtList().get(segBT);
							if (childSeg != null && childSeg.getEndTimeAsTimeRef().lessEq(newBorderValue)) {
								return;
							}
						}
					}
					else {
						TimeRef segBT = nextLines.get(i).getSelectedSegment(segBtList().get(currentSS).getEndTimeAsTimeRef());
						TemporalInterval childSeg  = null;
						if (segBT != null) {
							childSeg = nextLines.get(i).segBtList().get(segBT);
							if (childSeg != null && childSeg.getBeginTimeAsTimeRef().greaterEq(newBorderValue)) {
								return;
							}
						}
					}
				}
			}
			TimeRef selSegET = segBtList().get(currentSS).getEndTimeAsTimeRef(); // important: update can change the selected segment
			updateSegmentBorder(segment, newBorderValue, border);
			// After the parent moves, the child interval crossing the parent's old border gets the
			// same new value in each following line, so borders that were shared stay shared.
			if (nextLines != null) {
				for (int i = 0; i < nextLines.size(); i++) {
					if (border == END_BORDER) {
						TimeRef segBT = nextLines.get(i).getSelectedSegment(currentSS);
						TemporalInterval childSeg  = null;
						if (segBT != null) {
							childSeg = nextLines.get(i).segBtList().get(segBT);
						}
						if (childSeg != null) {
							updateSegmentBorder(childSeg, newBorderValue, border);
						}
					}
					else {
						TimeRef segBT = nextLines.get(i).getSelectedSegment(selSegET);
						TemporalInterval childSeg = null;
						if (segBT != null) {
							childSeg = nextLines.get(i).segBtList().get(segBT);
							if (childSeg != null) {
								updateSegmentBorder(childSeg, newBorderValue, border);
							}
						}
					}
				}
			}
		}
		else if (collControl.getCollType() == 2) {
			// Collection type 2 likewise applies the change without checks.
			updateSegmentBorder(segment, newBorderValue, border);
		}
	}

	private void updateSegmentBorder(TemporalInterval segment, TimeRef newBorderValue, int border) {
		System.out.println("-->updateSegmentBorder(): mouseDown: " + mouseDown);
		// Writes the model directly, outside the command stack. Only code 3 (begin) and code 4
		// (end) do anything; any other code changes nothing.
		if (border == BEGIN_BORDER + 1) {
			segment.setBeginTimeConst(newBorderValue.toAEDIString());
		}
		else if (border == END_BORDER + 1) {
			segment.setEndTimeConst(newBorderValue.toAEDIString());
		}
	}


	private void initialize() {
		// Zero spacing and margins, and filling in both directions, make the line cover its whole
		// cell in the parent layout.
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;		
		setLayout(gl);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		setLayoutData(gd);
		setBackground(tlProps.colorLine);
	}

	private void createSegmentPopupMenu() {
		// A new menu is built on every right press while a segment is selected. Every item looks
		// up the segment from selectedSegment only when it is chosen.
		menu = new Menu(getShell(), SWT.POP_UP);

		MenuItem playItem = new MenuItem(menu, SWT.PUSH);
		playItem.setText("Play");
		playItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				TemporalInterval seg = segBtList().get(selectedSegment);
				// The segment's begin and end are converted to player time, and the player plays
				// that range.
				long from = seg.getBeginTimeAsTimeRef().getDirectXTime();
				long to = seg.getEndTimeAsTimeRef().getDirectXTime();
				PluginResources.getInstance().player.playFromTo(from, to);
			}
		});

		MenuItem removeItem = new MenuItem(menu, SWT.PUSH);
		removeItem.setText("Remove");
		removeItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				TemporalInterval seg = segBtList().get(selectedSegment);
				// Removal goes through the command stack so it can be undone. The model adapter
				// then clears the selection and repaints.
				RemoveCommand rc = new RemoveCommand(editingDomain, tempStrObj.getIntervals(), seg);
				rc.setLabel("Remove Segment");
				editingDomain.getCommandStack().execute(rc);
			}
		});

		MenuItem propsItem = new MenuItem(menu, SWT.PUSH);
		propsItem.setText("Properties");
		propsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				TemporalInterval seg = segBtList().get(selectedSegment);
				SegmentPropsDialog dialog = new SegmentPropsDialog(getShell(), seg.getAnnotation("title"), seg.getAnnotation("description"), seg.getAnnotation("type"));
				int button = dialog.open();
				if (button == Window.OK) {
					updateSegmentProperties(seg, dialog.getSegTitle(), dialog.getSegDescription(), dialog.getSegType());
				}

			}
		});

		MenuItem annotsItem = new MenuItem(menu, SWT.PUSH);
		annotsItem.setText("Annotations");
		annotsItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				TemporalInterval seg = segBtList().get(selectedSegment);
				EntityAnnotationsDialog dialog = new EntityAnnotationsDialog(getShell(), seg);
				dialog.open();
			}
		});

		MenuItem gotoBeginTimeItem = new MenuItem(menu, SWT.PUSH);
		gotoBeginTimeItem.setText("Goto segment begin");
		gotoBeginTimeItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Moves the current time to the segment's begin, tells the timeline, and scrolls
				// so the current-time cursor is centred.
				if (selectedSegment != null && segBtList().get(selectedSegment) != null) {
					TimeRef time = segBtList().get(selectedSegment).getBeginTimeAsTimeRef();
					tlProps.setCurrentTime(time);
					TimelineControl.instance.notifyCursorPositionUpdated(true);
					TimelineProviderGUI.instance.centerCTCursor();
				}
			}
		});

		MenuItem gotoEndTimeItem = new MenuItem(menu, SWT.PUSH);
		gotoEndTimeItem.setText("Goto segment end");
		gotoEndTimeItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Same as the previous item, but for the segment's end.
				if (selectedSegment != null && segBtList().get(selectedSegment) != null) {
					TimeRef time = segBtList().get(selectedSegment).getEndTimeAsTimeRef();
					tlProps.setCurrentTime(time);
					TimelineControl.instance.notifyCursorPositionUpdated(true);
					TimelineProviderGUI.instance.centerCTCursor();
				}
			}
		});

		MenuItem gotoNextSegItem = new MenuItem(menu, SWT.PUSH);
		gotoNextSegItem.setText("Goto next segment");
		gotoNextSegItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				System.out.println("-> Goto next segment");
			}
		});

		MenuItem gotoPreviousSegItem = new MenuItem(menu, SWT.PUSH);
		gotoPreviousSegItem.setText("Goto Previous segment");
		gotoPreviousSegItem.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				System.out.println("-> Goto Previous segment");
			}
		});

		setMenu(menu);
	}

	/**
	 * 'd' sets a new-segment border, 'g' cuts the selected segment at the current position, and F2
	 * opens the properties dialog. Space plays when the player state is 0 or 1 and pauses when it
	 * is 2.
	 */
	class KeyActionsHandler extends KeyAdapter {
		public void keyPressed(KeyEvent e) {
			int keyCode = e.keyCode;
			if (keyCode == 'd' && canDefineNSBBorder()) {
				setNewSegBorder();
			}
			else if (keyCode == 'g' && canPerformCut()) {
				cutCurrentSegment();
			}
			else if (keyCode == SWT.SPACE) {
				int playerState = PluginResources.getInstance().player.getState();
				if (playerState == 0 || playerState == 1) {
					PluginResources.getInstance().player.play();
				}
				else if (playerState == 2) {
					PluginResources.getInstance().player.pause();
				}
			}
			else if (keyCode == SWT.F2 && selectedSegment != null) {
				TemporalInterval seg = segBtList().get(selectedSegment);
				SegmentPropsDialog dialog = new SegmentPropsDialog(getShell(), seg.getAnnotation("title"), seg.getAnnotation("description"), seg.getAnnotation("type"));
				int button = dialog.open();
				if (button == Window.OK) {
					updateSegmentProperties(seg, dialog.getSegTitle(), dialog.getSegDescription(), dialog.getSegType());
				}

			}
		}
		public void keyReleased(KeyEvent e) {
		}
	}

	public void setNewSegBorder() {
		// Lines after the first in a type 1 collection need a parent interval at the current time.
		// Both presses must fall within that parent, which is cached on the first press.
		if (collControl.getCollType() == 1 && orderInParent > 0) { // not root preceding a parent in the stratum	
			if (newSegParent == null) {
				TSControl prevLine = collControl.getPreviousLine(orderInParent);
				if (prevLine.getSelectedSegment(tlProps.getCurrentTime()) == null) {
					PluginResources.getInstance().info.displayError("No parent segment!");
					return;				
				}
				newSegParent = prevLine.segBtList().get(prevLine.getSelectedSegment(tlProps.getCurrentTime()));
			}
			if (tlProps.getCurrentTime().less(newSegParent.getBeginTimeAsTimeRef()) || tlProps.getCurrentTime().greater(newSegParent.getEndTimeAsTimeRef())) {
				PluginResources.getInstance().info.displayError("Begin/End border less/greater than the parent begin/end border!");
				return;
			}
		}
		// When a snap border is available it replaces the current time as the border value.
		TimeRef time = getSnapTimeForCreation();
		if (time == null) {
			time = tlProps.getCurrentTime();
		}
		
		// The first call only stores the position and marks it with a '[' in paint. The second
		// call builds the segment and clears the pending state.
		if (newSegFirstPos == -1) {
			newSegFirstPos = tlProps.convertTimeRefToPosition(time, MFR);
			TimelineProviderGUI.instance.updateButtonsStatus();
			redraw();
		}
		else {
			newSegLastPos = tlProps.convertTimeRefToPosition(time, MFR);	
			// Both stored positions are converted back to times and ordered with min and max, so
			// borders can be set in either order. For example, pressing at 30 s and then at 10 s
			// gives begin 10 s and end 30 s.
			TimeRef time1 = tlProps.convertPositionToTimeRef(newSegFirstPos, MFR);
			TimeRef time2 = tlProps.convertPositionToTimeRef(newSegLastPos, MFR);
			TimeRef begTime = TimeRef.min(time1, time2);
			TimeRef endTime = TimeRef.max(time1, time2);
			TimeRef dur = endTime;
			dur.minus(begTime);
			Segment seg = TorrevelFactory.eINSTANCE.createSegment();
			
			seg.setEndTimeConst(endTime.toAEDIString());
			seg.setBeginTimeConst(begTime.toAEDIString());
			// The new segment is added through the command stack, so creating it can be undone.
			AddCommand cs = new AddCommand(editingDomain, tempStrObj.getIntervals(), seg);
			cs.setLabel("Create Segment");
			editingDomain.getCommandStack().execute(cs);
			newSegLastPos = -1;
			newSegFirstPos = -1;
			newSegParent = null;
			TimelineProviderGUI.instance.updateButtonsStatus();
			redraw();
		}
	}
	
	public void clearFirstBorder() {
		// Drops a pending first border without creating anything.
		newSegLastPos = -1;
		newSegFirstPos = -1;
		newSegParent = null;
		TimelineProviderGUI.instance.updateButtonsStatus();
		redraw();		
	}
	
	public void cutCurrentSegment() {
		// Precondition: selectedSegment is set, which canPerformCut checks before the 'g' key
		// calls this.
		int cutPosition = tlProps.getCurrentPosition();
		TemporalInterval seg = segBtList().get(selectedSegment);

		int segBeginPos = tlProps.convertTimeRefToPosition(seg.getBeginTimeAsTimeRef(), MFR);
		int segEndPos = tlProps.convertTimeRefToPosition(seg.getEndTimeAsTimeRef(), MFR);

		// The cut has to be strictly inside the segment. For a segment at positions 100 to 200, a
		// cut at 100 or 200 is refused, while a cut at 150 gives 100 to 150 plus a new segment of
		// 150 to 200.
		if (cutPosition <= segBeginPos || cutPosition >= segEndPos) {
			PluginResources.getInstance().info.displayError("Cut position must be inside the selected segment!");
			return;
		}
		
		TimeRef cutTime = tlProps.convertPositionToTimeRef(cutPosition, MFR);
		TemporalInterval newSeg = TorrevelFactory.eINSTANCE.createSegment();
		
		newSeg.setEndTimeConst(seg.getEndTimeAsTimeRef().toAEDIString());
		newSeg.setBeginTimeConst(cutTime.toAEDIString());
		SetCommand resizeC = new SetCommand(editingDomain, seg, TorrevelPackage.eINSTANCE.getTemporalInterval_EndTime(), cutTime.toAEDIString());
		AddCommand addC = new AddCommand(editingDomain, tempStrObj.getIntervals(), newSeg);
		// Adding the new part and shortening the original are joined in one compound command, so
		// one undo reverses the whole cut.
		CompoundCommand cc = new CompoundCommand();
		cc.append(addC);
		cc.append(resizeC);
		cc.setLabel("Cut Segment");
		editingDomain.getCommandStack().execute(cc);
	}
	
	public void createSegmentAtLeft() {
		// Fills the gap to the left of the current time. For example, if the previous segment ends
		// at 12 s and the current time is 20 s, the new segment runs from 12 s to 20 s.
		TimeRef tcBegin = getImmediateLeftTime();
		if (tcBegin == null) {
			return;
		}
		TimeRef time = getSnapTimeForCreation();
		if (time == null) {
			time = tlProps.getCurrentTime();
		}
		TimeRef tcEnd = time;
		// In a child line the new end is clamped to the end of the parent interval found to the
		// left.
		if (collControl.getCollType() == 1 && orderInParent > 0) { // not root preceding a parent in the stratum
			if (getImmediateLeftParentSeg() != null) {
				tcEnd = TimeRef.min(time, getImmediateLeftParentSeg().getEndTimeAsTimeRef());
			}
		}
		TemporalInterval newSeg = TorrevelFactory.eINSTANCE.createSegment();

		newSeg.setEndTimeConst(tcEnd.toAEDIString());
		newSeg.setBeginTimeConst(tcBegin.toAEDIString());
		AddCommand addC = new AddCommand(editingDomain, tempStrObj.getIntervals(), newSeg);
		addC.setLabel("Create Segment At Left");
		editingDomain.getCommandStack().execute(addC);
		
	}

	public void createSegmentAtRight() {
		// Fills the gap to the right, from the current time (or its snap) to the begin of the next
		// segment, or to the time at the maximum offset if there is none.
		TimeRef tcEnd = getImmediateRightTime();
		if (tcEnd == null) {
			return;
		}
		TimeRef time = getSnapTimeForCreation();
		if (time == null) {
			time = tlProps.getCurrentTime();
		}
		TimeRef tcBegin = time;
		// In a child line the new begin is raised to the begin of the parent interval found to the
		// right.
		if (collControl.getCollType() == 1 && orderInParent > 0) { // not root preceding a parent in the stratum
			if (getImmediateRightParentSeg() != null) {
				tcBegin = TimeRef.max(time, getImmediateRightParentSeg().getBeginTimeAsTimeRef());
			}
		}
		TemporalInterval newSeg = TorrevelFactory.eINSTANCE.createSegment();

		newSeg.setEndTimeConst(tcEnd.toAEDIString());
		newSeg.setBeginTimeConst(tcBegin.toAEDIString());
		AddCommand addC = new AddCommand(editingDomain, tempStrObj.getIntervals(), newSeg);
		addC.setLabel("Create Segment At Right");
		editingDomain.getCommandStack().execute(addC);
	}
	private String getSemanticType() {
		// Collection type 2 has no type and type 0 is always "Topic". In type 1, orderInParent 0,
		// 1 and 2 give Topic, Subject and Statement, and deeper lines stay Topic.
		if (collControl.getCollType() == 2) {
			return null;
		}
		String type = new String("Topic");
		if (collControl.getCollType() == 0) {
			return type;
		}
		switch (orderInParent) {
			case 0:
				type = "Topic";
				break;
			case 1:
				type = "Subject";
				break;
			case 2:
				type = "Statement";
				break;
			default:	
		}
		return type;
	}
	
	public boolean canDefineNSBBorder() {
		// Only non-virtual lines accept new-segment borders.
		if (!virtual) {
			return true;
		}
		return false;
	}

	public boolean canPerformCut() {
		// A cut needs a real line, no pending new-segment border and a selected segment.
		if (!virtual && newSegFirstPos == -1 && newSegLastPos == -1 && selectedSegment != null) {
			return true;
		}
		return false;
	}

	public boolean isOutsideSegment() {
		if (!virtual && getSelectedSegment(tlProps.getCurrentTime()) == null) {
			return true;
		}
		return false;
	}

	public void cutCurrentSpace() {
		// Runs two separate commands, so filling both sides of the current time takes two undo
		// steps.
		createSegmentAtLeft();
		createSegmentAtRight();
	}

	private TimeRef getImmediateLeftTime() {
		// The start time is the end of the last segment whose begin key is below the current time,
		// or time 0 if there is none.
		TimeRef prevTime = new TimeRef(0L);
		SortedMap<TimeRef, TemporalInterval> firstPortion = segBtList().headMap(tlProps.getCurrentTime());
		if (!firstPortion.isEmpty()) {
			prevTime = firstPortion.get(firstPortion.lastKey()).getEndTimeAsTimeRef();
		}
		if (collControl.getCollType() != 1 || orderInParent == 0) { // no parent: not a layer or the first in the stratum
			return prevTime;
		}
		TemporalInterval prevParentSeg = getImmediateLeftParentSeg();
		// In a child line the result is null when there is no parent to the left or the gap starts
		// after that parent ends. Otherwise it is raised to the parent's begin; for example, a
		// previous end of 5 with a parent of 8 to 40 gives 8.
		if (prevParentSeg == null || prevTime.greater(prevParentSeg.getEndTimeAsTimeRef())) {
			return null;
		}
		return TimeRef.max(prevTime, prevParentSeg.getBeginTimeAsTimeRef());
	}

	private TemporalInterval getImmediateLeftSeg(TimeRef time) {
		SortedMap<TimeRef, TemporalInterval> firstPortion = segBtList().headMap(time);
		if (firstPortion.isEmpty()) {
			return null;
		}
		return firstPortion.get(firstPortion.lastKey());
	}

	/**
	 * Returns the last parent-line interval whose begin is below the current time, or null on the
	 * first line or when there is none.
	 */
	private TemporalInterval getImmediateLeftParentSeg() {
		TimeRef time = tlProps.getCurrentTime();
		TemporalInterval prevParentSeg = null;
		if (orderInParent > 0) {
			SortedMap<TimeRef, TemporalInterval> firstPortion2 = collControl.getPreviousLine(orderInParent).segBtList().headMap(time);
			if (!firstPortion2.isEmpty()) {
				prevParentSeg = firstPortion2.get(firstPortion2.lastKey());
			}
		}
		return prevParentSeg;
	}

	private TimeRef getImmediateRightTime() {
		// The end time defaults to the time at the maximum offset. tailMap includes a segment that
		// begins exactly at the current time.
		TimeRef nextTime = new TimeRef(tlProps.convertPositionToTimeRef(tlProps.getMaxOffset(), MFR));
		SortedMap<TimeRef, TemporalInterval> lastPortion = segBtList().tailMap(tlProps.getCurrentTime());
		if (!lastPortion.isEmpty()) {
			nextTime = lastPortion.get(lastPortion.firstKey()).getBeginTimeAsTimeRef();
		}
		if (collControl.getCollType() != 1 || orderInParent == 0) { // no parent: not a layer or the first in the stratum
			return nextTime;
		}
		TemporalInterval nextParentSeg = getImmediateRightParentSeg();
		// In a child line the result is null when there is no parent to the right or the next
		// segment begins before that parent. Otherwise it is capped at the parent's end.
		if (nextParentSeg == null || nextTime.less(nextParentSeg.getBeginTimeAsTimeRef())) {
			return null;
		}
		return TimeRef.min(nextTime, nextParentSeg.getEndTimeAsTimeRef());
	}

	private TemporalInterval getImmediateRightSeg(TimeRef time) {
		SortedMap<TimeRef, TemporalInterval> lastPortion = segBtList().tailMap(time);
		if (lastPortion.isEmpty()) {
			return null;
		}
		return lastPortion.get(lastPortion.firstKey());
	}

	private TemporalInterval getImmediateRightParentSeg() {
		TemporalInterval prevParentSeg = null;
		TimeRef time = tlProps.getCurrentTime();
		if (orderInParent > 0) {
			// Prefers the parent interval that begins before the current time and still ends after
			// it. Otherwise it takes the first parent beginning at or after the current time.
			SortedMap<TimeRef, TemporalInterval> firstPortion = collControl.getPreviousLine(orderInParent).segBtList().headMap(time);
			if (!firstPortion.isEmpty() && firstPortion.get(firstPortion.lastKey()).getEndTimeAsTimeRef().greater(time)) {
				System.out.println("-> The CT is inside a segment...");
				prevParentSeg = collControl.getPreviousLine(orderInParent).segBtList().get(firstPortion.lastKey());
			}
			else {
				SortedMap<TimeRef, TemporalInterval> lastPortion = collControl.getPreviousLine(orderInParent).segBtList().tailMap(time);
				if (!lastPortion.isEmpty()) {
					prevParentSeg = lastPortion.get(lastPortion.firstKey());
				}
			}
		}
		return prevParentSeg;
	}

	public void segmentEventFired(SegmentEvent segmentEvent) {
	}
	
	public void segmentBorderUpdated(String segmentId, TimeRef newBorderValue, int border) {
	}

	private void updateTemporarlySegmentBorder(String segmentId, TimeRef newBorderTime, int border) {
	}
	
	private boolean isCurrentTimeCursor(int x) {
		return false;
	}

	private boolean isSegmentBeginBorder(int x) {
		// The pointer x is shifted by the offset into timeline coordinates. The hit zone runs from
		// the begin border rightward by the clickable margin, and only on the selected line. For
		// example, with the begin at 300 and a margin of 4, positions 300 to 303 hit.
		if (selectedSegment == null) {
			return false;
		}
		int realPosition = convertPositionToShiftedPosition(x);
		int ssBeginPos = tlProps.convertTimeRefToPosition(selectedSegment, MFR);
		if (selectedLine == this) {
			if (realPosition >= ssBeginPos - 0 && realPosition < ssBeginPos + tlProps.getClickableZoneMargin()) {
				return true;
			}			
		}
		return false;
	}

	private boolean isSegmentEndBorder(int x) {
		// The hit zone runs leftward from the end border. For example, with the end at 500 and a
		// margin of 4, positions 497 to 500 hit.
		if (selectedSegment == null) {
			return false;
		}
		int realPosition = convertPositionToShiftedPosition(x);
		TemporalInterval sgSelectedSegmentData = segBtList().get(selectedSegment);
		int ssEndPos = tlProps.convertTimeRefToPosition(sgSelectedSegmentData.getEndTimeAsTimeRef(), MFR);
		if (selectedLine == this) {
			if (selectedSegment != null && realPosition > ssEndPos - tlProps.getClickableZoneMargin() && realPosition <= ssEndPos + 0) {
				return true;
			}			
		}
		return false;
	}

	
	private void adjustSliderPosition(int x) {
		// Called from the scroll thread's runnable. A position left of 20 moves the slider back,
		// and one past the right margin moves it forward.
		if (x < 20) {
			TimelineProviderGUI.instance.moveSliderBack();
		}
		else if (x > tlProps.getTimelineRightVisibleMargin()) {
			TimelineProviderGUI.instance.moveSliderForeward();
		}
	}

	
	private void paint(PaintEvent ev) {
		// The buffer is recreated only when the control's size changes, and the previous buffer is
		// disposed first.
		screenImage = (Image) getData("double-buffer-image");
		if (screenImage == null || screenImage.getBounds().width != getSize().x || screenImage.getBounds().height != getSize().y) {
			if (screenImage != null) screenImage.dispose();
			screenImage = new Image(getDisplay(), getSize().x, getSize().y);
			setData("double-buffer-image", screenImage);
		}
		GC gc = new GC(screenImage);
		gc.setBackground(ev.gc.getBackground());
		gc.fillRectangle(screenImage.getBounds());

		
		// The focused line gets a focus frame. Non-virtual lines without focus get a dotted grey
		// frame instead.
		if (isFocusControl()) {
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
			gc.drawFocus(0, 0, getBounds().width, getBounds().height);
		}
		else if (!virtual) {
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
			gc.setLineStyle(SWT.LINE_DOT);
			gc.drawRectangle(0, 0, getBounds().width, getBounds().height);
		}
		if (tempStrObj != null && !segBtList().isEmpty()) {

			// Only segments in the visible range are drawn. They are iterated in begin-time order,
			// so pred is always the previously drawn neighbour.
			TreeMap<TimeRef, TemporalInterval> visibleSegments = tlProps.getVisibleSegments(segBtList(), getBounds().x, getBounds().width);
			
			Iterator<TemporalInterval> it = visibleSegments.values().iterator();
			TemporalInterval seg = null;
			TemporalInterval pred = null;

	
			while (it.hasNext()) {
				pred = seg;
				seg = (TemporalInterval) it.next();				
				// The selection colour is used only on the selected line. Other segments are
				// coloured according to their "type" annotation.
				if (seg.getBeginTimeAsTimeRef().equals(selectedSegment) && selectedLine == this) {
					gc.setBackground(tlProps.colorSelectedSegment);
				}
				else {
					Color color = SessionData.getInstance().getSegColor(seg.getAnnotation("type"));
					gc.setBackground(color);
				}
				
				int bt = tlProps.convertTimeRefToShiftedPosition(seg.getBeginTimeAsTimeRef(), MFR);
				int et = tlProps.convertTimeRefToShiftedPosition(seg.getEndTimeAsTimeRef(), MFR);
				// The bar width comes from the duration converted to a position, and it starts at
				// the shifted begin.
				int dur = tlProps.convertTimeRefToPosition(seg.getDurationAsTimeRef(), MFR);

				gc.fillRectangle(bt, tlProps.linesTopMargin, dur, tlProps.segWidth);
				gc.setLineStyle(SWT.LINE_SOLID);
				gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				gc.drawLine(bt, tlProps.linesTopMargin - 1, bt, tlProps.segWidth + 1);
				gc.drawLine(et, tlProps.linesTopMargin - 1, et, tlProps.segWidth + 1);
				// When the previous bar ends past the current bar's begin, the overlapping part is
				// marked. For example, if the previous bar ends at 220 and the current one begins
				// at 200, a 20-pixel band is drawn at 200.
				if (pred != null) { // detect segments overlap...
					int endTimePred = tlProps.convertTimeRefToShiftedPosition(pred.getEndTimeAsTimeRef(), MFR);
					int beginTimeSeg = tlProps.convertTimeRefToShiftedPosition(seg.getBeginTimeAsTimeRef(), MFR);
					if(endTimePred > beginTimeSeg){ //si le segment courant et le precedent se recouvrent
						gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_MAGENTA));
						gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_MAGENTA)); //domaines overlap
						gc.setLineStyle(SWT.LINE_DOT);
						gc.setLineWidth(1);
						gc.drawRectangle(beginTimeSeg, tlProps.linesTopMargin -1, endTimePred - beginTimeSeg, tlProps.segWidth+1);
						gc.fillRectangle(beginTimeSeg, tlProps.linesTopMargin, endTimePred - beginTimeSeg, tlProps.segWidth);
					}
				}
			}
		}
		gc.setLineStyle(SWT.LINE_SOLID);

		// The current time is drawn as a red line across the full height of the control.
		int pos = tlProps.convertTimeRefToShiftedPosition(tlProps.getCurrentTime(), MFR);
		gc.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		gc.drawLine(pos, 0, pos, getSize().y);
		// A pending first border is marked with a '['. The font is created and disposed within
		// this paint call.
		if (newSegFirstPos != -1) {
			int nsPos = convertShiftedPositionToPosition(newSegFirstPos);
			gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
			Font font = new Font(getDisplay(), "Arial", 12, SWT.BOLD);
			gc.setFont(font);
		    gc.drawText("[", nsPos, 0, true);			
			gc.setFont(null);
			font.dispose();
		}
		// Snap markers are shown on the selected line and on every line of a type 2 collection.
		// The resize snap and the creation snap each get their own marker.
		if (selectedLine == this || (collControl != null && collControl.getCollType() == 2)) {
			TimeRef snap = getSnapTimeForResize();
			if (snap != null) {
				int snapPos = tlProps.convertTimeRefToShiftedPosition(snap, MFR);
				gc.setForeground(tlProps.colorSnapMarker);
				gc.drawLine(snapPos, tlProps.linesTopMargin - 1, snapPos, tlProps.segWidth + 1);
			}
			TimeRef snapCreate = getSnapTimeForCreation();
			if (snapCreate != null) {
				int snapPos = tlProps.convertTimeRefToShiftedPosition(snapCreate, MFR);
				gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_GREEN));
				gc.drawLine(snapPos, tlProps.linesTopMargin - 1, snapPos, tlProps.segWidth + 1);
			}
		}
		// The finished buffer is copied to the screen in one draw. The buffer's GC is disposed,
		// but the image is kept for the next paint.
		ev.gc.drawImage(screenImage, getClientArea().x, getClientArea().y);
		gc.dispose();
	}

	
	TimeRef getSelectedSegment(TimeRef time) {
		// Returns the begin time of the interval crossing the given time, which is the key into
		// segBtList(). It returns null when no interval crosses it or the line has no structure.
		if (tempStrObj != null && tempStrObj.getCrossedInterval(time) != null) {
			return tempStrObj.getCrossedInterval(time).getBeginTimeAsTimeRef();	
		}
		return null;
	}
	
	
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// Only the first element of a non-empty outline selection matters. Picking this structure,
		// or this collection when there is no structure, selects the line. Picking a Segment held
		// by this structure also selects that segment by its begin time.
		if (selection.isEmpty()) {
			return;
		}
		StructuredSelection sSel = (StructuredSelection) selection;
		if (sSel.getFirstElement() instanceof EObject) {
			EObject selObj = (EObject) sSel.getFirstElement();
			if (selObj == tempStrObj || (tempStrObj == null && selObj == collObj)) {
				lineSelected();				
			}
			else if (selObj.eClass().getName().equals("Segment") && ((Segment) selObj).eContainer() == tempStrObj) {
				lineSelected(); // select line first			
				segmentSelected(((Segment) selObj).getBeginTimeAsTimeRef(), true); // last to keep selected segment !										
			}
		}
	}
	
	public void selectionEventFired(SelectEvent event) {
		String selectedElementId = event.getSelectedElementId();
		int elementType = event.getSelectedElementType(); 
		switch(elementType) {
			// Selecting a domain, stratum or line marks this line as selected only if the id
			// matches, and clears its segment selection. It does not call lineSelected, so no new
			// event is published and previousSelectedLine is left unchanged.
			case 0 : // domain
			case 1 : // stratum
			case 2 : // line
				if (selectedElementId != null && selectedElementId.equals(segmentsLineId)) {
					selectedSegment = null;
					selectedLine = this;
					for (int i = 0; i < TimelineControl.allSLinesList.size(); ++i) {
						TimelineControl.allSLinesList.get(i).setBackground(tlProps.colorLine);
					}
					setBackground(tlProps.colorSelectedLine);
					redraw();
					update();
				}
				break;
			case 3 : { // segment
				// Each line looks the id up in its own map, so only the line holding the segment
				// reacts. It then moves the current time to the segment's begin and centres the
				// cursor.
				TemporalInterval sgEvt = segIdList().get(selectedElementId);
				if (sgEvt != null) {				
					selectedLine = this;
					for (int i = 0; i < TimelineControl.allSLinesList.size(); ++i) {
						TimelineControl.allSLinesList.get(i).setBackground(tlProps.colorLine);
					}
					setBackground(tlProps.colorSelectedLine);
					selectedSegment = sgEvt.getBeginTimeAsTimeRef();
					tlProps.setCurrentTime(selectedSegment);
					TimelineControl.instance.notifyCursorPositionUpdated(true);
					TimelineProviderGUI.instance.centerCTCursor();
					redraw();
					update();
				}

			}
		}
	}
		
	
	private void segmentSelected(TimeRef time, boolean isBeginTime) {
		// With true, the time is used directly as the key. With false, the interval crossing the
		// time is looked up, which may be none.
		if (isBeginTime) {
			selectedSegment = time;
		}
		else {
			selectedSegment = getSelectedSegment(time);
		}
		redraw();
		TimelineProviderGUI.instance.updateButtonsStatus();
		if (selectedSegment != null) {
			PluginResources.getInstance().info.displayMessage(segBtList().get(selectedSegment).getAnnotation("description"));
		}
		else {
			PluginResources.getInstance().info.clear();
		}
		// A selected segment is announced to the synch service as element type 3, carrying its id
		// and type annotation.
		if (selectedSegment != null) {
			TemporalInterval sgEvt = segBtList().get(selectedSegment);
			String selectedElementId = sgEvt.getId();
			SelectEvent selEvt = new SelectEvent(this, selectedElementId, 3, sgEvt.getAnnotation("type"));
			PluginResources.getInstance().synch.updateSelectedElement(selEvt);
		}
	}

	private void lineSelected() {
		// Returns early for a line that is already selected, so repeated clicks do not publish the
		// selection again.
		if (selectedLine == this) {
			return;
		}
		previousSelectedLine = selectedLine;
		selectedLine = this;
		TimelineProviderGUI.instance.updateButtonsStatus();
		TimelineProviderGUI.instance.updateNewButtonsStatus(true);
		for (int i = 0; i < TimelineControl.allSLinesList.size(); ++i) {
			TimelineControl.allSLinesList.get(i).setBackground(tlProps.colorLine);
		}
		setBackground(tlProps.colorSelectedLine);
		// The event depends on the line's kind: a real line publishes type 2 with its structure
		// id, a virtual line publishes type 1 and a virtual domain line type 0, both with
		// parentId. A non-virtual domain line publishes nothing.
		if (!isDomain && !virtual) { // layer
			String selectedElementId = selectedLine.segmentsLineId;
			SelectEvent selEvt2 = new SelectEvent(this, selectedElementId, 2, null);
			PluginResources.getInstance().synch.updateSelectedElement(selEvt2);
		}
		if (!isDomain && virtual) { // stratum
			String selectedElementId = parentId;
			SelectEvent selEvt1 = new SelectEvent(this, selectedElementId, 1, null);
			PluginResources.getInstance().synch.updateSelectedElement(selEvt1);
		}
		if (isDomain && virtual) { // domain
			String selectedElementId = parentId;
			SelectEvent selEvt0 = new SelectEvent(this, selectedElementId, 0, null);
			PluginResources.getInstance().synch.updateSelectedElement(selEvt0);
		}
	}

	public void currentTimeEventFired(CurrentTimeEvent event) {
	}

	private void repaintAllSegmentLines() {
		for (int i = 0; i < TimelineControl.allSLinesList.size(); ++i) {
			TimelineControl.allSLinesList.get(i).redraw();
		}
	}

	/**
	 * Subtracts the scroll offset. For example, with an offset of 150, shifted position 170
	 * becomes 20; convertPositionToShiftedPosition does the reverse.
	 */
	private int convertShiftedPositionToPosition(int pos) {
		return pos - tlProps.getOffset();
	}
	
	private int convertPositionToShiftedPosition(int pos) {
		return pos + tlProps.getOffset();
	}
	

	private void addRandomSegment() {
		int i = 0;
		int size = 0;
		for (int j = 0; j <= 8000; j = j + 1 + size) {

			i++;
			j = j + (int) ((double) (Math.random() * (double) (100)));  
			size = (int) ((double) (Math.random() * (double) (1000)));

			TimeRef begTime = tlProps.convertPositionToTimeRef(j, MFR);
			TimeRef endTime = tlProps.convertPositionToTimeRef(j + 1 + size, MFR);			
			TimeRef durTime = tlProps.convertPositionToTimeRef(1 + size, MFR);			
		}
	}
	

    
    /**
     * Scrolls the timeline while a drag is held past a visible margin. It keeps running while the
     * mouse is down, no stop was requested and the offset can still move: above 0 for LEFT and
     * below the maximum for RIGHT.
     */
    class SliderMovingThread extends Thread {
		private boolean stopped = false;
		private String direction = null;
		SliderMovingThread(String direction) {
			this.direction = direction;
		}
		public void safeStop() {
			stopped = true;
		}
		@Override
    	public void run() {
    		// The pointer position is captured once at start and reused by every pass. Later mouse
    		// moves change only the shift step kept in tlProps.
    		int threadAssociatedPosition = temporarlyCursorPosition; 
    		String name = "LoopThread-" + threadAssociatedPosition;
    		setName(name);
    		long sleepTime = 100;
    	    while (mouseDown && !stopped && ((tlProps.getOffset() > 0 && direction.equals("LEFT")) || (tlProps.getOffset() < tlProps.getMaxOffset() && direction.equals("RIGHT")))) {
                synchronized (SessionData.getInstance().getCurrentDisplay()) {
                	// The work is posted with asyncExec because SWT widgets must be touched on the
                	// display thread. Each pass moves the slider and puts the current time on the
                	// visible edge in the scroll direction.
                	SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
            			public void run() {
    	                	adjustSliderPosition(threadAssociatedPosition);
    	                	
    	                	int newPosition = 0;
    	                	if (direction.equals("LEFT")) {
    	                		newPosition = convertPositionToShiftedPosition(tlProps.getTimelineLeftVisibleMargin());
    	                	}
    	                	else {
    	                		newPosition = convertPositionToShiftedPosition(tlProps.getTimelineRightVisibleMargin());	    	                		
    	                	}
    	                	tlProps.setCurrentTime(tlProps.convertPositionToTimeRef(newPosition, MFR));
    	        			TimelineControl.instance.notifyCursorPositionUpdated(false);
            			}
            		});
    			}
   				try {
					// One pass every 100 ms sets the scroll rate. Each pass moves by the step that
					// mouseMove last stored.
					Thread.sleep(sleepTime);
				}
   				catch (InterruptedException e) {
					e.printStackTrace();
				}
    		}
			interrupt();
			// Clearing the field lets the next drag past a margin start a fresh thread.
			sliderMovingThread = null;
		}
    }
    
}
