package fr.prineno.rcr.tallatec.appli.pref;

import java.util.Hashtable;

/**
 * Where the Cogitant server is ("cogitant/cogitant_server"): the host and port of the socket
 * server, by default this machine on 4246, and the url of the web server, or null.
 */
public class CogitantProperty extends CGOptionProperty
{
  public CogitantProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
    setDefault("server", "127.0.0.1");
    setDefault("port", "4246");
  }

  public String getServerName() { return getString("server"); }

  public int getPort() { return getInt("port", 4246); }

  public String getUrl() { return getString("url"); }
}
