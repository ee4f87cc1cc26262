package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

/**
 * Handler for frontier links, nature 14, of a rule: each joins a concept of the hypothesis to the
 * concept of the conclusion that stands for it, and runs in that direction whichever end the user
 * starts from. The rule reader calls createCGObjectConnection with the hypothesis concept first,
 * before the conclusion concepts are flagged.
 */
public class FrontierConnection extends CGConnectionHandler {

    public FrontierConnection() {
    }

    /** two concepts, one in the hypothesis and one in the conclusion (missing CONCLUSION is false) */
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        return cog1.getNature() == 1 && cog2.getNature() == 1
                && ConceptRelationRuleConnection.isConclusion(cog1) != ConceptRelationRuleConnection.isConclusion(cog2);
    }

    public CGObjectConnection createCGObjectConnection(CGObject cog1, CGObject cog2) {
        CGObjectConnection cnx = ConceptRelationRuleConnection.isConclusion(cog1)
                ? new CGObjectConnection(cog2, cog1) : new CGObjectConnection(cog1, cog2);
        updateCGObjectConnection(cnx);
        return cnx;
    }

    public boolean canUpdate(CGObjectConnection cnx) {
        return cnx.getNature() == 14;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
        cnx.addProperty(new NatureProperty(14));
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.blue, "foreground"));
        cnx.addProperty(new BooleanProperty("DISPLAY_EDGE_STYLE_DASHED", new Boolean(true), "dashed line"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                new Integer(TallatecConstants.EDGE_END_STYLE_NONE), "endline style"));
        cnx.addProperty(new BooleanProperty("DISPLAY_LABEL_ALONG", new Boolean(true), "label along the edge"));
        cnx.addProperty(new StringProperty("DISPLAY_TEXT", "frontier", null));
        return cnx;
    }
}
