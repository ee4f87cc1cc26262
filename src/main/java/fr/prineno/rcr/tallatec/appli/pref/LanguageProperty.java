/*
 * Offers a preference for the interface language, picked by name from a fixed table and stored as
 * its two-letter ISO 639-1 code under the "user_language" key of the inherited values table. The
 * constructor reads that key and falls back to "en" when it is missing. createEditorComponent
 * preselects the matching name in a combo box, and verify writes the chosen row's code back. The
 * static helpers convert between names, two- and three-letter codes and flag images by scanning
 * the same table, ignoring case, so the table's row order is also the combo's item order.
 */
package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.TallaTecEditor;

import java.awt.Font;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LanguageProperty extends CGOptionProperty
{
  /**
   * ISO 639-1 code of the language in effect; verify keeps it in step with the values table.
   */
  String user_language = null ;

  // ISO 639-2 code, ISO 639-1 code, language name, flag image (or null)
  static final String [][] some_languages = 
  {{ "alb/sqi", "sq", "Albanian", null},
   { "arm/hye", "hy", "Armenian", null},
   { "bel", "be", "Belarusian", null},
   { "bos", "bs", "Bosnian", null},
   { "bul", "bg", "Bulgarian", "bu.gif"},
   { "cze/ces", "cs", "Czech", null},
   { "dan", "da", "Danish", null},
   { "eng", "en", "English", "gb.gif"},
   { "est", "et", "Estonian", null},
   { "fin", "fi", "Finnish", "fi.gif"},
   { "fre/fra", "fr", "French", "fr.gif"},
   { "ger/deu", "de", "German", "de.gif"},
   { "gre/ell", "el", "Greek, Modern (1453-)", "gr.gif"},
   { "hun", "hu", "Hungarian", "hu.gif"},
   { "ice/isl", "is", "Icelandic", null},
   { "ita", "it", "Italian", "it.gif"},
   { "lat", "la", "Latin", null},
   { "lit", "lt", "Lithuanian", null},
   { "mac/mkd", "mk", "Macedonian", null},
   { "mlt", "mt", "Maltese", null},
   { "mol", "mo", "Moldavian", null},
   { "nor", "no", "Norwegian", null},
   { "pol", "pl", "Polish", "pl.gif"},
   { "por", "pt", "Portuguese", "pt.gif"},
   { "rum/ron", "ro", "Romanian", null},
   { "rus", "ru", "Russian", "ru.gif"},
   { "scc/srp", "sr", "Serbian", null},
   { "scr/hrv", "hr", "Croatian", null}, // croatian
   { "slo/slk", "sk", "Slovak", "sl.gif"},
   { "slv", "sl", "Slovenian", null},
   { "spa", "es", "Spanish; Castilian", "es.gif"},
   { "swe", "sv", "Swedish", "se.gif"}
      };

  protected String key ;

  protected JComboBox jCombo = new JComboBox<>();

  public LanguageProperty(String name, String edit_string)
  {
    this(name, null, edit_string);
  }

  public LanguageProperty(String name, Hashtable h, String edit_string)
  {
    super(name,h,edit_string);
    // The combo items are the language names in table order, so a combo index is also a row index
    // into some_languages; verify depends on this.
    final Vector<String> language_names = new Vector<String>();
    for (String[] language : some_languages)
      language_names.add(language[2]);
    jCombo = new JComboBox<String>(language_names);
    // get user language from properties
    user_language = (String)values.get("user_language");
    // A missing key means English, so getCurrentLanguage returns a non-null code once the object
    // is constructed.
    if (user_language == null)
      user_language = "en" ;
  }

  @Override
  protected boolean verify()
  {
    int index = jCombo.getSelectedIndex();
    // An index of -1 means nothing is selected; returning false leaves user_language and the
    // values table unchanged.
    if (index < 0)
      return false ;
   
    // For example, selecting "French", the eleventh item, gives row 10 and stores "fr".
    user_language = some_languages[index][1];
    values.put("user_language", user_language);

    return true ;
  }

  @Override
  public JComponent createEditorComponent()
  {
    JPanel panel = new JPanel();
    final Font font = new Font("SansSerif", Font.PLAIN, 11);

    JLabel label = new JLabel("current language:") ;
    label.setFont(font);
    panel.add(label);

    // set combo font
    jCombo.setFont(font);

    // set current language
    for (String language[] : some_languages) {
      // The code is matched ignoring case, so "FR" selects "French"; if no row matches, the combo
      // keeps its initial selection, the first name.
      if (language[1].equalsIgnoreCase(user_language)) {
	jCombo.setSelectedItem(language[2]);
	break;
      }
    }

    panel.add(jCombo);
    return panel ;
  }

  public static String getISO639_1(String language_name)
  {
    // The name must match the whole entry, ignoring case: "spanish; castilian" returns "es", but
    // "Spanish" returns null.
    for (String[] language : some_languages)
      if (language[2].equalsIgnoreCase(language_name))
        return language[1];
    return null;
  }

  public static String getISO639_2(String language_name)
  {
    for (String[] language : some_languages)
      if (language[2].equalsIgnoreCase(language_name))
        return language[0];
    return null;
  }

  public static String getLanguageName(String iso639_1_code)
  {
    for (String[] language : some_languages)
      if (language[1].equalsIgnoreCase(iso639_1_code))
        return language[2];
    return null;
  }

  public String getCurrentLanguage()
  {
    return user_language ;
  }

  public static Iterator<String> getLanguageIterator()
  {
    Vector<String> v = new Vector<String>();
    // A new vector of the two-letter codes in table order, so removing through the iterator never
    // alters the table.
    for (String[] language : some_languages)
      v.addElement(language[1]);
    return v.iterator();
  }

  public static URL getFlagResource(String iso639_1_code)
  {
    for (String[] language : some_languages) {
      if (language[1].equalsIgnoreCase(iso639_1_code)) {
        // The row exists but lists no image.
        if (language[3] == null)
          return null;

	// getResource returns null rather than throwing when the file is absent; the catch only
	// handles exceptions raised during the lookup, printing the file name and returning null.
	try {
	  // Flag images are looked up next to TallaTecEditor under resources/.
	  return TallaTecEditor.class.getResource("resources/"+language[3]);
	} catch (Exception ex) {
	  System.out.println(language[3]+" introuvable");
	  return null;
	}

      }
    }
    // No row has this code.
    return null;
  }

  public static ImageIcon getFlagIcon(String iso639_1_code)
  {
    final URL url_img = getFlagResource(iso639_1_code);
    // An unknown code, a row without an image and an unresolved resource all give null here rather
    // than an empty icon.
    if (url_img == null) return null ;
    return new ImageIcon(url_img);
  }

}
