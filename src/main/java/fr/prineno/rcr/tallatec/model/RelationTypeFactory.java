/*
 * Builds, copies, relabels and accepts relation type objects (nature 4) for the relation type
 * hierarchy editor. createCGObject and drop share one counter to make ids "_rtN", and
 * updateCGObject lifts that counter to the number of any loaded "_rtN" id. editInPlace checks a
 * new label against the relation type hierarchy and the open editor. It then either stores a
 * translation or renames the type and passes the change to the editor, the displayed texts and the
 * vocabulary. Appearance comes from the "display_relation_type" entry of the user profile.
 */
package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.AssistedSignatureProperty;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.LabelUtils;
import fr.prineno.rcr.tallatec.appli.pref.LanguageProperty;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Factory of relation type vocabulary objects, for the relation type hierarchy editor.
 *
 * @see fr.prineno.rcr.tallatec.model.ConceptTypeFactory
 */
public class RelationTypeFactory extends DefaultCGObjectFactory {
    /**
     * Numbers the generated ids "_rtN" and default labels; updateCGObject raises it past loaded
     * ids so new ids do not collide with them.
     */
    private int compteur = 0;

    /**
     * Loaded once, when the class is initialised, from a resource path relative to TallaTecEditor.
     */
    private final static ImageIcon insertRelationTypeIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/relation_type.png"));

    /**
     * A new relation type is binary, both arguments of the first root of the concept type
     * hierarchy (no argument when there is no concept type).
     */
    public CGObject createCGObject() {
        CGObject cog = new CGObject();

        // Nature 4 marks a relation type; canDrop, canUpdate, acceptEditInPlace and editInPlace
        // all test this same value.
        cog.addProperty(new NatureProperty(4));
        // The counter is raised before use, so the first id is "_rt1". After updateCGObject has
        // read "_rt7", the next one is "_rt8".
        compteur++;
        cog.addProperty(new StringProperty("ID", "_rt" + compteur, null));
        cog.addProperty(new StringProperty("DISPLAY_TEXT", "New_relation_type" + compteur, null));
        cog.addProperty(new StringProperty("LABEL", "New_relation_type" + compteur, null));

        TranslationProperty t = new TranslationProperty("TRANSLATION");
        cog.addProperty(t);
        Vocabulary voc = EditorManager.instance().getVocabulary();
        // The vocabulary may be null here. A translation is stored only for a multilingual
        // vocabulary with a known current language.
        if (voc != null && voc.isMultiLingual()) {
            String lang = EditorManager.instance().getLanguage();
            if (lang != null) {
                t.addTranslation(lang, "New_relation_type" + compteur, "");
            }
        }

        Vector signature = new Vector();
        HierarchyProperty ct_prop = voc == null ? null : (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");
        if (ct_prop != null && ct_prop.getRoots().size() >= 1) {
            // Both positions hold the same root object, element 0 of getRoots.
            signature.addElement(ct_prop.getRoots().elementAt(0));
            signature.addElement(ct_prop.getRoots().elementAt(0));
        }
        cog.addProperty(new AssistedSignatureProperty(signature));

        addDisplayProperties(cog);

        return cog;
    }

    protected void addDisplayProperties(CGObject cog) {
        // The profile entry must hold a VertexAppearanceProperty, or the cast fails.
        VertexAppearanceProperty vprop = (VertexAppearanceProperty) ProfileHandler.instance().getProperty(
                "display", "display_relation_type");
        vprop.addPropertiesToVertex(cog);
    }

    public CGObject updateCGObject(CGObject cog) {
        String id = cog.getId();
        // The length test requires text after the prefix. "_rt12" raises the counter to 12 if it
        // is lower, so the counter never goes down. "_rtx" throws NumberFormatException, which is
        // ignored and leaves the counter unchanged.
        if (id != null && id.startsWith("_rt") && id.length() > 3) {
            try {
                int new_num = Integer.parseInt(id.substring(3));
                if (new_num > compteur) {
                    compteur = new_num;
                }
            } catch (Exception e) {
            }
        }
        // Display properties are added to every updated object, whatever its id.
        addDisplayProperties(cog);
        return cog;
    }

    public boolean acceptDropAction() {
        return true;
    }

    public boolean canDrop(CGObject cog) {
        if (cog.getNature() == 4) {
            return true;
        }
        return false;
    }

    /**
     * A dropped relation type is copied, signature included, under a fresh ID and "Copy_of_"
     * labels.
     */
    public CGObject drop(CGObject cog) {
        if (cog.getNature() == 4) {
            CGObject new_rt = new CGObject();
            // The properties added after the clone carry the fresh id and the "Copy_of_" labels.
            // The new TranslationProperty holds at most the current language's label.
            new_rt.setProperties(cog.cloneProperties());

            compteur++;
            new_rt.addProperty(new StringProperty("ID", "_rt" + compteur, null));
            new_rt.addProperty(new StringProperty("LABEL", "Copy_of_" + cog.getPropertyValue("LABEL"), null));
            new_rt.addProperty(new StringProperty("DISPLAY_TEXT", "Copy_of_" + cog.getPropertyValue("LABEL"), null));

            TranslationProperty t = new TranslationProperty("TRANSLATION");
            new_rt.addProperty(t);
            if (EditorManager.instance().getVocabulary().isMultiLingual()) {
                String lang = EditorManager.instance().getLanguage();
                if (lang != null) {
                    t.addTranslation(lang, "Copy_of_" + cog.getPropertyValue("LABEL"), "");
                }
            }

            return new_rt;
        }
        return null;
    }

    public boolean acceptEditInPlace(CGObject cog, String newValue) {
        // Blank or whitespace-only labels are refused, as editInPlace also checks.
        if (cog.getNature() == 4 && newValue.trim().length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Relabels the relation type, as ConceptTypeFactory does for concept types: labels are unique
     * among relation types, and an "xx:" prefix stores a translation in language xx.
     */
    public String editInPlace(CGObject cog, String newValue) {
        if (cog.getNature() == 4 && newValue.trim().length() > 0) {
            Vocabulary voc = EditorManager.instance().getVocabulary();
            HierarchyProperty hprop = (HierarchyProperty) voc.getProperty("RELATION_TYPE_HIERARCHY");
            String checkedLabel = newValue.trim();
            // The prefix is tested on the untrimmed value. With current language "en", "en: Agent"
            // checks "Agent" for duplicates. A prefix for another language leaves the whole
            // trimmed text as the checked label.
            if (newValue.indexOf(':') == 2
                    && EditorManager.instance().getLanguage().equalsIgnoreCase(newValue.substring(0, 2))) {
                checkedLabel = newValue.substring(3).trim();
            }
            CGObject found_rt = hprop.searchByLabel(checkedLabel);

            if (found_rt == null && EditorManager.instance().getRelationTypeEditor() != null) {
                // Only when the hierarchy has no such label, and only if the relation type editor
                // is open.
                found_rt = LabelUtils.findInEditor(4, checkedLabel);
            }

            // A label already held by this same object ends the edit without a dialog. A label
            // held by another object shows an error. Both cases return the current label
            // unchanged.
            if (found_rt != null) {
                if (found_rt != cog) {
                    JOptionPane
                            .showMessageDialog(
                                    EditorManager.instance().getFrame(),
                                    "Type " + found_rt
                                            + " already exists. Homonymous relation types are not allowed.\nUse existing type or define new label.",
                                    "Edition abort", JOptionPane.ERROR_MESSAGE);

                }
                return (String) cog.getPropertyValue("LABEL");
            }
            String oldLabel = (String) cog.getPropertyValue("LABEL");

            if (newValue.indexOf(':') == 2) {
                // An unknown language code shows an error and keeps the old label.
                String lang2 = newValue.substring(0, 2).toLowerCase();
                if (LanguageProperty.getLanguageName(lang2) == null) {
                    JOptionPane.showMessageDialog(EditorManager.instance().getFrame(), "Language " + lang2
                            + " not recognized", "Unknown language", JOptionPane.ERROR_MESSAGE);
                    return oldLabel;
                }
                newValue = newValue.substring(3).trim();
                // For a language other than the current one, only that translation is set, keeping
                // its description. With current "en", "fr: Agent" stores the fr label "Agent", and
                // the label shown stays as it was.
                if (!EditorManager.instance().getLanguage().equalsIgnoreCase(lang2)) {
                    TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
                    t.addTranslation(lang2, newValue, t.getDescription(lang2));
                    return oldLabel;
                }
            }

            // Here a current-language prefix has already been stripped, so "en: Agent" renames the
            // type to "Agent".
            cog.addProperty(new StringProperty("LABEL", newValue, null));
            cog.addProperty(new StringProperty("DISPLAY_TEXT", newValue, null));

            // Keeps the current language's translation in step with the new label, with its
            // description kept.
            if (voc.isMultiLingual()) {
                TranslationProperty t = (TranslationProperty) cog.getProperty("TRANSLATION");
                String lang = EditorManager.instance().getLanguage();
                t.addTranslation(lang, newValue, t.getDescription(lang));
            }

            TallaTecEditor ed = EditorManager.instance().getRelationTypeEditor();
            if (ed != null) {
                ed.refresh(cog);
            }

            EditorManager.instance().updateDisplayedTextForType(cog);

            // Receives the label held before the edit together with the renamed object.
            EditorManager.instance().updateInVocabulary(oldLabel, cog);
        }
        // After a rename this is the new label without prefix. For a non-relation or a blank
        // value, the input is returned untouched.
        return newValue;
    }

    public String getInsertString() {
        return "Insert relation type";
    }

    public Image getInsertIcon() {
        return insertRelationTypeIcon.getImage();
    }

    public boolean acceptInsertAction() {
        return true;
    }

    public boolean canUpdate(CGObject cgo) {
        if (cgo.getNature() == 4) {
            return true;
        }
        return false;
    }

}
