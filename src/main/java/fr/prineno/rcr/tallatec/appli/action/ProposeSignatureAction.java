/*
 * Builds a signature proposal for one relation type and offers it to the user. proposeSignature
 * walks every edge of every fact graph and gathers, per argument position, the concept types found
 * there. For each position it picks the most specific concept type lying above all of them.
 * actionPerformed rejects proposals with gaps, asks for confirmation, then stores the signature
 * and marks the vocabulary dirty.
 */
package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.appli.EditorManager;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;
import fr.prineno.rcr.tallatec.model.SignatureProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Proposes a signature for a relation type from the fact graphs: for each argument, the most
 * specific concept type above every concept linked there by a relation of this type. The
 * proposal replaces the signature when the user accepts it.
 */
public class ProposeSignatureAction extends EditorAction {

    protected Point pt;
    protected CGObject relationType;

    public ProposeSignatureAction(Point pt, CGObject relationType) {
        super();
        this.pt = pt;
        this.relationType = relationType;
        putValue(NAME, "Propose signature...");
        putValue(SHORT_DESCRIPTION, "Propose a signature");
        putValue(LONG_DESCRIPTION, "Propose a signature from the relations of this type in the facts.");
        putValue(ACTION_COMMAND_KEY, "propose-signature-command");
    }

    public void updateState() {
    }

    /** the argument types found in the facts, or null where an argument is never used */
    public Vector proposeSignature() {
        // Candidate types come from the vocabulary's concept hierarchy, while the scanned graphs
        // come from the graph set's hierarchy.
        HierarchyProperty ctypes = (HierarchyProperty) EditorManager.instance().getVocabulary()
                .getProperty("CONCEPT_TYPE_HIERARCHY");
        HierarchyProperty facts = (HierarchyProperty) EditorManager.instance().getGraphSet()
                .getProperty("GRAPH_HIERARCHY");
        Vector used = new Vector(); // per argument, the Set of concept types linked there
        for (Iterator g = facts.getIterator(); g.hasNext();) {
            SGGraphProperty gprop = (SGGraphProperty) ((CGObject) g.next()).getProperty("GRAPH_PROPERTY");
            for (CGObjectConnection cnx : gprop.getEdges()) {
                // The relation end is the one of nature 3, checked on the source first; the
                // concept is whichever end is left.
                CGObject relation = cnx.getSource().getNature() == 3 ? cnx.getSource() : cnx.getTarget();
                CGObject concept = relation == cnx.getSource() ? cnx.getTarget() : cnx.getSource();
                // Only relations whose type set lists relationType itself count, because contains
                // does no hierarchy lookup. Edges with an untyped end are ignored.
                if (relation.getNature() != 3 || relation.getType() == null
                        || !relation.getType().getTypes().contains(relationType) || concept.getType() == null)
                    continue;
                // NUMORDER is a 1-based argument position. If the first edge has NUMORDER 3, the
                // vector grows to three empty sets and the third one is filled. A value that is
                // not a decimal integer makes parseInt throw out of this method.
                int pos = Integer.parseInt((String) cnx.getPropertyValue("NUMORDER"));
                while (used.size() < pos)
                    used.addElement(new HashSet());
                ((Set) used.elementAt(pos - 1)).addAll(concept.getType().getTypes());
            }
        }
        Vector proposal = new Vector();
        for (int i = 0; i < used.size(); i++) {
            Set args = (Set) used.elementAt(i);
            CGObject best = null;
            for (Iterator t = ctypes.getIterator(); t.hasNext();) {
                CGObject type = (CGObject) t.next();
                // Keeps a candidate above all the gathered types, replacing it with any later
                // candidate below it. With types {Cat, Dog} and Entity met before Animal, best
                // goes Entity then Animal. Between two unrelated candidates, the first one met is
                // kept.
                if (isAbove(ctypes, type, args) && (best == null || ctypes.isPrimitiveKindOf(type, best)))
                    best = type;
            }
            proposal.addElement(best);
        }
        return proposal;
    }

    private static boolean isAbove(HierarchyProperty ctypes, CGObject type, Set args) {
        for (Iterator i = args.iterator(); i.hasNext();) {
            CGObject arg = (CGObject) i.next();
            if (arg != type && !ctypes.isPrimitiveKindOf(arg, type))
                return false;
        }
        // An empty set yields false, so an argument with no observed types gets null instead of
        // the top type.
        return !args.isEmpty();
    }

    public void actionPerformed(ActionEvent event) {
        Vector proposal = proposeSignature();
        SignatureProperty current = (SignatureProperty) relationType.getProperty("signature");
        // An empty proposal means no fact relation of this type was found. A null entry means some
        // position before the highest one was never filled.
        if (proposal.isEmpty() || proposal.contains(null)) {
            JOptionPane.showMessageDialog(EditorManager.instance().getFrame(),
                    "The facts do not use every argument of " + relationType.getPropertyValue("LABEL") + ".");
            return;
        }
        SignatureProperty proposed = new SignatureProperty(proposal);
        // The question shows the old signature next to the new one only when relationType already
        // has one.
        int answer = JOptionPane.showConfirmDialog(EditorManager.instance().getFrame(),
                "Signature of " + relationType.getPropertyValue("LABEL") + ": ("
                        + proposed.getSignatureString(", ") + ")"
                        + (current == null ? "" : " instead of (" + current.getSignatureString(", ") + ")") + "?",
                "Propose signature", JOptionPane.YES_NO_OPTION);
        if (answer != JOptionPane.YES_OPTION)
            return;
        // Only a YES answer reaches this point. After the new signature is set, the displayed text
        // is refreshed and the vocabulary is flagged as modified.
        relationType.addProperty(proposed);
        EditorManager.updateDisplayedText(relationType);
        EditorManager.instance().dirtyVocabulary();
    }
}
