/*
 * Ungrouping runs in two steps over the editor's selection. First each selected object's graph
 * cell is scanned for children that map to a CGObject, and each such child is recorded in one
 * ParentMap with a null parent. That map is applied in a single edit of the layout cache, and then
 * the cells that had such children are removed through the editor. updateState enables the action
 * only when the editor accepts grouping and something is selected.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.CGObject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.tree.TreeNode;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.ParentMap;

/**
 * The inverse of GroupAction: the vertices nested in the selected containers come out of them,
 * and the containers are removed.
 */
public class UngroupAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_UNGROUP = "ungroup-command";
    private static final String NAME_UNGROUP = "Ungroup";
    private static final String SHORT_DESCRIPTION_UNGROUP = "Ungroup";
    private static final String LONG_DESCRIPTION_UNGROUP = "Take the nested vertices out of the selected nested graphs.";
    private static final int MNEMONIC_KEY_UNGROUP = KeyEvent.VK_U;

    public UngroupAction() {
        super();
        putValue(NAME, NAME_UNGROUP);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_UNGROUP);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_UNGROUP);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UNGROUP));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UNGROUP);
    }

    public void updateState() {
        TallaTecEditor ed = getEditor();
        setEnabled(ed != null && ed.acceptGroupingAction() && ed.getSelectionCount() > 0);
    }

    public void actionPerformed(ActionEvent e) {
        TallaTecEditor ed = getEditor();
        if (ed == null)
            return;
        // The cast requires the editor's component to be a TallatecJGraph.
        TallatecJGraph jgraph = (TallatecJGraph) ed.getComponent();
        ParentMap pm = new ParentMap();
        Vector<CGObject> containers = new Vector<CGObject>();
        for (CGObject cog : ed.getSelectedObjects()) {
            DefaultGraphCell cell = jgraph.getGraphCell(cog);
            // A selected object that has no cell in this graph is skipped.
            if (cell == null)
                continue;
            boolean nests = false;
            for (int i = 0; i < cell.getChildCount(); i++) {
                TreeNode child = cell.getChildAt(i);
                // Children that map to no CGObject are not moved and do not make the cell a
                // container.
                if (jgraph.getCGObject(child) != null) {
                    // In a JGraph ParentMap a null parent moves the child to the top level of the
                    // model.
                    pm.addEntry(child, null);
                    nests = true;
                }
            }
            // Only cells with at least one nested vertex are removed. Selecting a container
            // holding two vertices plus a lone vertex gives two map entries, and only the
            // container is removed.
            if (nests)
                containers.addElement(cog);
        }
        // With no container in the selection, no edit is made and nothing is removed.
        if (containers.isEmpty())
            return;
        // The re-parenting is applied first, so by the time ed.remove runs the nested vertices are
        // no longer children of the containers.
        jgraph.getGraphLayoutCache().edit(null, null, pm, null);
        ed.remove(containers);
    }
}
