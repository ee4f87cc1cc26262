/*
 * A docking view titled "Errors" that shows a message table for the current project. updateView
 * builds the table only when the project changes. Each addMessage overload, clearMessages and
 * getMessageCount forward to that table. Until a table exists, messages are dropped and the count
 * reads -1.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.ui.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.ErrorsView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

public class StdaErrorsView extends View implements ErrorsView {

    private ITallatecProject pEnv = null;
    /**
     * Stays null until a project has been loaded; every forwarding method tests it first.
     */
    private MessageTablePanel table = null;

     /**
     * Constructor with default values for arguments
     */
    public StdaErrorsView() {
        super("Errors", IconFactory.getViewIcon(), new JLabel("waiting for error list"));
    }

	/* ------------------------------------------------ 	*
	 *				Component management				 		*
	 * ------------------------------------------------- 	*/
	/**
	 * Rebuilds the component when the project changes
	 */
    @Override
    public void updateView(ITallatecProject pEnv) {
        // Compares by reference, so passing the same project object again keeps the existing table
        // and its messages.
        if (this.pEnv != pEnv) {
            this.pEnv = pEnv;

			/*
             * this is not the same project, so we must create a new component
			 */
            this.setComponent(createComponent());
        }
    }

	/**
	 * Creates the message table for the current project
	 */
    protected JComponent createComponent() {
        if (pEnv == null) {
            return new JLabel("No project loaded");
        }

        // Each new project gets a fresh table, so messages from the previous project are not
        // carried over.
        table = new MessageTablePanel(pEnv, Color.red);

        return table;
    }
    
    /* --------------------------------------------------------------	*
	 *							Messages Management						*
	 * ------------------------------------------------------------- 	*/
    
    @Override
    public void addMessage(CGraph graph,
            Set<String> concerned_objs,
            int message_type,
            String message,
            ArrayList<Action> actions) {
        // The variants without edges pass null for the concerned edges.
        addMessage(graph, concerned_objs, null, message_type, message, actions);
    }
    
    @Override
    public void addMessage(CGraph graph, 
			Set<String> concerned_objs, 
			Set<IEdge> concerned_edges, 
			int message_type, 
			String message, 
			ArrayList<Action> actions)
	{
		if (table != null)
			table.addMessage(graph, concerned_objs, concerned_edges, message_type, message, actions);
    }
    
    @Override
    public void addMessage(int num_hierarchy, 
			Set<String> concerned_objs, 
			int message_type, 
			String message, 
			ArrayList<Action> actions) {
        addMessage(num_hierarchy, concerned_objs, null, message_type, message, actions);
    }

    @Override
    public void addMessage(int num_hierarchy, 
			Set<String> concerned_objs, 
			Set<IEdge> concerned_edges, 
			int message_type, 
			String message, 
			ArrayList<Action> actions)
	{
		if (table != null)
			table.addMessage(num_hierarchy, concerned_objs, concerned_edges, message_type, message, actions);
    }
    
    @Override
    public void addMessage(int message_type, String message, ArrayList<Action> actions)
	{
		if (table != null)
			table.addMessage(message_type, message, actions);
    }

    @Override
    public void clearMessages()
	{
		if (table != null)
			table.clearMessages();
    }
    
    @Override
    public int getMessageCount()
	{
		if (table != null)
			return table.getMessageCount();
		// Returns -1 rather than 0 so a caller can tell "no table yet" apart from an empty table.
		return -1;
    }
}
