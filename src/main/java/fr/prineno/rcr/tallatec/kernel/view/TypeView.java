package fr.prineno.rcr.tallatec.kernel.view;

import java.util.ArrayList;

/**
 * A view of a type hierarchy.
 */
public interface TypeView extends TallatecView {

	/** selects and shows the types of these ids */
	public void showTypes(ArrayList types);

	/** selects and shows the type of this id */
	public void showType(String id);
}
