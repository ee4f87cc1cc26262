package fr.prineno.rcr.tallatec.pub;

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
}
