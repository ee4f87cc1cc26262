/*
 * Creates, copies and renames concept types in a graphical editor, keeping each new vertex's id
 * and its vocabulary entry in step. A static counter numbers the generated ids "_ct1", "_ct2" and
 * so on. createGObject and drop increment it before registering a type, and updated raises it past
 * any loaded "_ct" id so that number is not reused. editInPlace turns a typed label into a
 * vocabulary change, refusing labels that another concept type already uses. It also accepts a
 * two-letter language prefix to label the type in another language.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.ui.edition.ConceptTypeEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.prefs.LanguageProperty;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ConceptTypeFactory extends DefaultGObjectFactory {
	private final static ImageIcon insertConceptTypeIcon = IconFactory.getImageIcon("concept_type.png");
	/**
	 * The counter is static, so it is shared by every ConceptTypeFactory instance; it holds the
	 * highest number handed out, or seen by updated.
	 */
	private static int compteur = 0;

	protected ITallatecProject projectEnv;

	public ConceptTypeFactory(ITallatecProject pm) {
		this.projectEnv = pm;
	}

	@Override
	public DisplayedVertex createGObject() {
		// The counter is incremented before use, so the first id is "_ct1". Its vocabulary entry
		// gets a default label such as "conceptType1", an empty description and the current
		// language.
		compteur++;
		String new_ct_id = "_ct" + compteur;
		projectEnv.getVocabulary().addConceptType(new_ct_id, "conceptType" + compteur, "", projectEnv.getLanguage());

		return new ConceptTypeVertex(new_ct_id);
	}

	/**
	 * For "_ct12" with the counter at 5, the counter becomes 12, so the next type is "_ct13". A
	 * null id, a missing prefix, exactly "_ct" or a non-numeric tail such as "_ctA" leaves the
	 * counter unchanged. The vertex is always returned as is.
	 */
	public DisplayedVertex updated(DisplayedVertex cog) {
		String id = cog.getId();
		if (id != null && id.startsWith("_ct") && id.length() > 3) {
			try {
				int new_num = Integer.parseInt(id.substring(3));
				if (new_num > compteur)
					compteur = new_num;
			} catch (Exception e) {
				// Given id is not an internal id for concept type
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
		return (cog instanceof ConceptTypeVertex);
	}

	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		// A drop registers a new type instead of cloning the vertex. With the counter at 3 and a
		// dropped type shown as "Person", the result is "_ct4" labelled "Copy4_of_Person".
		if (cog instanceof ConceptTypeVertex) {
			// Add a copy of the concept type with a new ID
			compteur++;
			String new_ct_id = "_ct" + compteur;
			ConceptTypeVertex new_ct = new ConceptTypeVertex(new_ct_id);
			projectEnv.getVocabulary().addConceptType(new_ct_id, "Copy" + compteur + "_of_" + cog.displayText(projectEnv),
					"", projectEnv.getLanguage());
			return new_ct;
		} else
			return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if ((cog instanceof ConceptTypeVertex) && (newValue instanceof String)
				&& ((String) newValue).trim().length() > 0)
			return true;

		return false;
	}

	@Override
	public String getInsertString() {
		return "Insert concept type";
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	public boolean canUpdate(DisplayedVertex cgo) {
		return (cgo instanceof ConceptTypeVertex);
	}

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		if ((cog instanceof ConceptTypeVertex) && (newValue instanceof String)
				&& ((String) newValue).trim().length() > 0) {
			String label = ((String) newValue).trim();
			// The current language is checked first. A hit ends the edit and returns the label; an
			// error dialog appears only when the hit belongs to a different type.
			String found_ct_id = projectEnv.getVocabulary().getConceptTypeId(label, projectEnv.getLanguage());
			if (found_ct_id != null) { // label corresponds to an known concept
				// type (homonymous concept types are not
				// allowed)
				if (!found_ct_id.equals(cog.getId()))
					JOptionPane.showMessageDialog(
							projectEnv.getFrame(), "Type " + label
									+ " already exists. Homonymous concept types are not allowed.\n"
									+ "Use existing type or define new label.",
									"Edition abort", JOptionPane.ERROR_MESSAGE);
				return label;
			} else { // label do not correspond to a known concept type
				String oldLabel = projectEnv.getVocabulary().getConceptTypeLabel(cog.getId(), projectEnv.getLanguage());
				// A colon at index 2 marks a language prefix: "en:Person" gives lang2 "en" and
				// label "Person". The prefixed language is then checked for duplicates too.
				if ((label.indexOf(':') == 2)) { // Starting with language
					// prefix
					String lang2 = label.substring(0, 2).toLowerCase();
					if (LanguageProperty.getLanguageName(lang2) == null) {
						JOptionPane.showMessageDialog(projectEnv.getFrame(), "Language " + lang2 + " not recognized",
								"Unknown language", JOptionPane.ERROR_MESSAGE);
						return oldLabel;
					}
					label = label.substring(3).trim();
					String found_lang_id = projectEnv.getVocabulary().getConceptTypeId(label, lang2);
					if (found_lang_id != null && !found_lang_id.equals(cog.getId())) {
						JOptionPane.showMessageDialog(projectEnv.getFrame(), "Type " + label
								+ " already exists. Homonymous concept types are not allowed.\n"
								+ "Use existing type or define new label.", "Edition abort", JOptionPane.ERROR_MESSAGE);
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
						String descr = projectEnv.getVocabulary().getConceptTypeDescription(cog.getId(), lang2);
						projectEnv.getVocabulary().addConceptType(cog.getId(), label, descr, lang2);
						return oldLabel;
					}

				}
				// This point is reached with no prefix, or with the current language's prefix.
				// After writing the label, the concept type editor (if open) and all graphs are
				// refreshed.
				projectEnv.getVocabulary().addConceptType(cog.getId(), label, null, projectEnv.getLanguage());
				ConceptTypeEdition ed = projectEnv.getConceptTypeEdition();
				if (ed != null) {
					ed.refresh(cog);
				}
				projectEnv.refreshGraphs();
				return label;
			}
		}
		return newValue;
	}

	@Override
	public Image getInsertIcon() {
		return insertConceptTypeIcon.getImage();
	}

}
