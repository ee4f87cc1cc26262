package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.HierarchyJTree;
import fr.prineno.rcr.tallatec2.ui.util.LabelUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreePath;

/**
 * Dialog for selecting a type by writing its name (in a list) or by choosing it in a tree.
 */
public class ChooseTypeDialog2 extends JDialog {

	/**
	 * The dialog is opened with the search 'by name'
	 */
	public static final int MODE_SEARCH_BY_NAME = 0;
	/**
	 * The dialog is opened with the type tree
	 */
	public static final int MODE_ONTO_TREE = 1;

	private JPanel jContentPane = null;
	private String initialType = null;
	protected boolean type_avail = false;
	protected String found_obj = null;
	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private JTabbedPane jTabbedPane = null;
	private JScrollPane jScrollPane = null;
	private HierarchyJTree jTree = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JList jList = null;
	private JScrollPane jScrollPane2 = null;
	private ITallatecProject pEnv;
	private int typeH;

	/**
	 * @param pEnv the project
	 * @param typeH 1 for concept types, 2 for relation types, 3 for nesting types
	 * @param initial_type the label of the displayed type
	 */
	public ChooseTypeDialog2(ITallatecProject pEnv, int typeH, String initial_type) {

		// The dialog is modal, so the constructor's caller blocks in setVisible until OK or Cancel
		// disposes it.
		super(pEnv.getFrame(), "Type selection", true);
		this.pEnv = pEnv;
		this.initialType = initial_type;
		this.typeH = typeH;

		// Initialize dialog
		initialize();

	}

	/**
	 * This method initializes this dialog
	 */
	private void initialize() {
		this.setSize(341, 330);
		this.setContentPane(getJContentPane());
		this.getJContentPane().add(getJPanel(), BorderLayout.SOUTH);
		this.getJContentPane().add(getJTabbedPane(), BorderLayout.CENTER);
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getJPanel(), BorderLayout.SOUTH);
			jContentPane.add(getJTabbedPane(), BorderLayout.CENTER);
		}
		return jContentPane;
	}


	/**
	 * This method initializes jPanel
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.add(getJButton(), null);
			jPanel.add(getJButton1(), null);
		}
		return jPanel;
	}

	/**
	 * This method initializes jButton
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton() {
		if (jButton == null) {
			jButton = new JButton();
			jButton.setText("OK");
			jButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Reset on each press. If nothing usable is selected, the dialog stays open.
					type_avail = false;
					switch (jTabbedPane.getSelectedIndex()) {
					// Tab indices follow the addTab order: 0 is the name search and 1 is the tree.
					// MODE_SEARCH_BY_NAME and MODE_ONTO_TREE rely on this order.
					case 0: //retrieve If this is the Find tab
						int index = -1;
						// A single match is taken even when it is not selected.
						if (jList.getModel().getSize() == 1) // only one element : take it
							index = 0;
						else
							index = jList.getSelectedIndex();
						if (index >= 0) {
							found_obj = (String) jList.getModel().getElementAt(index);
							type_avail = (found_obj != null);
						}
						break;
					case 1: //if this is the navig tree tab

						TreePath selPath = jTree.getSelectionPath();
						if (selPath != null) {
							Hierarchy.HNode node = (Hierarchy.HNode) selPath.getLastPathComponent();
							found_obj = node.cog;
							type_avail = (found_obj != null);
						}
						break;
					}
					if (type_avail) dispose();
				}
			});

		}

		return jButton;
	}

	/**
	 * This method initializes jButton1
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getJButton1() {
		if (jButton1 == null) {
			jButton1 = new JButton();
			jButton1.setText("Cancel");
			jButton1.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					type_avail = false;
					dispose();
				}
			});

		}
		return jButton1;
	}

	/**
	 * This method initializes jTabbedPane	
	 *
	 * @return javax.swing.JTabbedPane
	 */
	private JTabbedPane getJTabbedPane() {
		if (jTabbedPane == null) {
			jTabbedPane = new JTabbedPane();
			jTabbedPane.setComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			jTabbedPane.addTab("Search by name", null, getJPanel1(), "Retrieve type by name");
			jTabbedPane.addTab("Select in type tree", null, getJScrollPane(),
			"Choose type onto the tree representation");
		}
		return jTabbedPane;
	}

	/**
	 * This method initializes jScrollPane	
	 *
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTree());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTree	
	 *
	 * @return javax.swing.JTree
	 */
	private JTree getJTree() {
		if (jTree == null) {
			jTree = new HierarchyJTree(pEnv, typeH, false);
			if (initialType != null) {
				// Preselects the paths of the initial type in the tree.
				jTree.setSelectionPaths(jTree.getPaths(jTree, initialType));
			}
		}
		return jTree;
	}

	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane(getJList());
		}
		return jScrollPane2;
	}

	/**
	 * This method initializes jPanel1	
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.setName("");
			jPanel1.add(getJPanel2(), BorderLayout.NORTH);
			jPanel1.add(getJScrollPane2(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel2	
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jLabel = new JLabel();
			jLabel.setText("type name: ");
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BorderLayout());
			jPanel2.add(jLabel, BorderLayout.WEST);
			jPanel2.add(getJTextField(), BorderLayout.CENTER);
		}
		return jPanel2;
	}

	/**
	 * This method initializes jTextField	
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getJTextField() {
		if (jTextField == null) {
			jTextField = new JTextField() {
				protected Document createDefaultModel() {
					return new TextDocument();
				}

				class TextDocument extends PlainDocument {
					/**
					 * The match list is rebuilt from the text as it will read after this
					 * insertion. Deleting characters never refreshes it.
					 */
					public void insertString(int offset, String text, AttributeSet a) throws BadLocationException {

						if (text == null) {
							return;
						}

						String oldString = getText(0, getLength());
						String newString =
							oldString.substring(0, offset) +
							text +
							oldString.substring(offset);

						// Inserting an empty string into an empty field leaves the list as it was.
						if (newString.length() > 0) {
							Translator t = null;
							// typeH chooses the translator: 1 concept, 2 relation, 3 nesting
							// types.
							switch (typeH) {
							case 1:
								t = pEnv.getVocabulary().getConceptTypeTranslator();
								break;
							case 2:
								t = pEnv.getVocabulary().getRelationTypeTranslator();
								break;
							case 3:
								t = pEnv.getVocabulary().getNestingTypeTranslator();
								break;
							}

							// Labels are matched by prefix in the project's current language.
							Set<String> labels = LabelUtils.getLabelsBeginingWith(newString,
									t.getLabels(pEnv.getLanguage()));
							// Retrieve search: the list holds the ids of the types found
							Vector<String> ids = new Vector<String>();
							for (String label : labels)
								ids.add(t.getId(label, pEnv.getLanguage()));
							jList.removeAll();
							jList.setListData(ids);

						}
						// The text is stored only after the list has been refreshed.
						super.insertString(offset, text, a);
					}
				}

			};
			jTextField.addKeyListener(new KeyAdapter() { 

				public void keyTyped(KeyEvent e) {    
				}

			});
		}
		return jTextField;
	}

	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			jList.setCellRenderer(new MyCellRenderer());
		}
		return jList;
	}

	/**
	 * True only after OK found a non-null type.
	 */
	public boolean isOK() {
		return type_avail;
	}

	/**
	 * Null unless OK succeeded.
	 */
	public String getType_2() {
		if (type_avail) {
			return found_obj;
		}
		return null;
	}

	class MyCellRenderer extends JLabel implements ListCellRenderer {
		// This is the only method defined by ListCellRenderer.  We just
		// reconfigure the Jlabel each time we're called.

		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);

		public Component
		getListCellRendererComponent(
				JList list, // the list
				Object value, // value to display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{
			if (value instanceof String) {
				String cog = (String) value;
				Translator t = null;
				switch (typeH) {
				case 1:
					t = pEnv.getVocabulary().getConceptTypeTranslator();
					break;
				case 2:
					t = pEnv.getVocabulary().getRelationTypeTranslator();
					break;
				case 3:
					t = pEnv.getVocabulary().getNestingTypeTranslator();
					break;
				}

				String txt = t.getLabel(cog, pEnv.getLanguage());
				// Relation types show their signature. Example: a two-entry signature gives "label
				// (A ,B)", with each entry's parts joined by ";" through ctLabel.
				if (typeH == 2) {
					txt += " (";
					List<String[]> sign = pEnv.getVocabulary().getConjunctiveSignature(cog);
					for (int i = 0; i < sign.size(); i++) {
						String[] ts = sign.get(i);
						if (i > 0) txt += " ,";
						txt += pEnv.ctLabel(ts, ";");
					}
					txt += ")";
				}
				setText(txt);
				// The tooltip shows the raw identifier, not the translated label.
				setToolTipText(cog.toString());

				// Assign the appropriate foreground and background colors
				// based on whether or not this cell is selected
				Color bg_color = null, fg_color = null;
				if (isSelected) {
					bg_color = new Color(0.29f, 0.349f, 0.643f);
					fg_color = Color.white;
				} else {
					// Unselected rows alternate: even indices white, odd ones light grey.
					if (index % 2 == 0)
						bg_color = Color.white;
					else
						bg_color = new Color(0.933f, 0.933f, 0.933f);
					fg_color = Color.black;
				}
				setForeground(fg_color);
				 setBackground(bg_color);

				// Without this the background colour would not be painted, because JLabel is not
				// opaque by default.
				setOpaque(true);

				setFont(defaultFont);
			}
			// For a value that is not a type id, the renderer is returned with the text and colours
			// of the last cell it drew.
			return this;
		}
	}

	/**
	 * Change the dialog behavior
	 * @param mode must be one of the constants {@link #MODE_SEARCH_BY_NAME} or {@link #MODE_ONTO_TREE}
	 */
	public void setCurrentMode(int mode) {
		// mode is used directly as the tab index, so only 0 and 1 are valid.
		jTabbedPane.setSelectedIndex(mode);
	}

}
