package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * In a reduced view of the graph root: the selected concepts become always displayed (their
 * ALWAYS_DISPLAYED property) and the view is rebuilt with their neighbours; if all were already
 * displayed, they are not any more.
 */
public class ShowAction extends EditorAction {
    private static final String ACTION_COMMAND_KEY_SHOW = "show-command";
    private static final String NAME_SHOW = "Show neighbors";
    private static final String SHORT_DESCRIPTION_SHOW = "Show/Hide neighbors";
    private static final String LONG_DESCRIPTION_SHOW = "Selected vertices and neighbors are always displayed";
    private static final int MNEMONIC_KEY_SHOW = KeyEvent.VK_H;

    /** the whole graph of which the editor shows a part */
    protected CGObject root;

    public ShowAction(TallaTecEditor attached_ed, CGObject root) {
        super(attached_ed);
        this.root = root;
        putValue(NAME, NAME_SHOW);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
    }

    protected TallaTecEditor getEditor() {
        return getAttachedEditor() != null ? getAttachedEditor() : super.getEditor();
    }

    public void updateState() {
        TallaTecEditor ed = getEditor();
        setEnabled(ed != null && ed.getSelectionCount() > 0);
    }

    public void actionPerformed(ActionEvent event) {
        TallaTecEditor ed = getEditor();
        if (ed == null)
            return;
        Vector<CGObject> selected = new Vector<CGObject>();
        boolean show = false;
        for (CGObject cog : ed.getSelectedObjects()) {
            if (cog.getNature() != 1)
                continue;
            selected.addElement(cog);
            if (!Boolean.TRUE.equals(cog.getPropertyValue("ALWAYS_DISPLAYED")))
                show = true;
        }
        for (CGObject cog : selected)
            cog.addProperty(new BooleanProperty("ALWAYS_DISPLAYED", show, "always displayed"));
        // the view keeps what it shows, with the concepts one relation away from the shown ones
        Hashtable selection = new Hashtable();
        for (CGObject cog : ed.getAllVertices())
            if (cog.getNature() == 1)
                selection.put(cog.getId(), cog);
        Hashtable shown = new Hashtable();
        for (CGObject cog : selected)
            shown.put(cog.getId(), cog);
        if (show)
            for (Iterator<CGObject> i = ((SGGraphProperty) root.getProperty("GRAPH_PROPERTY")).reducedProperty(shown, 1)
                    .getConceptIterator(); i.hasNext();) {
                CGObject cog = i.next();
                selection.put(cog.getId(), cog);
            }
        EditorManager.instance().replaceReducedGraph(root, show, selection);
    }
}
