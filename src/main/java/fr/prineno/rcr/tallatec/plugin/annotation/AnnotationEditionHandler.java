/*
 * Manages graph editions for an annotation project, keeping one CGraphEdition per graph id in
 * opened_editors. The handler registers itself as the listener of each editor it creates. The
 * two-argument editGraph reuses or creates an edition; the dimension-aware editGraph, the
 * reduced-graph methods and the zoom methods all open editors through it. editorChanged passes
 * editor changes on to the property and debug views and marks the graph set dirty when content
 * changes. updateGraphSet rebuilds the graph and rule hierarchies from their roots plus all nested
 * graphs. Several EditionHandler methods here return null or do nothing.
 */
package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.EditionHandler;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.edition.CGraphEdition;
import fr.prineno.rcr.tallatec.kernel.edition.Edition;
import fr.prineno.rcr.tallatec.kernel.edition.GraphEdition;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.kernel.view.TallatecView;
import fr.prineno.rcr.tallatec.kernel.view.DebugView;
import fr.prineno.rcr.tallatec.kernel.view.EditionTallatecView;
import fr.prineno.rcr.tallatec.kernel.view.PropertyView;
import fr.prineno.rcr.tallatec.model.ModuleProperty;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JMenu;

/**
 * This class is responsible for project-Dependent Edition Management:
 * as opening and saving an edition.<br>
 *
 */

public class AnnotationEditionHandler implements EditionHandler, TallatecEditorListener {
        
    /**
     * Provides tools to make an iterator on edited objects.
     */
    protected class EditedObjectIterator implements Iterator<CGObject> {
        /**
         * Walks the values of opened_editors; HashMap iterators are fail-fast, so changing the map
         * by other means during iteration throws ConcurrentModificationException.
         */
        Iterator<Edition> i;
        
        EditedObjectIterator() {
            this.i = opened_editors.values().iterator();
        }
                
        public CGObject next() {
            return i.next().getEditedObject();
        }
         
        public boolean hasNext() {
            return this.i.hasNext();
        }
	 
        /**
         * Removing through the values iterator deletes the whole entry from opened_editors.
         */
        public void remove() {
            i.remove();
        }
    }
    
        /**
     * HashMap (String -> Edition). The keys are the graph ids.
     */
    private HashMap<String, Edition> opened_editors = new HashMap<String, Edition>();
    
	/**
	 * A project environment (model).
	 */
	private ProjectEnvironment pEnv;
    
	/**
         * Creates an AnnotationEditionHandler for this environment.
	 * @param pEnv 
	 */
	public AnnotationEditionHandler(ProjectEnvironment pEnv) {
		this.pEnv = pEnv;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#editReducedGraph(fr.prineno.rcr.tallatec.kernel.CGObject, fr.prineno.rcr.tallatec.kernel.CGObject, boolean, java.util.Hashtable)
	 */
	public TallatecEditor editReducedGraph(CGObject graphSet, CGObject graph, boolean show_neighbors, Hashtable selection) {
		// The reduced graph has the id "<id>(r)", so it gets its own entry in opened_editors, for
		// example "g1(r)" next to "g1".
		TallatecEditor ed = this.editGraph(graphSet, this.createReducedGraph(graph, show_neighbors, selection));
		return ed;
	}

	/**
         * Open a new editor with respect to the ontologic dimension "dimension"
	 * @param dimension first dimension in which we want to see the graph
	 */
	public TallatecEditor editGraph(String dimension, CGObject graphSet, CGObject graph) {
            // The editor is opened or reused first; the dimension then picks a nesting type, whose
            // DIMENSION property names a module, and that module's LABEL becomes the current
            // module label. A null, unknown or empty dimension leaves the label unchanged.
            TallatecEditor ed = this.editGraph(graphSet, graph);
            ed.setOntologic_dimension(dimension);

            if (dimension != null) {
                HierarchyProperty hprop = this.pEnv.getNestingTypeHierarchy();
                CGObject nt = hprop.searchById(dimension);
                if (nt != null) {
                    String module_id = (String) nt.getPropertyValue("DIMENSION");
                    if (module_id != null && module_id.length() > 0) {
                        ModuleProperty moduleProp = this.pEnv.getModules();
                        CGObject module = moduleProp.searchById(module_id);
                        pEnv.setCurrentModuleLabel((String) module.getPropertyValue("LABEL"));
                    }
                }
            }
            return ed;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#editRule(fr.prineno.rcr.tallatec.kernel.CGObject, fr.prineno.rcr.tallatec.kernel.CGObject)
	 */
	public TallatecEditor editRule(CGObject graphSet, CGObject rule) {
		// This handler does not open rule editors.
		return null;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#editModule(fr.prineno.rcr.tallatec.kernel.CGObject, fr.prineno.rcr.tallatec.kernel.CGObject)
	 */
	public void editModule(CGObject voc, CGObject module) {
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#editGraph(fr.prineno.rcr.tallatec.kernel.CGObject, fr.prineno.rcr.tallatec.kernel.CGObject)
	 */
	public TallatecEditor editGraph(CGObject graphSet, CGObject graph) {
            // Reuses the open edition for this graph id, ignoring graphSet; the cast holds because
            // only this method puts entries into opened_editors.
            if(opened_editors.get(graph.getId()) != null) {
                return ((CGraphEdition)opened_editors.get(graph.getId())).getEditor();
            }

            CGraphEdition edition = new CGraphEdition(pEnv, graphSet, graph);
            TallatecEditor editor = edition.createEditor();
            editor.addListener(this);
            // The annotation view is looked up under the "" key and refreshed each time a new
            // editor is created.
            AnnotationView view = (AnnotationView) this.pEnv.getViewHandler().getEditionView("");
            view.updateView(pEnv);
            
            // Registered only after the editor and view refresh succeed, so a failure earlier
            // leaves no entry.
            opened_editors.put(graph.getId(), edition);
            return editor;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#editHierarchy(fr.prineno.rcr.tallatec.kernel.property.HierarchyProperty, int)
	 */
	public TallatecEditor editHierarchy(HierarchyProperty hp, int type) {
		return null;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#createFocusEditorMenu()
	 */
	public JMenu createFocusEditorMenu() {
		return null;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.editor.TallatecEditorListener#editorChanged(fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor, boolean, boolean)
	 */
	public void editorChanged(TallatecEditor editor, boolean selection, boolean move) {
		// Either view may be absent; each one present gets the same notification.
		PropertyView propertyView = this.pEnv.getViewHandler().getPropertyView();
		if (propertyView != null) {
			propertyView.editorChanged(editor, selection, move);
		}

		DebugView debugView = this.pEnv.getViewHandler().getDebugView();
		if (debugView != null) {
			debugView.editorChanged(editor, selection, move);
		}

		// Only content changes dirty the graph set: editorChanged(ed, false, true) marks it, while
		// editorChanged(ed, true, false) does not.
		if (! selection) {
			this.pEnv.dirtyGraphSet();
		}
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#selectEditor(int)
	 */
	public TallatecEditor selectEditor(int type) {
		return null;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#selectEditor(fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor)
	 */
	public boolean selectEditor(TallatecEditor ed) {
		// Linear search by identity; on a match the view handler is asked to select the editor
		// under that graph id.
		for(String graph_id : opened_editors.keySet()) {
			TallatecEditor ed2 = ((GraphEdition)opened_editors.get(graph_id)).getEditor();
			if(ed == ed2) {
				pEnv.getViewHandler().selectEditor(graph_id);
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#selectEditor(java.lang.String)
	 */
	public TallatecEditor selectEditor(String graph_id) {
		return null;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#selectModule(java.lang.String)
	 */
	public boolean selectModule(String module_id) {
		return this.pEnv.getViewHandler().selectModule(module_id);
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#getEditor(java.lang.String)
	 */
	public TallatecEditor getEditor(String id) {
		// Returns null when no edition is open under this id.
		GraphEdition eo = (GraphEdition)opened_editors.get(id);
		return (eo == null) ? null : eo.getEditor();
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#getEditor(int)
	 */
	public TallatecEditor getEditor(int type) {
		return null;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#getEditedObject(java.lang.String)
	 */
	public CGObject getEditedObject(String id) {
		// The id must belong to an open edition; unlike getEditor(String), there is no null check.
		return ((GraphEdition)this.opened_editors.get(id)).getEditedObject();
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#replaceReducedGraph(fr.prineno.rcr.tallatec.kernel.CGObject, fr.prineno.rcr.tallatec.kernel.CGObject, boolean, java.util.Hashtable)
	 */
	public TallatecEditor replaceReducedGraph(CGObject graphSet, CGObject graph,
			boolean show_neighbors, Hashtable selection) {
		// If the full graph is already open, its editor is returned and no reduced graph is made;
		// otherwise any editor under "<id>(r)" is closed through the environment before a new
		// reduced graph is opened.
		String graphId = graph.getId();
		TallatecEditor initial_ed = this.getEditor(graphId);
		if (initial_ed != null) { //the graph is already open
			return initial_ed;
		}

		graphId += "(r)";
		this.pEnv.closeEditor(graphId);

		return this.editReducedGraph(graphSet, graph, show_neighbors, selection);
	}

	/**
	 * Builds a reduced copy of graph limited to the selection.
	 * @param graph
	 * @param show_neighbors
	 * @param selection
	 * @return the reduced graph
	 */
	protected CGObject createReducedGraph(CGObject graph, boolean show_neighbors, Hashtable selection) {
		// Neighbour depth is 1 when show_neighbors is set, else 0; the new graph gets ID,
		// DISPLAY_TEXT and LABEL all set to "<id>(r)", plus nature 7 and graph_type "fact".
		SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
		SGGraphProperty reduced_gprop = gprop.reducedProperty(selection, (show_neighbors) ? 1 : 0);

		CGObject new_graph = new CGObject();
		new_graph.addProperty(new StringProperty("ID", graph.getId() + "(r)", null));
		new_graph.addProperty(new NatureProperty(7));
		new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));

		// The original "set" property object is added to the new graph only when present.
		CGObjectProperty setprop = graph.getProperty("set");
		if (setprop != null) {
			new_graph.addProperty(setprop);
		}

		new_graph.addProperty(new StringProperty("DISPLAY_TEXT", graph.getId() + "(r)", "displayed text"));
		new_graph.addProperty(new StringProperty("LABEL", graph.getId() + "(r)", "graph label"));

		// Keeps only coreference concepts whose id still exists in the reduced graph; a coref
		// concept left out of the reduced graph property is dropped from the reduced coref
		// property too.
		CorefProperty corefProp = (CorefProperty)graph.getProperty("COREF");
		Hashtable selection_extended = new Hashtable();
		for (Iterator i = corefProp.getConceptIterator(); i.hasNext(); ) {
			CGObject cog = (CGObject)i.next();
			if (reduced_gprop.searchConceptById(cog.getId()) != null) {
				selection_extended.put(cog.getId(), cog);
			}
		}

		new_graph.addProperty(corefProp.reducedProperty(selection_extended));
		// The REDUCED flag is set to true to mark the graph as a reduced copy.
		new_graph.addProperty(new BooleanProperty("REDUCED", true, ""));

		new_graph.addProperty(reduced_gprop);

		return new_graph;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#getEditionIterator()
	 */
	public Iterator<Edition> getEditionIterator() {
		// Returns a live iterator over the open editions, not a snapshot.
		return this.opened_editors.values().iterator();
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#getEditedObjectIterator()
	 */
	public Iterator<CGObject> getEditedObjectIterator() {
		return new EditedObjectIterator();
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#saveEditions()
	 */
	public void saveEditions() throws Exception {
		// Saves, in order, the big graph view, annotation view, graph view and separated graph
		// view, each only when present; an exception stops the later saves and propagates.
		if(((AnnotationViewHandler)this.pEnv.getViewHandler()).getBigGraphView() != null)
            ((AnnotationViewHandler)this.pEnv.getViewHandler()).getBigGraphView().saveEdition();
		if(((AnnotationViewHandler)this.pEnv.getViewHandler()).getAnnotationView() != null)
            ((AnnotationViewHandler)this.pEnv.getViewHandler()).getAnnotationView().saveAnnotation();
		if(((AnnotationViewHandler)this.pEnv.getViewHandler()).getGraphView() != null)
            ((AnnotationViewHandler)this.pEnv.getViewHandler()).getGraphView().saveEdition();
		if(((AnnotationViewHandler)this.pEnv.getViewHandler()).getSeparatedGraphView() != null)
            ((AnnotationViewHandler)this.pEnv.getViewHandler()).getSeparatedGraphView().saveEdition();
	}



	/**
	 * Adds the nested graphs of graph, and the connections to them, to graphs, recursively.
	 * @param graph
	 * @param graphs
	 * @return graphs
	 */
	private Vector<CGObject> buildGraph2(CGObject graph, Vector<CGObject> graphs){
		// Depth-first: for each concept, each nested graph is appended, then a connection from the
		// parent, then that graph's own nested graphs. Root R nesting G1, which nests G2, adds G1,
		// R→G1, G2, G1→G2.
		SGGraphProperty gprop = (SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
		for (Iterator it = gprop.getConceptIterator(); it.hasNext(); ) {
			CGObject concept = (CGObject)it.next();
			for (Iterator ngIterator = gprop.getNestedGraphIterator(concept); ngIterator.hasNext(); ) {
				CGObject nestedGraph = (CGObject)ngIterator.next();
				graphs.addElement(nestedGraph);
				CGObjectConnection cnx = new CGObjectConnection(graph, nestedGraph);
				graphs.addElement(cnx);
				this.buildGraph2(nestedGraph, graphs);
			} 
		}
        return graphs;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#updateGraphSet(fr.prineno.rcr.tallatec.kernel.CGObject)
	 */
	public boolean updateGraphSet(CGObject aGraphSet)
			throws Exception {
		Vector new_roots;
		Vector graphs;

		// Each root is added before its nested graphs and connections, and the hierarchy is
		// updated and then run on the whole list; exceptions propagate, otherwise the result is
		// true.
		HierarchyProperty hp = (HierarchyProperty)aGraphSet.getProperty("GRAPH_HIERARCHY");
		new_roots = hp.getRoots(); 
		graphs = new Vector<CGObject>();
		for(Enumeration e = new_roots.elements(); e.hasMoreElements(); ) {
			CGObject graph = (CGObject)e.nextElement();
			graphs.add(graph);
			this.buildGraph2(graph, graphs);
		}
		hp.update(graphs);
		hp.run();

		// The rule hierarchy is optional and, when present, is rebuilt the same way.
		HierarchyProperty hprule = (HierarchyProperty)aGraphSet.getProperty("RULE_HIERARCHY");
		if (hprule != null) {
			new_roots = hprule.getRoots(); 
			graphs = new Vector<CGObject>();

			for(Enumeration e = new_roots.elements(); e.hasMoreElements(); ) {
				CGObject graph = (CGObject)e.nextElement();
				graphs.add(graph);
				  this.buildGraph2(graph, graphs);
					}
			hprule.update(graphs);
			hprule.run();
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#refreshTitles()
	 */
	public void refreshTitles() {
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#closeEditors(boolean)
	 */
	public void closeEditors(boolean include_pinned) {
            // Empties opened_editors entry by entry through the key iterator; the editors
            // themselves are not touched here.
            for (Iterator it = opened_editors.keySet().iterator(); it.hasNext(); ) {
                String s = (String) it.next();
                it.remove();
            }
	}

	/* (non-Javadoc)
	 * @see fr.prineno.rcr.tallatec.kernel.EditionHandler#zoomOutGraph(fr.prineno.rcr.tallatec.kernel.CGObject, boolean)
	 */
	public void zoomOutGraph(CGObject nested_graph, boolean select) {
		// A null graph is ignored; the current editor's scale is read before its view is closed.
		if (nested_graph == null) {
			return;
		}

		TallatecEditor initial_ed = getEditor(nested_graph.getId());
		EditionTallatecView view = this.pEnv.getViewHandler().getEditionView(nested_graph.getId());
		double zoom = initial_ed.getScale();
		initial_ed.getVisibleRect();

		HierarchyProperty ghprop = this.pEnv.getGraphHierarchy();
		Vector roots = ghprop.getRoots();
		// Only the first root that nested_graph is a primitive kind of is opened, at the same
		// scale and scrolled to the nested graph; if no root matches, nothing is closed or opened.
		for (Enumeration e = roots.elements(); e.hasMoreElements(); ) {
			CGObject root = (CGObject)e.nextElement();
			if (ghprop.isPrimitiveKindOf(nested_graph, root)) {

				try {
					// Errors while closing are printed and do not stop the root from being opened.
					view.closeWithAbort();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				TallatecEditor ed = this.editGraph(this.pEnv.getGraphSet(), root);
				ed.setScale(zoom);
				ed.scrollObjectToVisible(nested_graph);


			break;
			}
		}
		
	}

        /**
         * Zooms in on nested_graph.
         * @param nested_graph
         * @return 
         */
	public boolean zoomInGraph(CGObject nested_graph) {
            // Returns false when no editor has focus; otherwise the scale and visible rectangle
            // are captured before the view is closed, so the new editor can reuse them.
            TallatecEditor initial_ed = this.pEnv.getViewHandler().getFocusedEditor();
                if (initial_ed == null) {
                    return false;
                }
            TallatecView view = this.pEnv.getViewHandler().getFocusedEditorView();
            double zoom = initial_ed.getScale();
            Rectangle r = initial_ed.getVisibleRect();


            try {
                view.closeWithAbort();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // The dimension is the id of the first entry in the nested graph's type list; opening
            // through the dimension-aware editGraph also updates the module label, and true is
            // returned even if closing failed.
            TallatecEditor ed = this.editGraph(((CGObject)nested_graph.getType().getTypes().get(0)).getId(), this.pEnv.getGraphSet(), nested_graph);
            ed.setScale(zoom);
            ed.scrollRectToVisible(r);

            return true;
	}
    
    
    
}
