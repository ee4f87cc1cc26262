/*
 * Lets the user pick a current module from a combo box and choose whether its elements are
 * highlighted or filtered, reporting each choice to the project through updateModuleDisplay. The
 * combo box holds "no module" at index 0, followed by module labels in the project's language;
 * state holds the display mode and only the radio buttons change it. The getters build each
 * component once. The constructor runs initialize, which must come before addModule and
 * refreshModuleList because those use jComboBox directly.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.Module;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

public class ModuleSelectorPanel extends JPanel {
	/**
	 * Values of state: HIGHLIGHTED marks the current module's elements, FILTERED shows only them.
	 */
	public final static int HIGHLIGHTED=0;
	public final static int FILTERED=1;
	protected int state=HIGHLIGHTED;
	
	private static final long serialVersionUID = 1L;

	private JPanel jPanel = null;

	private JPanel jPanel1 = null;

	private ButtonGroup buttonGroup=new ButtonGroup();
	
	private JRadioButton jRadioButtonHighlight = null;

	private JRadioButton jRadioButtonFilter = null;

	private JLabel jLabel = null;

	private JComboBox jComboBox = null;
	
	private ITallatecProject pEnv;

	public ModuleSelectorPanel(ITallatecProject pEnv) {
		super();
		this.pEnv=pEnv;
		initialize();
	}

	private void initialize() {
        this.setSize(300, 200);
        this.setLayout(new BorderLayout());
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
            VerticalFlowLayout v =new VerticalFlowLayout();
            v.setVgap(1);
            jPanel.setLayout(v);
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
            jLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
            jLabel.setHorizontalAlignment(SwingConstants.LEFT);
            VerticalFlowLayout v =new VerticalFlowLayout();
            v.setVgap(1);
			jPanel1 = new JPanel(v);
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
            jRadioButtonHighlight.setFont(new Font("SansSerif", Font.PLAIN, 10));
            jRadioButtonHighlight.setToolTipText("elements of current module are higlighted");
            jRadioButtonHighlight.addItemListener(new ItemListener() { 
            	public void itemStateChanged(ItemEvent e) {    
            		// Only a selection coming from the other mode counts, so the button group's
            		// deselection events and reselecting the current mode do not trigger a
            		// redisplay.
            		if (e.getStateChange()==ItemEvent.SELECTED && state==FILTERED) {
            			state=HIGHLIGHTED;
            	        pEnv.updateModuleDisplay();	        	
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
            jRadioButtonFilter.setFont(new Font("SansSerif", Font.PLAIN, 10));
            jRadioButtonFilter.setText("Filtered");
            jRadioButtonFilter.addItemListener(new ItemListener() { 
            	public void itemStateChanged(ItemEvent e) {
            		// Mirror of the highlight listener, switching to FILTERED.
            		if (e.getStateChange()==ItemEvent.SELECTED && state==HIGHLIGHTED) {
            			state=FILTERED;
            	        pEnv.updateModuleDisplay();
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
			// At creation "no module" is the only item; module labels are added later through
			// addModule or refreshModuleList.
			Vector module_labels=new Vector();
			module_labels.addElement("no module");
			jComboBox = new javax.swing.JComboBox(module_labels.toArray());
			jComboBox.setSelectedIndex(0);
			jComboBox.setFont(new Font("SansSerif", Font.PLAIN, 10));
			jComboBox.addItemListener(new ItemListener() { 
				public void itemStateChanged(ItemEvent e) {
					// Runs on every item event, and JComboBox reports one change as a deselection
					// plus a selection, so the display can be updated twice; adding or removing
					// items in refreshModuleList can also trigger it.
					pEnv.updateModuleDisplay();	        	
				}
	        });
		}
		return jComboBox;
	}	

	public void addModule(Module new_module) {
		// Appends the module's label, translated through the vocabulary into the project's
		// language, without checking for duplicates.
		jComboBox.addItem(pEnv.getVocabulary().getModuleLabel(new_module.getId(),pEnv.getLanguage()));
	}
	public void refreshModuleList(){
		// Rebuilds the list from the vocabulary, putting "no module" first again.
		jComboBox.removeAllItems();
		jComboBox.addItem("no module");
		Iterator<Module> i=pEnv.getVocabulary().iteratorModules();
		while(i.hasNext()){
			Module module=i.next();
			jComboBox.addItem(pEnv.getVocabulary().getModuleLabel(module.getId(),pEnv.getLanguage()));
		}
		// No radio button is selected at construction, and this is where the one matching state
		// gets selected; its listener ignores the event because state already equals that mode.
		if(state==FILTERED)	{jRadioButtonFilter.setSelected(true);}
		if(state==HIGHLIGHTED) {jRadioButtonHighlight.setSelected(true);}		
	}
	
	public int getState(){return state;}
	
	public String getCurrentModuleLabel() {
		// Returns the label shown, which is "no module" when index 0 is selected.
		return (String)jComboBox.getSelectedItem();
	}
	public void setCurrentModuleLabel(String label) {
		// Starts at 1 so "no module" is never matched; the first equal label is selected, and an
		// unknown label leaves the selection as it was.
		for(int i=1;i<jComboBox.getItemCount();i++) {
			if (label.equals(jComboBox.getItemAt(i))) {
				jComboBox.setSelectedIndex(i);
				return;
			}
		}
	}

}
