package fr.prineno.rcr.tallatec2.ui.view;

import fr.prineno.rcr.tallatec2.ui.edition.TallatecEditionListener;

import java.util.ArrayList;

/**
 * TypeView Interface define the interaction of the host panel of SimpleTallatecWindow with the class TypeFrame
 *
 */
public interface TypeView extends TallatecView, TallatecEditionListener{

	/**
	 * Takes several types as strings; showType takes just one.
	 */
	public void showTypes(ArrayList<String> types);

	public void showType(String string);

}
