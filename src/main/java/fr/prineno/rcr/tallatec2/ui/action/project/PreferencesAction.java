/*
 * Builds a preferences dialog from eight fresh preference objects, each in its own option panel
 * stacked vertically inside a scroll pane. When the user presses OK, valid() is called on every
 * preference; any other answer keeps nothing. Then, if a project is open, its labels are shown
 * again in the language read from the first preference object. The frame only parents the dialog,
 * and setFrame can replace it after construction.
 */
package fr.prineno.rcr.tallatec2.ui.action.project;

import fr.prineno.rcr.tallatec.kernel.action.TallatecAction;
import fr.prineno.rcr.tallatec.util.VerticalFlowLayout;
import fr.prineno.rcr.tallatec2.ui.prefs.AppearanceConcept;
import fr.prineno.rcr.tallatec2.ui.prefs.AppearanceConceptType;
import fr.prineno.rcr.tallatec2.ui.prefs.AppearanceNestedGraph;
import fr.prineno.rcr.tallatec2.ui.prefs.AppearanceNestingType;
import fr.prineno.rcr.tallatec2.ui.prefs.AppearanceRelation;
import fr.prineno.rcr.tallatec2.ui.prefs.AppearanceRelationType;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.prefs.PropertyOptionPanel;
import fr.prineno.rcr.tallatec2.ui.prefs.RuleGraphEditorProperty;
import fr.prineno.rcr.tallatec2.ui.prefs.TallatecPref;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.project.ProjectManager;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the preferences (language, appearance of the vertices, rule editor) and keeps the ones
 * validated.
 */
public class PreferencesAction extends TallatecAction {

	/**
	 * Owner of the confirm dialog; it may be replaced at any time through setFrame.
	 */
	private JFrame frame;

	public PreferencesAction(JFrame frame) {
		this.frame = frame;
		putValue(NAME, "Preferences...");
		putValue(SMALL_ICON, IconFactory.getImageIcon("option_general.png"));
		putValue(SHORT_DESCRIPTION, "Preferences");
		putValue(LONG_DESCRIPTION, "Edit the language and the appearance of the editors.");
		putValue(MNEMONIC_KEY, new Integer(KeyEvent.VK_P));
		putValue(ACTION_COMMAND_KEY, "preferences-command");
	}

	/** the frame the dialog is shown over */
	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	/**
	 * Nothing is checked here, so this method leaves the enabled state as it is.
	 */
	@Override
	public void updateState() {
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The objects are rebuilt on each invocation, so edits from a cancelled dialog do not
		// carry over. The LanguageProperty must stay at index 0, because the end of this method
		// casts prefs[0] to that type.
		TallatecPref[] prefs = { new LanguageProperty(), new AppearanceConcept(), new AppearanceRelation(),
				new AppearanceNestedGraph(), new AppearanceConceptType(), new AppearanceRelationType(),
				new AppearanceNestingType(), new RuleGraphEditorProperty(null, null, null) };
		JPanel panel = new JPanel(new VerticalFlowLayout());
		for (int i = 0; i < prefs.length; i++) {
			// The second argument is true only for the first panel, the language one.
			panel.add(new PropertyOptionPanel(prefs[i], i == 0));
		}
		JScrollPane scroll = new JScrollPane(panel);
		// The 520 by 420 preferred size makes a long list of panels scroll instead of enlarging
		// the dialog.
		scroll.setPreferredSize(new Dimension(520, 420));
		// Cancel, or closing the dialog, returns before any valid() call, so none of the edits are
		// kept.
		if (JOptionPane.showConfirmDialog(frame, scroll, "Preferences", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		for (TallatecPref pref : prefs) {
			pref.valid();
		}
		// The labels of the open project are shown in the language chosen.
		ITallatecProject project = ProjectManager.instance().getCurrentEnvironment();
		// The relabelling is skipped when there is no current project or when it is closed.
		if (project != null && !project.isClosed()) {
			project.updateLanguageDisplay(((LanguageProperty) prefs[0]).getCurrentLanguage());
		}
	}
}
