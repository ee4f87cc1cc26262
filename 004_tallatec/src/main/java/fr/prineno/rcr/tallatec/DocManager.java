/*
 * Tracks one loaded vocabulary plus at most one graph set, one prototype set and one pattern set,
 * each wrapped in a CGObjectFile that remembers the File or name it came from. The vocabulary must
 * be added first: every add method for graphs, prototypes or patterns throws while it is null, and
 * each add method throws if its slot is already filled. Two separate dirty flags record vocabulary
 * and graph edits; isDirty combines them, and toString uses it to build a title from the short
 * file names. clear() empties everything, while clean() only resets the flags.
 */
package fr.prineno.rcr.tallatec;

import fr.prineno.rcr.tallatec.model.CGObject;

import java.io.File;
import java.util.Vector;

/**
 *
 * This class manages the vocabulary and the graph, prototype and pattern sets of a document.
 * Each CGObject is associated with the java File object (or name) it comes from.
 *
 */

public class DocManager {

	/**
	 * Null until an addVocabulary call; once set, it blocks further addVocabulary calls and lets
	 * the graph, prototype and pattern adds proceed.
	 */
	private CGObjectFile currentVocabulary = null;
    /**
     * Raw Vector, so every read casts elements back to CGObjectFile; addGraphSet keeps it to at
     * most one element.
     */
    private Vector graphSets = new Vector();
    private Vector<CGObjectFile> protoSets = new Vector<CGObjectFile>();
    private Vector<CGObjectFile> patternSets = new Vector<CGObjectFile>();

	/**
	 * Set only by dirtyGraphSet and reset by clean or clear; adding or clearing sets never changes
	 * either flag.
	 */
	private boolean graph_dirty = false;
	private boolean voc_dirty = false;

    public CGObject getVocabulary(){
        if(currentVocabulary==null) return null;
        return currentVocabulary.cgo;
    }

    public CGObject getGraphSet(int i){
        // A negative index passes this check, and elementAt then throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        if(i>=graphSets.size()) return null;
        return ((CGObjectFile)graphSets.elementAt(i)).cgo;
    }

    public CGObject getGraphSet(){
        if(graphSets.size()==0) return null;
        return ((CGObjectFile)graphSets.elementAt(0)).cgo;
    }

    public void addVocabulary(CGObject voc,String name) throws Exception{
		// A second vocabulary is refused; clear() must run first to replace it.
		if(currentVocabulary!=null) throw new Exception("Vocabulary already loaded");
		currentVocabulary = new CGObjectFile(voc,name);
    }

    public void addVocabulary(CGObject voc,File file) throws Exception{
        if(currentVocabulary!=null) throw new Exception("Vocabulary already loaded");
        currentVocabulary = new CGObjectFile(voc,file);
    }

	public void addGraphSet(CGObject graphSet,File file) throws Exception{
        // Order rule: the vocabulary must be loaded before any graph set.
        if(currentVocabulary==null) throw new Exception("Vocabulary missing. Unable to load graphs.");
		if(graphSets.size()>0) throw new Exception("Only one file containing graphs can be loaded at this time"+
									   				"\nPlease put all <graph> elements in a same cogxml file.");
		graphSets.addElement(new CGObjectFile(graphSet,file));
    }

    /**
     * Returns "" with no vocabulary, and "Untitled" when the vocabulary has neither file nor name.
     * Example: vocabulary /a/voc.cogxml with graph set /a/g.cogxml and graph_dirty set gives
     * "voc.cogxml+g.cogxml - modified".
     */
    public String toString(){
        if(currentVocabulary==null) return "";
        if(currentVocabulary.getFileName()==null) return "Untitled";
        String sdirty = "";
        if(isDirty()) sdirty = " - modified";
        if(graphSets.size()==0 || ((CGObjectFile)graphSets.elementAt(0)).getFileName()==null){
            return currentVocabulary.getShortFileName()+" (vocabulary)"+sdirty;
        }else{
            CGObjectFile g = ((CGObjectFile)graphSets.elementAt(0));
            // Paths are compared ignoring case, so one file holding both vocabulary and graphs
            // shows a single name, e.g. "voc.cogxml".
            if(currentVocabulary.getFileName().equalsIgnoreCase(g.getFileName()))
                return currentVocabulary.getShortFileName()+sdirty;
            else return currentVocabulary.getShortFileName()+"+"+
                        g.getShortFileName()+sdirty;
        }
    }

    /**
     * A non-null file takes precedence over name in both getters, so setFile on an entry created
     * with a name replaces the name that is shown.
     */
    class CGObjectFile{
		private File file = null;
		private String name = null;
		CGObject cgo = null;

		CGObjectFile(CGObject cgo,File file){
			this.cgo = cgo;
			this.file = file;
		}
		
		CGObjectFile(CGObject cgo,String name){
            this.cgo = cgo;
			this.name = name;
        }

		/**
		 * Last path component only, e.g. "g.cogxml" for /a/g.cogxml, while getFileName returns the
		 * whole path.
		 */
		String getShortFileName(){
			if(file==null) return name;
			return file.getName();
		}
		String getFileName(){
            if(file==null) return name;
            return file.getPath();
        }

    }
	
	public void dirtyGraphSet(){
		graph_dirty = true;
	}

	public void dirtyVocabulary(){
		voc_dirty = true;
	}

	public void clean(){
		graph_dirty = false;
		voc_dirty = false;
	}


	public void clear() {
		graph_dirty = false;
		voc_dirty = false;
		currentVocabulary=null;
		graphSets.clear();
		protoSets.clear();
		patternSets.clear();
	}

	public boolean isDirty(){
		if(voc_dirty || graph_dirty) return true;
		return false;
	}

	public boolean isVocabularyDirty(){
		return voc_dirty;
	}

	public boolean isGraphSetDirty(){
		return graph_dirty;
	}

	/**
	 * Points the vocabulary and every graph set at the same File; prototype and pattern sets keep
	 * their own files.
	 */
	public void setFile(File file){
		if(currentVocabulary!=null) currentVocabulary.file = file;
		for (int i = 0; i < graphSets.size(); i++) {
			((CGObjectFile)graphSets.elementAt(i)).file = file;
		}

	}
	
	public File getVocabularyFile(){
		if(currentVocabulary==null) return null;
		return currentVocabulary.file;
	}

	public File getGraphSetFile(){
		if(graphSets.size()==0) return null;
		return ((CGObjectFile)graphSets.elementAt(0)).file;
	}

	/** add a csg file containing prototypes 
	 * @param graphSet CG containing prototypes
	 * @param file the file of the prototypes
	 * 
	 * @throws Exception if the vocabulary is not defined or a prototypes set already exists
	 */
	public void addProtoSet(CGObject graphSet, File file) throws Exception {
		if(currentVocabulary==null) throw new Exception("Vocabulary missing. Unable to load graphs.");
		// Same rule and message as addGraphSet, applied to the prototype slot.
		if(protoSets.size()>0) throw new Exception("Only one file containing graphs can be loaded at this time"+
		"\nPlease put all <graph> elements in a same cogxml file.");
		protoSets.addElement(new CGObjectFile(graphSet,file));
	}

	public CGObject getProtoSet(int i) {
		if(i>=protoSets.size()) return null;
		return protoSets.elementAt(i).cgo;
	}

	public CGObject getProtoSet() {
		if(protoSets.size()==0) return null;
		return protoSets.elementAt(0).cgo;
	}

	public CGObject getPatternSet() {
		if(patternSets.size()==0) return null;
		return patternSets.elementAt(0).cgo;
	}
	
	public CGObject getPatternSet(int i) {
		if(i>=patternSets.size()) return null;
		return patternSets.elementAt(i).cgo;
	}

	public void addPatternSet(CGObject graphSet,File file) throws Exception{
        if(currentVocabulary==null) throw new Exception("Vocabulary missing. Unable to load graphs.");
		if(patternSets.size()>0) throw new Exception("Only one file containing graphs can be loaded at this time"+
									   				"\nPlease put all <graph> elements in a same cogxml file.");
		patternSets.addElement(new CGObjectFile(graphSet,file));
    }

	/**
	 * Removes only the graph entries, so addGraphSet can run again; the vocabulary, the other sets
	 * and the dirty flags stay as they are.
	 */
	public void clearGraphSet() {
		graphSets.clear();
	}
}
