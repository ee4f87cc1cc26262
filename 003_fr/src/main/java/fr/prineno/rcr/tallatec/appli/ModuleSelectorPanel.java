/*
 * A toolbar cell that lets the user pick the current module from a combo box and choose, with two
 * grouped radio buttons, whether that module's elements are highlighted or filtered. The mode is
 * kept in `state`, and the module choice is the combo's selected label. Any change to either one
 * calls `EditorManager.instance().updateModuleDisplay()`, so the editor reads `getState()` and
 * `getCurrentModuleLabel()` again. The combo always begins with a "no module" placeholder at index
 * 0. `refreshModuleList` rebuilds the list from the vocabulary's MODULES property.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * This panel is a cell of the main toolbar
 * allowing to select the current module
 * and choosing the hilighting mode
 */
public class ModuleSelectorPanel extends JPanel {

	/**
	 * The two values `state` can take; other classes read them through `getState()`.
	 */
	public static final int HIGHLIGHTED = 0;
	public static final int FILTERED = 1;
	
	/**
	 * Only the radio listeners change this value. Each listener checks the old value first, so the
	 * display is refreshed only when the mode really changes.
	 */
	protected int state = HIGHLIGHTED;
	
	private static final long serialVersionUID = 1L;
	private JPanel jPanel = null;
	private JPanel jPanel1 = null;
	private ButtonGroup buttonGroup = new ButtonGroup();
	private JRadioButton jRadioButtonHighlight = null;
	private JRadioButton jRadioButtonFilter = null;
	private JLabel jLabel = null;
	private JComboBox jComboBox = null;
	/**
	 * This is the default constructor
	 */
	public ModuleSelectorPanel() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
        this.setSize(300, 200);
        this.setLayout(new BorderLayout());
        // Mode radio buttons go on the right, and the label and combo box take the remaining
        // space.
        this.add(getJPanel(), BorderLayout.EAST);
        this.add(getJPanel1(), BorderLayout.CENTER);
			
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			VerticalFlowLayout vLayout = new VerticalFlowLayout();
			vLayout.setVgap(1);
			jPanel.setLayout(vLayout);
			jPanel.add(getJRadioButtonHighlight());
			jPanel.add(getJRadioButtonFilter());
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */    
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jLabel = new JLabel();
			jLabel.setText("Current module:");
			jLabel.setFont(new Font("SansSerif",Font.PLAIN,10));
			jLabel.setHorizontalAlignment(SwingConstants.LEFT);
			VerticalFlowLayout vLayout = new VerticalFlowLayout();
			vLayout.setVgap(1);
			jPanel1 = new JPanel(vLayout);
			jPanel1.add(jLabel, BorderLayout.WEST);
			jPanel1.add(getJComboBox(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jRadioButtonHighlight	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */    
	private JRadioButton getJRadioButtonHighlight() {
		if (jRadioButtonHighlight == null) {
			jRadioButtonHighlight = new JRadioButton();
			jRadioButtonHighlight.setText("Highlighted");
			jRadioButtonHighlight.setFont(new Font("SansSerif",Font.PLAIN,10));
			jRadioButtonHighlight.setToolTipText("elements of current module are higlighted");
			jRadioButtonHighlight.addItemListener(new java.awt.event.ItemListener() { 
				public void itemStateChanged(java.awt.event.ItemEvent e) { 
					// An ItemListener is told of both selection and deselection, so only SELECTED
					// is acted on. The state test stops a second refresh, for example when
					// `refreshModuleList` re-selects the mode that is already current.
					if(e.getStateChange()==ItemEvent.SELECTED) {
						if(state==FILTERED) {
							state=HIGHLIGHTED;
							EditorManager.instance().updateModuleDisplay();
						}
					}
				}
			});
			buttonGroup.add(jRadioButtonHighlight);
		}
		return jRadioButtonHighlight;
	}

	/**
	 * This method initializes jRadioButtonFilter	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */    
	private JRadioButton getJRadioButtonFilter() {
		if (jRadioButtonFilter == null) {
			jRadioButtonFilter = new JRadioButton();
			jRadioButtonFilter.setToolTipText("only elements of current module appear below");
			jRadioButtonFilter.setFont(new Font("SansSerif",Font.PLAIN,10));
			jRadioButtonFilter.setText("Filtered");
			jRadioButtonFilter.addItemListener(new java.awt.event.ItemListener() { 
				public void itemStateChanged(java.awt.event.ItemEvent e) { 
					if(e.getStateChange()==ItemEvent.SELECTED) {
						if(state==HIGHLIGHTED) {
							state=FILTERED;
							EditorManager.instance().updateModuleDisplay();
						}
					}
				}
			});
			buttonGroup.add(jRadioButtonFilter);
		}
		return jRadioButtonFilter;
	}

	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */    
	private JComboBox getJComboBox() {
		if (jComboBox == null) {
			Vector module_labels = new Vector();
			module_labels.addElement("no module");
			jComboBox = new JComboBox(module_labels.toArray());
			// Index 0 is the "no module" placeholder; `setCurrentModuleLabel` never searches it.
			jComboBox.setSelectedIndex(0);
			jComboBox.setFont(new Font("SansSerif",Font.PLAIN,10));
			// Every item event triggers a display update, with no filter on SELECTED. That
			// includes both halves of a user change and the events fired while `refreshModuleList`
			// or `setCurrentModuleLabel` rework the combo.
			jComboBox.addItemListener(new java.awt.event.ItemListener() { 
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					EditorManager.instance().updateModuleDisplay();
				}
			});		
		}
		return jComboBox;
	}

	// ***************************************** PUBLIC METHODS
	
	public void addModule(CGObject new_module) {
		// Appends the module's LABEL value at the end without checking for duplicates. The combo
		// must exist already, which the constructor ensures.
		jComboBox.addItem(new_module.getPropertyValue("LABEL"));
	}
	
	public void refreshModuleList() {
		// The list is rebuilt from scratch, so the old selection is lost. The combo's default
		// model selects the first item added, so "no module" ends up selected.
		jComboBox.removeAllItems();
		jComboBox.addItem("no module");
		ModuleProperty moduleProp=(ModuleProperty)EditorManager.instance().getVocabulary().getProperty("MODULES");
		for(Iterator i=moduleProp.getIterator(); i.hasNext();) {
			CGObject module = (CGObject)i.next();
			jComboBox.addItem(module.getPropertyValue("LABEL"));
		}
		// The radio buttons are re-synchronised with `state`. Their listeners see that the mode
		// has not changed and trigger no update.
		if(state==FILTERED)
			jRadioButtonFilter.setSelected(true);
		if(state==HIGHLIGHTED)
			jRadioButtonHighlight.setSelected(true);
	}	
	
	public int getState() {
		return state;
	}

	public String getCurrentModuleLabel() {
		// Gives "no module" while the placeholder is chosen.
		return (String)jComboBox.getSelectedItem();
	}
	
	public void setCurrentModuleLabel(String label) {
		// The search starts at 1, which skips the placeholder, so passing "no module" ends in the
		// message below. When no label matches, the selection stays as it was.
		for(int i=1; i<jComboBox.getItemCount(); i++) {
			if(label.equals(jComboBox.getItemAt(i))) {
				jComboBox.setSelectedIndex(i);
				return;
			}
		}
		System.out.println("can't find module in ModuleSelectorPanel combo:");
	}
}
