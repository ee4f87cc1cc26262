package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.GraphSet;
import fr.prineno.rcr.tallatec2.ui.dialog.MessageTablePanel;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.ResultsView;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;

import net.infonode.docking.View;

/**
 * Results view (answers of the queries) that forwards messages to a MessageTablePanel created for
 * the current project; selecting a result highlights its objects in blue.
 */
public class StdaResultsView extends View implements ResultsView {

    private ITallatecProject pEnv = null;
    private MessageTablePanel table = null;

    public StdaResultsView() {
        super("Results", IconFactory.getViewIcon(), new JLabel("waiting for results"));
    }

    /**
     * Rebuilds the component when the project changes
     */
    @Override
    public void updateView(ITallatecProject pEnv) {
        if (this.pEnv != pEnv) {
            this.pEnv = pEnv;
            this.setComponent(createComponent());
        }
    }

    protected JComponent createComponent() {
        if (pEnv == null) {
            table = null;
            return new JLabel("No project loaded");
        }
        table = new MessageTablePanel(pEnv, Color.blue);
        return table;
    }

    @Override
    public void addMessage(int category, String message, ArrayList<Action> actions) {
        if (table != null)
            table.addMessage(category, message, actions);
    }

    @Override
    public void addMessage(int idGraph, Set<String> ref, int category, String message, ArrayList<Action> actions) {
        if (table != null)
            table.addMessage(idGraph, ref, null, category, message, actions);
    }

    @Override
    public void addMessage(CGraph graph, Set<String> ref, int category, String message, ArrayList<Action> actions) {
        if (table != null)
            table.addMessage(graph, ref, null, category, message, actions);
    }

    /**
     * The avatars are the graph set that holds the graph, for the editor opened on the result.
     */
    @Override
    public void addMessage(CGraph graph, Set<String> ref, int category, String message, ArrayList<Action> actions,
            GraphSet avatars) {
        if (table != null)
            table.addMessage(graph, ref, null, category, message, actions, avatars);
    }

    @Override
    public void clearMessages() {
        if (table != null)
            table.clearMessages();
    }

    /**
     * -1 while no project is loaded.
     */
    @Override
    public int getMessageCount() {
        if (table != null)
            return table.getMessageCount();
        return -1;
    }
}
