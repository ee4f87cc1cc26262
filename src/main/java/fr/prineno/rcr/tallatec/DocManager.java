/*
 * Keeps the documents open in the editor: one vocabulary and four lists of graph, prototype,
 * pattern and individual sets, each entry pairing a CGObject with its file or name. A vocabulary
 * must be added before any set, and the add and change methods keep each list at zero or one
 * entry, so an index getter returns null for any index of 1 or more. Two dirty flags, one for the
 * vocabulary and one for graphs, are combined by isDirty; clean resets only the flags while clear
 * also drops every document. toString builds a label from the vocabulary and graph set file names.
 */
package fr.prineno.rcr.tallatec;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/** This class stores the current vocabulary and graphsets
 * currently loaded in the editor, together with their files.
 */
public class DocManager
{
    /**
     * Null until addVocabulary runs and again after clear; every add*Set method and changeGraphSet
     * throw while it is null.
     */
    private CGObjectFile currentVocabulary		= null;	// CGObject vocabulary instance
    private Vector<CGObjectFile> graphSets				= new Vector<CGObjectFile>();	// graph sets with their files
    /**
     * Prototype sets, held to one entry like the other lists.
     */
    private Vector<CGObjectFile> protoSets = new Vector<CGObjectFile>();
    private Vector<CGObjectFile> patternSets			= new Vector<CGObjectFile>();	// pattern sets with their files
    private Vector<CGObjectFile> individualSets			= new Vector<CGObjectFile>();	// individual graph sets with their files
    private boolean graph_dirty				= false;			// true if the family of graphs set is in _dirty mode
    private boolean	voc_dirty				= false;			// true if the vocabulary is in _dirty mode

	public DocManager () {}

	public CGObject getVocabulary()
	{
		if (currentVocabulary == null) return null;
		return currentVocabulary.cgo;
	}

	/**
	 * Returns null for an index at or past the list size instead of throwing.
	 */
	public CGObject getGraphSet(int i)
	{	if (i >= graphSets.size()) return null;
		return graphSets.elementAt(i).cgo;
	}
	
	/**
	 * Finds which loaded set holds the graph: the first entry of the graph, prototype, pattern and
	 * individual lists is searched in that order, and the first set whose hierarchy has the
	 * graph's id wins; null when none has it.
	 */
	public CGObject getGraphSetOf(CGObject graph)
	{
		Vector<CGObject> graphsets= new Vector<CGObject>();
		if (graphSets.size()>0) {
			graphsets.add(this.getGraphSet());
		}
		if (protoSets.size()>0) {
			graphsets.add(protoSets.elementAt(0).cgo);
		}
		if (patternSets.size()>0) {
			graphsets.add(patternSets.elementAt(0).cgo);
		}
		if (individualSets.size()>0) {
			graphsets.add(individualSets.elementAt(0).cgo);
		}
		Iterator i = graphsets.iterator();
		CGObject graphset;
		HierarchyProperty ghprop;
		while (i.hasNext()) {
			graphset=(CGObject)i.next();
			// nature 8 denotes a rule
			ghprop = (HierarchyProperty)
				graphset.getProperty(
					(graph.getNature() == 8)?
						"RULE_HIERARCHY":
						"GRAPH_HIERARCHY"
				);
			// A match is by id only, through the hierarchy property's searchById.
			if (ghprop.searchById(graph.getId())!= null) return graphset;
		}
		return null;		
	}


	public CGObject getGraphSet()
	{
		if (graphSets.size() == 0) return null;
		return graphSets.elementAt(0).cgo;
	}

	/**
	 * Only one vocabulary can be loaded; clear must run before another is added, otherwise an
	 * Exception is thrown. This variant stores a name in place of a file.
	 */
	public void addVocabulary(CGObject voc, String name) throws Exception
	{
		if (currentVocabulary != null) throw new Exception("Vocabulary already loaded");
		currentVocabulary = new CGObjectFile(voc, name);
	}

	public void addVocabulary(CGObject voc, File file) throws Exception
	{
		if (currentVocabulary != null) throw new Exception("Vocabulary already loaded");
		currentVocabulary = new CGObjectFile(voc, file);
	}

	/**
	 * Needs a vocabulary first and refuses a second graph set; changeGraphSet is the way to
	 * replace it.
	 */
	public void addGraphSet(CGObject graphSet, File file) throws Exception
	{
		if (currentVocabulary == null) throw new Exception("Vocabulary missing. Unable to load graphs.");
		if (graphSets.size() > 0)
			throw new Exception("Only one file containing graphs can be loaded at this time\n" +
								"Please put all <graph> elements in a same cogxml file.");		
		graphSets.addElement(new CGObjectFile(graphSet, file));
	}

	/**
	 * Unlike addGraphSet, replaces the graph set at index 0, or adds one if none, so the list
	 * still holds at most one entry.
	 */
	public void changeGraphSet(CGObject graphSet, File file) throws Exception
	{
		if (currentVocabulary == null) throw new Exception("Vocabulary missing. Unable to load graphs.");
		if (graphSets.size() > 0)
			graphSets.removeElementAt(0);
		graphSets.insertElementAt(new CGObjectFile(graphSet, file),0);		
	}
	
	public String toString()
	{
		if (currentVocabulary == null) return "";						// nothing loaded
		if (currentVocabulary.getFileName() == null) return "Untitled";// vocabulary with no file name
		// The suffix is added whenever either dirty flag is set.
		String sdirty = "";
		if (isDirty()) sdirty = " - modified";
		// Vocabulary without a graph set file name
		if (graphSets.size() == 0 || graphSets.elementAt(0).getFileName() == null) 
			return currentVocabulary.getShortFileName() + " (vocabulary)"+ sdirty;
		// Current vocabulary with a graph set which contain a file name
		CGObjectFile g = graphSets.elementAt(0);
		// When vocabulary and graphs share one file (paths compared ignoring case) only one name
		// is shown, e.g. "v.cogxml - modified"; otherwise both, e.g. "v.cogxml+g.cogxml".
		if (currentVocabulary.getFileName().equalsIgnoreCase(g.getFileName()))
			return currentVocabulary.getShortFileName() + sdirty;
		return currentVocabulary.getShortFileName() + "+" + g.getShortFileName() + sdirty;
	}

	/** inner class stocking the data model and its file */
	class CGObjectFile
	{
		/**
		 * Each constructor sets only one of file and name; the getters prefer file whenever it is
		 * non-null.
		 */
		private	File file	= null;
		private String name = null;
		CGObject	cgo = null;
		
		CGObjectFile(CGObject cgo, File file)
		{
			this.cgo	= cgo;
			this.file	= file;
		}

		CGObjectFile(CGObject cgo, String name)
		{
			this.cgo	= cgo;
			this.name	= name;
		}
		
		/**
		 * The short form is the file's last path element, the long form its path; for a name-only
		 * entry both return the name.
		 */
		String getShortFileName() { return (file==null)?name:file.getName(); } 
		String getFileName() { return (file==null)?name:file.getPath(); } 

	}

	// Add/remove set of dirty
	public void		dirtyGraphSet() { graph_dirty = true; }
	public void		dirtyVocabulary() { voc_dirty = true; }
	/**
	 * clean only resets the flags; clear below also drops the vocabulary and all four set lists.
	 */
	public void		clean() {graph_dirty = false; voc_dirty = false;}
	public void		clear() {
		graph_dirty = false; 
		voc_dirty = false; 
		currentVocabulary= null;
		graphSets.clear();
		protoSets.clear();
		patternSets.clear();
		individualSets.clear();
		}
	public boolean isDirty() {
		if (voc_dirty == false && graph_dirty == false) return false;
		return true;
	}
	public boolean isVocabularyDirty() { return voc_dirty; }
	public boolean isGraphSetDirty() { return graph_dirty; }
	// Sets methods
	public void setFile(File file) {
		// The same file is given to the vocabulary and to every graph set entry, which makes
		// toString show a single name and overrides any stored name; the prototype, pattern and
		// individual sets keep their own files.
		if (currentVocabulary != null)
			currentVocabulary.file = file;
		for (int i=0; i < graphSets.size(); i++)
			graphSets.elementAt(i).file = file;
	}
	public File getVocabularyFile() {
		if (currentVocabulary == null) return null;
		return currentVocabulary.file;
	}
	public File getGraphSetFile() {
		if (graphSets.size() == 0) return null;
		return graphSets.elementAt(0).file;
	}

	/**
	 * Same rules as addGraphSet: vocabulary first, at most one prototype set.
	 */
	public void addProtoSet(CGObject graphSet, File file) throws Exception
	{
		if (currentVocabulary == null) 
		throw new Exception("Vocabulary missing. Unable to load graphs.");
		if (protoSets.size() > 0)
			throw new Exception("Only one file containing graphs can be loaded at this time\n" +
								"Please put all <graph> elements in a same cogxml file.");		
		protoSets.addElement(new CGObjectFile(graphSet, file));
	}

	public CGObject getProtoSet(int i)
	{	if (i >= protoSets.size()) return null;
		return protoSets.elementAt(i).cgo;
	}

	public CGObject getProtoSet()
	{	if (protoSets.size() == 0) return null;
		return protoSets.elementAt(0).cgo;
	}

	public CGObject getPatternSet()
	{	if (patternSets.size() == 0) return null;
		return patternSets.elementAt(0).cgo;
    }
    
    public CGObject getPatternSet(int i)
    {	if (i >= patternSets.size()) return null;
    	return patternSets.elementAt(i).cgo;
    }

   
    public void addPatternSet(CGObject graphSet, File file) throws Exception
    {  
    	if (currentVocabulary == null)
    		throw new Exception("Vocabulary missing. Unable to load graphs.");
    	if (patternSets.size() > 0)
    		throw new Exception("Only one file containing graphs can be loaded at this time\n" +
                    "Please put all <graph> elements in a same cogxml file.");		
    	patternSets.addElement(new CGObjectFile(graphSet, file));
    }

    public CGObject getIndividualGraphSet()
	{	if (individualSets.size() == 0) return null;
		return individualSets.elementAt(0).cgo;
    }
    
    public CGObject getIndividualGraphSet(int i)
    {	
    	if (i >= individualSets.size()) return null;
    	return individualSets.elementAt(i).cgo;
    }

    public void addIndividualGraphSet(CGObject graphSet, File file) throws Exception
    {  
			if (currentVocabulary == null)
				throw new Exception("Vocabulary missing. Unable to load graphs.");
			if (individualSets.size() > 0)
				throw new Exception("Only one file containing graphs can be loaded at this time\n" +
									"Please put all <graph> elements in a same cogxml file.");		
			individualSets.addElement(new CGObjectFile(graphSet, file));
    }

		/**
		 * Removes only the graph set; the dirty flags and the other lists are left as they are,
		 * and addGraphSet can then run again.
		 */
		public void clearGraphSet() {
			graphSets.clear();
		}

}
