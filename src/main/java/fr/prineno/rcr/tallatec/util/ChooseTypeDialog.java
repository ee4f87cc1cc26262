/*
 * Modal dialog for picking one type from a HierarchyProperty in three ways, each on its own tab.
 * The first filters a list by a typed label prefix, the second browses a specialization tree
 * rooted at the initial type or at the hierarchy root, and the third browses a tree from the
 * hierarchy root. Each Swing component is built lazily by a getter on its first call, and
 * initialize wires them into the content pane. The OK handler reads the selection of the visible
 * tab into found_obj and type_avail, which the caller reads through isOK and getType_2 once the
 * modal dialog closes.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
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
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Dialog box for choosing a given type
 */
public class ChooseTypeDialog extends JDialog {

	/**
	 * These are tab indices for setCurrentMode: the tabs are added as search, specialize and
	 * generalize, so specialize is 1 and generalize is 2.
	 */
	public final static int MODE_SEARCH_BY_NAME = 0;
	public final static int MODE_GENERALIZE = 2;
	public final static int MODE_SPECIALIZE = 1;

	private JPanel jContentPane = null;

	protected HierarchyProperty hprop = null;
	
	private CGObject initialType = null;

	/**
	 * type_avail is true only after OK found a non-null CGObject; otherwise found_obj can keep an
	 * older value, which is why getType_2 checks the flag.
	 */
	protected boolean type_avail = false;
	protected CGObject found_obj = null;
	/**
	 * Shared buffer of HierarchyProperty.HNode entries that match the typed prefix; it is cleared
	 * and refilled on each edit and then passed to jList.setListData.
	 */
	protected Vector labels = new Vector();

	private JPanel jPanel = null;
	private JButton jButton = null;
	private JButton jButton1 = null;
	private JTabbedPane jTabbedPane = null;
	private JScrollPane jScrollPane = null;
	private JTree jTree = null;
	private JScrollPane jScrollPane1 = null;
	private JTree jTree1 = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JLabel jLabel = null;
	private JTextField jTextField = null;
	private JList jList = null;
	private JScrollPane jScrollPane2 = null;

	/**
	 * Initial type is used as root of the specialization tree
	 */
	public ChooseTypeDialog(HierarchyProperty hprop, CGObject initial_type) {
		super(EditorManager.instance().getFrame(), "Type definition", true);
		this.initialType = initial_type;
		this.hprop = hprop;
		initialize();
	}

	/**
	 * Without an initial type, the specialize tree starts from the hierarchy root.
	 */
	public ChooseTypeDialog(HierarchyProperty hprop) {
		super(EditorManager.instance().getFrame(), "Type definition", true);
		this.hprop = hprop;
		initialize();
	}

	public ChooseTypeDialog(Frame frame, HierarchyProperty hprop) {
		super(frame, "Type definition", true);
		this.hprop = hprop;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		this.setSize(341, 330);
		// The lazy getters return the instances already placed by getJContentPane, and adding a
		// component again to the same container still leaves a single copy.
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
			jButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The flag is cleared first, so an OK press that finds nothing leaves the
					// dialog open and isOK false.
					type_avail = false;

					// The cases follow the tab indices in the order the tabs were added in
					// getJTabbedPane; the right-to-left orientation changes only where tabs are
					// drawn, not their indices.
					switch (jTabbedPane.getSelectedIndex()) {
					case 0: // search by name
						int index = -1;
						// A list with exactly one match is accepted without a selection. Otherwise
						// the selected row is used, and getSelectedIndex returns -1 when nothing
						// is selected, so no type is found.
						if (jList.getModel().getSize() == 1) {
							index = 0;
						} else {
							index = jList.getSelectedIndex();
						}

						if (index >= 0) {
							HierarchyProperty.HNode listNode = (HierarchyProperty.HNode) jList.getModel().getElementAt(index);
							found_obj = listNode.cog;
							type_avail = found_obj != null;
						}
						break;
					case 1: // specialize
					{
						TreePath specializePath = jTree1.getSelectionPath();
						if (specializePath != null) {
							HierarchyProperty.HNode specializeNode = (HierarchyProperty.HNode) specializePath.getLastPathComponent();
							found_obj = specializeNode.cog;
							type_avail = found_obj != null;
						}
					}
						break;
					case 2: // generalize
					{
						TreePath generalizePath = jTree.getSelectionPath();
						if (generalizePath != null) {
							HierarchyProperty.HNode generalizeNode = (HierarchyProperty.HNode) generalizePath.getLastPathComponent();
							found_obj = generalizeNode.cog;
							type_avail = found_obj != null;
						}
					}
						break;
					}
					if (type_avail) {
						ChooseTypeDialog.this.dispose();
					}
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
			jButton1.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Cancel clears the flag, so getType_2 returns null whatever found_obj holds.
					type_avail = false;
					ChooseTypeDialog.this.dispose();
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
			jTabbedPane.setComponentOrientation(java.awt.ComponentOrientation.RIGHT_TO_LEFT);
			jTabbedPane.addTab("Search by name", null, getJPanel1(), "Retrieve type by name");
			jTabbedPane.addTab("Specialize", null, getJScrollPane1(), "Choose more specialized type");
			jTabbedPane.addTab("Generalize", null, getJScrollPane(), "Choose more general type");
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
			// The generalize tree always starts from the hierarchy root.
			jTree = new HierarchyJTree(hprop.getRoot());
		}
		return jTree;
	}

	/**
	 * This method initializes jScrollPane1
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new JScrollPane();
			jScrollPane1.setName("Specialize");
			jScrollPane1.setViewportView(getJTree1());
		}
		return jScrollPane1;
	}

	/**
	 * This method initializes jScrollPane2
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane2() {
		if (jScrollPane2 == null) {
			jScrollPane2 = new JScrollPane(getJList());
		}
		return jScrollPane2;
	}

	/**
	 * This method initializes jTree1
	 * 
	 * @return javax.swing.JTree
	 */
	private JTree getJTree1() {
		if (jTree1 == null) {
			TreeNode node;
			// initialType is set only by the constructor that takes a CGObject; its node is looked
			// up by id, and the specialize tree starts there.
			if (initialType == null)
				node = hprop.getRoot();
			else
				node = hprop.searchNodeById(initialType.getId()); 
			jTree1 = new HierarchyJTree(node, true);
		}
		return jTree1;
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
			// The text field in jPanel2 is created before the list in jScrollPane2, but its
			// document touches jList only when the text changes, which is after construction.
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
					public void insertString(int iOffset, String str, AttributeSet attrSet) throws BadLocationException {

						if (str == null)
							return;

						String newValue;
						// The new text is built by splicing str in at iOffset before the document
						// changes, so the list matches the text as it will read after
						// super.insertString. For example, "anim" with "a" inserted at 4 gives
						// "anima".
						String oldValue = getText(0, getLength());
						newValue = oldValue.substring(0, iOffset) + str + oldValue.substring(iOffset);

						// newValue is empty only when both the old text and the inserted string
						// are empty, and the list is then left as it was.
						if (newValue.length() > 0) {
							labels.clear();

							hprop.getLabelsBeginingWith(newValue, labels);
							jList.removeAll();
							jList.setListData(labels);
						}
						super.insertString(iOffset, str, attrSet);
					}

					/**
					 * The list is filtered again on the text left after the removal; an empty
					 * text leaves the list empty.
					 */
					public void remove(int iOffset, int iLength) throws BadLocationException {
						super.remove(iOffset, iLength);

						String newValue = getText(0, getLength());
						labels.clear();
						if (newValue.length() > 0)
							hprop.getLabelsBeginingWith(newValue, labels);
						jList.setListData(labels);
					}
				}
			};
			jTextField.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent e) {
				}
			});
		}
		return jTextField;
	}

	/**
	 * This method initializes jList
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJList() {
		if (jList == null) {
			jList = new JList();
			jList.setCellRenderer(new MyCellRenderer());
		}
		return jList;
	}

	public boolean isOK() {
		return this.type_avail;
	}

	public CGObject getType_2() {
		if (type_avail)
			return this.found_obj;
		return null;
	}

	class MyCellRenderer extends JLabel implements javax.swing.ListCellRenderer {

		protected Font defaultFont = new Font("SansSerif", Font.PLAIN, 11);

		// This is the only method defined by ListCellRenderer.
		// We just reconfigure the JLabel each time we're called.

		public Component getListCellRendererComponent(JList list, Object value, // value
																				// to
																				// display
				int index, // cell index
				boolean isSelected, // is the cell selected
				boolean cellHasFocus) // the list and the cell have the focus
		{

			if (value instanceof HierarchyProperty.HNode) {
				CGObject cog = ((HierarchyProperty.HNode) value).cog;
				// HNode values show the node's LABEL; any other value leaves this label with the
				// text and colours set by the previous call.
				String txt = (String) cog.getPropertyValue("LABEL");
				if (cog.getNature() == 4) { // add signature if a
											// TYPE
					SignatureProperty signProp = (SignatureProperty) cog.getProperty("signature");
					txt = txt + " (" + signProp.getSignatureString(",") + ")";
				}
				setText(txt);
				setToolTipText(cog.toString());
				Color bg_color = null;
				Color fg_color = null;
				// Selected rows get a blue background with white text; other rows alternate white
				// for even indices and light grey for odd ones, so row 0 is white and row 1 grey.
				if (isSelected) {
					bg_color = new Color(0.290f, 0.349f, 0.643f);
					fg_color = Color.white;
				} else {
					if (index % 2 == 0) {
						bg_color = Color.white;
					} else {
						bg_color = new Color(0.933f, 0.933f, 0.933f);
					}
					fg_color = Color.black;

				}
				setForeground(fg_color);
				setBackground(bg_color);
				// JLabel is not opaque by default, so without this the background colour would not
				// be painted.
				setOpaque(true);
				setFont(defaultFont);
			}
			return this;
		}
	}

	/**
	 * mode is passed straight through as a tab index, so MODE_SEARCH_BY_NAME, MODE_SPECIALIZE and
	 * MODE_GENERALIZE select the tab with the same index.
	 */
	public void setCurrentMode(int mode) {
		jTabbedPane.setSelectedIndex(mode);
	}
}
