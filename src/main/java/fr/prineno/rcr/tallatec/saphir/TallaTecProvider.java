/*
 * Hands the TallaTec editor to an SWT host. getGUI embeds the Swing editor in an SWT composite
 * through the SWT_AWT bridge and starts the StudioAdapter. addTallatecActions puts the editor's
 * Swing actions on a JFace toolbar. If storage loading or listener registration fails in getGUI, a
 * retry panel shows the error and repeats both steps on demand. The two inner actions are
 * non-static, so they reach this provider's studioAdapter and mainPanel.
 */
package fr.prineno.rcr.tallatec.saphir;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.action.ControlGraphAction;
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
import fr.prineno.rcr.tallatec.pub.ITallaTec;
import fr.prineno.rcr.tallatec.util.ActionWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Embeds the TallaTec Swing editor in an SWT composite and exposes its Swing actions on a JFace
 * toolbar.
 */
public class TallaTecProvider implements ITallaTec
{
	/**
	 * Holds the editor component in the centre and the retry panel at the top; it is the panel
	 * that gets added to the AWT frame.
	 */
	private JPanel mainPanel;
	private Component embedded_component;
	/**
	 * Created once per provider; getGUI, Retry and the save action all use this adapter, so a save
	 * writes the sets it loaded.
	 */
	protected StudioAdapter studioAdapter;
	
	public TallaTecProvider ()
	{
		super();
	    
		mainPanel = new JPanel(new BorderLayout());
		studioAdapter = new StudioAdapter();
	}
	
    /**
     * Initialize and return the graphical interface of TallaTec
     * 
     * @param parent 	the parent SWT Composite
     * @return the composite of the component
     */
    public Composite getGUI(final Composite parent)
    {
		// SWT.EMBEDDED is required for SWT_AWT.new_Frame to create an AWT frame inside this
		// composite.
		Composite container = new Composite(parent, SWT.EMBEDDED);
		Frame frame = SWT_AWT.new_Frame(container);

		final JPanel retryPanel = new JPanel();
		final JLabel initFailedLabel = new JLabel("Initialization failed.");
		final JLabel errorLabel = new JLabel();
		EditorManager em = EditorManager.instance();
		// The editor component is created before storage is loaded, so it exists even when
		// initialisation fails and Retry can show it later.
		embedded_component = em.createMainUIComponent(frame);
		em.collapseMessagePanel();
		em.collapseResourcePanel();
		
		try
		{
			mainPanel.add(embedded_component, BorderLayout.CENTER);

			
			retryPanel.add(initFailedLabel);
			retryPanel.add(errorLabel);
			// Retry repeats initStorage then initListeners, in that order. On success it shows the
			// editor, hides this panel and refreshes the Swing tree. On failure it only replaces
			// the error text.
			retryPanel.add(new JButton(new AbstractAction("Retry")
					{
						public void actionPerformed(ActionEvent e)
						{
							try 
							{
								studioAdapter.initStorage();
								studioAdapter.initListeners();
								embedded_component.setVisible(true);
								retryPanel.setVisible(false);
								SwingUtilities.updateComponentTreeUI(mainPanel);
							}
							catch (Exception ex) 
							{
								errorLabel.setText("<html><b>" + ex.getClass().getName() + "</b> <i>" + ex.getMessage() + "</i></html>");
							}
						}
					}));
			mainPanel.add(retryPanel, BorderLayout.NORTH);
			
			// initStorage runs before initListeners because the event handlers use the graph
			// hierarchy it loads; the retry panel is hidden only when both succeed.
			studioAdapter.initStorage();
			studioAdapter.initListeners();
			retryPanel.setVisible(false);
		}
		catch (Exception e)
        {
			// On failure the retry panel stays visible with the exception class and message, and
			// the editor component is hidden.
			e.printStackTrace();
            errorLabel.setText("<html><b>" + e.getClass().getName() + "</b> <i>" + e.getMessage() + "</i></html>");
            embedded_component.setVisible(false);
        }
		
		// The panel is added to the frame whether or not initialisation succeeded.
		frame.add(mainPanel);
		
		return container;
    }
    
    
    /**
     * Add specific TallaTec actions to toolbar
     * @param manager the toolbar manager
     */
    public void addTallatecActions (IToolBarManager manager)
    {
    	//convert java actions into eclipse actions.
    	Action saveAllAction = new ActionWrapper(new SaveAllAnnotationsAction());
    	// ActionWrapper turns each Swing action into a JFace Action that the toolbar manager
    	// accepts.
    	Action controlGraphAction = new ActionWrapper(new ControlGraphAction());
		Action copyAction = new ActionWrapper( new CopyAction());
		Action cutAction = new ActionWrapper( new CutAction());
		Action pasteAction = new ActionWrapper( new PasteAction());
		Action undoAction = new ActionWrapper( new UndoAction());
		Action redoAction = new ActionWrapper( new RedoAction());
    	Action vmpAction = new ActionWrapper( new ViewMessagePanelAction());
    	Action vrpAction = new ActionWrapper( new ViewResourcePanelAction());
		Action zoomResetAction = new ActionWrapper( new ZoomResetAction());
		Action zoomInAction = new ActionWrapper( new ZoomInAction());
		Action zoomOutAction = new ActionWrapper( new ZoomOutAction());
		Action pinGraphAction = new ActionWrapper( new PinGraphAction());

		//fill toolbar
		manager.add(saveAllAction);
		// Separators split the toolbar into groups: save, undo/redo, clipboard, panel views, pin,
		// zoom, then graph control.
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
		manager.add(pinGraphAction);
		manager.add(new Separator());
		manager.add(zoomResetAction);
		manager.add(zoomInAction);
		manager.add(zoomOutAction);
		manager.add(new Separator());
		manager.add(controlGraphAction);
		manager.add(new Separator());
    }
    
    /**
     * Saves through the provider's studioAdapter; enabled only while the editor manager has a
     * vocabulary, which initStorage sets.
     */
    public class SaveAllAnnotationsAction extends EditorAction
	{
	    /**
	     * The icon path is resolved relative to the TallaTecEditor class.
	     */
	    protected final ImageIcon saveIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/save.gif"));
	    
		private static final String ACTION_COMMAND_KEY_SAVE_GRAPH = "save-graph-command";
		
		private static final String NAME_SAVE_GRAPH = "Save";
		
		private static final String SHORT_DESCRIPTION_SAVE_GRAPH = "Save all annotations";
		
		private static final String LONG_DESCRIPTION_SAVE_GRAPH = "Save annotations in COGXML file format.";
		
		private static final int MNEMONIC_KEY_SAVE_GRAPH = KeyEvent.VK_S;
		
		public SaveAllAnnotationsAction()
		{
			putValue(javax.swing.Action.SMALL_ICON, saveIcon);
			putValue(javax.swing.Action.NAME, NAME_SAVE_GRAPH);
			putValue(javax.swing.Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SAVE_GRAPH);
			putValue(javax.swing.Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SAVE_GRAPH);
			putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SAVE_GRAPH));
			putValue(javax.swing.Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SAVE_GRAPH);
		}

		public void updateState() 
		{
			setEnabled(EditorManager.instance().getVocabulary() != null);
		}

		public void actionPerformed(ActionEvent event)
		{
		    try
            {
                // Errors are printed and reported in a dialog.
                studioAdapter.saveGraphSet();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                JOptionPane.showMessageDialog(mainPanel, "Saving failed: " + e.getMessage(), "Save", JOptionPane.ERROR_MESSAGE);
            }
		}
	}
    
	/**
	 * Toggles the pinned flag of the current editor and is enabled only when there is one; it uses
	 * Ctrl+7 as accelerator and P as mnemonic.
	 */
	public class PinGraphAction extends EditorAction
	{
	    protected final ImageIcon pinIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/pin.png"));
	    
		private final String nameAction = "Pin graph";
		
		private final String shortDescAction = "Pin graph editor";
		
		private final String longDescAction = "Keep graph displayed when selection changes";
		
		private final int mnemonicAction = KeyEvent.VK_P;
		private final int keyAction = KeyEvent.VK_7;
		
		private final int keyModifier = KeyEvent.CTRL_MASK;
		
		public PinGraphAction()
		{
			putValue(javax.swing.Action.NAME, nameAction);
			putValue(javax.swing.Action.SMALL_ICON, pinIcon);
			putValue(javax.swing.Action.SHORT_DESCRIPTION, shortDescAction);
			putValue(javax.swing.Action.LONG_DESCRIPTION, longDescAction);
			KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
			putValue(javax.swing.Action.ACCELERATOR_KEY, keyStroke);
			putValue(javax.swing.Action.MNEMONIC_KEY, new Integer(mnemonicAction));
		}
		
		public void updateState()
		{
			setEnabled((getEditor() != null));
		}
		
		public void actionPerformed(ActionEvent evt) 
		{
			TallaTecEditor ed = getEditor();
			if (ed != null)
			{
				ed.setPinned(!ed.isPinned());
			}
		}
	}
}
