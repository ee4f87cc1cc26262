/*
 * Creates, copies and renames nesting types in a graphical editor, keeping each new vertex's id
 * and its vocabulary entry in step. A static counter numbers ids "_nt1", "_nt2" and so on.
 * createGObject and drop increment it before registering a type, and updated raises it past any
 * loaded "_nt" id. editInPlace turns a typed label into a vocabulary change, refusing labels held
 * by another nesting type. It also accepts a two-letter language prefix to label the type in
 * another language.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.NestingTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class NestingTypeFactory extends DefaultGObjectFactory {
	private final static ImageIcon insertNestingTypeIcon = IconFactory.getImageIcon("nesting_type.png");
	/**
	 * The counter is static, so it is shared by every NestingTypeFactory instance; it holds the
	 * highest number handed out, or seen by updated.
	 */
	private static int compteur = 0;

	protected ITallatecProject projectEnv;

	public NestingTypeFactory(ITallatecProject pm) {
		this.projectEnv = pm;
	}

	@Override
	public DisplayedVertex createGObject() {
		// The counter is incremented before use, so the first id is "_nt1". Its vocabulary entry
		// gets a label such as "nestingType1", an empty description and the current language.
		compteur++;
		String new_nt_id = "_nt" + compteur;
		projectEnv.getVocabulary().addNestingType(new_nt_id, "nestingType" + compteur, "", projectEnv.getLanguage());

		return new NestingTypeVertex(new_nt_id);
	}

	/**
	 * For "_nt7" with the counter at 2, the counter becomes 7, so the next type is "_nt8". A null
	 * id, a missing prefix, exactly "_nt" or a non-numeric tail leaves the counter unchanged. The
	 * vertex is always returned as is.
	 */
	public DisplayedVertex updated(DisplayedVertex cog) {
		String id = cog.getId();
		if (id != null && id.startsWith("_nt") && id.length() > 3) {
			try {
				int new_num = Integer.parseInt(id.substring(3));
				if (new_num > compteur)
					compteur = new_num;
			} catch (Exception e) {
				// Given id is not an internal id for nesting type
				return cog;
			}
		}
		return cog;
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	@Override
	public boolean canDrop(DisplayedVertex cog) {
		return (cog instanceof NestingTypeVertex);
	}

	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		// A drop registers a new type instead of cloning the vertex. With the counter at 4 and a
		// dropped type shown as "Context", the result is "_nt5" labelled "Copy5_of_Context".
		if (cog instanceof NestingTypeVertex) {
			// Add a copy of the nesting type with a new ID
			compteur++;
			String new_nt_id = "_nt" + compteur;
			NestingTypeVertex new_ct = new NestingTypeVertex(new_nt_id);
			projectEnv.getVocabulary().addNestingType(new_nt_id, "Copy" + compteur + "_of_" + cog.displayText(projectEnv),
					"", projectEnv.getLanguage());
			return new_ct;
		} else
			return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if ((cog instanceof NestingTypeVertex) && (newValue instanceof String)
				&& ((String) newValue).trim().length() > 0)
			return true;

		return false;
	}

	@Override
	public String getInsertString() {
		return "Insert nesting type";
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	public boolean canUpdate(DisplayedVertex cgo) {
		return (cgo instanceof NestingTypeVertex);
	}

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		if ((cog instanceof NestingTypeVertex) && (newValue instanceof String)
				&& ((String) newValue).trim().length() > 0) {
			String label = ((String) newValue).trim();
			// The current language is checked first. A hit ends the edit and returns the label; an
			// error dialog appears only when the hit belongs to a different type.
			String found_ct_id = projectEnv.getVocabulary().getNestingTypeId(label, projectEnv.getLanguage());
			if (found_ct_id != null) { // label corresponds to an known nesting
				// type (homonymous nesting types are not
				// allowed)
				if (!found_ct_id.equals(cog.getId()))
					JOptionPane.showMessageDialog(projectEnv.getFrame(),
							"Type " + label + " already exists. Homonymous nesting types are not allowed.\nUse existing type or define new label.",
							"Edition abort", JOptionPane.ERROR_MESSAGE);
				return label;
			} else { // label do not correspond to a known nesting type
				String oldLabel = projectEnv.getVocabulary().getNestingTypeLabel(cog.getId(), projectEnv.getLanguage());
				// A colon at index 2 marks a language prefix: "fr:Contexte" gives lang2 "fr" and
				// label "Contexte". The prefixed language is then checked for duplicates too.
				if ((label.indexOf(':') == 2)) { // Starting with language
					// prefix
					String lang2 = label.substring(0, 2).toLowerCase();
					if (LanguageProperty.getLanguageName(lang2) == null) {
						JOptionPane.showMessageDialog(projectEnv.getFrame(), "Language " + lang2 + " not recognized",
								"Unknown language", JOptionPane.ERROR_MESSAGE);
						return oldLabel;
					}
					label = label.substring(3).trim();
					String found_lang_id = projectEnv.getVocabulary().getNestingTypeId(label, lang2);
					if (found_lang_id != null && !found_lang_id.equals(cog.getId())) {
						JOptionPane.showMessageDialog(projectEnv.getFrame(),
								"Type " + label + " already exists. Homonymous nesting types are not allowed.\nUse existing type or define new label.",
								"Edition abort", JOptionPane.ERROR_MESSAGE);
						return oldLabel;
					}
					// For a foreign language, only that language's label is written, keeping its
					// description. The current-language label is returned, so the display does not
					// change.
					if (!projectEnv.getLanguage().equalsIgnoreCase(lang2)) { // Edition
						// in
						// a
						// language
						// which
						// is
						// different
						// from
						// current
						// language
						String descr = projectEnv.getVocabulary().getNestingTypeDescription(cog.getId(), lang2);
						projectEnv.getVocabulary().addNestingType(cog.getId(), label, descr, lang2);
						return oldLabel;
					}

				}
				// This point is reached with no prefix, or with the current language's prefix.
				// After writing the label, the nesting type editor (if open) and all graphs are
				// refreshed.
				projectEnv.getVocabulary().addNestingType(cog.getId(), label, null, projectEnv.getLanguage());
				NestingTypeEdition ed = projectEnv.getNestingTypeEdition();
				if (ed != null) {
					ed.refresh(cog);
				}
				projectEnv.refreshGraphs();
				return label;
			}
		}
		// Values that fail the guard are returned unchanged.
		return newValue;
	}

	@Override
	public Image getInsertIcon() {
		return insertNestingTypeIcon.getImage();
	}
}
