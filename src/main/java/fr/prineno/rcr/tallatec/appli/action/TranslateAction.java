/*
 * Reads the type's TRANSLATION property, or a new empty one when it has none, and shows it in a
 * TranslationDialog. Once setVisible returns and the user confirmed, it copies the edited
 * translations into a new property and sets it on the type. It then refreshes the type's displayed
 * text and marks the vocabulary as changed.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.TranslationDialog;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.TranslationProperty;

import java.awt.event.ActionEvent;
import java.util.Iterator;

/**
 * Edits the translations (label and description per language) of a type in the TranslationDialog.
 */
public class TranslateAction extends EditorAction {

    protected CGObject type;

    public TranslateAction(CGObject type) {
        super();
        this.type = type;
        putValue(NAME, "Translate...");
        putValue(SHORT_DESCRIPTION, "Translate");
        putValue(LONG_DESCRIPTION, "Edit the labels and descriptions of the type in each language.");
        putValue(ACTION_COMMAND_KEY, "translate-command");
    }

    /**
     * Empty, so this action never changes its own enabled state.
     */
    public void updateState() {
    }

    public void actionPerformed(ActionEvent event) {
        TranslationProperty source = (TranslationProperty) type.getProperty("TRANSLATION");
        // Starting from a new property means the dialog always gets a non-null source, even for a
        // type that was never translated.
        if (source == null)
            source = new TranslationProperty("TRANSLATION");
        TranslationDialog dialog = new TranslationDialog(source, getEditor(),
                "Translations of " + type.getPropertyValue("LABEL"), true);
        dialog.setVisible(true);
        // If the user did not confirm, the type is left untouched.
        if (!dialog.isOk())
            return;
        TranslationProperty edited = dialog.getTranslationProperty();
        // The result is rebuilt language by language, copying each label and description from the
        // edited property, and only then set on the type.
        TranslationProperty result = new TranslationProperty("TRANSLATION");
        for (Iterator<String> i = edited.getLanguageIterator(); i.hasNext();) {
            String lang = i.next();
            result.addTranslation(lang, edited.getLabel(lang), edited.getDescription(lang));
        }
        type.addProperty(result);
        // This runs after addProperty so the displayed text is built from the new translations.
        EditorManager.updateDisplayedText(type);
        EditorManager.instance().dirtyVocabulary();
    }
}
