package fr.prineno.rcr.tallatec2.ui.dialog;

import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * Toolbar combo box of the display languages: choosing one shows the project in that language.
 */
public class SelectLanguageComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	/** edited project */
	protected ITallatecProject pEnv;

	/**
	 * @param langs the language codes
	 * @param defaultLang the index of the selected language, or -1 for none
	 */
	public SelectLanguageComboBox(ITallatecProject pEnv, String[] langs, int defaultLang) {
		super(langs);
		this.pEnv = pEnv;
		setSelectedIndex(defaultLang);
		setMaximumSize(getPreferredSize());
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED && !e.getItem().equals(SelectLanguageComboBox.this.pEnv.getLanguage())) {
					SelectLanguageComboBox.this.pEnv.updateLanguageDisplay((String) e.getItem());
				}
			}
		});
	}

	/**
	 * Enabled while a project is open; shows the project's language.
	 */
	public void updateState() {
		setEnabled(!pEnv.isClosed());
		if (!pEnv.isClosed()) {
			setSelectedItem(pEnv.getLanguage());
		}
	}
}
