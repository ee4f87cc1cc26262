package fr.prineno.rcr.tallatec.model;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
  Property of a CG to represent its referent: generic, individual
  or variable. For an individual referent built from a marker, the
  label and the ID of the marker are kept.
  */
public class ReferentProperty extends StringProperty {

  protected String edit_string;
  protected String markerLabel;
  protected String markerId;
  protected static String[] referent_values = {"generic","individual","variable"};

  /**
   * Value is always "individual"; the marker's label and ID are kept for getMarkerLabel,
   * getMarkerId and toString.
   */
  public ReferentProperty(CGObject marker) {
    super("referent", "individual","referent");
    markerLabel = (String)marker.getPropertyValue("LABEL");
    markerId = marker.getId();
  }
  /**
   * Leaves markerLabel and markerId null, so toString returns null for any value but "generic".
   */
  public ReferentProperty(String value) {
    super("referent", value,"referent");
  }

  /**
   * Case-insensitive match; a null or unknown value leaves the combo on its first entry,
   * "generic".
   */
  public JComponent createEditorComponent(){
    JComboBox jCombo = new JComboBox(referent_values);
    if (value != null)
      for (int index = 0; index < referent_values.length; index++)
	if (value.equalsIgnoreCase(referent_values[index]))
	  {
	    jCombo.setSelectedIndex(index);
	    return jCombo;
	  }
    return jCombo;
  }
    
  public boolean validComponent(JComponent jCombo) {
    
    String choice = (String)((JComboBox)jCombo).getSelectedItem(); 
    for (int index = 0; index<referent_values.length; index++)
      if (choice.equalsIgnoreCase(referent_values[index]))
	{
	  // Stores the spelling of the combo item, not of the old value.
	  value = choice;
	  return true;
	}
    return false;
  }

  public JComponent createRendererComponent() {
    return createEditorComponent();
  }

  public String getMarkerLabel() {
    return markerLabel;
  }

  public String getMarkerId() {
    return markerId;
  }

  /**
   * Generic referents are printed as "*"; all others as the marker label.
   */
  public String toString() {
    if (value.equals("generic"))
      return "*";
    else
      return markerLabel;
  }

  public boolean isGeneric() {
    return value.equals("generic");
  }

  /**
   * The marker kept for an individual referent was renamed: the new label is shown from now on.
   */
  public void markerLabelUpdated(String label) {
    markerLabel = label;
  }

  /**
   * The marker of an individual referent no longer exists: the referent becomes generic and
   * forgets the marker.
   */
  public void setGeneric() {
    value = "generic";
    markerLabel = null;
    markerId = null;
  }
}
