package fr.prineno.rcr.tallatec.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * The individuals dictionary of a vocabulary (MARKERS) or of a graph set (LOCALE_MARKERS): markers
 * (nature 17) by id and by label. A marker may carry a type property, the concept types it
 * conforms to.
 */
public class MarkerProperty extends CGObjectProperty {

	protected String key;
	protected Map markersById;
	protected Map markersByLabel;

	/** highest number among the "_m" ids, so createMarker makes ids above every id present */
	protected int num_max_id = 0;

	/** the vocabulary holding this dictionary, set when it is added to one */
	protected transient Vocabulary vocabulary = null;

	public MarkerProperty(String key, Map markersById, Map markersByLabel) {
		this.key = key;
		this.markersById = markersById;
		this.markersByLabel = markersByLabel;
		Iterator i = markersById.keySet().iterator();
		while (i.hasNext())
			countId((String) i.next());
	}

	private void countId(String id) {
		if (id != null && id.startsWith("_m") && id.length() > 2) {
			try {
				num_max_id = Math.max(num_max_id, Integer.parseInt(id.substring(2)));
			} catch (NumberFormatException e) {
			}
		}
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return markersByLabel.size() + " markers";
	}

	public String getEditString() {
		return "individuals";
	}

	protected boolean verify() {
		return true;
	}

	public CGObject searchById(String id) {
		return (CGObject) markersById.get(id);
	}

	public CGObject searchByLabel(String label) {
		return (CGObject) markersByLabel.get(label);
	}

	/** the markers that have an id, in the order of the id map */
	public Iterator getIterator() {
		return markersById.values().iterator();
	}

	/** every marker, with an id or not */
	public Collection getAllMarkers() {
		return markersByLabel.values();
	}

	public void addMarker(CGObject marker) {
		if (marker.getId() != null)
			markersById.put(marker.getId(), marker);
		markersByLabel.put(marker.getPropertyValue("LABEL"), marker);
		countId(marker.getId());
	}

	/** the marker with this label, made with a new id when there is none */
	public CGObject createMarker(String label) {
		CGObject marker = searchByLabel(label);
		if (marker == null) {
			marker = new CGObject();
			marker.addProperty(new StringProperty("ID", "_m" + (num_max_id + 1), null));
			marker.addProperty(new StringProperty("LABEL", label, "label"));
			marker.addProperty(new NatureProperty(TallatecConstants.MARKER));
			addMarker(marker);
		}
		return marker;
	}

	/** false when no marker has this id or another marker has the new label */
	public boolean renameMarker(String id, String newLabel) {
		CGObject marker = searchById(id);
		if (marker == null || markersByLabel.get(newLabel) != null)
			return false;
		markersByLabel.remove(marker.getPropertyValue("LABEL"));
		marker.addProperty(new StringProperty("LABEL", newLabel, "label"));
		markersByLabel.put(newLabel, marker);
		return true;
	}

	/**
	 * The markers a concept of this type may hold: those whose types are a kind of it in the
	 * concept type hierarchy of the vocabulary, and those with no type.
	 */
	public Collection getCompatibleMarkersForType(TypeProperty type) {
		HierarchyProperty hprop = vocabulary == null ? null
				: (HierarchyProperty) vocabulary.getProperty("CONCEPT_TYPE_HIERARCHY");
		ArrayList<CGObject> result = new ArrayList<CGObject>();
		for (Object o : getAllMarkers()) {
			CGObject marker = (CGObject) o;
			TypeProperty markerType = marker.getType();
			if (markerType == null || markerType.getNumbersOfType() == 0
					|| (hprop != null && hprop.isKindOf(markerType, type)))
				result.add(marker);
		}
		return result;
	}
}
