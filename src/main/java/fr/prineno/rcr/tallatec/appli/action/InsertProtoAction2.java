/*
 * Swing action that copies a prototype graph into a target graph, attaching the copy at an
 * existing concept or relation, the target object. actionPerformed refreshes the prototypes from
 * their editors, calls insertProtoGraph, then marks the graph set dirty. insertProtoGraph clones
 * the prototype, leaves out its anchor element, whose ID equals the clone's pointer value, and
 * rewires the anchor's edges to the target while inserting everything else through the editor. A
 * background thread then runs a spring layout on the inserted vertices for about two seconds.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.util.GraphDuplicator;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.editor.SpringLayout;
import fr.prineno.rcr.tallatec.editor.SpringLayoutManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
 *
 * Action that inserts a prototypic graph into a graph
 *
 */
public class InsertProtoAction2 extends EditorAction {

    private static final String ACTION_COMMAND_KEY_PROTO     = "insert-proto-command";
    private static final String NAME_PROTO                   = null;
    private static final String SHORT_DESCRIPTION_PROTO      = null;
    private static final String LONG_DESCRIPTION_PROTO       = null;
    private static final int    MNEMONIC_KEY_PROTO           = 112;
    /**
     * proto, cible, graph, nested_graph and editor are fixed by the constructor; nested_graph is
     * read directly by insertProtoGraph as the parent for inserted vertices.
     */
    private CGObject            proto                        = null;
    private CGObject            cible                        = null;
    private CGObject            graph                        = null;
    private CGObject            nested_graph                 = null;
    private TallaTecEditor editor      = null;
    private CGObject            editedGraph                  = null;

	public void updateState(){};

    /**
     * Constructor
     *
     * @param graph
     * @param cible
     * @param proto
     * @param nested_graph
     * @param ed
     */
    public InsertProtoAction2(CGObject graph, CGObject cible, CGObject proto,CGObject nested_graph, TallaTecEditor ed) {
        // The prototype's LABEL becomes the action name, so each prototype needs its own action
        // instance.
        String protoLabel = ( String ) proto.getPropertyValue("LABEL");

        putValue(Action.NAME, protoLabel);
        putValue(Action.SHORT_DESCRIPTION, "Inster prototypic graph "+"\"" + protoLabel + "\"");
        putValue(Action.LONG_DESCRIPTION, SHORT_DESCRIPTION_PROTO);
        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PROTO));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROTO);
        this.proto = proto;
        this.cible = cible;
        this.graph = graph;
        this.nested_graph = nested_graph;
        editor = ed;
    }

    /**
     * Execute the action, i.e. procced insertion in graph
     *
     */
    public void actionPerformed(ActionEvent event) {
        // The prototypes take what their open editors show, then the insertion goes into the
        // graph given to the constructor, next to its target object.
        EditorManager.instance().updateProtoSet2();
        insertProtoGraph(graph,cible,proto,editor);
        if (editedGraph != null ) {
           EditorManager.instance().zoomOutGraph(graph, false);
        }

        // mise a jour du projet
        EditorManager.instance().dirtyGraphSet();
    }

    /**
     *  Insert prototypic graph in designated graph object
     *
     */
    public void insertProtoGraph(CGObject graph, CGObject cible, CGObject proto,TallaTecEditor editor) {
    	// true if is a concept prototype insertion
        boolean isConceptProto = (cible.getNature() == 1);

        // The clone's GRAPH_PROPERTY holds the elements to insert. A target of nature 1 selects
        // concept anchoring, and any other nature selects relation anchoring.
        CGObject cloneProto = GraphDuplicator.cloneGraph(proto, graph);
        SGGraphProperty gp = (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
        SGGraphProperty cp = (SGGraphProperty) cloneProto.getProperty("GRAPH_PROPERTY");
        String cibleId = ( String ) cible.getPropertyValue("ID");
        String pointerId = (String) cloneProto.getPropertyValue("pointer");
        if (isConceptProto) {
            cp.searchConceptById(pointerId);
        }
        else {
            cp.searchRelationById(pointerId);
        }

        // Every new vertex starts at the center of the target's rectangle; the spring layout below
        // spreads them apart.
        Rectangle2D rect = editor.getVertexPosition(cible);

        // adds vertices using editor.insertVertex
        Vector<CGObject> addedVertices = new Vector<CGObject>();
        Iterator cloneConcepts = cp.getConceptIterator();
        while (cloneConcepts.hasNext()) {
            CGObject cloneConcept = ( CGObject ) cloneConcepts.next();
            String cloneConceptId = ( String ) cloneConcept.getPropertyValue("ID");
            // For a concept anchor, the concept whose ID equals pointer is skipped because the
            // target stands in for it, so each concept then needs a non-null ID; for a relation
            // anchor, every concept is inserted. The relation loop mirrors this.
            if (!isConceptProto || !cloneConceptId.equals(pointerId)) {
            	editor.insertVertex(rect.getCenterX(), rect.getCenterY(),cloneConcept, nested_graph);
            	addedVertices.add(cloneConcept);
            }
        }
        Iterator cloneRelations = cp.getRelationIterator();
        while (cloneRelations.hasNext()) {
            CGObject cloneRelation = ( CGObject ) cloneRelations.next();
            String cloneRelationId = ( String ) cloneRelation.getPropertyValue("ID");
            if (isConceptProto || !cloneRelationId.equals(pointerId)) {
            	editor.insertVertex(rect.getCenterX(), rect.getCenterY(), cloneRelation, nested_graph);
            	addedVertices.add(cloneRelation);
            }
        }

        // adds edges using editor.insertEdges()
        Iterator cloneEdges = cp.getEdgeIterator();
        Vector<CGObjectConnection> newEdges = new Vector<CGObjectConnection>();
        while (cloneEdges.hasNext()) {
        	CGObjectConnection cloneEdge = ( CGObjectConnection ) cloneEdges.next();
            CGObject target = cloneEdge.getTarget();
            String targetId = (String) target.getPropertyValue("ID");
            CGObject source = cloneEdge.getSource();
            String sourceId = (String) source.getPropertyValue("ID");

            // An endpoint moves to the target only when its ID equals pointer and its nature
            // matches the anchor kind, 1 or 3. Example: with concept anchor c0, edge r1→c0 becomes
            // r1→target, since c0 was never inserted.
            if (isConceptProto && target.getNature() == 1 && targetId.equals(pointerId) ) {
                cloneEdge.setTarget(cible);
            }
            if (isConceptProto && source.getNature() == 1 && sourceId.equals(pointerId) ) {
                cloneEdge.setSource(cible);
            }
            if (!isConceptProto && source.getNature() == 3 && sourceId.equals(pointerId)) {
            	cloneEdge.setSource(cible);
            }
            if (!isConceptProto && target.getNature() == 3 && targetId.equals(pointerId)) {
            	cloneEdge.setTarget(cible);
            }
            newEdges.add(cloneEdge);
        }

        // Edges go in after all vertices, so each endpoint is either a vertex just inserted or the
        // target already shown in the editor.
        editor.insertEdges(newEdges);

        // auto-arrangements

        /// initiate spring layout on the added vertices
		final SpringLayoutManager slm =
		  new SpringLayoutManager(new SpringLayout((TallatecJGraph) editor.getComponent(), addedVertices));
		try {
			// The layout runs on its own thread so the insertion returns at once; it starts, runs
			// for 2000 ms, then stops, and failures are only printed. The outer catch covers just
			// creating and starting that thread.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						slm.start();
						Thread.sleep(2000);
						slm.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			t.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
};
