/*
 * Exercises the program's Cogitant and CogServ connections against servers started in this JVM on
 * loopback ports. start launches the shared program if needed, runs CogitantServer.main on a
 * daemon thread at TallatecMainTest.cogitantPort, waits until it accepts connections, and then
 * starts CogServServer on a free port. Helpers find toolbar buttons by action class, fill the
 * login dialog, and build a query by copying a concept type from the type tree into the query
 * editor; results are read back by double-clicking each result row and collecting the highlighted
 * vertices. Connection state is held by the CogitantClient and CogServClient singletons, which all
 * tests share, so each test disconnects what it connected.
 */
package fr.prineno.rcr.tallatec.appli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.jgraph.graph.GraphConstants;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cogitant.server.CogServServer;
import cogitant.server.CogitantServer;
import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.action.CogServConnectionAction;
import fr.prineno.rcr.tallatec.appli.action.CogitantConnectionAction;
import fr.prineno.rcr.tallatec.appli.action.QueryAction;
import fr.prineno.rcr.tallatec.editor.TallatecJGraph;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.xml.CogServClient;
import fr.prineno.rcr.tallatec.xml.CogitantClient;

/**
 * The Cogitant and CogServ jobs of the started program on the sample project, against the stand-ins
 * started here on loopback ports.
 */
class ServerJobsTest {

	/**
	 * The shared EditorManager, taken from TallatecMainTest.
	 */
	static EditorManager em;
	/**
	 * The port the CogServ server was started on, found free at start.
	 */
	static int cogservPort;

	@TempDir
	Path dir;

	@BeforeAll
	static void start(@TempDir Path home) throws Exception {
		if (TallatecMainTest.em == null)
			TallatecMainTest.start(home);
		em = TallatecMainTest.em;
		// A daemon thread, so the server does not keep the JVM alive after the tests.
		Thread cogitant = new Thread(() -> {
			try {
				CogitantServer.main(new String[] { "-port", "" + TallatecMainTest.cogitantPort, "-address", "127.0.0.1" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		cogitant.setDaemon(true);
		cogitant.start();
		// Polls every 100 ms; the ConnectException is rethrown on the 52nd failed attempt, so the
		// wait is about five seconds at most.
		for (int tries = 0;; tries++) {
			try (Socket listening = new Socket(InetAddress.getLoopbackAddress(), TallatecMainTest.cogitantPort)) {
				break;
			} catch (ConnectException e) {
				if (tries > 50)
					throw e;
				Thread.sleep(100);
			}
		}
		// Binding port 0 gets a port from the system; it is closed again and its number is handed
		// to CogServServer.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			cogservPort = free.getLocalPort();
		}
		CogServServer.main(new String[] { "-port", "" + cogservPort, "-address", "127.0.0.1" });
	}

	/** the action of the first button of that class in the window (toolbars) */
	static Action button(Container c, Class<?> type) {
		// Walks getComponents only, so items inside JMenus are not reached; the search finds
		// buttons on the toolbars.
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && type.isInstance(((AbstractButton) child).getAction()))
				return ((AbstractButton) child).getAction();
			if (child instanceof Container) {
				Action a = button((Container) child, type);
				if (a != null)
					return a;
			}
		}
		return null;
	}

	static Action button(Class<?> type) {
		Action a = button(TallatecMainTest.frame().getContentPane(), type);
		assertNotNull(a, "no button " + type.getSimpleName());
		return a;
	}

	static void run(Action a) throws Exception {
		assertTrue(a.isEnabled(), a.getValue(Action.NAME) + " enabled");
		SwingUtilities.invokeAndWait(() -> a.actionPerformed(null));
	}

	/**
	 * Appends every descendant of the given type in depth-first component order and returns the
	 * same list; callers rely on that order to pick fields by index.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type, List<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				all((Container) child, type, found);
		}
		return found;
	}

	/** File > Connect to Cogitant */
	static void connectToCogitant() throws Exception {
		TallatecMainTest.fire("File", "Connect to Cogitant");
		// Fails unless the Cogitant client reports itself connected after the menu item has run.
		assertTrue(CogitantClient.getInstance().isConnected());
	}

	/** the CogServ button, its login dialog filled as given */
	static void loginToCogServ(String url) throws Exception {
		TallatecMainTest.answer("Connect", w -> {
			// The first three text fields in component order are taken as address, user and
			// password.
			List<JTextField> fields = all(w, JTextField.class, new ArrayList<JTextField>());
			fields.get(0).setText(url);
			fields.get(1).setText("me");
			fields.get(2).setText("secret");
		});
		run(button(CogServConnectionAction.class));
	}

	/**
	 * The query of one generic concept of that type, dragged from the concept types to the query
	 * editor, run by the Query button; the vertices that a double click on each result highlights,
	 * as "fact>vertex".
	 */
	static List<String> query(String type) throws Exception {
		JTree tree = em.h_tree[0];
		// Selects the type's node in the tree, so the transfer exports that type.
		tree.setSelectionPath(TallatecMainTest.pathOf(tree, type));
		Clipboard clipboard = new Clipboard("drag");
		// A private clipboard replaces a real drag: the tree exports the selection to it and the
		// query graph imports it from there.
		tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
		// Selects the query editor so that the Query button works on it.
		em.selectEditor("$TALLATEC_REQUEST$");
		JComponent graph = (JComponent) em.getQueryEditor().getComponent();
		assertTrue(graph.getTransferHandler().importData(graph, clipboard.getContents(null)));
		run(button(QueryAction.class));
		List<String> results = new ArrayList<String>();
		JTable table = em.getResultListPane().jTable;
		for (int row = 0; row < table.getRowCount(); row++) {
			// The previous highlight is removed first, so only the vertices highlighted for this
			// row are counted.
			if (em.getCurrentEditor() != null)
				em.getCurrentEditor().unHighlight();
			table.setRowSelectionInterval(row, row);
			// A synthetic click with a click count of 2 at (5, 5) acts as the double click on the
			// selected row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			TallaTecEditor ed = em.getCurrentEditor();
			for (CGObject v : ed.getAllVertices())
				if (GraphConstants.getLineWidth(((TallatecJGraph) ed.getComponent()).getGraphCell(v).getAttributes()) == 3f)
					results.add(em.getCurrentGraph().getId() + ">" + v.getPropertyValue("DISPLAY_TEXT"));
		}
		// Sorted in natural order, so the comparison does not depend on the order of the result
		// rows.
		results.sort(null);
		return results;
	}

	/** the CogServ stand-in's page on the session */
	static String monitor() {
		try (InputStream in = new URL("http://" + CogServClient.getInstance().getMonitorUrl()).openStream()) {
			return new String(in.readAllBytes());
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	void connectToCogitantReachesTheStandInOfTheStartOptionsAndTheToolbarToggleDisconnects() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		// The client's address and port must be the ones given at program start.
		assertEquals("127.0.0.1", CogitantClient.COGITANT_IP);
		assertEquals(TallatecMainTest.cogitantPort, CogitantClient.COGITANT_PORT);
		connectToCogitant();
		// Once connected, the menu item text changes to offer disconnecting.
		assertEquals("Disconnect from Cogitant", TallatecMainTest.menuItem("File", "Disconnect from Cogitant").getText());
		Action toggle = button(CogitantConnectionAction.class);
		run(toggle);
		assertFalse(CogitantClient.getInstance().isConnected());
		// The same toolbar action switches back and forth, and its name follows the state.
		run(toggle);
		assertTrue(CogitantClient.getInstance().isConnected());
		assertEquals("Disconnect from Cogitant", toggle.getValue(Action.NAME));
		run(toggle);
		assertFalse(CogitantClient.getInstance().isConnected());
	}

	@Test
	void queryFindsTheProjectionsInTheFactsAndADoubleClickHighlightsThem() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		connectToCogitant();
		try {
			// Man and Woman are kinds of Person, City is not
			assertEquals(List.of("_g1>Man: John", "_g1>Woman: Mary", "_g2>Woman: Mary"), query("Person"));
		} finally {
			TallatecMainTest.fire("File", "Disconnect from Cogitant");
		}
	}

	@Test
	void cogServLogsInCommitsTheFactsAnswersQueriesAndItsDialogDisconnects() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		// a refused login shows the dialog again with the reason, until cancelled
		int closed;
		// Binding and then releasing a port leaves a port with nothing listening, so the login is
		// refused.
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = free.getLocalPort();
		}
		// A one-element array lets the watcher thread hand the reason back to the test.
		String[] reason = new String[1];
		// The watcher checks every 50 ms, 200 times at most, for a showing login dialog whose text
		// no longer starts with "identification", records that text and queues a click on Cancel.
		Thread cancel = new Thread(() -> {
			for (int n = 0; n < 200 && reason[0] == null; n++) {
				for (Window w : Window.getWindows()) {
					JTextArea text = w instanceof LoginDialog && w.isShowing() ? all(w, JTextArea.class, new ArrayList<JTextArea>()).get(0) : null;
					if (text != null && !text.getText().startsWith("identification")) {
						reason[0] = text.getText();
						SwingUtilities.invokeLater(TallatecMainTest.find(w, AbstractButton.class, "Cancel")::doClick);
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		cancel.setDaemon(true);
		cancel.start();
		// The login dialog blocks the event thread, so only the separate watcher thread can answer
		// it.
		loginToCogServ("127.0.0.1:" + closed);
		assertFalse(CogServClient.getInstance().isConnected());
		assertTrue(reason[0].contains("Connection refused"), reason[0]);

		// An address with scheme and trailing slash must be accepted too.
		loginToCogServ("http://127.0.0.1:" + cogservPort + "/");
		Action cogserv = button(CogServConnectionAction.class);
		assertTrue(CogServClient.getInstance().isConnected());
		assertEquals("Disconnect from CogServ", cogserv.getValue(Action.NAME));
		// After login, both facts of the sample are committed.
		assertEquals(2, CogServClient.getInstance().getCommitedGraphs().size());
		assertEquals(List.of("_g1>Woman: Mary", "_g2>Woman: Mary"), query("Woman"));

		Vector<String> labels = new Vector<String>();
		// The handler records the dialog labels, presses submit again, reads the monitor page,
		// then clears the cache, in that order before Disconnect.
		TallatecMainTest.answer("Disconnect", w -> {
			for (JLabel l : all(w, JLabel.class, new ArrayList<JLabel>()))
				labels.add(l.getText());
			// submit again sends the support anew, typed individuals included
			TallatecMainTest.find(w, AbstractButton.class, "submit again").doClick();
			labels.add(monitor());
			TallatecMainTest.find(w, AbstractButton.class, "clear cache").doClick();
			labels.add(CogServClient.getInstance().getCommitedGraphs().size() + " after clear cache");
		});
		run(cogserv);
		assertTrue(labels.contains("URL: http://127.0.0.1:" + cogservPort + "/"), labels.toString());
		assertTrue(labels.contains("3 graphs commited to cogitant server"), labels.toString());
		assertTrue(labels.contains("0 after clear cache"), labels.toString());
		// The entry before the last is the monitor page read after submit again; it must list an
		// individual line naming the sample individual.
		assertTrue(labels.get(labels.size() - 2).matches("(?s).*individual \\d+ John : \\d+\n.*"), labels.toString());
		assertFalse(CogServClient.getInstance().isConnected());
		assertEquals("Connect to CogServ", cogserv.getValue(Action.NAME));

		// a password that the address of the login must encode
		CogServClient.getInstance().login("127.0.0.1:" + cogservPort, "me", "50%secret");
		assertTrue(CogServClient.getInstance().isConnected());
		CogServClient.getInstance().disconnect();
	}

	@Test
	void closeAllDeletesTheSupportOnTheServer() throws Exception {
		TallatecMainTest.openSampleCopy(dir);
		loginToCogServ("127.0.0.1:" + cogservPort);
		// The monitor page must describe the sample's support as sent at login.
		assertTrue(monitor().contains("environment 0: 5 concept types, 4 relation types, 3 individuals, 2 graphs"));
		TallatecMainTest.fire("File", "Close all");
		try {
			// After Close all, the server must no longer list any environment.
			assertFalse(monitor().contains("environment"));
		} finally {
			// The answer is set before the button runs, so the disconnect dialog is closed with
			// Disconnect.
			TallatecMainTest.answer("Disconnect", null);
			run(button(CogServConnectionAction.class));
		}
	}
}
