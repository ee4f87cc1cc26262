/*
 * Proposes a signature for one relation type from the facts. proposeSignature walks every graph in
 * the project's graph set, and each graph its depth-first iterator yields. For each edge of a
 * relation of this type, it gathers the concept types found at each argument position. For each
 * position it then keeps the most specific concept type above all of them. actionPerformed shows
 * that result next to the current signature in a yes/no dialog. On yes, it stores the result in
 * the vocabulary, refreshes the type's displayed text and marks the graph set dirty.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.kernel.model.Vocabulary;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * Action tied to one relation type. It stays disabled while no edition is open or no relation type
 * was given.
 */
public class ProposeSignatureAction extends EditorAction {

  private static final String ACTION_COMMAND_KEY_PROPOSE_SIGNATURE = "propose-signature";

  private static final String NAME_PROPOSE_SIGNATURE = "Propose signature...";

  private static final String SHORT_DESCRIPTION_PROPOSE_SIGNATURE = "Propose signature";

  private static final String LONG_DESCRIPTION_PROPOSE_SIGNATURE = "Propose maximal compatible signature";

  private static final int MNEMONIC_KEY_PROPOSE_SIGNATURE = KeyEvent.VK_P;

  /**
   * Id of the relation type whose signature is proposed; a relation matches when any entry of its
   * type array equals it.
   */
  private String relation_type;

  /**
   * relation_type may be null; updateState then keeps the action disabled.
   */
  public ProposeSignatureAction(ITallatecProject pEnv, String relation_type) {
    super(pEnv);
    this.relation_type = relation_type;
    putValue(NAME, NAME_PROPOSE_SIGNATURE);

    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_PROPOSE_SIGNATURE);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_PROPOSE_SIGNATURE);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PROPOSE_SIGNATURE));

    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROPOSE_SIGNATURE);
  }

  @Override
public void updateState() {
    JGraphEdition edition = getEdition();

    setEnabled(edition != null && relation_type != null);

  }

  @Override
public void actionPerformed(ActionEvent e) {

    JGraphEdition edition = getEdition();
    // Returns at once when no edition is open.
    if (edition == null) {
      return;
    }
    Vocabulary voc = pEnv.getVocabulary();
    // The label, in the project language, is used only in the dialog texts.
    String label = voc.getRelationTypeLabel(relation_type, pEnv.getLanguage());
    List<String[]> proposal = proposeSignature();
    // An empty list means no relation of this type links a concept. A null entry means that
    // position either never got a type or has no hierarchy type above all its types.
    if (proposal.isEmpty() || proposal.contains(null)) {
      JOptionPane.showMessageDialog(pEnv.getFrame(), "The facts do not use every argument of " + label + ".");
      return;
    }
    // When the vocabulary holds no signature yet, the "instead of" part is left out of the
    // question.
    List<String[]> current = voc.getConjunctiveSignature(relation_type);
    int answer = JOptionPane.showConfirmDialog(pEnv.getFrame(), "Signature of " + label + ": ("
        + signatureString(proposal) + ")" + (current.isEmpty() ? "" : " instead of (" + signatureString(current) + ")")
        + "?", "Propose signature", JOptionPane.YES_NO_OPTION);
    // Closing the dialog counts as a refusal, since only YES_OPTION goes on.
    if (answer != JOptionPane.YES_OPTION) {
      return;
    }
    // The whole signature is replaced, one single-type array per argument.
    voc.setConjunctiveSignature(relation_type, proposal);
    pEnv.updateDisplayedTextForType(relation_type);
    pEnv.dirtyGraphSet();
  }

  /**
   * For each argument of the relation type, the most specific concept type above every type of
   * the concepts linked there by a relation of this type in the facts; null where an argument is
   * never used.
   */
  public List<String[]> proposeSignature() {
    Hierarchy ctypes = pEnv.getVocabulary().getConceptTypeHierarchy();
    ArrayList<Set<String>> used = new ArrayList<Set<String>>();
    for (CGraph graph : pEnv.getGraphSet().values()) {
      for (Iterator<CGraph> it = graph.iteratorDeepFirstGraphs(); it.hasNext();) {
        CGraph g = it.next();
        for (CREdge edge : g.getEdges()) {
          Relation relation = g.getRelation(edge);
          Concept concept = g.getConcept(edge);
          // Positions below 1 cannot index the list, and relations with several types match if any
          // of them is this one.
          if (relation == null || concept == null || edge.getNumOrder() < 1
              || !Arrays.asList(relation.getType()).contains(relation_type)) {
            continue;
          }
          // Grows the list so that index numOrder - 1 exists. A first edge at position 3 creates
          // sets for 1, 2 and 3; sets still empty at the end yield null entries.
          while (used.size() < edge.getNumOrder()) {
            used.add(new HashSet<String>());
          }
          // A concept with several types adds all of them, so the chosen type must lie above each
          // one.
          used.get(edge.getNumOrder() - 1).addAll(Arrays.asList(concept.getType()));
        }
      }
    }
    ArrayList<String[]> proposal = new ArrayList<String[]>();
    for (Set<String> args : used) {
      String best = null;
      // Every hierarchy vertex is tried, and a candidate replaces best only when it is a kind of
      // best. With {Cat, Dog} under Mammal under Animal, Mammal is kept whatever the order.
      // Between candidates that are not comparable, the first one met stays.
      for (Iterator<String> t = ctypes.iteratorVertex(); t.hasNext();) {
        String type = t.next();
        if (isAbove(ctypes, type, args) && (best == null || ctypes.isKindOf(type, best))) {
          best = type;
        }
      }
      proposal.add(best == null ? null : new String[] { best });
    }
    return proposal;
  }

  /**
   * True only for a non-empty set whose every type is in the hierarchy and a kind of type, so
   * empty positions never get a type.
   */
  private static boolean isAbove(Hierarchy ctypes, String type, Set<String> args) {
    for (String arg : args) {
      if (!ctypes.containsVertex(arg) || !ctypes.isKindOf(arg, type)) {
        return false;
      }
    }
    return !args.isEmpty();
  }

  /**
   * Joins the positions with ", " and lets ctLabel join the types inside one position with ",".
   */
  private String signatureString(List<String[]> signature) {
    String s = "";
    for (String[] types : signature) {
      s += (s.length() > 0 ? ", " : "") + pEnv.ctLabel(types, ",");
    }
    return s;
  }
}
