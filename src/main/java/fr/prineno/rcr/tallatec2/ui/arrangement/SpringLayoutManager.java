package fr.prineno.rcr.tallatec2.ui.arrangement;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecGraphCell;
import fr.prineno.rcr.tallatec2.ui.edition.TallatecJGraph;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.ToolTipManager;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;

public class SpringLayoutManager {
	// synchronization is on jgraph
	int i = 0;
	protected TallatecJGraph jgraph;
	protected SpringLayout dynSpringLayout = null;
	/**
	 * The running layouter thread, or null when stopped.
	 */
	protected Thread m_layouterThread;
	/**
	 * Listener on the graph model.
	 */
	protected GraphHandler gh = new GraphHandler();
	/**
	 * Stops the layout motion when a mouse button is pressed on the graph.
	 */
	MouseListener ml = new MouseAdapter() {
		public void mousePressed(MouseEvent e) {
			motionStop = true;
		}
	};
	/**
	 * When the drag motion should stop immediately.
	 */
	protected boolean motionStop = false;

	/** true when the graph changed since the layouter last woke */
	private boolean changed = false;

	/**
	 * Registers the model and mouse listeners on the graph; finalize removes both again.
	 */
	public SpringLayoutManager(SpringLayout dynLayout) {
		dynSpringLayout = dynLayout;
		jgraph = dynLayout.getGraph();
		jgraph.getModel().addGraphModelListener(gh);

		jgraph.addMouseListener(ml);
	}

	/**
	 * Allow de-allocation
	 */
	protected void finalize() {
		jgraph.getModel().removeGraphModelListener(gh);
		jgraph.removeMouseListener(ml);
	}

	public synchronized void start() {
		if (m_layouterThread == null) {
			m_layouterThread = new SpringLayoutThread();
			m_layouterThread.start();
		}
	}

	/**
	 * The field is cleared under the lock, but interrupt and join happen outside it. The layouter
	 * must regain this monitor to leave wait(), so joining while holding it would block both
	 * threads.
	 */
	public void stop() {
		Thread layouterThread;
		synchronized (this) {
			layouterThread = m_layouterThread;
			m_layouterThread = null;
		}
		if (layouterThread != null) {
			layouterThread.interrupt();
			try {
				layouterThread.join();
			} catch (InterruptedException iEx) {
			}
		}
	}

	/**
	 * The layouter thread.
	 */
	protected class SpringLayoutThread extends Thread implements FocusListener {
		long startTime = 0;

		public SpringLayoutThread() {
			super("LayoutThreadM");
			setDaemon(true);
		}

		/**
		 * Execute the layout.
		 */
		public void run() {
			// One step under the graph lock before the loop primes the layout with the current
			// contents.
			synchronized (jgraph) { // start condition
				dynSpringLayout.graphContentsChanged();
				dynSpringLayout.notifyGraphLayoutUpdated();
			}
			// Layout edits run with the undo manager paused; it is restarted only while the thread
			// idles.
			jgraph.getEdition().getUndoManager().pause();
			boolean undoPaused = true;
			jgraph.addFocusListener(this);

			int cpt=0; //compteur

			while (true) {
				try {
					boolean hasMoreSteps = false;

					if(motionStop) {
						dynSpringLayout.stopMotion();
					}
					// A burst runs at most 100 steps, and cpt returns to 0 on each idle. The first
					// 30 steps of a burst pass true to executeGraphLayoutStep.
					hasMoreSteps = (cpt<100 &&
							dynSpringLayout.shouldExecuteStep());
					if (hasMoreSteps) {
						Hashtable updates = dynSpringLayout.executeGraphLayoutStep(cpt < 30);
						synchronized (jgraph) {
							jgraph.getGraphLayoutCache().edit(updates, null, null, null);
						}
						// An interrupt during this 20 ms pause or during wait() ends the loop.
						Thread.sleep(20);
						cpt++;
					} else {
						// idle until the model changes
						synchronized (SpringLayoutManager.this) {
							ToolTipManager.sharedInstance().setEnabled(true);
							jgraph.getEdition().getUndoManager().restart();
							undoPaused = false;
							cpt = 0;
							// Woken by notifyAll from GraphHandler. Tooltips are enabled only
							// during this wait.
							while (!changed)
								SpringLayoutManager.this.wait();
							changed = false;
							ToolTipManager.sharedInstance().setEnabled(false);
							jgraph.getEdition().getUndoManager().pause();
							undoPaused = true;
							motionStop = false;
						}
					}
				// stop the thread naturally, without stack trace.
				} catch (InterruptedException ex) {
					if (undoPaused)
						jgraph.getEdition().getUndoManager().restart();
					break;
				} catch (Throwable shouldntHappen) {
					// Any other failure is printed and the loop keeps running.
					shouldntHappen.printStackTrace();
				}
			}
			jgraph.removeFocusListener(this);
		}

		// Motion resumes when the JGraph regains focus and stops when it loses it.
		public void focusGained(FocusEvent e) {
			motionStop = false;
		}

		public void focusLost(FocusEvent e) {
			motionStop = true;
		}

	}

	/**
	 * Our model listener.
	 */
	protected class GraphHandler implements GraphModelListener {
		/**
		 * To react to changes in the model,
		 * pass the inserted and removed elements to the layout algorithm
		 * and wake up the layouter
		 */

		public void graphChanged(GraphModelEvent e) {
			Object[] inserted = e.getChange().getInserted();
			Object[] removed = e.getChange().getRemoved();
			boolean vertex_insertion = false;
			if (inserted != null && inserted.length > 0) {
				synchronized (jgraph) {
					dynSpringLayout.elementsAdded(inserted);
					for (Object o : inserted)
						if (o instanceof TallatecGraphCell)
							vertex_insertion = true;
				}
			}

			if (removed != null && removed.length > 0) {
				synchronized (jgraph) {
					dynSpringLayout.elementsRemoved(removed);
					// A removal always wakes the layouter through notifyGraphChanged, even when a
					// vertex was also inserted.
					notifyGraphChanged();
				}
			}

			// wake up the layouter unless the change comes from it or a vertex was inserted
			synchronized (jgraph) {
				synchronized (SpringLayoutManager.this) {
					// The layouter's own edits must not wake it again.
					if (m_layouterThread != Thread.currentThread() && !vertex_insertion) {
						dynSpringLayout.notifyGraphLayoutUpdated();
						changed = true;
						SpringLayoutManager.this.notifyAll();
					}
				}
			}
		}

		/**
		 * Inform layouter that changes happened to the model
		 */
		protected void notifyGraphChanged() {

			synchronized (SpringLayoutManager.this) {
				dynSpringLayout.notifyGraphLayoutUpdated();
				changed = true;
				SpringLayoutManager.this.notifyAll();
			}
		}

	}

	protected void updateGraph() {
	}

}
