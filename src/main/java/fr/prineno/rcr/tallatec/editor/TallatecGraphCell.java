package fr.prineno.rcr.tallatec.editor;

import fr.prineno.rcr.tallatec.model.CGObject;

import org.jgraph.graph.DefaultGraphCell;

/**
 *  Cell which have the same graphical behavior as a DefaultGraphCell
 *  but contains a CGObject
 */
public class TallatecGraphCell extends DefaultGraphCell {

	/**
	 * value of the cell
	 */
	protected CGObject cgo;

	/**
	 * parameter constructor
	 * @param cgo
	 */
	public TallatecGraphCell(CGObject cgo) {
		// The user object is the CGObject's toString at construction time.
		super(cgo.toString());
		this.cgo = cgo;
	}

	// return the CGObject stored in the cell
	public CGObject getCGObject() {
		return cgo;
	}
}
