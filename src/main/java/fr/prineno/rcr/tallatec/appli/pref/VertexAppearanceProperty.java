package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ColorProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;

import java.awt.Color;
import java.util.Hashtable;

/**
 * Appearance of one kind of vertex ("display/display_concept", "display_relation"...): the colours
 * border_color, foreground_color and background_color, as "#RRGGBB", and vertex_shape ("oval" for
 * an ellipse).
 */
public class VertexAppearanceProperty extends CGOptionProperty
{
  protected static final String[][] colors =
  {{"border_color", "border color"}, {"foreground_color", "foreground"}, {"background_color", "background"}};

  public VertexAppearanceProperty(String key, Hashtable values, String edit_string)
  {
    super(key, values, edit_string);
  }

  /** gives a new vertex the colours and the shape of this appearance, as its display properties */
  public void addPropertiesToVertex(CGObject cog)
  {
    for (String[] color : colors) {
      Object value = values.get(color[0]);
      if (value != null)
        cog.addProperty(new ColorProperty(color[0],
            value instanceof Color ? (Color) value : Color.decode(value.toString().trim()), color[1]));
    }
    String shape = getString("vertex_shape");
    if (shape != null)
      cog.addProperty(new StringProperty("vertex_shape", shape, "shape"));
  }
}
