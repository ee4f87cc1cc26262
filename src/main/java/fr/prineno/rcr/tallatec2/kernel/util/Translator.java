package fr.prineno.rcr.tallatec2.kernel.util;

import com.google.common.collect.HashBiMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Exactly one of maps or maps2 is set, chosen by labelUnique, and every method branches on that
 * flag.
 */
public class Translator {

	protected HashMap<String, HashBiMap<String, String>> maps = null;
	protected HashMap<String, HashMap<String, String>> maps2 = null;
	protected boolean labelUnique;

	/**
	 * Creates a new instance of Translator with labels unicity.
	 * That is to say no two labels can have the same value in a same
	 * language.
	 * @see Translator(labelUnique)
	 */
	public Translator() {
		this(true);
	}

	/**
	 * This constructor is used to specify if labels in a given language can
	 * occur more than once or not.
	 * If labels occur only once in a given language, reverse search is possible
	 * to access ids corresponding to labels.
	 * 
	 * @param labelUnique
	 */
	public Translator(boolean labelUnique) {
		super();
		this.labelUnique = labelUnique;
		if (labelUnique)
			maps = new HashMap<String, HashBiMap<String, String>>();
		else
			maps2 = new HashMap<String, HashMap<String, String>>();
	}

	/**
	 * Add a translation into the translation table. If a translation for the
	 * given id is already defined, the translation is replaced.
	 * @param id
	 * @param label
	 * @param lang
	 */
	public boolean addLabel(String id, String label, String lang) {
		if (labelUnique) {
			HashBiMap<String, String> map = maps.get(lang);
			if (map == null) {
				map = HashBiMap.create();
				maps.put(lang, map);
			}
			// HashBiMap refuses a label already bound to another id in this language, and that
			// returns false. The language map is created even then, so the language still appears
			// in getLanguages.
			try {
				map.put(id, label);
			} catch (IllegalArgumentException e) {
				return false;
			}
			return true;
		} else {
			HashMap<String, String> map = maps2.get(lang);
			if (map == null) {
				map = new HashMap<String, String>();
				maps2.put(lang, map);
			}
			map.put(id, label);
			return true;
		}
	}

	/**
	 * Removes the id from every language.
	 */
	public void remove(String id) {
		if (labelUnique) {
			for (HashBiMap<String, String> map : maps.values())
				map.remove(id);
		} else {
			for (HashMap<String, String> map : maps2.values())
				map.remove(id);
		}
	}

	/**
	 * Reverse lookup works only with unique labels and otherwise always returns null.
	 */
	public String getId(String label, String lang) {
		if (labelUnique) {
			HashBiMap<String, String> map = maps.get(lang);
			if (map != null)
				return map.inverse().get(label);
			else
				return null;
		} else
			return null;

	}

	/**
	 * 
	 * @param ids
	 * @param separator
	 * @param lang
	 * @return the concatenation of labels of the ids.
	 */
	public String getLabel(String[] ids, String separator, String lang) {
		if (ids.length < 1)
			return "";
		StringBuffer txt = new StringBuffer();

		// Each found label gets the separator in front, and the first one is stripped afterwards.
		// Ids a, b labelled x, y with separator ", " build ", x, y" and return "x, y". Ids without
		// a label are skipped.
		for (String id : ids) {
			String label = getLabel(id, lang);
			if (label != null)
				txt.append(separator + label);
		}
		if (txt.length() > 0)
			return txt.substring(separator.length());
		else
			return txt.toString();

	}

	/**
	 * Search a label into the translation table for the given id.
	 * 
	 * @param id
	 * @param lang
	 * @return label corresponding to the id or null if this is not the
	 *         case
	 */
	public String getLabel(String id, String lang) {
		if (labelUnique) {
			HashBiMap<String, String> map = maps.get(lang);
			if (map != null)
				return map.get(id);
			else
				return null;
		} else {
			HashMap<String, String> map = maps2.get(lang);
			if (map != null)
				return map.get(id);
			else
				return null;
		}
	}

	/**
	 * 
	 * @param label
	 * @return true if a label is used in at least one language.
	 */
	public boolean labelExist(String label) {
		if (labelUnique) {
			for (HashBiMap<String, String> map : maps.values())
				if (map.containsValue(label))
					return true;
		} else {
			for (HashMap<String, String> map : maps2.values())
				if (map.containsValue(label))
					return true;
		}
		return false;
	}

	/**
	 * Gets all languages for which translations are defined.
	 * 
	 * @return a set containing all languages of the translation table
	 */
	public Set<String> getLanguages() {
		// Returns the live key set, not a copy.
		if (labelUnique)
			return maps.keySet();
		else
			return maps2.keySet();
	}

	/**
	 * 
	 * @param id
	 * @return languages where the id is translated
	 */
	public String[] getLanguages(String id) {
		TreeSet<String> langs = new TreeSet<String>();
		if (labelUnique) {
			for (String lang : maps.keySet()) {
				HashBiMap<String, String> map = maps.get(lang);
				if (map.containsKey(id))
					langs.add(lang);
			}
		} else {
			for (String lang : maps2.keySet()) {
				HashMap<String, String>map = maps2.get(lang);
				if (map.containsKey(id))
					langs.add(lang);
			}
		}
		return langs.toArray(new String[langs.size()]);
	}

	public String getDefaultLabel(String id) {
		// Languages come sorted, so the default label is the one from the alphabetically first
		// language.
		String[] langs = getLanguages(id);
		if (langs.length == 0)
			return null;
		else
			return getLabel(id, langs[0]);
	}

	/**
	 * 
	 * @param label
	 * @return the list of available translations for this label
	 */
	public String[] getLanguagesForLabel(String label) {
		// Order follows map iteration, unlike the sorted getLanguages(String).
		ArrayList<String> langs = new ArrayList<String>();
		if (labelUnique) {
			for (String lang : maps.keySet()) {
				HashBiMap<String, String> map = maps.get(lang);
				if (map.containsValue(label))
					langs.add(lang);
			}
		} else {
			for (String lang : maps2.keySet()) {
				HashMap<String, String>map = maps2.get(lang);
				if (map.containsValue(label))
					langs.add(lang);
			}
		}
		
		return langs.toArray(new String[langs.size()]);
	}

	/**
	 * Search if an id is present in the translation table.
	 * 
	 * @param id
	 * @return true if the id is present in the translation table, false in the
	 *         opposite case
	 */
	public boolean idExist(String id) {
		if (labelUnique) {
			for (HashBiMap<String, String> map : maps.values())
				if (map.containsKey(id))
					return true;
		} else {
			for (HashMap<String, String> map : maps2.values())
				if (map.containsKey(id))
					return true;
		}
		return false;
	}

	public Set<String> getLabels(String lang) {
		if (labelUnique) {
			// Unique mode hands back the map's live values view, while the other mode returns a
			// copy.
			HashBiMap<String, String> h = maps.get(lang);
			if (h == null)
				return new HashSet<String>();
			else
				return h.values();
		} else {
			HashMap<String, String>h = maps2.get(lang);
			if (h == null)
				return new HashSet<String>();
			else
				return new HashSet<String>(h.values());
		}
	}

	public Set<String> getIds() {

		// TreeSet sorts the ids and cannot hold null, hence the null check.
		Set<String> ids = new TreeSet<String>();
		if (labelUnique) {
			for (HashBiMap<String, String> map : maps.values()) {
				for (String id : map.keySet())
					if (id != null)
						ids.add(id);
			}
		} else {
			for (HashMap<String, String> map : maps2.values()) {
				for (String id : map.keySet())
					if (id != null)
						ids.add(id);
			}
		}
		return ids;
	}

	/**
	 * Drops translations in every language for ids that are no longer vertices of h.
	 */
	public void clean(Hierarchy h) {
		for (String lang : getLanguages()) {
			// Ids are gathered first and removed afterwards, because removing while iterating the
			// key set would fail.
			ArrayList<String> to_remove = new ArrayList<String>();

			if (labelUnique) {
				HashBiMap<String, String> map = maps.get(lang);
				for (String s : map.keySet()) {
					if (!h.containsVertex(s))
						to_remove.add(s);
				}
				for (String s : to_remove)
					map.remove(s);
			} else {
				HashMap<String, String>map = maps2.get(lang);
				for (String s : map.keySet()) {
					if (!h.containsVertex(s))
						to_remove.add(s);
				}
				for (String s : to_remove)
					map.remove(s);
			}
		}
	}

}
