/*
 * Runs the current query graph against the graph set and lists every projection found in the
 * result pane. actionPerformed clears old messages, refreshes and validates the query graph
 * through EditorManager, and pushes it to the first connected Cogitant back end (native, then
 * client, then server). It then refreshes the graph set and asks that same back end for
 * projections into each root of the GRAPH_HIERARCHY property. Each hit becomes a result message
 * whose "Show projection alone" action opens the target graph through editProjInReducedGraph and
 * highlights the matched vertices. updateState keeps the action enabled only while a back end is
 * connected and a vocabulary is loaded.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CorefProperty;
import fr.prineno.rcr.tallatec.model.DefaultProjection;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.xml.CogServClient;
import fr.prineno.rcr.tallatec.xml.CogitantClient;
import fr.prineno.rcr.tallatec.xml.NativeCogitantEnvironment;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class QueryWithoutControlAction extends EditorAction {
	// image icon for the query action
	protected static final ImageIcon redoIcon =
			new ImageIcon(TallaTecEditor.class.getResource("resources/start_request.gif"));

	// default name of the action
	private static final String ACTION_COMMAND_KEY_REQUEST = "query-command";
	private static final String NAME_REQUEST =  "Run query...";
	private static final String SHORT_DESCRIPTION_REQUEST = "Run query...";
	private static final String LONG_DESCRIPTION_REQUEST = "Submits queries to cogitant.";

	// mnemonics for the query action
	private static final int MNEMONIC_KEY_REQUEST =  KeyEvent.VK_F2;

	/**
	 * Part of the enabling rule: updateState disables the action whenever this flag is true.
	 */
	private boolean running = false;



	public QueryWithoutControlAction(TallaTecEditor attached_ed) {
		super(attached_ed);

		// init the query action
		putValue(Action.NAME, NAME_REQUEST);
		putValue(Action.SMALL_ICON, redoIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_REQUEST);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_REQUEST);
		// The mnemonic value is the F2 key code wrapped in an Integer, as Swing actions expect.
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REQUEST));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REQUEST);
	}


	/**
	 * Enabled only if at least one of the three back ends reports a connection, running is false
	 * and a vocabulary is loaded. For example, native disconnected, client connected and a
	 * vocabulary loaded gives enabled; the same with no vocabulary gives disabled.
	 */
	public void updateState() {
		setEnabled((
			(NativeCogitantEnvironment.instance().isConnected()) ||
			(CogitantClient.getInstance().isConnected()) ||
			(CogServClient.getInstance().isConnected())) &&
			!running && (EditorManager.instance().getVocabulary() != null));
	}

        
	public void actionPerformed(ActionEvent e) {         
            
            // Old results are cleared before anything else, even when there turns out to be no
            // current graph, so messages from a previous run never mix with this one.
            EditorManager.instance().getResultListPane().clearMessages();
            
            CGObject current_graph = EditorManager.instance().getCurrentGraph();

            // With no current graph the method returns silently, showing no dialog.
            if (current_graph == null) return;
            
            // Update the query graph.
            EditorManager.instance().updateQueryGraph();
            
            // Check whether the graph is valid, otherwise, don't perform request
            if (!EditorManager.instance().controlQueryGraph()) {
                // An invalid query stops here before anything is sent to a back end; the dialog
                // points to the error list.
                JOptionPane.showMessageDialog(
                                EditorManager.instance().getFrame(),
                                "bad request: see error list for details",
                                "request abort",
                                JOptionPane.ERROR_MESSAGE);
                // Switches the execution pane to the error table and expands the message panel so
                // the reasons for the refusal are visible.
                EditorManager.instance().getExecPane().setSelectedComponent(EditorManager.instance().getErrorTablePane());
                EditorManager.instance().expandMessagePanel();
                return;
            };
                
                
                // Send the new graph to cogitant without control
                if (NativeCogitantEnvironment.instance().isConnected())
                    NativeCogitantEnvironment.instance().graphChanged(current_graph);
		else if (CogitantClient.getInstance().isConnected())
                    CogitantClient.getInstance().graphChanged(current_graph);
                else if (CogServClient.getInstance().isConnected())
                    CogServClient.getInstance().graphChanged(current_graph);
            // update the graph set and the hierarchy
            EditorManager.instance().updateGraphSet2();

            // perform a projection for each root of the hierarchy
            HierarchyProperty hp =
                    (HierarchyProperty)EditorManager.instance().getGraphSet().getProperty("GRAPH_HIERARCHY");
            // Projections are searched only into the roots of the hierarchy stored on the graph
            // set, which updateGraphSet2 has just refreshed.
            Vector roots = hp.getRoots();
            // Running total over all roots; it decides between the "no projection found" dialog
            // and showing the result pane.
            int nb_proj = 0;
            for (int i=0; i<roots.size(); i++) {
                CGObject graph = (CGObject)roots.elementAt(i);
                
                // Stays null only when an exception is thrown, and that path returns before
                // results is used.
                Vector results = null;
                // ask Cogitant to search projections
                try {
                    // Uses the same priority order as the graphChanged call above, so projections
                    // come from the back end that received the query; the third argument is passed
                    // as false unchanged.
                    if (NativeCogitantEnvironment.instance().isConnected())
                        results = NativeCogitantEnvironment.instance().getProjections(current_graph, graph, false);
                    else if (CogitantClient.getInstance().isConnected())
                        results = CogitantClient.getInstance().getProjections(current_graph, graph, false);
                    else if (CogServClient.getInstance().isConnected())
                        results = CogServClient.getInstance().getProjections(current_graph, graph, false);
                    else throw new Exception("no connection available");
                }
                catch (Exception e1) {
                    // Any failure, including no connected back end, aborts the whole query.
                    // Messages already added for earlier roots stay in the pane, but the final
                    // pane switch is skipped.
                    e1.printStackTrace();
                    JOptionPane.showMessageDialog(
                                    EditorManager.instance().getFrame(),
                                    "error occurs during projection:\n"+e1,
                                    "query abort",
                                    JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // add results to the results panel
                nb_proj += results.size();
                // Labels are numbered from 1 within each root. For example, three projections into
                // a root give "projection 1/3 into <id> (HH:MM:SS)" through "3/3".
                for (int j=0; j<results.size(); j++) {
                    // Declared final because the anonymous action below captures it.
                    final DefaultProjection proj = (DefaultProjection)results.elementAt(j);
                    Vector actions = new Vector();
                    actions.add(new AbstractAction("Show projection alone", null) {
                        public void actionPerformed(ActionEvent evt) {
                            // Opens or focuses an editor on the projection's target graph, then
                            // marks the matched vertices in black.
                            TallaTecEditor ed = editProjInReducedGraph(proj);
                            ed.highlight(proj.getTargetVertices(), Color.black);
                        }
                    });
                    
                    // The message carries the root graph, the matched vertices, the constant 2, a
                    // time-stamped label and the per-result action list.
                    EditorManager.instance().getResultListPane().addMessage(
                                                    graph,
                                                    proj.getTargetVertices(),
                                                    2,
                                                    "projection "+(j+1)+"/"+
                                                    results.size()+" into "+
                                                    graph.getId()+" ("+
                                                    formatHeure()+")",
                                                    actions);
                }
            }
        // A total of zero over every root triggers a single error dialog; otherwise the result
        // pane is brought forward and expanded.
        if (nb_proj==0)
            JOptionPane.showMessageDialog(
                            EditorManager.instance().getFrame(),
                            "no projection found",
                            "query",
                            JOptionPane.ERROR_MESSAGE);
        else {
            EditorManager.instance().getExecPane().setSelectedComponent(EditorManager.instance().getResultListPane());
            EditorManager.instance().expandMessagePanel();
        }

	}



	/**
	* This method builds a graph isomorphic to the query cut into
	* pieces corresponding to the desired projection. This graph is
	* then sent to the query editor.
	*/
	protected void editProjInQGraph(DefaultProjection proj) {
		// A fresh object receives copies of all the query's properties and the fixed ID
		// "_proj_viewer", so the query graph itself is not modified.
		CGObject g = new CGObject();

		// clones all properties of the query
		g.setProperties(proj.getSourceGraph().cloneProperties());

		// new id
		g.addProperty(new StringProperty("ID", "_proj_viewer", null));

		// build a unique description graph
		SGGraphProperty graph_prop =
				(SGGraphProperty)g.getProperty("GRAPH_PROPERTY");
		// project(proj) returns the coreference links for the split-up graph; they become the
		// second argument of update on a new COREF property, with empty tables for the other two.
		Vector corefs = graph_prop.project(proj);

		// update the coreference property
		CorefProperty corefProp =
				(CorefProperty)g.getProperty("COREF");
		CorefProperty addedCorefProp = new CorefProperty("COREF");
		addedCorefProp.update(new Hashtable(), corefs, new Hashtable());
		// If the copied query already had a COREF property, its fusion with the new links is
		// stored; otherwise the new property is stored alone.
		if (corefProp != null) g.addProperty(corefProp.fusion(addedCorefProp));
		else g.addProperty(addedCorefProp);

		// The query editor is cleared before display so the projected graph replaces whatever it
		// showed, then the editor registered as "$TALLATEC_REQUEST$" is selected.
		TallaTecEditor qeditor = EditorManager.instance().getQueryEditor();
		qeditor.clear();
		 EditorManager.instance().displayGraph(g, qeditor);
		EditorManager.instance().selectEditor("$TALLATEC_REQUEST$");
	}


	/**
	* This method builds a graph isomorphic to the projection.
	* This graph is then sent to a graph editor.
	*
	* @return the graph editor
	*/
	protected TallaTecEditor editProjInReducedGraph(DefaultProjection proj) {
		// look in the editor pane if an opened editor provide the same information
		TallaTecEditor ed = null;
		// When selectGraphEditor returns true an editor for the target graph is already open, and
		// the current editor is taken as that editor.
		if (EditorManager.instance().selectGraphEditor(proj.getTargetGraph()))
			ed = EditorManager.instance().getCurrentEditor();

		// if yes, focus on this editor,
		// else, edit a reduced copy of the target graph
		if (ed==null) {
			// Maps each matched vertex's id to the vertex; editReducedGraph receives this map with
			// the target graph and true.
			Hashtable h = new Hashtable();
			CGObject cog;
			for (Enumeration e3 = proj.getTargetVertices().elements();e3.hasMoreElements();){
				cog=(CGObject)e3.nextElement();
				h.put(cog.getId(),cog);
			}
			ed = EditorManager.instance().editReducedGraph(proj.getTargetGraph(), true, h);
			return ed;
		} else {
			// get the current graph
			String id = EditorManager.instance().getCurrentGraph().getId();

			// if the current graph is a reduced graph, remove its editor
			Boolean reduced = (Boolean)EditorManager.instance().getCurrentGraph(
					).getPropertyValue("REDUCED");
			// If the open editor shows a graph whose REDUCED property is true, its tab is removed
			// and the lookup runs again without it, so a fresh reduced view is built for this
			// projection.
			if (reduced!=null && reduced.booleanValue()==true) {
				int index = EditorManager.instance().getEditorPane().getEditorIndex(id);
				EditorManager.instance().getEditorPane().remove(index);
				return editProjInReducedGraph(proj);
			}
			// An editor showing the full (non-reduced) target graph is reused as is.
			return ed;
		}
	}



	/**
	 * Every undoable edit re-evaluates whether the action is enabled.
	 */
	public void undoableEditHappened() { updateState(); }
	
		
	
	/**
	* Return a string describing the current time as HH:MM:SS.
	*/
	public static String formatHeure () {
		Calendar cal= Calendar.getInstance();
		String time="";

		// HOUR_OF_DAY gives a 24-hour value.
		int heure = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		// Each field is padded to two digits. For example, 9:05:07 becomes "09:05:07", while
		// 14:30:45 stays "14:30:45".
		if (heure<10)
			time="0"+heure;
		else
			time=heure+"";
		time+=":";

		if (minute<10)
			time+="0"+minute;
		else
			time+=minute;
		int seconds = cal.get(Calendar.SECOND);
		if (seconds<10)
			time+=":0"+seconds;
		else
			time+=":"+seconds;
		return time;
	}
}
