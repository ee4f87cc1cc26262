/*
 * Modal dialog that gathers RDF import options and, on OK, asks for a file, parses it with Jena
 * into an in-memory model, and passes each statement to one of two converters that write into the
 * project's knowledge base. The widgets are built lazily by the get methods, all reached from
 * initialize through getJContentPane, so every radio button and checkbox exists before the OK
 * listener reads it. The OK handler runs these steps in order: name check, parse, optional new
 * project, saving of open editions, conversion, optional graph split, and view refresh. A failure
 * at any early step returns with the dialog still open. isOk tells the caller whether an import
 * completed.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.JenaException;
import com.hp.hpl.jena.util.FileUtils;
import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.KnowledgeBase;
import fr.prineno.rcr.tallatec2.ui.action.project.NewAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;
import fr.prineno.rcr.rdf2cg.ClassicRDF2CG;
import fr.prineno.rcr.rdf2cg.Environment;
import fr.prineno.rcr.rdf2cg.IConverter;
import fr.prineno.rcr.rdf2cg.JF_RDF2CG;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;

public class ImportRDFDialog extends JDialog
{

	private JPanel jContentPane = null;
	private JPanel mainPanel = null;
	private JPanel panelNorth = null; 
	private JPanel panelSouth = null;

	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;

	private JRadioButton rbAddToCurrent;
	private JRadioButton rbCreateNewProject;
	private JRadioButton rbModeD;
	private JRadioButton rbModeJF;
	private JRadioButton rbAutomaticFormat;
	private JRadioButton rbXMLFormat;
	private JRadioButton rbN3Format;
	private JRadioButton rbTurtleFormat;
	private JCheckBox cbSplitGraph;
	private JCheckBox cbNormalizeGraph;
	private JTextField graphNameTextField = null;
	/**
	 * Set to true only at the very end of a successful OK path; cancelling or closing the dialog
	 * leaves it false.
	 */
	private boolean ok=false;
	
    /** edited project */
    protected ITallatecProject pEnv;

    public ImportRDFDialog(ITallatecProject pEnv)
    {
        // The dialog is modal and owned by the project's frame, so the caller's code waits until
        // the dialog is disposed.
        super(pEnv.getFrame(), true);
        this.pEnv = pEnv;
		setTitle("Import RDF/RDFS files");
		initialize();
    }

	/**
	 * This method initializes this
	 */
	private void initialize()
	{
		this.setContentPane(getJContentPane());
		this.pack();
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane()
	{
		// Each panel getter builds its component once and returns the cached one afterwards, so
		// repeated calls never add widgets twice.
		if (jContentPane == null)
		{
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getMainPanel(), BorderLayout.CENTER);
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * This method initializes panelSouth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth()
	{
		if (panelSouth == null)
		{
			panelSouth = new JPanel();
			panelSouth.add(getJButtonOK(), null);
			panelSouth.add(getJButtonCancel(), null);
		}
		return panelSouth;
	}

	/**
	 * This method initializes jButtonOK
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOK()
	{
		if (jButtonOK == null)
		{
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					// The trimmed text is used only for this emptiness check; the prefix given to
					// the converter is read again untrimmed, so " _graph " passes the check and
					// keeps its spaces.
					String graph_name = graphNameTextField.getText().trim();
					if (graph_name.trim().length()==0)
					{
						JOptionPane.showMessageDialog(pEnv.getFrame(),
								"need a graph name for output",
								"unable to import",
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					
					JFileChooser fc = new JFileChooser();
					int returnVal = fc.showOpenDialog(pEnv.getFrame());
					if (returnVal == JFileChooser.APPROVE_OPTION)
					{
						File iFile = fc.getSelectedFile();
						// the format chosen; automatically, the one of the file's extension
						String rdfLang = rbN3Format.isSelected() ? "N3" : rbTurtleFormat.isSelected() ? "TURTLE"
								: rbXMLFormat.isSelected() ? "RDF/XML" : FileUtils.guessLang(iFile.getName(), "RDF/XML");
						// The prefix names the fact graph that the split step looks up later, so
						// the same string must reach both the Environment and kb.getFactGraph.
						String prefixGraphName = graphNameTextField.getText();
						String default_lang = "en";

						// The file is parsed before the project is changed in any way, so a file
						// that cannot be read or parsed leaves the current project untouched.
						Model model = ModelFactory.createDefaultModel();
						// The stream is closed by try-with-resources. On an IOException or a parse
						// error an error message is shown, the dialog stays open, and ok stays false.
						try (InputStream in = new FileInputStream(iFile))
						{
							// The file is parsed with an empty base URI.
							model.read(in,"",rdfLang);
						} 
						catch (IOException | JenaException ioe) 
						{
							JOptionPane.showMessageDialog(pEnv.getFrame(),
									ioe.getMessage(),
									"unable to import",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						// A new project is created only after the parse has succeeded, so a bad
						// file never produces an empty project.
						if (rbCreateNewProject.isSelected())
						{
							NewAction newAction = new NewAction(pEnv);
							newAction.actionPerformed(null);
						}
						// The knowledge base is read only after the optional new-project step, so
						// any knowledge base that step installs is the one the import fills.
						KnowledgeBase kb = pEnv.getKnowledgeBase();
						// The open editions write their changes into the project first: the save of
						// a type edition rebuilds its hierarchy from what it shows.
						try
						{
							pEnv.saveEditions();
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
							JOptionPane.showMessageDialog(pEnv.getFrame(),
									"The open editions could not be saved: " + ex.getMessage(),
									"unable to import",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						// The Environment bundles the target knowledge base, the "en" language
						// tag, the graph name prefix and the parsed model for the chosen
						// converter.
						Environment env = new Environment(kb, default_lang, prefixGraphName, model);

						IConverter conv;
						// The JF converter is used only when its radio button is selected;
						// otherwise, including the default selection, the classic converter runs.
						if (rbModeJF.isSelected())
						{
							conv = new JF_RDF2CG(env);
						}
						else
						{
							conv = new ClassicRDF2CG(env);
						}

						// Statements are processed one at a time; a statement that throws is
						// printed and skipped, so the others are still converted.
						StmtIterator iterator = model.listStatements();
						while(iterator.hasNext())
						{
							Statement statement = iterator.next();
							try 
							{	
								conv.process(statement);		
							} 
							catch (Exception ex) 
							{
								System.out.println("Error with statement: "+statement+"\n"+ex.getMessage());
								ex.printStackTrace();
							}
						}
						// terminate is called once, after every statement has been passed to
						// process.
						conv.terminate();

						if (cbSplitGraph.isSelected())
						{
							// The split applies only to the fact graph whose name equals the
							// prefix exactly; if no such graph exists, nothing is split.
							CGraph graph = kb.getFactGraph(prefixGraphName);
							if (graph!=null)
							{
								CGraph[] graphs = graph.split(prefixGraphName);
								// The original graph is replaced only when the split yields more
								// than one part. For example, three parts cause the original to be
								// deleted and the three to be added, while a single part keeps the
								// original as it is.
								if (graphs.length>1)
								{
									kb.delete(graph);
									for (CGraph g : graphs)								
									{
										kb.addGraph(g);
									}
								}
							}
						}
						
						// ok becomes true only on this path, after the project model, the type
						// views and the open type editions are reloaded so they show the imported
						// graphs and types; the project then has changes to save.
						pEnv.reloadProjectModel();
						pEnv.updateTypeViews();
						// Edition slots 1 to 3 are each handed back their own edited object; empty
						// slots are skipped.
						for (int h = 1; h <= 3; h++)
						{
							JGraphEdition edition = pEnv.getEditionHandler().getEdition(h);
							if (edition != null)
								edition.replaceEditedObject(edition.getEditedObject());
						}
						pEnv.dirtyGraphSet();
						ok = true;
						dispose();
					}
				}
			});
		}
		return jButtonOK;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel()
	{
		if (jButtonCancel == null)
		{
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Disposing here without touching ok keeps isOk false, so the caller treats a
					// cancel like a closed dialog.
					dispose();
				}
			});
		}
		return jButtonCancel;
	}

    /**
     * Wraps the panel in a JIDE titled border whose line shades from dark blue to the
     * look-and-feel control colour, adding an empty 2-pixel inset at the top inside it.
     */
    private void setTitledBorder(JPanel panel, String title)
    {
        Border border = new JideTitledBorder
        (
           new PartialGradientLineBorder
           ( 
              new Color[]{new Color(0,0,128), UIDefaultsLookup.getColor("control")},
              2,
              1 ), 
              title, 
              4, 
              2
        );
        panel.setBorder(BorderFactory.createCompoundBorder(border,
                BorderFactory.createEmptyBorder(2,0,0,0))
                );        
    }

	/**
	 * Lays out two columns: input format and conversion mode on the left, destination and graph
	 * options on the right. The defaults are automatic format, the classic mode and splitting
	 * turned on.
	 */
	private JPanel getMainPanel()
	{
		if (mainPanel == null)
		{
			mainPanel = new JPanel(new GridLayout(0, 2));
			// left and right columns
			JPanel leftPanel = new JPanel(new VerticalFlowLayout());
			JPanel rightPanel = new JPanel(new VerticalFlowLayout());
			mainPanel.add(leftPanel);
			mainPanel.add(rightPanel);
			
	        // import format
	        JPanel importFormatPanel = new JPanel(new VerticalFlowLayout());
	        setTitledBorder(importFormatPanel,"Input format");

	        rbAutomaticFormat = new JRadioButton("Automatically (with file extension)");
	        rbXMLFormat = new JRadioButton("RDF/XML");
	        rbN3Format = new JRadioButton("Notation3 (N3)");
	        rbTurtleFormat = new JRadioButton("Turtle");

	        ButtonGroup formatGroup = new ButtonGroup();
	        formatGroup.add(rbAutomaticFormat);
	        formatGroup.add(rbXMLFormat);
	        formatGroup.add(rbN3Format);
	        formatGroup.add(rbTurtleFormat);

	        rbAutomaticFormat.setSelected(true);
	        
	        importFormatPanel.add(rbAutomaticFormat);
	        importFormatPanel.add(rbXMLFormat);
	        importFormatPanel.add(rbN3Format);
	        importFormatPanel.add(rbTurtleFormat);

	        leftPanel.add(importFormatPanel);
	        
	        // output mode
	        JPanel outputModePanel = new JPanel(new VerticalFlowLayout());
	        setTitledBorder(outputModePanel,"Conversion mode");

	        rbModeD = new JRadioButton("Classic");
	        rbModeJF = new JRadioButton("JF");

	        ButtonGroup modeGroup = new ButtonGroup();
	        modeGroup.add(rbModeD);
	        modeGroup.add(rbModeJF);

	        rbModeD.setSelected(true);
	        
	        outputModePanel.add(rbModeD);
	        outputModePanel.add(rbModeJF);

	        leftPanel.add(outputModePanel);

			// output destination
	        JPanel outputDestPanel = new JPanel(new VerticalFlowLayout());
	        setTitledBorder(outputDestPanel,"Output destination");

	        rbAddToCurrent = new JRadioButton("Add to current project");
	        rbCreateNewProject = new JRadioButton("Create new project");

	        ButtonGroup destGroup = new ButtonGroup();
	        destGroup.add(rbAddToCurrent);
	        destGroup.add(rbCreateNewProject);

	        // When the project is closed there is nothing to add to, so adding is disabled and
	        // creating a new project is preselected; that destination then triggers NewAction in
	        // the OK handler.
	        if (pEnv.isClosed())
	        {
		        rbAddToCurrent.setEnabled(false);
		        rbCreateNewProject.setSelected(true);
	        	
	        }
	        else
	        {
		        rbAddToCurrent.setSelected(true);
	        }
	        
	        outputDestPanel.add(rbAddToCurrent);
	        outputDestPanel.add(rbCreateNewProject);

	        rightPanel.add(outputDestPanel);

			// after processing
	        JPanel afterPanel = new JPanel(new VerticalFlowLayout());
	        setTitledBorder(afterPanel,"Graph options");

	        cbSplitGraph = new JCheckBox("Split graph (several connected component)");	        
	        cbNormalizeGraph = new JCheckBox("Normalize graph(s)");
	        cbSplitGraph.setSelected(true);
	        
	        afterPanel.add(cbSplitGraph);
	        afterPanel.add(cbNormalizeGraph);

	        // graph name
	        
	        graphNameTextField = new JTextField("_graph");
	        afterPanel.add(new JLabel("Graph name (or prefix)"));
	        afterPanel.add(graphNameTextField);
	        
	        rightPanel.add(afterPanel);
		}
		return mainPanel;
	}

	private JPanel getJPanelNorth()
	{
		if (panelNorth == null)
		{
			panelNorth = new JPanel();
			panelNorth.setLayout(new VerticalFlowLayout());
			String msg = "Select options and valid before selecting a file to import";
			panelNorth.add(new JLabel(msg));
		}
		return panelNorth;
	}
	
	/**
	 * Returns true only after the OK handler has finished the whole import.
	 */
	public boolean isOk()
	{
		return ok;
	}

}
