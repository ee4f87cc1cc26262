package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

/**
 * Handler for binary relations drawn as edges, nature 16, in the editor of a graph with binary
 * relations: the edge runs from the concept that is the first argument to the concept that is the
 * second one, with the arrow head on the second.
 */
public class BinaryRelationConnection extends CGConnectionHandler {

    public BinaryRelationConnection() {
    }

    /** two distinct concepts */
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        return cog1 != cog2 && cog1.getNature() == 1 && cog2.getNature() == 1;
    }

    public CGObjectConnection createCGObjectConnection(CGObject first, CGObject second) {
        CGObjectConnection cnx = new CGObjectConnection(first, second);
        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "relation", "displayed text"));
        updateCGObjectConnection(cnx);
        return cnx;
    }

    public boolean canUpdate(CGObjectConnection cnx) {
        return cnx.getNature() == 16;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
        cnx.addProperty(new NatureProperty(16));
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                new Integer(TallatecConstants.EDGE_END_STYLE_SIMPLE1), "endline style"));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", new Boolean(true), "label along the edge"));
        return cnx;
    }
}
