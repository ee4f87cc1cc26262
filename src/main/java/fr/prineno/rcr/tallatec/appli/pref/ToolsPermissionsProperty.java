package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * What tools the program offers ("permission/tools_permissions"): the value console, "true" unless
 * the profile says "false"; without the console the message panel takes its room.
 */
public class ToolsPermissionsProperty extends CGOptionProperty
{
  public ToolsPermissionsProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
    setDefault("console", "true");
  }

  public boolean allowConsole() { return getBoolean("console", true); }
}
