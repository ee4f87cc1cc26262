/*
 * Inserts a copy of a stored pattern graph into a nested graph, then refreshes the graph set's
 * hierarchy. actionPerformed can zoom into the nesting graph to use its editor, calls
 * insertPatternGraph, zooms back out and marks the graph set dirty. insertPatternGraph merges the
 * cloned pattern's concepts and relations into the nesting vertex's graph property and shows them
 * and their edges in the editor. It then builds a hierarchy rooted at that vertex and fuses it
 * with the graph set's existing one.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.appli.util.GraphDuplicator;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.Action;

public class InsertPatternAction extends EditorAction {

    public void updateState() {};

    private static final String ACTION_COMMAND_KEY_PATTERN = "insert-pattern-command";
    private static final String NAME_PATTERN = null;
    private static final String SHORT_DESCRIPTION_PATTERN = null;
    private static final String LONG_DESCRIPTION_PATTERN = null;
    private static final int MNEMONIC_KEY_PATTERN = 112;

    private CGObject nesting=null; //Grapheimbriquant le pattern
    private CGObject pattern=null;
    private CGObject graph=null; //Grapheparent de "nesting"
    private TallaTecEditor editor=null; //Editeur qui edite  "graph"
    private CGObject editedGraph=null; //Niveau courant d'edition
    /**
     * When true, the nesting graph is opened in its own editor for the insertion, and that level
     * is closed again afterwards.
     */
    private boolean zoom=false;

    public InsertPatternAction(CGObject graph, CGObject nesting, CGObject pattern, TallaTecEditor ed, boolean zoom){
	super();
	// The pattern must be non-null, and its LABEL is read as a String; it names the menu entry and
	// fills the short description.
	String patternLabel = ((String)pattern.getPropertyValue("LABEL"));
	putValue(Action.NAME,patternLabel);
	putValue(Action.SHORT_DESCRIPTION,"Insert pattern \"" + patternLabel + "\"");
	putValue(Action.LONG_DESCRIPTION, SHORT_DESCRIPTION_PATTERN);
	putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PATTERN));
	putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PATTERN);
	this.pattern=pattern;
	this.nesting=nesting;
	this.editedGraph=nesting;
	this.graph=graph;
	this.editor=getEditor();
	this.zoom = zoom;
    }

    public void actionPerformed(ActionEvent e){
	if (zoom) {
	    EditorManager.instance().zoomInGraph(nesting);
	    // The editor is replaced by the one now showing the nesting graph, so the vertices and
	    // edges inserted below appear at that level.
	    editor = EditorManager.instance().getGraphEditor(nesting);
	}
	insertPatternGraph(graph,nesting,pattern);
	if (editedGraph!=null && zoom) EditorManager.instance().zoomOutGraph(nesting,false);
	//On notifie la vue qu'un nouveau pattern a ete ajoute
	EditorManager.instance().dirtyGraphSet();
    }



    public void insertPatternGraph(CGObject graph, CGObject vertex, CGObject pattern) {
	// The clone's graph property, not the pattern's, supplies every concept, relation and edge
	// merged below.
	CGObject clonePattern = GraphDuplicator.cloneGraph(pattern,graph);

	//Copie des concepts, relations et relations du graph de parent.
    	SGGraphProperty gp=(SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
    	SGGraphProperty nestinggp=(SGGraphProperty)vertex.getProperty("GRAPH_PROPERTY");

	// mise a jour du Graph
	SGGraphProperty cpgp = (SGGraphProperty)clonePattern.getProperty("GRAPH_PROPERTY");
    	// putAll uses the clone's own map keys, so a concept or relation whose key already exists
    	// in the nesting graph is replaced rather than duplicated.
    	nestinggp.getConcepts().putAll(cpgp.getConcepts());
	// Concepts and relations are gathered into one vector so the editor inserts all vertices in a
	// single call, before the edges that connect them.
	Vector v = new Vector();
	v.addAll(cpgp.getConcepts().values());
    	nestinggp.getRelations().putAll(cpgp.getRelations());
	v.addAll(cpgp.getRelations().values());

    	//Ajout graphique des concepts et relations
    	editor.insertVertices(v);
    	//Ajout graphique des aretes
    	editor.insertEdges(cpgp.getEdges());

	// Mise a jour Hierarchie en partant de 'vertex'
	Map nested = nestinggp.getNestedGraphIndex();
	// A nesting graph without an index gets an empty map, so the clone's nested entries can still
	// be added.
	if (nested== null ) nested = new HashMap();
	if (cpgp.getNestedGraphIndex() != null) nested.putAll(cpgp.getNestedGraphIndex());
	nestinggp.setNestedGraphs(nested);
	vertex.addProperty(nestinggp);
	CGObject graphset = EditorManager.instance().getGraphSet();
	HierarchyProperty hp=(HierarchyProperty)graphset.getProperty("GRAPH_HIERARCHY");
	HierarchyProperty newhierarchy =GraphDuplicator.createHierarchyGraph(vertex);
	newhierarchy.run();
	Map vertices = new HashMap();
	Vector edges = new Vector();
	vertices.putAll(hp.getVertices());
	// Vertices from the new hierarchy are put last, so they win for any key present in both maps;
	// the edge lists are simply concatenated and keep any duplicates.
	vertices.putAll(newhierarchy.getVertices());
	edges.addAll(hp.getEdges());
	edges.addAll(newhierarchy.getEdges());
	HierarchyProperty fusionh = new HierarchyProperty ("GRAPH_HIERARCHY",vertices,edges,false);
	fusionh.run();
	// The fused hierarchy is run first and then stored on the graph set under the same property
	// name.
	graphset.addProperty(fusionh);
    }

}
