package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.pub.ICGObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/** 
 * Un objet de graphe conceptuel<br>
 *
 */
public class    CGObject
        implements Serializable, Comparable<CGObject>, ICGObject
{
  // ========================== données ========================
  static final private long serialVersionUID = -7377883453453337724L; // utile pour la s?rialization
  
  public static final String ID         = "id";
  public static final String NATURE     = "nature";
  public static final String COLOR      = "color";
  public static final String POSITION   = "position";
  public static final String DIMENSION  = "dimension";
  public static final String TYPE       = "type";
  public static final String REFERENT   = "referent";
  
  public static final String SYMMETRIC   = "symmetric";
  public static final String TRANSITIVE   = "transitive";
  
  /**
   * Keyed by each property's getKey(), so there is at most one property per key. Hashtable rejects
   * null keys and values.
   */
  private Hashtable 		cog_properties;         // les propriétés de l'objet de graphe
  
  public String displayText()
  {
    // Reads the literal key "DISPLAY_TEXT". A missing property yields "", never null.
    Object value = getPropertyValue("DISPLAY_TEXT");
    if (value == null)
      return "";
    else
      return value.toString();
  }

  
  /**
   * affiche le nom de l'objet de graphe
   */
  public String toString()
  {
    // A container renders as "" whatever its DISPLAY_TEXT. The "container" value must be a
    // Boolean, or the cast throws.
    Boolean container = (Boolean) getPropertyValue("container");
   if ( container != null && container.booleanValue() == true )
      return "";
    else{
      Object value = getPropertyValue("DISPLAY_TEXT");
      if (value == null)
        return "";
      else
        return value.toString();    
    }
  }
  
  // ======================= constructeurs ====================
  
  /**
   * construit un objet de graphe sans propriétés
   */
  public CGObject()
  {
    cog_properties = new Hashtable();
  }
  
  // ================= services sur les objets de graphe =======================
  
  /**
   * ajoute une propriété ? l'objet
   */
  public void addProperty(CGObjectProperty prop)
  {
    // A property with an existing key replaces the earlier one. A null key throws
    // NullPointerException.
    this.cog_properties.put(prop.getKey(), prop);
  }
  
  /**
   * supprime une propriété ? l'objet
   */
  public void removeProperty(String property_key)
  {
    this.cog_properties.remove(property_key);
  }
  
  public CGObjectProperty getProperty(String property_key)
  {
    return (CGObjectProperty) this.cog_properties.get(property_key);
  }
  
  public Object getPropertyValue(String property_key)
  {
    CGObjectProperty prop = getProperty(property_key);
    if (prop != null)
      return prop.getValue();
    else
      return null;
  }
  
  public Object[] cloneProperties()
  {
    // This is a deep copy through serialization, so the returned properties share no state with
    // this object. Their order is the table's order, not insertion order.
    Hashtable h = (Hashtable) clone(this.cog_properties);
    return h.values().toArray();
  }
  
  public Object[] cloneEditableProperties()
  {
    // There is one slot per property. Non-editable properties are the same instances. Editable
    // ones are deep copies, so changing a copied editable property leaves this object untouched.
    Object[] props = new Object[this.cog_properties.size()];
    
    int i = 0;
    for (Enumeration e = this.cog_properties.elements(); e.hasMoreElements(); i++)
    {
    	CGObjectProperty prop = (CGObjectProperty) e.nextElement();
    	if (!prop.isEditable())
    		props[i] = prop;
    	else
    		props[i] = clone(prop);
    }
    return props;
  }
  
  public Object[] getProperties()
  {
    return this.cog_properties.values().toArray();
  }
  
  public void setProperties(Object[] properties)
  {
    // Replaces the whole table, so properties missing from the array are dropped. With duplicate
    // keys the last one wins. Every element must be a CGObjectProperty.
    this.cog_properties = new Hashtable();
    for (int i = 0; i < properties.length; i++)
    {
      addProperty((CGObjectProperty) properties[i]);
    }
  }
  
  /**
   * A generic function that clone an object by using
   * serialization, it's can be ObjectStream to.
   * @param obj Object to clone (must implement Serializable).
   * @return The Object cloned.
   */
  private static Object clone(Serializable obj)
  {	Object result = null;
	  // On any failure in writing or reading back, the trace is printed and null is returned.
	  try
	  {
	      // Write the object out to a byte array
	      ByteArrayOutputStream baos = new ByteArrayOutputStream();
	      ObjectOutputStream oos = new ObjectOutputStream(baos);
	      oos.writeObject(obj);
	
	      // Make an input stream from the byte array and read
	      // a copy of the object back in.
	      ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());
	      ObjectInputStream ois = new ObjectInputStream(bais);
          result = ois.readObject();
      }
      catch(Exception e)
      {
    	  e.printStackTrace();
      }
      return result;
  }
    
  // ================= accesseurs ===========================
      
  /** retourne la nature du vertex 
   * (valeurs définies dans fr.prineno.rcr.tallatec.kernel.TallatecConstants)
   */
  public int getNature()
  {
    CGObjectProperty prop = getProperty(NATURE);
    if (prop != null)
    {
      // The NATURE value must be an Integer. An absent property gives TallatecConstants.UNKNOWN.
      return ((Integer) prop.getValue()).intValue();
    }
    else
      return TallatecConstants.UNKNOWN;
  }
  
  /** retourne l'ID du vertex */
  public String getId()
  {
    return (String)getPropertyValue("ID");
  }

  /** retourne le libellé du vertex (propriété "LABEL"), ou null */
  public String getLabel()
  {
    return (String)getPropertyValue("LABEL");
  }
    
  /** retourne la propriété de type du vertex, ou null */
  public TypeProperty getType()
  {
    return (TypeProperty) getProperty(TYPE);
  }
  
  /** implementation de Comparable : comparaison sur l'id */
  public int compareTo(CGObject o)
  {
    // Both ids must be non-null, otherwise this throws NullPointerException. The ordering is
    // String's lexicographic order.
    return getId().compareTo(o.getId());
  }

  public String[] getTypesID()
  {
    // Returns null when there is no type property and an empty array when the type list is empty.
    // Each list entry must be a CGObject whose "ID" value is a String.
    TypeProperty prop = getType();
    if (prop != null)
    {
      List types = prop.getTypes();
      String[] result = new String[types.size()];
      for (int i = 0; i < types.size(); i++)
      {
        result[i] = (String) ((CGObject) types.get(i)).getPropertyValue("ID");
      }
      return result;
    }
    else
      return null;
  }
}
