/*
 * Contract for a view that collects error messages, each with a numeric code, text and a list of
 * actions. A message can also be tied to a graph, given as a CGraph or an int id, to a set of
 * label strings, and to a set of edges.
 */
package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;

/**
 * ErrorsView Interface define the interaction of the host panel of SimpleTallatecWindow with the class ErrorsFrame
 *
 */
public interface ErrorsView extends TallatecView {
	
	void addMessage(CGraph graph, Set<String> labels, int code, String message, ArrayList<Action> actions);
	
	void addMessage(CGraph graph, Set<String> labels, Set<IEdge> edges, int code, String message,
			ArrayList<Action> actions);

	void addMessage(int graphId, Set<String> labels, int code, String message, ArrayList<Action> actions);

	/**
	 * This is the only overload that ties the message to no graph, labels or edges.
	 */
	void addMessage(int code, String message, ArrayList<Action> actions);

	void addMessage(int graphId, Set<String> labels, Set<IEdge> edges, int code, String message,
			ArrayList<Action> actions);

	void clearMessages();

	int getMessageCount();

	
}
