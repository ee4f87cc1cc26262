/*
 * Dialog action that edits one type's label and description per language. It gathers the languages
 * already known for the id, adds the current one, and builds a tab with a `LabelDescriptionPanel`
 * for each. On OK it writes every non-blank label back through the hierarchy's translators. Then
 * it refreshes the hierarchy tree and the displayed texts and marks the graph set dirty.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.kernel.util.Translator;
import fr.prineno.rcr.tallatec2.ui.action.project.ProjectAction;
import fr.prineno.rcr.tallatec2.ui.dialog.LabelDescriptionPanel;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;

import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Edits the label and the description of a type in each of its languages and in the current one,
 * one tab a language.
 */
public class TranslateAction extends ProjectAction {

	/**
	 * Key used in both the label translator and the description translator.
	 */
	protected String id;

	/** 1 concept, 2 relation, 3 nesting types */
	protected int hierarchy;

	public TranslateAction(ITallatecProject pEnv, String id, int hierarchy) {
		super(pEnv);
		this.id = id;
		this.hierarchy = hierarchy;
		putValue(NAME, "Translate...");
		putValue(SHORT_DESCRIPTION, "Translate");
		putValue(LONG_DESCRIPTION, "Edit the labels and descriptions of the type in each language.");
		putValue(ACTION_COMMAND_KEY, "translate-command");
	}

	@Override
	public void updateState() {
		setEnabled(pm.getVocabulary() != null);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		Vocabulary voc = pm.getVocabulary();
		Translator labels = voc.getTranslator(hierarchy);
		Translator descriptions = voc.getDescriptionTranslator(hierarchy);
		// A `TreeSet` drops duplicates and sorts the codes, so tabs appear alphabetically; for
		// example, stored {"fr","en"} plus current "en" gives tabs en, fr.
		TreeSet<String> languages = new TreeSet<String>();
		for (String lang : labels.getLanguages(id)) {
			languages.add(lang);
		}
		// Added so a type with no labels yet still gets a tab for the current language.
		languages.add(pm.getLanguage());
		JTabbedPane tabs = new JTabbedPane();
		// `LinkedHashMap` keeps the tab order when the entries are written back.
		Map<String, LabelDescriptionPanel> panels = new LinkedHashMap<String, LabelDescriptionPanel>();
		for (String lang : languages) {
			String label = labels.getLabel(id, lang);
			String description = descriptions.getLabel(id, lang);
			// A missing label or description shows as an empty field rather than null.
			LabelDescriptionPanel panel = new LabelDescriptionPanel(label == null ? "" : label,
					description == null ? "" : description);
			panels.put(lang, panel);
			tabs.addTab(lang, LanguageProperty.getFlagIcon(lang), panel);
		}
		// This lookup always finds a panel, because the current language was added to the set
		// above.
		tabs.setSelectedComponent(panels.get(pm.getLanguage()));
		if (JOptionPane.showConfirmDialog(pm.getFrame(), tabs, "Translations of " + labels.getLabel(id, pm.getLanguage()),
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
			return;
		}
		for (Map.Entry<String, LabelDescriptionPanel> entry : panels.entrySet()) {
			String label = entry.getValue().getLabel().trim();
			// A blank label is skipped, so clearing a field leaves that language's stored label
			// and description untouched.
			if (label.length() == 0) {
				continue;
			}
			// Two types of a hierarchy may not share a label in one language.
			if (!labels.addLabel(id, label, entry.getKey())) {
				JOptionPane.showMessageDialog(pm.getFrame(), "Label " + label + " (" + entry.getKey()
						+ ") is already used by another type.", "Translation refused", JOptionPane.ERROR_MESSAGE);
				// The description is skipped too, so a refused label leaves both values unchanged
				// for that language.
				continue;
			}
			// The description is stored untrimmed, and even when it is empty.
			descriptions.addLabel(id, entry.getValue().getDescription(), entry.getKey());
		}
		// Refreshes run once, after all languages are written.
		pm.updateHierarchyTree(hierarchy);
		pm.updateDisplayedTextForType(id);
		pm.dirtyGraphSet();
	}
}
