/*
 * Creates, copies and retypes relation objects (nature 3) for the graph editor. New relations get
 * an ID "_r" plus a static counter and take the first root of the relation type hierarchy as their
 * type when there is one; updateCGObject lifts the counter past any loaded "_r" number. Dropping a
 * relation copies it under a fresh ID, and dropping a relation type (nature 4) creates a new
 * relation of that type. In-place editing retypes a relation only when the text matches a relation
 * type label.
 */
package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Factory of relation objects.
 * 
 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory
 */
public class RelationFactory extends DefaultCGObjectFactory {
	/**
	 * The field is static, so every RelationFactory and subclass instance shares it; getId,
	 * createCGObject and drop each advance it.
	 */
	private static int num = 0;

	private static final ImageIcon insertRelationIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/relation.png"));

	public RelationFactory() {
	}

	/** a factory of the relations of a project */
	public RelationFactory(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
	}

	public int getId() {
		num++;
		return num;
	}
	
	/**
	 * Create a default relation and keep track of the maximum ID in order to generate new
	 * unique ID.
	 * 
	 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory#createCGObject()
	 */
	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		cog.addProperty(new NatureProperty(3));
		cog.addProperty(new StringProperty("DISPLAY_TEXT","relation", null));
		addDisplayProperties(cog);

		// With the counter at 9, the new relation gets ID "_r10".
		num++;		
		cog.addProperty(new StringProperty("ID", "_r" + num, "Identifier"));

		HierarchyProperty hprop = (HierarchyProperty)
		vocabulary().getProperty("RELATION_TYPE_HIERARCHY");		
		Vector roots = hprop.getRoots();
		// With several roots, the first one returned becomes the preset type; with none, the
		// relation is typed only by the relation-type code 4 and shows "Untyped_relation".
		if (roots.size() >= 1)
		{
			CGObject rt = (CGObject)roots.elementAt(0);
			cog.addProperty(new TypeProperty(rt,"relation type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", rt.getPropertyValue("LABEL") + "", "displayed text"));
		}
		else {
			cog.addProperty(new TypeProperty(4,"type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped_relation", "displayed text"));
		}

		return cog;
	}

	public CGObject updateCGObject(CGObject cog) {
		String id =(String) cog.getPropertyValue("ID");
		
		// update relation counter if necessary
		if (id != null  && id.startsWith("_r") &&  id.length() > 2)
			try
		{
				// For "_r15" the counter rises to 15 if it is lower; a non-numeric suffix throws
				// and is ignored by the empty catch.
				int new_num = Integer.parseInt(id.substring(2));
				if (new_num > num)
					num = new_num;
			}
			catch(Exception e)	{} /* Do nothing else */
		addDisplayProperties(cog);
			return cog;
	}
	
	
	public void addDisplayProperties(CGObject cog)
	{
		
		VertexAppearanceProperty vprop = (VertexAppearanceProperty)
		ProfileHandler.instance().getProperty("display",
		"display_relation");
		
		vprop.addPropertiesToVertex(cog);
	}

	public boolean acceptDropAction() {return true;}

	public boolean canDrop(CGObject cog) {
		if (cog.getNature() != 4 && cog.getNature() != 3)
			return false;
		return true;
	}

	public CGObject drop(CGObject cog) {
		if (cog.getNature() == 3)
		{
			CGObject new_rel = new CGObject();
			// The copy receives the source's cloned properties, and then a fresh "_r" ID is added
			// for it.
			new_rel.setProperties(cog.cloneProperties());
			// update ID
			num++;		
			new_rel.addProperty(new StringProperty("ID", "_r" + num, "Identifier"));
			return new_rel;
		}
		else if (cog.getNature() == 4) {
			// Starts from a default relation, whose root-derived type and display text are then
			// set from the dropped type and its label.
			CGObject clone = createCGObject();
			clone.addProperty(new TypeProperty(cog, "relation type"));
			clone.addProperty(new StringProperty("DISPLAY_TEXT", cog.getPropertyValue("LABEL") + "", "displayed text"));
			return clone;
		}
		else
			return null;
	}
	
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 3 &&
		newValue.trim().length()>0)
		return true;
		else return false;
	}
	
	
	public String editInPlace(CGObject cog, String newValue) {
		if (cog.getNature() == 3 && newValue.trim().length()>0)
		{
			HierarchyProperty hprop = (HierarchyProperty)
			vocabulary().getProperty("RELATION_TYPE_HIERARCHY");
			
			// The raw entered text, untrimmed, must equal a relation type label exactly; on a
			// match the type's stored label becomes the displayed text.
			String s =newValue;
			
			// search if the edited value correspond to a predefined type
			CGObject rt = hprop.searchByLabel(s);
			
			// no predefined type found: keep the displayed text
			if (rt == null)
			{
				return (String)cog.getPropertyValue("DISPLAY_TEXT");
			}
			else
			{
				s = (String)rt.getPropertyValue("LABEL");
				cog.addProperty(new TypeProperty(rt, "type"));
				cog.addProperty(new StringProperty("DISPLAY_TEXT", s, "displayed_text"));
			}

		}
		return newValue;
	}
	
	public String getInsertString() {return "Insert relation";}
	public Image getInsertIcon() {
		return insertRelationIcon.getImage();
	}
	
	public boolean acceptInsertAction() {
		HierarchyProperty hp = (HierarchyProperty)
		vocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		
		// Insertion needs at least one relation type
		if (hp != null && hp.getVertexCount() > 0) {
			return true;
		}
		return false;
	}
	
	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 3)
			return true;
		else
			return false;
	}
}
