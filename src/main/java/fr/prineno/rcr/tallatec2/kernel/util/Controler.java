package fr.prineno.rcr.tallatec2.kernel.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public class Controler {

	/**
	 * Severity rises as the number falls: ERROR 0 is the most severe and INFO 2 the least.
	 */
	public static final int INFO = 2;
	public static final int WARNING = 1;
	public static final int ERROR = 0;

	/**
	 * Messages are kept in the order they were added, and nothing in this class removes them.
	 */
	protected ArrayList<Message> messages = new ArrayList<Message>();

	/**
	 * add a message to be displayed to a user by a controller.
	 * Messages displayed to the user can be info, warning or error
	 * messages depending of the context.
	 * Messages could be associated with objects. Objects can be selected and,
	 * optionnaly, proposed actions can be associated with some messages.
	 * 
	 * Kind of messages that could be used:
	 *   Controler.INFO, Controler.WARNING, Controler.ERROR
	 *   
	 * @param kindOfMessage - int
	 * @param txt - String
	 * @param objects - List of concerned objects
	 * @param proposedActions - List of proposed Actions
	 */
	public void addMessage(int kindOfMessage, String txt, List objects,
			List<Action> proposedActions) {
		// kindOfMessage is stored as given and is not checked against the three levels.
		messages.add(new Message(kindOfMessage, txt, objects, proposedActions));
	}

	/**
	 * add a message to be displayed to a user by a controller
	 * @param kindOfMessage = Controler.INFO, Controler.WARNING, Controler.ERROR
	 * @param txt
	 * @param objects - List of concerned objects
	 */
	public void addMessage(int kindOfMessage, String txt, List objects) {
		messages.add(new Message(kindOfMessage, txt, objects));
	}

	/**
	 * add a message to be displayed to a user by a controller
	 * @param kindOfMessage = Controler.INFO, Controler.WARNING, Controler.ERROR
	 * @param txt
	 */
	public void addMessage(int kindOfMessage, String txt) {
		messages.add(new Message(kindOfMessage, txt));
	}

	public void addInfo(String txt, List objects, List<Action> proposedActions) {
		messages.add(new Message(INFO, txt, objects, proposedActions));
	}

	public void addInfo(String txt, List objects) {
		messages.add(new Message(INFO, txt, objects));
	}

	public void addInfo(String txt) {
		messages.add(new Message(INFO, txt));
	}

	public void addWarning(String txt, List objects,
			List<Action> proposedActions) {
		messages.add(new Message(WARNING, txt, objects, proposedActions));
	}

	public void addWarning(String txt, List objects) {
		messages.add(new Message(WARNING, txt, objects));
	}

	public void addWarning(String txt) {
		messages.add(new Message(WARNING, txt));
	}

	public void addError(String txt, List objects, List<Action> proposedActions) {
		messages.add(new Message(ERROR, txt, objects, proposedActions));
	}

	public void addError(String txt, List objects) {
		messages.add(new Message(ERROR, txt, objects));
	}

	public void addError(String txt) {
		messages.add(new Message(ERROR, txt));
	}

	/**
	 * Static nested class, so a Message holds no reference to the Controler that created it. Missing objects or
	 * actions are stored as null, and the given lists are kept as passed, not copied.
	 */
	public static class Message implements Serializable {
		int err_type;
		String str;
		List concerned_objs;
		List<Action> proposedActions;

		Message(int err_type, String str) {
			this(err_type, str, null, null);
		}

		Message(int err_type, String str, List concerned) {
			this(err_type, str, concerned, null);
		}

		Message(int err_type, String str, List concerned,
				List<Action> proposedActions) {
			this.err_type = err_type;
			this.str = str;
			this.concerned_objs = concerned;
			this.proposedActions = proposedActions;
		}
	}

}
