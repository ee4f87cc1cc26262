/*
 * A canvas that shows one image, lets the user zoom, fit, rotate and scroll it, and draws,
 * selects, moves, resizes and deletes rectangular regions kept as StillRegion objects inside a
 * SpatialStructure of the shared Description. Regions are stored in original-image pixels and
 * turned into screen pixels as model * getRatio() + origin; mouseUp turns the dragged screen
 * rectangle back by removing origin and dividing by the ratio. Every paint composes the whole
 * frame in an off-screen image: the scaled image, a translucent shade around the selected region,
 * then outlines of the other regions when visible mode is on. setImageViewerCompositeInstance must
 * be called before loadImage, which installs the mouse, key and wheel listeners and the model
 * adapter the first time it runs. A StillRegion selected elsewhere in the workbench becomes the
 * selection here, and REMOVE notifications from the model reset the selection state.
 */
package fr.dorrinia.ana.gen.imageindexer.controls;

import fr.dorrinia.ana.gen.imageindexer.ImageIndexerProvider;
import fr.dorrinia.ana.gen.imageindexer.ImageIndexerProviderGUI;
import fr.dorrinia.ana.gen.imageindexer.pub.ui.ImageIndexerView;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

import torrevel.Description;
import torrevel.Entity;
import torrevel.TorrevelFactory;
import torrevel.SpatialStructure;
import torrevel.StillRegion;

public class ImageViewer extends Canvas implements ISelectionListener {

	/**
	 * Starts empty and is replaced after each successful open, so the next file dialog opens in
	 * the folder of the last chosen file.
	 */
	private String					currentDir				= "";		// image location folder
	/*
	 * image viewer constants
	 */
	static final double 	ZOOMOUT_RATE					= 0.9;			// rate zoom out function
	/**
	 * resizeImage refuses a zoom step when both the scaled width and height fall below this, and
	 * fitCanvas returns early when both client dimensions are below it.
	 */
	static final int			MIN_SIZE_IMAGE				= 25;				// minimum size image
	/**
	 * Tolerance in screen pixels on each side of a region edge, used by the hover hit tests in
	 * mouseMove and by isAround.
	 */
	static final int			RESIZING_CATCHING_MARGIN	= 5; 			// inward
	/**
	 * Smallest width or height, in screen pixels, that a resize drag can leave; an edge dragged
	 * past the opposite edge is clamped this far from it.
	 */
	static final int			MIN_RESIZING_MARGIN			= 1; 			// outward
	/**
	 * Applied to both scroll bars on every scroll, so arrow clicks move the view by this many
	 * pixels.
	 */
	static final int			SCROLL_INCREMENTATION		= 20;			// scroll incrementation
	/**
	 * A drawn rectangle is kept only when both height and width are strictly greater than these
	 * limits, so the smallest kept region is 6 by 6 screen pixels.
	 */
	static final int			MIN_RECT_HEIGHT				= 5; 			// minimum rectangle height
	static final int			MIN_RECT_WIDTH				= 5; 			// minimum rectangle width

	// colors

	static final RGB			BLACK					= new RGB(0, 0, 0);
	static final RGB 		WHITE					= new RGB(255, 255, 255);
	static final RGB 		RED						= new RGB(255, 0, 0);
	static final RGB 		GREEN					= new RGB(0, 255, 0);
	static final RGB 		BLUE					= new RGB(0, 0, 255);

	/*
	 * image viewer variables
	 */

	private Image 				sourceImage 			= null; 	// source image
	/**
	 * Unscaled copy of the loaded file; every zoom, fit and showOriginal rescales from this copy
	 * rather than from the already scaled sourceImage, and rotate turns it as well.
	 */
	private Image 				copySavedOfSourceImage 	= null; 	// source image save
	/**
	 * Off-screen buffer sized to the client area; paint disposes and recreates it on every call.
	 */
	private Image 				screenImage 			= null; 	// screen image

	/**
	 * Holds the negated scroll bar selections, so it is zero or negative; a model x maps to x *
	 * getRatio() + origin.x on screen.
	 */
	private Point 				origin 					= null; 	// the view is positioned at origin -> the area has to be scrolled to the opposite
	private Point 				initialDeltaOrigin 		= null; 	// scroll offset saved at the last mouse release
	/**
	 * Base position of marqueeRect for the next rotation; only rotate writes it.
	 */
	private Point 				initialMarqueeRect 		= null; 	// marquee location used for rotation

	private ScrollBar 			hBar 					= null; 	// horizontal scroll bar
	private ScrollBar 			vBar 					= null; 	// vertical scroll bar

	/**
	 * Zero or negative count of ZOOMOUT_RATE steps; zoomIn stops at 0, so stepped zoom never
	 * enlarges past the original size.
	 */
	private int 				zoomIncrement 			= 0; 		// zoom factor
	/**
	 * When nonzero, getRatio returns it instead of the stepped ratio; fitCanvas sets it and
	 * showOriginal, zoomIn and zoomOut clear it.
	 */
	private double 				fitFactor 				= 0; 		// factor

	/**
	 * Read by loadImage, the mouse handlers, selectionChanged and updateAfterRemove to drive the
	 * visible-mode menu item, so it has to be set before any of them run.
	 */
	private ImageIndexerProviderGUI	imageViewerCompositeInstance		= null;		// single instance
	/**
	 * Scratch rectangle reused by paint for the screen outline of each non-selected region.
	 */
	private Rectangle 				rectToBeDisplayed 	= null;
	/**
	 * Screen rectangle of the selected region; during a move or resize drag paint points it at
	 * marqueeRect itself.
	 */
	private Rectangle 				selectedRectToBeDisplayed = null;
	/**
	 * Taken from the provider's editor data when the viewer is built; loadImage looks for the
	 * spatial structure among its entities.
	 */
	private Description 		desc 					= null;		// description
	/**
	 * Owner of all StillRegion objects shown here; stays null until the first loadImage.
	 */
	private SpatialStructure 	spStruct 				= null;		// spatial structure
	/**
	 * Besides listening to spStruct, a null value tells loadImage that the mouse and key listeners
	 * have not been installed yet.
	 */
	private ModelListener 		modelListener 			= null;		// model listener
	private Menu 				menu 					= null;		// contextual menu

	/*
	 * mode
	 */

	private boolean 			isVisibleMode 			= false;	// visible informations
	/**
	 * Set on any button press and cleared at the end of mouseUp; mouseMove uses it to tell a drag
	 * from a hover.
	 */
	private boolean 			mouseDown 				= false;	// left mouse button
	/**
	 * movingMode and resizeMode are chosen by hovering over the selected region in mouseMove and
	 * are never both left true by those hit tests.
	 */
	private boolean 			movingMode 				= false;	// moving rectangle
	private boolean 			drawingMode 			= false;	// drawing rectangle
	private boolean 			resizeMode 				= false;	// resize rectangle
	/**
	 * The four border flags name the edges a resize drag moves; the corner zones set two of them
	 * at once.
	 */
	private boolean 			isRightBorder 			= false;	// for resizing
	private boolean 			isLeftBorder 			= false;	// for resizing
	private boolean 			isTopBorder 			= false;	// for resizing
	private boolean 			isBottomBorder 			= false;	// for resizing
	/**
	 * When true, hovering with no selection searches for a region near the cursor; hovering over
	 * the selected region or its margins clears it, and leaving those margins sets it again.
	 */
	private boolean 			highlightingRollOverMode = false;	// highlighting roll over rectangle mode
	/**
	 * Kept in step with the Ctrl key by the key listener; the mouse wheel zooms only while it is
	 * true.
	 */
	private boolean 			ctrlPressed 			= false;	// control button

	/*
	 * useful rectangle locations or distances
	 */

	private String 				closerRectangle 		= "";		// unique ID of the rectangle to be displayed because of its distance to the cursor 
	/**
	 * Anchor point: the press point while drawing, or the fixed opposite edge while resizing from
	 * the left or top edge.
	 */
	private Point 				staticPoint 			= null;
	/**
	 * Screen point of the last left press on the selected region.
	 */
	private Point 				movingPoint 			= null;
	/**
	 * Screen-coordinate rectangle being drawn, dragged or resized, or the screen rectangle of the
	 * selected region; stays null until loadImage.
	 */
	private Rectangle 			marqueeRect 			= null; 	// marquee rectangle
	private TreeMap<String, Rectangle> marqueesMap 		= null;		// map of all the regions defined for the image

	/**
	 * Offset from the region's top-left corner to the grab point, so a moved region keeps its
	 * place under the cursor instead of jumping to it.
	 */
	private int 				xDelta 					= 0; 		// 'moving' mode
	private int 				yDelta 					= 0; 		// 'moving' mode
	/**
	 * Last screen position of the edge being dragged; each mouse move changes the size by the
	 * difference from it and then stores the new position.
	 */
	private int 				rightBorder 			= 0; 		// 'resizing' mode
	private int 				leftBorder 				= 0; 		// 'resizing' mode
	private int 				topBorder 				= 0; 		// 'resizing' mode
	private int 				bottomBorder 			= 0; 		// 'resizing' mode

	/*
	 * cursor locations related-objects
	 */

	private Cursor 				cursorArrow 			= null;		// arrow cursor
	private Cursor 				cursorSizeNS 			= null;		// size north-south
	private Cursor 				cursorSizeEW 			= null;		// size east-west
	private Cursor 				cursorSizeSE 			= null;		// size south-east
	private Cursor 				cursorSizeSW 			= null;		// size south-west
	private Cursor 				cursorSizeNE 			= null;		// size north-east
	private Cursor 				cursorSizeNW 			= null;		// size north-west
	private Cursor 				cursorHand 				= null;		// hand cursor

	/*
	 * selection related-objects
	 */

	private String 				selectedMarquee = "";				// ID selected rectangle

	/**
	 * Model-coordinate copy of the selected region, refreshed on each hover move and used for the
	 * cursor hit tests.
	 */
	private Rectangle 				rollOverRectangle = null;

	public ImageViewer(Composite parent, int style) {

		// With NO_BACKGROUND the control is not cleared before painting, so paint covers the whole
		// client area itself; the scroll styles create the bars read below.
		super(parent, style | SWT.NO_BACKGROUND | SWT.V_SCROLL | SWT.H_SCROLL);

		setLayout(new GridLayout());
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// create cursor objects

		cursorArrow = new Cursor(this.getDisplay(), SWT.CURSOR_ARROW);
		cursorSizeNS = new Cursor(this.getDisplay(), SWT.CURSOR_SIZENS);
		cursorSizeEW = new Cursor(this.getDisplay(), SWT.CURSOR_SIZEWE);
		cursorSizeSE = new Cursor(this.getDisplay(), SWT.CURSOR_SIZESE);
		cursorSizeSW = new Cursor(this.getDisplay(), SWT.CURSOR_SIZESW);
		cursorSizeNE = new Cursor(this.getDisplay(), SWT.CURSOR_SIZENE);
		cursorSizeNW = new Cursor(this.getDisplay(), SWT.CURSOR_SIZENW);
		cursorHand = new Cursor(this.getDisplay(), SWT.CURSOR_HAND);

		/*
		 * instances declaration
		 */

		staticPoint 			= new Point(0, 0);
		marqueesMap 			= new TreeMap<String, Rectangle>();

		// scroll bars

		hBar = getHorizontalBar();
		// Both bars stay hidden until updateAreaSize finds the image larger than the view.
		vBar = getVerticalBar();
		hBar.setVisible(false);
		vBar.setVisible(false);

		origin 					= new Point(0, 0);
		initialDeltaOrigin 		= new Point(0, 0);
		initialMarqueeRect 		= new Point(0, 0);
		rectToBeDisplayed 		= new Rectangle(0, 0, 0, 0);
		selectedRectToBeDisplayed = new Rectangle(0, 0, 0, 0);
		rollOverRectangle 		= new Rectangle(0, 0, 0, 0);
		// Both this provider instance and ImageIndexerView.instance below have to exist before the
		// viewer is built.
		desc 					= (Description) ImageIndexerProvider.instance.editorData.description;

		/*
		 * create listeners
		 */

		// get selection informations

		final IWorkbenchPage page = ImageIndexerView.instance.getSite().getPage();
		// Registered on the workbench page so that selecting a StillRegion in another part selects
		// it here; the Dispose listener removes it.
		page.addSelectionListener(this);

		// release cursors and listeners when the viewer is disposed

		addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event e) {
				page.removeSelectionListener(ImageViewer.this);
				// spStruct and modelListener only exist after loadImage, so a viewer disposed
				// before any image was loaded skips this.
				if (spStruct != null && modelListener != null) {
					spStruct.eAdapters().remove(modelListener);
				}
				cursorArrow.dispose();
				cursorSizeNS.dispose();
				cursorSizeEW.dispose();
				cursorSizeSE.dispose();
				cursorSizeSW.dispose();
				cursorSizeNE.dispose();
				cursorSizeNW.dispose();
				cursorHand.dispose();
			}
		});

		// handling resize area event

		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {

				// Without an image there are no scroll ranges to update; paint fills the area on
				// its own.
				if (sourceImage != null) {
					updateAreaSize();
					redraw();
				}
			}
		});

		// handling paint event

		addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				paint(event.gc);
			}
		});

		// handling a scroll bar selection event on the horizontal bar

		hBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (sourceImage == null) {
					return;
				}
				horizontalScroll();
				redraw();
			}
		});

		// handling a scroll bar selection event on the vertical bar

		vBar.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (sourceImage == null) {
					return;
				}
				verticalScroll();
				redraw();
			}
		});

	}

	// add mouse, key and mouse wheel listeners
	private void addMouseListenerPack() {

		// One object implements all four listener interfaces, so the press, move, release and key
		// handlers share the viewer's mode fields.
		ImageViewerMouseListener listener = new ImageViewerMouseListener();
		addMouseListener(listener);
		addMouseMoveListener(listener);
		addMouseTrackListener(listener);
		addKeyListener(listener);

		// A positive count means the wheel turned away from the user and zooms in; zero or
		// negative zooms out; without Ctrl the wheel does nothing here.
		addListener(SWT.MouseWheel, new Listener() {
			public void handleEvent(Event event) {
				//  wheel mouse event with ctrl key -> zoom in/out
				if(ctrlPressed) {
					int c = event.count;
					if (c > 0) {
						zoomIn();
					} else {
						zoomOut();
					}
				}
				
			}
		});
	}
	
	/**
	 * Shifts the drawn pixels by the change between the old and new origin, then stores the new
	 * origin. For example, origin.y = -40 and a selection of 60 give destY = -60 + 40 = -20, so
	 * the content moves up 20 pixels.
	 */
	private void verticalScroll() {
		vBar.setIncrement(SCROLL_INCREMENTATION);
		int vSelection = vBar.getSelection();
		int destY = -vSelection - origin.y;
		Rectangle rect = sourceImage.getBounds();
		scroll(0, destY, 0, 0, rect.width, rect.height, true);
		origin.y = -vSelection;
	}

	/**
	 * Same as verticalScroll along x; paint later uses origin.x as the drawing offset of the
	 * image.
	 */
	private void horizontalScroll() {
		hBar.setIncrement(SCROLL_INCREMENTATION);
		int hSelection = hBar.getSelection();
		int destX = -hSelection - origin.x;
		Rectangle rect = sourceImage.getBounds();
		scroll(destX, 0, 0, 0, rect.width, rect.height, true);
		origin.x = -hSelection;
	}

	/**
	 * Maximum is the image size and thumb the visible part, so a selection runs from 0 to image
	 * size minus client size. For an 800 px wide image in a 500 px view, hPage is 300 and the bar
	 * is shown.
	 */
	private void updateAreaSize() {
		Rectangle rect = sourceImage.getBounds();
		Rectangle client = getClientArea();
		hBar.setMaximum(rect.width);
		vBar.setMaximum(rect.height);
		hBar.setThumb(Math.min(rect.width, client.width));
		vBar.setThumb(Math.min(rect.height, client.height));
		int hPage = rect.width - client.width;
		int vPage = rect.height - client.height;
		int hSelection = hBar.getSelection();
		int vSelection = vBar.getSelection();
		// When the image fits or the selection is past the new end, the view is pulled back.
		// Scroll bars are shown here when the image is larger than the view, and hidden otherwise.
		if (hSelection >= hPage) {
			if (hPage <= 0)
				hSelection = 0;
			origin.x = -hSelection;
			horizontalScroll();
		}
		if (vSelection >= vPage) {
			if (vPage <= 0)
				vSelection = 0;
			origin.y = -vSelection;
			verticalScroll();
		}
		hBar.setVisible(rect.width > client.width);
		vBar.setVisible(rect.height > client.height);
	}

	/**
	 * The three Images hold native resources; each is checked because loadImage and setImageData
	 * may already have released or replaced it, while cursors are released by the Dispose
	 * listener.
	 */
	public void dispose() {
		if (sourceImage != null && !sourceImage.isDisposed()) sourceImage.dispose();
		if (screenImage != null && !screenImage.isDisposed()) screenImage.dispose();
		if (copySavedOfSourceImage != null && !copySavedOfSourceImage.isDisposed()) copySavedOfSourceImage.dispose();
		super.dispose();
	}

	/**
	 * Builds the frame in screenImage and copies it with one drawImage call, so the control shows
	 * only complete frames.
	 */
	private void paint(GC gc) {
		Rectangle clientRect = getClientArea();
		Rectangle imageBound;
		if (sourceImage != null) {
			imageBound = sourceImage.getBounds();
			if (screenImage != null && !screenImage.isDisposed()) {
				screenImage.dispose();
			}
			screenImage = new Image(getDisplay(), clientRect.width, clientRect.height);
			GC newGC = new GC(screenImage);
			newGC.setClipping(clientRect);
			// origin is zero or negative, so the scrolled-away part of the image falls outside the
			// buffer on the left and top.
			newGC.drawImage(sourceImage, origin.x, origin.y);

			// When the view is wider or taller than the image, the uncovered strips are filled
			// with the GC background, since NO_BACKGROUND leaves them otherwise unpainted.
			int marginWidth = clientRect.width - imageBound.width;
			if (marginWidth > 0) {
				newGC.fillRectangle(imageBound.width, 0, marginWidth, clientRect.height);
			}

			int marginHeight = clientRect.height - imageBound.height;
			if (marginHeight > 0) {
				newGC.fillRectangle(0, imageBound.height, clientRect.width, marginHeight);
			}

			// The rectangle under construction is already in screen coordinates and is drawn as a
			// 2 px outline.
			if (drawingMode) {
				newGC.setLineWidth(2);
				newGC.drawRectangle(marqueeRect);
			}

			if (!spStruct.getStillRegionMap().isEmpty()) {
				Set<String> marqueesSet = spStruct.getStillRegionMap().keySet();
				Iterator it = marqueesSet.iterator();

				while (it.hasNext()) {
					String marqueeId =(String) it.next();

					// The selected region is shaded rather than outlined, and continue keeps the
					// outline pass below from drawing it again.
					if (!"".equals(selectedMarquee) && marqueeId.equals(selectedMarquee)) {
						// moving mode or resize mode -> displays current rectangle
						if((movingMode && mouseDown) || (resizeMode && mouseDown)){
							selectedRectToBeDisplayed = marqueeRect;
						} else {
							// Model to screen: with x = 100, ratio 0.81 and origin.x = -20, the
							// screen x is 81 - 20 = 61.
							selectedRectToBeDisplayed.x 		= (int) ((spStruct.getStillRegionById(marqueeId).getX() * getRatio()) + origin.x);
							selectedRectToBeDisplayed.y 		= (int) ((spStruct.getStillRegionById(marqueeId).getY() * getRatio()) + origin.y);
							selectedRectToBeDisplayed.width 	= (int) (spStruct.getStillRegionById(marqueeId).getWidth() * getRatio());
							selectedRectToBeDisplayed.height 	= (int) (spStruct.getStillRegionById(marqueeId).getHeigh() * getRatio());
						}

						// Unset entries stay 0, giving ten points: (0,0), (W,0), (W,H), (right,H),
						// up to the region, round its four corners, back to (right,H) and (0,H).
						// The fill covers the image bounds with the selected rectangle cut out, so
						// everything except the selection is darkened at alpha 50.
						newGC.setAlpha(50);
						int [] polygon = new int [20];
						polygon[2] = sourceImage.getBounds().width;
						polygon[4] = sourceImage.getBounds().width;
						polygon[5] = sourceImage.getBounds().height;
						polygon[6] = selectedRectToBeDisplayed.x + selectedRectToBeDisplayed.width;
						polygon[7] = sourceImage.getBounds().height;
						polygon[8] = selectedRectToBeDisplayed.x + selectedRectToBeDisplayed.width;
						polygon[9] = selectedRectToBeDisplayed.y;
						polygon[10] = selectedRectToBeDisplayed.x;
						polygon[11] = selectedRectToBeDisplayed.y;
						polygon[12] = selectedRectToBeDisplayed.x;
						polygon[13] = selectedRectToBeDisplayed.y + selectedRectToBeDisplayed.height;
						polygon[14] = selectedRectToBeDisplayed.x + selectedRectToBeDisplayed.width;
						polygon[15] = selectedRectToBeDisplayed.y + selectedRectToBeDisplayed.height;
						polygon[16] = selectedRectToBeDisplayed.x + selectedRectToBeDisplayed.width;
						polygon[17] = sourceImage.getBounds().height;
						polygon[19] = sourceImage.getBounds().height;						
						newGC.fillPolygon(polygon);

						continue;
					}

					if( isVisibleMode) {
						rectToBeDisplayed.x 		= (int) ((spStruct.getStillRegionById(marqueeId).getX() * getRatio()) + origin.x);
						rectToBeDisplayed.y 		= (int) ((spStruct.getStillRegionById(marqueeId).getY() * getRatio()) + origin.y);
						rectToBeDisplayed.width 	= (int) (spStruct.getStillRegionById(marqueeId).getWidth() * getRatio());
						rectToBeDisplayed.height 	= (int) (spStruct.getStillRegionById(marqueeId).getHeigh() * getRatio());

						// The region found by the hover search is outlined in red, all others in
						// black.
						if (!"".equals(closerRectangle) && marqueeId.equals(closerRectangle) ){
							newGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
						} else {
							newGC.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));

						}
						// reset alpha
						newGC.setAlpha(-1); 						
						newGC.setLineWidth(2);
						newGC.drawRectangle(rectToBeDisplayed);
					}
				}
			}
			newGC.dispose();
			// One copy of the finished buffer to the screen GC.
			gc.drawImage(screenImage, 0, 0);
		} else {
			// No image: the whole client area is filled with the background.
			gc.setClipping(clientRect);
			gc.fillRectangle(clientRect);
		}
	}

	/*
	 * IMAGEVIEWER EDITING
	 */

	/**
	 * Opens a dialog to select an image file
	 */
	public void onFileOpen(){
		// open returns null when the dialog is cancelled, and then nothing changes.
		FileDialog fileChooser = new FileDialog(this.getShell(), SWT.OPEN);
		fileChooser.setText("Open image file");
		fileChooser.setFilterPath(currentDir);
		fileChooser.setFilterExtensions(new String[]{"*.gif; *.jpg; *.png; *.ico; *.bmp"});
		fileChooser.setFilterNames(new String[] {"SWT image (gif, jpeg, png, ico, bmp)"});
		String filename = fileChooser.open();
		if(filename != null){
			loadImage(filename);
			currentDir = fileChooser.getFilterPath();
		}
	}

	/**
	 * Load image according to path
	 *
	 * @param filename the path
	 * @return Image
	 */
	public Image loadImage(String filename){
		// Both old Images are released before loading so repeated opens do not hold native memory;
		// if the new file cannot be read the Image constructor throws and the viewer is left
		// without an image.
		if(sourceImage != null && !sourceImage.isDisposed()) {
			sourceImage.dispose();
			sourceImage = null;
		}

		if( copySavedOfSourceImage != null && ! copySavedOfSourceImage.isDisposed()) {
			copySavedOfSourceImage.dispose();
			copySavedOfSourceImage = null;
		}

		sourceImage = new Image(this.getDisplay(), filename);
		// The file is loaded twice: sourceImage is the one that gets scaled, while the copy keeps
		// full resolution for later rescaling.
		copySavedOfSourceImage = new Image(this.getDisplay(), filename);

		// Entities are matched by EClass name; if several match, the last one wins, and when none
		// matches spStruct keeps whatever value it already had.
		for ( int i = 0; i < desc.getEntities().size(); i++ ) {
			if( ((Entity) desc.getEntities().get(i)).eClass().getName().equals("SpatialStructure")) {
				spStruct = (SpatialStructure) desc.getEntities().get(i);
			} 
		}

		// A new structure is added to the description so regions drawn on this image are stored
		// with it.
		if ( spStruct == null ) {
			spStruct = TorrevelFactory.eINSTANCE.createSpatialStructure();
			desc.getEntities().add(spStruct);
		}

		/*
		 * create listeners
		 */

		marqueeRect = new Rectangle(0, 0, 0, 0);
		// Runs only on the first load, so the input listeners are installed once and only after
		// spStruct and the menu-item owner are usable.
		if (modelListener == null) {
			addMouseListenerPack();
			modelListener = new ModelListener();
		}

		// The contains check keeps the adapter from being added twice, which would make each
		// REMOVE notification reset the selection twice.
		if( spStruct != null && !spStruct.eAdapters().contains(modelListener)){
			spStruct.eAdapters().add(modelListener);
		}
		/*
		 * instances methods
		 */

		staticPoint 			= new Point(0,0);
		origin 					= new Point(0, 0);
		rectToBeDisplayed 		= new Rectangle(0, 0, 0, 0);
		selectedRectToBeDisplayed = new Rectangle(0, 0, 0, 0);
		rollOverRectangle 		= new Rectangle(0, 0, 0, 0);
		zoomIncrement = 0;	
		fitFactor = 0;
		// Only the menu item changes here; isVisibleMode keeps its previous value.
		imageViewerCompositeInstance.visibleModeItem.setSelection(true);
		imageViewerCompositeInstance.visibleModeItem.setEnabled(false);

		// Scroll bars are sized for the new image before the repaint.
		updateAreaSize();
		redraw();
		return sourceImage;
	}

	/**
	 * fitFactor wins when set; otherwise the stepped ratio is used, for example zoomIncrement -3
	 * gives 0.9^3 = 0.729, and 0 gives 1.
	 */
	private double getRatio() {
		if (fitFactor != 0) {
			return fitFactor;
		}
		return Math.pow(ZOOMOUT_RATE, Math.abs(zoomIncrement));
	}

	/**
	 * Restore the image to its original size
	 */
	public void showOriginal(){
		// Clearing both zoom values makes getRatio return 1, so resizeImage rescales the copy to
		// its original size.
		if (sourceImage == null) return;
		zoomIncrement = 0;
		fitFactor = 0;
		resizeImage();
	}

	/**
	 * Returns the current image data
	 *
	 * @return ImageData
	 */
	public ImageData getImageData(){
		// Returns the current scaled and rotated image, not the full-resolution copy; an image has
		// to be loaded first.
		return sourceImage.getImageData();
	}

	/**
	 * Update the image according to the data given
	 *
	 * @param imageData
	 */
	public void setImageData(ImageData imageData){
		// Replaces only sourceImage; copySavedOfSourceImage and the zoom values are left
		// unchanged.
		if (sourceImage != null && !sourceImage.isDisposed())
			sourceImage.dispose();
		if(imageData != null){
			sourceImage = new Image(this.getDisplay(), imageData);
		}
	}

	/**
	 * Set the image according to the visible area
	 */
	public void fitCanvas(){
		// Scales to the client width and keeps the aspect ratio: a 1000 by 800 image in a 500 px
		// wide view gives fitFactor 0.5 and a 500 by 400 image, which may still need vertical
		// scrolling.
		if (sourceImage == null) return;
		Rectangle destRect = getClientArea();
		// The early return happens only when both client dimensions are under MIN_SIZE_IMAGE.
		if (destRect.width < MIN_SIZE_IMAGE && destRect.height < MIN_SIZE_IMAGE){
			System.out.println("[!] Sorry, client area is too small [!]");
			return;
		}
		Rectangle imageBound = copySavedOfSourceImage.getBounds();
		fitFactor = (double) destRect.width / imageBound.width;
		ImageData imgData = copySavedOfSourceImage.getImageData().scaledTo((int)((double) destRect.width), (int) (imageBound.height * fitFactor));
		setImageData(imgData);
		int origImgWidth = imageBound.width;
		int limit = origImgWidth;
		int newImgWidth = sourceImage.getBounds().width;
		int increment = 0;
		// Walks down the zoom steps until a step's width falls below the fitted width. For
		// example, for a 1000 px image fitted to 500 px, 0.9^6 gives 531 and 0.9^7 gives 478, so
		// zoomIncrement ends at -7. If the fitted width is larger than the original, the loop
		// never runs and zoomIncrement becomes 0.
		while (limit >= newImgWidth) {
			double zoom = Math.pow(ZOOMOUT_RATE, Math.abs(increment));
			limit = (int) (origImgWidth * zoom);
			increment--;
		}
		// Adding 1 undoes the final decrement; fitFactor stays set, so getRatio still returns the
		// exact fit while zoomIncrement gives later zoom steps a starting point.
		zoomIncrement = Math.min(increment + 1, 0);
		updateAreaSize();
		horizontalScroll();
		verticalScroll();
		redraw();
	}

	/**
	 * Zoom in function
	 */
	public void zoomIn(){
		// Only below full size; clearing fitFactor switches back to stepped zoom, so after the
		// fitCanvas example at -7 one zoomIn gives -6 and a ratio of about 0.531.
		if (sourceImage == null) return;
		if (zoomIncrement < 0){
			zoomIncrement++;
			fitFactor = 0;
			resizeImage();
		}
	}

	/**
	 * Zoom out function
	 */
	public void zoomOut(){
		// From a fitted view the first zoomOut keeps zoomIncrement and only drops the fit factor,
		// so the image goes to the stored step, about 0.478 in the fitCanvas example; later calls
		// go one step further each time.
		if (sourceImage == null) return;
		if (fitFactor != 0){
			fitFactor = 0;
			zoomIncrement -= 0;
		} else {
			zoomIncrement--;
		}
		fitFactor = 0;
		resizeImage();

	}

	/**
	 * Rescales from the full-resolution copy. For a 100 by 80 image, 0.9^13 gives 25 by 20 and is
	 * kept, while 0.9^14 gives 22 by 18, both under 25, so the step is undone and the current
	 * image stays.
	 */
	private void resizeImage() {
		Rectangle imageBound = copySavedOfSourceImage.getBounds();
		int newWidth 	= (int) (imageBound.width 	* getRatio());
		int newHeight 	= (int) (imageBound.height 	* getRatio());
		if (newWidth < MIN_SIZE_IMAGE && newHeight < MIN_SIZE_IMAGE){
			zoomIncrement++;
			return;
		}
		ImageData imgData = copySavedOfSourceImage.getImageData().scaledTo(newWidth, newHeight);
		setImageData(imgData);
		// readjust the scroll bars after an image resizing
		updateAreaSize();
		horizontalScroll();
		verticalScroll();
		redraw();
	}

	/**
	 * Rotate the image at a PI/2 angle
	 * @param toLeft left rotation if true, right rotation if false
	 */
	public void rotate(boolean toLeft) {
		// Turns the displayed image, the full-resolution copy and marqueeRect by a quarter turn;
		// StillRegion coordinates in spStruct are not changed here.
		if (sourceImage == null) return;

		ImageData src 	= sourceImage.getImageData();
		int rectX 		= 0;
		int rectY 		= 0;
		int rectHeight 	= 0;
		int rectWidth 	= 0;

		if ( marqueeRect != null ) {
			// update rectangle location
			rectX 		= initialMarqueeRect.x + initialDeltaOrigin.x;
			rectY 		= initialMarqueeRect.y + initialDeltaOrigin.y;
			rectHeight 	= marqueeRect.height;
			rectWidth 	= marqueeRect.width;
			if(toLeft) {
				marqueeRect.x 		= rectY;
				marqueeRect.y 		= src.width - rectX - rectWidth;
				marqueeRect.width 	= rectHeight;
				marqueeRect.height 	= rectWidth;
			}else {
				marqueeRect.x 		= src.height - rectY - rectHeight;
				marqueeRect.y 		= rectX;
				marqueeRect.width 	= rectHeight;
				marqueeRect.height 	= rectWidth;
			}
			// reset the last marqueeRect rotation
			initialDeltaOrigin.x 	= 0;
			initialDeltaOrigin.y 	= 0;
			initialMarqueeRect.x 	= marqueeRect.x;
			initialMarqueeRect.y 	= marqueeRect.y;
		}
		// rotate marquee image 
		ImageData dest = rotateImage(toLeft, src);
		setImageData(dest);
		updateAreaSize();
		horizontalScroll();
		verticalScroll();
		redraw();

		/*
		 * apply the rotation to the original copy too
		 */

		if( copySavedOfSourceImage != null && ! copySavedOfSourceImage.isDisposed()) {
			// The copy is turned as well so later zooming rescales an image in the same
			// orientation; the new Image is built before the old one is released.
			Image rotated = new Image(this.getDisplay(), rotateImage(toLeft, copySavedOfSourceImage.getImageData()));
			copySavedOfSourceImage.dispose();
			copySavedOfSourceImage = rotated;
		}
	}


	/**
	 * The result swaps width and height and keeps depth and palette (the direct masks or the
	 * indexed RGB table), so pixel values copy over unchanged. Left turn sends (i, j) to (j, W - 1
	 * - i): in a 4-pixel-wide image, (0, 0) lands at (0, 3), the bottom-left of the result. Right
	 * turn sends (i, j) to (H - 1 - j, i).
	 */
	public ImageData rotateImage(boolean toLeft, ImageData src) {
		PaletteData srcPal = src.palette;
		PaletteData destPal;
		if (srcPal.isDirect) {
			destPal = new PaletteData(srcPal.redMask, srcPal.greenMask, srcPal.blueMask);
		} else {
			destPal = new PaletteData(srcPal.getRGBs());
		}

		// find destination pixel
		ImageData dest 				= new ImageData(src.height, src.width, src.depth, destPal);
		for (int i = 0; i < src.width; i++) {
			for (int j = 0; j < src.height; j++) {
				int pixel = src.getPixel(i, j);
				if (toLeft){
					dest.setPixel(j, src.width - 1 - i, pixel);

				} else {
					dest.setPixel(src.height - 1 - j, i, pixel);
				}
			}
		}
		return dest;
	}

	/**
	 * Set the visible mode (hide or unhide marquees)
	 * @param visibleMode boolean value
	 */
	public void setVisibleMode(boolean visibleMode){
		// Only changes the outline flag and repaints; the menu item is not updated here.
		isVisibleMode = visibleMode;
		redraw();
	}

	/**
	 * Delete the selected marquee
	 */
	public void deleteSelectedMarquee() {
		// Does nothing when no region is selected.
		if (!"".equals(selectedMarquee)) {
			deleteMarquee(selectedMarquee);
		}
	}	

	/**
	 * Remove the marquee which ID is stillRegionId
	 */
	private void deleteMarquee(String stillRegionId) {
		// After the region leaves spStruct's locations the selection state is reset here; when
		// that removal notifies spStruct's adapters with REMOVE, ModelListener resets the same
		// state again.
		if( spStruct.getStillRegionMap()!= null && !spStruct.getStillRegionMap().isEmpty()){
			spStruct.getLocations().remove(spStruct.getStillRegionById(stillRegionId));
			updateAfterRemove();
		}
	}

	/**
	 * Update informations after a marquee removal
	 */
	private void updateAfterRemove() {

		// Clears the selection and hover highlight, turns outlines on, disables the visible-mode
		// item, empties marqueeRect in place, restores the arrow cursor, clears every drag mode
		// and turns hover highlighting back on. marqueeRect and imageViewerCompositeInstance have
		// to be set.
		selectedMarquee = "";
		closerRectangle = "";
		isVisibleMode = true;
		imageViewerCompositeInstance.visibleModeItem.setSelection(true);
		imageViewerCompositeInstance.visibleModeItem.setEnabled(false);
		marqueeRect.x = 0;
		marqueeRect.y = 0;
		marqueeRect.width = 0;
		marqueeRect.height = 0 ;
		setCursor(cursorArrow);
		resizeMode = false;
		isLeftBorder = false;
		isRightBorder = false;
		isTopBorder = false;
		isBottomBorder = false;
		movingMode = false;
		highlightingRollOverMode = true;
		redraw();
		updateModel();
	}

	/**
	 * Center view on the selected marquee
	 */
	public void centerSelectedMarquee() {
		// Does nothing when no region is selected.
		if (!"".equals(selectedMarquee)) {
			centerMarquee(selectedMarquee);
		}
	}

	/**
	 * Center view on the marquee which ID is stillRegionId
	 */
	public void centerMarquee(String stillRegionId){
		// Acts only when the image is wider than the view; vertical centring happens inside that
		// same check.
		if( spStruct.getStillRegionMap()!= null && !spStruct.getStillRegionMap().isEmpty() && sourceImage != null){

			if( sourceImage.getBounds().width > getClientArea().width ) {
				// get client area center

				Point centerArea = new Point(getClientArea().width/2,getClientArea().height/2 );
				// get selection center
				Point centerRectangle = new Point((int)((spStruct.getStillRegionById(stillRegionId).getX() + (spStruct.getStillRegionById(stillRegionId).getWidth() / 2)) * getRatio()), (int)((spStruct.getStillRegionById(stillRegionId).getY() + (spStruct.getStillRegionById(stillRegionId).getHeigh() / 2)) * getRatio()));

				hBar.setSelection(centerRectangle.x - centerArea.x);
				vBar.setSelection(centerRectangle.y - centerArea.y);

				// These calls carry the new bar selections into origin before the repaint.
				updateAreaSize();
				horizontalScroll();
				verticalScroll();
				redraw();
			}
		}
	}

	public void updateModel() {

	}

	/**
	 * Get single instance
	 * @return singleInstance
	 */
	public ImageIndexerProviderGUI getImageViewerCompositeInstance() {
		return imageViewerCompositeInstance;
	}

	/**
	 * Set single instance
	 * @param imageViewerCompositeInstance
	 */
	public void setImageViewerCompositeInstance( ImageIndexerProviderGUI imageViewerCompositeInstance) {
		this.imageViewerCompositeInstance = imageViewerCompositeInstance;
	}

	public void selectionChanged(IWorkbenchPart part, ISelection selection) {

		// Empty or non-structured selections are ignored, and only the first element is looked at.
		if(selection.isEmpty() || !(selection instanceof StructuredSelection)) return;

		StructuredSelection sSel = (StructuredSelection)selection;
		if(sSel.getFirstElement() instanceof EObject) {
			EObject selObj = (EObject)sSel.getFirstElement();
			// Matched by EClass name; spStruct and marqueeRect are non-null only after an image
			// has been loaded, so selections before that are ignored.
			if( selObj.eClass().getName().equals("StillRegion") && spStruct != null && marqueeRect != null) {

				selectedMarquee = ((StillRegion) selObj).getId();
				closerRectangle = "";
				drawingMode = false;
				isVisibleMode = true;
				// Unlike a click selection, the visible-mode item is enabled here but its checked
				// state is left as it was.
				imageViewerCompositeInstance.visibleModeItem.setEnabled(true);

				// marqueeRect gets the region's current screen rectangle so a following drag
				// starts from the right place.
				marqueeRect.x 		= (int) ((spStruct.getStillRegionById(selectedMarquee).getX() * getRatio()) + origin.x);
				marqueeRect.y 		= (int) ((spStruct.getStillRegionById(selectedMarquee).getY()* getRatio()) + origin.y);
				marqueeRect.width 	= (int) (spStruct.getStillRegionById(selectedMarquee).getWidth() * getRatio());
				marqueeRect.height 	= (int) (spStruct.getStillRegionById(selectedMarquee).getHeigh() * getRatio());

				centerSelectedMarquee();
				redraw();
			}
		}
	}

	// contextual menu of the selected marquee
	private void createMenu() {

		// Recreated on each right click in moving mode; the previous menu is released first, and
		// the new one becomes this control's pop-up menu.
		if (menu != null && !menu.isDisposed()) menu.dispose();
		menu = new Menu(this.getShell(), SWT.POP_UP);
		MenuItem playItem  = new MenuItem(menu, SWT.PUSH);
		playItem.setText("Properties");
		setMenu(menu);

	}

	/*
	 * IMAGEVIEWERMOUSELISTENER
	 */

	class ImageViewerMouseListener implements MouseListener, MouseMoveListener, MouseTrackListener, KeyListener {

		public void keyPressed(KeyEvent ke) {

			switch (ke.keyCode) {
			// 'S' pressed -> visual mode switch
			case 115:
				// Toggling only works while the item is enabled, that is while a region is
				// selected, and keeps the item's check mark and isVisibleMode equal.
				if(imageViewerCompositeInstance != null && imageViewerCompositeInstance.visibleModeItem.isEnabled()) {
					if(imageViewerCompositeInstance.visibleModeItem.getSelection()) {
						imageViewerCompositeInstance.visibleModeItem.setSelection(false);
						isVisibleMode = false;
					} else {
						imageViewerCompositeInstance.visibleModeItem.setSelection(true);
						isVisibleMode = true;
					}
					redraw();
				}
				break;
				// 'delete' pressed
			case SWT.DEL:
				deleteSelectedMarquee();
				break;					
				// 'ctrl' pressed -> zoom mode activated
			case SWT.CTRL:		
				// Key events reach the viewer because mouseEnter forces focus; the flag is cleared
				// again in keyReleased.
				ctrlPressed = true;
				break;
			default:
				break;

			}

		}

		@Override
		public void keyReleased(KeyEvent ke) {
			switch (ke.keyCode) {
			case SWT.CTRL:		
				ctrlPressed = false;
			default:
				break;
			}
		}

		@Override
		public void mouseDoubleClick(MouseEvent e) {

		}

		@Override
		public void mouseDown(MouseEvent e) {

			// With a selection, a press starts a move or a resize according to the mode chosen by
			// the last hover, or clears the selection; without one, it picks the highlighted
			// region or starts drawing a new rectangle.
			mouseDown = true;
			// there is a region selected
			if(!"".equals(selectedMarquee)) {
				// moving mode activated
				if(movingMode) {
					drawingMode = false;
					if(e.button == 1) { // if left click
						movingPoint = new Point(e.x, e.y);
						// Grab offset: pressing at x = 130 on a region whose screen x is 100 gives
						// xDelta 30, and mouseMove then places the region at e.x - 30.
						xDelta = movingPoint.x - marqueeRect.x;
						yDelta = movingPoint.y - marqueeRect.y;
					} if(e.button == 3) { // if right click
						createMenu();
					}
					// resize mode activated
				} else if(resizeMode) {
					drawingMode = false;
					// Each active edge records its current screen position so mouseMove can apply
					// the change; for the left and top edges the opposite corner is kept in
					// staticPoint as the clamp limit.
					if(isRightBorder) {	
						rightBorder = marqueeRect.x + marqueeRect.width;
					}

					if (isLeftBorder) {
						leftBorder = marqueeRect.x;
						staticPoint.x = marqueeRect.x + marqueeRect.width;
						staticPoint.y = marqueeRect.y;
					}

					if (isTopBorder) {
						topBorder = marqueeRect.y;			
						staticPoint.x = marqueeRect.x;
						staticPoint.y = marqueeRect.y + marqueeRect.height;
					}

					if (isBottomBorder) {
						bottomBorder = marqueeRect.y + marqueeRect.height;
					}
					// cursor out -> no rectangle selected
				} else {
					// reset all indicators	
					closerRectangle = "";
					selectedMarquee = "";
					drawingMode = false;
					isVisibleMode = true;
					imageViewerCompositeInstance.visibleModeItem.setEnabled(false);
					marqueeRect.x = 0;
					marqueeRect.y = 0;
					marqueeRect.width = 0;
					marqueeRect.height = 0 ;
					redraw();
				}
			} else {		
				isVisibleMode = true;
				imageViewerCompositeInstance.visibleModeItem.setEnabled(false);		
				// checks if a rectangle is near by the cursor
				if(!"".equals(closerRectangle)) { // rectangle near
					// The highlighted region becomes the selection and marqueeRect takes its
					// screen rectangle.
					selectedMarquee = closerRectangle;
					marqueeRect.x = (int) ((spStruct.getStillRegionById(selectedMarquee).getX() * getRatio()) + origin.x);
					marqueeRect.y = (int) ((spStruct.getStillRegionById(selectedMarquee).getY()* getRatio()) + origin.y);
					marqueeRect.width = (int) (spStruct.getStillRegionById(selectedMarquee).getWidth() * getRatio());
					marqueeRect.height = (int) (spStruct.getStillRegionById(selectedMarquee).getHeigh() * getRatio());
					imageViewerCompositeInstance.visibleModeItem.setSelection(true);
					imageViewerCompositeInstance.visibleModeItem.setEnabled(true);
					redraw();
				} else { // activating also drawingMode
					// Drawing is anchored at the press point, and mouseMove stretches the
					// rectangle from there.
					drawingMode = true;
					staticPoint.x = e.x;
					staticPoint.y = e.y;
					marqueeRect = new Rectangle(e.x, e.y, 0, 0);
				}				
			}

		}

		@Override
		public void mouseUp(MouseEvent e) {
			
			// Stores the current scroll offset as a positive value; rotate adds it to
			// initialMarqueeRect.
			initialDeltaOrigin.x = -origin.x;
			initialDeltaOrigin.y = -origin.y;

			// if no rectangle is selected
			if("".equals(selectedMarquee)) {	

				// creating a marquee rectangle
				if (drawingMode) {		
					drawingMode = false;
					// Strictly greater, so the smallest kept rectangle is 6 by 6 screen pixels.
					if (marqueeRect.height > MIN_RECT_HEIGHT && marqueeRect.width > MIN_RECT_WIDTH) { // create finally a new rectangle
						isVisibleMode = true;
						imageViewerCompositeInstance.visibleModeItem.setSelection(true);
						imageViewerCompositeInstance.visibleModeItem.setEnabled(true);
						StillRegion st = TorrevelFactory.eINSTANCE.createStillRegion();
						// The factory's id is used as the selection key, so the new region is
						// selected as soon as it is added.
						String id = st.getId();
						// save new rectangle to the view's referential
						final Rectangle r = new Rectangle((int)((marqueeRect.x - origin.x) / getRatio()),(int) ((marqueeRect.y - origin.y) / getRatio()), (int)(marqueeRect.width / getRatio()), (int)(marqueeRect.height / getRatio()));
						st.setX 		(r.x);
						st.setY 		(r.y);
						st.setWidth 	(r.width);
						st.setHeigh 	(r.height);
						spStruct.getLocations().add(st);
						selectedMarquee = id;

					} else {
						// A rectangle too small to keep is thrown away.
						marqueeRect = new Rectangle(0, 0, 0, 0);
					}
				}
				// otherwise
			} else {
				// save it
				if(movingMode && e.button == 1) {
					// Moves round to the nearest model pixel, while new regions truncate.
					spStruct.getStillRegionById(selectedMarquee).setX((int) Math.round((marqueeRect.x - origin.x) / getRatio()));
					spStruct.getStillRegionById(selectedMarquee).setY((int) Math.round((marqueeRect.y - origin.y) / getRatio()));	
				}
				if(resizeMode) {
					// x and y are written only when the screen edge differs from the model's
					// mapped position, compared as doubles; width and height are always written.
					if( marqueeRect.x != (spStruct.getStillRegionById(selectedMarquee).getX() * getRatio()) + origin.x) 
						spStruct.getStillRegionById(selectedMarquee).setX((int) Math.round((marqueeRect.x - origin.x) / getRatio()));
					if( marqueeRect.y != (spStruct.getStillRegionById(selectedMarquee).getY() * getRatio()) + origin.y)
						spStruct.getStillRegionById(selectedMarquee).setY((int) Math.round((marqueeRect.y - origin.y) / getRatio()));	
					spStruct.getStillRegionById(selectedMarquee).setWidth((int) Math.round(marqueeRect.width / getRatio()));
					spStruct.getStillRegionById(selectedMarquee).setHeigh((int) Math.round(marqueeRect.height / getRatio()));
				}
			}	
			redraw();
			updateModel();
			// Cleared only after the model has been written, so the next mouseMove is handled as a
			// hover.
			mouseDown = false;
		}

		/**
		 * Gives the keyboard focus to the viewer when the mouse enters it
		 */
		@Override
		public void mouseEnter(MouseEvent e) {
			// Taking focus on entry lets Ctrl, the visible-mode key and Delete work without a
			// click first.
			forceFocus();
		}

		@Override
		public void mouseExit(MouseEvent e) {

		}

		@Override
		public void mouseHover(MouseEvent e) {		

		}

		@Override
		public void mouseMove(MouseEvent e) {
			boolean stop = false;
			if ("".equals(selectedMarquee)) { // cursor without selection
				if(mouseDown) { // POINT1 to POINT2
					// Keeps width and height non-negative in any drag direction: anchor (100, 100)
					// and cursor (60, 130) give x 60, width 40, y 100, height 30.
					if( e.x < staticPoint.x ) {
						marqueeRect.x 		= e.x;
						marqueeRect.width 	= staticPoint.x - e.x;
					} else {
						marqueeRect.x 		= staticPoint.x;
						marqueeRect.width 	= e.x - staticPoint.x;
					}

					if( e.y < staticPoint.y ) {
						marqueeRect.y 		= e.y;
						marqueeRect.height 	= staticPoint.y - e.y;	
					} else {
						marqueeRect.y 		= staticPoint.y;
						marqueeRect.height 	= e.y - staticPoint.y;
					}		
					redraw();
				} else if( spStruct.getStillRegionMap()!= null && !spStruct.getStillRegionMap().isEmpty()) { // following the mouse

					// The first region whose edge band contains the cursor wins and the loop
					// stops; when none matches, closerRectangle ends empty. The repaint runs on
					// every move.
					if(highlightingRollOverMode) {
						/*
						 * check if there's a closer rectangle to the cursor or not
						 */
						// get marqueesSet. keys = ID
						Set<String> marqueesSet = spStruct.getStillRegionMap().keySet();				
						Iterator it = marqueesSet.iterator();
						while (it.hasNext()) {
							// get unique rectangle ID
							String marqueeId = (String) it.next();
							// Built in model coordinates; isAround applies the ratio and origin.
							Rectangle marquee = new Rectangle (spStruct.getStillRegionById(marqueeId).getX(), 
									spStruct.getStillRegionById(marqueeId).getY(), 
									spStruct.getStillRegionById(marqueeId).getWidth(), 
									spStruct.getStillRegionById(marqueeId).getHeigh());
							if (marqueeId.equals(selectedMarquee) ) {
								continue;
							}
							// if user is close to the rectangle
							if (isAround(marquee, e, RESIZING_CATCHING_MARGIN)){
								closerRectangle = marqueeId;
								stop = true;
							}	else {
								closerRectangle = "";
								stop = false;
							}
							if (stop)
								break;
						}
						redraw();			
					} else {
						// no closer rectangle
						if (!"".equals(closerRectangle)) {
							closerRectangle = "";
							redraw();
						}
					}
				} 
				// selected region 
			} else if (!"".equals(selectedMarquee)) {	
				if(mouseDown) {
					if(movingMode) { // moving mode activated

						// The region follows the cursor and keeps the grab offset from mouseDown.
						marqueeRect.x = e.x - xDelta;
						marqueeRect.y = e.y - yDelta;

						redraw();	
					}	
					if(resizeMode) {

						/**
						 *  left margin
						 */
						if(isLeftBorder && !isTopBorder) { // left border only
							// The left edge follows the cursor while it stays left of the fixed
							// right edge: with leftBorder 100 and width 50, moving to 90 gives x
							// 90 and width 60. Past the limit the width clamps to
							// MIN_RESIZING_MARGIN.
							if( e.x < staticPoint.x - MIN_RESIZING_MARGIN) {
								marqueeRect.x = e.x;
							if( e.x < leftBorder){
								marqueeRect.width += leftBorder - e.x;
							} else {
								marqueeRect.width -= e.x - leftBorder;
							}		
							leftBorder = e.x;
							} else {
								marqueeRect.x = staticPoint.x - MIN_RESIZING_MARGIN;
								leftBorder = marqueeRect.x;
								marqueeRect.width = MIN_RESIZING_MARGIN;
							}			
						}

						/**
						 *  right margin
						 */
						if( isRightBorder ) {	

							// The width changes by the move from rightBorder; once the cursor is
							// no more than the margin past the left edge, the width clamps to
							// MIN_RESIZING_MARGIN.
							if( e.x > marqueeRect.x + MIN_RESIZING_MARGIN) {

								if(e.x > rightBorder){
									marqueeRect.width += e.x - rightBorder;						
								} else {
									marqueeRect.width -= rightBorder - e.x;
								}
								rightBorder = e.x;
							} else {
								rightBorder = marqueeRect.x + MIN_RESIZING_MARGIN; 
								marqueeRect.width = MIN_RESIZING_MARGIN;
							}
						}

						/**
						 *  top margin
						 */

						if(isTopBorder && !isLeftBorder) {

							// Same as the left edge along y, with staticPoint.y as the fixed
							// bottom edge.
							if( e.y < staticPoint.y - MIN_RESIZING_MARGIN ) {
								marqueeRect.y = e.y;
								if( e.y < topBorder) {
									marqueeRect.height += topBorder - e.y;
								} else {
									marqueeRect.height -= e.y - topBorder;
								}		
								topBorder = e.y;
							} else {
								marqueeRect.y = staticPoint.y - MIN_RESIZING_MARGIN;
								topBorder = marqueeRect.y;
								marqueeRect.height = MIN_RESIZING_MARGIN;
							}			
						}
						/**
						 *  bottom margin
						 */

						if (isBottomBorder) {
							// The height changes by the move from bottomBorder and clamps at
							// MIN_RESIZING_MARGIN.
							if( e.y > marqueeRect.y + MIN_RESIZING_MARGIN) {
								if(e.y > bottomBorder) {
									marqueeRect.height += e.y - bottomBorder;
								} else {
									marqueeRect.height -= bottomBorder - e.y;
								}
								bottomBorder = e.y;
							} else {
								bottomBorder = marqueeRect.y + MIN_RESIZING_MARGIN;
								marqueeRect.height = MIN_RESIZING_MARGIN;
							}
						}

						// The top-left corner has its own branch because the left-only and
						// top-only branches exclude it; here the limits come from the current
						// right and bottom edges instead of staticPoint.
						if (isTopBorder && isLeftBorder) { // topLeft
							if(e.x < marqueeRect.x + marqueeRect.width - MIN_RESIZING_MARGIN) {
								marqueeRect.x = e.x;
								if( e.x < leftBorder){
									marqueeRect.width += leftBorder - e.x;
								} else {
									marqueeRect.width -= e.x - leftBorder;
								}	
								leftBorder = e.x;
							} else {
								marqueeRect.x = marqueeRect.x + marqueeRect.width - MIN_RESIZING_MARGIN ;
								leftBorder = marqueeRect.x;
								marqueeRect.width = MIN_RESIZING_MARGIN;
							}	
							if( e.y < marqueeRect.y + marqueeRect.height - MIN_RESIZING_MARGIN) {
								marqueeRect.y = e.y;
								if( e.y < topBorder) {
									marqueeRect.height += topBorder - e.y;
								} else {
									marqueeRect.height -= e.y - topBorder;
								}		
								topBorder = e.y;;
							} else {
								marqueeRect.y = marqueeRect.y + marqueeRect.height - MIN_RESIZING_MARGIN;
								topBorder = marqueeRect.y;
								marqueeRect.height = MIN_RESIZING_MARGIN;
							}			

						}
						redraw();

					}	

				} else { // if mouse cursor is moving and lock selection represented by rollOverRectangle

					// roll over bbox
					rollOverRectangle.x = spStruct.getStillRegionById(selectedMarquee).getX();
					rollOverRectangle.y = spStruct.getStillRegionById(selectedMarquee).getY();
					rollOverRectangle.width = spStruct.getStillRegionById(selectedMarquee).getWidth();
					rollOverRectangle.height = spStruct.getStillRegionById(selectedMarquee).getHeigh();

					Rectangle rect = rollOverRectangle;

					if(rect != null) {
						/**
						 * moving mode
						 */
						if ( (e.x > (rect.x * getRatio()) + origin.x ) &&
								(e.x < ((rect.x * getRatio()) + (rect.width * getRatio())) + origin.x) &&
								(e.y > (rect.y * getRatio()) + origin.y) &&
								(e.y < ((rect.y * getRatio()) + (rect.height * getRatio())) + origin.y)) {
							setCursor(cursorHand);
							movingMode 		= true;
							resizeMode 		= false;
							isLeftBorder 	= false;
							isRightBorder 	= false;
							isTopBorder 	= false;
							isBottomBorder 	= false;
							highlightingRollOverMode = false;
						}
						/**
						 *  resize mode
						 */

						/**
						 * left margin
						 */
						if( (e.x > ((rect.x * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.x) &&
								(e.x < ((rect.x * getRatio()) + RESIZING_CATCHING_MARGIN) + origin.x)) {
							setCursor(cursorSizeEW);
							resizeMode 		= true;
							isLeftBorder 	= true;
							isRightBorder 	= false;
							isTopBorder 	= false;
							isBottomBorder 	= false;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}
						/**
						 * right margin
						 */
						if( (e.x > ((rect.x * getRatio()) + (rect.width * getRatio())) - RESIZING_CATCHING_MARGIN + origin.x) &&
								(e.x < ((rect.x * getRatio()) + (rect.width * getRatio())) + RESIZING_CATCHING_MARGIN + origin.x) ) {
							setCursor(cursorSizeEW);
							resizeMode 		= true;
							isLeftBorder 	= false;
							isRightBorder 	= true;
							isTopBorder 	= false;
							isBottomBorder 	= false;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}
						/**
						 * top margin
						 */
						if( (e.y > ((rect.y * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.y) &&
								(e.y < ((rect.y * getRatio()) + RESIZING_CATCHING_MARGIN) + origin.y) ) {
							setCursor(cursorSizeNS);
							resizeMode 		= true;
							isLeftBorder 	= false;
							isRightBorder 	= false;
							isTopBorder 	= true;
							isBottomBorder 	= false;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}
						/**
						 * bottom  margin
						 */
						if( (e.y > ((rect.y *getRatio()) + (rect.height * getRatio())) - RESIZING_CATCHING_MARGIN + origin.y) &&
								(e.y < ((rect.y * getRatio()) + (rect.height * getRatio())) + RESIZING_CATCHING_MARGIN + origin.y) ){

							setCursor(cursorSizeNS);
							resizeMode 		= true;
							isLeftBorder 	= false;
							isRightBorder 	= false;
							isTopBorder 	= false;
							isBottomBorder 	= true;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}
						/**
						 * right-bottom margin
						 */
						if( (e.x > ((rect.x * getRatio()) + (rect.width * getRatio())) - RESIZING_CATCHING_MARGIN + origin.x) &&
								(e.x < ((rect.x * getRatio()) + (rect.width * getRatio())) + RESIZING_CATCHING_MARGIN + origin.x) &&
								(e.y > ((rect.y * getRatio()) + (rect.height * getRatio())) - RESIZING_CATCHING_MARGIN + origin.y) &&
								(e.y < ((rect.y * getRatio()) + (rect.height * getRatio())) + RESIZING_CATCHING_MARGIN + origin.y) ) {
							setCursor(cursorSizeSE);
							resizeMode		= true;
							isLeftBorder	= false;
							isRightBorder 	= true;
							isTopBorder 	= false;
							isBottomBorder 	= true;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}

						/**
						 * left-bottom margin
						 */
						if( (e.x > ((rect.x * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.x) &&
								(e.x < ((rect.x * getRatio()) + RESIZING_CATCHING_MARGIN) + origin.x  ) &&
								(e.y > ((rect.y * getRatio()) + (rect.height * getRatio())) - RESIZING_CATCHING_MARGIN + origin.y) &&
								(e.y < ((rect.y * getRatio()) + (rect.height * getRatio())) + RESIZING_CATCHING_MARGIN + origin.y)) {
							setCursor(cursorSizeSW);
							resizeMode 		= true;
							isLeftBorder 	= true;
							isRightBorder 	= false;
							isTopBorder 	= false;
							isBottomBorder 	= true;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}
						/**
						 * left-top margin
						 */
						if( (e.x > ((rect.x * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.x) &&
								(e.x < ((rect.x * getRatio()) + RESIZING_CATCHING_MARGIN) + origin.x) &&
								(e.y > ((rect.y * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.y) &&
								(e.y < ((rect.y * getRatio()) + RESIZING_CATCHING_MARGIN) + origin.y) ){
							setCursor(cursorSizeNW);
							resizeMode 		= true;
							isLeftBorder 	= true;
							isRightBorder 	= false;
							isTopBorder 	= true;
							isBottomBorder 	= false;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}
						/**
						 * top-right margin
						 */
						if( (e.x > ((rect.x * getRatio()) + (rect.width * getRatio())) - RESIZING_CATCHING_MARGIN + origin.x) &&
								(e.x < ((rect.x * getRatio()) + (rect.width * getRatio())) + RESIZING_CATCHING_MARGIN + origin.x) &&
								(e.y > ((rect.y * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.y) &&
								(e.y < ((rect.y * getRatio()) + RESIZING_CATCHING_MARGIN) + origin.y) ) {
							setCursor(cursorSizeNE);
							resizeMode 		= true;
							isLeftBorder 	= false;
							isRightBorder 	= true;
							isTopBorder 	= true;
							isBottomBorder 	= false;
							movingMode 		= false;
							highlightingRollOverMode = false;
						}

						/**
						 * cursor out of margin and rectangle
						 */

						if( (e.x < ((rect.x * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.x) || 
								(e.x > (((rect.x * getRatio()) + (rect.width * getRatio())) + RESIZING_CATCHING_MARGIN) + origin.x) || 
								(e.y < ((rect.y * getRatio()) - RESIZING_CATCHING_MARGIN) + origin.y) || 
								(e.y > (((rect.y * getRatio()) + (rect.height * getRatio())) + RESIZING_CATCHING_MARGIN) + origin.y) ) {
							setCursor(cursorArrow);
							resizeMode 		= false;
							isLeftBorder 	= false;
							isRightBorder 	= false;
							isTopBorder 	= false;
							isBottomBorder 	= false;
							movingMode 		= false;
							highlightingRollOverMode = true;

						}
					}
				}		
			}
		}

		/**
		 * @param rectangle rectangle to check closeness
		 * @param e mouse event
		 * @param margin
		 * @return isAround
		 */
		private boolean isAround ( Rectangle rectangle, MouseEvent e, int margin) {	
			/*
			 * rectangle coordinates are scaled by getRatio() and shifted by origin
			 * to get their position within the viewer in case of zooming or scrolling
			 */
			// left margin			
			if(( (e.y > ((rectangle.y * getRatio()) - margin) + origin.y) &&
					(e.y < ((rectangle.y * getRatio()) + (rectangle.height * getRatio())) + margin + origin.y) &&
					(e.x > ((rectangle.x * getRatio()) - margin) + origin.x) &&
					(e.x < ((rectangle.x * getRatio()) + margin) + origin.x) ) ||
					// right margin
					( (e.y > ((rectangle.y * getRatio()) - margin) + origin.y) &&
							(e.y < ((rectangle.y * getRatio()) + (rectangle.height * getRatio())) + margin + origin.y) &&
							(e.x > ((rectangle.x * getRatio()) + (rectangle.width * getRatio())) - margin + origin.x) &&
							(e.x < ((rectangle.x * getRatio()) + (rectangle.width * getRatio())) + margin + origin.x) ) ||
							// top margin
							( (e.x > ((rectangle.x * getRatio()) - margin) + origin.x) &&
									(e.x < ((rectangle.x * getRatio()) + (rectangle.width * getRatio())) + margin + origin.x) &&
									(e.y > ((rectangle.y * getRatio()) - margin) + origin.y) &&
									(e.y < ((rectangle.y * getRatio()) + margin) + origin.y) ) ||
									// bottom margin
									( (e.x > ((rectangle.x * getRatio()) - margin) + origin.x) &&
											(e.x < ((rectangle.x * getRatio()) + (rectangle.width * getRatio())) + margin + origin.x) &&
											(e.y > ((rectangle.y * getRatio()) + (rectangle.height * getRatio())) - margin + origin.y) &&
											(e.y < ((rectangle.y * getRatio()) + (rectangle.height * getRatio())) + margin + origin.y)) )
				return true;		
			return false;
		}
	}
	/*
	 * MODEL LISTENER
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
			// Only REMOVE notifications repaint and reset the selection; adds and attribute
			// changes rely on the redraw calls made by the mouse handlers.
			if ( notif.getEventType() == Notification.REMOVE ) {	
				redraw();
				updateAfterRemove();
			}
		}

		@Override
		public void setTarget(Notifier newTarget) {

		}
	}
}
