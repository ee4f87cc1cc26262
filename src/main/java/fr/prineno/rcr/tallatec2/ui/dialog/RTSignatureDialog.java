/*
 * Shows a modal dialog for editing the conjunctive signature of a relation type. A signature is a
 * list with one entry per argument position, and each entry is an array of concept type ids. The
 * list is loaded from the project vocabulary and edited in place through a two-column table.
 * Column 0 shows the 1-based position. Column 1 shows a ConjunctiveTypePanel, cached per row. The
 * user can change the arity by typing it, picking it from a popup, or pressing Apply. When editing
 * stops, the panel contents are copied back into the list. OK checks the list, may add a new
 * label, stores the signature and marks the graph set dirty.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.WizardButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class RTSignatureDialog extends JDialog implements CellEditorListener {

	/**
	 * When true, the Cancel button is disabled, so the dialog can only be closed by a successful
	 * OK.
	 */
	protected boolean force;

	/**
	 * Shared by the table model, the arity logic and the OK handler, and changed in place by all
	 * of them.
	 */
	protected List<String[]> signature;

	private JPanel jContentPane = null;

	private JScrollPane panelList = null;

	private JPanel panelNorth = null;

	private JPanel panelSouth = null;

	private JButton jButtonOK = null;

	private JButton jButtonCancel = null;

	private JTextField arityTextField = null;

	protected JTable jTable1;

	/**
	 * Keyed by the row index as a string. Entries are not removed when the arity shrinks, so
	 * growing it again reuses the types of a cached panel.
	 */
	protected HashMap<String, ConjunctiveTypePanel> panels = new HashMap<String, ConjunctiveTypePanel>();

	protected JTextField textField;

	protected JButton applyButton = null;

	/**
	 * Stays null unless OK stores a new label.
	 */
	private String newLabel;

	protected ITallatecProject pEnv;
	protected String relationType;

	public RTSignatureDialog(ITallatecProject pEnv, String rtId) {
		this(pEnv, rtId, false);
	}

	public RTSignatureDialog(ITallatecProject pEnv, String rtId, boolean force) {
		super(pEnv.getFrame(), true);
		// textField and signature must be set before initialize(), because building the content
		// pane reads both.
		this.newLabel = null;
		this.textField = new JTextField();
		this.pEnv = pEnv;
		this.force = force;
		this.relationType = rtId;
		this.signature = pEnv.getVocabulary().getConjunctiveSignature(rtId);
		this.initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		this.setContentPane(getJContentPane());
		// Row heights are fitted before pack() so that the dialog's preferred size includes rows
		// taller than the default.
		packRows(2);
		this.pack();
	}

	private void setUpTable() {
		jTable1.setAutoCreateColumnsFromModel(true);
		jTable1.setRowHeight(20);
		jTable1.setShowHorizontalLines(true);
		jTable1.setBackground(this.getBackground());
		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		TableColumn c0 = jTable1.getColumnModel().getColumn(0);
		c0.setMaxWidth(45);
		CellTypeEditor e = new CellTypeEditor();
		// A single instance edits and renders column 1 (String[]) and renders column 0 (String),
		// as chosen by the model's getColumnClass.
		jTable1.setDefaultEditor(String[].class, e);
		jTable1.setDefaultRenderer(String[].class, e);
		jTable1.setDefaultRenderer(String.class, e);
		// Registering the dialog as a listener lets editingStopped refit the row heights after
		// each edit.
		e.addCellEditorListener(this);
		jTable1.setRowSelectionAllowed(true);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

	/**
	 * The JCheckBox given to super is never shown. editorComponent is cleared here and replaced by
	 * a new wrapper panel on each getTableCellEditorComponent call.
	 */
	public class CellTypeEditor extends DefaultCellEditor implements TableCellRenderer {

		String[] currentValue = null;

		public CellTypeEditor() {
			super(new JCheckBox());

			this.editorComponent = null;

			setClickCountToStart(1);
		}

		/**
		 * The model keeps AbstractTableModel's empty setValueAt, so edits reach signature through
		 * fireEditingStopped, not through this value.
		 */
		public Object getCellEditorValue() {
			return currentValue;
		}

		public JComponent getEditorComponent() {
			return editorComponent;
		}

		/**
		 * Column 0 gets a bold, centred position label (row 0 shows "1") with a matte border in
		 * the selection colour when selected. Other columns reuse the editor component, so the
		 * cached panel is what gets painted.
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, final int row, int column) {

			if (column == 0) {
				JLabel label = new JLabel(row + 1 + "", SwingConstants.CENTER);

				label.setFont(new Font("SansSerif", Font.BOLD, 15));
				label.setOpaque(true);
				label.setBackground(jTable1.getBackground());
				label.setForeground(Color.darkGray);
				label.setMinimumSize(new Dimension(10, 0));
				if (isSelected) {
					Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2,
							jTable1.getSelectionBackground());
					label.setBorder(selectedBorder);
				}

				return label;
			} else
				return getTableCellEditorComponent(table, value, isSelected, row, column);
		}

		/**
		 * Creates the panel for a row on first use and caches it. plusAction is deferred with
		 * invokeLater so that the heights are refitted and editing of (row, 1) restarts after the
		 * current event has finished.
		 */
		private ConjunctiveTypePanel getPanelAtRow(final int row) {
			ConjunctiveTypePanel panel = panels.get(row + "");
			if (panel == null) {
				panel = new ConjunctiveTypePanel(pEnv, signature.get(row)) {
					@Override
					public void plusAction() {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								packRows(2);
								jTable1.editCellAt(row, 1);

							}
						});
					}
				};
				panels.put(row + "", panel);

			}
			return panel;
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, final int row,
				int column) {

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			final ConjunctiveTypePanel cpanel = getPanelAtRow(row);
			currentValue = (String[]) value;
			panel.add(cpanel, BorderLayout.CENTER);
			// A new wrapper is built on each call. Adding cpanel moves it out of any earlier
			// wrapper, because a Swing component has only one parent.
			editorComponent = panel;
			return editorComponent;
		}

		/**
		 * Rebuilds every entry of signature from its panel, not just the edited row, before the
		 * listeners are notified. This can create panels for rows that have never been shown.
		 * Removing and re-inserting at i keeps the order.
		 */
		@Override
		protected void fireEditingStopped() {
			for (int i = 0; i < signature.size(); i++) {
				ConjunctiveTypePanel cpanel = getPanelAtRow(i);
				String[] types = cpanel.getTypes();
				signature.remove(i);
				signature.add(i, types);

			}
			super.fireEditingStopped();
		}
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// The children are stacked vertically in the order they are added: the optional label
			// and field, the arity row, the table, and the buttons.
			jContentPane.setLayout(new JideBoxLayout(jContentPane, JideBoxLayout.Y_AXIS));
			// The label editor appears only when a relation type id was given.
			if (this.relationType != null) {
				StyledLabel nameLabel = new StyledLabel("Label of relation type");
				nameLabel.addStyleRange(new StyleRange(2, Color.GRAY));

				jContentPane.add(nameLabel);

				textField.setText(pEnv.getVocabulary().getRelationTypeLabel(relationType, pEnv.getLanguage()));

				jContentPane.add(textField);
			}
			jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
			jContentPane.add(getJPanelList(), BorderLayout.CENTER);
			jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);

		}
		return jContentPane;
	}

	/**
	 * This method initializes panelNorth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();
			panelNorth.add(new JLabel("Arity: "));

			arityTextField = getArityTextField();
			// Starts at the current arity, so the Apply button stays disabled until a different
			// value is typed.
			arityTextField.setText(signature.size() + "");
			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(arityTextField, BorderLayout.CENTER);
			final JButton button = new WizardButton("Select relation type arity");
			ActionListener popupListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					JPopupMenu popup = new JPopupMenu();
					// Entry i sets arity i + 1 and applies it at once. For example, "ternary"
					// writes "3" and calls applyNewArity.
					String[] cardinalityNames = { "unary", "binary", "ternary", "quaternary", "quinary", "senary",
							"septenary", "octal", "nonary", "decimal" };
					for (int i = 0; i < cardinalityNames.length; i++) {
						final int cardinality = i + 1;
						final String drName = cardinalityNames[i];
						Action cardinalityAction = new AbstractAction(drName) {
							public void actionPerformed(ActionEvent e) {
								arityTextField.setText(cardinality + "");
								applyNewArity();

							}
						};
						popup.add(cardinalityAction);
					}
					popup.show(button, 0, button.getHeight());
				}
			};
			button.addActionListener(popupListener);
			// Modifier 2 is the Ctrl mask, so Ctrl+Space in the field opens the same popup below
			// the button.
			arityTextField.registerKeyboardAction(popupListener, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 2),
					JComponent.WHEN_FOCUSED);
			panel.add(button, BorderLayout.EAST);
			panelNorth.add(panel);

			panelNorth.add(getApplyButton());

		}
		return panelNorth;
	}

	/**
	 * Integer.decode also accepts hex and leading-zero octal forms. Text that does not parse, or a
	 * negative value, only beeps. Zero is accepted and empties the list. The Apply button is
	 * disabled only when the arity actually changed.
	 */
	private void applyNewArity() {
		int new_arity = 0;
		try {
			new_arity = Integer.decode(arityTextField.getText());
		} catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (new_arity < 0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		int old_arity = signature.size();
		if (new_arity == old_arity)
			return;
		if (new_arity < old_arity) {
			// Removes from the end so that the remaining indices stay valid. For example, going
			// from 4 to 2 removes indices 3 and 2, then reports rows 2..3 as deleted.
			for (int i = signature.size() - 1; i >= new_arity; i--) {
				signature.remove(i);
			}

			((SignatureTableModel) jTable1.getModel()).fireTableRowsDeleted(new_arity, old_arity - 1);
		}
		if (new_arity > old_arity) {
			// Going from 1 to 3 fills rows 1 and 2. Each takes the non-empty types of its cached
			// panel if one exists, otherwise a single-element array holding the root of the
			// concept type hierarchy.
			for (int i = old_arity; i < new_arity; i++) {
				ConjunctiveTypePanel cpanel = panels.get(i + "");
				String[] types = (String[]) null;
				if (cpanel != null)
					types = cpanel.getTypes();
				if (types == null || types.length == 0) {
					types = new String[] { pEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false) };
				}
				signature.add(i, types);
			}
			((SignatureTableModel) jTable1.getModel()).fireTableRowsInserted(old_arity, new_arity - 1);

		}
		applyButton.setEnabled(false);
	}

	/**
	 * Created once and disabled at first. The arity field's document enables it when the typed
	 * number differs from the current size.
	 */
	private JButton getApplyButton() {
		if (applyButton != null)
			return applyButton;

		applyButton = new JButton();
		applyButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
		applyButton.setMargin(new Insets(1, 1, 1, 1));
		applyButton.setToolTipText("Apply new arity");
		Action applyAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				applyNewArity();
			}
		};
		applyButton.setAction(applyAction);
		applyButton.setEnabled(false);
		applyButton.setText("Apply");
		return applyButton;
	}

	/**
	 * This method initializes panelList
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJPanelList() {
		if (panelList == null) {
			panelList = new JScrollPane();
			// The model must exist before setUpTable, which reads column 0 from the column model.
			jTable1 = new JTable(new SignatureTableModel());
			setUpTable();
			panelList.getViewport().add(jTable1, null);
		}
		return panelList;
	}

	/**
	 * Returns the list that the dialog edited in place, so it shows the edits whether the dialog
	 * was closed with OK or Cancel.
	 */
	public List<String[]> getSignature() {
		return this.signature;
	}

	public String getLabel() {
		return this.newLabel;
	}

	/**
	 * This method initializes panelSouth
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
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
	private JButton getJButtonOK() {
		if (jButtonOK == null) {
			jButtonOK = new JButton();
			jButtonOK.setText("OK");
			jButtonOK.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Stopping the editor first runs fireEditingStopped, so the panel contents are
					// in signature before the check below.
					if (jTable1.getCellEditor() != null)
						jTable1.getCellEditor().stopCellEditing();
					// an empty conjunctive type leaves the dialog open without saving
					for (String[] st : signature) {
						if (st.length == 0) {
							return;
						}
					}
					if (relationType != null) {
						String s = textField.getText();
						// The label is kept only if it is non-empty and no relation type already
						// has it in the current language. An unchanged label finds this type's own
						// id, so it is skipped.
						if (s.length() > 0 && pEnv.getVocabulary().getRelationTypeId(s, pEnv.getLanguage()) == null) {
							newLabel = s;
							pEnv.getVocabulary().getRelationTypeTranslator()
									.addLabel(relationType, s, pEnv.getLanguage());
						}
					}
					// With arity zero the vocabulary is not written, but the graph set is still
					// marked dirty and the dialog closes.
					if (signature.size() > 0)
						pEnv.getVocabulary().setConjunctiveSignature(relationType, signature);
					pEnv.dirtyGraphSet();
					dispose();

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
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
			jButtonCancel.setEnabled(!force);
		}
		return jButtonCancel;
	}

	/**
	 * The row count follows signature live. applyNewArity fires the insert and delete events that
	 * keep the table in step.
	 */
	protected class SignatureTableModel extends AbstractTableModel {

		private String[] column_names = { "Order", "Concept type" };

		public SignatureTableModel() {
		}

		public String getColumnName(int col) {
			return column_names[col];
		}

		public int getColumnCount() {
			return column_names.length;
		}

		public int getRowCount() {
			return signature.size();
		}

		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0:
				return (row + 1) + "";
			case 1:
				return signature.get(row);
			default:
				return "?";
			}
		}

		/**
		 * The class is taken from the row 0 value: String for column 0 and String[] for column 1.
		 * This is what selects the CellTypeEditor defaults.
		 */
		public Class getColumnClass(int c) {
			Object o = getValueAt(0, c);
			Class cl = null;
			if (o != null)
				cl = o.getClass();
			if (cl == null) {
				try {
					cl = Class.forName("String");
				} catch (ClassNotFoundException cnfe) {
				}
			}
			return cl;
		}

		/**
		 * Only the concept type column can be edited. The position column is display only.
		 */
		public boolean isCellEditable(int row, int col) {
			if (col == 1)
				return true;
			else
				return false;
		}
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		System.out.println("edition stopped");
		packRows(2);
	}

	@Override
	public void editingCanceled(ChangeEvent e) {

	}

	/**
	 * This method initializes arityTextField
	 * 
	 * @return javax.swing.JTextField
	 */

	private JTextField getArityTextField() {
		if (arityTextField == null) {
			// The custom document recomputes whether Apply is enabled each time text is inserted.
			arityTextField = new JTextField(2) {
				protected Document createDefaultModel() {
					return new TextDocument();
				}

				class TextDocument extends PlainDocument {
					public void insertString(int iOffset, String str, AttributeSet attrSet) throws BadLocationException {

						if (str == null) {
							return;
						}
						String oldString = getText(0, getLength());
						// This builds the text as it will be after the insert. For example,
						// inserting "1" at offset 1 into "2" gives "21", which enables Apply
						// unless the size is 21. Text that does not parse leaves Apply unchanged,
						// and the insert still goes ahead.
						String newString = oldString.substring(0, iOffset) + str + oldString.substring(iOffset);
						if (newString.length() > 0) {
							try {
								int new_arity = Integer.decode(newString);
								applyButton.setEnabled(new_arity != signature.size());
							} catch (Exception ex) {
							}
						}
						super.insertString(iOffset, str, attrSet);
					}
				}
			};
			// Enter applies the typed arity directly, without the Apply button.
			arityTextField.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						applyNewArity();
				}
			});
		}

		return arityTextField;
	}

	/**
	 * Starts from the table's default row height (20 after setUpTable) and takes the largest
	 * renderer preferred height plus twice the margin. For example, a 46-pixel panel with margin 2
	 * needs 50.
	 */
	public int getPreferredRowHeight(int rowIndex, int margin) {
		// Get the current default height for all rows
		int height = jTable1.getRowHeight();

		// Determine highest cell in the row
		for (int c = 0; c < jTable1.getColumnCount(); c++) {
			TableCellRenderer renderer = jTable1.getCellRenderer(rowIndex, c);
			Component comp = jTable1.prepareRenderer(renderer, rowIndex, c);
			int h = comp.getPreferredSize().height + 2 * margin;
			height = Math.max(height, h);
		}
		return height;
	}

	private void packRows(int margin) {
		packRow(margin);
	}

	/**
	 * Sets a height only when it differs, which avoids needless relayouts.
	 */
	private void packRow(int margin) {
		// Pack the rows for optimal viewing
		for (int r = 0; r < jTable1.getRowCount(); r++) {
			int h = getPreferredRowHeight(r, margin);

			// Set the row height if needed.
			if (jTable1.getRowHeight(r) != h) {
				jTable1.setRowHeight(r, h);
			}
		}
	}

}
