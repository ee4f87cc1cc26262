/*
 * Wraps two maps of module objects, one keyed by ID and one by label, as a read-only property of a
 * graph, and creates new modules on request. The constructor scans the existing IDs for the
 * highest number after the "_mod" prefix, and createModule continues numbering from there, so new
 * IDs follow any loaded ones. The maps are stored as given, not copied, and createModule writes
 * into both, so lookups by ID and by label return the same objects.
 */
package fr.prineno.rcr.tallatec.model;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JComponent;

/**
  Property of a CG to represent the set of modules it declares.
  Its value is not editable.
  */  
public class ModuleProperty extends CGObjectProperty {

  protected String key;
  protected int num_max_id = 0;

  // module informations declared in loaded graph
  protected Map modulesById = null;
  protected Map modulesByLabel = null;

  public ModuleProperty(String key, Map modulesById, Map modulesByLabel) {
    this.modulesById = modulesById;
    this.modulesByLabel = modulesByLabel;
    this.key = key;
    
    Iterator i = modulesById.keySet().iterator();
    while (i.hasNext()){
      String idmarker = (String)i.next();
      // Only IDs of the form "_mod" plus a number count: "_mod12" yields 12, while "_modx" fails
      // to parse and is skipped by the empty catch, leaving the maximum unchanged.
      if (idmarker.startsWith("_mod") && idmarker.length()>4)// something follows the prefix
	try
	  {
	    int new_num = Integer.parseInt(idmarker.substring(4));
	    if (new_num>num_max_id)
	      num_max_id = new_num;
	  }
	catch(Exception e){}
    }
  }
  
  public Object getValue(){
    return modulesByLabel.size() + " modules (" +
      modulesById.size() + " by id)";}
  public String getKey(){return key;}
  protected boolean verify() {return true;}
  public boolean isEditable(){return false;}
  public JComponent createRendererComponent() {return null;}
  public String getEditString() {return "modules";}

  public Iterator getIterator(){return modulesById.values().iterator();}
  public CGObject searchByLabel(String id) {
    return (CGObject)modulesByLabel.get(id); }  
  public CGObject searchById(String id) {
    return (CGObject)modulesById.get(id); }

  // Returns the module with this label, creating it with a new ID if it is missing
  public CGObject createModule(String label) {
    CGObject module = searchByLabel(label);
    if (module == null)
      {
	module = new CGObject();
	// Incrementing before use gives the first unused number: after loading "_mod3" and "_mod7" the
	// maximum is 7, so the new ID is "_mod8".
	String id = "_mod" + (++num_max_id);
	
	module.addProperty(new StringProperty("ID", id, null));
	module.addProperty(new StringProperty("LABEL", label, "label"));
	module.addProperty(new NatureProperty(18));
	
	module.addProperty(new TypeListProperty("CONCEPT_TYPE", new Hashtable()));
	module.addProperty(new TypeListProperty("RELATION_TYPE", new Hashtable()));
	module.addProperty(new TypeListProperty("NESTING_TYPE", new Hashtable()));

	modulesById.put(id, module);
	modulesByLabel.put(label, module);
      }
    return module;
  }
}
