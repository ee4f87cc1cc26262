/*
 * Creates, copies, retypes and groups nested graph vertices, each wrapping a CGraph whose id is a
 * fresh java.rmi VMID string. updated marks a vertex as a container. canGroup and canContain allow
 * any object inside a nested graph except another nested graph. In-place edits change only the
 * graph's nesting type and return the resulting display text. Insert is refused, so nested graphs
 * come from grouping or dropping.
 */
package fr.prineno.rcr.tallatec2.ui.edition.factory;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.util.LabelUtils;

import java.awt.Image;
import java.rmi.dgc.VMID;
import java.util.ArrayList;

import javax.swing.ImageIcon;

public class NestedGraphFactory extends DefaultGObjectFactory {
	private static int num = 0;
	private final static ImageIcon insertNestingIcon = IconFactory.getImageIcon("nesting.png");

	private ITallatecProject projectEnv;

	public NestedGraphFactory(ITallatecProject pm) {
		this.projectEnv = pm;
	}

	@Override
	public boolean canDrop(DisplayedVertex cog) {
		return (cog instanceof NestedGraphVertex);
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	@Override
	public boolean acceptGroupingAction() {
		return true;
	}

	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		if (cog instanceof NestedGraphVertex) {
			// The dropped vertex is cloned, and the clone's graph then gets a new VMID string as
			// its id.
			NestedGraphVertex new_ng = (NestedGraphVertex) cog.clone();
			num++;
			new_ng.getGraph().setId(new VMID().toString());
			return new_ng;
		} else
			return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if ((cog instanceof NestedGraphVertex) && (newValue instanceof String)
				&& ((String) newValue).trim().length() > 0)
			return true;

		return false;
	}

	/**
	 * Edition in place is only used to change the type of the nested graph
	 */
	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		// An unchanged label returns at once. The String cast below relies on acceptEditInPlace
		// having already confirmed a String.
		if (newValue.equals(cog.displayText(projectEnv)))
			return newValue; // There is no change
		if ((cog instanceof NestedGraphVertex) && ((String) newValue).trim().length() > 0) {
			String label = ((String) newValue).trim();
			// Only the first parsed type is applied, and a null or empty result leaves the type
			// unchanged. The display text is returned either way, so the editor shows what the
			// graph holds.
			String[] types = LabelUtils.parseType(projectEnv, 3, new String[] { label },
					projectEnv.getLanguage(), false);
			if (types != null && types.length > 0)
				((NestedGraphVertex) cog).getGraph().setType(types[0]);
		}
		return cog.displayText(projectEnv);
	}

	@Override
	public DisplayedVertex createGObject() {
		String nested_id = new VMID().toString();
		CGraph ngraph = new CGraph(nested_id, nested_id, null);
		// The VMID serves as both id and label. The type is the nesting hierarchy's root, or is
		// left unset when there is no root.
		String type = projectEnv.getVocabulary().getNestingTypeHierarchy().getRoot(false);
		if (type != null)
			ngraph.setType(type);
		return new NestedGraphVertex(ngraph);
	}
	/**
	 * Update this object in order to be a container for other objects
	 */
	@Override
	public DisplayedVertex updated(DisplayedVertex cog) {
		cog.setContainer(true);
		return cog;
	}

	/**
	 * Objects can be grouped into a nested graph when there is at least one
	 * of them and none of them is a nested graph
	 */
	@Override
	public boolean canGroup(ArrayList<DisplayedObject> grouped_objects) {
		// Two concepts give true; a concept plus a nested graph, or an empty list, give false.
		int nb_nested_graph = 0;
		int nb_other = 0;
		for (DisplayedObject dv : grouped_objects) {
			if (dv instanceof NestedGraphVertex)
				nb_nested_graph++;
			else
				nb_other++;
		}
		if (nb_other > 0 && nb_nested_graph == 0)
			return true;
		else
			return false;
	}


	/**
	 * Grouping objects returns a nested graph object which is empty here.
	 */
	@Override
	public DisplayedVertex group(@SuppressWarnings("unused") ArrayList<DisplayedObject> grouped_objects) {

		// Nothing is moved here; the caller receives a fresh, empty nested graph.
		return createGObject();
	}

	public boolean canUpdate(DisplayedVertex cgo) {
		return (cgo instanceof NestedGraphVertex);
	}

	@Override
	public String getInsertString() {
		return "Insert nested graph";
	}

	@Override
	public Image getInsertIcon() {
		return insertNestingIcon.getImage();
	}

	@Override
	public boolean acceptInsertAction() {
		return false;
	}

	@Override
	public boolean canContain(DisplayedVertex parent, DisplayedObject child) {
		if (parent instanceof NestedGraphVertex && ! (child instanceof NestedGraphVertex))
			return true;
		else
			return false;
	}
}
