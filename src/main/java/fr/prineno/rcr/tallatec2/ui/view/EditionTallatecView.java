package fr.prineno.rcr.tallatec2.ui.view;

/**
 * EditionTallatecView Interface define the interaction of the host panel of SimpleTallatecWindow with the class BaseJGraphEdition
 *
 */
public interface EditionTallatecView extends TallatecView{

	/**
	 * return the id of the edition.
	 * in our implementation edition's id are unique in the project
	 * but not on two different projects, you can have the same id_edition
	 * @return the id of the edition
	 */
	public String getId();	

}
