package fr.prineno.rcr.tallatec.util;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec2.ui.util.JGraphSearchable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jgraph.JGraph;

/**
 * Helpers of the views of the TallaTec plug-in: dialog placement and the search bar of editors.
 */
public final class TallatecUtils {

	public static void centerDialog(JDialog dlg) {
		dlg.setLocationRelativeTo((Component) dlg.getParent());
	}

	/**
	 * Ctrl+F in the editor opens, at the bottom of the panel, a bar that finds the vertices by
	 * their labels.
	 */
	public static void addSearchToolToEditor(final JPanel ed_panel, TallaTecEditor editor) {
		final Searchable searchable = new JGraphSearchable((JGraph) editor.getComponent());
		final SearchableBar searchableBar = new SearchableBar(searchable, true);
		searchableBar.setInstaller(new SearchableBar.Installer() {
			public void openSearchBar(SearchableBar searchableBar) {
				ed_panel.add(searchableBar, BorderLayout.PAGE_END);
				ed_panel.invalidate();
				ed_panel.revalidate();
			}

			public void closeSearchBar(SearchableBar searchableBar) {
				ed_panel.remove(searchableBar);
				ed_panel.invalidate();
				ed_panel.revalidate();
			}
		});
		((JComponent) searchable.getComponent()).registerKeyboardAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				searchableBar.getInstaller().openSearchBar(searchableBar);
				searchableBar.focusSearchField();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), JComponent.WHEN_FOCUSED);
	}
}
