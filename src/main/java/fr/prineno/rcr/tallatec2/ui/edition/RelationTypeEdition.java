/*
 * Edits the relation type hierarchy of the project vocabulary as a graph. display builds one
 * vertex per relation type, placed at its stored coordinates, and one kind-of edge per hierarchy
 * edge with its ends swapped. edit shows the graph and may lay it out. save copies cell bounds
 * back into the vertices, rebuilds a Hierarchy from the displayed relation type vertices and
 * kind-of edges, and hands it to the vocabulary with their positions. The pop-up insert action
 * gives each new relation type a default signature of currentArity root-typed arguments. The arity
 * left in the signature dialog becomes the default for the next insert.
 */
package fr.prineno.rcr.tallatec2.ui.edition;

import fr.prineno.rcr.tallatec2.kernel.model.IEdge;
import fr.prineno.rcr.tallatec2.kernel.util.Hierarchy;
import fr.prineno.rcr.tallatec2.ui.action.edit.FactoryInsertAction;
import fr.prineno.rcr.tallatec2.ui.dialog.RTSignatureDialog;
import fr.prineno.rcr.tallatec2.ui.edition.factory.KindOfConnection;
import fr.prineno.rcr.tallatec2.ui.edition.factory.RelationTypeFactory;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.DisplayedVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.KindOfEdge;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.NestedGraphVertex;
import fr.prineno.rcr.tallatec2.ui.edition.gobject.RelationTypeVertex;
import fr.prineno.rcr.tallatec2.ui.project.ITallatecProject;
import fr.prineno.rcr.tallatec2.ui.util.TallatecUtils;
import fr.prineno.rcr.tallatec2.ui.util.Preferences;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;
import javax.swing.tree.MutableTreeNode;

public class RelationTypeEdition extends JGraphEdition {

    /**
     * Arity of the default signature given to the next relation type created from the pop-up menu.
     * It starts at 2 and is then replaced by the size of the signature the user leaves in the
     * dialog.
     */
    private int currentArity = 2;

    /**
     * Set by init, registered as a factory of this edition, and reused by the pop-up insert action
     * to create relation type vertices, so that action relies on init having run.
     */
    protected RelationTypeFactory rtFactory;

    public RelationTypeEdition(final ITallatecProject project) {
        // display reads this vocabulary's relation type hierarchy, and save writes a rebuilt one
        // back to the same vocabulary.
        super(project, project.getVocabulary(), project.getVocabulary()
                .getRelationTypeHierarchy(), false);
    }

    @Override
    public String getName() {
        return "relation type hierarchy";
    }

    @Override
    public String getTitle() {
        return this.getName();
    }

    @Override
    protected void init() {
        this.rtFactory = new RelationTypeFactory(this.project);
        System.out.println("init called rtFactory=" + this.rtFactory
                + " in " + this);
        this.addFactory(this.rtFactory);
        // Registers KindOfConnection as a handler for links the user draws between relation types.
        this.addConnectionHandler(new KindOfConnection(this.project));
    }

    @Override
    public void edit() {
        final boolean arrange = Preferences.arrangeTypeHierarchy();
        this.display();
        boolean arrange_graph = arrange;
        // Layout runs when the preference asks for it, or when the types have no place yet (the
        // first vertex has a negative X). An empty graph is left unarranged.
        final ArrayList<DisplayedVertex> v = this.jgraph.getAllVertices();
        if (v.size() == 0) {
            arrange_graph = false;
        } else if (v.get(0).getX() < 0) {
            arrange_graph = true;
        }
        if (arrange_graph) {
            try {
                // A failing layout is printed and swallowed, so edit still ends with the graph
                // shown unarranged.
                this.arrange("sugiyama_horizontal");
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void save() throws Exception {
        // A clean edition writes nothing back to the vocabulary.
        if (!this.isDirty()) {
            return;
        }
        // First pass: copies each cell's current "bounds" from the JGraph attributes into its
        // DisplayedVertex, so positions dragged by the user are what the second pass stores. The
        // cast truncates, so bounds at (120.7, 40.2) become position (120, 40).
        final MutableTreeNode[] roots = this.jgraph.getTreeNodes();
        for (int i = 0; i < roots.length; i++) {
            final MutableTreeNode dmt = roots[i];
            if (dmt instanceof TallatecGraphCell) {
                final Map cellAttr = ((TallatecGraphCell) dmt).getAttributes();
                final Rectangle2D rect = (Rectangle2D) cellAttr
                        .get("bounds");

                final DisplayedVertex v = ((TallatecGraphCell) dmt)
                        .getDisplayedVertex();
                v.setPosition((int) (rect.getX()), (int) (rect.getY()));
                if (v instanceof RelationTypeVertex) {
                    ((RelationTypeVertex) v).setPosition(
                            (int) (rect.getX()), (int) (rect.getY()));
                }
            }
        }

        final ArrayList<DisplayedVertex> vertices = this.jgraph
                .getAllVertices();
        final HashMap<String, Point> coordinates = new HashMap<>();
        // The hierarchy is rebuilt from scratch under the id of the current one, so deleted
        // vertices and edges are absent from what is handed to the vocabulary.
        final Hierarchy newHierarchy = new Hierarchy(this.project
                .getVocabulary().getRelationTypeHierarchy().getId());
        for (final DisplayedVertex vertex : vertices) {
            // Other kinds of displayed vertex go neither into the hierarchy nor into the
            // coordinate map.
            if (vertex instanceof RelationTypeVertex) {
                newHierarchy.addVertex(vertex.getId());
                coordinates.put(vertex.getId(), vertex.getPosition());
            }
        }
        for (final DisplayedEdge edge : this.jgraph.getAllEdges()) {
            if (edge instanceof KindOfEdge) {
                // Target and source are swapped back: display turns a hierarchy edge from A to B
                // into a KindOfEdge from B to A, and this call restores the edge from A to B.
                newHierarchy.addEdge(edge.getTarget().getId(), edge.getSource()
                        .getId());
            }
        }
        this.project.getVocabulary().updateRelationTypes(newHierarchy,
                coordinates);
        this.dirty = false;
    }

    /**
     * Display the relation types and their kind-of edges.
     */
    protected void display() {
        // Vertices are keyed by relation type id so the edge loop below can find each edge's two
        // endpoint vertices.
        final Map<String, DisplayedVertex> vertices = new HashMap<>();
        final ArrayList<DisplayedEdge> edges = new ArrayList<>();

        final Hierarchy hrt = this.project.getVocabulary()
                .getRelationTypeHierarchy();

        final Iterator<String> iv = hrt.iteratorVertex();
        while (iv.hasNext()) {
            final RelationTypeVertex rtv = new RelationTypeVertex(
                    iv.next());
            vertices.put(rtv.getId(), rtv);
            final Point p = this.project.getVocabulary()
                    .getRelationTypePosition(rtv.getId());
            // A type with no stored position keeps the vertex's default position, which edit can
            // detect to trigger a layout.
            if (p != null) {
                rtv.setPosition(p.x, p.y);
            }
            this.updated(rtv);
        }
        // Every vertex is inserted before any edge, since the edges refer to these vertices.
        this.insertVertices(new ArrayList<>(vertices.values()));

        final Iterator<IEdge> ie = hrt.iteratorEdge();
        while (ie.hasNext()) {
            final IEdge iedge = ie.next();
            // The displayed edge runs from the hierarchy edge's target to its source. save
            // reverses this again.
            final KindOfEdge koe = new KindOfEdge(
                    vertices.get(iedge.getTarget()),
                    vertices.get(iedge.getSource()));
            edges.add(koe);
            this.updatedCnx(koe);
        }
        this.insertEdges(edges, null);
    }

    /**
     * Returns the pop-up menu on the focused object
     */
    @Override
    public JPopupMenu createPopupMenu(final DisplayedVertex focused_object,
            final NestedGraphVertex nested_graph, final DisplayedEdge cnx,
            final Point pt) {
        final Font menuFont = new Font("SansSerif", Font.PLAIN, 11);
        final JPopupMenu menu = new JPopupMenu();
        final DisplayedVertex current_object = focused_object;
        // With no focused vertex, the menu starts directly with the separator and the edition
        // items.
        if (current_object != null) {
            current_object.createActions(this.project, this, menu, menuFont,
                    pt);
        }
        /*
         * Separate edition and focused object menu items with a line.
         */
        menu.addSeparator();

        /*
         * Displays edition menu items according to the kind of edition displayed.
         */
        menu.add(new FactoryInsertAction(this.project, this.rtFactory, pt) {
            // Replaces the plain factory insert. It creates the vertex, gives it a default
            // signature, and lets the user edit that signature before the vertex is placed.
            @Override
            public void actionPerformed(final ActionEvent e) {
                final JGraphEdition edition = this.getEdition();
                if (edition != null) {
                    // The vertex is created first so its id can key the signature stored in the
                    // vocabulary before the dialog opens on that id.
                    final RelationTypeVertex cgo = (RelationTypeVertex) RelationTypeEdition.this.rtFactory
                            .createGObject();
                    final List<String[]> signature = new ArrayList<>();
                    final String ct = RelationTypeEdition.this.project
                            .getVocabulary().getConceptTypeHierarchy()
                            .getRoot(false);
                    // Every argument gets the root of the concept type hierarchy. With
                    // currentArity 2 the signature is two one-element arrays, each holding the
                    // root type.
                    for (int i = 0; i < RelationTypeEdition.this.currentArity; i++) {
                        signature.add(new String[] { ct });
                    }
                    RelationTypeEdition.this.project.getVocabulary()
                            .setConjunctiveSignature(cgo.getId(), signature);
                    final RTSignatureDialog dialog = new RTSignatureDialog(this.pEnv, cgo.getId(),
                            true);
                    TallatecUtils.centerDialog(dialog);
                    dialog.setVisible(true);
                    // The arity the user leaves becomes the next default. Choosing three arguments
                    // here makes the next new type start with three root-typed arguments.
                    RelationTypeEdition.this.currentArity = dialog
                            .getSignature().size();
                    final Point point = this.getInsertPoint();
                    // The insert point is divided by the scale to convert view coordinates to
                    // graph coordinates. A click at x=300 at scale 1.5 inserts at x=200.
                    RelationTypeEdition.this.insert(point.getX()
                            / RelationTypeEdition.this.getScale(),
                            point.getY() / RelationTypeEdition.this.getScale(),
                            cgo, null);
                }
            }
        });

        menu.addSeparator();
        // The project's own edit menu follows the edition items after a second separator.
        menu.add(this.project.getMenuEdition(pt));
        return menu;
    }
}
