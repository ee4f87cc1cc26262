/*
 * Builds an SWT panel for a timeline editor with three rows: a header holding a zoom box, entity
 * and segment buttons, mouse and cursor time readouts and a ruler; a vertically scrolling area
 * holding the timeline control; and a horizontal slider for the view offset. Offset, zoom, cursor
 * position, visible margins and the maximum offset live in the shared TimelineProperties
 * singleton. Most methods here compute a new offset from those values, clamp it to 0..maxOffset,
 * and push it to both the slider and the timeline control so the two stay in step. The segment
 * buttons act on the statically shared TSControl.selectedLine. Methods with an isSwtThread flag
 * update widgets directly when it is true, and otherwise queue the update with asyncExec on the
 * session display after checking for disposal.
 */
package fr.dorrinia.ana.gen.timeline;

import fr.dorrinia.ana.gen.common.TimeRef;
import fr.dorrinia.ana.gen.common.pub.SessionData;
import fr.dorrinia.ana.gen.timeline.controls.RuleControl;
import fr.dorrinia.ana.gen.timeline.controls.TSControl;
import fr.dorrinia.ana.gen.timeline.controls.TimelineControl;
import fr.dorrinia.ana.gen.timeline.controls.TimelineProperties;
import fr.dorrinia.ana.gen.timeline.dialogs2.NewEntityDialog;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Text;

import torrevel.Annotation;
import torrevel.Collection;
import torrevel.Description;
import torrevel.GapConstraint;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;
import torrevel.TemporalStructure;

public class TimelineProviderGUI extends Composite {

	private ScrolledComposite		scrolledComposite		= null;
	private Composite				headerComposite			= null;
	/**
	 * Ruler drawn above the timeline; the slider and the centring methods refresh it after the
	 * offset changes.
	 */
	RuleControl						ruleComposite			= null;
	private Button					newTopicbutton			= null;
	private Button					collapseButton			= null;
	private Button					segStartButton			= null;
	private Button					segCutButton			= null;
	private Button					button					= null;
	private Slider					slider					= null;
	private TimelineProvider		timelineProvider		= null;
	/**
	 * Content of scrolledComposite. refreshTimelineControl replaces it with a new instance and
	 * disposes the old one, so a reference kept elsewhere can become stale.
	 */
	TimelineControl					timelineControl			= null;
	/**
	 * Holds the most recently constructed panel; each new construction overwrites it.
	 */
	public static TimelineProviderGUI	instance			= null;
	private Scale					zoomScale				= null;
	private Composite				zoomComposite			= null;

	private Label					zoomLevel				= null;
	private Label					zoomLabel				= null;
	private Button					zoomInButton			= null;
	private Button					zoomZeroButton			= null;
	private Button					zoomOutButton			= null;
	private Text					mouseTimeText			= null;
	private Text					cursorTimeText			= null;
	private Button					leftArrowButton			= null;
	private Button					cutButton2				= null;
	private Button					rightArrowButton		= null;
	private Label					separatorLabel			= null;
	private Button					clearButton				= null;
	private Button					snapCheckBox			= null;
	private Button					centerCursorButton		= null;
	private Point					origin					= null;

	/**
	 * Created once per panel. It only reacts once added to a model object's adapter list, and this
	 * class never adds it itself.
	 */
	public GlobalModelListener2		globalModelListener		= null;

	/**
	 * Create a new Timeline Provider GUI
	 * 
	 * @param parent
	 *            parent Composite
	 * @param style
	 *            the style
	 * @param mediaDur
	 *            the media duration
	 * @param tp
	 *            the timeline provider
	 */
	public TimelineProviderGUI(Composite parent, int style, long mediaDur, TimelineProvider tp) {
		super(parent, style);

		// Set before initialize(), so the static reference exists while the widgets are still
		// being built.
		instance = this;
		timelineProvider = tp;
		this.globalModelListener = new GlobalModelListener2();
		initialize();
	}

	// ////////////////////////////
	// Listener on model edition //
	// ////////////////////////////
	class GlobalModelListener2 implements Adapter {

		public Notifier getTarget() {
			return null;
		}

		public void setTarget(Notifier newTarget) {
		}

		public boolean isAdapterForType(Object type) {
			return false;
		}

		public void notifyChanged(Notification notification) {
			// Reacts only to ADD, REMOVE or MOVE on the Description's entities list or a
			// Collection's elements list; SET and attribute changes are ignored. For example,
			// adding a Collection through the "Create new Entity" dialog fires ADD on the entities
			// list of the description this is attached to.
			if ((notification.getEventType() == Notification.ADD || notification.getEventType() == Notification.REMOVE || notification.getEventType() == Notification.MOVE)
					&& (notification.getFeature() == TorrevelPackage.eINSTANCE.getDescription_Entities() || notification.getFeature() == TorrevelPackage.eINSTANCE.getCollection_Elements())) {
				// Creates and disposes widgets, so notifications must arrive on the SWT thread, as
				// they do when the command stack is driven from a button handler.
				refreshTimelineControl();
			}
		}
	}

	/**
	 * Initialize the layout and the child widgets
	 */
	private void initialize() {

		// No spacing or margins, so the header, scroll area and slider stack flush in one column.
		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;

		this.setLayout(gl);

		// selfs gridData
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		this.setLayoutData(gd);

		// In a one-column GridLayout, creation order sets the vertical order. The header must come
		// first because the slider listener uses ruleComposite, which the header creates.
		createHeaderComposite();

		createScrolledComposite();

		createSlider();

		// Packing first and then laying out the parent lets the parent hand out space based on the
		// new preferred size.
		pack();

		this.getParent().layout();
	}

	/**
	 * Equals the current offset, because every method here that changes the offset also sets this
	 * selection.
	 */
	public int getSliderPosition() {
		return this.slider.getSelection();
	}

	/**
	 * Create the header composite
	 */
	private void createHeaderComposite() {
		// Two columns: the zoom box with a fixed width hint, then the right part, which takes the
		// rest of the width.
		this.headerComposite = new Composite(this, SWT.NONE);

		this.headerComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		GridLayout gl = new GridLayout();
		gl.numColumns = 2;
		gl.horizontalSpacing = 5;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 5;

		this.headerComposite.setLayout(gl);

		// header gridData
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		this.headerComposite.setLayoutData(gd);

		// Built with a null layout of its own, but it is placed inside the header's grid using gd1
		// below.
		createZoomComposite();

		GridData gd1 = new GridData();
		gd1.widthHint = 140;
		gd1.horizontalAlignment = GridData.FILL;
		gd1.verticalAlignment = GridData.FILL;

		this.zoomComposite.setLayoutData(gd1);

		// RIGHT PART
		Composite headerRightPartComposite = new Composite(this.headerComposite, SWT.NONE);

		headerRightPartComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Sixteen columns hold exactly one row of sixteen controls: three buttons, the
		// segment-start button, a spacer, the cut button, Snap, a spacer, the separator, three
		// arrow/cut buttons, two time readouts, the centre button and the clear button. The ruler
		// container then spans all sixteen columns on its own row.
		GridLayout gl2 = new GridLayout();
		gl2.marginRight = 16;
		gl2.numColumns = 16;
		gl2.verticalSpacing = 5;
		gl2.marginWidth = 0;
		gl2.marginHeight = 0;
		gl2.marginLeft = 10;

		headerRightPartComposite.setLayout(gl2);

		// right part gridData
		GridData gd2 = new GridData();
		gd2.horizontalAlignment = GridData.FILL;
		gd2.verticalAlignment = GridData.FILL;
		gd2.grabExcessHorizontalSpace = true;
		headerRightPartComposite.setLayoutData(gd2);

		this.newTopicbutton = new Button(headerRightPartComposite, SWT.NONE);
		this.newTopicbutton.setText("Create new Entity");

		// Asks for an entity kind and adds a new model object to the description's entities
		// through the editing domain.
		this.newTopicbutton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// pop dialog
				NewEntityDialog dialog = new NewEntityDialog(getShell());
				int button = dialog.open();

				// Cancel or closing the dialog adds nothing.
				if (button == Window.OK) {
					EditingDomain ed = timelineProvider.editorData.editingDomain;
					Description desc = (Description) timelineProvider.editorData.description;
					// Any type string other than "Temporal Structure" takes the collection branch.
					if (dialog.getEntityType().equals("Temporal Structure")) {
						TemporalStructure line = TorrevelFactory.eINSTANCE
								.createTemporalStructure();
						// Running through the command stack makes the addition undoable as one
						// step.
						AddCommand ac = new AddCommand(ed, desc.getEntities(), line);
						ac.setLabel("Add Temporal Structure");
						ed.getCommandStack().execute(ac);
					} else {
						Collection coll = TorrevelFactory.eINSTANCE.createCollection();
						Annotation typeAnn = TorrevelFactory.eINSTANCE.createAnnotation();
						typeAnn.setName("type");
						// The collection kind is stored as its decimal string in an annotation
						// named "type".
						typeAnn.setValue(String.valueOf(dialog.getCollType()));
						coll.getAnnotations().add(typeAnn);
						// Kind 2 collections start with one temporal structure that holds an
						// inactive gap constraint. These are added to the new collection before it
						// joins the model, so they belong to the same single undo step.
						if (dialog.getCollType() == 2) {
							TemporalStructure shotLine = TorrevelFactory.eINSTANCE
									.createTemporalStructure();
							coll.getElements().add(shotLine);
							GapConstraint gc = TorrevelFactory.eINSTANCE.createGapConstraint();
							gc.setActive(false);
							shotLine.getConstraints().add(gc);
						}
						AddCommand ac = new AddCommand(ed, desc.getEntities(), coll);
						ac.setLabel("Add Collection");
						ed.getCommandStack().execute(ac);
					}
				}
			}

		});

		this.collapseButton = new Button(headerRightPartComposite, SWT.NONE);
		this.collapseButton.setText("Collapse All");

		this.button = new Button(headerRightPartComposite, SWT.NONE);
		this.button.setText("Expand All");

		this.segStartButton = new Button(headerRightPartComposite, SWT.NONE);
		this.segStartButton.setText("[]");

		// Starts disabled; updateButtonsStatus enables it when the selected line can define a
		// border.
		this.segStartButton.setEnabled(false);

		this.segStartButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checks again on click, because the selection or the line state can change after
				// the button was enabled.
				if (TSControl.selectedLine != null && TSControl.selectedLine.canDefineNSBBorder())
					TSControl.selectedLine.setNewSegBorder();
			}
		});
		// Empty label that fills a grid cell as a spacer.
		new Label(headerRightPartComposite, SWT.NONE);

		this.segCutButton = new Button(headerRightPartComposite, SWT.NONE);
		this.segCutButton.setText("|");

		this.segCutButton.setEnabled(false);
		this.snapCheckBox = new Button(headerRightPartComposite, SWT.CHECK);
		this.snapCheckBox.setText("Snap");
		this.snapCheckBox.setSelection(true);
		this.snapCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores the snap flag in the shared properties, then repaints every line so the
				// new setting shows at once.
				TimelineProperties.getInstance().setSnapActive(snapCheckBox.getSelection());
				timelineControl.repaintAllLines(true);
			}
		});
		new Label(headerRightPartComposite, SWT.NONE);
		this.separatorLabel = new Label(headerRightPartComposite, SWT.NONE);
		this.separatorLabel.setText("---");
		this.separatorLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		this.leftArrowButton = new Button(headerRightPartComposite, SWT.NONE);
		this.leftArrowButton.setText("<");
		this.leftArrowButton.setEnabled(false);
		// Like the other two arrow/cut buttons, this assumes TSControl.selectedLine is non-null.
		// Only updateNewButtonsStatus enables them, and it does so only when a line is selected.
		this.leftArrowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TSControl.selectedLine.createSegmentAtLeft();
			}
		});
		this.cutButton2 = new Button(headerRightPartComposite, SWT.NONE);
		this.cutButton2.setText("|");
		this.cutButton2.setEnabled(false);
		this.cutButton2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TSControl.selectedLine.cutCurrentSpace();
			}
		});

		this.rightArrowButton = new Button(headerRightPartComposite, SWT.NONE);
		this.rightArrowButton.setText(">");
		this.rightArrowButton.setEnabled(false);
		this.rightArrowButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				TSControl.selectedLine.createSegmentAtRight();
			}
		});

		// Guarded like the segment-start button: it acts only on a selected line that can
		// currently be cut.
		this.segCutButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (TSControl.selectedLine != null && TSControl.selectedLine.canPerformCut())
					TSControl.selectedLine.cutCurrentSegment();
			}
		});

		this.mouseTimeText = new Text(headerRightPartComposite, SWT.NONE);
		// Shows time zero until refreshRuleMousePosition writes the live mouse time.
		this.mouseTimeText.setText("Mouse: " + new TimeRef(0L).toAEDIString());
		// Takes the spare horizontal space and aligns to the end, which pushes the readouts and
		// the buttons after them to the right.
		GridData gd5 = new GridData(GridData.END, GridData.CENTER, true, false);
		this.mouseTimeText.setLayoutData(gd5);

		this.cursorTimeText = new Text(headerRightPartComposite, SWT.NONE);
		this.cursorTimeText.setText("Cursor: " + new TimeRef(0L).toAEDIString());

		this.centerCursorButton = new Button(headerRightPartComposite, SWT.NONE);
		this.centerCursorButton.setText("!");
		centerCursorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				centerCTCursor();
			}

		});

		this.clearButton = new Button(headerRightPartComposite, SWT.NONE);
		this.clearButton.setText("X");
		// Created by hand because SWT fonts are OS resources that garbage collection does not
		// free; the dispose listener releases it together with the button.
		final Font clearFont = new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD);
		this.clearButton.setFont(clearFont);
		this.clearButton.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				clearFont.dispose();
			}
		});
		this.clearButton.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		// Later enabled under the same rule as the segment-start button, in updateButtonsStatus.
		this.clearButton.setEnabled(false);
		this.clearButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (TSControl.selectedLine != null)
					TSControl.selectedLine.clearFirstBorder();
			}
		});
		// Bordered, 15-pixel-high container for the ruler. Its 16-column span forces it onto a new
		// row under the buttons.
		Composite cp = new Composite(headerRightPartComposite, SWT.BORDER);
		GridLayout gl3 = new GridLayout();
		gl3.marginWidth = 0;
		gl3.marginHeight = 0;
		gl3.marginLeft = 18;
		cp.setLayout(gl3);
		GridData gd3 = new GridData();
		gd3.heightHint = 15;
		gd3.horizontalSpan = 16;
		gd3.horizontalAlignment = GridData.FILL;
		gd3.verticalAlignment = GridData.FILL;
		gd3.verticalSpan = 0;
		gd3.grabExcessHorizontalSpace = true;
		cp.setLayoutData(gd3);

		this.ruleComposite = new RuleControl(cp, SWT.NONE);
		this.ruleComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		pack();

	}

	/**
	 * Create the scrolled composite
	 */
	private void createScrolledComposite() {
		// Scrolled composite
		this.scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);

		this.scrolledComposite.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

		// Keeps the vertical bar visible, so the content width does not jump when the bar would
		// appear or disappear.
		this.scrolledComposite.setAlwaysShowScrollBars(true);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		this.scrolledComposite.setLayoutData(gd);

		// Add Timeline Control
		createTimelineControl();

		// center part of scrollable composite
		this.scrolledComposite.setContent(this.timelineControl);
		// The content's preferred size becomes the minimum, so the vertical bar scrolls once the
		// control is taller than the viewport.
		this.scrolledComposite.setMinSize(this.timelineControl.computeSize(SWT.DEFAULT,
				SWT.DEFAULT));
		// Only width expands to the viewport; there is no horizontal scrolling here, and
		// horizontal movement goes through the slider offset.
		this.scrolledComposite.setExpandHorizontal(true);

	}

	/**
	 * Create the Timeline Control
	 */
	private void createTimelineControl() {

		// ScrolledComposite needs its content to be its own child, so the control is parented on
		// it directly.
		this.timelineControl = new TimelineControl(scrolledComposite, SWT.NONE);

	}

	/**
	 * Clean the Timeline Control
	 */
	public void clean() {
		this.timelineControl.clean();
	}

	/**
	 * Refresh the Timeline Control
	 */
	private void refreshTimelineControl() {

		// The old control is cleaned before it is disposed.
		this.timelineControl.clean();

		// The replacement is built inside a throwaway shell and then reparented. Disposing that
		// shell afterwards does not dispose newTC, because newTC is no longer its child.
		Shell tempShell = new Shell();
		TimelineControl newTC = new TimelineControl(tempShell, SWT.NONE);

		// The old control is disposed before the new one joins, so scrolledComposite holds one
		// child at a time.
		this.timelineControl.dispose();

		System.out.println("--> scrolledComposite = " + scrolledComposite);

		newTC.setParent(scrolledComposite);
		tempShell.dispose();

		this.timelineControl = newTC;

		// Points the scroller at the new control; without this it would still refer to the
		// disposed one.
		this.scrolledComposite.setContent(this.timelineControl);

	}

	/**
	 * Create the slider
	 */
	private void createSlider() {

		this.slider = new Slider(this, SWT.BORDER);
		GridData gd = new GridData();
		gd.heightHint = 16;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		this.slider.setLayoutData(gd);
		// SWT Slider selection can reach at most maximum minus thumb, so adding the thumb makes
		// the selection range exactly 0..maxOffset. For example, with maxOffset 100 and thumb 10,
		// the maximum is 110 and the selection tops out at 100.
		this.slider.setMaximum(TimelineProperties.getInstance().getMaxOffset() + this.slider.getThumb());

		this.slider.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				// Playback is paused before the view moves, so the user's drag is not fought by
				// playback.
				PluginResources.getInstance().player.pause();

				int pos = slider.getSelection();

				// The slider value is used directly as the timeline offset; the ruler is then
				// redrawn for the new range.
				timelineControl.setOffset(pos);
				ruleComposite.refresh(true);

			}

		});

	}

	/**
	 * update the maximum position in the slider.
	 * 
	 * @param mediaDur
	 *            : the media duration
	 */
	public void setMediaDuration(long mediaDur) {
		// The maximum offset is the duration divided by 400000 in long arithmetic, then cast to
		// int. For example, 10,000,000 gives 25.
		TimelineProperties.getInstance().setMaxOffset((int) (mediaDur / 400000L));

		// The shared maximum is updated even when the slider is already disposed; only the widget
		// update is skipped.
		if (!this.slider.isDisposed())
			this.slider.setMaximum(TimelineProperties.getInstance().getMaxOffset() + this.slider.getThumb());
	}

	/**
	 * Enable or Disable segment buttons
	 */
	public void updateButtonsStatus() {

		 // With no line selected, nothing changes and the three buttons keep their previous state.
		 TSControl selectedLine = TSControl.selectedLine;
		if (selectedLine != null) {

			this.segStartButton.setEnabled(TSControl.selectedLine.canDefineNSBBorder());
			this.clearButton.setEnabled(TSControl.selectedLine.canDefineNSBBorder());
			this.segCutButton.setEnabled(TSControl.selectedLine.canPerformCut());
		}
	}

	/**
	 * Enable or Disable segment buttons
	 */
	public void updateNewButtonsStatus(boolean isSwtThread) {
		// Captured as a final local, so a queued runnable uses the line that was selected at call
		// time even if the static field changes later.
		final TSControl selectedLine = TSControl.selectedLine;
		if (selectedLine != null) {
			// All three buttons share one rule: they are enabled only while the selected line
			// reports it is outside a segment.
			if (isSwtThread) {
				leftArrowButton.setEnabled(selectedLine.isOutsideSegment());
				rightArrowButton.setEnabled(selectedLine.isOutsideSegment());
				cutButton2.setEnabled(selectedLine.isOutsideSegment());
			} else {
				SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
					public void run() {
						// Skips the update if the panel's slider or timeline control was disposed
						// before the queued run.
						if (!slider.isDisposed() && !timelineControl.isDisposed()) {
							leftArrowButton.setEnabled(selectedLine.isOutsideSegment());
							rightArrowButton.setEnabled(selectedLine.isOutsideSegment());
							cutButton2.setEnabled(selectedLine.isOutsideSegment());
						}
					}
				});
			}
		}
	}

	/**
	 * Move the slider to the left
	 */
	public void moveSliderBack() {

		// Steps left by the automatic shift step and clamps at 0. For example, selection 3 with
		// step 10 gives 0; at 0 nothing happens.
		if (this.slider.getSelection() > 0) {

			int newOffset = this.slider.getSelection()
					- TimelineProperties.getInstance().getSliderAutomaticShiftStep();
			if (newOffset < 0)
				newOffset = 0;
			this.slider.setSelection(newOffset);
			this.timelineControl.setOffset(newOffset);
		}
	}

	/**
	 * Move the slider to the right
	 */
	public void moveSliderForeward() {
		// Steps right and clamps at maxOffset. For example, maxOffset 100, selection 95 and step
		// 10 give 100.
		if (this.slider.getSelection() < TimelineProperties.getInstance().getMaxOffset()) {

			int newOffset = this.slider.getSelection()
					+ TimelineProperties.getInstance().getSliderAutomaticShiftStep();
			if (newOffset > TimelineProperties.getInstance().getMaxOffset())
				newOffset = TimelineProperties.getInstance().getMaxOffset();
			this.slider.setSelection(newOffset);
			this.timelineControl.setOffset(newOffset);
		}
	}

	/**
	 * Adjust the slider so that the cursor becomes visible
	 * 
	 * @param isSwtThread
	 *            true when called from the SWT thread
	 */
	public void adjustSliderWhenCursorInvisible(boolean isSwtThread) {
		// Works in shifted positions, which are cursor coordinates relative to the current offset,
		// compared with the visible margins.
		int shiftedPos = TimelineProperties.getInstance().getCurrentPositionShifted();
		int leftMargin = TimelineProperties.getInstance().getTimelineLeftVisibleMargin();
		int rightMargin = TimelineProperties.getInstance().getTimelineRightVisibleMargin();

		// Strictly inside the margins means nothing to do. A cursor exactly on a margin falls
		// through; neither branch below fires, and the current offset is re-applied unchanged.
		if (shiftedPos > leftMargin && shiftedPos < rightMargin)
			return;

		int offset = TimelineProperties.getInstance().getOffset();

		if (shiftedPos < leftMargin) {
			// Shifts just enough that the cursor lands on the left margin. For example, leftMargin
			// 20, shiftedPos 5 and offset 50 give 35.
			offset -= (leftMargin - shiftedPos);

		} else if (shiftedPos > rightMargin) {
			// Shifts just enough that the cursor lands on the right margin. For example,
			// rightMargin 600, shiftedPos 650 and offset 50 give 100.
			offset += (shiftedPos - rightMargin);
		}

		if (offset < 0)
			offset = 0;
		if (offset > TimelineProperties.getInstance().getMaxOffset())
			offset = TimelineProperties.getInstance().getMaxOffset();
		// Final copy so the queued runnable can use the clamped value.
		final int finalOffset = offset;

		if (isSwtThread) {
			this.slider.setSelection(offset);
			this.timelineControl.setOffset(offset);
		} else
			SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!slider.isDisposed() && !timelineControl.isDisposed()) {
						slider.setSelection(finalOffset);
						timelineControl.setOffset(finalOffset);
					}
				}
			});
	}

	/**
	 * Center the Composite timeline cursor
	 */
	public void centerCTCursor() {
		int oldShiftedPos = TimelineProperties.getInstance().getCurrentPositionShifted();
		// The centre is half the right margin, not the midpoint between the two margins.
		int center = TimelineProperties.getInstance().getTimelineRightVisibleMargin() / 2;

		// Moves the view by the cursor's distance from the centre. For example, right margin 800
		// gives centre 400; with shiftedPos 650 and offset 100, the new offset is 350.
		int newOffset = TimelineProperties.getInstance().getOffset() + (oldShiftedPos - center);
		if (newOffset < 0)
			newOffset = 0;
		if (newOffset > TimelineProperties.getInstance().getMaxOffset())
			newOffset = TimelineProperties.getInstance().getMaxOffset();

		this.slider.setSelection(newOffset);
		this.timelineControl.setOffset(newOffset);

		// The ruler is redrawn here, whereas the plain slider-step methods leave it as is.
		refreshRule();
	}

	/**
	 * Center the Composite timeline cursor if it's not currently visible
	 */
	public void centerCTCursorIfInvisible(boolean isSwtThread) {
		int oldShiftedPos = TimelineProperties.getInstance().getCurrentPositionShifted();
		int center = TimelineProperties.getInstance().getTimelineRightVisibleMargin() / 2;

		// Acts whenever the cursor is past the centre, whether or not it is visible. A cursor left
		// of the centre never moves the view, and because the added amount is positive only the
		// upper bound is clamped.
		if (oldShiftedPos > center) {
			final int newOffset = Math.min(TimelineProperties.getInstance().getOffset()
					+ (oldShiftedPos - center), TimelineProperties.getInstance().getMaxOffset());
			if (isSwtThread) {
				this.slider.setSelection(newOffset);
				this.timelineControl.setOffset(newOffset);
				refreshRule();
			} else
				SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
					public void run() {
						if (!slider.isDisposed() && !timelineControl.isDisposed()) {
							slider.setSelection(newOffset);
							timelineControl.setOffset(newOffset);

							refreshRule();
						}
					}
				});

		}
	}

	/**
	 * Create the zoom composite
	 */
	private void createZoomComposite() {

		// zoom composite
		this.zoomComposite = new Composite(this.headerComposite, SWT.BORDER);
		// A null layout means every child below is placed with absolute bounds.
		this.zoomComposite.setLayout(null);
		// All three fonts are released when the zoom box is disposed.
		final Font levelFont = new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD);
		final Font labelFont = new Font(Display.getDefault(), "Tahoma", 8, SWT.NONE);
		final Font buttonFont = new Font(Display.getDefault(), "Tahoma", 7, SWT.BOLD);
		this.zoomComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				levelFont.dispose();
				labelFont.dispose();
				buttonFont.dispose();
			}
		});
		this.zoomComposite.setBackground(new org.eclipse.swt.graphics.Color(Display.getCurrent(),
				209, 230, 216));
		this.zoomComposite.setBounds(new org.eclipse.swt.graphics.Rectangle(20, 0, 130, 31));
		this.zoomScale = new Scale(this.zoomComposite, SWT.NONE);
		this.zoomScale.setBackground(new org.eclipse.swt.graphics.Color(Display.getCurrent(), 209,
				230, 216));

		this.zoomLevel = new Label(zoomComposite, SWT.CENTER);
		// The level readout sits at x 85, just right of the scale, which runs from x 13 to 83. The
		// "Zoom" caption sits above it.
		this.zoomLevel.setBounds(new org.eclipse.swt.graphics.Rectangle(85, 14, 36, 13));
		this.zoomLevel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		this.zoomLevel.setFont(levelFont);
		this.zoomLevel.setText("0");
		this.zoomLabel = new Label(zoomComposite, SWT.CENTER);
		this.zoomLabel.setBounds(new org.eclipse.swt.graphics.Rectangle(85, -1, 36, 18));
		this.zoomLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
		this.zoomLabel.setText("Zoom");
		this.zoomLabel.setFont(labelFont);

		this.zoomInButton = new Button(this.zoomComposite, SWT.NONE);
		// The three zoom buttons are 13-pixel squares stacked in the left column at y 1, 15 and
		// 29.
		this.zoomInButton.setBounds(new org.eclipse.swt.graphics.Rectangle(1, 1, 13, 13));
		this.zoomInButton.setFont(buttonFont);
		this.zoomInButton.setText("+");
		this.zoomInButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The buttons keep the zoom within -9..9. The scale alone maps 0..20 to -10..10.
				if (TimelineProperties.getInstance().getZoom() < 9)
					updateZoom(TimelineProperties.getInstance().getZoom() + 1);
			}
		});

		this.zoomZeroButton = new Button(this.zoomComposite, SWT.NONE);
		this.zoomZeroButton.setBounds(new org.eclipse.swt.graphics.Rectangle(1, 15, 13, 13));
		this.zoomZeroButton.setText("0");
		this.zoomZeroButton.setFont(buttonFont);
		this.zoomZeroButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateZoom(0);
			}
		});

		this.zoomOutButton = new Button(this.zoomComposite, SWT.NONE);
		this.zoomOutButton.setBounds(new org.eclipse.swt.graphics.Rectangle(1, 29, 13, 13));
		this.zoomOutButton.setText("-");
		this.zoomOutButton.setFont(buttonFont);
		this.zoomOutButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (TimelineProperties.getInstance().getZoom() > -9)
					updateZoom(TimelineProperties.getInstance().getZoom() - 1);
			}
		});

		this.zoomScale.setLocation(13, 0);
		this.zoomScale.setSize(70, 22);
		// The scale runs 0..20 with 10 meaning zoom 0, so level = selection - 10. For example,
		// selection 13 gives zoom 3.
		this.zoomScale.setMaximum(20);
		this.zoomScale.setIncrement(1);
		this.zoomScale.setPageIncrement(1);
		this.zoomScale.setSelection(10);

		this.zoomScale.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int level = zoomScale.getSelection() - 10;
				updateZoom(level);

			}

		});

	}

	private void updateZoom(int newZoom) {
		// Every zoom path goes through here, so the label, the timeline control and the scale stay
		// in agreement.
		this.zoomLevel.setText(String.valueOf(newZoom));
		this.timelineControl.setZoom(newZoom);
		// A programmatic setSelection does not fire SWT selection events, so syncing the scale
		// does not call back into updateZoom.
		this.zoomScale.setSelection(newZoom + 10);
		// Re-centres on the cursor after the scale change, which also refreshes the ruler.
		centerCTCursor();
	}

	/**
	 * Refresh the rule composite
	 */
	public void refreshRule() {
		this.ruleComposite.refresh(true);
	}

	public void refreshRuleMousePosition() {
		this.ruleComposite.refreshMousePosition(true);
		// Converts the shared mouse position into a time for the readout.
		TimeRef time = TimelineProperties.getInstance().convertShiftedPositionToTimeRef(
				TimelineProperties.getInstance().getMousePosition(), 25);
		mouseTimeText.setText("Mouse: " + time.toAEDIString());
		// Redraw followed by update forces an immediate repaint instead of waiting for the next
		// paint cycle.
		mouseTimeText.redraw();
		mouseTimeText.update();
	}

	public void updateCursorLabel(boolean swtThread) {

		// Same thread split as the other updaters, except that the queued path checks only that
		// the readout itself is still alive.
		if (swtThread) {
			cursorTimeText.setText("Cursor: "
					+ TimelineProperties.getInstance().getCurrentTime().toAEDIString());
			cursorTimeText.redraw();
			cursorTimeText.update();
		} else
			SessionData.getInstance().getCurrentDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!cursorTimeText.isDisposed()) {
						// The current time is read when the runnable executes, so the label shows
						// the time at run time, not at queue time.
						cursorTimeText.setText("Cursor: "
								+ TimelineProperties.getInstance().getCurrentTime().toAEDIString());
						cursorTimeText.redraw();
						cursorTimeText.update();
					}
				}
			});
	}

}
