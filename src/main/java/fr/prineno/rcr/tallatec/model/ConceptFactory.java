package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.Image;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Factory of concept objects.
 * 
 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory
 */
public class ConceptFactory extends DefaultCGObjectFactory {
	/**
	 * Static and inherited by ConceptRuleFactory, so every concept factory draws "_cN" numbers
	 * from this one counter.
	 */
	private static int num = 0;

	private static final ImageIcon insertConceptIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/concept.png"));

	public ConceptFactory() {
	}

	/** a factory of the concepts of a project */
	public ConceptFactory(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
	}

	/**
	 * Each call uses up a number, so the next concept ID skips it.
	 */
	public int getId() {
		num++;
		return num;
	}

	/**
	 * Create a generic concept of the first root of the concept type hierarchy, or an untyped one
	 * when there is no vocabulary or no concept type, and keep track of the maximum ID in order to
	 * generate new unique ID.
	 * 
	 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory#createCGObject()
	 */
	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		cog.addProperty(new NatureProperty(1));
		cog.addProperty(new ReferentProperty("generic"));
		addDisplayProperties(cog);

		num++;
		cog.addProperty(new StringProperty("ID", "_c" + num, "Identifier"));

		CGObject voc = vocabulary();
		HierarchyProperty hprop = voc == null ? null
				: (HierarchyProperty) voc.getProperty("CONCEPT_TYPE_HIERARCHY");
		Vector roots = hprop == null ? new Vector() : hprop.getRoots();
		if (roots.size() >= 1)
		{
			CGObject ct = (CGObject)roots.elementAt(0);
			cog.addProperty(new TypeProperty(ct,"concept type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", ct.getPropertyValue("LABEL") + " : *", "displayed text"));
		}
		else {
			cog.addProperty(new TypeProperty(2,"type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped_concept : *", "displayed text"));
		}

		return cog;
	}

	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();

		// update concept counter if necessary
		if (id != null  && id.startsWith("_c") &&  id.length() > 2)
			try
		{
				int new_num = Integer.parseInt(id.substring(2));
				if (new_num > num)
					num = new_num;
			}
			catch(Exception e)	{} /* Do nothing else */
		addDisplayProperties(cog);
		return cog;
	}

	protected void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty)
		ProfileHandler.instance().getProperty("display", "display_concept");
		vprop.addPropertiesToVertex(cog);
	}

	/** the label typed on a concept of a project gives its referent ("type : referent") */
	public boolean acceptEditInPlace(CGObject cog, String newValue) {
		return pEnv != null && cog.getNature() == 1;
	}

	/** the referent typed goes to the individuals of the project, or of the editor without project */
	public String editInPlace(CGObject cog, String newValue) {
		(pEnv != null ? pEnv.getIndividuals() : EditorManager.instance().getIndividuals()).updateReferent(cog, newValue);
		return cog.toString();
	}

	public boolean acceptDropAction() {return true;}

	public boolean canDrop(CGObject cog) {
		if (cog.getNature() != 2 && cog.getNature() != 1)
			return false;
		return true;
	}

	/**
	 * A concept is copied under a fresh "_cN" ID; a concept type yields a new generic concept of
	 * that type; any other nature gives null.
	 */
	public CGObject drop(CGObject cog) {
		if (cog.getNature() == 1)
		{
			CGObject new_concept = new CGObject();
			new_concept.setProperties(cog.cloneProperties());
			// update ID
			num++;
			new_concept.addProperty(new StringProperty("ID", "_c" + num, "Identifier"));
			return new_concept;
		}
		else if (cog.getNature() == 2) {
			CGObject clone = createCGObject();
			clone.addProperty(new TypeProperty(cog, "concept type"));
			clone.addProperty(new StringProperty("DISPLAY_TEXT", cog.getPropertyValue("LABEL") + " : *", "displayed text"));
			return clone;
		}
		else
			return null;
	}

	public String getInsertString() {return "Insert concept";}
	public Image getInsertIcon() {
		return insertConceptIcon.getImage();
	}

	public boolean acceptInsertAction() {return true;}

	/** a concept holds nested graphs: "insert nested graphs into vertex" of GroupAction */
	public boolean acceptGroupingAction() {return true;}

	/** nested graphs, with at most one concept and nothing else */
	public boolean canGroup(Vector grouped_objects) {
		int nb_concept = 0, nb_nested_graph = 0;
		for (Object o : grouped_objects)
			if (((CGObject) o).getNature() == 1)
				nb_concept++;
			else if (((CGObject) o).getNature() == 5)
				nb_nested_graph++;
			else
				return false;
		return nb_concept <= 1 && nb_nested_graph > 0;
	}

	/** the selected concept, or a new one, becomes the container of the nested graphs */
	public CGObject group(Vector grouped_objects) {
		CGObject container = null;
		for (Object o : grouped_objects)
			if (((CGObject) o).getNature() == 1)
				container = (CGObject) o;
		if (container == null)
			container = createCGObject();
		container.addProperty(new BooleanProperty("container", true, "Container"));
		return container;
	}

	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 1)
			return true;
		else
			return false;
	}
}
