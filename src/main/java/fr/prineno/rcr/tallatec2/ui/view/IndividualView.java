package fr.prineno.rcr.tallatec2.ui.view;

/**
 * IndividualView Interface define the interaction of the host panel of
 * SimpleTallatecWindow with the class IndividualFrame
 *
 */
public interface IndividualView extends TallatecView{

}
