package fr.prineno.rcr.tallatec2.ui.edition;

import java.util.EventListener;

/**
 * Notified when the graph of an edition changes, or its selection (selection true), or when only
 * the look or the place of its cells changed (move true).
 */
public interface TallatecEditionListener extends EventListener {

	void editorChanged(JGraphEdition edition, boolean selection, boolean move);

}
