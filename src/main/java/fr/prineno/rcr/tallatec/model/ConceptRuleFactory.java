/*
 * Concept factory that adds a CONCLUSION flag, initially false, to each created object. Display
 * setup draws foreground and border green when that flag is true and black otherwise.
 */
package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

public class ConceptRuleFactory extends ConceptFactory {


    protected void addDisplayProperties(CGObject cog) {
        super.addDisplayProperties(cog);

        // A missing CONCLUSION property counts as false, so objects without the flag are drawn in
        // black.
        Boolean b = (Boolean) cog.getPropertyValue("CONCLUSION");
        boolean isConclusion = (b != null && b.booleanValue());
        cog.addProperty(new ColorProperty("foreground_color", isConclusion ? Color.green : Color.black, "foreground"));
        cog.addProperty(new ColorProperty("border_color", isConclusion ? Color.green : Color.black, "border color"));
    }

    public boolean canUpdate(CGObject cgo) {
        // This factory only updates objects of nature 1.
        if (cgo.getNature() == 1) {
            return true;
        }
        return false;
    }

    public CGObject createCGObject() {
        CGObject cog = super.createCGObject();

        cog.addProperty(new BooleanProperty("CONCLUSION", false, null));

        return cog;
    }


}
