package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * Preferences of the fact graphs editor ("general/fact_graph_editor").<br>
 * A graph with more vertices than the preferred limit opens as a reduced view, above the warn limit
 * its whole edition asks first, and above the forbid limit it is refused.
 */
public class FactGraphEditorProperty extends CGOptionProperty
{
  public FactGraphEditorProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
    setDefault("preferred_whole_graph_edition_limit", "100");
    setDefault("warn_whole_graph_edition_limit", "300");
    setDefault("forbid_whole_graph_edition_limit", "1000");
    setDefault("save_position", "true");
    setDefault("show_grid", "false");
    setDefault("selectable", "true");
    setDefault("arrange", "true");
  }

  public int getPreferredWholeGraphEditionLimit() { return getInt("preferred_whole_graph_edition_limit", 100); }

  public int getWarnWholeGraphEditionLimit() { return getInt("warn_whole_graph_edition_limit", 300); }

  public int getForbidWholeGraphEditionLimit() { return getInt("forbid_whole_graph_edition_limit", 1000); }

  /** whether the vertex positions are written with the graphs */
  public boolean savePosition() { return getBoolean("save_position", true); }

  public boolean showGrid() { return getBoolean("show_grid", false); }

  public boolean selectable() { return getBoolean("selectable", true); }

  /** whether a graph opened without positions is laid out */
  public boolean arrange() { return getBoolean("arrange", true); }
}
