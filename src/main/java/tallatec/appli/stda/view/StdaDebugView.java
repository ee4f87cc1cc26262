/*
 * A docking view titled "Debug" that is fixed in place: docking, undocking, minimising, maximising
 * and dragging are all switched off. updateView always replaces its content with a "debug mode
 * off" label, and it ignores editor changes.
 */
package tallatec.appli.stda.view;

import fr.prineno.rcr.tallatec2.kernel.model.CgObject;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;
import fr.prineno.rcr.tallatec2.ui.view.DebugView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;

import net.infonode.docking.View;

public class StdaDebugView extends View implements DebugView {

    private ITallatecProject last_pEnv = null;
    private CgObject currentCGObject = null;
    private JTree tree;
    private JGraphEdition currentEditor = null;

    public StdaDebugView() {
        // Starts with a version label as content until updateView replaces it.
        super("Debug", IconFactory.getViewIcon(), new JLabel("TallaTec 1.1b"));
        getWindowProperties().setDockEnabled(false);
        getWindowProperties().setMinimizeEnabled(false);
        getWindowProperties().setMaximizeEnabled(false);
        getWindowProperties().setUndockEnabled(false);
        getWindowProperties().setUndockOnDropEnabled(false);
        getWindowProperties().setDragEnabled(false);
    }

    @Override
    public void editorChanged(JGraphEdition ed, boolean selection, boolean move) {
    }

    /**
     * Returns a placeholder label while last_pEnv is null; otherwise a panel with the tree in a
     * scroll pane and a small status label below.
     */
    protected Component createComponent() {
        if (last_pEnv == null) {
            return new JLabel("No hierarchy loaded");
        }

        JPanel panel = new JPanel();

        panel.setLayout(new BorderLayout());
        JLabel label = new JLabel();
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        panel.add(label, BorderLayout.SOUTH);
        label.setFont(new Font("SansSerif", Font.PLAIN, 11));
        return panel;
    }

    @Override
    public void updateView(ITallatecProject pEnv) {
        setComponent(new JLabel("debug mode off"));
    }
}
