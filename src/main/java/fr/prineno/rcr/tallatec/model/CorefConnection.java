/*
 * Creates coreference links between two objects of nature 1. A link is accepted only between
 * distinct objects whose CONCLUSION flags match, with a missing flag treated as false. Created and
 * updated links get nature 13, a dashed line with end style 1, the text coref drawn along the
 * edge, and a green line when either end is a conclusion, black otherwise. Drag, drop and delete
 * are all disabled.
 */
package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

public class CorefConnection extends CGConnectionHandler {

    public CorefConnection() {
    }

    public boolean acceptDragAction() {
        return false;
    }

    public boolean acceptDropAction() {
        return false;
    }

    public boolean canDrop(CGObject cog) {
        return false;
    }

    public CGObjectConnection drop(CGObjectConnection cog) {
        return null;
    }

    public void delete(CGObjectConnection cog) {
    }

    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        int nature1 = ((Integer)cog1.getProperty("nature").getValue()).intValue();
        int nature2 = ((Integer)cog2.getProperty("nature").getValue()).intValue();

        // Example: one object with CONCLUSION true and another lacking the property compare as
        // true versus false and are refused. The same object on both ends is always refused.
        if (cog1 != cog2 && nature1 == 1 && nature2 == 1) {
            Boolean isConc1 = (Boolean) cog1.getPropertyValue("CONCLUSION");
            Boolean isConc2 = (Boolean) cog2.getPropertyValue("CONCLUSION");
            if (isConc1 == null) {
                isConc1 = new Boolean(false);
            }
            if (isConc2 == null) {
                isConc2 = new Boolean(false);
            }
            if (isConc1.booleanValue() == isConc2.booleanValue()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {

        Boolean isConc1 = (Boolean) cog1.getPropertyValue("CONCLUSION");
        Boolean isConc2 = (Boolean) cog2.getPropertyValue("CONCLUSION");
        // Colour uses "either end is a conclusion". An accepted link has matching flags, so a
        // green link joins two conclusions.
        boolean conc = false;
        if (isConc1 != null && isConc1.booleanValue()) {
            conc = true;
        }
        if (isConc2 != null && isConc2.booleanValue()) {
            conc = true;
        }


        ColorProperty colorprop = new ColorProperty("DISPLAY_LINE_COLOR", conc ? Color.green : Color.black, "foreground");

        IntegerProperty edge_end_style = new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                new Integer(1), "endline style");

        BooleanProperty dashed_prop = new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",
                new Boolean(true), "dashed line");

        BooleanProperty label_along = new BooleanProperty("DISPLAY_LABEL_ALONG",
                new Boolean(true), "label along the edge");

        CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);

        cnx.addProperty(new NatureProperty(13));
        cnx.addProperty(edge_end_style);
        cnx.addProperty(dashed_prop);
        cnx.addProperty(colorprop);
        cnx.addProperty(label_along);
        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "coref", null));

        return cnx;

    }

    public boolean canUpdate(CGObjectConnection cnx) {
        if (cnx.getNature() == 13) {
            return true;
        }
        return false;
    }

    /**
     * Reasserts nature 13 and every display property that createCGObjectConnection sets. Colour is
     * recomputed from the current ends and stays black when the source or target is missing.
     */
    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {

        cnx.addProperty(new NatureProperty(13));

        boolean conc = false;

        if (cnx.getSource() != null && cnx.getTarget() != null) {
            Boolean isConc1 = (Boolean) cnx.getSource().getPropertyValue("CONCLUSION");
            Boolean isConc2 = (Boolean) cnx.getTarget().getPropertyValue("CONCLUSION");

            if (isConc1 != null && isConc1.booleanValue()) {
                conc = true;
            }
            if (isConc2 != null && isConc2.booleanValue()) {
                conc = true;
            }
        }

        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", conc ? Color.green : Color.black, "foreground"));


        cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED",
                new Boolean(true), "dashed line"));

        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                new Integer(1), "endline style"));

        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", new Boolean(true), "label along the edge"));

        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "coref", null));

        return cnx;
    }

}
