package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * What the editors let the user change ("permission/editors_permissions"): the values
 * modify_vocabulary, modify_facts and modify_rules, "true" unless the profile says "false".
 */
public class EditorPermissionsProperty extends CGOptionProperty
{
  public EditorPermissionsProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
    setDefault("modify_vocabulary", "true");
    setDefault("modify_facts", "true");
    setDefault("modify_rules", "true");
  }

  public boolean allowChangeVocabulary() { return getBoolean("modify_vocabulary", true); }

  public boolean allowChangeFacts() { return getBoolean("modify_facts", true); }

  public boolean allowChangeRules() { return getBoolean("modify_rules", true); }
}
