package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * What an applicative profile says of the application it builds ("general/application_info"): its
 * name, its default language and which kinds of edition it allows, each "true" unless the profile
 * says "false".
 */
public class AppliInformationProperty extends CGOptionProperty
{
  public AppliInformationProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
  }

  /** the name shown in the title, or null */
  public String getAppliName() { return getString("name"); }

  /** the ISO 639-1 code of the language to use first, or null */
  public String getDefaultLanguage() { return getString("default_language"); }

  public boolean graphEditionAllowed() { return getBoolean("graph_edition", true); }

  public boolean moduleAllowed() { return getBoolean("module", true); }

  public boolean nestingAllowed() { return getBoolean("nesting", true); }

  public boolean negativeConstraintAllowed() { return getBoolean("negative_constraint", true); }
}
