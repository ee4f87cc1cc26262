package fr.prineno.rcr.tallatec.editor;

import fr.prineno.rcr.tallatec.model.CGObject;
import fr.prineno.rcr.tallatec.model.CGObjectConnection;

import java.util.Map;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultPort;

/**
 * Connection cell to store CGObjectConnection
 */
public class TallatecEdgeGraphCell extends DefaultEdge {
	protected CGObjectConnection cnx;

	public TallatecEdgeGraphCell(CGObjectConnection cnx) {
		// The edge's user object is the connection's toString taken at construction.
		super(cnx.toString());
		this.cnx = cnx;		
	}

	// return CGObjectConnection
	public CGObject getCGObject() {
		return cnx;
	}
	// the user object of this cell is not intended to change
	public void setUserObject(Object o){}
	
	/**
	 * handle the redirection of the connection when the arrow head changes
	 */
	public Map changeAttributes(Map change) {
		// After an end is reattached, the connection is remapped to the CGObjects of the new end
		// cells. If an end is not a TallatecGraphCell, the cast fails, remapping is skipped and the
		// undo map is still returned.
		Map undo = super.changeAttributes(change);
		if (source != null && target !=null){
			try{
				TallatecGraphCell sourceCell = (TallatecGraphCell) ((DefaultPort)source).getParent();
				TallatecGraphCell targetCell = (TallatecGraphCell) ((DefaultPort)target).getParent();
				cnx.remap(sourceCell.cgo, targetCell.cgo);
			}catch(Exception e){System.out.println("can't remap");}
		}
		return undo;
	}

}
