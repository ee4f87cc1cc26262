/*
 * Modal dialog that asks for an annotation label and an optional starting pattern. The combo box
 * lists a "No pattern" string followed by the entries of Patterns.getPatternsList(). Pressing Ok
 * stores the selection and the trimmed label and closes the dialog, after which getPattern and
 * getLabel report them.
 */
package fr.prineno.rcr.tallatec.util;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.util.Patterns;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ChoosePatternDialog extends JDialog {

	/**
	 * String or a CGObject
	 */
	private Object patternChoice = null;
	/**
	 * Label of annotation
	 */
	private String label = null;
	private JTextField labelField = null;
	private JComboBox patternList;

	/**
	 * Builds no content and leaves patternChoice and label null, so both getters return null.
	 */
	public ChoosePatternDialog(Frame owner) {
		super(owner);
	}

	public ChoosePatternDialog() {
		super(EditorManager.instance().getFrame(), "Create an annotation", true);
		initialize();
	}

	private void initialize() {
		Vector patternChoices = new Vector();
		patternChoices.add(new String("No pattern"));
		patternChoices.addAll(Patterns.getPatternsList());
		patternList = new JComboBox(patternChoices);
		patternList.setRenderer(new PatternDialogRenderer());

		JPanel panel = new JPanel();
		setContentPane(panel);
		panel.setLayout(new GridLayout(3, 1));
		panel.setBorder(new EmptyBorder(10, 10, 10, 10));
		JPanel labelPane = new JPanel();
		labelPane.setLayout(new BorderLayout());
		labelPane.add(new JLabel("Label of annotation"), BorderLayout.CENTER);
		labelField = new JTextField();
		labelPane.add(labelField, BorderLayout.SOUTH);

		JPanel patternPane = new JPanel();
		patternPane.setLayout(new BorderLayout());
		patternPane.add(new JLabel("Start with a pattern"), BorderLayout.CENTER);
		patternPane.add(patternList, BorderLayout.SOUTH);

		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout());
		JButton ok = new JButton("Ok");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The values are stored only here, so closing the dialog any other way leaves both
				// getters returning null.
				patternChoice = patternList.getSelectedItem();
				label = labelField.getText().trim();
				ChoosePatternDialog.this.dispose();
			}
		});
		buttons.add(ok, BorderLayout.CENTER);

		// Under GridLayout(3, 1) the panes fill the rows in the order they are added: label, then
		// pattern, then buttons.
		panel.add(labelPane, BorderLayout.NORTH);
		panel.add(patternPane, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Returns the chosen pattern only when the selected item is a CGObject; the "No pattern"
	 * string, or a dialog closed without Ok, gives null.
	 */
	public CGObject getPattern() {
		if (patternChoice == null) {
			return null;
		}
		if (patternChoice instanceof CGObject) {
			return (CGObject) patternChoice;
		} else {
			return null;
		}
	}

	public String getLabel() {
		return label;
	}

}
