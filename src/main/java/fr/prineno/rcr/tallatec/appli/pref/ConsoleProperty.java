package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * Parameters of the console ("general/console_param"), kept as plain values.
 */
public class ConsoleProperty extends CGOptionProperty
{
  public ConsoleProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
  }
}
