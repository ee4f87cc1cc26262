/*
 * Drives one editor and its graph component over a small fact graph, built afresh before each
 * test. It covers labels and edge ends, removal with undo, moves, nesting, selection and
 * highlight, the four arrangements, a background spring layout, connection through handlers, the
 * split that marks conclusions, and dropping a type dragged from a hierarchy tree. The editor
 * holds the model objects, and the component maps each object to a graph cell, which most
 * assertions read back through getGraphCell. The setup inserts vertices before edges, because an
 * edge whose end is not shown is left out.
 */
package fr.prineno.rcr.tallatec.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.SwingUtilities;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.util.LinkedHashMap;

import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.Port;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.TallatecEditorListener;
import fr.prineno.rcr.tallatec.model.BooleanProperty;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;
import fr.prineno.rcr.tallatec.model.CorefConnection;
import fr.prineno.rcr.tallatec.model.DefaultCGObjectFactory;
import fr.prineno.rcr.tallatec.model.HierarchyProperty;
import fr.prineno.rcr.tallatec.model.NatureProperty;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.StringProperty;
import fr.prineno.rcr.tallatec.util.HierarchyTreeTransferHandler;

/**
 * A small fact graph: [Person: a] -1- (owns) -2- [Car: b], shown in an editor.
 */
class TallaTecEditorTest {

	TallaTecEditor editor;
	TallatecJGraph jgraph;
	CGObject person, car, owns;
	CGObjectConnection arg1, arg2;

	/**
	 * Builds a vertex from plain properties: an id, a nature code, the text shown in its cell and
	 * a starting position. Here nature 1 is used for concepts, 3 for relations and 5 for the
	 * container.
	 */
	static CGObject vertex(String id, int nature, String text, int x, int y) {
		CGObject cog = new CGObject();
		cog.addProperty(new StringProperty("ID", id, null));
		cog.addProperty(new NatureProperty(nature));
		cog.addProperty(new StringProperty("DISPLAY_TEXT", text, null));
		cog.addProperty(new PositionProperty(x, y));
		return cog;
	}

	/**
	 * Every edge gets nature 12 and shows its argument order as display text.
	 */
	static CGObjectConnection edge(CGObject source, CGObject target, String order) {
		CGObjectConnection cnx = new CGObjectConnection(source, target);
		cnx.addProperty(new NatureProperty(12));
		cnx.addProperty(new StringProperty("DISPLAY_TEXT", order, null));
		return cnx;
	}

	@BeforeEach
	void display() {
		editor = new TallaTecEditor("g1");
		// Registers the coreference handler that the connection test relies on to link two
		// concepts.
		editor.addConnectionHandler(new CorefConnection());
		jgraph = new TallatecJGraph(editor);
		person = vertex("c1", 1, "Person: a", 10, 10);
		car = vertex("c2", 1, "Car: b", 200, 10);
		owns = vertex("r1", 3, "owns", 100, 80);
		owns.addProperty(new StringProperty("vertex_shape", "oval", null));
		// Vertices go in before edges so that both ends of each edge already have a cell.
		editor.insertVertices(new Vector(Arrays.asList(person, car, owns)));
		arg1 = edge(owns, person, "1");
		arg2 = edge(owns, car, "2");
		editor.insertEdges(new Vector(Arrays.asList(arg1, arg2)));
	}

	/**
	 * Reads the text through the component rather than from the object, so it checks what the cell
	 * actually shows.
	 */
	String label(CGObject cog) {
		return jgraph.convertValueToString(jgraph.getGraphCell(cog));
	}

	@Test
	void cellsShowTheObjectsTypesAndArgumentOrder() {
		assertSame(jgraph, editor.getComponent());
		assertEquals(3, editor.getAllVertices().size());
		assertEquals(2, editor.getAllEdges().size());
		assertEquals("Person: a", label(person));
		assertEquals("owns", label(owns));
		assertEquals("1", label(arg1));
		assertEquals("2", label(arg2));
		// the first argument's edge runs from the relation's cell to the person's cell
		DefaultGraphCell edgeCell = jgraph.getGraphCell(arg1);
		// Edges attach to ports, and a port's parent is its vertex cell, hence getParent around
		// both source and target.
		assertSame(jgraph.getGraphCell(owns), jgraph.getModel().getParent(jgraph.getModel().getSource(edgeCell)));
		assertSame(jgraph.getGraphCell(person), jgraph.getModel().getParent(jgraph.getModel().getTarget(edgeCell)));
		assertEquals(10, editor.getVertexPosition(person).getX(), 0.1);
		// the image spans the three vertices (the relation drawn as an oval)
		assertTrue(editor.getImage().getWidth() > 200);
		// a changed display text shows at once; an edge whose end is not shown is left out
		arg1.addProperty(new StringProperty("DISPLAY_TEXT", "2", null));
		assertEquals("2", label(arg1));
		// The new edge's target c3 was never inserted, so the edge count stays at 2.
		editor.insertEdges(new Vector(Arrays.asList(edge(owns, vertex("c3", 1, "x", 0, 0), "3"))));
		assertEquals(2, editor.getAllEdges().size());
	}

	@Test
	void removalIsReportedInTheRemovedHistoryUntilUndone() {
		// Removing car also takes arg2, its only edge, which leaves arg1 alone.
		editor.remove(car);
		assertFalse(editor.getAllVertices().contains(car));
		// the edge to the removed concept goes with it
		assertEquals(1, editor.getAllEdges().size());
		// The removed history is keyed by the object's id, and undo takes the entry out again.
		assertSame(car, editor.getRemovedHistory().get("c2"));
		jgraph.getUndoManager().undo();
		assertTrue(editor.getAllVertices().contains(car));
		assertNull(editor.getRemovedHistory().get("c2"));
	}

	@Test
	void undoRestoresAMove() {
		// The move is relative: x goes from 10 plus 30 to 40, and y from 10 plus 40 to 50.
		editor.move(new Vector(Arrays.asList(person)), 30, 40);
		assertEquals(40, editor.getVertexPosition(person).getX(), 0.1);
		assertEquals(50, editor.getVertexPosition(person).getY(), 0.1);
		assertTrue(jgraph.getUndoManager().canUndo());
		jgraph.getUndoManager().undo();
		assertEquals(10, editor.getVertexPosition(person).getX(), 0.1);
		// the image spans the three vertices (the relation drawn as an oval)
		assertTrue(editor.getImage().getWidth() > 200);
	}

	@Test
	void groupingNestsTheCellsUnderTheContainer() {
		// A nature 5 container vertex, placed away from the other three.
		CGObject nested = vertex("_n1", 5, "Situation", 300, 200);
		editor.insertVertex(nested);
		editor.group(nested, new Vector(Arrays.asList(person, owns)));
		DefaultGraphCell ng = jgraph.getGraphCell(nested);
		assertSame(ng, jgraph.getGraphCell(person).getParent());
		assertSame(ng, jgraph.getGraphCell(owns).getParent());
		// the top level keeps the container, the other concept and the edges
		assertEquals(4, editor.getTreeNodes().length);
		assertEquals(4, editor.getAllVertices().size());
		// a vertex inserted into the nested graph lands in its cell
		CGObject inner = vertex("c4", 1, "Thing", 0, 0);
		// This insert takes a position and the container to nest into, so the new cell's parent is
		// the container cell.
		editor.insertVertex(5, 5, inner, nested);
		assertSame(ng, jgraph.getGraphCell(inner).getParent());
		Rectangle2D r = jgraph.getCellBounds(ng);
		assertNotEquals(null, r);
	}

	@Test
	void selectionOfGivenObjectsAndHighlight() {
		// Slot 1 records a selection change and slot 0 any other change.
		boolean[] told = new boolean[2];
		editor.addListener(new TallatecEditorListener() {
			public void editorChanged(boolean selection) {
				told[selection ? 1 : 0] = true;
			}
		});
		editor.select(new Vector(Arrays.asList(person, arg2)));
		assertEquals(2, editor.getSelectionCount());
		// Selected objects come back in the order given, and the single selected object is the
		// first of them.
		assertEquals(Arrays.asList(person, arg2), editor.getSelectedObjects());
		assertSame(person, editor.getSelectedObject());
		assertTrue(told[1]);
		// Refreshing an object fires a change that is not a selection change.
		editor.refresh(person);
		assertTrue(told[0]);

		// a highlight lasts until unHighlight gives the cells their own look back
		editor.highlight(new Vector(Arrays.asList(car)), java.awt.Color.red);
		// The test holds on to this attribute map and reads it again after unHighlight, so it
		// expects the look to be restored into the same map.
		Map attributes = jgraph.getGraphCell(car).getAttributes();
		assertEquals(java.awt.Color.red, org.jgraph.graph.GraphConstants.getBorderColor(attributes));
		editor.unHighlight();
		// The restored look is a black border with a line width of 1.
		assertEquals(java.awt.Color.black, org.jgraph.graph.GraphConstants.getBorderColor(attributes));
		assertEquals(1, org.jgraph.graph.GraphConstants.getLineWidth(attributes), 0.01);
	}

	@Test
	void eachArrangementMovesTheVertices() {
		// Each named layout must move at least one vertex from where the one before left it; the
		// snapshots are cloned so the before values stay fixed during arranging.
		for (String name : new String[] { "spring_layout", "springembedded", "sugiyama_horizontal", "sugiyama_vertical" }) {
			Map<CGObject, Rectangle2D> before = new HashMap<CGObject, Rectangle2D>();
			for (CGObject cog : editor.getAllVertices())
				before.put(cog, (Rectangle2D) editor.getVertexPosition(cog).clone());
			editor.arrange(name);
			boolean moved = false;
			for (CGObject cog : editor.getAllVertices())
				moved |= !before.get(cog).equals(editor.getVertexPosition(cog));
			assertTrue(moved, name);
		}
		// layered from the relation: horizontally the relation is left of its arguments
		editor.arrange("sugiyama_horizontal");
		assertTrue(editor.getVertexPosition(owns).getX() < editor.getVertexPosition(person).getX());
		editor.arrange("sugiyama_vertical");
		assertTrue(editor.getVertexPosition(owns).getY() < editor.getVertexPosition(car).getY());
	}

	@Test
	void springLayoutManagerMovesOnlyTheGivenVerticesUntilStopped() throws Exception {
		Rectangle2D fixed = (Rectangle2D) editor.getVertexPosition(person).clone();
		Rectangle2D start = (Rectangle2D) editor.getVertexPosition(car).clone();
		// Undo history is emptied first, so canUndo at the end reflects only what the layout did.
		jgraph.getUndoManager().discardAllEdits();
		// Only car and owns are given to the layout, so person must stay where it was.
		SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(jgraph, new Vector<CGObject>(Arrays.asList(car, owns))));
		slm.start();
		// The layout runs on its own thread for about 300 ms before it is stopped.
		Thread.sleep(300);
		slm.stop();
		// Running an empty task on the Swing event thread lets position updates already queued
		// there finish before the assertions.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(fixed, editor.getVertexPosition(person));
		assertNotEquals(start, editor.getVertexPosition(car));
		// the layout's moves are not undone
		assertFalse(jgraph.getUndoManager().canUndo());
	}

	@Test
	void connectionGoesThroughTheHandlersAndTheSplitMarksTheConclusion() {
		// Child 0 of a vertex cell is taken as its port, the point an edge attaches to.
		Port p1 = (Port) jgraph.getGraphCell(person).getChildAt(0);
		Port p2 = (Port) jgraph.getGraphCell(car).getChildAt(0);
		// Connecting two concepts goes through the editor's handlers, and the only one registered
		// is coreference, which gives nature 13.
		jgraph.connect(p1, p2);
		assertEquals(3, editor.getAllEdges().size());
		CGObjectConnection coref = (CGObjectConnection) editor.getAllEdges().lastElement();
		assertEquals(13, coref.getNature());
		// no coreference from a relation
		jgraph.connect((Port) jgraph.getGraphCell(owns).getChildAt(0), p1);
		assertEquals(3, editor.getAllEdges().size());
		// a vertical split at x=150: the car is the conclusion
		editor.setSplitOn(1, 150);
		// Applying the split to the objects: car at x 200 is right of 150, while person at 10 and
		// owns at 100 are left of it, so only car gets CONCLUSION true.
		jgraph.updateSplitVertices();
		assertEquals(Arrays.asList(car), editor.getAllBottomVertices());
		assertEquals(Boolean.TRUE, car.getPropertyValue("CONCLUSION"));
		assertEquals(Boolean.FALSE, person.getPropertyValue("CONCLUSION"));
		assertTrue(editor.getAllTopVertices().contains(owns));
	}

	@Test
	void typeDraggedFromTheTreeIsDroppedThroughTheFactories() throws Exception {
		// Nature 2 marks the types of the hierarchy; this local person hides the fixture's field
		// within the test.
		CGObject entity = vertex("entity", 2, "Entity", 0, 0), person = vertex("person", 2, "Person", 0, 0);
		Map<String, CGObject> types = new LinkedHashMap<String, CGObject>();
		types.put("entity", entity);
		types.put("person", person);
		HierarchyProperty h = new HierarchyProperty("CONCEPT_TYPE_HIERARCHY", types,
				new Vector(Arrays.asList(new CGObjectConnection(entity, person))), false);
		JTree tree = new JTree(h.getRoot());
		// Selecting the path to person makes the export carry just that type object.
		tree.setSelectionPaths(h.getPaths(tree, "person"));
		Clipboard clipboard = new Clipboard("drag");
		new HierarchyTreeTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY);
		Transferable t = clipboard.getContents(null);
		assertEquals(Arrays.asList(person), t.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR));

		// without a factory that drops types, nothing is inserted
		assertFalse(jgraph.getTransferHandler().importData(jgraph, t));
		// This factory accepts drops of nature 2 objects and turns the type into a new concept
		// whose text is the type's text followed by ": *".
		editor.addFactory(new DefaultCGObjectFactory() {
			public CGObject createCGObject() {
				return vertex("c9", 1, "", 0, 0);
			}

			public boolean acceptDropAction() {
				return true;
			}

			public boolean canUpdate(CGObject cog) {
				return false;
			}

			public CGObject updateCGObject(CGObject cog) {
				return cog;
			}

			public boolean canDrop(CGObject cog) {
				return cog.getNature() == 2;
			}

			public CGObject drop(CGObject type) {
				CGObject concept = createCGObject();
				concept.addProperty(new StringProperty("DISPLAY_TEXT", type.getPropertyValue("DISPLAY_TEXT") + ": *", null));
				return concept;
			}
		});
		assertTrue(jgraph.getTransferHandler().importData(jgraph, t));
		// The dropped concept is the last vertex inserted.
		assertEquals("Person: *", label(editor.getAllVertices().lastElement()));
	}
}
