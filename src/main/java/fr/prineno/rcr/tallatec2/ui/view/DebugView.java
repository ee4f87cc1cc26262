package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEditionListener;

/**
 * DebugView Interface define the interaction of the host panel of SimpleTallatecWindow with the class DebugFrame
 *
 */
public interface DebugView extends TallatecView, TallatecEditionListener {
	
	
}
