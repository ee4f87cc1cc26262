package fr.prineno.rcr.tallatec.kernel.view;

import java.util.Vector;

/**
 * The list of the results of the queries.
 */
public interface ResultsView extends TallatecView {

	public void addMessage(int category, String message, Vector actions);

	public void clearMessages();

	public int getMessageCount();
}
