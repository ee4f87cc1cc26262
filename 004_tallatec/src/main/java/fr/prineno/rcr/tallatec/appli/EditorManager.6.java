package fr.prineno.rcr.tallatec.appli;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.DocManager;
import fr.prineno.rcr.tallatec.ProfileHandler;
import fr.prineno.rcr.tallatec.appli.pref.AppliInformationProperty;
import fr.prineno.rcr.tallatec.appli.pref.HierarchyEditorProperty;
import fr.prineno.rcr.tallatec.appli.util.TallatecTabbedPane;
import fr.prineno.rcr.tallatec.appli.util.EditorTabbedPane;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.MarkerProperty;
import fr.prineno.rcr.tallatec.model.ModuleProperty;
import fr.prineno.rcr.tallatec.model.ReferentProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.model.TypeListProperty;
import fr.prineno.rcr.tallatec.model.TypeProperty;
import fr.prineno.rcr.tallatec.model.Vocabulary;
import fr.prineno.rcr.tallatec.util.HierarchyJTree;
import fr.prineno.rcr.tallatec.xml.CoGXMLWriter;
import java.awt.Color;
import java.awt.Frame;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Handler of the TallaTec Model: editors, menus,panels...
 */
public class EditorManager implements TallatecEditorListener
{
	private static EditorManager instance = null;

	// main Frame
	protected Frame mainFrame = null;

	// resources
    protected DocManager docManager = new DocManager();
    protected Hashtable edited_graphs = new Hashtable();

	// editors
	protected EditorTabbedPane editorTabbedPane = null;
	protected TallatecTabbedPane execTabbedPane = null;
	protected TallatecTabbedPane hierarchyTabbedPane = null;
	protected TallatecTabbedPane graphTabbedPane = null;

	// selectors
	protected LanguageSelectorPanel languageSelectorPanel;
	protected ModuleSelectorPanel moduleSelectorPanel;

	// current module
	protected CGObject current_module = null;

    /**
     * Error panel
     */
    protected MessageTablePanel errorListPanel = null;

    /**
     * Result panel
     */
    protected MessageTablePanel resultListPanel = null;

	// root panel
	protected JSplitPane jSplitPane2 = null;
	protected JSplitPane jSplitPane = null;

    protected CGObject qgraph = null;
    protected TallaTecEditor qeditor = null;

	// references to the 3 editors (multi_vocabulary)
	protected String[] h_editors_id = new String[3];
	protected HierarchyJTree[] h_tree = new HierarchyJTree[3];

	protected final String[] h_prop_codes =
	{	"CONCEPT_TYPE_HIERARCHY", "RELATION_TYPE_HIERARCHY", "NESTING_TYPE_HIERARCHY"	};
	protected final String[] h_names =
	{	"Concepts", "Relations", "Nesting"	};

    public void setDocManager(DocManager docManager) {
        this.docManager = docManager;
    }
	/* ********************************************************* */
	/*  Vocabulary/hierarchy editors                             */
	/* ********************************************************* */

	// returns an editor for a hierarchy
	public TallaTecEditor editHierarchy(int num_hierarchy, boolean selectTab, JToolBar toolBar)
	{
		TallaTecEditor editor = null;
		// if already exists, returns it
		if(h_editors_id[num_hierarchy] != null)
		{
			editor = editorTabbedPane.getEditor(h_editors_id[num_hierarchy]);
		}
		// if not, create
		else
		{
			// retrieve the hprop
			HierarchyEditorProperty hep = (HierarchyEditorProperty) ProfileHandler.instance().getProperty("general","vocabulary_editors");
			editor = decorateEd(getVocabulary(),h_prop_codes[num_hierarchy]);
			HierarchyProperty hprop = (HierarchyProperty) getVocabulary().getProperty(h_prop_codes[num_hierarchy]);

			displayHierarchy(hprop, editor);

			// condition to test if arrange
			boolean arrange = hep.arrange(num_hierarchy);
			if(arrange)
			{
				Vector v = editor.getAllVertices();
				if((v.size()==0) || (((CGObject)v.elementAt(0)).getProperty("position")!=null))
				{
					arrange = false;
				}
			}

			if(arrange)
			{
				try
				{
					editor.arrange("sugiyama_horizontal");
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}

			// editor toolbar
			if(toolBar == null)
				toolBar = EditorMenuFactory.instance().createVocabularyToolBar(num_hierarchy, hprop, editor);

			// mnemonic color
			editor.setMnemonic(Color.white, 'V');

			// listen for changes in the editor
			editor.addListener(this);

            // listen for changes in the editor
            editor.addListener(h_tree[num_hierarchy]);

			// addition in the tabbedPane
			editorTabbedPane.addEditor(editor,h_names[num_hierarchy],toolBar);
			h_editors_id[num_hierarchy] = h_names[num_hierarchy];
		}

		if(selectTab)
		{
			editorTabbedPane.selectEditor(h_names[num_hierarchy]);
		}

		return editor;
	}

	// display a ModulePanel
	protected void editModule(CGObject module)
	{
		int index = editorTabbedPane.indexOfTab("Module:"+module.getPropertyValue("LABEL"));

		if(index>=0)
		{
			editorTabbedPane.setSelectedIndex(index);
		}
		else
		{
			editorTabbedPane.addTab("Module:"+module.getPropertyValue("LABEL"),new ModulePanel(module));
			editorTabbedPane.setSelectedIndex(editorTabbedPane.getTabCount()-1);
		}
	}

	public void editorChanged(boolean selection)
	{
		// a selection change does not modify the document
		if(selection)
			return;

        if (!docManager.isDirty()){
            docManager.dirtyGraphSet();
            docManager.dirtyVocabulary();
            setTitle(getTitle());
        }
	}

	public void editorClosed(String id)
	{
		CGObject graph
			= (CGObject) edited_graphs.get(id);

		if(graph!=null)
		{
			updateGraphSet2();
			updatePatternSet2();
			updateProtoSet2();

			edited_graphs.remove(id);

			// end of operations > deleting property
			SGGraphProperty graph_prop =
				(SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
			Iterator i = graph_prop.getConceptIterator();
			while(i.hasNext())
			{
				CGObject c = (CGObject)i.next();
				c.removeProperty("MISSING_EDGES");
				c.removeProperty("ALWAYS_DISPLAYED");
				c.removeProperty("PINNED");
			}
		}
		else
		{
			for(int i=0; i < h_names.length; i++)
				if(id.equals(h_names[i]))
				{
					updateHierarchy(i);
					h_editors_id[i] = null;
				}
		}
	}

    public TallaTecEditor editReducedGraph(
		CGObject graph, boolean show_neighbors, Hashtable selection)
	{
		TallaTecEditor ed = editGraph(createReducedGraph(graph,show_neighbors,selection),true);

		return ed;
	}

	// methods to enlarge-reduce the resources and the messages panel
	public void expandMessagePanel()
	{
		int l = jSplitPane2.getHeight();
		jSplitPane2.setDividerLocation(l - 250);
	}

	public void expandResourcePanel()
	{
		jSplitPane.setDividerLocation(250);
	}

	public TallaTecEditor getConceptTypeEditor()
	{
		return getHierarchyEditor(0);
	}

	public TallaTecEditor getCurrentEditor()
	{
		return editorTabbedPane.getCurrentEditor();
	}

	public JToolBar getCurrentToolBar()
	{
		return editorTabbedPane.getCurrentToolBar();
	}

	public CGObject getCurrentGraph()
	{
		String id_graph = editorTabbedPane.getCurrentId();

		CGObject graph = null;
		if(id_graph!=null)
		{
			graph = (CGObject) edited_graphs.get(id_graph);
		}
		return graph;
	}

	public CGObject getCurrentModule()
	{
		return current_module;
	}
	    
    /** (multi_vocabulary) tells whether the type belongs to the selected module */
    public boolean isInCurrentModule(CGObject cog)
    {
    	if(moduleSelectorPanel == null)
    	{
    		return false;
    	}
    	
    	if(moduleSelectorPanel.getState()!=0)
    	{
    		return false;
    	}
    	
    	String module_label = moduleSelectorPanel.getCurrentModuleLabel();
    	
    	if(module_label==null || "no module".equals(module_label))
    	{
    		return false;
    	}
    			
    	ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
		CGObject module = moduleProp.searchByLabel(module_label);
		
		if(module == null)
		{
			return false;
		}
		
    	// nature codes: 2 concept type, 4 relation type, 6 nesting type
    	switch(cog.getNature())
    	{
    		case 2:
    			TypeListProperty tprop = (TypeListProperty) module.getProperty("CONCEPT_TYPE");
    			return tprop.contains(cog.getId());
    		
    		case 4:
    			tprop = (TypeListProperty) module.getProperty("RELATION_TYPE");
    			return tprop.contains(cog.getId());
    			
    		case 6:
    			tprop = (TypeListProperty) module.getProperty("NESTING_TYPE");
    			return tprop.contains(cog.getId());
    		default: return false;
    	}   	
    }

	public void updateLanguageDisplay()
	{
		String lang = languageSelectorPanel.getCurrentLanguage();
		
		setLanguage(lang);
		LabelUtils.setLabels(lang);

		// update the labels in the tree
		if(h_tree[0] != null)
		{
			h_tree[0].update();
		}
		if(h_tree[1] != null)
		{
			h_tree[1].update();
		}
		if(h_tree[2] != null)
		{
			h_tree[2].update();
		}

		TallaTecEditor ed = getConceptTypeEditor();
		if(ed!=null)
		{
			ed.refresh(ed.getAllVertices());
		}

		ed = getRelationTypeEditor();
		if(ed!=null)
		{
			ed.refresh(ed.getAllVertices());
		}

		ed = getNestingTypeEditor();
		if(ed!=null)
		{
			ed.refresh(ed.getAllVertices());
		}

		updateDisplayedText();
	}

	/* reload the module display */
	public void updateModuleDisplay()
	{
		if(moduleSelectorPanel==null)
		{
			return;
		}

		String module_label = moduleSelectorPanel.getCurrentModuleLabel();
		if(module_label==null)
		{
			return;
		}

		if("no module".equals(module_label) || moduleSelectorPanel.getState()==0)
		{
			ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
			current_module = moduleProp.searchByLabel(module_label);

			if(current_module!=null)
			{
				h_tree[0].update();
				h_tree[1].update();
				h_tree[2].update();
			}

			return;
		}

		ModuleProperty moduleProp = (ModuleProperty) instance().getVocabulary().getProperty("MODULES");
		CGObject module = moduleProp.searchByLabel(module_label);

		current_module = module;

		HierarchyProperty ctprop =
			(HierarchyProperty) getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop =
			(HierarchyProperty) getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ntprop =
			(HierarchyProperty) getVocabulary().getProperty("NESTING_TYPE_HIERARCHY");

		Object[] concepts = (Object[])module.getPropertyValue("CONCEPT_TYPE");
		Object[] relations = (Object[])module.getPropertyValue("RELATION_TYPE");
		Object[] nestings = (Object[])module.getPropertyValue("NESTING_TYPE");

		Hashtable map_c = new Hashtable();
		Hashtable map_r = new Hashtable();
		Hashtable map_n = new Hashtable();

		if(concepts!=null)
		{
			for(int i=0;i<concepts.length;i++)
			{
				CGObject o = ctprop.searchById((String)concepts[i]);
				if(o!=null)
				{
					map_c.put(o.getId(),o);
				}
			}
		}

		if(relations!=null)
		{
			for(int i=0;i<relations.length;i++)
			{
				CGObject o = rtprop.searchById((String)relations[i]);
				if(o!=null)
				{
					map_r.put(o.getId(),o);
				}
			}
		}

		if(nestings!=null)
		{
			for(int i=0;i<nestings.length;i++)
			{
				CGObject o = ntprop.searchById((String)nestings[i]);
				if(o!=null)
				{
					map_n.put(o.getId(),o);
				}
			}
		}

		HierarchyProperty new_ctprop = ctprop.createSubHierarchy(map_c,"CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty new_rtprop = rtprop.createSubHierarchy(map_r,"RELATION_TYPE_HIERARCHY");
		HierarchyProperty new_ntprop = ntprop.createSubHierarchy(map_n,"NESTING_TYPE_HIERARCHY");

		new_ctprop.run();
		new_rtprop.run();
		new_ntprop.run();
		
		h_tree[0].update(new_ctprop);
		h_tree[1].update(new_rtprop);
		h_tree[2].update(new_ntprop);
	}

	public DocManager getDocManager() {
        return docManager;
    }

	public Enumeration getEditedGraphs()
	{
		return edited_graphs.elements();
	}
	
	public EditorTabbedPane getEditorPane()
	{
		return editorTabbedPane;
	}
	
	public MessageTablePanel getErrorTablePane()
	{
		return errorListPanel;
	}

	public TallatecTabbedPane getExecPane()
	{
		return execTabbedPane;
	}

	public Frame getFrame()
	{
		return mainFrame;
	}

	/**
	 * Returns the editor where the graph 'graph' is being edited.
	 * @param graph
	 * @return
	 */
    public TallaTecEditor getGraphEditor(CGObject graph)
    {
    	// we suppose graphs have ids
    	return editorTabbedPane.getEditor(graph.getId());
    }

	public TallatecTabbedPane getGraphPane()
	{
		return graphTabbedPane;
	}

	public CGObject getGraphSet()
	{
		return docManager.getGraphSet();
	}

	public File getGraphSetFile()
	{
		File gsFile = docManager.getGraphSetFile();
		return gsFile;
	}

	public TallaTecEditor getHierarchyEditor(int num_hierarchy)
	{
		String s = h_editors_id[num_hierarchy];
		if(s==null) return null;
		else return editorTabbedPane.getEditor(s);
	}

	public TallatecTabbedPane getHierarchyPane()
	{
		return hierarchyTabbedPane;
	}

	/** the module selector panel */
	public ModuleSelectorPanel getModuleSelectorPanel()
	{
		return moduleSelectorPanel;
	}

	/** its state*/
	public int getModuleSelectorState()
	{
		if(moduleSelectorPanel==null)
		{
			return -1;
		}
		return moduleSelectorPanel.getState();
	}

	public TallaTecEditor getNestingTypeEditor()
	{
		return getHierarchyEditor(2);
	}

	public CGObject getPatternSet()
    {
        return docManager.getPatternSet();
    }
    
    public CGObject getProtoSet()
    {
        return docManager.getProtoSet();
    }
    
    public TallaTecEditor getQueryEditor()
    {
    	return qeditor;
    }
   
    public CGObject getQueryGraph()
    {
    	return qgraph;
    }
	
	public TallaTecEditor getRelationTypeEditor()
	{
		return getHierarchyEditor(1);
	}

	public MessageTablePanel getResultListPane()
	{
		return resultListPanel;
	}

	/** returns a String representing the property "signature" of relation_type */
	public String getStringArity(CGObject relationType)
	{
		SignatureProperty sp = (SignatureProperty) relationType.getProperty("signature");
		if(sp==null)
			return "undefined";

		switch(sp.getArity())
		{
			case  1: return "unary";
			case  2: return "binary";
			case  3: return "ternary";
			case  4: return "quaternary";
			case  5: return "quinary";
			case  6: return "senary";
			case  7: return "septenary";
			case  8: return "octal";
			case  9: return "nonary";
			case 10: return "decimal";
			default: return "arity = "+sp.getArity();
		}
	}

	public String getTitle()
	{
		AppliInformationProperty appliInfoProp =
			(AppliInformationProperty) ProfileHandler.instance().getProperty("general","application_info");

		String s = "TallaTec";
		if (appliInfoProp!=null)
			s+=" - "+appliInfoProp.getAppliName();

		// document
		if (getVocabulary()!=null)
		{
			s += " - " + docManager;
		}

		return s;
	}

	public Vocabulary getVocabulary()
	{
		return (Vocabulary)docManager.getVocabulary();
	}

	public File getVocabularyFile()
	{
		File vocFile = docManager.getVocabularyFile();
		return vocFile;
	}

	// callback from a graph editor
	public void graphLabelUpdated(CGObject graph)
	{
		if(edited_graphs.get(graph.getId())!=null)
		{
			int index = editorTabbedPane.getEditorIndex(graph.getId());
			editorTabbedPane.setTitleAt(index,(String)graph.getPropertyValue("LABEL"));
		}
	}

	public boolean isDirty()
	{
		return docManager.isDirty();
	}

	public boolean isMessagePanelExpanded()
	{
		if(jSplitPane2.getDividerLocation()==jSplitPane2.getHeight()-250) return true;
		else return false;
	}

	public boolean isResourcePanelExpanded()
	{
		if(jSplitPane.getDividerLocation()==250)
			return true;
		else
			return false;
	}

	public boolean isResourcePanelExpanded2()
	{
		boolean expanded =
			(jSplitPane.getLastDividerLocation()==-1
				|| jSplitPane.getLastDividerLocation() > jSplitPane.getDividerLocation());

		return expanded;
	}

	/** (multi_vocabulary) refresh the display for every edited graph
	 * recompute the names of the concepts if necessary */
	public void refreshGraphs()
	{
		if(docManager.getGraphSet()==null)
		{
			return;
		}

		Vector to_refresh = new Vector();

		HierarchyProperty ctprop = (HierarchyProperty) 
				getVocabulary().getProperty("CONCEPT_TYPE_HIERARCHY");
		HierarchyProperty rtprop = (HierarchyProperty) 
				getVocabulary().getProperty("RELATION_TYPE_HIERARCHY");
		HierarchyProperty ghprop = (HierarchyProperty) 
				docManager.getGraphSet().getProperty("GRAPH_HIERARCHY");
		HierarchyProperty rulehprop = (HierarchyProperty) 
				docManager.getGraphSet().getProperty("RULE_HIERARCHY");
		MarkerProperty markers 
			= (MarkerProperty) getVocabulary().getProperty("MARKERS");
		MarkerProperty local_markers 
			= (MarkerProperty) getGraphSet().getProperty("LOCALE_MARKERS");
		
		Iterator[] iterators = new Iterator[2];
		iterators[0] = ghprop.getIterator();
		iterators[1] = rulehprop.getIterator();
	
		for(int j=0; j<iterators.length; j++)
		{
			Iterator g = iterators[j];
			while(g.hasNext())
			{
				CGObject graph = (CGObject)g.next();
				SGGraphProperty gprop
					= (SGGraphProperty) graph.getProperty("GRAPH_PROPERTY");
				Iterator i = gprop.getConceptIterator();
				// updating the nodes
				while(i.hasNext())
				{
					CGObject cgo = (CGObject)i.next();
					TypeProperty tprop = 
						(TypeProperty)cgo.getProperty("type");
					if(tprop.getTypes() != null)
					{
						ReferentProperty refprop = 
							(ReferentProperty)cgo.getProperty("referent");
						if(refprop.getValue().equals("individual"))
						{
							String id_marker = refprop.getMarkerId();
							CGObject marker = markers.searchById(id_marker);  
							if((marker == null) && (local_markers != null))
								marker = local_markers.searchById(id_marker);
							if(marker != null)
							{
								refprop.markerLabelUpdated((String)marker.getPropertyValue("LABEL"));
							}
							else
								refprop.setGeneric();
						}
						String ctLabel = tprop.toString();
						String new_display = ctLabel + (refprop.isGeneric()?": *"
				                 :": "+refprop.getMarkerLabel());
						if(!new_display.equals(cgo.displayText()))
						{
							cgo.addProperty(new StringProperty("DISPLAY_TEXT",new_display,"displayed_text"));
							to_refresh.addElement(cgo);
						}
					}
				}
			
				// updating the relations
				Iterator i1 = gprop.getRelationIterator();
				while(i1.hasNext())
				{
					CGObject cgo = (CGObject)i1.next();
					TypeProperty tprop = 
						(TypeProperty)cgo.getProperty("type");
					if(tprop.getTypes() != null)
					{
						String rtLabel = tprop.toString();	
						String actual_display = cgo.displayText();
						if(!rtLabel.equals(actual_display))
						{
							cgo.addProperty(new StringProperty("DISPLAY_TEXT",rtLabel,"displayed_text"));
							to_refresh.addElement(cgo);
						}
					}
				}
			
				TallaTecEditor editor = editorTabbedPane.getEditor(graph.getId());
				if(editor!=null)
				{
					editor.refresh(to_refresh);
				}
			}
		}
	}

	/** builds up the display of a reduced graph */
	public TallaTecEditor replaceReducedGraph(
		CGObject graph, boolean show_neighbors, Hashtable selection)
	{
		int index = editorTabbedPane.getEditorIndex(graph.getId()+"(r)");

		if(index<0)
		{
			// not yet edited
			return editReducedGraph(graph, show_neighbors, selection);
		}
		else
		{
			TallaTecEditor initial_ed = editorTabbedPane.getEditorAt(index);

			// count the already edited nodes
			Vector v = initial_ed.getAllVertices();
			int displayed = 0;
			for(int i=0;i<v.size();i++)
			{
				CGObject vertex = (CGObject) v.elementAt(i);
				if(selection.get(vertex.getId())!=null)
				{
					displayed++;
				}
			}

			// all the corresponding nodes are already displayed
			if(displayed==selection.size())
			{
				return initial_ed;
			}

			double zoom = initial_ed.getScale();

			editorTabbedPane.remove(index);

			CGObject reduced_graph = createReducedGraph(graph,show_neighbors,selection);

			TallaTecEditor ed = editGraphAt(reduced_graph,false,Color.blue,'F',null,index);

			ed.setScale(zoom);

			return ed;
		}
	}

	public void saveAll(File file) throws Exception
	{
		saveAll(file,false);
	}

	/** save the document into (file), if changed */
	public void saveAll(File file, boolean force_save) throws Exception
	{
		if(!isDirty() && !force_save)
			return;

		CoGXMLWriter.instance().write(file,
		docManager.getVocabulary(),
		docManager.getGraphSet(),
		docManager.getProtoSet(),
		docManager.getPatternSet()
		);

		docManager.setFile(file);
		docManager.clean();
        setTitle(getTitle());
	}

	/** save the graph set into (file) */
    public void saveGraphSet(File file) throws Exception
	{
		if(!isDirty())
			return;

		CoGXMLWriter.instance().writeGraphSet(file,docManager.getGraphSet());		
	}

	/** save the proto set into (file) */
    public void saveProtoSet(File file) throws Exception
    {
        CoGXMLWriter.instance().writeGraphSet(file,docManager.getProtoSet());
    }

	/** save the vocabulary into (file) */
    public void saveVocabulary(File file) throws Exception
	{
		if(!isDirty())
			return;

		CoGXMLWriter.instance().writeVocabulary(file,docManager.getVocabulary());
	}

	// selection method to switch between tabbed panes
	public boolean selectEditor(String name)
	{
		if(name==null)
			return false;

		return editorTabbedPane.selectEditor(name);
	}

	/** selection method for a graph editor */
	public boolean selectGraphEditor(CGObject graph)
	{
		if(graph==null)
			return false;

		if(editorTabbedPane.selectEditor(graph.getId())
			|| editorTabbedPane.selectEditor(graph.getId()+"(r)"))
			return true;
		else
			return false;
	}

	/** selection method for a hierarchy editor */
	public boolean selectHierarchyEditor(int num_hierarchy)
	{
		if(h_editors_id[num_hierarchy]==null)
			return false;

		return editorTabbedPane.selectEditor(h_editors_id[num_hierarchy]);
	}

	/** selection method for a hierarchy editor */
	public boolean selectHierarchyTree(int num_hierarchy)
	{
		if(h_editors_id[num_hierarchy]==null)
			return false;

		return editorTabbedPane.selectEditor(h_editors_id[num_hierarchy]);
	}

    public void setEnableConsole(boolean enable) {

	}

}
