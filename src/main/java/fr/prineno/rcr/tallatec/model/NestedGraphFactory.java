package fr.prineno.rcr.tallatec.model;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.pref.VertexAppearanceProperty;
import fr.prineno.rcr.tallatec.appli.util.IdMaker;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;

import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Factory of nested graph CG objects.
 * 
 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory
 */
public class NestedGraphFactory extends DefaultCGObjectFactory {
	/**
	 * Static, so every instance shares this counter, and updateCGObject raises it from loaded
	 * "_nN" IDs.
	 */
	private static int num = 0;

	private static final ImageIcon insertNestingIcon = new ImageIcon(TallaTecEditor.class.getResource("resources/nesting.png"));

	public NestedGraphFactory() {
	}

	/** a factory of the nested graphs of a project */
	public NestedGraphFactory(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
	}

	public boolean acceptGroupingAction() {
		return true;
	}
	
	/**
	 * Create a default nested graph with an ID not used by any graph, pattern
	 * or prototype.
	 * 
	 * @see fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory#createCGObject()
	 */
	public CGObject createCGObject() {
		CGObject cog = new CGObject();
		
		HierarchyProperty graphs = pEnv != null ? pEnv.getGraphHierarchy() :
			(HierarchyProperty)fr.prineno.rcr.tallatec.appli.EditorManager.instance().getGraphSet().getProperty("GRAPH_HIERARCHY");
		
		HierarchyProperty patterns = pEnv != null ? pEnv.getPatternGraphHierarchy() :
			(HierarchyProperty)fr.prineno.rcr.tallatec.appli.EditorManager.instance().getPatternSet().getProperty("GRAPH_HIERARCHY");
		// a project has no prototypic graphs
		HierarchyProperty protos = pEnv != null ? patterns :
			(HierarchyProperty)fr.prineno.rcr.tallatec.appli.EditorManager.instance().getProtoSet().getProperty("GRAPH_HIERARCHY");
		
		// get the next free ID
		num++;		
		// Skips numbers whose "_nN" ID already exists as a graph, prototype or pattern. Example:
		// num at 3 with _n4 and _n5 taken gives _n6.
		while (graphs.searchById( "_n" + num) != null || protos.searchById( "_n" + num) != null || patterns.searchById( "_n" + num) != null)
		{
			num++;
		}

		System.out.println("num choisi pour nested _n" + num);


		cog.addProperty(new StringProperty("ID", "_n" + num, null));
		cog.addProperty(new NatureProperty(5));
		cog.addProperty(new SGGraphProperty("GRAPH_PROPERTY"));
		cog.addProperty(new StringProperty("referent", "*", "Nested graph"));
		// Both branches below add DISPLAY_TEXT again with a text that depends on the nesting type.
		cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));

		addDisplayProperties(cog);

		// Find if a root exists
		HierarchyProperty hprop = (HierarchyProperty)vocabulary().getProperty("NESTING_TYPE_HIERARCHY");
		Vector roots = hprop.getRoots();
		// With several roots the first one from getRoots becomes the preset nesting type; with
		// none the graph gets an untyped nesting.
		if (roots.size() >= 1) {
			CGObject nt = (CGObject)roots.elementAt(0);
			cog.addProperty(new TypeProperty(nt, "nesting type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", nt.getPropertyValue("LABEL") + "", "displayed text"));
		}
		else {
			cog.addProperty(new TypeProperty(6, "type"));
			cog.addProperty(new StringProperty("DISPLAY_TEXT", "Untyped nesting", "displayed text"));
		}
		return cog;
	}

	public CGObject updateCGObject(CGObject cog) {
		String id = cog.getId();

		// update nested graph counter if necessary
		if (id != null  && id.startsWith("_n") &&  id.length() > 2)
			try	{
				int new_num = Integer.parseInt(id.substring(2));
				if (new_num>num)
					num = new_num;
			}
			catch(Exception e)	{} /* Do nothing else */

			// These lines run for every ID; the prefix test governs only the try block.
			addDisplayProperties(cog);
			IdMaker.addGraphId(id);
			addDisplayProperties(cog);

			return cog;
	}

	protected void addDisplayProperties(CGObject cog)
	{
		VertexAppearanceProperty vprop = (VertexAppearanceProperty)
		ProfileHandler.instance().getProperty("display", "display_nesting");
		vprop.addPropertiesToVertex(cog);
		cog.addProperty(new BooleanProperty("container", true, null));
	}

	// Grouping is allowed only for a selection holding objects and no nested graph.
	
	public boolean canGroup(Vector grouped_objects) {
		int nb_nested_graph = 0;
		int nb_other = 0;

		for (Enumeration e = grouped_objects.elements(); e.hasMoreElements();) {
			CGObject cogroup = (CGObject) e.nextElement();
			Integer nature = (Integer)cogroup.getPropertyValue("nature");

			switch(nature.intValue()) {
			case 5:
				nb_nested_graph ++;
				break;
			default:
				nb_other ++;
			}
		}

		if (nb_other > 0 && nb_nested_graph == 0)
			return true;
		else
			return false;
	}

	/**
	 * Group the objects in the vector into a new nested graph.
	 * @return the created nested graph
	 */
	public CGObject group(Vector grouped_objects) {
		// The passed objects are not read; only a fresh nested graph is returned.
		return createCGObject();
	}

	public boolean canUpdate(CGObject cgo) {
		if (cgo.getNature() == 5)
			return true;
		else
			return false;
	}

	public String getInsertString() {return "Insert nested graph";}
	public Image getInsertIcon() {
		return insertNestingIcon.getImage();
	}
	
	/**
	 * Not offered as an insert action; acceptGroupingAction returns true instead.
	 */
	public boolean acceptInsertAction() {
		return false;
	}
}
