package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * Preferences of the three vocabulary editors ("general/vocabulary_editors"). The number of a
 * hierarchy is 0 for concept types, 1 for relation types and 2 for nesting types; its values are
 * kept as "concept_types.show_grid" and so on.
 */
public class HierarchyEditorProperty extends CGOptionProperty
{
  protected static final String[] hierarchies = {"concept_types", "relation_types", "nesting_types"};

  public HierarchyEditorProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
    for (String h : hierarchies) {
      setDefault(h + ".save_position", "true");
      setDefault(h + ".show_grid", "false");
      setDefault(h + ".selectable", "true");
      setDefault(h + ".arrange", "true");
    }
    setDefault("update_vocabulary_auto", "true");
  }

  /** whether the type positions of this hierarchy are written with the vocabulary */
  public boolean savePosition(int hierarchy) { return getBoolean(hierarchies[hierarchy] + ".save_position", true); }

  public boolean showGrid(int hierarchy) { return getBoolean(hierarchies[hierarchy] + ".show_grid", false); }

  public boolean selectable(int hierarchy) { return getBoolean(hierarchies[hierarchy] + ".selectable", true); }

  /** whether this hierarchy is laid out when opened without positions */
  public boolean arrange(int hierarchy) { return getBoolean(hierarchies[hierarchy] + ".arrange", true); }

  /** whether a change made in a hierarchy editor updates the vocabulary trees at once */
  public boolean updateVocAuto() { return getBoolean("update_vocabulary_auto", true); }
}
