/*
 * Selects in the edition the direct subtypes of the type vertex given at construction, then
 * scrolls to the first one. The vertex's class picks which vocabulary hierarchy to query. The
 * children are read from that hierarchy's incoming edges for the vertex id. The action is enabled
 * only when both an edition and a vertex are present.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestingTypeVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Set;

import javax.swing.ImageIcon;

public class ShowChildrenAction extends EditorAction {

  protected static final ImageIcon showChildrenIcon = IconFactory.getImageIcon("show_children.gif"); // NOI18N

  private static final String ACTION_COMMAND_KEY_SHOW = "show-children-command";

  private static final String NAME_SHOW = "Show children";

  private static final String SHORT_DESCRIPTION_SHOW = "Show children of this type";

  private static final String LONG_DESCRIPTION_SHOW = "Show current selected vertex type on left panel vocabulary tree";

  private static final int MNEMONIC_KEY_SHOW = 99;

  /**
   * Fixed at construction, so each instance always acts on the same vertex regardless of the
   * current selection.
   */
  protected DisplayedVertex cog = null;

  public ShowChildrenAction(ITallatecProject pEnv, JGraphEdition ed, DisplayedVertex cog) {
    super(pEnv, ed);
    this.cog = cog;

    putValue(NAME, NAME_SHOW);

    putValue(SMALL_ICON, showChildrenIcon);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));

    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
  }

  @Override
public void updateState() {
    JGraphEdition edition = getEdition();
    boolean avail = (edition != null);
    setEnabled((avail && cog != null));
  }

  @Override
public void actionPerformed(ActionEvent event) {

    JGraphEdition edition = getEdition();
    if (edition == null) {
      return;
    }

    // hierarchy kind: 1 = concept types, 2 = relation types, 3 = nesting types
    int typeH;
    // Only type vertices are handled; any other kind returns without selecting.
    if (cog instanceof ConceptTypeVertex) {
      typeH = 1;
    }
    else
      if (cog instanceof RelationTypeVertex) {
        typeH = 2;
      }
      else
        if (cog instanceof NestingTypeVertex) {
          typeH = 3;
        }
        else {
          return;
        }

    // The hierarchy comes from the project's vocabulary, so the children found reflect the
    // vocabulary rather than what is drawn in the edition.
    Hierarchy h = pEnv.getVocabulary().getHierarchy(typeH);
    // A kind-of edge goes from the subtype to its supertype: the children are the sources of the
    // vertex's incoming edges in that hierarchy.
    Set<IEdge> edgeSet = h.incomingEdgeSet(cog.getId());
    // The array is sized to the edge count, and the loop fills every slot, so cpt ends equal to
    // that size.
    String selection[] = new String[edgeSet.size()];
    int cpt = 0;
    for (IEdge edge : edgeSet)
      selection[cpt++] = edge.getSource();

    // With no children nothing is selected and the view does not scroll; the guard also keeps
    // selection[0] from being read on an empty array.
    if (cpt > 0) {
      edition.select(selection);
      // Only the first child is scrolled to. For a type with children Cat and Dog, both are
      // selected and the view moves to whichever the edge set yields first.
      edition.scrollVertexToVisible(selection[0]);
    }

  }
}
