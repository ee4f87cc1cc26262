/*
 * Renders one collection of the timeline model as a nested, collapsible SWT row: a header with
 * collapse, add and remove buttons, a type letter, a title and a segment line, then one control
 * per element. Child collections recurse through this class at depth plus one, and temporal
 * structures become TSContainer rows. A virtual root built from a description holds the top-level
 * entities and has no header. Button and dialog edits go through the editing domain's command
 * stack, and a ModelListener on the collection and its annotations pushes title and snap changes
 * back into the header.
 */
package fr.dorrinia.ana.gen.timeline.controls;

import fr.dorrinia.ana.gen.timeline.StratumTypes;
import fr.dorrinia.ana.gen.timeline.TimelineProvider;
import fr.dorrinia.ana.gen.timeline.TimelineProviderGUI;
import fr.dorrinia.ana.gen.timeline.dialogs.SnapSelectionDialog;
import fr.dorrinia.ana.gen.timeline.dialogs2.NewEntityDialog;

import java.util.ArrayList;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.command.AddCommand;
import org.eclipse.emf.edit.command.RemoveCommand;
import org.eclipse.emf.edit.command.SetCommand;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import torrevel.Annotation;
import torrevel.Collection;
import torrevel.Description;
import torrevel.Entity;
import torrevel.GapConstraint;
import torrevel.TorrevelFactory;
import torrevel.TorrevelPackage;
import torrevel.TemporalStructure;
import torrevel.helper.ModelHelper;

public class CollControl extends CleanableComposite {

	private String collId = null;
	private Composite firstLineComposite = null;

	private Composite composite = null;

	private Composite mainComp = null;

	private Label label = null;

	private Button addChildButton = null;

	private Button removeChildButton = null;

	private Button collapseButton = null;

	/**
	 * True while the children are parked in the hidden shell; the collapse button toggles between
	 * collapse() and expand() on it.
	 */
	private boolean collapsed = false;

	private Rectangle collapsedBounds = null;

	private Rectangle expandedBounds = null;

	private Image collapseImage = null;

	private Image expandImage = null;
	
	/**
	 * Parking parent for child controls while collapsed; the shown code never opens it, and it is
	 * disposed with this control.
	 */
	private Shell attachmentComposite = null;
	
	/**
	 * Child rows in model order, each a TSContainer or a CollControl; getPreviousLine and
	 * getNextLines index into this list, and collapse and expand reparent every entry.
	 */
	ArrayList<Composite> childrenCtrls = null;
	
	private int collType = 0;
	
	private Label collTypeLabel = null;
	
	/**
	 * The control that created this one: null for the virtual root, and the virtual root itself
	 * for top-level collections.
	 */
	CollControl parentControl = null;
	
	String snapId = null;
	
	/**
	 * Tooltip text for the type label, resolved from snapId by setSnap.
	 */
	String snapTitle = "No Snap";
	
	Collection collObj = null;
	
	private EditingDomain editingDomain = null;
	
	private TSControl mainTSCtrl = null;
	
	private ModelListener modelListener = null;
	
	/**
	 * Set only by the description constructor; such a control never runs initialize(), so it has
	 * no header widgets and no model listener.
	 */
	private boolean virtual = false;
	
	/**
	 * Nesting level: the virtual root is 0 and its collections are 1; it narrows the header column
	 * in getCollLeftMargin.
	 */
	private int depth = 0;
	
	/**
	 * Adapter put on the collection and on its annotations. It ignores setTarget and reports no
	 * target, so one instance can sit on many notifiers at once.
	 */
	class ModelListener implements Adapter {

		@Override
		public Notifier getTarget() {
			return null;
		}

		@Override
		public boolean isAdapterForType(Object type) {
			return false;
		}

		@Override
		public void notifyChanged(Notification notif) {
			// Two cases: an annotation added to the collection, read from the new value, or a
			// change on an annotation itself, read from the notifier (not the removal of this
			// listener by clean()). Names other than title and snap are ignored.
			if (notif.getFeature() == TorrevelPackage.eINSTANCE.getAnnotable_Annotations() && notif.getEventType() == Notification.ADD) {
				Annotation ann = (Annotation) notif.getNewValue();
				if (ann.getName().equals("title")) {
					label.setText(ann.getValue());
					label.redraw();
				} else if (ann.getName().equals("snap")) {
					setSnap(ann.getValue());
				}
			} else if (notif.getEventType() != Notification.REMOVING_ADAPTER && ((EObject) notif.getNotifier()).eClass().getName().equals("Annotation")) {
				Annotation ann = (Annotation) notif.getNotifier();
				if (ann.getName().equals("title")) {
					label.setText(ann.getValue());
					label.redraw();
				} else if (ann.getName().equals("snap")) {
					setSnap(ann.getValue());
				}
			}
		}

		@Override
		public void setTarget(Notifier newTarget) {
		}

	}

	/**
	 * Builds a virtual root control holding the top-level entities of a description.
	 * */
	public CollControl(Composite parent, int style, torrevel.Description desc) {
		super(parent, style);
		virtual = true;

		// Every command this control issues runs on this editing domain.
		editingDomain = TimelineProvider.instance.editorData.editingDomain;

		childrenCtrls = new ArrayList<Composite>();
		for (int i = 0; i < desc.getEntities().size(); i++) {
			// Entities are dispatched by EClass name, and entities of any other class get no
			// control. Collections built here get this root as their parentControl, and its null
			// collObj tells them they are top-level.
			if (((Entity) desc.getEntities().get(i)).eClass().getName().equals("Collection")) {
				createCollectionControl((Collection) desc.getEntities().get(i));
			} else
				if (((Entity) desc.getEntities().get(i)).eClass().getName()
						.equals("TemporalStructure")) {
					createTSControl((TemporalStructure) desc.getEntities().get(i));
				}
		}
	}

	/**
	 * This constructor is used:
	 * - Parent: for real parent
	 * - Style: for style
	 * - Collection: for collection EMF object
	 * - depth: nesting level of the collection
	 * */
	public CollControl(CollControl parent, int style, Collection collection, int depth) {
		super(parent, style);
		this.collObj = collection;

		editingDomain = TimelineProvider.instance.editorData.editingDomain;

		childrenCtrls = new ArrayList<Composite>();

		this.parentControl = parent;
		
		this.depth = depth;
		
		modelListener = new ModelListener();
		
		if (collObj != null) {
			// This catches additions to the collection's annotation list; value changes on
			// existing annotations come through the annotation loop at the end of the constructor.
			collObj.eAdapters().add(modelListener);
			// The shared global listener is added only when it is not already on the collection,
			// so building another control for it does not stack a second copy.
			if (! collObj.eAdapters().contains(TimelineProviderGUI.instance.globalModelListener)) {
				collObj.eAdapters().add(TimelineProviderGUI.instance.globalModelListener);
			}
		}
		
		if (collection != null) {
			// This runs before initialize(), while the type label does not exist yet; setSnap
			// allows for that, and the label later takes snapTitle into its tooltip.
			Annotation snapAnn = collection.getAnnotationObject("snap");
			if (snapAnn != null) {
				setSnap(snapAnn.getValue());
			}
		}

		initialize();

		// Children are built after the header, so they land below it in this control's
		// single-column grid.
		if (collection != null && collection.eClass().getName().equals("Collection")) {
			for (int i = 0; i < collection.getElements().size(); i++) {
				Entity child = (Entity) collection.getElements().get(i);
				if (child.eClass().getName().equals("Collection")) {
					createCollectionControl((Collection) child);
				} else if (child.eClass().getName().equals("TemporalStructure")) {
					createTSControl((TemporalStructure) child);
				}
				TimelineControl.instance.pack();
			}

			// Listening on each existing annotation is what lets a SetCommand on a title or snap
			// value reach notifyChanged through its notifier branch.
			for (int i = 0; i < collection.getAnnotations().size(); i++) {
				Annotation annot = (Annotation) collection.getAnnotations().get(i);
				annot.eAdapters().add(modelListener);
			}
		}
	}

	@Override
	public void clean() {
		// Undoes the constructor's adapter registrations, including the global listener, then
		// recurses into each child so the whole subtree stops reacting to the model.
		if (collObj != null) {
			collObj.eAdapters().remove(modelListener);
			collObj.eAdapters().remove(TimelineProviderGUI.instance.globalModelListener);
			for (int i = 0; i < collObj.getAnnotations().size(); i++) {
				Annotation annot = (Annotation) collObj.getAnnotations().get(i);
				annot.eAdapters().remove(modelListener);
			}
		}
		for(int i = 0; i < childrenCtrls.size(); i++) {
			((CleanableComposite) childrenCtrls.get(i)).clean();
		}
	}
	
	/**
	 * Returns -1 for null, for the "?" placeholder from getAnnotation, or for unparsable text. For
	 * example, "2" gives 2, while "abc" prints the exception and gives -1.
	 */
	private int convertStringToInt(String intStr) {
		if (intStr == null || intStr.equals("?")) {
			return -1;
		}
		try {
			int intVal = Integer.parseInt(intStr);
			return intVal;
		} catch(Exception ex) {
			System.out.println("[!!] Exception: "+ex.getMessage());
		}
		return -1;
	}
	
	/**
	 * The "?" returned without a collection object is turned into -1 by convertStringToInt.
	 */
	private String getAnnotation(String annName) {
		if (collObj == null) {
			return "?";
		} else {
			return collObj.getAnnotation(annName);
		}
	}
	
	private void initialize() {
		// Both toggle images are loaded from the classpath separately by each control.
		collapseImage = new Image(Display.getCurrent(), this.getClass()
				.getResourceAsStream("/fr/dorrinia/ana/gen/timeline/controls/collapse3.gif"));
		expandImage = new Image(Display.getCurrent(), this.getClass()
				.getResourceAsStream("/fr/dorrinia/ana/gen/timeline/controls/expand3.gif"));

		GridLayout gl = new GridLayout();
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 2;
		gl.marginHeight = 1;
		this.setLayout(gl);

		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		this.setLayoutData(gd);

		attachmentComposite = new Shell();
		// The hidden shell, with the children parked in it, and the two images go with this control.
		this.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				attachmentComposite.dispose();
				collapseImage.dispose();
				expandImage.dispose();
			}
		});
		
		// Two-column header row: the first-line composite on the left and the segment line on the
		// right, with a height hint of 25 pixels.
		mainComp = new Composite(this, SWT.NONE);
		gl = new GridLayout();
		gl.numColumns = 2;
		gl.horizontalSpacing = 2;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		mainComp.setLayout(gl);
		gd = new GridData();
		gd.heightHint = 25;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		mainComp.setLayoutData(gd);

		createFirstLineComposite();
	
		createMainSegmentsLineControl();
		mainComp.pack();
		
		// Children are not built yet at this point, so collapsedBounds records the header-only
		// size after the enclosing layout has been packed.
		this.getParent().getParent().pack();
		collapsedBounds = this.getBounds();
	}

	int getCollLeftMargin() {
		// The header column shrinks by 4 pixels per nesting level: depth 1 gives 166 and depth 3
		// gives 158.
		int margin = 170 - depth * 4;
		return margin;
	}

	private void createFirstLineComposite() {
		firstLineComposite = new Composite(mainComp, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 5;
		gl.horizontalSpacing = 10;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		firstLineComposite.setLayout(gl);
		GridData gd = new GridData();
		gd.widthHint = getCollLeftMargin();
		gd.verticalAlignment = SWT.FILL;
		firstLineComposite.setLayoutData(gd);

		// Collapse/expand toggle
		collapseButton = new Button(firstLineComposite, SWT.NONE);
		collapseButton.setToolTipText("Collapse/Expand");
		collapseButton.setImage(collapseImage);
		collapseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (collapsed)
					expand();
				else {
					collapse();
				}
			}
		});

		// These three fonts are allocated for each control and released when the first-line
		// composite is disposed.
		final Font buttonFont = new Font(Display.getDefault(), "Tahoma", 7, SWT.BOLD);
		final Font typeFont = new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD);
		final Font nameFont = new Font(Display.getDefault(), "Tahoma", 8, SWT.NONE);
		firstLineComposite.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				buttonFont.dispose();
				typeFont.dispose();
				nameFont.dispose();
			}
		});

		// Add child
		addChildButton = new Button(firstLineComposite, SWT.NONE);
		addChildButton.setFont(buttonFont);
		addChildButton.setToolTipText("Add new child");
		addChildButton.setText("+");
		addChildButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Only the model is changed here, through an undoable AddCommand; this handler
				// builds no control for the new child itself.
				NewEntityDialog dialog = new NewEntityDialog(getShell());
				int button = dialog.open();
				if (button == Window.OK) {
					if (dialog.getEntityType().equals("Temporal Structure")) {
						TemporalStructure line = TorrevelFactory.eINSTANCE.createTemporalStructure();
						AddCommand ac = new AddCommand(editingDomain, collObj.getElements(), line);
						ac.setLabel("Add Temporal Structure");
						editingDomain.getCommandStack().execute(ac);
					} else {
						// A new collection stores its type as a "type" annotation holding the
						// dialog's number, which createFirstLineComposite reads back to choose the
						// type letter.
						torrevel.Collection coll = TorrevelFactory.eINSTANCE.createCollection();
						Annotation typeAnn = TorrevelFactory.eINSTANCE.createAnnotation();
						typeAnn.setName("type");
						typeAnn.setValue(String.valueOf(dialog.getCollType()));
						coll.getAnnotations().add(typeAnn);
						// A type 2 collection is pre-filled with one temporal structure holding an
						// inactive gap constraint before the command runs, so the single
						// AddCommand adds the whole structure and undoes it as a whole.
						if (dialog.getCollType() == 2) {
							TemporalStructure shotLine = TorrevelFactory.eINSTANCE
									.createTemporalStructure();
							coll.getElements().add(shotLine);
							GapConstraint gc = TorrevelFactory.eINSTANCE.createGapConstraint();
							gc.setActive(false);
							shotLine.getConstraints().add(gc);
						}
						AddCommand ac = new AddCommand(editingDomain, collObj.getElements(), coll);
						ac.setLabel("Add Collection");
						editingDomain.getCommandStack().execute(ac);
					}
				}
			}
		});

		// Remove from parent
		removeChildButton = new Button(firstLineComposite, SWT.NONE);
		removeChildButton.setFont(buttonFont);
		removeChildButton.setToolTipText("Remove from parent");
		removeChildButton.setText("X");
		removeChildButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A parent without a collection object, such as the virtual root, means this
				// collection is a top-level entity, so it is removed from the description's
				// entities instead.
				if (parentControl.collObj != null) {
					RemoveCommand rc = new RemoveCommand(editingDomain, parentControl.collObj.getElements(), collObj);
					rc.setLabel("Remove collection");
					editingDomain.getCommandStack().execute(rc);
					// Dropping the control from the parent's list keeps the parent's later
					// collapse, expand, clean and line lookups from touching it.
					parentControl.childrenCtrls.remove(CollControl.this);
				} else {
					RemoveCommand rc = new RemoveCommand(editingDomain, TimelineControl.instance.description.getEntities(), collObj);
					rc.setLabel("Remove collection");
					editingDomain.getCommandStack().execute(rc);
					parentControl.childrenCtrls.remove(CollControl.this);
				}
				// Adapters are detached before disposal; otherwise a later notification on the
				// removed model would call setText on this control's disposed label.
				clean();
				CollControl.this.dispose();
				TimelineControl.instance.pack();
			}
		});

		// Stratum type
		collTypeLabel = new Label(firstLineComposite, SWT.READ_ONLY);
		collTypeLabel.setToolTipText("Snap='"+snapTitle+"'; DoubleClick to attach a shot snap");
		// A missing or unreadable type falls back to 0. For example, with no collection object "?"
		// becomes -1 and then 0, and the label shows the first letter of that type's name.
		collType = convertStringToInt(getAnnotation("type"));
		if (collType < 0)
			collType = 0;
		collTypeLabel.setText(StratumTypes.getInstance().types[collType].name.substring(0, 1));
		collTypeLabel.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
		collTypeLabel.setFont(typeFont);
		collTypeLabel.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW));
		collTypeLabel.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				System.out.println("mouseDoubleClick() : "+collId);
				openStratumSnapDialog();
			}
		});
		
		// Stratum name
		label = new Label(firstLineComposite, SWT.NONE);
		label.setFont(nameFont);
		label.setText(getAnnotation("title"));
		label.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				openRenameStratumDialog();
			}
		});
		gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = SWT.CENTER;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		label.setLayoutData(gd);

		// Do not permit adding child for Shot Snapshot Collection
		if (collType == 2) {
			addChildButton.setEnabled(false);
			collapseButton.setEnabled(false);
		}
	}

	private void createTSControl(TemporalStructure ts) {
		// The virtual root never ran initialize(), so it has no collapse button for expand() to
		// update. Other controls expand first so that the new row is not added while the others
		// sit in the hidden shell.
		if (!virtual) {
			expand();
		}
		TSContainer line = new TSContainer(this, SWT.NONE, ts, collObj);
		childrenCtrls.add(line);

		GridLayout gl = new GridLayout();
		// Header width plus the header's 2-pixel column spacing, so the line content starts at the
		// same x as the header's segment line.
		gl.marginLeft = getCollLeftMargin() + 2;
		gl.horizontalSpacing = 0;
		gl.verticalSpacing = 0;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		line.setLayout(gl);
		GridData gd = new GridData();
		gd.heightHint = 15;
		gd.horizontalSpan = 2;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		line.setLayoutData(gd);
	}

	public void createCollectionControl(Collection collection) {
		// The new child sits one level deeper and records this control as its parentControl.
		CollControl collControl = new CollControl(this, SWT.BORDER, collection, depth + 1);
		childrenCtrls.add(collControl);
	}
	
	private void openRenameStratumDialog() {
		String dialogTitle = "Rename Stratum";
		String dialogMessage = "Set the stratum name:";
		String initialValue = label.getText();
		InputDialog dialog = new InputDialog(getShell(), dialogTitle, dialogMessage, initialValue, null);
		int button = dialog.open();
		if (button == Window.OK) {
			// When a title annotation exists, its value is set in place, and the resulting
			// notification updates the label.
			Annotation ann = collObj.getAnnotationObject("title");
			if (ann != null) {
				// Annotation already exists
				SetCommand sc = new SetCommand(editingDomain, ann, TorrevelPackage.eINSTANCE.getAnnotation_Value(), dialog.getValue());
				sc.setLabel("Update collection name");
				editingDomain.getCommandStack().execute(sc);
			} else {
				// Annotation does not exist, must be added
				ann = TorrevelFactory.eINSTANCE.createAnnotation();
				ann.setName("title");
				ann.setValue(dialog.getValue());
				AddCommand ac = new AddCommand(editingDomain, collObj.getAnnotations(), ann);
				ac.setLabel("Set collection name");
				editingDomain.getCommandStack().execute(ac);
				// The listener is attached after the add so later renames of this annotation reach
				// notifyChanged; this first title reaches the label through the collection's ADD
				// notification.
				ann.eAdapters().add(modelListener);
			}
		}
	}
	
	private void setSnap(String snapId) {
		this.snapId = snapId;
		if (snapId == null) {
			snapTitle = "No Snap";
		} else {
			// A non-null id is resolved through ModelHelper to a collection whose title becomes
			// the tooltip text.
			snapTitle = ModelHelper.getCollection(snapId).getAnnotation("title");
		}
		// The label is null when the constructor calls this before initialize().
		if (collTypeLabel != null) {
			collTypeLabel.setToolTipText("Snap='"+snapTitle+"'; DoubleClick to attach a shot snap");
		}
	}
	
	private void openStratumSnapDialog() {
		SnapSelectionDialog dialog = new SnapSelectionDialog(getShell(), parentControl);
		int button = dialog.open();
		if (button == Window.OK) {
			// Applied directly because the listener ignores an annotation's removal from the
			// collection, so clearing the snap would otherwise leave the old tooltip.
			setSnap(dialog.getStratumSnap());
			Annotation ann = collObj.getAnnotationObject("snap");
			// A null choice means no snap: an existing snap annotation is removed, and otherwise
			// nothing changes.
			if (snapId == null) {
				if (ann != null) {
					RemoveCommand rc = new RemoveCommand(editingDomain, collObj.getAnnotations(), ann);
					rc.setLabel("Remove snap");
					editingDomain.getCommandStack().execute(rc);
				}
			} else {
				if (ann != null) {
					// Annotation already exists
					SetCommand sc = new SetCommand(editingDomain, ann, TorrevelPackage.eINSTANCE.getAnnotation_Value(), snapId);
					sc.setLabel("Update snap");
					editingDomain.getCommandStack().execute(sc);
				} else {
					// Annotation does not exist, must be added
					ann = TorrevelFactory.eINSTANCE.createAnnotation();
					ann.setName("snap");
					ann.setValue(snapId);
					AddCommand ac = new AddCommand(editingDomain, collObj.getAnnotations(), ann);
					ac.setLabel("Add snap");
					editingDomain.getCommandStack().execute(ac);
				}
			}
		}
	}
	
	private void createMainSegmentsLineControl() {
		composite = new Composite(mainComp, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginRight = 12;
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		composite.setLayout(gl);
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);

		mainTSCtrl = new TSControl(composite, SWT.NONE, null, collObj, true, false);
	}

	// Children are moved to a hidden shell while collapsed
	private void collapse() {
		collapsed = true;
		collapseButton.setToolTipText("Expand list");
		collapseButton.setImage(collapseImage);

		for (int i = 0; i < childrenCtrls.size(); i++) {
			childrenCtrls.get(i).setParent(attachmentComposite);
		}
		TimelineControl.instance.pack();
	}

	private void expand() {
		collapsed = false;
		collapseButton.setToolTipText("Collapse list");
		collapseButton.setImage(expandImage);

		// Each child is moved back under this control, and the timeline is repacked to make room
		// for them.
		for (int i = 0; i < childrenCtrls.size(); i++) {
			childrenCtrls.get(i).setParent(this);
		}
		TimelineControl.instance.pack();
	}

	public String getStratumName() {
		return label.getText();
	}

	// Header stratum is 0, and then stratum rows are 1, ...
	public TSControl getPreviousLine(int order) {
		// Row numbers start at 1 below the header, so row n reads child index n-1; for example,
		// order 3 reads childrenCtrls[2]. Only a TSContainer child can be read this way.
		if (order <= 0) {
			System.out.println("[!!] StratumControl.getPreviousLine(): order must be > 0!");
			return null;
		}

		return ((TSContainer) childrenCtrls.get(order - 1)).line;
	}

	// Header stratum is 0, and then stratum rows are 1, ...
	public ArrayList<TSControl> getNextLines(int order) {
		// Returns null, not an empty list, when nothing follows index order. With 4 children,
		// order 1 yields indices 2 and 3, and order 3 yields null.
		if (childrenCtrls.size() <= order + 1) {
			return null;
		}

		ArrayList<TSControl> nextList = new ArrayList<TSControl>();

		for (int i = order + 1; i < childrenCtrls.size(); i++) {
			nextList.add(((TSContainer) childrenCtrls.get(i)).line);
		}

		return nextList;
	}

	public int getCollType() {
		return collType;
	}

	public String getStratumId() {
		return collId;
	}
}
