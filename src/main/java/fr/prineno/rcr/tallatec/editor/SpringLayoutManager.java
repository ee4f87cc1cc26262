package fr.prineno.rcr.tallatec.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;

/**
 * Runs a SpringLayout on its own thread until stop: bursts of at most 100 steps, 20 ms apart,
 * then a wait for the next change of the graph. A mouse press on the graph stops the motion. The
 * moves of the layout are not recorded for undo.
 */
public class SpringLayoutManager {

	protected SpringLayout layout;
	protected TallatecJGraph jgraph;
	protected Thread thread;

	/** wakes the layout when the graph changes, unless the change is the layout's own */
	protected GraphModelListener gh = new GraphModelListener() {
		public void graphChanged(GraphModelEvent e) {
			synchronized (SpringLayoutManager.this) {
				if (Thread.currentThread() != thread && !layoutEdit) {
					layout.graphChanged();
					changed = true;
					SpringLayoutManager.this.notifyAll();
				}
			}
		}
	};

	protected MouseListener ml = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			layout.stopMotion();
		}
	};

	/** true while a step is applied on the graph */
	protected boolean layoutEdit = false;

	/** true when the graph changed since the layout last woke */
	private boolean changed = false;

	public SpringLayoutManager(SpringLayout layout) {
		this.layout = layout;
		jgraph = layout.getGraph();
	}

	public synchronized void start() {
		if (thread != null)
			return;
		jgraph.getModel().addGraphModelListener(gh);
		jgraph.addMouseListener(ml);
		thread = new Thread("SpringLayout") {
			public void run() {
				try {
					while (!isInterrupted()) {
						for (int step = 0; step < 100 && layout.shouldExecuteStep(); step++) {
							final Map updates = layout.executeGraphLayoutStep();
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									jgraph.getUndoManager().pause();
									layoutEdit = true;
									try {
										jgraph.getGraphLayoutCache().edit(updates, null, null, null);
									} finally {
										layoutEdit = false;
										jgraph.getUndoManager().restart();
									}
								}
							});
							Thread.sleep(20);
						}
						synchronized (SpringLayoutManager.this) {
							while (!changed)
								SpringLayoutManager.this.wait();
							changed = false;
						}
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** stops the layout thread and waits for its end */
	public void stop() {
		Thread t;
		synchronized (this) {
			t = thread;
			thread = null;
		}
		if (t == null)
			return;
		t.interrupt();
		try {
			if (!SwingUtilities.isEventDispatchThread())
				t.join();
		} catch (InterruptedException e) {
		}
		jgraph.getModel().removeGraphModelListener(gh);
		jgraph.removeMouseListener(ml);
	}
}
