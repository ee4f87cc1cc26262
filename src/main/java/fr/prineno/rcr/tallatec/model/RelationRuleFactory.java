package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

/**
 * Factory of relations in rules.
 *
 * @see fr.prineno.rcr.tallatec.model.RelationFactory
 */
public class RelationRuleFactory extends RelationFactory {


	/**
	 * Add the display properties of a relation; relations of the conclusion
	 * are drawn in green, the others in black.
	 */
	public void addDisplayProperties(CGObject cog)
	{
		super.addDisplayProperties(cog);
		
		// A missing CONCLUSION counts as false, so such relations get a black foreground and
		// border.
		Boolean b = (Boolean) cog.getPropertyValue("CONCLUSION");
		
		boolean isConclusion = (b!=null && b.booleanValue());
		cog.addProperty(new ColorProperty("foreground_color",
		isConclusion ? Color.green :Color.black, "foreground"));
		cog.addProperty(new ColorProperty("border_color",
		isConclusion ? Color.green: Color.black, "border color"));
	}
}
