package tallatec.appli.stda;

import tallatec.appli.stda.view.StdaDebugView;
import tallatec.appli.stda.view.StdaEditionTallatecView;
import tallatec.appli.stda.view.StdaErrorsView;
import tallatec.appli.stda.view.StdaIndividualView;
import tallatec.appli.stda.view.StdaProjectView;
import tallatec.appli.stda.view.StdaPropertyView;
import tallatec.appli.stda.view.StdaResultsView;
import tallatec.appli.stda.view.StdaTaskView;
import tallatec.appli.stda.view.StdaTypeView;

import fr.prineno.rcr.tallatec2.ui.edition.Edition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ViewHandler;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.TallatecView;
import fr.prineno.rcr.tallatec2.ui.view.DebugView;
import fr.prineno.rcr.tallatec2.ui.view.EditionTallatecView;
import fr.prineno.rcr.tallatec2.ui.view.ErrorsView;
import fr.prineno.rcr.tallatec2.ui.view.GraphEditionView;
import fr.prineno.rcr.tallatec2.ui.view.IndividualView;
import fr.prineno.rcr.tallatec2.ui.view.ModuleEditionView;
import fr.prineno.rcr.tallatec2.ui.view.ProjectView;
import fr.prineno.rcr.tallatec2.ui.view.PropertyView;
import fr.prineno.rcr.tallatec2.ui.view.ResultsView;
import fr.prineno.rcr.tallatec2.ui.view.TaskView;
import fr.prineno.rcr.tallatec2.ui.view.TypeView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.DockingWindowAdapter;
import net.infonode.docking.OperationAbortedException;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.View;
import net.infonode.docking.ViewSerializer;
import net.infonode.docking.WindowBar;
import net.infonode.docking.properties.RootWindowProperties;
import net.infonode.docking.theme.DockingWindowsTheme;
import net.infonode.docking.theme.ShapedGradientDockingTheme;
import net.infonode.docking.title.DockingWindowTitleProvider;
import net.infonode.docking.title.SimpleDockingWindowTitleProvider;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.MixedViewHandler;
import net.infonode.docking.util.PropertiesUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

/**
 * Handles the views of the TallaTec application. <br>
 * The ViewManager implements the ViewHandler and holds the static views in a
 * ViewMap and the dynamic edition views in a map keyed by id. <br>
 * 
 * It builds the root window, loads and saves the layout and creates the view
 * menu actions.
 * 
 * @see ViewHandler
 */
public class ViewManager implements ViewHandler {

	protected final JFrame frame;

	private javax.swing.JLabel descriptionLabel = null;

	/**
	 * Encapsulate the title bar graphic style
	 */
	final RootWindowProperties titleBarStyleProperties = PropertiesUtil.createTitleBarStyleRootWindowProperties();

	private RootWindow rootWindow;

	TabWindow editorTabWindow;

	// All static views are stored here
	private ViewMap viewMap = new ViewMap();

	// holds non-static views
	private HashMap<String, DockingWindow> dynamicViews = new HashMap<String, DockingWindow>();

	// Properties object added as super object of the root window properties
	private RootWindowProperties properties = new RootWindowProperties();

	// The current docking windows theme
	private DockingWindowsTheme currentTheme = new ShapedGradientDockingTheme();

	public EditionTallatecView getEditionView(String key) {
		return (EditionTallatecView) dynamicViews.get(key);
	}

	public ViewManager() {

		frame = new JFrame("TallaTec 1.1b");

		// Give the frame an icon

		javax.swing.ImageIcon icon = IconFactory.getImageIcon("logo_tallatec.png");
		frame.setIconImage(icon.getImage());

		// Create the descriptionLabel and set it on the SOUTH of the
		// JFrame
		descriptionLabel = new JLabel("Ready...");
		descriptionLabel.setBorder(BorderFactory.createEtchedBorder());
		descriptionLabel.setFont(new java.awt.Font("Dialog", 1, 10));
		// Style 1 is Font.BOLD.
		frame.getContentPane().add(descriptionLabel, BorderLayout.SOUTH);

		// Add the title bar style properties which is always true.
		properties.addSuperObject(titleBarStyleProperties);

		// Let's create our root window with all it's views config
		// elements
		createRootWindow();

		// Let's try to have a stored layout !
		try {
			// The preferences file lives in the user's home directory, or in the working directory
			// if "user.home" is unset.
			String homeDirectory = System.getProperty("user.home", ".");
			String fsep = System.getProperty("file.separator");
			if (fsep == null) {
				fsep = "/";
			}
			File file = new File(homeDirectory + fsep + "tallatec.prefs");
			XMLDecoder decode = new XMLDecoder(
			        new BufferedInputStream(
			                new FileInputStream(file)));
			// A missing or unreadable file throws and is handled by the catch below. A stored null
			// also leads to the default layout.
			byte[] layoutBytes;
			try {
				layoutBytes = (byte[]) decode.readObject();
			} finally {
				decode.close();
			}
			if (layoutBytes == null) {
				setDefaultLayout();
			} else {
				loadLayout(layoutBytes);
			}
		} catch (Exception e) {
			setDefaultLayout();
			System.out.println("can't load layout");
		}

	}

	/**
	 * Create views and add them to the ViewMap<br>
	 * - static views: children of ViewHandler.STATIC_VIEW initialized with
	 * views.stda.*<br>
	 * 
	 * @see ViewMap
	 * 
	 */
	private void createStaticViews() {
		viewMap.addView(ViewHandler.STATIC_VIEW.RESULTS.getId(),
		        new StdaResultsView());
		viewMap.addView(ViewHandler.STATIC_VIEW.ERRORS.getId(),
		        new StdaErrorsView());

		// The numbers 1, 2 and 3 match the cases in getTypeView.
		View tview = new StdaTypeView(1);
		viewMap.addView(ViewHandler.STATIC_VIEW.CONCEPTTYPES.getId(),
		        tview);
		tview = new StdaTypeView(2);
		viewMap.addView(ViewHandler.STATIC_VIEW.RELATIONTYPES.getId(),
		        tview);
		tview = new StdaTypeView(3);
		viewMap.addView(ViewHandler.STATIC_VIEW.GRAPHTYPES.getId(),
		        tview);

		viewMap.addView(ViewHandler.STATIC_VIEW.CONSOLE.getId(),
		        new View("Console", IconFactory.getViewIcon(),
		                new JLabel("Console")));
		viewMap.addView(ViewHandler.STATIC_VIEW.PROJECT.getId(),
		        new StdaProjectView());
		viewMap.addView(ViewHandler.STATIC_VIEW.TASK.getId(),
		        new StdaTaskView());
		viewMap.addView(ViewHandler.STATIC_VIEW.PROPERTY.getId(),
		        new StdaPropertyView());
		viewMap.addView(ViewHandler.STATIC_VIEW.DEBUG.getId(),
		        new StdaDebugView());
		viewMap.addView(ViewHandler.STATIC_VIEW.INDIVIDUALS.getId(),
		        new StdaIndividualView());

		// Allow drag out, but not close.
		for (int i = 0; i < viewMap.getViewCount(); i++) {
			// Static views can never be closed, only moved. This keeps every ViewMap lookup
			// pointing at a view that still exists.
			View v = viewMap.getViewAtIndex(i);
			v.getWindowProperties().setCloseEnabled(false);
		}
	}

	/**
	 * Creates a root window with a ViewMap and MixedViewHandler.<br>
	 * Sets the TallatecTitleProvider and adds a DockingWindowAdapter
	 * to keep track of added and removed windows<br>
	 * 
	 * @see ViewSerializer, MixedViewHandler, TallatecTitleProvider
	 * 
	 */
	private void createRootWindow() {

		// First we create all the views
		this.createStaticViews();

		/*
		 * The Main content is the editorTabWindow where edition are stored All
		 * the right panels are set as editorTabWindow neighbours Those are kept
		 * static
		 */
		editorTabWindow = new TabWindow();
		editorTabWindow.getWindowProperties().setCloseEnabled(false);

		// Dynamic views are neither written nor read with the layout
		ViewSerializer viewSerializer = new ViewSerializer() {
			// Nothing is written for a view and readView always returns null, so edition views are
			// not stored with the layout. After a layout is loaded, only the static views from the
			// ViewMap come back.
			public void writeView(View view, ObjectOutputStream out)
			        throws IOException {
			}

			public View readView(ObjectInputStream in)
			        throws IOException {
				return null;
			}

		};

		// MixedViewHandler keeps track of static and dynamic views
		MixedViewHandler handler = new MixedViewHandler(viewMap,
		        viewSerializer);

		// Create the root window on the view map
		this.rootWindow = DockingUtil.createRootWindow(viewMap, handler,
		        true);

		properties.addSuperObject(new ShapedGradientDockingTheme()
		        .getRootWindowProperties());

		// Set the title provider in the docking window properties
		properties.getDockingWindowProperties().setTitleProvider(
		        new TallatecTitleProvider());
		rootWindow.getRootWindowProperties().addSuperObject(properties);

		// Enable the bottom window bar
		rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);

		// Determine which views are non-static and keep track of them
		rootWindow.addListener(new DockingWindowAdapter() {
			public void windowAdded(DockingWindow addedToWindow,
			        DockingWindow addedWindow) {
				updateViews(addedWindow, true);
			}

			public void windowRemoved(DockingWindow removedFromWindow,
			        DockingWindow removedWindow) {
				updateViews(removedWindow, false);
			}

			@Override
			public void windowClosing(DockingWindow window)
			        throws OperationAbortedException {}

			@Override
			public void windowDocking(DockingWindow window)
			        throws OperationAbortedException {}

			@Override
			public void windowUndocking(DockingWindow window)
			        throws OperationAbortedException {}
		});
	}

	/**
	 * Adds the dynamic views to the dynamicView HashMap.
	 * 
	 * @param window
	 *                window to be recognized
	 * @param added
	 *                flag to adding the window to the dynamic views
	 *                HashMap
	 */
	private void updateViews(DockingWindow window, boolean added) {

		// Added or removed windows can be tab or split containers. Their children are visited
		// recursively so that every View inside them is found.
		if (!(window instanceof View)) {
			for (int i = 0; i < window.getChildWindowCount(); i++) {
				updateViews(window.getChildWindow(i), added);
			}
			return;
		}

		// Only edition views are tracked, keyed by their id. A second view with the same id
		// replaces the first in the map.
		if (window instanceof EditionTallatecView) {
			if (added) {
				dynamicViews.put(((EditionTallatecView) window).getId(),
				        window);
			} else {
				dynamicViews.remove(((EditionTallatecView) window)
				        .getId());
			}
		}
	}

	/**
	 * Returns the root window.
	 * 
	 * @return the root window
	 * 
	 * @see RootWindow
	 */
	public javax.swing.JPanel getRootWindow() {
		return rootWindow;
	}

	/**
	 * Saves the current layout to the disk as a preferences file
	 * tallatec.prefs.
	 */
	private void saveLayout() {
		byte[] layout = getLayout();

		try {
			String homeDirectory = System.getProperty("user.home", ".");
			String fsep = System.getProperty("file.separator");
			if (fsep == null) {
				fsep = "/";
			}
			File file = new File(homeDirectory + fsep + "tallatec.prefs");
			XMLEncoder enc = new XMLEncoder(
			        new BufferedOutputStream(
			                new FileOutputStream(file)));
			enc.writeObject(layout);
			enc.close();
		} catch (Exception ex) {
			System.out.println("can't create file for saved layout");
		}
	}

	/**
	 * Creates the Views menu containing menu items for each dynamic
	 * window.
	 */
	public JMenu createViewMenu() {

		JMenu menu = new JMenu("Views");

		// Add the dynamic views panel
		for (final DockingWindow view : dynamicViews.values()) {
			JMenuItem viewItem = new JMenuItem(view.getTitle());

			// A closed view leaves dynamicViews, so each view listed is in the root window: its item
			// is enabled and brings it to the front. The menu reflects dynamicViews at the moment it
			// is built.
			viewItem.setEnabled(view.getRootWindow() != null);
			menu.add(viewItem).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (view.getRootWindow() != null) {
						view.restoreFocus();
					} else {
						DockingUtil.addWindow(view, rootWindow);
					}
				}
			});
		}
		return menu;
	}

	/**
	 * Adds the static views and the layout actions to the specified menu.
	 * Here static views means: views which can't be closed, all other
	 * views are
	 * dynamic.
	 * 
	 * @param menu menu to which views items are added
	 */
	public void addViewMenuActions(JMenu menu) {

		JMenu viewsMenu = new JMenu("Show view");

		// Add the views panel
		for (final STATIC_VIEW sview : STATIC_VIEW.values()) {
			final View view = viewMap.getView(sview.getId());
			if (view != null) {
				viewsMenu.add(view.getTitle()).addActionListener(
				        new ActionListener() {
					        public void actionPerformed(ActionEvent e) {
						        // The view is re-added to the root window before focusing, so a
						        // static view that was minimized or dragged out comes back into
						        // the layout.
						        SwingUtilities.invokeLater(new Runnable() {
							        public void run() {
								        DockingUtil.addWindow(view,
								                rootWindow);
								        view.restoreFocus();
							        }
						        });
					        }
				        });
			}
		}
		menu.add(viewsMenu);

		menu.add(new AbstractAction("Save current layout") {
			public void actionPerformed(ActionEvent e) {
				saveLayout();
			}
		});

		menu.add(new AbstractAction("Restore default layout") {
			public void actionPerformed(ActionEvent e) {
				setDefaultLayout();
				// Saving right after the reset makes the default layout the one loaded at the next
				// start.
				saveLayout();
			}
		});
	}

	/**
	 * Creates the "Title Bar Style Theme" menu item.
	 * 
	 * @return the created title bar item.
	 */
	public JMenuItem getTitleBarStyleMenuItem() {

		final JCheckBoxMenuItem titleBarStyleItem = new JCheckBoxMenuItem(
		                                                                  "Title Bar Style Theme");
		// Starts selected because the constructor always adds the title bar style properties.
		titleBarStyleItem.setSelected(true);
		titleBarStyleItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (titleBarStyleItem.isSelected()) {
					properties.addSuperObject(titleBarStyleProperties);
				} else {
					properties.removeSuperObject(titleBarStyleProperties);
				}
			}
		});
		return titleBarStyleItem;
	}

	/**
	 * Sets the theme for docking windows
	 * 
	 * @param theme
	 *                the theme to set
	 */
	private void setTheme(DockingWindowsTheme theme) {
		properties.replaceSuperObject(currentTheme.getRootWindowProperties(),
		                              theme.getRootWindowProperties());
		currentTheme = theme;
	}

	/**
	 * Resets the static views and closes all dynamic views. <br>
	 * 
	 * @see ViewHandler
	 * 
	 */
	public void closeAll() {
		// reset static views
		this.getProjectView().updateView(null);
		// Type views 1, 2 and 3 are the concept, relation and graph type views. Any other number
		// makes getTypeView return null.
		this.getTypeView(1).updateView(null);
		this.getTypeView(2).updateView(null);
		this.getTypeView(3).updateView(null);
		this.getIndividualView().updateView(null);
		this.getErrorView().updateView(null);
		this.getTaskView().updateView(null);
		this.getResultView().updateView(null);

		// closes all non-static views
		String[] keys = new String[dynamicViews.size()];
		// The keys are copied before closing. Each close fires windowRemoved, which removes the
		// entry from dynamicViews, and iterating the key set directly at that point would change
		// it mid-loop.
		int i = 0;
		for (String key : dynamicViews.keySet()) {
			keys[i++] = key;
		}
		for (int j = 0; j < i; j++)
			try {
				dynamicViews.get(keys[j]).closeWithAbort();
			} catch (OperationAbortedException oae) {
				oae.printStackTrace();
			}
	}

	/**
	 * Shows the module edition view with the given id.
	 * 
	 * @param id identification of selected Module
	 * @return true if it was done
	 */
	public boolean selectModule(String id) {
		DockingWindow w = dynamicViews.get(id);
		if (w != null) {
			if (w instanceof ModuleEditionView) {
				DockingUtil.addWindow(w, rootWindow);
				w.setVisible(true);
				if (!w.isShowing()) {
					w.restoreFocus();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Activates a dynamic edition window by it's id and restores its
	 * focus.<br>
	 * If the id does not refer to an edition then fails and returns null
	 * 
	 * @param id id of the edition to be activated.
	 */
	public JGraphEdition selectEdition(String id) {
		return selectEdition(id, true);
	}

	/**
	 * Activates a dynamic edition window by it's id<br>
	 * If the id does not refer to an edition then fails and returns
	 * null.<br>
	 * Edition view is added to the root window by using
	 * DockingUtil.addWindow.
	 * 
	 * @param id
	 *                id of the edition to be activated.
	 * @param forceSelect
	 *                whether to restore focus even if the view is showing
	 */
	public JGraphEdition selectEdition(String id, boolean forceSelect) {
		DockingWindow w = dynamicViews.get(id);
		if (w != null) {
			if (w instanceof GraphEditionView) {
				DockingUtil.addWindow(w, rootWindow);
				w.setVisible(true);
				// With forceSelect false, focus is moved only when the view is not already
				// showing.
				if (!w.isShowing() || forceSelect) {
					w.restoreFocus();
				}
				return ((GraphEditionView) w).getEdition();
			}
		}
		return null;
	}

	/**
	 * Allow to get the focused graph edition
	 * 
	 * @return focused edition or null if the selected editor view
	 *         has no edition
	 */
	public Edition getFocusedEdition() {
		try {
			// The cast fails when the selected window is not a graph edition view, and a missing
			// selection raises NullPointerException. Both fall through to the task view and then
			// to null.
			GraphEditionView edView = (GraphEditionView) editorTabWindow
			        .getSelectedWindow();
			return edView.getEdition();
		} catch (Exception e) {
			try {
				TaskView aboutView = (TaskView) editorTabWindow
				        .getSelectedWindow();
				return aboutView.getEdition();
			} catch (Exception e2) {
				return null;
			}
		}
	}

	@Override
	public TallatecView getFocusedEditionView() {
		try {
			EditionTallatecView edView = (EditionTallatecView) editorTabWindow
			        .getSelectedWindow();
			return edView;
		} catch (Exception e) {
			try {
				TaskView aboutView = (TaskView) editorTabWindow
				        .getSelectedWindow();
				return aboutView;
			} catch (Exception e2) {
				return null;
			}
		}
	}

	@Override
	public EditionTallatecView insertView(EditionTallatecView view) {
		// Only StdaEditionTallatecView instances are accepted; any other view type throws
		// ClassCastException here.
		StdaEditionTallatecView realView = (StdaEditionTallatecView) view;
		// The view is registered before the tab is added, so getEditionView finds it at once. The
		// listener's later put uses the same id and so leaves the map unchanged.
		updateViews(realView, true);
		if (realView.getRootWindow() != null) {
			realView.restoreFocus();
		} else {
			editorTabWindow.addTab(realView);
		}
		return realView;
	}

	@Override
	public ProjectView getProjectView() {
		return (ProjectView) viewMap.getView(STATIC_VIEW.PROJECT.getId());
	}

	@Override
	public PropertyView getPropertyView() {
		return (PropertyView) viewMap.getView(STATIC_VIEW.PROPERTY.getId());
	}

	@Override
	public DebugView getDebugView() {
		return (DebugView) viewMap.getView(STATIC_VIEW.DEBUG.getId());
	}

	@Override
	public IndividualView getIndividualView() {
		return (IndividualView) viewMap.getView(STATIC_VIEW.INDIVIDUALS
		        .getId());
	}

	@Override
	public TaskView getTaskView() {
		return (TaskView) viewMap.getView(STATIC_VIEW.TASK.getId());
	}

	@Override
	public ErrorsView getErrorView() {
		return (ErrorsView) viewMap.getView(STATIC_VIEW.ERRORS.getId());
	}

	@Override
	public ResultsView getResultView() {
		return (ResultsView) viewMap.getView(STATIC_VIEW.RESULTS.getId());
	}

	@Override
	public TypeView getTypeView(int type) {
		// Only 1, 2 and 3 are valid; any other value returns null.
		switch (type) {
			case 1:
				return (TypeView) viewMap
				        .getView(STATIC_VIEW.CONCEPTTYPES.getId());
			case 2:
				return (TypeView) viewMap
				        .getView(STATIC_VIEW.RELATIONTYPES.getId());
			case 3:
				return (TypeView) viewMap
				        .getView(STATIC_VIEW.GRAPHTYPES.getId());
			default:
				return null;
		}
	}

	@Override
	public TypeView getConceptTypeView() {
		return (TypeView) viewMap.getView(STATIC_VIEW.CONCEPTTYPES.getId());
	}

	@Override
	public TypeView getRelationTypeView() {
		return (TypeView) viewMap
		        .getView(STATIC_VIEW.RELATIONTYPES.getId());
	}

	@Override
	public TypeView getNestingTypeView() {
		return (TypeView) viewMap.getView(STATIC_VIEW.GRAPHTYPES.getId());
	}

	/**
	 * Gets the current layout of the root window
	 * 
	 * @return an array of bytes containing the layout
	 */
	public byte[] getLayout() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			// The second argument is false, so window properties set in code are not part of these
			// bytes. loadLayout reapplies the ontology tab styling after reading for that reason.
			rootWindow.write(out, false);
			out.close();
			return bos.toByteArray();
		} catch (IOException e1) {
		}
		return null;
	}

	/**
	 * Loads the layout of the frame.
	 * 
	 * @param layout the layout to load.
	 */
	public void loadLayout(final byte[] layout) {
		// The reading is delayed to the Swing event thread
		SwingUtilities.invokeLater(new Runnable() {
			// This runs later on the Swing event thread. Exceptions thrown while reading are
			// caught here and only printed, so they never reach the constructor's catch and never
			// trigger the default layout.
			public void run() {
				if (layout != null) {
					try {
						ObjectInputStream in = new ObjectInputStream(
						        new ByteArrayInputStream(layout));
						try {
							rootWindow.read(in, true);
						} catch (Exception e) {
							// The edition views open when the layout was saved are not read back
							// (readView gives null), and the locations written after them cannot be
							// read: the windows read stand, and their properties are restored below.
							System.out.println("dynamic views are not produced in initial layout");
						}
						in.close();
						// after reading we restore specific properties
						View view = (View) getTaskView();
						// Reading the layout rebuilds the window tree, so the editor tab window is
						// re-found as the parent of the task view. Without this, insertView and
						// getFocusedEdition would work on a window that is no longer shown. If
						// that parent is not a TabWindow, the cast fails and none of the
						// properties below are restored.
						editorTabWindow = (TabWindow) view
						        .getWindowParent();
						view = (View) getConceptTypeView();
						TabWindow tabW1 = (TabWindow) view
						        .getWindowParent();
						view = (View) getRelationTypeView();
						TabWindow tabW2 = (TabWindow) view
						        .getWindowParent();
						view = (View) getNestingTypeView();
						TabWindow tabW3 = (TabWindow) view
						        .getWindowParent();
						// The ontology tab window is recognised as the one holding at least two of
						// the three type views. It then gets the same left-side tabs, upward
						// titles and disabled closing that setDefaultLayout gives it. If no two
						// type views share a parent, nothing is restyled.
						TabWindow tabW = null;
						if (tabW1 != null
						        && (tabW1 == tabW2 || tabW1 == tabW3)) {
							tabW = tabW1;
						} else if (tabW2 != null && (tabW2 == tabW3)) {
							tabW = tabW2;
						}
						if (tabW != null) {
							tabW.getTabWindowProperties()
							        .getTabbedPanelProperties()
							        .setTabAreaOrientation(
							                Direction.LEFT);
							tabW.getTabWindowProperties()
							        .getTabProperties()
							        .getTitledTabProperties()
							        .getNormalProperties()
							        .setDirection(Direction.UP);
							tabW.getTabWindowProperties()
							        .getCloseButtonProperties()
							        .setVisible(false);
							tabW.getWindowProperties()
							        .setCloseEnabled(false);
						}
					} catch (Exception e1) {
						System.out.println("dynamic views are not produced in initial layout");
					}
				}
			}
		});
	}

	/**
	 * Sets the default frame layout.
	 */
	public void setDefaultLayout() {
		TabWindow ontologyTabWindow = new TabWindow(
		                                            new View[] {
		                                                    viewMap.getView(ViewHandler.STATIC_VIEW.CONCEPTTYPES
		                                                            .getId()),
		                                                    viewMap.getView(ViewHandler.STATIC_VIEW.RELATIONTYPES
		                                                            .getId()),
		                                                    viewMap.getView(ViewHandler.STATIC_VIEW.GRAPHTYPES
		                                                            .getId()),
		                                                    viewMap.getView(ViewHandler.STATIC_VIEW.INDIVIDUALS
		                                                            .getId()) });
		ontologyTabWindow.getTabWindowProperties()
		        .getTabbedPanelProperties()
		        .setTabAreaOrientation(Direction.LEFT);
		ontologyTabWindow.getTabWindowProperties().getTabProperties()
		        .getTitledTabProperties().getNormalProperties()
		        .setDirection(Direction.UP);
		ontologyTabWindow.getTabWindowProperties()
		        .getCloseButtonProperties().setVisible(false);
		ontologyTabWindow.getWindowProperties().setCloseEnabled(false);

		TabWindow bottomTabWindow = new TabWindow(
		                                          new View[] {
		                                                  viewMap.getView(ViewHandler.STATIC_VIEW.RESULTS
		                                                          .getId()),
		                                                  viewMap.getView(ViewHandler.STATIC_VIEW.ERRORS
		                                                          .getId()),

		                                                  viewMap.getView(ViewHandler.STATIC_VIEW.DEBUG
		                                                          .getId()),
		                                                  viewMap.getView(ViewHandler.STATIC_VIEW.PROPERTY
		                                                          .getId()) });
		bottomTabWindow.getWindowProperties().setCloseEnabled(false);

		/* Left TabWindow with the project view and the vocabulary views */
		TabWindow leftTabWindow = new TabWindow();
		leftTabWindow.addTab(viewMap.getView(ViewHandler.STATIC_VIEW.PROJECT
		        .getId()));
		leftTabWindow.addTab(ontologyTabWindow);
		leftTabWindow.getTabWindowProperties().getTabProperties()
		        .getTitledTabProperties().getNormalProperties()
		        .setToolTipText("Vocabulary");
		leftTabWindow.getTabWindowProperties().getCloseButtonProperties()
		        .setVisible(false);
		leftTabWindow.setSelectedTab(0);

		// Put a TabWindows in the center
		editorTabWindow.addTab(viewMap.getView(ViewHandler.STATIC_VIEW.TASK
		        .getId()));

		// This is a vertical split: the editor tabs take the top 70% and the bottom tab window
		// takes the rest.
		SplitWindow bottomSplitWindow = new SplitWindow(false, 0.7f,
		        editorTabWindow, bottomTabWindow);

		// This is a horizontal split: the project and vocabulary tabs take the left 30%.
		SplitWindow centerSplitWindow = new SplitWindow(true, 0.3f,
		        leftTabWindow, bottomSplitWindow);

		rootWindow.setWindow(centerSplitWindow);

		// Close the windows minimized in the bottom window bar
		WindowBar windowBar = rootWindow.getWindowBar(Direction.DOWN);
		// Closing a window removes it from the bar, so index 0 is closed repeatedly until the bar
		// is empty.
		while (windowBar.getChildWindowCount() > 0) {
			windowBar.getChildWindow(0).close();
		}

		editorTabWindow.addVetoableChangeListener(new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent evt)
			        throws PropertyVetoException {
			}
		});
	}

	/**
	 * Gives the windows a custom title, merging the type views titles
	 * into a single "Types" entry.
	 */
	class TallatecTitleProvider implements DockingWindowTitleProvider {

		public TallatecTitleProvider() {}

		/**
		 * Multi-window titles arrive as comma-separated names. Every name containing the lowercase
		 * word "types" collapses into one "Types" entry, and the other names keep their order. For
		 * example, "Concept types,Relation types,Results" becomes "Types,Results". The match is
		 * case-sensitive.
		 */
		public String getTitle(DockingWindow window) {
			String title = SimpleDockingWindowTitleProvider.INSTANCE
			        .getTitle(window);
			String new_title = "TallaTec";
			StringTokenizer st = new StringTokenizer(title, ",");
			boolean done = false;
			boolean first = true;
			int nb = 0;
			while (st.hasMoreTokens()) {
				String mot = st.nextToken();
				nb++;
				if (mot.indexOf("types") >= 0) {
					if (!done) {
						done = true;
						mot = "Types";
					} else {
						continue;
					}
				}
				if (first) {
					first = false;
					new_title = mot;
				} else {
					new_title = new_title + "," + mot;
				}
			}
			// A single name is returned unchanged, so a lone type view keeps its full title. An
			// empty title yields no tokens and returns "TallaTec".
			if (nb == 1) {
				return title;
			}
			return new_title;
		}
	}

	@Override
	public JLabel getDescriptionLabel() {
		return descriptionLabel;
	}

	@Override
	public JFrame getFrame() {
		return frame;
	}

	@Override
	public Component getMainComponent() {
		return this.getRootWindow();
	}
}
