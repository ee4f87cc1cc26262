/*
 * Embeds the editor's AWT component in an Eclipse view through an SWT_AWT frame, puts the editor's
 * Swing actions on the view toolbar through ActionWrapper, and passes workbench selections to
 * ResourceManager for editing. createPartControl builds the GUI first, then the toolbar, then
 * registers two listeners: one for page post-selections and one for selections coming from
 * ResourceManager. dispose removes both listeners and, when the automatic-save preference is on,
 * calls saveAuto; getGUI reads the same preference to call restoreAuto, so a saved state comes
 * back in the next view. The main component is kept in a static field, so one component is shared
 * by every instance of the view.
 */
package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.action.CopyAction;
import fr.prineno.rcr.tallatec.appli.action.CutAction;
import fr.prineno.rcr.tallatec.appli.action.EditorAction;
import fr.prineno.rcr.tallatec.appli.action.PasteAction;
import fr.prineno.rcr.tallatec.appli.action.RedoAction;
import fr.prineno.rcr.tallatec.appli.action.UndoAction;
import fr.prineno.rcr.tallatec.appli.action.ViewMessagePanelAction;
import fr.prineno.rcr.tallatec.appli.action.ViewResourcePanelAction;
import fr.prineno.rcr.tallatec.appli.action.ZoomInAction;
import fr.prineno.rcr.tallatec.appli.action.ZoomOutAction;
import fr.prineno.rcr.tallatec.appli.action.ZoomResetAction;
import fr.prineno.rcr.tallatec.pub.ICGObject;
import fr.prineno.rcr.tallatec.util.ActionWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * The plugin view for the Tallatec editor.
 * 
 */
public class AnotherTallatecView extends ViewPart {

	/** The ID of the view as specified by the extension. */
	public static final String ID = "fr.prineno.rcr.tallatec.TallaTecView";

	/**
	 * Set to true by the first page selection that passes the synchronization checks.
	 */
	private boolean init_annotations = false;
	/**
	 * Static, so the first getGUI call creates the component and each later view adds that same
	 * component to its own new frame.
	 */
	private static Component embedded_component = null;

	/**
	 * Kept in a field because dispose must remove the same listener instance that
	 * hookPageSelection added.
	 */
	private ISelectionListener pageSelectionListener;

	/**
	 * A referent typed for a concept, or a value that completes a pattern, comes from the manager
	 * as a selection (the referent, then its concept): it becomes an individual of the annotations.
	 */
	private ISelectionChangedListener referentListener = new ISelectionChangedListener() {
		public void selectionChanged(SelectionChangedEvent event) {
			// Casts without checking, so the manager is expected to fire only structured
			// selections.
			List<?> sel = ((IStructuredSelection) event.getSelection()).toList();
			// Only a two-element selection whose first element is a String is handled; the String
			// is passed as both first and second argument, and the second element is cast to
			// ICGObject.
			if (sel.size() == 2 && sel.get(0) instanceof String) {
				ResourceManager.instance().setIndividual((String) sel.get(0), (String) sel.get(0), (ICGObject) sel.get(1), null);
			}
		}
	};

	/**
	 * Holds the single object last passed to edit, compared by identity; selections of several
	 * objects are passed on without changing it.
	 */
	private Object lastLoadedResource = null;

	public AnotherTallatecView() {
		super();
	}

	/**
	 * The listeners are hooked last, so no selection can reach pageSelectionChanged or the
	 * referent listener before the embedded component exists.
	 */
	public void createPartControl( Composite parent ){
		this.getGUI(parent);
		IActionBars bars = getViewSite().getActionBars();
		IToolBarManager manager = bars.getToolBarManager();
		addTallatecActions( manager );
		hookPageSelection();
	}

	public void dispose() {
		// remove selection listener
		this.getSite().getPage().removePostSelectionListener(
				this.pageSelectionListener);
		ResourceManager.instance().removeSelectionChangedListener(this.referentListener);
		
		// The preference defaults to true, so saving happens unless the key is explicitly set to
		// false.
		IEclipsePreferences prefs = new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");
		if ( prefs.getBoolean("tallatecAutomaticSavePreference", true) ) {
			ResourceManager.instance().saveAuto();
		}
		super.dispose();
	}
	
	private void hookPageSelection() {
		this.pageSelectionListener = new ISelectionListener() {
            public void selectionChanged(IWorkbenchPart part, ISelection sel) {
            	AnotherTallatecView.this.pageSelectionChanged(part, sel);
            }
        };
        getSite().getPage().addPostSelectionListener(this.pageSelectionListener);
        ResourceManager.instance().addSelectionChangedListener(this.referentListener);
	}
	
	/**
	 * Reacts to selections made in other workbench parts only; selections from this view are
	 * ignored so that its own selections are not sent back into the editor.
	 */
	protected void pageSelectionChanged(IWorkbenchPart part, ISelection sel) {
		if (part == this) {
			return;
		}
		
		if (!(sel instanceof IStructuredSelection)) {
			return;
		}

		  // When synchronization is turned off, page selections are ignored entirely, though the
		  // view stays usable.
		  IEclipsePreferences prefs = new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");
		if ( !prefs.getBoolean("tallatecSynchonizationPreference", true) ) {
			return;
		}
		
		// if annotation are not initialized then initialize them.
		if ( !this.init_annotations ) {
			this.init_annotations = true;
		}

		// The selected elements are copied into a Vector so their count can be checked and the
		// same elements can be passed to edit as an array.
		IStructuredSelection fsel = (IStructuredSelection) sel;
		Vector<Object> objs = new Vector<Object>();
		Iterator<?> iter = fsel.iterator();
		while ( iter.hasNext() ) {
			objs.addElement( iter.next() );
		}

		// For example, selecting resource A loads it and records A; selecting A again then returns
		// at the identity check without reloading.
		if ( objs.size() == 1 ) {
			if ( (this.lastLoadedResource != null) && (this.lastLoadedResource == objs.elementAt(0)) ) {
				return;
			}
			this.lastLoadedResource = objs.elementAt(0);
		}
		
		// Every selected element goes to edit in selection order; the second argument is passed as
		// null.
		ResourceManager.instance().edit(objs.toArray(new Object[objs.size()]), null);
	}
	
	public void setFocus() {}

	public Composite getGUI(Composite parent) {
		
		 // SWT.EMBEDDED is required on the container for SWT_AWT.new_Frame to give it an AWT
		 // frame.
		 Composite container = new Composite(parent, SWT.EMBEDDED);
		 Frame frame = SWT_AWT.new_Frame(container);
		 
		EditorManager em = EditorManager.instance();

		if ( AnotherTallatecView.embedded_component == null ) {
			AnotherTallatecView.embedded_component = em.createMainUIComponent(frame);
		}
		// Both side panels are collapsed each time a view is built, including when the shared
		// component is reused.
		em.collapseMessagePanel();
		em.collapseResourcePanel();

		IEclipsePreferences prefs = new ConfigurationScope().getNode("fr.prineno.rcr.tallatec");
		if ( prefs.getBoolean("tallatecAutomaticSavePreference", true) ) {
			ResourceManager.instance().restoreAuto();
		}

		// BorderLayout.CENTER makes the editor component fill the whole frame.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(AnotherTallatecView.embedded_component, BorderLayout.CENTER);
		frame.add(panel);

		return container;
	}

	/**
	 * Toolbar groups, left to right: undo/redo, copy/paste/cut, message and resource panel
	 * toggles, zoom reset/in/out, then the control action, with separators between groups.
	 */
	public void addTallatecActions( IToolBarManager manager ) {

		// Each Swing EditorAction is wrapped in ActionWrapper so the JFace toolbar manager can
		// hold it.
		Action action2 = new ActionWrapper (new ControlAnnotationsAction());
        
        Action copyAction = new ActionWrapper (new CopyAction());
        Action cutAction = new ActionWrapper (new CutAction());
        Action pasteAction = new ActionWrapper (new PasteAction());
        Action undoAction = new ActionWrapper (new UndoAction());
        Action redoAction = new ActionWrapper (new RedoAction());
        
		Action vmpAction = new ActionWrapper (new ViewMessagePanelAction());
        Action vrpAction = new ActionWrapper (new ViewResourcePanelAction());

        Action zoomResetAction = new ActionWrapper (new ZoomResetAction());
        Action zoomInAction = new ActionWrapper (new ZoomInAction());
        Action zoomOutAction = new ActionWrapper (new ZoomOutAction());
		
        /* Add a group of actions to the toolbar */
        manager.add(new Separator());
        manager.add(undoAction);
        manager.add(redoAction);
        
        manager.add(new Separator());
        manager.add(copyAction);
        manager.add(pasteAction);
        manager.add(cutAction);
        
        manager.add(new Separator());
        manager.add(vmpAction);
        manager.add(vrpAction);

        manager.add(new Separator());
        manager.add(new Separator());
        manager.add(zoomResetAction);
        manager.add(zoomInAction);
        manager.add(zoomOutAction);

        manager.add(new Separator());
        manager.add(action2);
        manager.add(new Separator());
	}

	/**
	 * Uses the same name, icon, command key and mnemonic as ControlAnnotationsAction, but running
	 * it writes the automatic save through ResourceManager.
	 */
	private class SaveAction extends EditorAction {
        protected final ImageIcon saveIcon = new ImageIcon(
                TallaTecEditor.class.getResource("resources/valid.gif"));
        
        private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";
        private static final String NAME_CONTROL_GRAPH = "Control";
        private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Control whole document";
        private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control each graph contained in graph set. See error list panel for dï¿½tails.";
        private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;

        public SaveAction() {
            putValue(javax.swing.Action.NAME, NAME_CONTROL_GRAPH);
            putValue(javax.swing.Action.SMALL_ICON, saveIcon);
            putValue(javax.swing.Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH);
            putValue(javax.swing.Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH);
            putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
            putValue(javax.swing.Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
        }

        @Override
        public void updateState() {
            // Enabled only while the editor manager has a vocabulary loaded.
            setEnabled(EditorManager.instance().getVocabulary() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
        	ResourceManager.instance().saveAuto();
        }
    } 
	
	/**
	 * Checks the whole document by calling control(true) on the editor manager; the Javadoc-free
	 * constructor sets the Swing action's name, icon, descriptions, mnemonic and command key.
	 */
	private class ControlAnnotationsAction extends EditorAction {
        protected final ImageIcon ctrlIcon = new ImageIcon(
                TallaTecEditor.class.getResource("resources/valid.gif"));
        
        private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";
        private static final String NAME_CONTROL_GRAPH = "Control";
        private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Control whole document";
        private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control each graph contained in graph set. See error list panel for dï¿½tails.";
        private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;

        public ControlAnnotationsAction() {
            putValue(javax.swing.Action.NAME, NAME_CONTROL_GRAPH);
            putValue(javax.swing.Action.SMALL_ICON, ctrlIcon);
            putValue(javax.swing.Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH);
            putValue(javax.swing.Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH);
            putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
            putValue(javax.swing.Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
        }

        @Override
        public void updateState() {
            // Like SaveAction, it is disabled until a vocabulary is present, since control needs
            // one to check the graphs against.
            setEnabled(EditorManager.instance().getVocabulary() != null);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            EditorManager.instance().control(true);
        }
    } 
}
