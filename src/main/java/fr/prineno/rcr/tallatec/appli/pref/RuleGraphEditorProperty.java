package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * Preferences of the rule graphs editor ("general/rule_graph_editor"), kept as plain values.
 */
public class RuleGraphEditorProperty extends CGOptionProperty
{
  public RuleGraphEditorProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
  }
}
