package fr.prineno.rcr.tallatec.plugin;

import fr.prineno.rcr.tallatec.kernel.DefaultActionFactory;

import javax.swing.JLabel;

/**
 * Defines the actions for the tallatec plugin !
 * 
 *
 */
public class TallatecPluginActionFactory extends DefaultActionFactory {

	/**
	 * Constructor.
	 * 
	 * @param descriptionLabel
	 *            the label to use to show description of actions.
	 */
	public TallatecPluginActionFactory(JLabel descriptionLabel) {
		// All actions come from DefaultActionFactory, and the label is only passed through.
		super(descriptionLabel);
	}

}
