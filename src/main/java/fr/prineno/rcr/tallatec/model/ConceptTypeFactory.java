/*
 * Creates, copies and renames concept-type objects, which are tagged with nature 2. A per-factory
 * counter numbers new types as _ctN with matching default labels. updateCGObject raises that
 * counter past any parsed _ctN id, so ids made afterwards get higher numbers. drop copies a
 * dragged type under a fresh id with a Copy_of_ label. editInPlace rejects labels already used by
 * another type, and sends a two-letter language prefix either to a translation or to the main
 * label.
 */
package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.LabelUtils;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class ConceptTypeFactory extends DefaultCGObjectFactory {
    /**
     * Holds the last number handed out, so the next id is _ct(compteur+1). createCGObject and drop
     * both increment it, and updateCGObject may raise it.
     */
    private int compteur = 0;

    private final static ImageIcon insertConceptTypeIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/concept_type.png"));

    public CGObject createCGObject() {
        CGObject cog = new CGObject();

        cog.addProperty(new NatureProperty(2));
        // The counter is incremented before use, so the first type is _ct1 with label
        // New_concept_type1.
        compteur++;
        cog.addProperty(new StringProperty("ID", "_ct" + compteur, null));
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "New_concept_type" + compteur, null));
        cog.addProperty(new StringProperty("LABEL", "New_concept_type" + compteur, null));

        TranslationProperty t = new TranslationProperty("TRANSLATION");
        cog.addProperty(t);
        Vocabulary voc = EditorManager.instance().getVocabulary();
        // The TRANSLATION property is always attached, but it only gets an entry for the current
        // language when the vocabulary is multilingual and a language is set.
        if (voc != null && voc.isMultiLingual()) {
            String lang = EditorManager.instance().getLanguage();
            if (lang != null) {
                t.addTranslation(lang, "New_concept_type" + compteur, "");
            }
        }

        addDisplayProperties(cog);

        return cog;

    }

    protected void addDisplayProperties(CGObject cog) {
        VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty(
                "display", "display_concept_type");
        vprop.addPropertiesToVertex(cog);
    }

    public CGObject updateCGObject(CGObject cog) {
        String id = cog.getId();
        // Example: id _ct12 with compteur 5 sets compteur to 12, so the next type is _ct13. An id
        // like _ctx fails to parse and is ignored, a bare _ct is skipped by the length test, and
        // the counter is never lowered.
        if (id != null && id.startsWith("_ct") && id.length() > 3) {
            try {
                int new_num = Integer.parseInt(id.substring(3));
                if (new_num > compteur) {
                    compteur = new_num;
                }
            } catch (Exception e) {
            }
        }
        // Display properties are applied whether or not the id was usable.
        addDisplayProperties(cog);
        return cog;
    }

    public boolean acceptDropAction() {
        return true;
    }

    public boolean canDrop(CGObject cog) {
        if (cog.getNature() == 2) {
            return true;
        }
        return false;
    }

    public CGObject drop(CGObject cog) {
        if (cog.getNature() == 2) {
            CGObject new_ct = new CGObject();
            // The copy starts from the source's cloned properties, then gets its own ID, LABEL,
            // DISPLAY_TEXT and a new empty TRANSLATION.
            new_ct.setProperties(cog.cloneProperties());

            compteur++;
            new_ct.addProperty(new StringProperty("ID", "_ct" + compteur, null));
            // Labels derive from the source's LABEL: a type labelled Animal is copied as
            // Copy_of_Animal.
            new_ct.addProperty(new StringProperty("LABEL", "Copy_of_" + cog.getPropertyValue("LABEL"), null));
            new_ct.addProperty(new StringProperty("DISPLAY_TEXT", "Copy_of_" + cog.getPropertyValue("LABEL"), null));

            TranslationProperty t = new TranslationProperty("TRANSLATION");
            new_ct.addProperty(t);

            if (EditorManager.instance().getVocabulary().isMultiLingual()) {
                String lang = EditorManager.instance().getLanguage();
                if (lang != null) {
                    t.addTranslation(lang, "Copy_of_" + cog.getPropertyValue("LABEL"), "");
                }
            }

            return new_ct;
        }
        return null;
    }

    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        // Any non-blank value is accepted for a nature 2 object; duplicate and language checks
        // happen in editInPlace.
        if (cog.getNature() == 2 && newValue.trim().length() > 0) {
            return true;
        }
        return false;
    }

    public String editInPlace(CGObject cog, String newValue) {
        if (cog.getNature() == 2 && newValue.trim().length() > 0) {
            Vocabulary voc = EditorManager.instance().getVocabulary();
            String searchLabel = newValue.trim();
            // For a value like "en:Cat" (colon at index 2) whose prefix matches the current
            // language ignoring case, the search uses "Cat". Any other value is searched as the
            // whole trimmed text.
            if (newValue.indexOf(':') == 2
                    && EditorManager.instance().getLanguage().equalsIgnoreCase(newValue.substring(0, 2))) {
                searchLabel = newValue.substring(3).trim();
            }
            CGObject found_ct = voc.searchConceptTypeByLabel(searchLabel);

            // When the vocabulary has no match and a concept-type editor exists, the label is also
            // looked up through LabelUtils.findInEditor.
            if (found_ct == null && EditorManager.instance().getConceptTypeEditor() != null) {
                found_ct = LabelUtils.findInEditor(2, searchLabel);
            }

            // A match keeps the current label. The error dialog appears only when the match is a
            // different object, so re-entering an object's own label silently changes nothing.
            if (found_ct != null) {
                if (found_ct != cog) {
                    JOptionPane
                            .showMessageDialog(
                                    EditorManager.instance().getFrame(),
                                    "Type " + found_ct
                                            + " already exists. Homonymous concepts are not allowed.\nUse existing type or define new label.",
                                    "Edition abort", JOptionPane.ERROR_MESSAGE);

                }
                return (String) cog.getPropertyValue("LABEL");
            }
            String oldLabel = (String) cog.getPropertyValue("LABEL");

            // An unknown prefix aborts with an error. A known language other than the current one
            // stores the text as that language's translation, keeping its description, and leaves
            // the label alone. The current language falls through with the prefix stripped.
            if (newValue.indexOf(':') == 2) {
                String lang2 = newValue.substring(0, 2).toLowerCase();
                if (LanguageProperty.getLanguageName(lang2) == null) {
                    JOptionPane.showMessageDialog(EditorManager.instance().getFrame(), "Language " + lang2
                            + " not recognized", "Unknown language", JOptionPane.ERROR_MESSAGE);
                    return oldLabel;
                }
                newValue = newValue.substring(3).trim();
                if (!EditorManager.instance().getLanguage().equalsIgnoreCase(lang2)) {
                    TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
                    t.addTranslation(lang2, newValue, t.getDescription(lang2));
                    return oldLabel;
                }
            }

            // Without a prefix, newValue is stored as passed, while the duplicate search above
            // used its trimmed form.
            cog.addProperty(new StringProperty("LABEL", newValue, null));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", newValue, null));

            if (voc.isMultiLingual()) {
                TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
                String lang = EditorManager.instance().getLanguage();
                t.addTranslation(lang, newValue, t.getDescription(lang));
            }

            // These updates come after the property changes, so they see the new label.
            // updateInVocabulary also gets the label from before the edit.
            TallaTecEditor ed = EditorManager.instance().getConceptTypeEditor();
            if (ed != null) {
                ed.refresh(cog);
            }

            EditorManager.instance().updateDisplayedTextForType(cog);

            EditorManager.instance().updateInVocabulary(oldLabel, cog);
        }
        // On success this is the new label. For a non-nature-2 object or blank input, the value
        // passed in is returned untouched.
        return newValue;
    }

    public String getInsertString() {
        return "Insert concept type";
    }

    public Image getInsertIcon() {
        return insertConceptTypeIcon.getImage();
    }

    public boolean acceptInsertAction() {
        return true;
    }

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 2) {
            return true;
        }
        return false;
    }

}
