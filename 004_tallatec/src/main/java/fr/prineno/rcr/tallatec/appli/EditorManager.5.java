package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.DocManager;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.action.SpringLayoutAction;
import fr.prineno.rcr.tallatec.appli.pref.FactGraphEditorProperty;
import fr.prineno.rcr.tallatec.appli.util.EditorTabbedPane;
import fr.prineno.rcr.tallatec.model.BanConnection;
import fr.prineno.rcr.tallatec.model.BannedTypeFactory;
import fr.prineno.rcr.tallatec.model.BannedTypesProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.FrontierProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.JToolBar;

/**
 * Cette classe gere les editeurs de graphes etendant le comportement de la classe TallatecEditor
 * Les principales tches effectues par cette classe concernent la gestion des references et
 * liens entre les editeurs, ainsi que la gestion de reduction des graphes (graphes imbriques)
 */

public class EditorManager implements TallatecEditorListener {


	private static EditorManager instance = null;

	protected DocManager docManager = new DocManager();
	/**
	 * Maps the id of each graph with an inserted editor to that graph.
	 */
	protected Hashtable edited_graphs = new Hashtable();
	protected EditorTabbedPane editorTabbedPane = null;
	protected ModuleSelectorPanel moduleSelectorPanel;

/* ----------------------------------------------------------------------------
 * fr.prineno.rcr.tallatec.appli.EditorManager.displayGraph
 * ----------------------------------------------------------------------------
 * Description:
 *   Display a graph in the given editor, together with the graphs nested
 *   in it and the co-reference and frontier links between its concepts.
 *   For a rule, the split between hypothesis and conclusion is also set.
 * ---------------------------------------------------------------------------- */
	public void displayGraph(CGObject graph, TallaTecEditor ed) {

                // compute the bounds of the conclusion and of the hypothesis,
                // used to place the split of a rule
		int topConclusionLimit = -1;
		int leftConclusionLimit = -1;
                int bottomHypothesisLimit = -1;
                int rightHypothesisLimit = -1;

                Vector conclusion_vertices = new Vector();

                // nature 8 is a rule
                HierarchyProperty ghprop = (HierarchyProperty) docManager.getGraphSet().getProperty(
                        (graph.getNature() == 8) ? 
                                "RULE_HIERARCHY" : "GRAPH_HIERARCHY");


		Boolean reducedValue = (Boolean) graph.getPropertyValue("REDUCED");
		boolean reduced = (reducedValue != null) && reducedValue.booleanValue();
		Boolean qg = (Boolean) graph.getPropertyValue("REQUEST_GRAPH");
                // Request graphs and reduced graphs leave the editor's partial status unchanged.
                if (! (qg != null && qg.booleanValue()))
    		    if (!reduced) {
                        // update partial status of editor
                        ed.setPartial(! ghprop.isRoot(graph));

            		}
		// determine the set of defined co-references
		CorefProperty corefProp = null;
		FrontierProperty frontierProp = null;
		CGObject root_graph = null;
		String graph_id = graph.getId(); 
		String whole_graph_id = graph_id;
		if(reduced) {
			// A reduced graph's id must contain "(r)", since the whole graph's id is the part
			// before it; for example "g12(r)" gives "g12". Without it, substring throws.
			whole_graph_id = graph_id.substring(0, 
					graph_id.indexOf("(r)"));
			root_graph = ghprop.searchById(whole_graph_id);
		}
		// Only root graphs own their COREF property. A sub-graph borrows the one from the first
		// root it is a primitive kind of.
		if(ghprop.isRoot(graph)) {
			corefProp = (CorefProperty) graph.getProperty(
						                            "COREF");
			if(graph.getNature() == 8)
				frontierProp = (FrontierProperty) graph.getProperty(
                                                "FRONTIER");
		} else {
			if(!reduced) {
				Vector roots = ghprop.getRoots();
				Enumeration e = roots.elements();
				boolean found = false;
				while(e.hasMoreElements()) {
					root_graph = (CGObject) e.nextElement();
					if(ghprop.isPrimitiveKindOf(graph, root_graph)) {
						found = true;
						break;
					}
				}
				if(found) {
					corefProp = (CorefProperty) root_graph.getProperty(
							                                "COREF");
					// The sub-graph is given the root's co-reference property.
					graph.addProperty(corefProp);
					if(graph.getNature() == 8) {
						frontierProp = (FrontierProperty) 
	                                            graph.getProperty("FRONTIER");	
						graph.addProperty(frontierProp);       
					}
				}
			} else {
				// Reduced graphs use the co-references of their whole graph, which must be found
				// in the hierarchy.
				corefProp = (CorefProperty) root_graph.getProperty(
						                                "COREF");
			}
		}

		// Search in hierarchy the sub-graph
		Iterator depthIt; 
		if(reduced) {
			whole_graph_id = graph_id.substring(0, 
					graph_id.indexOf("(r)"));
			depthIt = ghprop.getDepthFirstIterator(whole_graph_id);
		} else 
			depthIt = ghprop.getDepthFirstIterator(graph_id);
		// A graph the hierarchy does not know is displayed alone.
		if(depthIt == null || ! depthIt.hasNext()) {
			Vector v = new Vector();
			v.addElement(graph);
			depthIt = v.iterator();
		}

		Hashtable vertices2group = new Hashtable();
		Hashtable edited_coref_concepts = new Hashtable();
		Hashtable edited_frontier_concepts = new Hashtable();
        
        Vector edges = new Vector();
        
        while(depthIt.hasNext()) {
			CGObject n_graph = (CGObject) depthIt.next();

			// For a reduced graph, the walk starts from the whole graph but shows the reduced
			// graph's own content in its place.
			if(reduced && 
					whole_graph_id.equals(n_graph.getId()))
				n_graph = graph;
			// vertices of this graph, grouped under it once nested
			Vector vertices = new Vector();
			SGGraphProperty n_graph_prop = 
				(SGGraphProperty) n_graph.getProperty("GRAPH_PROPERTY");

			Iterator conceptIt = n_graph_prop.getConceptIterator();
			//update of vertices
			while(conceptIt.hasNext()) {
				CGObject cgo = (CGObject) conceptIt.next();
                
                PositionProperty pos = (PositionProperty) cgo.getProperty("position");
                // A missing position counts as (0,0), so it still pulls the limits.
                if (pos==null) pos = new PositionProperty(0,0);

				Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");

                if(isConc != null && isConc.booleanValue()) {
                    
                    // The conclusion keeps its smallest top/left and the hypothesis its largest
                    // bottom/right, with -1 meaning unset. Example: conclusion concepts at
                    // (300,40) and (250,90) give top=40 and left=250.
                    if (topConclusionLimit<0 || topConclusionLimit>pos.getY()) topConclusionLimit = pos.getY();
					if (leftConclusionLimit<0 || leftConclusionLimit>pos.getX()) leftConclusionLimit = pos.getX();
					conclusion_vertices.addElement(cgo);
                    
                } else {
                    if (bottomHypothesisLimit<0 || bottomHypothesisLimit<pos.getY()) bottomHypothesisLimit = pos.getY();
					if (rightHypothesisLimit<0 || rightHypothesisLimit<pos.getX()) rightHypothesisLimit = pos.getX();
                    
                 }

				if(corefProp != null && corefProp.getCorefId(
								        cgo.getId()) != null)
					edited_coref_concepts.put(cgo.getId(), cgo);
				if(frontierProp != null && frontierProp.searchConceptById(
				                                           cgo.getId()) != null)
					edited_frontier_concepts.put(cgo.getId(), cgo);

				vertices.addElement(cgo);

				//nested graph
				Iterator nestedIt = n_graph_prop.getNestedGraphIterator(cgo);
				Vector ngs = new Vector();
				while(nestedIt.hasNext()) {
					CGObject nestedGraph = (CGObject) nestedIt.next();

                    ed.updateCGObject(nestedGraph);

					ed.insertVertex(nestedGraph);
					ngs.addElement(nestedGraph);
					// Grouping needs this nested graph's vertices to be recorded already, so it
					// must come earlier in the iteration. Otherwise a message is printed and it
					// stays ungrouped.
					Vector v = (Vector) vertices2group.get(nestedGraph.getId());
					if(v == null) {
						System.out.println("vertices not found in " +
									nestedGraph.getId());
					} else {
						ed.group(nestedGraph, v);
					}
				}

                // A concept is inserted after its nested graphs, so it can then be grouped with
                // them.
                ed.updateCGObject(cgo);

                ed.insertVertex(cgo);
				if(ngs.size() != 0) {
					// Create group
					ed.group(cgo, ngs);
				}
			}

			//relation
			Iterator relationIt = n_graph_prop.getRelationIterator();
			while(relationIt.hasNext()) {
				CGObject cgo = (CGObject) relationIt.next();

				PositionProperty pos = (PositionProperty) cgo.getProperty("position");
                if (pos==null) pos = new PositionProperty(0,0);

				Boolean isConc = (Boolean) cgo.getPropertyValue("CONCLUSION");

                if(isConc != null && isConc.booleanValue()) {
                    
					if (topConclusionLimit<0 || topConclusionLimit>pos.getY()) topConclusionLimit = pos.getY();
					if (leftConclusionLimit<0 || leftConclusionLimit>pos.getX()) leftConclusionLimit = pos.getX();
					conclusion_vertices.addElement(cgo);
                    
                } else {
                    if (bottomHypothesisLimit<0 || bottomHypothesisLimit<pos.getY()) bottomHypothesisLimit = pos.getY();
					if (rightHypothesisLimit<0 || rightHypothesisLimit<pos.getX()) rightHypothesisLimit = pos.getX();
                    
                 }

                
				ed.updateCGObject(cgo);
                vertices.addElement(cgo);
				ed.insertVertex(cgo);
			}

			// Vertices are recorded by graph id so that a later concept nesting this graph can
			// group them.
			vertices2group.put(n_graph.getId(), vertices);

			//edges
			Iterator edgeIt = n_graph_prop.getEdgeIterator(); 
			while(edgeIt.hasNext()) {
				CGObjectConnection cgo = (CGObjectConnection) edgeIt.next();
				// Every edge is inserted, but only nature 12 edges are first updated by the
				// editor. They are inserted after the co-reference and frontier edges.
				if(cgo.getNature() == 12) {
					// Create special edge
					ed.updateCGObjectConnection(cgo);
				}
				edges.addElement(cgo); 
			}

		}

		// --------------------- Set the correferences edges ---------------------
		if(corefProp != null) {
			// compute reserved edge
			Vector reserved_edges = new Vector();
			Vector coref_edges = new Vector();
			Hashtable idx = new Hashtable();
			Iterator it = corefProp.getEdgeIterator();
			while(it.hasNext()) {
				CGObjectConnection cnx = (CGObjectConnection) it.next();
				String sourceId = cnx.getSource().getId();
				String targetId = cnx.getTarget().getId();
				
				// Each co-reference pair is drawn once, whichever direction it is stored in.
				if(idx.get(sourceId + "-" + targetId) != null ||
						idx.get(targetId + "-" + sourceId) != null)
					continue;
				
				CGObject concept1 = (CGObject) edited_coref_concepts.get(sourceId);
				CGObject concept2 = (CGObject) edited_coref_concepts.get(targetId);
				// In a partial editor, the concepts shown here are removed from the property.
				// Edges reaching concepts not shown are kept as reserved edges.
				if(ed.isPartial()) {
					if(concept1 != null)
						corefProp.removeConcept(sourceId);
					if(concept2 != null)
						corefProp.removeConcept(targetId);
				}				
					
				// An edge is only drawn when both ends are shown in this editor.
				if(concept1 == null || concept2 == null) {
					reserved_edges.addElement(cnx);
					continue;
				}
				idx.put(sourceId + "-" + targetId, "");
				CGObjectConnection cnx2 = new CGObjectConnection(concept1, concept2);
                
				// Co-reference edges get nature 13, and frontier edges get nature 14.
				cnx2.addProperty(new NatureProperty(13));

                ed.updateCGObjectConnection(cnx2);

                coref_edges.addElement(cnx2);

			}

			if(ed.isPartial())
				corefProp.setReservedEdge(reserved_edges);
			ed.insertEdges(coref_edges);
		}
        
        if(frontierProp != null) {
          Vector frontier_edges = new Vector();
          Vector reserved_edges = new Vector();
          Hashtable idx = new Hashtable();
          Iterator it = frontierProp.getEdgeIterator();
          while(it.hasNext()) {
            CGObjectConnection cnx = (CGObjectConnection) it.next();
			String sourceId = cnx.getSource().getId();
            String targetId = cnx.getTarget().getId();
            if(idx.get(sourceId + "-" + targetId) != null ||
                idx.get(targetId + "-" + sourceId) != null)
              continue;

            CGObject concept1 = (CGObject) edited_frontier_concepts.get(sourceId);
            CGObject concept2 = (CGObject) edited_frontier_concepts.get(targetId);
            if(ed.isPartial()) {
              if(concept1 != null)
                frontierProp.removeConcept(sourceId);
              if(concept2 != null)
                frontierProp.removeConcept(targetId);
            }

            if(concept1 == null || concept2 == null) {
              reserved_edges.addElement(cnx);
              continue;
            }
            idx.put(sourceId + "-" + targetId, "");
            CGObjectConnection cnx2 = new CGObjectConnection(concept1, concept2);

	        cnx2.addProperty(new NatureProperty(14));

            ed.updateCGObjectConnection(cnx2);

            frontier_edges.addElement(cnx2);

          }

          if(ed.isPartial())
            frontierProp.setReservedEdge(reserved_edges);
          ed.insertEdges(frontier_edges);
        }
        
        // now insert all the conventional edges
        ed.insertEdges(edges);
            
        int UP = 0;
        int LEFT = 1;
        if (graph.getNature()==8){
            
        int split_coord = -1;
        int split_orientation = -1;
        boolean moveIt = false; // conclusion must be translated

        // The split is chosen from four limits, each -1 until a vertex sets it. Conclusion and
        // hypothesis limits are always set in pairs. Cases: hypothesis but no conclusion goes to
        // the final branches; conclusion but no hypothesis goes to the "split before conclusion"
        // branch; neither gives split -1.
        if ((topConclusionLimit>=0 && leftConclusionLimit>=0) || (rightHypothesisLimit<0 && bottomHypothesisLimit<0)) {
            if ((topConclusionLimit<=0 && leftConclusionLimit<=0) || (rightHypothesisLimit>=0 && bottomHypothesisLimit>=0)) {
                if ((topConclusionLimit>=0 && leftConclusionLimit>=0) || (rightHypothesisLimit>=0 && bottomHypothesisLimit>=0)) {
                
                // When the boxes overlap, split along the axis with the smaller overlap and later
                // move the conclusion past it. Example: right=300, left=250, bottom=200, top=180
                // gives overlaps of 50 and 20, so the split is UP at 200.
                if (rightHypothesisLimit>=leftConclusionLimit && bottomHypothesisLimit>=topConclusionLimit) {
                    // conclusion and hypothesis overlap
                    if (Math.abs(rightHypothesisLimit-leftConclusionLimit) <= Math.abs(bottomHypothesisLimit-topConclusionLimit)) {
                        split_orientation = LEFT;
                        split_coord = rightHypothesisLimit;
                    } else {
                        split_orientation = UP;
                        split_coord = bottomHypothesisLimit;
                    } 
                    moveIt=true;
                } else {
                        if (rightHypothesisLimit<leftConclusionLimit && bottomHypothesisLimit<topConclusionLimit) {
                            // When the parts are apart on both axes, split across the larger gap.
                            if (leftConclusionLimit-rightHypothesisLimit < topConclusionLimit-bottomHypothesisLimit) {
                                split_orientation = UP;
                                split_coord = bottomHypothesisLimit;
                            } else {
                                split_orientation = LEFT;
                                split_coord = rightHypothesisLimit;
                            }
                        } else 
                            if (rightHypothesisLimit<leftConclusionLimit) {
                                split_orientation = LEFT;   
                                split_coord = rightHypothesisLimit;
                            } else 
                                if (bottomHypothesisLimit<topConclusionLimit) {
                                    split_orientation = UP;
                                    split_coord = bottomHypothesisLimit;
                                }
                       }
                               
                        // Put the split halfway into the gap, but never more than 20 before the
                        // conclusion. Example: right=100, left=200 gives a midpoint of 150, raised
                        // to 180. Overlap example: 200 + 20/2 = 210.
                        if (split_orientation == LEFT) {
                            split_coord += Math.abs(rightHypothesisLimit-leftConclusionLimit)/2;
                            if (split_coord<leftConclusionLimit-20) split_coord = leftConclusionLimit-20;
                        }
                        else{
                            split_coord += Math.abs(bottomHypothesisLimit-topConclusionLimit)/2;
                            if (split_coord<topConclusionLimit-20) split_coord = topConclusionLimit-20;
                        }

                
                } else {
                            // An empty rule gets no split coordinate.
                            split_coord =  -1;
                            split_orientation = LEFT;
                    }
            } else if (topConclusionLimit > leftConclusionLimit) {
                // split just before the conclusion
                split_coord = topConclusionLimit-20;
                if (split_coord<5) split_coord = 5;
                split_orientation = UP;
            } else {
                split_coord = leftConclusionLimit-20;
                if (split_coord<5) split_coord = 5;
                split_orientation = LEFT;
            }
        } else if (rightHypothesisLimit > bottomHypothesisLimit) {
            // no conclusion placed: split just after the hypothesis
            split_coord = bottomHypothesisLimit+50;
            split_orientation = UP;
        } else {
            split_coord = rightHypothesisLimit+80;
            split_orientation = LEFT;
        }

        // set the split 
        ed.setSplitOn(split_orientation,split_coord);
        // if conclusion and hypothesis are not compatible, then move the conclusion
        if (moveIt) {
            // The conclusion is moved so it starts 10 past the split. With split 210 and top 180,
            // it moves down by 40.
            if (split_orientation == LEFT)
                ed.move(conclusion_vertices,split_coord-leftConclusionLimit+10,0);
            else
                ed.move(conclusion_vertices,0,split_coord-topConclusionLimit+10);
        }    
        } // rule : splitpane only for rules
        
	}

	protected void displayHierarchy(HierarchyProperty hprop, TallaTecEditor editor) {
		Vector vertices = new Vector();
		Iterator i = hprop.getIterator();
		while(i.hasNext()) {
			CGObject cgo = (CGObject) i.next();
			editor.updateCGObject(cgo);
			vertices.addElement(cgo);
		}
		editor.insertVertices(vertices);

		Vector edges = new Vector();
		Iterator j = hprop.getEdgeIterator();
		while(j.hasNext()) {
			CGObjectConnection cgo = (CGObjectConnection) j.next();
			editor.updateCGObjectConnection(cgo);
			edges.addElement(cgo);
		}
		editor.insertEdges(edges);

		// banned types: one vertex per set, placed at the centre of its types
		BannedTypesProperty bannedTypesProp = hprop.getBannedTypes();
		Iterator it = bannedTypesProp.getBannedTypesIterator();
		BannedTypeFactory btfactory = new BannedTypeFactory();
		BanConnection bCnxHandler = new BanConnection();
		while(it.hasNext()) {
			TreeSet types = (TreeSet) it.next();
			CGObject ban_vertex = btfactory.createCGObject();
			Vector b_edges = new Vector();
			int x = 0;
			int y = 0;
			Iterator typeIt = types.iterator();
			while(typeIt.hasNext()) {
				CGObject ct = (CGObject) typeIt.next();
				PositionProperty pos = (PositionProperty) ct.getProperty("position");
				if(pos != null) {
					x += pos.getX();
					y += pos.getY();
				}
				b_edges.addElement(bCnxHandler.createCGObjectConnection(ban_vertex, ct));
			}
			// A banned set's vertex sits at the mean position of its types. Example: (10,20) and
			// (30,60) give (20,40). Types without a position add 0 but still count, and the set
			// size is the divisor, so a set must not be empty.
			ban_vertex.addProperty(new PositionProperty(x / types.size(), y / types.size()));
			editor.insertVertex(ban_vertex);
			editor.insertEdges(b_edges);
		}
	}

	public TallaTecEditor editGraph(CGObject graph, boolean selectTab) {
		// Nature 7 is a fact graph and 8 is a rule. Any other nature opens nothing and returns
		// null.
		switch(graph.getNature()) {
			case 7: {
				// fact graph
				String type = (String) graph.getPropertyValue("graph_type");
				if(type != null) {
					if(type.equals("pattern"))
						return editGraph(graph, selectTab, Color.pink, 'P', null);
					if(type.equals("negative_constraint"))
						return editGraph(graph, selectTab, Color.red, 'C', null);
					if(type.equals("prototypic"))
						return editGraph(graph, selectTab, Color.green, 'P', null);
				}
				// Fact graphs with no type or an unknown type are shown as plain facts.
				return editGraph(graph, selectTab, Color.blue, 'F', null);
			}
			case 8:
				// rule
				return editGraph(graph, selectTab, Color.green, 'R', null);
			default:
				return null;
		}
	}

	public TallaTecEditor editGraph(String dimension, CGObject graph, boolean selectTab, Color color, char c,
			JToolBar toolBar) {
		TallaTecEditor ed = editGraphAt(graph, selectTab, color, c, toolBar, -1);
		// The dimension is stored even when null. The module label is only updated when the
		// nesting type names a module.
		ed.setOntologic_dimension(dimension);
		if(dimension != null) {
			HierarchyProperty hprop = (HierarchyProperty) instance().getVocabulary()
					.getProperty("NESTING_TYPE_HIERARCHY");
			CGObject nt = hprop.searchById(dimension);
			if(nt != null) {
				String module_id = (String) nt.getPropertyValue("DIMENSION");
				if(module_id != null && module_id.length() > 0) {
					ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
					CGObject module = moduleProp.searchById(module_id);
					moduleSelectorPanel.setCurrentModuleLabel((String) module.getPropertyValue("LABEL"));
					System.out.println("dimension set to " + module.getPropertyValue("LABEL"));
				}
			}
		}
		return ed;
	}

	public TallaTecEditor editGraph(CGObject graph, boolean selectTab, Color color, char c, JToolBar toolBar) {
		return editGraphAt(graph, selectTab, color, c, toolBar, -1);
	}

	protected TallaTecEditor editGraphAt(CGObject graph, boolean selectTab, Color color, char c, JToolBar toolBar,
			int index) {
		TallaTecEditor editor = editorTabbedPane.getEditor(graph.getId());
		Boolean reducedValue = (Boolean) graph.getPropertyValue("REDUCED");
		boolean reduced = (reducedValue != null) && reducedValue.booleanValue();
		// If an edited graph that is not a root is part of this graph, zooming out of it is
		// expected to open this graph. Its editor and tab index are then looked up again.
		if(editor == null) {
			// the graph may be nested in an already edited graph: zoom out of it
			HierarchyProperty hp = (HierarchyProperty) docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
			Enumeration e = edited_graphs.elements();
			while(e.hasMoreElements()) {
				CGObject edgraph = (CGObject) e.nextElement();
				if(!hp.isRoot(edgraph) && hp.isPrimitiveKindOf(edgraph, graph)) {
					zoomOutGraph(edgraph, selectTab);
					editor = editorTabbedPane.getEditor(graph.getId());
					index = editorTabbedPane.getEditorIndex(graph.getId());
					break;
				}
			}
		}
		// An editor still missing is built, filled and inserted here.
		if(editor == null) {
			editor = decorateEd(graph, "");
			displayGraph(graph, editor);
			FactGraphEditorProperty gep = (FactGraphEditorProperty) ProfileHandler.instance()
					.getProperty("general", "fact_graph_editor");
			boolean arrange = gep.arrange();
			if(arrange) {
				// only arrange graphs without stored positions
				Vector v = editor.getAllVertices();
				// Automatic arrangement is skipped when the first vertex already has a stored
				// position. A layout failure is only printed.
				if(v.size() == 0 || ((CGObject) v.elementAt(0)).getProperty("position") != null)
					arrange = false;
			}
			if(arrange) {
				try {
					editor.arrange("spring_layout");
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			editor.setMnemonic(color, c);
			if(toolBar == null)
				toolBar = EditorMenuFactory.instance().createFactGraphToolBar(graph, editor, reduced);
			insertEditor(editor, graph, toolBar, index);
			// Reduced graphs are laid out after the editor is inserted.
			if(reduced) {
				SpringLayoutAction splaction = new SpringLayoutAction(editor);
				splaction.startLayout();
			}
		}
		if(selectTab && editor != null) {
			// An index of -1 inserts at the end, so the last tab is the new one.
			if(index < 0)
				index = editorTabbedPane.getTabCount() - 1;
			editorTabbedPane.setSelectedIndex(index);
		}
		return editor;
	}

	/**
	 * Registers the graph under its id, replacing any graph with the same id, and listens to the
	 * editor.
	 */
	public void insertEditor(TallaTecEditor ed, CGObject graph, JToolBar toolBar, int index) {
		editorTabbedPane.insertEditor(ed, graph.getId(), toolBar, index);
		edited_graphs.put(graph.getId(), graph);
		ed.addListener(this);
	}

}
