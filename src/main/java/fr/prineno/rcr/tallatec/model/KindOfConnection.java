package fr.prineno.rcr.tallatec.model;

import java.awt.Color;

/**
 * Handler for kind-of links, nature 11, in the three hierarchy editors. The source is the
 * supertype and the target the subtype, as the vocabulary files store them, and the arrow head is
 * drawn on the supertype.
 */
public class KindOfConnection extends CGConnectionHandler {

    public KindOfConnection() {
    }

    /**
     * Two distinct types of one hierarchy: both concept types (2), both relation types (4) or both
     * nesting types (6). Two relation types must also have signatures of the same arity.
     */
    public boolean acceptConnection(CGObject cog1, CGObject cog2) {
        int nature = cog1.getNature();
        if (cog1 == cog2 || nature != cog2.getNature()) {
            return false;
        }
        if (nature == 4) {
            SignatureProperty sign1 = (SignatureProperty) cog1.getProperty("signature");
            SignatureProperty sign2 = (SignatureProperty) cog2.getProperty("signature");
            return sign1 != null && sign2 != null && sign1.getArity() == sign2.getArity();
        }
        return nature == 2 || nature == 6;
    }

    public CGObjectConnection createCGObjectConnection(CGObject parent, CGObject child) {
        CGObjectConnection cnx = new CGObjectConnection(parent, child);
        updateCGObjectConnection(cnx);
        return cnx;
    }

    public boolean canUpdate(CGObjectConnection cnx) {
        return cnx.getNature() == 11;
    }

    public CGObject updateCGObjectConnection(CGObjectConnection cnx) {
        cnx.addProperty(new NatureProperty(11));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_BEGIN_STYLE",
                new Integer(TallatecConstants.EDGE_END_STYLE_SIMPLE2), "endline style"));
        cnx.addProperty(new IntegerProperty("DISPLAY_EDGE_END_STYLE",
                new Integer(TallatecConstants.EDGE_END_STYLE_NONE), "endline style"));
        cnx.addProperty(new ColorProperty("DISPLAY_LINE_COLOR", Color.black, "foreground"));
        return cnx;
    }
}
