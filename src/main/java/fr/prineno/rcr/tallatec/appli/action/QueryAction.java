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
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Runs the current graph as a query against every root of the graph set hierarchy, using whichever
 * engine is connected. Each projection found is listed in the result pane.
 */
public class QueryAction extends EditorAction {

	protected static final ImageIcon redoIcon = new ImageIcon(TallaTecEditor.class
			.getResource("resources/start_request.gif"));

	private static final String ACTION_COMMAND_KEY_REQUEST = "query-command";

	private static final String NAME_REQUEST = "Run query...";

	private static final String SHORT_DESCRIPTION_REQUEST = "Run query...";

	private static final String LONG_DESCRIPTION_REQUEST = "Submits queries to cogitant.";

	private static final int MNEMONIC_KEY_REQUEST = 113;

	private boolean running = false;
	/**
	 * When true, the vocabulary and the graphs must pass well-formedness checks before any query
	 * is sent.
	 */
	private boolean withControl;

	public QueryAction(TallaTecEditor attached_ed, boolean withControl) {
		super(attached_ed);
		this.withControl = withControl;
		putValue(NAME, NAME_REQUEST);
		putValue(SMALL_ICON, redoIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_REQUEST);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_REQUEST);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_REQUEST));
		// Add action command string to the action. It will be used by
		// menu items and buttons.
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_REQUEST);
	}

	/**
	 * Enabled only when at least one engine is connected, running is false and a vocabulary is
	 * loaded.
	 */
	public void updateState() {
		this.setEnabled(			
				(NativeCogitantEnvironment.instance().isConnected() 
						|| CogitantClient.getInstance().isConnected()
						|| CogServClient.getInstance().isConnected())
						&& !running
						&& EditorManager.instance().getVocabulary() != null);		
	}

	/**
	 * Defines the behavior when the action is raised.
	 * 
	 * @param event
	 *            an action event
	 */
	public void actionPerformed(ActionEvent event) {
		// Old results are cleared before any check, so an aborted query also leaves the result
		// list empty.
		EditorManager.instance().getResultListPane().clearMessages();
		if (withControl && !EditorManager.instance().controlVocabulary()) {
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
					"vocabulary must be well formed before quering:"
							+ "\nsee error list for details", "query abort",
					JOptionPane.ERROR_MESSAGE);
			EditorManager.instance().getExecPane().setSelectedComponent(
					EditorManager.instance().getErrorTablePane());
			EditorManager.instance().expandMessagePanel();
			return;
		}

		// insure that the current graph is exported to the request graph
		CGObject current_graph = EditorManager.instance().getCurrentGraph();
		if (current_graph == null) {
			return;
		}
		// The current graph is copied into the query graph before that graph is checked. With no
		// current graph, the action returns silently.
		EditorManager.instance().updateQueryGraph();

		if (!EditorManager.instance().controlQueryGraph()) {
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
					"bad request: see error list for details",
					"request abort", JOptionPane.ERROR_MESSAGE);
			EditorManager.instance().getExecPane().setSelectedComponent(
					EditorManager.instance().getErrorTablePane());
			EditorManager.instance().expandMessagePanel();
			return;
		}
		// TODO Perhaps we should ask the user to save or not
		// the modifications made into the current graph if it is not
		// accepted.
		if (NativeCogitantEnvironment.instance().isConnected()) {
			// Engines are tried in a fixed order: native, then the Cogitant client, then CogServ.
			// Projections below use the same order, so the changed graph and the query go to the
			// same engine.
			NativeCogitantEnvironment.instance().graphChanged(current_graph);
		} else if (CogitantClient.getInstance().isConnected()) {
			CogitantClient.getInstance().graphChanged(current_graph);
		} else if (CogServClient.getInstance().isConnected()) {
			CogServClient.getInstance().graphChanged(current_graph);
		}
		EditorManager.instance().updateGraphSet2();

		// This check runs after the engine has already been told about the changed graph. A
		// failure here aborts the query but does not undo that notification.
		if (withControl && !(EditorManager.instance().control(false))) {
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
					"graph must be well formed before quering:"
							+ "\nsee error list for details", "query abort",
					JOptionPane.ERROR_MESSAGE);
			EditorManager.instance().getExecPane().setSelectedComponent(
					EditorManager.instance().getErrorTablePane());
			EditorManager.instance().expandMessagePanel();
			return;
		}

		HierarchyProperty hp = (HierarchyProperty) EditorManager.instance()
				.getGraphSet().getProperty("GRAPH_HIERARCHY");
		// retrieve the hierarchy roots in order to start queries from them
		Vector roots = hp.getRoots();
		int nb_proj = 0;
		// The timer starts once before the loop, so each printed duration is cumulative since the
		// first root, not measured per root.
		long timeInMillis = Calendar.getInstance().getTime().getTime();
		for (int i = 0; i < roots.size(); i++) {
			CGObject graph = (CGObject) roots.elementAt(i);
			Vector results = null;
			try {
				if (NativeCogitantEnvironment.instance().isConnected()) {
					results = NativeCogitantEnvironment.instance()
							.getProjections(current_graph, graph, false);
				} else if (CogitantClient.getInstance().isConnected()) {
					results = CogitantClient.getInstance().getProjections(
							current_graph, graph, false);
				} else if (CogServClient.getInstance().isConnected()) {
					results = CogServClient.getInstance().getProjections(
							current_graph, graph, false);
				} else {
					throw new Exception("no connection available");
				}
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(EditorManager.instance()
						.getFrame(),
						"error occurs during projection:\n" + e,
						"query abort", JOptionPane.ERROR_MESSAGE);
				// The first failing root aborts the whole query. Results already added for earlier
				// roots stay in the list, and the summary below is skipped.
				return;
			}
			long duree = Calendar.getInstance().getTime().getTime()
					- timeInMillis;
			System.out
					.println("search of projections duration= " + duree + " ms");
			// The count covers all roots. Only a total of zero shows "no projection found".
			nb_proj += results.size();
			for (int j = 0; j < results.size(); j++) {
				final DefaultProjection proj = (DefaultProjection) results
						.elementAt(j);
				Vector actions = new Vector();
				actions.add(new AbstractAction("Show projection alone", null) {
					public void actionPerformed(ActionEvent evt) {
						final fr.prineno.rcr.tallatec.TallaTecEditor ed = editProjInReducedGraph(proj);
						ed.highlight(proj.getTargetVertices(), Color.black);
					}
				});
				// Labels read like "projection 2/5 into g1 (14:03:07)". The numbering restarts for
				// each root.
				EditorManager.instance().getResultListPane().addMessage(
						graph,
						proj.getTargetVertices(),
						2,
						"projection " + (j + 1) + "/" + results.size()
								+ " into " + graph.getId() + " ("
								+ formatHeure() + ")", actions);
			}
		}
		if (nb_proj == 0) {
			JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
					"no projection found", "query", JOptionPane.ERROR_MESSAGE);
		} else {
			EditorManager.instance().getExecPane().setSelectedComponent(
					EditorManager.instance().getResultListPane());
			EditorManager.instance().expandMessagePanel();
		}
	}

	/**
	 * Displays the target graph of specified projection in the query graph
	 * editor.
	 * 
	 * @param proj
	 *            a projection
	 */
	protected void editProjInQGraph(final DefaultProjection proj) {
		// Works on a clone of the source graph's properties renamed "_proj_viewer", so projecting
		// does not touch the original graph.
		CGObject g = new CGObject();
		g.setProperties(proj.getSourceGraph().cloneProperties());
		g.addProperty(new StringProperty("ID", "_proj_viewer", null));
		SGGraphProperty graph_prop = (SGGraphProperty) g
				.getProperty("GRAPH_PROPERTY");
		// Coreference links produced by the projection go into a fresh COREF property. If the
		// graph already has one, the two are fused; otherwise the new one is used alone.
		Vector corefs = graph_prop.project(proj);
		CorefProperty corefProp = (CorefProperty) g
				.getProperty("COREF");
		CorefProperty addedCorefProp = new CorefProperty("COREF");
		addedCorefProp.update(new Hashtable(), corefs, new Hashtable());
		if (corefProp != null) {
			g.addProperty(corefProp.fusion(addedCorefProp));
		} else {
			g.addProperty(addedCorefProp);
		}

		// clear the request graph editor
		final TallaTecEditor qeditor = EditorManager.instance().getQueryEditor();
		// The query editor is cleared first so the displayed result does not mix with the previous
		// query graph.
		qeditor.clear();
		// view in it the result graph of the projection
		EditorManager.instance().displayGraph(g, qeditor);
		// select the request graph editor
		EditorManager.instance().selectEditor("$TALLATEC_REQUEST$");
	}

	/**
	 * Displays the target graph of specified projection in a reduced graph
	 * editor restricted to the projected vertices.
	 * 
	 * @param proj
	 *            a projection
	 * @return the result graph within an editor
	 */
	protected TallaTecEditor editProjInReducedGraph(DefaultProjection proj) {
		// If the target graph already has an editor that is not a reduced view, that editor is
		// returned. Otherwise a reduced view holding only the projected vertices is opened.
		TallaTecEditor ed = null;

		if (EditorManager.instance().selectGraphEditor(proj.getTargetGraph()))
			ed = EditorManager.instance().getCurrentEditor();
		if (ed != null) {
			// close reduced graph before
			String id = EditorManager.instance().getCurrentGraph().getId();
			Boolean reduced = (Boolean) EditorManager.instance()
					.getCurrentGraph().getPropertyValue("REDUCED");
			// A current graph marked REDUCED has its tab removed from the editor pane, and a new
			// reduced view is opened.
			if (reduced != null && reduced.booleanValue()) {
				int index = EditorManager.instance().getEditorPane()
						.getEditorIndex(id);
				EditorManager.instance().getEditorPane().remove(index);
				ed = null;
			}
		}
		if (ed == null) {
			// try to generate a view of the graph with only
			// the projected elements
			Hashtable h = new Hashtable();
			for (Enumeration e = proj.getTargetVertices().elements(); e.hasMoreElements();) {
				CGObject cog = (CGObject) e.nextElement();
				// Vertices are keyed by id, so a later vertex with the same id replaces an earlier
				// one.
				h.put(cog.getId(), cog);
			}
			return EditorManager.instance().editReducedGraph(
					proj.getTargetGraph(), true, h);

		}
		return ed;
	}

	public void undoableEditHappened() {
		updateState();
	}

	/**
	 * @return Returns the current hours in hh:mm:ss format. ex: 14:32:55
	 */
	public static String formatHeure() {
		String str;
		Calendar cal = Calendar.getInstance();
		int heure = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		if (heure < 10) {
			str = "0" + heure;
		} else {
			str = "" + heure;
		}
		if (minute < 10) {
			str += ":0" + minute;
		} else {
			str += ":" + minute;
		}
		int seconds = cal.get(Calendar.SECOND);
		if (seconds < 10) {
			str += ":0" + seconds;
		} else {
			str += ":" + seconds;
		}
		return str;
	}

}
