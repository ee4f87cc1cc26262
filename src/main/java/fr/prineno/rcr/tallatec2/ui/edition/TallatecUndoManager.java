package fr.prineno.rcr.tallatec2.ui.edition;

import javax.swing.event.UndoableEditEvent;

import org.jgraph.graph.GraphUndoManager;

/**
 * Every operation passes the graph's layout cache as source, so the JGraph manager works out undo
 * and redo steps for that view.
 */
public class TallatecUndoManager extends GraphUndoManager
{

    /**
     * If set then undoableEditHappened will not add anything to the command history.
     */
    private boolean pauseUndo;

    TallatecJGraph jgraph;

    /**
     * Constructor
     */
    TallatecUndoManager(TallatecJGraph jgraph)
    {
        this.jgraph = jgraph;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jgraph.graph.GraphUndoManager#canUndo()
     */
    @Override
    public synchronized boolean canUndo()
    {
        return canUndo(jgraph.getGraphLayoutCache());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jgraph.graph.GraphUndoManager#canRedo()
     */
    @Override
    public synchronized boolean canRedo()
    {
        return canRedo(jgraph.getGraphLayoutCache());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jgraph.graph.GraphUndoManager#redo()
     */
    @Override
    public synchronized void redo()
    {
        redo(jgraph.getGraphLayoutCache());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.jgraph.graph.GraphUndoManager#undo()
     */
    @Override
    public synchronized void undo()
    {
        undo(jgraph.getGraphLayoutCache());
    }

    /**
     * Stops recording edits.
     */
    public void pause()
    {
        pauseUndo = true;
    }

    /**
     * Resumes recording edits.
     */
    public void restart()
    {
        pauseUndo = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.swing.event.UndoableEditListener#undoableEditHappened(javax.swing.event.UndoableEditEvent)
     */
    @Override
    public void undoableEditHappened(UndoableEditEvent e)
    {
        // Edits made while paused are dropped, not queued. restart does not bring them back.
        // The graph listeners update the actions before the edit is recorded here, so Undo and
        // Redo are updated again once it is.
        if (!pauseUndo) {
            addEdit(e.getEdit());
            jgraph.getEdition().getProject().updateActions();
        }
    }

}
