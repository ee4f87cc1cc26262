package fr.prineno.rcr.tallatec.model;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * The label and description of a type in each language, by language code, in the order they were
 * added. A language without translation has an empty label and description.
 */
public class TranslationProperty extends CGObjectProperty {

	/** one language's label and description */
	public static class Translation implements Serializable {
		public String label;
		public String description;

		public Translation(String label, String description) {
			this.label = label;
			this.description = description;
		}
	}

	protected String key;
	protected LinkedHashMap<String, Translation> translations = new LinkedHashMap<String, Translation>();

	public TranslationProperty(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return translations;
	}

	public String getEditString() {
		return "translations";
	}

	protected boolean verify() {
		return true;
	}

	/** sets the translation of that language, replacing the one it had */
	public void addTranslation(String lang, String label, String description) {
		translations.put(lang, new Translation(label, description));
	}

	public void removeTranslation(String lang) {
		translations.remove(lang);
	}

	public boolean contains(String lang) {
		return translations.containsKey(lang);
	}

	public String getLabel(String lang) {
		Translation t = translations.get(lang);
		return t == null || t.label == null ? "" : t.label;
	}

	public String getDescription(String lang) {
		Translation t = translations.get(lang);
		return t == null || t.description == null ? "" : t.description;
	}

	public Iterator<String> getLanguageIterator() {
		return translations.keySet().iterator();
	}
}
