package fr.prineno.rcr.tallatec.appli.action;

import fr.prineno.rcr.tallatec.TallaTecEditor;
import fr.prineno.rcr.tallatec.appli.util.GraphDuplicator;
import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.PositionProperty;
import fr.prineno.rcr.tallatec.model.SGGraphProperty;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Menu action that inserts a copy of a pattern graph into the editor at a given point, inside the
 * given nesting object.
 */
public class InsertPatternAction extends EditorAction {

    private static final String ACTION_COMMAND_KEY_PATTERN = "insert-pattern-command";

    @Override
    public void updateState() {}

    private static final String NAME_PATTERN = null;
    private static final String SHORT_DESCRIPTION_PATTERN = null;
    private static final String LONG_DESCRIPTION_PATTERN = null;
    private static final int MNEMONIC_KEY_PATTERN = KeyEvent.VK_F1;
    
    private CGObject nesting = null;
    private CGObject pattern = null;
    private CGObject graph = null;
    private Point pt = null;
    
    public InsertPatternAction(CGObject graph, CGObject nesting, CGObject pattern, TallaTecEditor ed, Point pt) {
        super(ed);
        // The menu entry is named after the pattern's LABEL property.
        String patternLabel = (String) pattern.getPropertyValue("LABEL");
        putValue(NAME, patternLabel);
        putValue(SHORT_DESCRIPTION,"Insert pattern \""+patternLabel+"\"");
        putValue(LONG_DESCRIPTION, SHORT_DESCRIPTION_PATTERN);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PATTERN));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PATTERN);  
        this.pattern = pattern;
        this.nesting = nesting;
        this.graph = graph;
        this.pt = pt;
    }
    
    /**
     * Inserts a copy of the pattern at the target point.
     * @param event The event that triggered the action
     */
    public void actionPerformed(ActionEvent event) {
        // A clone is inserted and moved, so the pattern's own objects and positions stay
        // untouched.
        CGObject clonePattern = GraphDuplicator.cloneGraph(this.pattern, this.graph);
        SGGraphProperty cpgp = (SGGraphProperty) clonePattern.getProperty("GRAPH_PROPERTY");
        // add to vector v all object of pattern
        Vector<CGObject> v = new Vector<CGObject>();
        // Concepts and relations together are the vertices to move and insert.
        v.addAll(cpgp.getConcepts().values());
        v.addAll(cpgp.getRelations().values());
        
        // adjust coordinates of inserting pattern
        adjustCoordinates(v);
        
        // insert pattern
        this.getEditor().insertVertices(v, nesting);
        // Vertices are inserted before the edges that join them.
        this.getEditor().insertEdges(cpgp.getEdges());
    }


    /**
     * Make an move on position coordinates (x, y) of CGObject
     * to adjust its position on editor
     * @param v Vector vector of vertices
     */
    protected void adjustCoordinates(Vector<CGObject> v) {
        // -1 means no minimum has been found yet. An empty vector leaves both loops doing nothing.
        int min_x = -1;
        int min_y = -1;
        // first: adjust pattern on top-left corner
        for (CGObject cog : v) {
            PositionProperty posProp = (PositionProperty) cog.getProperty("position");
            int x = posProp.getX();
            int y = posProp.getY();
            if (min_x == -1 || x < min_x) {
                min_x = x;
            }
            if (min_y == -1 || y < min_y) {
                min_y = y;
            }
        }
        // The pattern's top-left corner moves to pt. Example: objects at (120,80) and (200,150)
        // with pt (10,20) end up at (10,20) and (90,90).
        for (CGObject cog : v) {
            PositionProperty posProp = (PositionProperty) cog.getProperty("position");
            int x = posProp.getX();
            int y = posProp.getY();
            
            // second: adjust pattern position
            x -= min_x;
            y -= min_y;
            
            // third: adjust contextual position
            x += this.pt.x;
            y += this.pt.y;
            
            // The position is changed by adding a new PositionProperty, not by changing the old
            // one.
            cog.addProperty(new PositionProperty(x, y));
        }
    }
}
