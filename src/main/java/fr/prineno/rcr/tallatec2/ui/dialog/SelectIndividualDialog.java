/*
 * Builds a modal dialog whose list holds "* (generic)" first, then every vocabulary individual
 * whose type is a kind of all the given concept types, or every individual when types is null or
 * empty. Each entry is shown through the project's individual label, and the current marker, or
 * the generic entry when marker is null, is preselected. Double click, OK and Cancel all go
 * through close, which records the outcome and disposes the dialog; the caller then reads isOk and
 * getIndividual, which turns the generic entry back into null.
 */
package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Lets the user choose the individual of a concept among those whose privileged type is a kind of
 * all the concept's types, or none (a generic concept).
 */
public class SelectIndividualDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/** the entry of the list that stands for a generic concept */
	private static final String GENERIC = "* (generic)";

	/**
	 * Stays false when the window is closed from its title bar, since only close sets it.
	 */
	private boolean ok = false;

	private JList<String> list;

	public SelectIndividualDialog(final ITallatecProject pEnv, String[] types, String marker) {
		super(pEnv.getFrame(), "Select individual", true);
		Vocabulary voc = pEnv.getVocabulary();
		Hierarchy h = voc.getConceptTypeHierarchy();
		Vector<String> individuals = new Vector<String>();
		individuals.add(GENERIC);
		for (String individual : voc.getIndividuals()) {
			String type = voc.getIndividualType(individual);
			// When types are given, an individual with no type, or a type not in the concept
			// hierarchy, is left out before isKindOfAll is asked.
			if (types == null || types.length == 0 || (type != null && h.containsVertex(type) && h.isKindOfAll(type, types))) {
				individuals.add(individual);
			}
		}
		list = new JList<String>(individuals);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected,
					boolean focus) {
				// List values are individual ids; only the display text is replaced by the label.
				String text = GENERIC.equals(value) ? GENERIC : pEnv.individualLabel((String) value);
				return super.getListCellRendererComponent(l, text, index, selected, focus);
			}
		});
		// A marker not in the list leaves nothing selected, so OK then closes with isOk false.
		list.setSelectedValue(marker == null ? GENERIC : marker, true);
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
					close(true);
				}
			}
		});

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(list.getSelectedValue() != null);
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				close(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		setSize(300, 320);
	}

	private void close(boolean chosen) {
		ok = chosen;
		setVisible(false);
		dispose();
	}

	/** true if the dialog was closed with a choice */
	public boolean isOk() {
		return ok;
	}

	/** the chosen individual, or null for a generic concept */
	public String getIndividual() {
		String value = list.getSelectedValue();
		// Maps the generic entry to null, so null means either a generic choice or no selection.
		return GENERIC.equals(value) ? null : value;
	}
}
