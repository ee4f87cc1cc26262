package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.util.GraphDuplicator;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;

/**
 * Action that replaces a concept or relation ("cible") by a prototypic graph. The prototype's
 * vertices and edges are copied into the graph holding cible, and the prototype's "pointer" vertex
 * is merged into cible.
 */
public class InsertProtoAction extends EditorAction {

    public void updateState() {};

    private static final String ACTION_COMMAND_KEY_PROTO = "insert-proto-command";
    private static final String NAME_PROTO = null;
    private static final String SHORT_DESCRIPTION_PROTO = null;
    private static final String LONG_DESCRIPTION_PROTO = null;
    private static final int MNEMONIC_KEY_PROTO = 112;

    private CGObject proto=null;
    private CGObject cible=null;//Vertex ou nest graphe par encadrement
    private CGObject graph=null; //Graphe contenant "cible"
    private TallaTecEditor editor=null; //Editeur qui edite  "graph"
    private CGObject editedGraph=null; //Niveau courant d'edition


    /**
     * The label is read from proto first, so proto must not be null.
     */
    public InsertProtoAction(CGObject graph,CGObject cible, CGObject proto, TallaTecEditor ed){
	super();
	String protoLabel = ((String)proto.getPropertyValue("LABEL"));
	putValue(Action.NAME,protoLabel);
	putValue(Action.SHORT_DESCRIPTION,"Inster prototypic graph \""+protoLabel+"\"");
	putValue(Action.LONG_DESCRIPTION, SHORT_DESCRIPTION_PROTO);
	putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PROTO));
	putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROTO);
	this.proto=proto;
	this.cible=cible;
	this.graph=graph;
	this.editor=ed;
    }


    /**
     * The search must come first: it may reassign the graph and editor fields that the insertion
     * then uses, and it sets editedGraph when cible lies in a nested graph.
     */
    public void actionPerformed(ActionEvent e){
	//Recherche de la position et edition de cible pour insertion
	searchGraphAndEditor(cible,graph);
	//Insertion du prototype
	insertProtoGraph(graph,cible,proto,editor);
	//Retour au niveau des graphes correspondant a l'insertion du graphe
	if (editedGraph!=null) EditorManager.instance().zoomOutGraph(graph,false);
	//On notifie la vue qu'une nouvelle proto a ete ajoute
	EditorManager.instance().dirtyGraphSet();
    }

    /*
     * Insertion d'un graph prototypique
     */
    public static void insertProtoGraph(CGObject graph,CGObject cible, CGObject proto, TallaTecEditor editor) {
	//Vertex remplace par le proto graphe
	boolean isConceptProto=(cible.getNature()==1)?true:false;
	// Nature 1 is handled as a concept. Every other nature of cible is handled as a relation.
	boolean isRelationProto=!isConceptProto;
	CGObject cloneProto = GraphDuplicator.cloneGraph(proto,graph);

    	SGGraphProperty gp=(SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
	SGGraphProperty cp = (SGGraphProperty)cloneProto.getProperty("GRAPH_PROPERTY");

	String cibleId = (String)cible.getPropertyValue("ID");
	// The "pointer" property of the clone names the prototype vertex that stands for cible. That
	// vertex is never copied, and edges touching it are reattached to cible.
	String pointerId = (String)cloneProto.getPropertyValue("pointer");

	if (isConceptProto) cp.searchConceptById(pointerId);
	else if (isRelationProto) cp.searchRelationById(pointerId);

	//Copie des concepts et relations du prototype
	Vector addedVertices = new Vector();

	Iterator cloneConcepts = cp.getConceptIterator();
	CGObject cloneConcept;
	String cloneConceptId;
	while (cloneConcepts.hasNext()) {
	    cloneConcept = (CGObject)cloneConcepts.next();
	    cloneConceptId = (String)cloneConcept.getPropertyValue("ID");
	    // Only the pointer concept is skipped, and only when cible is a concept.
	    if (isConceptProto && cloneConceptId.equals(pointerId))
		//On bypass le pointer
		continue;
	    gp.addConcept(cloneConcept);
	    editor.insertVertex(cloneConcept);
	    addedVertices.add(cloneConcept);
	}
	Iterator cloneRelations = cp.getRelationIterator();
	CGObject cloneRelation;
	String cloneRelationId;
	while (cloneRelations.hasNext()) {
	    cloneRelation = (CGObject)cloneRelations.next();
	    cloneRelationId = (String)cloneRelation.getPropertyValue("ID");
	    if (isRelationProto && cloneRelationId.equals(pointerId))
		//On bypass le pointer
		continue;
	    gp.addRelation(cloneRelation);
	    editor.insertVertex(cloneRelation);
	    addedVertices.add(cloneRelation);
	}

	//Initialise le tableau de contraintes necessaire a GRAPHEstructure
	gp.initGraph();

	//Copie des aretes
	//Il faut modifier les adresses des concepts et relations du patrons pour pointer ceux equivalent dans le graphe
	//Les concepts sont accessible par id avec concept, Les relations sont accessible par l'interface iterable de SGGraphProperty
	Iterator cloneEdges=cp.getEdgeIterator();
	Vector newEdges = new Vector();
	CGObject target;
	CGObject source;
	String targetId;
	String sourceId;
	while (cloneEdges.hasNext()) {
	    // Either end of an edge may be the pointer. An end whose id matches the pointer and whose
	    // nature matches cible's (1 concept, 3 relation) is reattached to cible, so no added edge
	    // refers to the skipped vertex.
	    CGObjectConnection e= (CGObjectConnection)cloneEdges.next();
	    target = e.getTarget();
	    targetId = (String)target.getPropertyValue("ID");
	    source = e.getSource();
	    sourceId = (String)source.getPropertyValue("ID");

	    //Target est-t-il concerne par remplacement ?
	    if (isConceptProto && (target.getNature()==1) &&
		targetId.equals(pointerId))   {
		e.setTarget(cible);
	    }
	    //Source est-t-il concerne par remplacement ?
	    if (isConceptProto && (source.getNature()==1) &&
		sourceId.equals(pointerId)) {
		e.setSource(cible);
	    }
	    if (isRelationProto && (source.getNature()==3) &&
		sourceId.equals(pointerId)) {
		e.setSource(cible);
	    }
	    if (isRelationProto && (target.getNature()==3) &&
		targetId.equals(pointerId)) {
		e.setTarget(cible);
	    }
	    // The clone's edge object itself is modified and added, so cp and gp share these edges.
	    gp.getEdges().add(e);
	    newEdges.add(e);
	}

    	//Ajout graphique des aretes
    	editor.insertEdges(newEdges);

	// Called again now that edges are added. The earlier call only saw the new vertices.
	gp.initGraph();
    }

    /**
     * Depth-first search from graphSearch through nested graphs for the graph holding vertex. Each
     * match overwrites graph and editor, so the last match found wins.
     */
    private void searchGraphAndEditor(CGObject vertex, CGObject graphSearch)  {
	boolean isConceptProto=(vertex.getNature()==1)?true:false;
	boolean isRelationProto=!isConceptProto;
	String vertexId = (String)vertex.getPropertyValue("ID");
	SGGraphProperty gp=(SGGraphProperty)graphSearch.getProperty("GRAPH_PROPERTY");

	CGObject foundedCible = null;
	if (isConceptProto) foundedCible = gp.searchConceptById(vertexId);
	else foundedCible = gp.searchRelationById(vertexId);

	if (foundedCible==null)  {
	    Iterator iter = gp.getAllNestedGraphVector().iterator();
	    CGObject nested;
	    while(iter.hasNext()) {
		nested=(CGObject)iter.next();
		searchGraphAndEditor(vertex,nested);
	    }
	}
	else {
	    // graph still holds the previous value here. editedGraph is set only when the match is not
	    // that graph, which triggers the zoom-out after insertion.
	    if (!((String)graph.getPropertyValue("ID")).equals((String)graphSearch.getPropertyValue("ID"))) editedGraph=graph;
	    graph=graphSearch;
	    editor = EditorManager.instance().getGraphEditor(graphSearch);
	    // A nature 5 graph with no open editor is zoomed into so that an editor exists for the
	    // insertion.
	    if (editor==null && graph.getNature()==5) {
		EditorManager.instance().zoomInGraph(graph);
		editor = EditorManager.instance().getGraphEditor(graph);
	    }
	}
    }
}
