package fr.prineno.rcr.tallatec.appli.util;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * The tabs of the editors, each one with its toolbar above its graph and known by an id (the id
 * of the graph or the name of the hierarchy). Other panels may stand in tabs too. The change
 * listeners (the actions) are told when the current editor or its graph changes, and the
 * editor's listeners are told when its tab closes.
 */
public class EditorTabbedPane extends JTabbedPane implements TallatecEditorListener {

    /** the panel of an editor's tab */
    protected static class EditorPanel extends JPanel {
        protected String id;
        protected TallaTecEditor editor;
        protected JToolBar toolBar;

        EditorPanel(TallaTecEditor editor, String id, JToolBar toolBar) {
            super(new BorderLayout());
            this.editor = editor;
            this.id = id;
            this.toolBar = toolBar;
            if (toolBar != null)
                add(toolBar, BorderLayout.NORTH);
            add(new JScrollPane(editor.getComponent()), BorderLayout.CENTER);
        }
    }

    /** the letter of the editor on a square of its color */
    protected static class MnemonicIcon implements Icon {
        protected Color color;
        protected char c;

        MnemonicIcon(Color color, char c) {
            this.color = color;
            this.c = c;
        }

        public void paintIcon(Component comp, Graphics g, int x, int y) {
            g.setColor(color);
            g.fillRect(x, y, 12, 12);
            g.setColor(Color.black);
            g.drawRect(x, y, 12, 12);
            g.setFont(new Font("SansSerif", Font.BOLD, 10));
            g.drawString(String.valueOf(c), x + 3, y + 10);
        }

        public int getIconWidth() {
            return 13;
        }

        public int getIconHeight() {
            return 13;
        }
    }

    public EditorTabbedPane() {
        super(JTabbedPane.TOP);
    }

    protected EditorPanel getPanelAt(int index) {
        if (index < 0 || index >= getTabCount() || !(getComponentAt(index) instanceof EditorPanel))
            return null;
        return (EditorPanel) getComponentAt(index);
    }

    /** the index of the editor known by id, or -1 */
    public int getEditorIndex(String id) {
        for (int i = 0; i < getTabCount(); i++)
            if (getPanelAt(i) != null && getPanelAt(i).id.equals(id))
                return i;
        return -1;
    }

    public TallaTecEditor getEditorAt(int index) {
        EditorPanel panel = getPanelAt(index);
        return panel == null ? null : panel.editor;
    }

    public TallaTecEditor getEditor(String id) {
        return getEditorAt(getEditorIndex(id));
    }

    public boolean isEditorOpened(String id) {
        return getEditorIndex(id) >= 0;
    }

    /** inserts the editor's tab at index, or last when index is negative */
    public void insertEditor(TallaTecEditor editor, String id, JToolBar toolBar, int index) {
        if (index < 0 || index > getTabCount())
            index = getTabCount();
        Icon icon = editor.getMnemonicColor() == null ? null : new MnemonicIcon(editor.getMnemonicColor(), editor.getMnemonic());
        insertTab(editor.getTitle(), icon, new EditorPanel(editor, id, toolBar), id, index);
        // the editor's undo history starts here: the loading of its graph is not undone
        if (editor.getComponent() instanceof TallatecJGraph)
            ((TallatecJGraph) editor.getComponent()).getUndoManager().discardAllEdits();
        editor.addListener(this);
    }

    public void addEditor(TallaTecEditor editor, String id, JToolBar toolBar) {
        insertEditor(editor, id, toolBar, -1);
    }

    /** selects the editor known by id; false when it is not opened */
    public boolean selectEditor(String id) {
        int index = getEditorIndex(id);
        if (index >= 0)
            setSelectedIndex(index);
        return index >= 0;
    }

    public TallaTecEditor getCurrentEditor() {
        return getEditorAt(getSelectedIndex());
    }

    public JToolBar getCurrentToolBar() {
        EditorPanel panel = getPanelAt(getSelectedIndex());
        return panel == null ? null : panel.toolBar;
    }

    public String getCurrentId() {
        EditorPanel panel = getPanelAt(getSelectedIndex());
        return panel == null ? null : panel.id;
    }

    public void removeEditor(String id) {
        int index = getEditorIndex(id);
        if (index >= 0)
            remove(index);
    }

    /** tells the change listeners (the actions) to update their state */
    public void update() {
        fireStateChanged();
    }

    public void editorChanged(boolean selection) {
        update();
    }

    /** every removal of a tab comes here: the editor's listeners hear of it while it is still in */
    public void removeTabAt(int index) {
        EditorPanel panel = getPanelAt(index);
        if (panel != null)
            panel.editor.fireEditorClosed(panel.id);
        super.removeTabAt(index);
    }
}
