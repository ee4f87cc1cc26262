/*
 * Builds one label and one combo box per argument of the signature's vector, each combo listing
 * the concept types read once from the hierarchy. The combos vector and the pairs in argPanel grow
 * and shrink together, always at the end. OK replaces the vector's contents with the combos'
 * selections in order, then marks the vocabulary dirty.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog editing a relation type's signature in place: one concept type per argument, and
 * arguments added or removed at the end. OK writes the choice into the SignatureProperty; Cancel
 * leaves it as it was.
 */
public class RelationSignatureDialog extends JDialog {

	protected SignatureProperty signature;
	/**
	 * Concept types shown in every combo; combos holds one JComboBox per argument, in argument
	 * order.
	 */
	protected Vector types = new Vector();
	protected Vector combos = new Vector();
	/**
	 * Two columns, so each argument takes two components: its label, then its combo.
	 */
	protected JPanel argPanel = new JPanel(new GridLayout(0, 2, 4, 4));

	public RelationSignatureDialog(SignatureProperty signature) {
		this(EditorManager.instance().getFrame(), (HierarchyProperty) EditorManager.instance().getVocabulary()
				.getProperty("CONCEPT_TYPE_HIERARCHY"), signature);
	}

	/** the dialog over a frame, choosing among the given concept types */
	protected RelationSignatureDialog(Frame owner, HierarchyProperty ctypes, SignatureProperty signature) {
		super(owner, "Relation signature", true);
		this.signature = signature;
		for (Iterator i = ctypes.getIterator(); i.hasNext();)
			types.addElement(i.next());
		// Each element of the signature's vector becomes the first selection of a new combo.
		Vector args = (Vector) signature.getValue();
		for (int i = 0; i < args.size(); i++)
			addArgument(args.elementAt(i));

		JPanel buttons = new JPanel(new FlowLayout());
		buttons.add(new JButton(new AbstractAction("Add argument") {
			public void actionPerformed(ActionEvent e) {
				// With no concept types, the new argument's combo starts with nothing selected.
				addArgument(types.isEmpty() ? null : types.firstElement());
				pack();
			}
		}));
		buttons.add(new JButton(new AbstractAction("Remove last") {
			public void actionPerformed(ActionEvent e) {
				if (combos.isEmpty())
					return;
				combos.removeElementAt(combos.size() - 1);
				// Each argument added a label then a combo, so these two removals take off the
				// combo and then its label.
				argPanel.remove(argPanel.getComponentCount() - 1);
				argPanel.remove(argPanel.getComponentCount() - 1);
				pack();
			}
		}));
		buttons.add(new JButton(new AbstractAction("OK") {
			public void actionPerformed(ActionEvent e) {
				// The signature's own vector is cleared and refilled, so the change is made in
				// place.
				Vector args = (Vector) RelationSignatureDialog.this.signature.getValue();
				args.clear();
				for (int i = 0; i < combos.size(); i++)
					args.addElement(((JComboBox) combos.elementAt(i)).getSelectedItem());
				EditorManager.instance().dirtyVocabulary();
				dispose();
			}
		}));
		buttons.add(new JButton(new AbstractAction("Cancel") {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}));
		getContentPane().add(argPanel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	protected void addArgument(Object type) {
		JComboBox combo = new JComboBox(types);
		combo.setSelectedItem(type);
		combos.addElement(combo);
		// The count is read after adding the combo, so arguments are numbered from 1.
		argPanel.add(new JLabel("Argument " + combos.size()));
		argPanel.add(combo);
	}
}
