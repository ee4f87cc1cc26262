package fr.prineno.rcr.tallatec.pub;

import java.util.Map;

import org.eclipse.jface.viewers.ISelectionChangedListener;

/**
 * entry point for all TallaTec plugin
 *
 */
public interface ITallaTec {
	/**
	 * enable autosaving for plugin
	 */
	public void saveAuto();
	
	/**
	 * enable restoring at startup
	 */
	public void restoreAuto();

	/**
	 * save plugin parameters
	 */
	public String save();
	
	/**
	 * restore plugin parameters
	 * @param param
	 */
	public void restore(String param);
	
	/**
	 * load vocabulary from tallatec kb
	 * @param vocabularyKey
	 * @param filePath
	 */
	public void loadVocabulary(String vocabularyKey, String filePath);
	
	/**
	 * open label editor for the required object.
	 * @param o
	 * @param key
	 */
	public void edit(Object o, String key);
	
	/**
	 * Array counterpart of edit(Object, String), taking several objects and one key.
	 */
	public void edit(Object[] o, String key);

	/**
	 * add a listener that monitor the selected object in current editor (Vocabulary, graph, rule...)
	 * @param listener
	 */
	public void addSelectionChangedListener(ISelectionChangedListener listener);
	
	/**
	 * remove a selection listener on the current editor
	 * @param listener
	 */
	public void removeSelectionChangedListener(ISelectionChangedListener listener);

	/**
	 * Makes a new individual, of the given id and label, the referent of the concept; its
	 * privileged type (a concept type id) may be null.
	 */
	public void setIndividual(String id, String label, ICGObject targetConcept, String idPrivilegedType);

	// The members below belong to the annotation plug-in (the TallaTec kernel); the other plug-ins
	// do not offer them.

	/** restores the annotations, with the titles of the annotated resources by id */
	public default void restore(String cogxml, Map individualTitles) {
		restore(cogxml);
	}

	/** controls the vocabulary (when asked) and the annotations; false on a critical error */
	public default boolean control(boolean control_vocabulary) {
		throw new UnsupportedOperationException();
	}

	public default void updateViews() {
		throw new UnsupportedOperationException();
	}

	/** opens the annotation of the object, made first if it has none */
	public default void editAnnotation(Object o) {
		throw new UnsupportedOperationException();
	}

	public default boolean deleteAnnotation(Object o, boolean undoable) {
		throw new UnsupportedOperationException();
	}

	/** the id of the resource of the object, as it is dragged to an editor */
	public default String dragObject(Object o) {
		throw new UnsupportedOperationException();
	}

	/** adds a concept of the given types (ids) to the graph of the given id */
	public default ICGObject addConcept(String graph_id, String concept_id, String[] typeIds) {
		throw new UnsupportedOperationException();
	}

	/** adds a relation of the given type between the concepts of the given ids */
	public default ICGObject addRelation(String graph_id, String relation_id, String typeId, String[] conceptIds) {
		throw new UnsupportedOperationException();
	}

	public default void loadAuthorGraph(String cogxml) {
		throw new UnsupportedOperationException();
	}

	public default String saveAuthorGraph() {
		throw new UnsupportedOperationException();
	}

	public default void loadGeneralGraph(String cogxml, Map<String, String> annotTitles, String[] relationSelection) {
		throw new UnsupportedOperationException();
	}

	/** shows the concepts of the given ids of the general graph */
	public default void editGeneralGraph(String[] concept_selection, boolean showNeighbors, boolean clear) {
		throw new UnsupportedOperationException();
	}

	public default void loadSeparatedGraph(String cogxml) {
		throw new UnsupportedOperationException();
	}

	public default void editSeparatedGraph() {
		throw new UnsupportedOperationException();
	}

	public default String saveSeparatedGraph() {
		throw new UnsupportedOperationException();
	}
}
