package torrevel.helper;

import fr.dorrinia.ana.gen.common.pub.EditorData;
import fr.dorrinia.ana.gen.common.pub.SessionData2;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;

import torrevel.Collection;
import torrevel.Constraint;
import torrevel.Description;
import torrevel.TemporalStructure;

/**
 * Lookups in the model and the loading flag. While a description is being loaded, the constrained
 * setters of the intervals take the values as they are read.
 */
public class ModelHelper {

	private static boolean loadingState = false;

	public static void setLoadingState(boolean loading) {
		loadingState = loading;
	}

	public static boolean isLoadingState() {
		return loadingState;
	}

	/**
	 * The first constraint of a temporal structure of that kind ("overlap" for an
	 * OverlapConstraint, "gap" for a GapConstraint) which holds, that is which is active; null if
	 * there is none.
	 */
	public static Constraint getConstraint(TemporalStructure ts, String type) {
		for (Object o : ts.getConstraints()) {
			Constraint c = (Constraint) o;
			if (c.eClass().getName().equalsIgnoreCase(type + "Constraint") && c.evaluate())
				return c;
		}
		return null;
	}

	/**
	 * The collection with that id in the description being edited, or null.
	 */
	public static Collection getCollection(String id) {
		for (Collection c : allCollections(activeDescription())) {
			if (c.getId().equals(id))
				return c;
		}
		return null;
	}

	/**
	 * The collection with that id whose stratum type (its "type" annotation) is stratumType, or
	 * null.
	 */
	public static Collection getCollection(String id, int stratumType) {
		Collection c = getCollection(id);
		if (c != null && String.valueOf(stratumType).equals(c.getAnnotation("type")))
			return c;
		return null;
	}

	/**
	 * The collections that a stratum can snap to: the shot collections (stratum type 2) of the
	 * description, at any depth.
	 */
	public static Collection[] getAllCollections(Description desc) {
		List<Collection> shots = new ArrayList<Collection>();
		for (Collection c : allCollections(desc)) {
			if ("2".equals(c.getAnnotation("type")))
				shots.add(c);
		}
		return shots.toArray(new Collection[shots.size()]);
	}

	private static Description activeDescription() {
		EditorData ed = SessionData2.getInstance().activeEditor;
		return ed == null ? null : (Description) ed.description;
	}

	private static List<Collection> allCollections(Description desc) {
		List<Collection> all = new ArrayList<Collection>();
		if (desc != null)
			addCollections(desc.getEntities(), all);
		return all;
	}

	private static void addCollections(EList entities, List<Collection> all) {
		for (Object o : entities) {
			if (o instanceof Collection) {
				all.add((Collection) o);
				addCollections(((Collection) o).getElements(), all);
			}
		}
	}
}
