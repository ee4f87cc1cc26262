package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEditionListener;

import javax.swing.event.CellEditorListener;

/**
 * PropertyView Interface define the interaction of the host panel of
 * SimpleTallatecWindow with the class PropertyPanel
 *
 */
public interface PropertyView 
extends TallatecView, CellEditorListener, TallatecEditionListener {

}
