/*
 * Wraps the jgraph undo manager so that undo, redo, canUndo and canRedo act on the owning graph's
 * layout cache. Between pause() and restart(), incoming edits are dropped instead of recorded.
 */
package fr.prineno.rcr.tallatec.editor;

import javax.swing.event.UndoableEditEvent;

import org.jgraph.graph.GraphUndoManager;

public class TallatecUndoManager extends GraphUndoManager {

	private boolean pauseUndo;
	TallatecJGraph jgraph;

	TallatecUndoManager(TallatecJGraph jgraph) {
		this.jgraph = jgraph;
	}

	public synchronized boolean canUndo() {
		return canUndo(jgraph.getGraphLayoutCache());
	}

	public synchronized boolean canRedo() {
		return canRedo(jgraph.getGraphLayoutCache());
	}

	public synchronized void redo() {
		redo(jgraph.getGraphLayoutCache());
	}

	public synchronized void undo() {
		undo(jgraph.getGraphLayoutCache());
	}

	public void pause() {
		pauseUndo = true;
	}

	public void restart() {
		pauseUndo = false;
	}

	/**
	 * Edits that arrive while paused are discarded and can never be undone later.
	 */
	public void undoableEditHappened(UndoableEditEvent e) {
		if (!pauseUndo) {
			addEdit(e.getEdit());
		}
	}
}
