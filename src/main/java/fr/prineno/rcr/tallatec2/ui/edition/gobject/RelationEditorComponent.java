package fr.prineno.rcr.tallatec2.ui.edition.gobject;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Set;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Editor component of layout in graph used in the cell editor of a relation vertex
 *
 */
public class RelationEditorComponent extends JComponent implements ActionListener {

	/**
	 * OK and Cancel buttons to valid or not the new label of the relation type
	 */
	private JPanel actionPanel = new JPanel();
	private static JButton okButton = new JButton("OK");
	private static JButton cancelButton = new JButton("Cancel");

	private JTextField textField = new JTextField();

	//Value of the old and new displayText the relation type
	private static String newModel;
	private static String oldModel;

	//Project in which the relation type in question is selected
	private static ITallatecProject pEnv;

	public static CellEditor cellEditor;

	/**
	 * Each new instance stores itself as the static cellEditor, and the OK and Cancel buttons are
	 * static, so every instance shares them.
	 */
	public RelationEditorComponent(CellEditor cellEditor) {
		RelationEditorComponent.cellEditor = cellEditor;
		JPanel panel = new JPanel();
		textField.setPreferredSize(new Dimension(250, 20));
		panel.setLayout(new JideBoxLayout(panel, JideBoxLayout.Y_AXIS));
		StyledLabel typeLabel = new StyledLabel("Relation type");
		typeLabel.addStyleRange(new StyleRange(2,
				Color.GRAY));
		panel.add(typeLabel);
		panel.add(new JScrollPane(textField));

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		actionPanel = new JPanel();
		add(actionPanel, BorderLayout.SOUTH);
		actionPanel.add(okButton);
		actionPanel.add(cancelButton);
		for (ActionListener l : okButton.getActionListeners())
			okButton.removeActionListener(l);
		for (ActionListener l : cancelButton.getActionListeners())
			cancelButton.removeActionListener(l);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		okButton.setActionCommand("ok");
		cancelButton.setActionCommand("cancel");
	}

	/**
	 * Saves the old name of the relation type and creates a list containing all possible names
	 */
	public void installValue(ITallatecProject new_pEnv, RelationVertex cog) {
		// Both values start as the current label, so closing without OK returns the label
		// unchanged.
		oldModel = cog.displayText(new_pEnv);
		newModel = cog.displayText(new_pEnv);
		pEnv = new_pEnv;

		textField.setText(cog.displayText(new_pEnv));
		// add auto-completion
		Set<String> rtLabels = pEnv.getVocabulary().getRelationTypeTranslator().getLabels(pEnv.getLanguage());
		// Relation type labels in the project language, sorted for the completion list; an empty
		// set gives an empty list.
		String[] completion_list = new String[rtLabels.size()];
		rtLabels.toArray(completion_list);
		Arrays.sort(completion_list);
		// The hints object attaches itself to the text field, so no reference is kept.
		new ListDataIntelliHints(textField, completion_list);
	}

	/**
	 * Returns the trimmed entry after OK, otherwise the label set by installValue.
	 */
	public String getValue() {
		return oldModel;
	}

	/**
	 * Returns the trimmed text entered for the relation type
	 */
	protected String buildValue() {
		return textField.getText().trim();
	}


	/**
	 * Decide if changes are applied
	 */
	public void actionPerformed(ActionEvent e) {
		// The value must be stored before stopCellEditing, because stopping lets the graph read
		// getCellEditorValue. Cancel also stops editing rather than cancelling it, so the old
		// label is committed.
		if ("ok".equals(e.getActionCommand())) {
			oldModel = buildValue();
			cellEditor.stopCellEditing();
		}

		else
			cellEditor.stopCellEditing();

	}
}
