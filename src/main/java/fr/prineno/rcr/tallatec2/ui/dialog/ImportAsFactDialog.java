/*
 * Modal dialog that copies the graph under edition into a new fact. The user gives a name and
 * picks a fact set among the children of the project's fact root. OK then saves the edition,
 * clones the graph, gives the clone a new id, the name and the set, and adds it to the knowledge
 * base and the project model. The panels are built lazily by their getters, the first time
 * initialize asks for them. isOk lets the caller learn after the dialog closes whether a copy was
 * made.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.project.ProjectModel;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.dgc.VMID;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for copying the edited graph as a new fact
 */
public class ImportAsFactDialog extends JDialog
{
	private JPanel jContentPane = null;
	//store the list of available factsets
	private JPanel panelList = null;
	//header message
	private JPanel panelNorth = null;
	//the buttons
	private JPanel panelSouth = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	
	private JTextField textField = null;
	private JComboBox combo = null;
	
	private JGraphEdition edition;
	private CGraph graph;

	private boolean ok = false;
	protected ITallatecProject pEnv;
	
	public ImportAsFactDialog(ITallatecProject pEnv,CGraphEdition edition)
	{
		super(pEnv.getFrame(), true);
		this.pEnv = pEnv;
		this.edition=edition;
		// The graph is read from the edition once, when the dialog is built.
		graph=(CGraph)edition.getEditedObject();
		this.setTitle("Copy graph as new fact");
		initialize();
	}

	private void initialize() {
		// Fixed size; the content is not packed.
		this.setSize(350, 270);
		this.setContentPane(getJContentPane());
	}


	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanelList(), BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);	
		}
		return jContentPane;
	}
	
	
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			panelSouth.add(getJButtonOK(), null);
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}
	
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					//build a full copy of the graph
					String graph_name =textField.getText().trim();
					// A blank name shows an error and leaves the dialog open so that the user can
					// retry.
					if(graph_name.trim().length()==0){
						JOptionPane.showMessageDialog(pEnv.getFrame(),
								"give it a name !", "unable to copy graph", JOptionPane.ERROR_MESSAGE);
						return;
					}
					try {
						// Saves the edition before the copy; a failure is only printed, and the
						// copy still goes ahead.
						edition.save();
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
                     // The clone gets its own identity, name and set below, and the edited graph
                     // is left unchanged by these setters.
                     CGraph new_graph=(CGraph)(graph.clone());
                     // a fact of its own: each copy gets a new id
                     new_graph.setId(new VMID().toString());
                     new_graph.setName(graph_name);
                     // The set is the name chosen in the combo box.
                     new_graph.setSet(combo.getSelectedItem().toString());
                     // The copy joins the project's facts; the model is reloaded after insertion
                     // so the project tree shows the new graph, and the graph set is then marked
                     // as modified.
                     pEnv.getKnowledgeBase().addGraph(new_graph);
                     pEnv.getProjectModel().insertInModel(new_graph);
      				pEnv.getProjectModel().reload();
					pEnv.dirtyGraphSet();
									
					// This is the only place that sets ok, so Cancel or closing the window leaves
					// it false.
					ok=true;
					// Closing the modal dialog returns control to the caller that showed it.
					ImportAsFactDialog.this.dispose();										
				}
			});
		}
		return jButtonOK;
	}
	
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					ImportAsFactDialog.this.dispose();
				}
			});
		}
		return jButtonCancel;
	}
	
	private JPanel getJPanelList() {
		if (panelList == null) {
			panelList = new JPanel(new VerticalFlowLayout());
			
			textField=new JTextField("");
			panelList.add(new JLabel("Graph name"));
			panelList.add(textField);
			
			ProjectModel.ProjectNode node=pEnv.getProjectModel().getFactRoot();
			// A TreeSet sorts the set names and drops duplicates, so children b, a, b give a then
			// b.
			TreeSet sets=new TreeSet();
			for(int i=0;i<node.getChildCount();i++){				
				Object set = node.getChildAt(i);
				sets.add(set.toString());
			}
			panelList.add(new JLabel("Set of facts"));
			// The combo box lists the names in sorted order, and the first one is selected at the
			// start.
			combo=new JComboBox(sets.toArray());
			panelList.add(combo);
		}
		return panelList;
	}
	
	
	private JPanel getJPanelNorth() 
	{
		if (panelNorth == null) 
		{
			panelNorth = new JPanel();
			panelNorth.setLayout(new VerticalFlowLayout());
			String msg = "Rename graph and choose the target set of facts";
			panelNorth.add(new JLabel(msg));

		}
		return panelNorth;
	}
	
	/**
	 * True only after OK has added the copy.
	 */
	public boolean isOk() {
		return ok;
	}
}
