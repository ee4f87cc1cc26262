package fr.prineno.rcr.tallatec2.kernel.model;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A concept vertex of a graph: a conjunction of concept type ids, an individual marker (none for
 * a generic concept), the graphs nested in it, a position (negative coordinates when it was never
 * drawn) and, in a rule, the side it stands on.
 */
public class Concept extends CgObject {

	protected ArrayList<String> types = new ArrayList<String>();
	protected String individual = null;
	protected boolean conclusion = false;
	protected int x = -1;
	protected int y = -1;
	protected ArrayList<CGraph> nestedGraphs = new ArrayList<CGraph>();
	/** the graph holding this concept, set when it is added to one */
	protected CGraph graph = null;

	public Concept(String id) {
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

	public void setType(String[] types) {
		this.types.clear();
		for (String type : types)
			addType(type);
	}

	@Override
	public String[] getType() {
		return types.toArray(new String[types.size()]);
	}

	public String getIndividual() {
		return individual;
	}

	public void setIndividual(String individual) {
		this.individual = individual;
	}

	public boolean isGeneric() {
		return individual == null;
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

	/**
	 * Nests a graph in this concept; the graph's root graph is then the root of this concept's
	 * graph.
	 */
	public void addNestedGraph(CGraph nested) {
		nested.container = this;
		nestedGraphs.add(nested);
	}

	public void removeNestedGraph(CGraph nested) {
		if (nestedGraphs.remove(nested))
			nested.container = null;
	}

	public Iterator<CGraph> iteratorNestedGraphs() {
		return nestedGraphs.iterator();
	}

	/**
	 * A deep copy: the nested graphs are cloned too. The copy belongs to no graph until it is
	 * added to one.
	 */
	@Override
	public Object clone() {
		Concept c = (Concept) super.clone();
		c.types = new ArrayList<String>(types);
		c.graph = null;
		c.nestedGraphs = new ArrayList<CGraph>();
		for (CGraph ng : nestedGraphs)
			c.addNestedGraph((CGraph) ng.clone());
		return c;
	}
}
