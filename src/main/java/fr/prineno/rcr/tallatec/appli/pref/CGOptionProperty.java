package fr.prineno.rcr.tallatec.appli.pref;

import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import java.awt.GridLayout;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One option of a profile: an id, a description and a table of values, each value a text kept under
 * its key ("true"/"false" for a yes/no value). ProfileHandler builds the subclasses by reflection
 * from (String id, Hashtable values, String description).<br>
 * The preferences dialog shows the component of createEditorComponent and, on OK, calls run(),
 * whose verify() stores the edited values back in the table.
 */
public class CGOptionProperty extends CGObjectProperty
{
  protected String key ;
  protected Hashtable values ;
  protected String edit_string ;

  /** the components of the last editor, by value key */
  protected transient Map<String, JComponent> fields = new TreeMap<String, JComponent>() ;

  /** a null table is replaced by an empty one */
  public CGOptionProperty(String key, Hashtable values, String edit_string)
  {
    this.key = key ;
    this.values = (values == null) ? new Hashtable() : values ;
    this.edit_string = edit_string ;
  }

  public String getKey() { return key ; }

  public Object getValue() { return values ; }

  public String getEditString() { return edit_string ; }

  /** whether the preferences dialog opens this option unfolded */
  public boolean expanded() { return false ; }

  /** puts the value only where the table has none: a profile file keeps what it says */
  protected void setDefault(String value_key, String value)
  {
    if (values.get(value_key) == null)
      values.put(value_key, value);
  }

  protected String getString(String value_key)
  {
    Object value = values.get(value_key);
    return value == null ? null : value.toString();
  }

  /** "true" (any case) is true; a missing value is def */
  protected boolean getBoolean(String value_key, boolean def)
  {
    String value = getString(value_key);
    return value == null ? def : value.trim().equalsIgnoreCase("true");
  }

  /** a missing value, or one that is not a whole number, is def */
  protected int getInt(String value_key, int def)
  {
    try {
      return Integer.parseInt(getString(value_key).trim());
    } catch (Exception e) {
      return def;
    }
  }

  /** one row a value: a check box for a yes/no value, a text field otherwise */
  public JComponent createEditorComponent()
  {
    JPanel panel = new JPanel(new GridLayout(0, 2));
    fields = new TreeMap<String, JComponent>();
    for (Object k : new TreeMap(values).keySet()) {
      String value = getString((String) k);
      JComponent field;
      if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
        field = new JCheckBox("", value.equalsIgnoreCase("true"));
      else
        field = new JTextField(value);
      fields.put((String) k, field);
      panel.add(new JLabel((String) k));
      panel.add(field);
    }
    return panel;
  }

  /** stores the values of the last editor, if one was made */
  protected boolean verify()
  {
    if (fields != null)
      for (Map.Entry<String, JComponent> field : fields.entrySet()) {
        JComponent c = field.getValue();
        values.put(field.getKey(), c instanceof JCheckBox
                   ? String.valueOf(((JCheckBox) c).isSelected()) : ((JTextField) c).getText());
      }
    return true;
  }
}
