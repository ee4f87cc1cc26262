/*
 * Toggles the ALWAYS_DISPLAYED flag on selected vertices of nature 1 and, when showing, brings
 * their neighborhood into the editor. actionPerformed filters the selection and passes it to
 * showVertices. showVertices chooses between hide and show and collects the newly flagged
 * vertices. getAdjacents then finds neighbors not yet on screen, insertNewVertices adds them with
 * their connecting edges, and refreshMissingEdges recounts MISSING_EDGES on displayed vertices.
 * Every helper reads the parent of the graph field's GRAPH_PROPERTY, and the first two also read
 * the parent of its COREF property. A spring layout then runs briefly on a background thread over
 * the added neighbors.
 */
package fr.prineno.rcr.tallatec.kernel.action.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.editor.TallatecEditor;
import fr.prineno.rcr.tallatec.editor.SpringLayout;
import fr.prineno.rcr.tallatec.editor.SpringLayoutManager;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.IntegerProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowAction extends EditorAction {

	protected static final ImageIcon showIcon = IconFactory.getImageIcon("eye2.gif");
	private static final String ACTION_COMMAND_KEY_SHOW="show-command";
	private static final String NAME_SHOW="Show neighbors";
	private static final String SHORT_DESCRIPTION_SHOW="Show/Hide neighbors";
	private static final String LONG_DESCRIPTION_SHOW="Selected vertices and neighbors are always displayed";
	private static final int MNEMONIC_KEY_SHOW=KeyEvent.VK_H;
	/**
	 * Source of adjacency and edges; the helpers use the parent property of its GRAPH_PROPERTY and
	 * COREF properties, never these properties directly.
	 */
	protected CGObject graph;
	
	public ShowAction(ProjectEnvironment pEnv,TallatecEditor ed, CGObject graph) {
		super(pEnv,ed);
		this.graph=graph;
		putValue(Action.NAME,NAME_SHOW);
		putValue(Action.SMALL_ICON, showIcon);
		putValue(Action.SHORT_DESCRIPTION,SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY,new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY,ACTION_COMMAND_KEY_SHOW);

	}

	public void updateState() {
		TallatecEditor editor = getEditor();
		// The selection may still hold no vertex of nature 1; actionPerformed then passes an empty
		// vector, which keeps hide true and inserts nothing.
		boolean avail = ((editor != null) && (editor.getSelectionCount() > 0));
		setEnabled(avail);
	}

	public void actionPerformed(ActionEvent event) {
		TallatecEditor editor = getEditor();
		if (editor == null) {
			return;
		}
		Vector<CGObject> v=new Vector();
		Enumeration e=editor.getSelectedObjects().elements();
		while(e.hasMoreElements())
		{
			CGObject c=(CGObject)e.nextElement();
			// Objects of any other nature in the selection are ignored.
			if(c.getNature()==1)
				v.addElement(c);
			
		}
		showVertices(editor,v);
		
	}
	
	
	
	public void showVertices(TallatecEditor editor, Vector<CGObject> v)
	{
		
		
		//is - it a hide action ?
		boolean hide=true;
		Enumeration e=v.elements();
		while(e.hasMoreElements())
		{
			CGObject cog=(CGObject)e.nextElement();
			Boolean displayed=(Boolean)cog.getPropertyValue("ALWAYS_DISPLAYED");
			if(displayed==null || displayed == false)
			{
				hide=false;
				break;
			}
		}
		
		
		// hdisplayed holds, by id, only the vertices this call newly flags; they seed the neighbor
		// lookup. In a hide pass it stays empty, so no neighbor is inserted.
		Hashtable hdisplayed=new Hashtable();
		Hashtable new_hidden=new Hashtable();
		e=v.elements();
		while(e.hasMoreElements())
		{
			CGObject cog=(CGObject)e.nextElement();
			BooleanProperty displayed_prop=(BooleanProperty)cog.getProperty("ALWAYS_DISPLAYED");
			if(displayed_prop!=null)
			{
				
				Boolean disp=(Boolean)cog.getPropertyValue("ALWAYS_DISPLAYED");
				// A vertex already in the target state is left alone and not added to hdisplayed,
				// so showing an already shown vertex does not reinsert its neighbors.
				if(hide && disp)
				{
					displayed_prop.setFalse();
					new_hidden.put(cog.getId(),cog);

				}
				if(!hide && !disp)
				{
					displayed_prop.setTrue();
					hdisplayed.put(cog.getId(),cog);
				}
				
			}
			else
			{
				
				// A vertex without the property counts as false: it gains a true property when
				// showing and is skipped when hiding.
				if(!hide)
				{
					cog.addProperty(new BooleanProperty("ALWAYS_DISPLAYED",true,""));
					hdisplayed.put(cog.getId(),cog);
				}
			}
		}
	
		
		// get all adjacents of all displayed vertices
		Hashtable<String,CGObject> hadj=getAdjacents(hdisplayed);
		
		// insert new vertices
		
		if(hadj.size()>0)
			insertNewVertices(hdisplayed,hadj);
		
		// refresh edges on all other vertices
		refreshMissingEdges();
		
		// select and refresh the shown vertices

		editor.select(v);
		editor.refresh(v);
		
		
		// Only neighbors outside the selection are laid out, so selected vertices keep their place
		// while the diagonally stacked new ones are spread apart.
		if(hadj.size()>0)
		{
			
			Vector<CGObject> vadj=new Vector();
			Iterator iterator=hadj.values().iterator();
			while(iterator.hasNext())
			{
				CGObject c=(CGObject)iterator.next();
				if(!v.contains(c))
					vadj.addElement(c);
			}
			
			// The layout runs on its own thread for about 2000 ms between start and stop, so this
			// method returns at once; exceptions in either thread are only printed.
			final SpringLayoutManager slm=new SpringLayoutManager(new SpringLayout((TallatecJGraph)editor.getComponent(),vadj));
			
			try{
				Thread t=new Thread(new Runnable()
				{
					public void run()
					{
						
						try{
							slm.start();
							Thread.sleep(2000);
							slm.stop();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
					}
				
				});

				t.start();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
	
			

		}
	}
	
	/**
	 * Gathers neighbors of each seed, keyed by id so duplicates collapse: two hops through the
	 * parent graph property and one hop through the parent coreference property. Ids already shown
	 * in the editor are then dropped. As a side effect, every editor vertex is added to
	 * hdisplayed, which lets insertNewVertices treat those vertices as existing endpoints.
	 */
	protected Hashtable getAdjacents(Hashtable hdisplayed)
	{
	
			
		// get all neighbors of all displayed vertices		
		
		SGGraphProperty gprop=(SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
		gprop=gprop.getParentProperty();
		
		CorefProperty corefProp = (CorefProperty)graph.getProperty("COREF");
		corefProp = corefProp.getParentProperty();
		
		Hashtable hadj=new Hashtable();
		Enumeration e=hdisplayed.elements();
		while(e.hasMoreElements())
		{
			CGObject vertex=(CGObject)e.nextElement();
			Vector adjs=gprop.getAdjacents(vertex);
			for(int i=0;i<adjs.size();i++)
			{

				CGObject adj=(CGObject)adjs.elementAt(i);
				hadj.put(adj.getId(),adj);
				Vector adjsOfAdj=gprop.getAdjacents(adj);
				for(int j=0;j<adjsOfAdj.size();j++)
				{
					CGObject adjOfAdj=(CGObject)adjsOfAdj.elementAt(j);
					hadj.put(adjOfAdj.getId(),adjOfAdj);
				}
			}
				
			Vector adjs_coref = corefProp.getAdjacents(vertex);
			for (int i = 0; i < adjs_coref.size(); i++){
				CGObject adj = (CGObject)adjs_coref.elementAt(i);
				hadj.put(adj.getId(),adj);
			}
		}
		
		// remove adjacents that are already displayed
		Vector displayed_vertices=getEditor().getAllVertices();
		Enumeration displayedEnum=displayed_vertices.elements();
		while(displayedEnum.hasMoreElements())
		{
			CGObject vertex=(CGObject)displayedEnum.nextElement();
			if(hadj.get(vertex.getId())!=null)
				hadj.remove(vertex.getId());
			hdisplayed.put(vertex.getId(),vertex);
			
		}
		
		return hadj;
	}
	
	/**
	 * Inserts the hadj vertices plus each parent-graph edge, and each coreference edge of nature
	 * 13, that has one endpoint in hadj and the other in hadj or hdisplayed. Edges between two old
	 * vertices, or touching a vertex in neither table, are left out. Each item passes through the
	 * editor's update method before the batch inserts, which add vertices before edges.
	 */
	protected void insertNewVertices(Hashtable hdisplayed,Hashtable hadj)
	{


		Vector edges_to_add=new Vector();		
		SGGraphProperty gprop=(SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
		gprop=gprop.getParentProperty();
		Iterator it=gprop.getEdgeIterator();
		while(it.hasNext())
		{
			CGObjectConnection cnx=(CGObjectConnection)it.next();
			CGObject source=cnx.getSource();
			CGObject target=cnx.getTarget();
			if(source!=null && target!=null)
			{
				boolean sourceInNew=(hadj.get(source.getId())!=null);
				boolean targetInNew=(hadj.get(target.getId())!=null);
				boolean sourceInOld=(hdisplayed.get(source.getId())!=null);
				boolean targetInOld=(hdisplayed.get(target.getId())!=null);
				
				if((sourceInNew && targetInNew) || (sourceInNew && targetInOld) || (sourceInOld && targetInNew) )
				{

					getEditor().updateCGObjectConnection(cnx);					
					edges_to_add.addElement(cnx);
				}
			}
			
		}
		
		CorefProperty corefProp = (CorefProperty)graph.getProperty("COREF");
		corefProp = corefProp.getParentProperty();
		Iterator corefIt = corefProp.getEdgeIterator();
		
		while (corefIt.hasNext())
		{
			CGObjectConnection cnx = (CGObjectConnection)corefIt.next();
			if (cnx.getNature() != 13) continue;

			CGObject source=cnx.getSource();
			CGObject target=cnx.getTarget();
			if(source!=null && target!=null)
			{
				boolean sourceInNew=(hadj.get(source.getId())!=null);
				boolean targetInNew=(hadj.get(target.getId())!=null);
				boolean sourceInOld=(hdisplayed.get(source.getId())!=null);
				boolean targetInOld=(hdisplayed.get(target.getId())!=null);
				
				if((sourceInNew && targetInNew) || (sourceInNew && targetInOld) || (sourceInOld && targetInNew) )
				{

					getEditor().updateCGObjectConnection(cnx);
					edges_to_add.addElement(cnx);
				}
			}
			
		}
		
		
		Vector vertices_to_add=new Vector();
		
		// New vertices start at the component center and step 20 right and 10 down each: on 800 by
		// 600 the first three land at (400,300), (420,310) and (440,320). Hashtable order decides
		// the slots.
		int x_pos=(int)getEditor().getComponent().getSize().getWidth()/2;
		int y_pos=(int)getEditor().getComponent().getSize().getHeight()/2;
		
		Enumeration e=hadj.elements();
		while(e.hasMoreElements())
		{
			CGObject cgo=(CGObject)e.nextElement();
			cgo.addProperty(new PositionProperty(x_pos,y_pos));
			getEditor().updateCGObject(cgo);
			vertices_to_add.addElement(cgo);
			x_pos+=20;
			y_pos+=10;
		}
		
		getEditor().insertVertices(vertices_to_add);
		getEditor().insertEdges(edges_to_add,null);

		
		
	}
	
	/**
	 * For each editor vertex of nature 1, stores in MISSING_EDGES its parent-graph adjacents minus
	 * on-screen edges of nature 12 touching it: 5 adjacents and 3 such edges give 2. An absent
	 * property reads as 0, and only changed vertices are rewritten and refreshed, in one call.
	 */
	protected void refreshMissingEdges()
	{
		
		Vector to_refresh=new Vector();
		SGGraphProperty gprop=(SGGraphProperty)graph.getProperty("GRAPH_PROPERTY");
		gprop=gprop.getParentProperty();
		Enumeration e=getEditor().getAllVertices().elements();
		while(e.hasMoreElements())
		{ 
			CGObject cog=(CGObject)e.nextElement();
			if(cog.getNature()!=1)
				continue;
			
			int nbadj=gprop.getAdjacents(cog).size();
			Enumeration edgeEnum=getEditor().getAllEdges().elements();
			while(edgeEnum.hasMoreElements())
			{
				CGObjectConnection cnx=(CGObjectConnection)edgeEnum.nextElement();
				if(cnx.getNature()!=12)
					continue;
				if(cnx.getSource()==cog || cnx.getTarget()==cog)
					nbadj--;
				
			}
			
			Integer missing_edges=(Integer)cog.getPropertyValue("MISSING_EDGES");
			int _missing=0;
			if(missing_edges != null)
				_missing = missing_edges.intValue();
			
			if(_missing!= nbadj)
			{
				cog.addProperty(new IntegerProperty("MISSING_EDGES",nbadj,null));
				to_refresh.addElement(cog);
			}
		}
		
		if(to_refresh.size()>0)
			getEditor().refresh(to_refresh);
		
	}
	
}
