package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

/**
 * Handler for ban links, nature 20, in the concept type hierarchy editor. A link joins a ban
 * vertex (nature 19) to one of the concept types (nature 2) whose conjunction it forbids; it
 * always runs from the ban vertex to the type, whichever end the user starts from.
 */
public class BanConnection extends CGConnectionHandler {

    public BanConnection() {
    }

    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        return (cog1.getNature() == 19 && cog2.getNature() == 2)
                || (cog1.getNature() == 2 && cog2.getNature() == 19);
    }

    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
        CGObjectConnection cnx = cog1.getNature() == 19
                ? new CGObjectConnection(cog1, cog2) : new CGObjectConnection(cog2, cog1);
        updateCGObjectConnection(cnx);
        return cnx;
    }

    public boolean canUpdate(CGObjectConnection cnx) {
        return cnx.getNature() == 20;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
        cnx.addProperty(new NatureProperty(20));
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.red, "foreground"));
        cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED", new Boolean(true), "dashed line"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                new Integer(TallatecConstants.EDGE_END_STYLE_NONE), "endline style"));
        return cnx;
    }
}
