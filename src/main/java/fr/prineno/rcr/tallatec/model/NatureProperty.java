/*
 * Holds a fixed numeric code for what kind of graph object its owner is and shows that kind as a
 * text label. verify accepts only the codes it lists and otherwise records an error message.
 * createRendererComponent turns a code into a name, for example 1 into concept or 3 into relation,
 * and falls back to "unknown object".
 */
package fr.prineno.rcr.tallatec.model;

import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
  Property of a CGObject to type it as concept, relation, ...<br>
  The nature is accessed by the key 'nature'.<br>
  @see fr.prineno.rcr.tallatec.model.TypeProperty
  @see fr.prineno.rcr.tallatec.model.CGObject
  @see fr.prineno.rcr.tallatec.model.CGObjectProperty
  */
public class NatureProperty extends CGObjectProperty {

  protected Vector types = new Vector();
  protected int nature;

  public NatureProperty(int nature) {
    this.nature = nature;
  }

  public Object getValue() {
    return new Integer(nature);
  }

  protected boolean verify() {
    // Any other code fails verification and stores the message in slot 0 through setMessage.
    if ( nature == 1 ||
	 nature == 2 ||
	 nature == 17 ||
	 nature == 3 ||
	 nature == 4 ||
	 nature == 5 ||
	 nature == 6 ||
	 nature == 7 ||
	 nature == 12 ||
	 nature == 13 ||
	 nature == 10
	)
      return true;
    else
      {
	setMessage(0, "Unknown kind of object: edit nature property");
	return false;
      }
  }

  public String getKey(){return "nature";}
  public boolean isEditable(){return false;}

  public JComponent createRendererComponent() {
    // Each code is tested by a separate if rather than an else chain, but the codes differ, so at
    // most one name applies; an accepted code with no name here, such as 10, keeps this default
    // text.
    String nature_name = "unknown object";
    if (nature == 1)
      nature_name = "concept";
    if (nature == 17)
      nature_name = "marker";
    if (nature == 2)
      nature_name = "concept type";
    if (nature == 3)
      nature_name = "relation";
    if (nature == 4)
      nature_name = "relation type";
    if (nature == 5)
      nature_name = "nested graph";
    if (nature == 6)
      nature_name = "nesting type";
    if (nature == 7)
      nature_name = "graph";
    if (nature == 12)
      nature_name = "concept-relation edge";
    if (nature == 13)
      nature_name = "coreference edge";

    JLabel label = new JLabel(nature_name);
    return label;
    
  }

  public String getEditString() {
    return "nature identifier";
  }

  public boolean isConcept(){if (nature==1) return true; else return false;}
  public boolean isRelation(){if (nature==3) return true; else return false;}
}
