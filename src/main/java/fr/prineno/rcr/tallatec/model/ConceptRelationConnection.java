package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

/**
 * Handler for the edges, nature 12, between a relation (nature 3) and a concept (nature 1) of a
 * fact graph. The edge keeps the direction it is drawn in, and its label NUMORDER is the position
 * of the concept among the arguments of the relation, read as a binary relation drawn
 * [concept] -> (relation) -> [concept]: an edge drawn from the concept gets "1", one drawn from
 * the relation gets "2". A double click on the edge then cycles through the positions the
 * relation's signature allows.
 */
public class ConceptRelationConnection extends CGConnectionHandler {

    public ConceptRelationConnection() {
    }

    /** one concept and one relation, in either order */
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        return (cog1.getNature() == 1 && cog2.getNature() == 3)
                || (cog1.getNature() == 3 && cog2.getNature() == 1);
    }

    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
        CGObjectConnection cnx = new CGObjectConnection(cog1, cog2);
        String numorder = cog1.getNature() == 1 ? "1" : "2";
        cnx.addProperty(new StringProperty("NUMORDER", numorder, "num order"));
        cnx.addProperty(new StringProperty("DISPLAY_TEXT", numorder, "displayed text"));
        updateCGObjectConnection(cnx);
        return cnx;
    }

    public boolean canUpdate(CGObjectConnection cnx) {
        return cnx.getNature() == 12;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
        cnx.addProperty(new NatureProperty(12));
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                new Integer(TallatecConstants.EDGE_END_STYLE_NONE), "endline style"));
        return cnx;
    }
}
