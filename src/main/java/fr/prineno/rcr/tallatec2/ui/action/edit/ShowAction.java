/*
 * Marks selected concept vertices as always displayed, or unmarks them, and pulls their model
 * neighbourhood into the view. actionPerformed keeps only the selected ConceptVertex objects and
 * hands them to showVertices. When showing, getAdjacents finds undisplayed ids up to two adjacency
 * steps away plus coreferents, and insertNewVertices builds vertices and edges for them from the
 * model graph. The vertices are then reselected and refreshed, and a spring layout runs for about
 * two seconds on a background thread. getAdjacents also adds every displayed vertex to the shared
 * map, which insertNewVertices needs to recognise edges that touch old vertices.
 */
package fr.prineno.rcr.tallatec2.ui.action.edit;

import fr.prineno.rcr.tallatec2.kernel.model.CGraph;
import fr.prineno.rcr.tallatec2.kernel.model.CREdge;
import fr.prineno.rcr.tallatec2.kernel.model.Concept;
import fr.prineno.rcr.tallatec2.kernel.model.Coreference;
import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.model.Relation;
import fr.prineno.rcr.tallatec2.ui.action.EditorAction;
import fr.prineno.rcr.tallatec2.ui.arrangement.SpringLayout;
import fr.prineno.rcr.tallatec2.ui.arrangement.SpringLayoutManager;
import fr.prineno.rcr.tallatec2.ui.edition.CGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.JGraphEdition;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.ConceptVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.CorefEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedCREdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedObject;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;

public class ShowAction extends EditorAction {

  protected static final ImageIcon showIcon = IconFactory.getImageIcon("eye2.gif"); // NOI18N

  private static final String ACTION_COMMAND_KEY_SHOW = "show-command";

  private static final String NAME_SHOW = "Show neighbors";

  private static final String SHORT_DESCRIPTION_SHOW = "Show/Hide neighbors";

  private static final String LONG_DESCRIPTION_SHOW = "Selected vertices and neighbors are always displayed";

  private static final int MNEMONIC_KEY_SHOW = KeyEvent.VK_H;

  /**
   * The model graph queried for adjacency, coreferents, concepts, relations and edges; it must
   * describe the same ids as the edition's vertices.
   */
  protected CGraph graph;

  public ShowAction(ITallatecProject pEnv, JGraphEdition ed, CGraph graph) {
    super(pEnv, ed);
    this.graph = graph;

    putValue(NAME, NAME_SHOW);

    putValue(SMALL_ICON, showIcon);
    putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
    putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
    putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));

    putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
  }

  @Override
public void updateState() {
    JGraphEdition edition = getEdition();
    // Any selection enables the action, even one with no concept vertices, in which case
    // showVertices receives an empty list.
    boolean avail = ((edition != null) && (edition.getSelectionCount() > 0));
    setEnabled(avail);
  }

  @Override
public void actionPerformed(ActionEvent event) {

    JGraphEdition edition = getEdition();
    if (edition == null) {
      return;
    }
    ArrayList<DisplayedVertex> v = new ArrayList<DisplayedVertex>();
    for (DisplayedObject c : edition.getSelected()) {
        if (c instanceof ConceptVertex) {
            v.add((ConceptVertex) c);
          }
    }
    showVertices(edition, v);
  }

  public void showVertices(JGraphEdition edition, ArrayList<DisplayedVertex> v) {

    // hide stays true only when every given vertex is already always displayed. With flags {true,
    // true} the click hides both; with {true, false} it shows both. An empty list leaves hide true
    // and changes nothing.
    boolean hide = true;
    for (DisplayedVertex cog : v) {
      if (!cog.alwaysDisplayed()) {
        hide = false;
        break;
      }
    }

    final HashMap<String, DisplayedVertex> hdisplayed = new HashMap<String, DisplayedVertex>();
    HashMap<String, DisplayedVertex> new_hidden = new HashMap<String, DisplayedVertex>();

    for (DisplayedVertex cog : v) {

      if (hide && cog.alwaysDisplayed()) {
        cog.setAlwaysDisplayed(false);
        new_hidden.put(cog.getId(), cog);
      }
      if (!hide) {
        cog.setAlwaysDisplayed(true);
        // The cast holds for lists built by actionPerformed, which contain only ConceptVertex
        // objects; a caller passing other vertex kinds would get a ClassCastException.
        hdisplayed.put(cog.getId(), (ConceptVertex) cog);
      }
    }

    // In hide mode hdisplayed is still empty, so getAdjacents finds no neighbours and no vertices
    // are inserted; it only fills hdisplayed with the displayed vertices.
    Set<String> hadj = getAdjacents(hdisplayed);
    ArrayList<DisplayedVertex> newVertices = null;
    if (hadj.size() > 0) {
      newVertices = insertNewVertices(hdisplayed, hadj);
    }

    if (edition instanceof CGraphEdition) {
      ((CGraphEdition) edition).refreshMissingEdges();
    }

    edition.select(v);

    // The vertex list is copied element by element because refresh takes an ArrayList of
    // DisplayedObject, and ArrayList<DisplayedVertex> is not assignable to that type.
    ArrayList<DisplayedObject> v2 = new ArrayList<DisplayedObject>();
    for (DisplayedVertex dv : v)
      v2.add(dv);
    edition.refresh(v2);

    if (newVertices != null) {
      // The layout is given only the newly inserted vertices, so vertices that were already
      // displayed are not moved by it.
      final SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(edition.getComponent(),
          newVertices));
      try {
        // The layout runs on a separate thread so this method returns at once; it starts, is left
        // running for 2000 ms, then is stopped, and any exception is only printed.
        Thread t = new Thread(new Runnable() {

          @Override
        public void run() {
            try {
              slm.start();
              Thread.sleep(2000);
              slm.stop();
            }
            catch (Exception e) {
              e.printStackTrace();
            }
          }
        });

        t.start();
      }
      catch (Exception e1) {
        e1.printStackTrace();
      }
    }

  }

  /**
   * Builds the sorted set of ids to add: for each vertex in hdisplayed, its adjacents, their
   * adjacents, and its coreferents. Ids already displayed are then removed, and every displayed
   * vertex is put into hdisplayed as a side effect. Example: with concept A displayed and A–R–B in
   * the model, A's adjacents are {R} and R's are {A, B}, giving {A, B, R}; removing displayed A
   * leaves {B, R}.
   */
  protected Set<String> getAdjacents(HashMap<String, DisplayedVertex> hdisplayed) {

    // A TreeSet gives ids in sorted order, which fixes the order in which insertNewVertices places
    // the new vertices.
    Set<String> hadj = new TreeSet<String>();
    for (DisplayedVertex dv : hdisplayed.values()) {
      Set<String> adjs = graph.getAdjacents(dv.getId());
      hadj.addAll(adjs);
      for (String adj : adjs) {
        Set<String> adjs2 = graph.getAdjacents(adj);
        hadj.addAll(adjs2);
      }
      String[] coreferents = graph.getCoreferents(dv.getId());
      for (String s : coreferents)
        hadj.add(s);
    }

    ArrayList<DisplayedVertex> displayed_vertices = getEdition().getAllVertices();
    for (DisplayedVertex vertex : displayed_vertices) {
      if (hadj.contains(vertex.getId()))
        hadj.remove(vertex.getId());
      // Every displayed vertex is added, not only the ones found as neighbours, so hdisplayed ends
      // up holding the whole current view.
      hdisplayed.put(vertex.getId(), vertex);
    }

    return hadj;
  }

  /**
   * Adds the vertices for hadj and the model edges linking them. An edge is kept when both ends
   * are new, or when one end is new and the other already displayed; edges between two old
   * vertices are skipped, since they are assumed to be drawn already. The same rule is applied to
   * coreference edges. Vertices are inserted before edges so that getVertex can resolve every
   * endpoint.
   */
  protected ArrayList<DisplayedVertex> insertNewVertices(HashMap<String, DisplayedVertex> hdisplayed,
      Set<String> hadj) {
    // new edges
    ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
    Iterator<CREdge> it = graph.iteratorEdge();
    while (it.hasNext()) {
      CREdge cnx = it.next();
      String source = cnx.getSource();
      String target = cnx.getTarget();
      if (source != null && target != null) {
        boolean sourceInNew = hadj.contains(source);
        boolean targetInNew = hadj.contains(target);
        // hdisplayed holds every displayed vertex at this point, because getAdjacents filled it.
        boolean sourceInOld = hdisplayed.get(source) != null;
        boolean targetInOld = hdisplayed.get(target) != null;
        if ((sourceInNew && targetInNew) || (sourceInNew && targetInOld) || (sourceInOld && targetInNew)) {
          edges_to_add.add(cnx);
        }
      }
    }
        // new coreference edges
        Coreference corefProp = graph.getCoreferences();
        Set<IEdge> le = corefProp.edgeSet();
        for (IEdge edge : le) {
          String source = edge.getSource();
          String target = edge.getTarget();

          if (source != null && target != null) {
              boolean sourceInNew = hadj.contains(source);
              boolean targetInNew = hadj.contains(target);
              boolean sourceInOld = hdisplayed.get(source) != null;
              boolean targetInOld = hdisplayed.get(target) != null;
              if ((sourceInNew && targetInNew) || (sourceInNew && targetInOld) || (sourceInOld && targetInNew)) {
                  edges_to_add.add(edge);
                }
            }
        }

    HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
    // New vertices start at the component's centre and step by (20, 10) for each id. For an
    // 800×600 view the first lands at (400, 300) and the second at (420, 310); ids that resolve to
    // nothing still advance the position.
    int x_pos = (int) getEdition().getComponent().getSize().getWidth() / 2;
    int y_pos = (int) getEdition().getComponent().getSize().getHeight() / 2;

    for (String id : hadj) {
      // Each id is looked up as a concept first, then as a relation; an id that is neither gets no
      // vertex.
      Concept c = graph.getConcept(id);
      if (c != null) {
        ConceptVertex cv = new ConceptVertex(c);
        getEdition().updated(cv);
        cv.setPosition(x_pos, y_pos);
        vertices_to_add.put(cv.getId(), cv);
      }
      else {
        Relation r = graph.getRelation(id);
        if (r != null) {
          RelationVertex rv = new RelationVertex(r);
          getEdition().updated(rv);
          rv.setPosition(x_pos, y_pos);
          vertices_to_add.put(rv.getId(), rv);
        }
      }
      x_pos = x_pos + 20;
      y_pos = y_pos + 10;
    }

    ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
    // Inserting the vertices first is what lets getVertex below find the endpoints of edges that
    // touch new vertices.
    getEdition().insertVertices(newVertices);

    ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
    for (IEdge edge : edges_to_add) {
      DisplayedVertex dv1 = getEdition().getVertex(edge.getSource());
      DisplayedVertex dv2 = getEdition().getVertex(edge.getTarget());
      // The other edges are the coreference links.
      if (edge instanceof CREdge) {
        // Model relation edges keep their order number on the displayed edge.
        de2add.add(new DisplayedCREdge(dv1, dv2, ((CREdge) edge).getNumOrder()));
      }
            else {
                de2add.add(new CorefEdge(dv1, dv2));
            }
    }

    getEdition().insertEdges(de2add, null);

    return newVertices;
  }

  /**
   * For each displayed ConceptVertex, counts its model adjacents minus the displayed relation
   * edges attached to it, and stores the result as its missing-edge count. Example: 3 adjacents
   * with 2 drawn edges gives 1. Only vertices whose count changed are refreshed, and none are
   * refreshed if nothing changed.
   */
  protected void refreshMissingEdges() {
    ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
    for (DisplayedVertex dv : getEdition().getAllVertices()) {
      if (!(dv instanceof ConceptVertex))
         {
            continue;
        }
      int nbadj = graph.getAdjacents(dv.getId()).size();

      for (DisplayedEdge de : getEdition().getAllEdges()) {
        // Endpoints are compared by identity, so the edge must reference this exact vertex object;
        // coreference edges are not counted.
        if (de instanceof DisplayedCREdge && (de.getSource() == dv || de.getTarget() == dv)) {
          nbadj--;
        }
      }

      if (nbadj != dv.missingEdges()) {
        dv.setMissingEdges(nbadj);
        to_refresh.add(dv);
      }

    }

    if (to_refresh.size() > 0)
      getEdition().refresh(to_refresh);
  }

}
