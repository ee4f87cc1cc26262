package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;

import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;

/**
 * Its addMessage overloads mirror those of ErrorsView, with a category in place of a code.
 */
public interface ResultsView extends TallatecView{

	/**
	 * add a message to the analysis frame
	 * @param message the text of the message
	 * @param category the category of the message
	 * @param actions the list of actions executed when double click on the message
	 */
	public void addMessage(int category,String message,ArrayList<javax.swing.Action> actions);
	/**
	 * add a message related to a CGraph
	 * @param idGraph the id of the graph
	 * @param category the category of the message
	 * @param message the text of the message
	 * @param actions the list of actions executed when double click on the message
	 */
	public void addMessage(int idGraph, Set<String> ref, int category,String message,ArrayList<javax.swing.Action> actions);
	/**
	 * Takes the CGraph itself rather than its id.
	 */
	public void addMessage(CGraph graph, Set<String> ref, int category,String message,ArrayList<javax.swing.Action> actions);
	/**
	 * Also passes a GraphSet named avatars along with the message.
	 */
	public void addMessage(CGraph graph, Set<String> ref, int category,String message,ArrayList<javax.swing.Action> actions, GraphSet avatars);
	
	public void clearMessages();
	public int getMessageCount();
}
