package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

/**
 * Handler for the relation-concept edges of a rule. An edge stays inside the hypothesis or inside
 * the conclusion: its two ends must have the same CONCLUSION flag (missing counts as false).
 * Edges of the conclusion are drawn in green.
 */
public class ConceptRelationRuleConnection extends ConceptRelationConnection {

    public ConceptRelationRuleConnection() {
    }

    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        return super.acceptConnection(cog1, cog2) && isConclusion(cog1) == isConclusion(cog2);
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
        super.updateCGObjectConnection(cnx);
        if (cnx.getSource() != null && isConclusion(cnx.getSource())) {
            cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.green, "foreground"));
        }
        return cnx;
    }

    static boolean isConclusion(CGObject cog) {
        Boolean b = (Boolean) cog.getPropertyValue("CONCLUSION");
        return b != null && b.booleanValue();
    }
}
