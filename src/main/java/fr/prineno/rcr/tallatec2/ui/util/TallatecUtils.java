package fr.prineno.rcr.tallatec2.ui.util;

import com.jidesoft.swing.Searchable;
import com.jidesoft.swing.SearchableBar;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;

import org.jgraph.JGraph;

/**
 * Stateless helpers for graph cloning, dialog placement, wait cursors, time formatting and editor
 * search bars.
 */
public final class TallatecUtils {
	/**
	 * Has no overrides: it is registered on the glass pane only so that the visible glass pane
	 * takes mouse events and clicks do not reach the window beneath while waiting.
	 */
	private static final MouseAdapter mouseAdapter = new MouseAdapter() {

	};

	public TallatecUtils() {
	}

	/**
	 * Clones a CGraph. The project and the new name are not used.
	 * 
	 * @param graph
	 *            the graph to clone
	 * @return the clone
	 */
	public static CGraph cloneGraph(ITallatecProject pEnv, CGraph graph, String newName) {
		// The project and the new name are ignored; the result is whatever CGraph.clone returns.
		CGraph newgraph = (CGraph) graph.clone();
		return newgraph;
	}

	public static void centerDialog(JDialog dlg) {
		dlg.setLocationRelativeTo((Component) dlg.getParent());
	}

	/**
	 * Utility to set mouse cursor to watch and gray out everything else
	 * 
	 * @param component
	 *            to set in "wait" state
	 */

	public static void startWaitCursor(Component component) {
		if (component instanceof JComponent) {
			// The component must already sit inside a window whose top-level ancestor is a
			// RootPaneContainer; otherwise this cast or the next line fails.
			RootPaneContainer root = (RootPaneContainer) ((JComponent) component).getTopLevelAncestor();
			root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			root.getGlassPane().addMouseListener(mouseAdapter);
			root.getGlassPane().setVisible(true);
		} else {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}
	}

	/**
	 * Utility to reset component to normal cursor state.
	 * 
	 * @param component
	 *            the component to reset (use same as in startWaitCursor)
	 */

	public static void stopWaitCursor(Component component) {
		if (component instanceof JComponent) {
			RootPaneContainer root = (RootPaneContainer) ((JComponent) component).getTopLevelAncestor();
			root.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			// Removes the same shared listener that startWaitCursor added, so the two calls must
			// be paired on the same window.
			root.getGlassPane().removeMouseListener(mouseAdapter);
			root.getGlassPane().setVisible(false);
		} else {
			component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	/**
	 * Returns the actual hour as String
	 * 
	 * @return hh:mm:ss string (two digits each)
	 */
	public static String formatActualTime() {
		Calendar cal = Calendar.getInstance();
		String time;
		int heure = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// Pads each field to two digits, e.g. 9:05:07 gives "09:05:07".
		if (heure < 10) {
			time = "0" + heure;
		} else {
			time = "" + heure;
		}
		if (minute < 10) {
			time += ":0" + minute;
		} else {
			time += ":" + minute;
		}
		int seconds = cal.get(Calendar.SECOND);
		if (seconds < 10) {
			time += ":0" + seconds;
		} else {
			time += ":" + seconds;
		}
		return time;
	}

	/**
	 * Utility to add a search tool in an editor
	 * 
	 * @param ed_panel
	 * @param edition
	 */

	public static void addSearchToolToEditor(final JPanel ed_panel, JGraphEdition edition) {
		addSearchToolToEditor(ed_panel, (TallatecJGraph) edition.getComponent(), "search text");
	}

	/** The same search bar on any graph (the plug-in's editors too), showing initialText at first. */
	public static void addSearchToolToEditor(final JPanel ed_panel, JGraph graph, String initialText) {
		final Searchable searchable = new JGraphSearchable(graph);
		// The search runs once the typing pauses; the bar needs it so, as it searches its initial
		// text before it has built all its fields.
		searchable.setSearchingDelay(200);
		final SearchableBar searchableBar = new SearchableBar(searchable, initialText, true);
		// The bar is attached at the bottom of ed_panel on open and removed on close; revalidate
		// makes the layout take the change.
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
			@Override
			public void actionPerformed(ActionEvent e) {
				searchableBar.getInstaller().openSearchBar(searchableBar);
				searchableBar.focusSearchField();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK),
				JComponent.WHEN_FOCUSED);
	}

}
