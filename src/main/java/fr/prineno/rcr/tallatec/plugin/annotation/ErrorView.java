package fr.prineno.rcr.tallatec.plugin.annotation;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.MessageTablePanel;
import fr.prineno.rcr.tallatec.kernel.ProjectEnvironment;
import fr.prineno.rcr.tallatec.kernel.view.ErrorsView;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectProperty;
import fr.prineno.rcr.tallatec.plugin.PluginTallatecView;
import fr.prineno.rcr.tallatec.plugin.TallatecPluginProject;

import java.util.Vector;

import org.eclipse.jface.action.IToolBarManager;

/**
 * The messages of the control of the project. Selecting a message highlights its objects in the
 * editor that shows them, opening the annotation of its graph first when no editor does.
 */
public class ErrorView extends PluginTallatecView implements ErrorsView {

	public static final String ID = "ErrorView"; //$NON-NLS-1$

	protected ProjectMessagePanel panel = new ProjectMessagePanel();

	public ErrorView() {
		super(false);
	}

	/**
	 * The message table of TallaTec, whose messages are shown in the editors of the views of the
	 * project: they have no hierarchy editors, and their graphs are all open in the views.
	 */
	public static class ProjectMessagePanel extends MessageTablePanel {

		protected TallatecPluginProject project = null;
		protected TallaTecEditor current = null;

		protected TallaTecEditor getCurrentEditor() {
			return current;
		}

		protected boolean selectEditor(ErrorMessage errmsg) {
			return showOnGraph(errmsg) != null;
		}

		protected TallaTecEditor openEditor(ErrorMessage errmsg) {
			return showOnGraph(errmsg);
		}

		protected TallaTecEditor showOnGraph(ErrorMessage errmsg) {
			if (current != null)
				current.unHighlight();
			current = project == null ? null
					: ((AnnotationViewHandler) project.getViewHandler()).showObjects(errmsg.getGraph(), errmsg.getConcernedObjects());
			return current;
		}
	}

	public void updateView(ProjectEnvironment pEnv) {
		last_pEnv = (TallatecPluginProject) pEnv;
		panel.project = last_pEnv;
		if (getComponent() != panel)
			setComponent(panel);
		if (pEnv != null)
			((AnnotationViewHandler) pEnv.getViewHandler()).setErrorView(this);
	}

	public void addMessage(CGObject graph, Vector concerned_objs, int message_type, String message, Vector actions) {
		panel.addMessage(graph, concerned_objs, message_type, message, actions);
	}

	public void addMessage(CGObject graph, Vector concerned_objs, CGObjectProperty property, Vector actions) {
		panel.addMessage(graph, concerned_objs, property, actions);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs, int message_type, String message, Vector actions) {
		panel.addMessage(num_hierarchy, concerned_objs, message_type, message, actions);
	}

	public void addMessage(int num_hierarchy, Vector concerned_objs, CGObjectProperty property, Vector actions) {
		panel.addMessage(num_hierarchy, concerned_objs, property, actions);
	}

	public void addMessage(int message_type, String message, Vector actions) {
		panel.addMessage(message_type, message, actions);
	}

	public void clearMessages() {
		panel.clearMessages();
	}

	public int getMessageCount() {
		return panel.getMessageCount();
	}

	public void addTallatecActions(IToolBarManager manager) {
	}
}
