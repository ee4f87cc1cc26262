/*
 * Property that exposes a table of values under a key, using the section title as its edit string;
 * it never expands, always verifies, and renders with whatever its editor component is.
 */
package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import java.util.Hashtable;

import javax.swing.JComponent;

public class DebugProperty extends CGObjectProperty
{

	protected Hashtable values;
	protected String key;
	protected String section_title;

	public DebugProperty (String key, Hashtable values, String section_title)
	{
		// A null table is replaced by an empty one, so getValue never returns null.
		if (values == null) this.values = new Hashtable ();
		else this.values = values;
		this.key = key;
		this.section_title = section_title;
	}

	public JComponent createRendererComponent ()
	{
		return createEditorComponent ();
	}

	public Object getValue ()
	{
		return values;
	}

	public String getKey ()
	{
		return key;
	}

	public String getEditString ()
	{
		return section_title;
	}

	public boolean expanded ()
	{
		return false;
	}

	protected boolean verify ()
	{
		return true;
	}
}
