/*
 * Creates and edits the nesting type objects of the vocabulary. createCGObject builds a type with
 * nature 6 and an ID "_nt" plus a counter, with a matching default label, and adds a translation
 * in the current language when the vocabulary is multilingual. updateCGObject raises that counter
 * past the number of any loaded "_nt" ID, so later IDs do not repeat it. editInPlace renames a
 * type but refuses a label already held by another nesting type; an optional two-letter language
 * prefix stores a translation instead of renaming when that language is not the current one.
 */
package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Factory of nesting type vocabulary objects.
 *
 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory
 */
public class NestedGraphTypeFactory extends DefaultCGObjectFactory {

	/**
	 * Holds the last number used in a generated "_nt" ID. Each factory instance has its own
	 * counter because the field is not static.
	 */
	private int compteur = 0;

	private static final ImageIcon insertNestingTypeIcon =
		new ImageIcon(TallaTecEditor.class.getResource("resources/nesting_type.png"));

	/**
	 * Create a default nesting type and keep track of the maximum ID in order to generate new
	 * unique ID.
	 *
	 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory#createCGObject()
	 */
	public CGObject createCGObject() {
		CGObject cog = new CGObject();

		cog.addProperty(new NatureProperty(6));
		// Incrementing before use means a counter at 4 gives ID "_nt5" and label
		// "New_nesting_type5".
		compteur++;
		cog.addProperty(new StringProperty("ID", "_nt"+compteur, null));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "New_nesting_type"+compteur, null));
		cog.addProperty(new StringProperty("LABEL", "New_nesting_type"+compteur, null));
		TranslationProperty t = new TranslationProperty("TRANSLATION");
		cog.addProperty(t);
		cog.addProperty(new DimensionProperty(null));
		Vocabulary voc = (Vocabulary)fr.prineno.rcr.tallatec.appli.EditorManager.instance().getVocabulary();
		if (voc!=null && voc.isMultiLingual())
		{
			String lang = EditorManager.instance().getLanguage();
			if (lang!=null)
				t.addTranslation(lang, "New_nesting_type" + compteur, "");
		}

		addDisplayProperties(cog);

		return cog;
	}

	protected void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty)
		ProfileHandler.instance().getProperty("display",
		"display_nesting_type");
		vprop.addPropertiesToVertex(cog);
	}

	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();

		// update nesting type counter if necessary
		if (id != null  && id.startsWith("_nt") &&  id.length() > 3)
			try	{
				// For "_nt12" the counter rises to 12 if it is lower; a non-numeric suffix throws
				// and is ignored, and the length test rules out a bare "_nt".
				int new_num = Integer.parseInt(id.substring(3));
				if (new_num>compteur)
					compteur = new_num;
			}
			catch(Exception e)	{} /* Do nothing else */

		addDisplayProperties(cog);
		return cog;
	}

	public boolean acceptDropAction() {return true;}
	/**
	 * The drop action is offered, but canDrop refuses every object.
	 */
	public boolean canDrop(CGObject cog) {return false;}

	public boolean acceptEditInPlace(CGObject cog, String newValue)
	{
		if (cog.getNature() == 6 && newValue.trim().length()>0)
			return true;
		else return false;
	}


	public String editInPlace(CGObject cog, String newValue)
	{
		if (cog.getNature() == 6 && newValue.trim().length()>0)
		{
			Vocabulary voc = (Vocabulary)EditorManager.instance().getVocabulary();
			CGObject found_nt = voc.searchNestingTypeByLabel(newValue.trim());

			// search if the edited value corresponds to a predefined type
			if (found_nt != null) {
				// When the match is the edited type itself, no dialog appears; either way the old
				// label is returned and nothing is renamed.
				if (found_nt != cog)
					JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
							"Type " + found_nt + " already exists. Homonymous nesting types are not allowed.\n" +
							"Use existing type or define new label.",
							"Edition abort",
							JOptionPane.ERROR_MESSAGE);
				return (String)cog.getPropertyValue("LABEL");
			}
			String oldLabel =(String)cog.getPropertyValue("LABEL");


			//test if a new translation is entered
			if (newValue.indexOf(':')==2)
			{
				// A colon at index 2 marks a language prefix: "fr:maison" gives language "fr", and
				// the value becomes "maison" after substring(3) and trim.
				String lang2 = newValue.substring(0, 2).toLowerCase();
				String langName = LanguageProperty.getLanguageName(lang2);
				if (langName==null)
				{
					JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
							"Language " + lang2 + " not recognized",
							"Unknown language",
							JOptionPane.ERROR_MESSAGE);
					return oldLabel;//cancel
				}
				newValue= newValue.substring(3).trim();


				// For a language other than the current one, only a translation is stored, keeping
				// that language's existing description, and the label stays as it was.
				if (!EditorManager.instance().getLanguage().equalsIgnoreCase(lang2))
				{
					TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
					t.addTranslation(lang2, newValue, t.getDescription(lang2));
					return oldLabel;
				}

				// The renaming label is the value without its language prefix.
				found_nt = voc.searchNestingTypeByLabel(newValue);
				if (found_nt != null) {
					if (found_nt != cog)
						JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
								"Type " + found_nt + " already exists. Homonymous nesting types are not allowed.\n" +
								"Use existing type or define new label.",
								"Edition abort",
								JOptionPane.ERROR_MESSAGE);
					return oldLabel;
				}
			}


			// The new label and display text are set, then the nesting type editor if one is open,
			// the displayed text of typed objects and the vocabulary are updated, with the old
			// label passed to the vocabulary together with the changed object.
			cog.addProperty(new StringProperty("LABEL", newValue, "Label"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", newValue, "displayed text"));
			if (voc.isMultiLingual())
			{
				TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
				String lang = EditorManager.instance().getLanguage();
				t.addTranslation(lang, newValue,t.getDescription(lang));
			}
			TallaTecEditor ed = EditorManager.instance().getNestingTypeEditor();
			if (ed!=null)
				ed.refresh(cog);
			EditorManager.instance().updateDisplayedTextForType(cog);
			EditorManager.instance().updateInVocabulary(oldLabel, cog);
		}
		return newValue;
	}


	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 6)
			return true;
		else
			return false;
	}

	public String getInsertString() {return "Insert nesting type";}

	public Image getInsertIcon() {
		return insertNestingTypeIcon.getImage();
	}

	public boolean acceptInsertAction() {return true;}

}
