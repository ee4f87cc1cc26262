/*
 * Checks that the tab pane tracks editors by id next to plain tabs. It keeps index, selection,
 * current toolbar and current id consistent after inserts at given positions. It passes editor
 * changes on to its change listeners, and it tells an editor's listeners of a close while the id
 * still counts as open.
 */
package fr.prineno.rcr.tallatec.appli.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;

class EditorTabbedPaneTest {

	/**
	 * Builds an editor and attaches a graph component to it; the component is not kept, since only
	 * its construction is needed here.
	 */
	static TallaTecEditor editor(String title) {
		TallaTecEditor ed = new TallaTecEditor(title);
		new TallatecJGraph(ed);
		return ed;
	}

	@Test
	void editorsByIdAndTheirClosingTold() {
		EditorTabbedPane pane = new EditorTabbedPane();
		TallaTecEditor g1 = editor("first graph"), g2 = editor("second graph");
		g1.setMnemonic(Color.blue, 'F');
		JToolBar tb = new JToolBar();
		pane.insertEditor(g1, "g1", tb, -1);
		pane.addTab("Module:m", new JPanel());
		// Index -1 put g1 at 0 and the module tab went to 1, so inserting g2 at 0 leaves g2, g1,
		// then the plain panel, which is why index 2 has no editor.
		pane.insertEditor(g2, "g2", null, 0);
		assertEquals("second graph", pane.getTitleAt(0));
		assertEquals(1, pane.getEditorIndex("g1"));
		assertSame(g1, pane.getEditor("g1"));
		assertNull(pane.getEditorAt(2));
		assertTrue(pane.selectEditor("g1"));
		// An unknown id gives false and leaves the selection on g1.
		assertFalse(pane.selectEditor("g3"));
		assertSame(g1, pane.getCurrentEditor());
		assertSame(tb, pane.getCurrentToolBar());
		assertEquals("g1", pane.getCurrentId());

		// the actions listening to the pane hear of a change in the current editor
		int[] changes = { 0 };
		pane.addChangeListener(e -> changes[0]++);
		g1.fireEditorChanged(true);
		assertTrue(changes[0] > 0);

		List<String> closed = new ArrayList<String>();
		g1.addListener(new TallatecEditorListener() {
			public void editorChanged(boolean selection) {
			}

			public void editorClosed(String id) {
				// The pane still lists the id as open while listeners hear of the close, so they
				// are told before the id is dropped.
				assertTrue(pane.isEditorOpened(id));
				closed.add(id);
			}
		});
		// Removing by tab index, not by id, still reaches the editor's close notification.
		pane.remove(pane.getSelectedIndex());
		assertEquals(List.of("g1"), closed);
		assertFalse(pane.isEditorOpened("g1"));
		pane.removeEditor("g2");
		// Only the plain module tab remains, and no editor is current.
		assertEquals(1, pane.getTabCount());
		assertNull(pane.getCurrentEditor());
	}
}
