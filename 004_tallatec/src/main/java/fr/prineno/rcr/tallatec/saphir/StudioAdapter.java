/*
 * Keeps one conceptual-graph annotation per studio resource id and keeps those graphs in step with
 * the studio's model and selection. initStorage loads the vocabulary, the annotation set and the
 * prototypic and pattern sets from fixed files under STORAGE_DIR and hands them to the editor
 * manager. initListeners then registers this object with the model and synch plugins. A selection
 * looks up the graph whose ID matches the selected element, creates one through createAnnotation
 * if none exists, and opens it in the display manager. Model events relabel or re-file an existing
 * graph, and saveGraphSet writes the sets back to the same files. The handlers read
 * graph_hierarchy, which only initStorage sets, so storage must be loaded before listeners are
 * registered.
 */
package fr.prineno.rcr.tallatec.saphir;

import fr.dorrinia.segmodel.pub.DomainEvent;
import fr.dorrinia.segmodel.pub.IAllEventsListener;
import fr.dorrinia.segmodel.pub.MediaDescriptionEvent;
import fr.dorrinia.segmodel.pub.SegmentEvent;
import fr.dorrinia.segmodel.pub.SegmentsLineEvent;
import fr.dorrinia.segmodel.pub.StratumEvent;
import fr.dorrinia.synch.pub.CurrentTimeEvent;
import fr.dorrinia.synch.pub.ISynchListener;
import fr.dorrinia.synch.pub.SelectEvent;
import fr.dorrinia.utils.TimeRef;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.ConceptFactory;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.IntegerProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.xml.CoGXMLReader;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Links studio resources to TallaTec annotation graphs, one graph per resource id. It reacts to model
 * changes and to selections.
 */
public class StudioAdapter implements IAllEventsListener, ISynchListener
{
	/**
	 * Root folder for every file read or written here; file names are appended directly, so the
	 * trailing slash is required.
	 */
	protected static final String STORAGE_DIR = "C:/Storage/tallatec/";
	
    /**
     * Vocabulary read from voc.cogxml; the annotation, prototypic and pattern sets are each built
     * against it.
     */
    private CGObject voc = null;
    /**
     * Annotation graph set loaded from annotations.cogxml; saveGraphSet skips it while it is null.
     */
    private CGObject graph_set = null;
    /**
     * GRAPH_HIERARCHY property of graph_set; createAnnotation and every event handler look up and
     * add graphs through it, so initStorage must have set it first.
     */
    private HierarchyProperty graph_hierarchy = null;
    
	/**
	 * Registers this object for domain, stratum, segments-line, segment and media-description
	 * events on the model and for selections on synch. Both plugin references are checked before
	 * any registration, so a missing plugin throws without registering anything.
	 */
	protected void initListeners()  throws Exception
	{
		if (PluginResources.getInstance().model != null && PluginResources.getInstance().synch != null)
		{
			PluginResources.getInstance().model.addDomainListener(this);
			PluginResources.getInstance().model.addStratumListener(this);
			PluginResources.getInstance().model.addSegmentsLineListener(this);
			PluginResources.getInstance().model.addSegmentListener(this);
	    	PluginResources.getInstance().model.addMediaDescriptionListener(this);
	    	PluginResources.getInstance().synch.addSelectionListener(this);
		}
		else
		{
			throw new Exception("studio plugin cannot be listened");
		}
	}

    /**
     * Writes the annotation set, when one is loaded, then the prototypic and pattern sets held by
     * the editor manager, to the same three files initStorage reads; the first write that throws
     * stops the later ones.
     */
    public void saveGraphSet() throws Exception
    {
    	if (graph_set != null)
        {
    		CoGXMLWriter.instance().writeGraphSet(new File(STORAGE_DIR+"annotations.cogxml"), graph_set);
        }
    	CoGXMLWriter.instance().writeGraphSet(new File(STORAGE_DIR+"prototypics.cogxml"), EditorManager.instance().getProtoSet());
    	CoGXMLWriter.instance().writeGraphSet(new File(STORAGE_DIR+"patterns.cogxml"), EditorManager.instance().getPatternSet());
    }
    
	/**
	 * Clears the document manager, then loads the vocabulary, annotations, prototypics and
	 * patterns in that order; the vocabulary comes first because each later set is built against
	 * voc. The vocabulary and annotation files must already exist, or an Exception names the
	 * missing path. Missing prototypics and patterns files are first written as an empty root
	 * element and then loaded.
	 */
	protected void initStorage() throws Exception
	{
		EditorManager.instance().getDocManager().clear();
    	
		// vocabulaire
		File file = new File(STORAGE_DIR+"voc.cogxml");
		if (!file.exists())
		{
			throw new Exception("can't find "+STORAGE_DIR+"voc.cogxml");
		}
		
		// createVocabulary takes no file, so it works from the file just passed to load; the same
		// load-then-create pairing repeats for each file below.
		CoGXMLReader.instance().load(file);
		voc = CoGXMLReader.instance().createVocabulary();
		EditorManager.instance().setVocabulary(voc, null);

		// annotations
		file = new File(STORAGE_DIR+"annotations.cogxml");
		if (!file.exists())
		{
			throw new Exception("can't find "+STORAGE_DIR+"annotations.cogxml");
		}
		
		CoGXMLReader.instance().load(file);
		graph_set = CoGXMLReader.instance().createGraphSet(voc);
		CoGXMLReader.instance().createRules(voc, graph_set);
    	
		// The cast assumes the loaded set carries a HierarchyProperty under GRAPH_HIERARCHY; the
		// load-graphs step below reads its vertex count.
		graph_hierarchy = (HierarchyProperty)graph_set.getProperty("GRAPH_HIERARCHY");

		// prototypics
		file = new File(STORAGE_DIR+"prototypics.cogxml");
		if (!file.exists())
		{
        	// An IOException while creating this file propagates, as it does in the patterns step
        	// below.
        	try 
			{
				BufferedWriter out = new BufferedWriter(new FileWriter(file));
				out.write("<prototypics>");
				out.write("</prototypics>");
				out.close();
				// Rebuilds the File for the same path, which now exists on disk for the load
				// below.
				file = new File(STORAGE_DIR+"prototypics.cogxml");
			}
        	catch (IOException e)
        	{
        		throw e;
        	}
		}
		
		CoGXMLReader.instance().load(file);
		CGObject protoSet = CoGXMLReader.instance().createProtoSet(voc);
		HierarchyProperty protoprop = (HierarchyProperty)protoSet.getProperty("GRAPH_HIERARCHY");
		
		// The prototypic hierarchy is built before the set goes to the document manager, whatever
		// its size, unlike the annotation hierarchy below.
		protoprop.run();
    	EditorManager.instance().getDocManager().addProtoSet(protoSet, file);

    	// patterns
		file = new File(STORAGE_DIR+"patterns.cogxml");
		if (!file.exists())
		{
			BufferedWriter out = new BufferedWriter(new FileWriter(file));
			out.write("<patterns>");
			out.write("</patterns>");
			out.close();
			// Same path again; the freshly written file is what gets loaded next.
			file = new File(STORAGE_DIR+"patterns.cogxml");
		}
		
		CoGXMLReader.instance().load(file);
		CGObject patternSet = CoGXMLReader.instance().createPatternGraphSet(voc);
		HierarchyProperty patternprop = (HierarchyProperty)patternSet.getProperty("GRAPH_HIERARCHY");
		patternprop.run();
		EditorManager.instance().getDocManager().addPatternSet(patternSet, file);

		// load graphs
	    if (graph_set != null && graph_hierarchy.getVertexCount() > 0)
	    {
	    	// load graph hierarchy
	    	graph_hierarchy.run();
	    	    	
	    	// Reached only when the annotation hierarchy has at least one vertex, so an empty set
	    	// never reaches setGraphs. A hierarchy that is not available after run stops
	    	// initialisation with an Exception before the editor receives the set.
	    	if (!graph_hierarchy.available())
	    	{
	    		throw new Exception("set of graphs not loaded: graph hierarchy cannot be built");
	    	}
	    	
	    	EditorManager.instance().setGraphs(graph_set, null);
	    }
	}
	
    /**
     * Builds a fact graph for a resource that has no annotation yet. element_type 0 to 3 picks the
     * family name stored in "set" and the concept type label searched in the vocabulary; any other
     * value falls back to a generic resource family. For example createAnnotation("s1", 3) gives a
     * graph with ID, LABEL and DISPLAY_TEXT "s1", set "segments" and one concept of type _SEGMENT
     * with ID "s1". Returns null when the editor manager has no vocabulary; the hierarchy is then
     * left untouched.
     */
    protected CGObject createAnnotation(String resourceId, int element_type)
    {
    	String type = null;
    	String cgtype = null;
		switch (element_type)
    	{
    		case 0: 
    			type = "domains";
    			cgtype = "_DOMAIN";
    			break;
    		case 1: 
    			type = "stratums";
    			cgtype = "_STRATUM";
    			break;
    		case 2: 
    			type = "segment lines";
    			cgtype = "_SEGMENT_LINE";
    			break;
    		case 3: 
    			type = "segments";
    			cgtype = "_SEGMENT";
    			break;
    		default:
    			type = "unrecognized resources";
    			cgtype = "_RESOURCE";
    			break;
    	}
    	
        CGObject new_graph = new CGObject();
        new_graph.addProperty(new StringProperty("ID", resourceId, null));
        new_graph.addProperty(new NatureProperty(7));
        new_graph.addProperty(new StringProperty("graph_type", "fact", "nature of the graph"));
        // Keeps the raw element_type, including values that fell to the default case.
        new_graph.addProperty(new IntegerProperty("RESOURCE_TYPE", element_type, "resource type"));
        new_graph.addProperty(new StringProperty("set", type, "graph family"));
        // The resource id serves as display text and label until a model event supplies a name.
        new_graph.addProperty(new StringProperty("DISPLAY_TEXT", resourceId, "displayed text"));
    	new_graph.addProperty(new StringProperty("LABEL", resourceId, "graph label"));
    	
        SGGraphProperty sgProp = new SGGraphProperty("GRAPH_PROPERTY");
        new_graph.addProperty(sgProp);
        new_graph.addProperty(new CorefProperty("COREF"));
       
        // insert concept
        ConceptFactory cFactory = new ConceptFactory();
        
    	CGObject concept = cFactory.createCGObject();
    	// The vocabulary comes from the editor manager, not from the voc field, which this local
    	// name hides.
    	Vocabulary voc = EditorManager.instance().getVocabulary();
    	if (voc == null)
    	{
    		return null;
    	}
    	HierarchyProperty hp = (HierarchyProperty)voc.getProperty("CONCEPT_TYPE_HIERARCHY");
    	
    	// A missing concept type only produces an error dialog; the concept is still added,
    	// without a type or display text.
    	CGObject ct = hp.searchByLabel(cgtype);
    	if (ct == null)
    	{
    		JOptionPane.showMessageDialog(EditorManager.instance().getFrame(), "Current used vocabulary doesnt contain required concept type: "+cgtype, "Problem with vocabulary", JOptionPane.ERROR_MESSAGE);
    	}
    	else
    	{
    		concept.addProperty(new TypeProperty(ct, "concept type"));
    		concept.addProperty(new StringProperty("DISPLAY_TEXT", ct.getPropertyValue("LABEL") + " : *", null));
    	}
    	// The concept carries the same ID as its graph.
    	concept.addProperty(new StringProperty("ID", resourceId, null));
    	sgProp.addConcept(concept);
    	
        // Added as a new root, so a later searchById with this id finds it and a second selection
        // reuses the graph; the tree refresh makes it appear.
        graph_hierarchy.addRoot(new_graph);
        EditorManager.instance().updateGraphTree();

    	return new_graph;
    }
	
	public void currentTimeEventFired(CurrentTimeEvent event) 
	{
	}

	/**
	 * Action 1 copies the event's domain name into the matching graph's DISPLAY_TEXT and LABEL.
	 * Action 2 moves that graph into the "poubelle" graph family and refreshes the tree. Other
	 * actions, and ids with no graph, are ignored; only the second case refreshes the graph tree.
	 */
	public void domainEventFired(DomainEvent domainEvent) 
	{
		switch(domainEvent.getAction())
		{
			case 1:
				{
	            	CGObject annotation = graph_hierarchy.searchById(domainEvent.getDomainId());
	            	if (annotation != null)
	            	{
	            		annotation.addProperty(new StringProperty("DISPLAY_TEXT", domainEvent.getDomainName(), "displayed text"));
	            		annotation.addProperty(new StringProperty("LABEL", domainEvent.getDomainName(), "graph label"));
	            	}
				}
				break;
			case 2:
				{
					CGObject annotation = graph_hierarchy.searchById(domainEvent.getDomainId());
	            	if (annotation != null)
	            	{
	            		annotation.addProperty(new StringProperty("set", "poubelle", "graph family"));
	            		EditorManager.instance().updateGraphTree();
	            	}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Only logs the action to standard output; no graph is touched.
	 */
	public void mediaDescriptionEventFired(MediaDescriptionEvent mediaDescriptionEvent) 
	{
		switch (mediaDescriptionEvent.getAction())
		{
			case 0:
				System.out.println("media_description created");
				break;
			case 1:
				System.out.println("media_description removed");
				break;

			default:
				break;
		}
		
	}

	public void segmentBorderUpdated(String segmentId, TimeRef newBorderValue, int border) 
	{
	}

	/**
	 * Follows the domain-event pattern with the segment title: action 0 only logs, 1 updates
	 * DISPLAY_TEXT and LABEL, and 2 moves the graph into the "poubelle" family.
	 */
	public void segmentEventFired(SegmentEvent sEvt) 
	{
		switch (sEvt.getAction())
		{
			case 0:
				System.out.println("segment created");
				break;
			case 1:
				{
					CGObject annotation = graph_hierarchy.searchById(sEvt.getSegmentId());
	            	if (annotation != null)
	            	{
	            		annotation.addProperty(new StringProperty("DISPLAY_TEXT", sEvt.getTitle(), "displayed text"));
	            		annotation.addProperty(new StringProperty("LABEL", sEvt.getTitle(), "graph label"));
	            	}
				}
				break;
			case 2:
				{
					CGObject annotation = graph_hierarchy.searchById(sEvt.getSegmentId());
	            	if (annotation != null)
	            	{
	            		annotation.addProperty(new StringProperty("set", "poubelle", "graph family"));
	            		EditorManager.instance().updateGraphTree();
	            	}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Here action 1, not 2, moves the matching graph into the "poubelle" family, and no action
	 * updates a segments line's label.
	 */
	public void segmentsLineEventFired(SegmentsLineEvent slEvent) 
	{
		switch(slEvent.getAction())
		{
			case 1:
				{
					CGObject annotation = graph_hierarchy.searchById(slEvent.getSegmentsLineId());
	            	if (annotation != null)
	            	{
	            		annotation.addProperty(new StringProperty("set", "poubelle", "graph family"));
	            		EditorManager.instance().updateGraphTree();
	            	}
				}
				break;
			default:
				break;
		}
	}
    
    /**
     * Each of the four element types finds its graph by the selected id, or creates it with the
     * matching element_type, then opens it with a type letter and colour. A segment selected twice
     * opens the graph created the first time, because createAnnotation added it to
     * graph_hierarchy. Other element types are ignored.
     */
    public void selectionEventFired(SelectEvent event)
    {
    	CGObject annotation = null;
    	switch (event.getSelectedElementType())
    	{
    		case 0: // domain
	    	{
	    		String selectedDomainId = event.getSelectedElementId();
			    annotation = graph_hierarchy.searchById(selectedDomainId);
			    if (annotation == null)
			    {
			    	annotation = createAnnotation(selectedDomainId, 0);
			    }
			    DisplayManager.instance().editGraphInCurrentDimension(annotation, 'D', Color.darkGray);
	    	}
	    	break;
    		case 1: // stratum
    		{
	    		String selectedStratumId = event.getSelectedElementId();
			    annotation = graph_hierarchy.searchById(selectedStratumId);
			    if (annotation == null)
			    {
			    	annotation = createAnnotation(selectedStratumId, 1);
			    }
			    DisplayManager.instance().editGraphInCurrentDimension(annotation, 'T', Color.cyan);
    		}
	    	break;
    		case 2: // segments line
    		{
	    		String selectedLineId = event.getSelectedElementId();
			    annotation = graph_hierarchy.searchById(selectedLineId);
			    if (annotation == null)
			    {
			    	annotation = createAnnotation(selectedLineId, 2);
			    }
			    DisplayManager.instance().editGraphInCurrentDimension(annotation, 'L', Color.orange);
		    }
		    break;
    		case 3: // segment
		    {
	    		String selectedSegmentId = event.getSelectedElementId();
		    	// check if graph already exists
			    annotation = graph_hierarchy.searchById(selectedSegmentId);
			    if (annotation == null)
			    {
			    	annotation = createAnnotation(selectedSegmentId, 3);
			    }
			    DisplayManager.instance().editGraphInCurrentDimension(annotation, 'S', Color.blue);
		    }
		    break;
			default:
				break;
    	}
	}

	/**
	 * Same handling as domain events, using the stratum id and name.
	 */
	public void stratumEventFired(StratumEvent stratumEvent) 
	{
		switch (stratumEvent.getAction())
		{
			case 1:
				{
					CGObject annotation = graph_hierarchy.searchById(stratumEvent.getStratumId());
	            	if (annotation != null)
	            	{
	            		annotation.addProperty(new StringProperty("DISPLAY_TEXT", stratumEvent.getStratumName(), "displayed text"));
	            		annotation.addProperty(new StringProperty("LABEL", stratumEvent.getStratumName(), "graph label"));
	            	}
				}
				break;
			case 2:
				{
					CGObject annotation = graph_hierarchy.searchById(stratumEvent.getStratumId());
	            	if (annotation != null)
	            	{
	            		annotation.addProperty(new StringProperty("set", "poubelle", "graph family"));
	            		EditorManager.instance().updateGraphTree();
	            	}
				}
				break;
			default:
				break;
		}
	}
}
