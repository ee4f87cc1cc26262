package fr.prineno.rcr.tallatec2.ui.dialog;

import com.jidesoft.hints.ListDataIntelliHints;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;
import fr.prineno.rcr.tallatec2.ui.util.WizardButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Choose a conjunction of concept types
 */
public class ConjunctiveTypePanel extends JPanel {

	/**
	 * Rows are keyed by their index as a string ("0", "1", …). getLabels and getTypes look up keys
	 * "0" to size-1, so row numbers must stay contiguous from 0.
	 */
	protected HashMap<String, JTextField> textFields = new HashMap<String, JTextField>();
	protected ITallatecProject pEnv;
	protected String[] completion_list = null;

	/**
	 * Choose one or more concept types.
	 * 
	 * @param pEnv     project
	 * @param initial  concept types list
	 */
	public ConjunctiveTypePanel(ITallatecProject pEnv, String[] initial) {
		FlowLayout layout = new VerticalFlowLayout();
		layout.setHgap(0);
		layout.setVgap(0);

		setLayout(layout);

		this.pEnv = pEnv;

		if (pEnv != null)
			prepareLabelList();

		if (initial != null)
			init(initial);
	}

	/**
	 * Prepare auto-complete feature
	 */
	private void prepareLabelList() {
		Set<String> labels = pEnv.getVocabulary().getConceptTypeTranslator().getLabels(pEnv.getLanguage());
		completion_list = new String[labels.size()];
		int i = 0;
		for (String ct : labels)
			completion_list[i++] = ct;
		// Sorted so that the completion hints list labels alphabetically.
		Arrays.sort(completion_list);
	}

	/**
	 * a single Type Panel
	 * 
	 * @param row     where to display panel
	 * @param idType  type id
	 * @return panel
	 */
	private JPanel createSingleTypePanel(final int row, String idType) {
		final JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JTextField textField = new JTextField();
		if (idType != null)
			textField.setText(pEnv.getVocabulary().getConceptTypeLabel(idType, pEnv.getLanguage()) + "");
		panel.add(textField, BorderLayout.CENTER);
		textFields.put(row + "", textField);

		// The hints come from completion_list, which is filled only once a project has been given.
		new ListDataIntelliHints(textField, completion_list);

		final JPanel panel2 = new JPanel(new GridLayout(0, 2));

		final JButton assistButton = new WizardButton("Choose a concept type") {

			@Override
			protected void fireActionPerformed(ActionEvent event) {

				// re-fire the event with the row's text field as source
				Object[] listeners = listenerList.getListenerList();
				ActionEvent e = null;
				// Swing's listener list holds (class, listener) pairs, so it is walked two at a
				// time from the end. The event is built once and shared, with the row's text field
				// as its source so that a listener can tell which row fired.
				for (int i = listeners.length - 2; i >= 0; i -= 2) {
					if (listeners[i] == ActionListener.class) {
						if (e == null) {
							String actionCommand = event.getActionCommand();
							if (actionCommand == null) {
								actionCommand = getActionCommand();
							}
							e = new ActionEvent(textFields.get(row + ""), ActionEvent.ACTION_PERFORMED, actionCommand,
									event.getWhen(), event.getModifiers());
						}
						((ActionListener) listeners[i + 1]).actionPerformed(e);
					}
				}

			}

		};
		assistButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JTextField fld = textFields.get(row + "");
				String actualValue = fld.getText();
				String ctId = pEnv.getVocabulary().getConceptTypeId(actualValue, pEnv.getLanguage());
				ChooseTypeDialog2 dialog = new ChooseTypeDialog2(pEnv, 1, ctId);
				dialog.setCurrentMode(1);
				dialog.setLocationRelativeTo(assistButton);
				dialog.setVisible(true);

				String type = dialog.getType_2();

				String newLabel = pEnv.getVocabulary().getConceptTypeLabel(type, pEnv.getLanguage());
				// The field keeps its text unless the dialog returned a type that also has a label
				// in the current language.
				if (type != null && newLabel != null) {
					fld.setText(newLabel);
				}
			}
		});

		panel2.add(assistButton);

		JButton plusButton = new JButton("+");
		plusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addTypePanel();
				plusAction();
				panel2.repaint();
			}
		});

		panel2.add(plusButton);

		panel.add(panel2, BorderLayout.EAST);
		return panel;
	}

	private void init(String[] initial) {
		// An empty array still yields one row, preset to the root of the concept type hierarchy.
		if (initial == null || initial.length == 0)
			add(createSingleTypePanel(0, pEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false)));
		else {
			for (int i = 0; i < initial.length; i++)
				add(createSingleTypePanel(i, initial[i]));

		}
	}

	/**
	 * Installs the types of a new project.
	 * 
	 * @param pEnv     project
	 * @param initial  list of concept type to display first
	 */
	public void installTypes(ITallatecProject pEnv, String[] initial) {
		this.pEnv = pEnv;
		prepareLabelList();
		// The rows shown are replaced, and their numbering restarts at 0 for the new project's types.
		removeAll();
		textFields.clear();
		for (int i = 0; i < initial.length; i++)
			add(createSingleTypePanel(i, initial[i]));
	}

	private void addTypePanel() {
		// The next row's index equals the current count, which keeps keys contiguous.
		int row = textFields.size();
		JPanel p = createSingleTypePanel(row, null);
		add(p);
		p.setVisible(true);
	}

	/**
	 * Called after a type panel has been added; does nothing by default.
	 */
	public void plusAction() {
	}

	/**
	 * get the list of concept type labels selected by user
	 * @return list of labels
	 */
	public String[] getLabels() {
		ArrayList<String> labels = new ArrayList<String>();
		for (int i = 0; i < textFields.size(); i++) {

			JTextField textField = textFields.get(i + "");
			String label = textField.getText();
			String ctId = pEnv.getVocabulary().getConceptTypeId(label, pEnv.getLanguage());
			// Case-insensitive fallback: typing "person" picks a completion label such as
			// "Person". The first match ends the search, and the label is replaced only if that
			// match resolves to an id.
			if (ctId == null) {
				for (String correctedLabel : completion_list)
					if (correctedLabel.equalsIgnoreCase(label)) {
						if (pEnv.getVocabulary().getConceptTypeId(correctedLabel, pEnv.getLanguage()) != null)
							label = correctedLabel;
						break;
					}
			}

			labels.add(label);

		}
		return labels.toArray(new String[labels.size()]);

	}

	/**
	 * get the list of concept type ids selected by user
	 * @return list of concept type ids
	 */
	public String[] getTypes() {
		ArrayList<String> types = new ArrayList<String>();
		for (int i = 0; i < textFields.size(); i++) {

			JTextField textField = textFields.get(i + "");
			String label = textField.getText();
			String ctId = pEnv.getVocabulary().getConceptTypeId(label, pEnv.getLanguage());
			if (ctId == null) {
				for (String correctedLabel : completion_list)
					if (correctedLabel.equalsIgnoreCase(label)) {
						ctId = pEnv.getVocabulary().getConceptTypeId(correctedLabel, pEnv.getLanguage());
						break;
					}
			}

			// This rewrites each field as a side effect. A resolved row shows its canonical label,
			// and an unresolved row is cleared and left out, so the result can be shorter than the
			// row count.
			if (ctId != null) {
				types.add(ctId);
				textField.setText(pEnv.getVocabulary().getConceptTypeLabel(ctId, pEnv.getLanguage()));
			} else
				textField.setText("");

		}
		return types.toArray(new String[types.size()]);

	}

}
