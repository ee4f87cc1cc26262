package fr.prineno.rcr.tallatec.kernel.view;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;

import java.util.Vector;

/**
 * The list of the messages of the control, each about a graph or a type hierarchy (0 concepts,
 * 1 relations, 2 nestings) and the objects it concerns. The kinds of message are those of
 * appli.MessageTablePanel (ERROR, WARNING, INFO).
 */
public interface ErrorsView extends TallatecView {

	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions);

	/** one message per message of the property */
	public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions);

	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions);

	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions);

	public void addMessage(int message_type, String message, Vector actions);

	public void clearMessages();

	public int getMessageCount();
}
