package fr.prineno.rcr.tallatec2.kernel.model;

import java.awt.Point;
import java.util.ArrayList;

/**
 * A relation vertex of a graph: a conjunction of relation type ids, a position (negative
 * coordinates when it was never drawn) and, in a rule, the side it stands on.
 */
public class Relation extends CgObject {

	protected ArrayList<String> types = new ArrayList<String>();
	protected boolean conclusion = false;
	protected int x = -1;
	protected int y = -1;

	public Relation(String id) {
		super(id);
	}

	/**
	 * Adds a type to the conjunction; a type already there is not added twice.
	 */
	public void addType(String type) {
		if (!types.contains(type))
			types.add(type);
	}

	public void setType(String type) {
		types.clear();
		types.add(type);
	}

	@Override
	public String[] getType() {
		return types.toArray(new String[types.size()]);
	}

	public boolean isConclusion() {
		return conclusion;
	}

	public void setConclusion(boolean conclusion) {
		this.conclusion = conclusion;
	}

	public Point getPosition() {
		return new Point(x, y);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	@Override
	public Object clone() {
		Relation r = (Relation) super.clone();
		r.types = new ArrayList<String>(types);
		return r;
	}
}
