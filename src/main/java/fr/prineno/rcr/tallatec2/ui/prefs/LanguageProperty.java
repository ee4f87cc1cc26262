package fr.prineno.rcr.tallatec2.ui.prefs;

import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Font;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The language of the labels: the two-letter ISO 639-1 code kept in the preferences under
 * "user_language" ("en" until one is chosen). The table of the known languages and of their flags
 * is the one of the first TallaTec.
 */
public class LanguageProperty extends TallatecPref {

	protected String user_language;

	protected JComboBox<String> jCombo;

	/** the language kept in the preferences */
	public LanguageProperty() {
		this(Preferences.get("user_language", "en"));
	}

	/** the given language */
	public LanguageProperty(String language) {
		user_language = language;
	}

	public String getCurrentLanguage() {
		return user_language;
	}

	public String getTitle() {
		return "Language";
	}

	public JComponent getEditor() {
		JPanel panel = new JPanel();
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JLabel label = new JLabel("current language:");
		label.setFont(font);
		panel.add(label);
		Vector<String> codes = new Vector<String>();
		for (Iterator<String> i = getLanguageIterator(); i.hasNext();) {
			codes.add(i.next());
		}
		jCombo = new JComboBox<String>(codes);
		jCombo.setFont(font);
		jCombo.setSelectedItem(user_language);
		panel.add(jCombo);
		return panel;
	}

	/** keeps the chosen language in the preferences */
	public boolean valid() {
		if (jCombo == null || jCombo.getSelectedItem() == null) {
			return false;
		}
		user_language = (String) jCombo.getSelectedItem();
		Preferences.put("user_language", user_language);
		return true;
	}

	/** the codes of the known languages, in the order of the table */
	public static Iterator<String> getLanguageIterator() {
		return fr.prineno.rcr.tallatec.appli.pref.LanguageProperty.getLanguageIterator();
	}

	/** the English name of the language of this code, or null if it is unknown */
	public static String getLanguageName(String code) {
		return fr.prineno.rcr.tallatec.appli.pref.LanguageProperty.getLanguageName(code);
	}

	/** the flag image of the language, or null if it has none */
	public static URL getFlagResource(String code) {
		return fr.prineno.rcr.tallatec.appli.pref.LanguageProperty.getFlagResource(code);
	}

	public static ImageIcon getFlagIcon(String code) {
		return fr.prineno.rcr.tallatec.appli.pref.LanguageProperty.getFlagIcon(code);
	}
}
